/*
 * Holds one resource id, set at class load from a string resource.
 */
package com.torviria.widget.selection;

import com.vivo.calculator.R;

public abstract class SelectionStyleRes {
    public static final int style;

    static {
        style = R.string.checkbox_state_partial;
    }
}
