package H;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

public interface e_2 extends SavedStateRegistryOwner {
  /**
   * Returns the SavedStateRegistry held by this provider.
   */
  SavedStateRegistry e();
}
