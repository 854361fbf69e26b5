/*
 * Holds one resource id, set at class load from a dimension resource.
 */
package com.torviria.widget.selection;

import com.vivo.calculator.R;

public abstract class SelectionColorRes {
    public static final int defaultColor;

    static {
        defaultColor = R.dimen.selection_padding_start;
    }
}
