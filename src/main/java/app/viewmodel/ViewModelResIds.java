/*
 * Exposes the generated view_tree_view_model_store_owner id as one constant.
 */
package app.viewmodel;

import com.vivo.calculator.R;

public abstract class ViewModelResIds {
    public final static int resId = R.id.view_tree_view_model_store_owner;
}
