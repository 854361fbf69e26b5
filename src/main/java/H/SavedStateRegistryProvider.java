package H;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

/**
 * A SavedStateRegistryOwner that ViewTreeSavedState.set can store as a view tag.
 */
public interface SavedStateRegistryProvider extends SavedStateRegistryOwner {
  /**
   * Returns the SavedStateRegistry held by this provider.
   */
  SavedStateRegistry savedStateRegistry();
}
