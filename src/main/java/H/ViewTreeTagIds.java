package H;

import com.vivo.calculator.R;

/**
 * setTag with an int key needs a resource id, so the key comes from R.
 */
public abstract class ViewTreeTagIds {
	/**
	 * View tag key used by ViewTreeSavedState.set.
	 */
	public static final int savedStateRegistryOwnerTag = R.id.view_tree_saved_state_registry_owner;
}
