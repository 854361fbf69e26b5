package H;

import com.vivo.calculator.R;

public abstract class a_2 {
	/**
	 * View tag key used by f_2.a.
	 */
	public static final int a = R.id.view_tree_saved_state_registry_owner;
}
