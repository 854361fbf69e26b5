package com.torviria.widget.selection;

/**
 * Style resource id for selection controls.
 */
public abstract class SelectionStyleRes {
    public static final int style;

    static {
        style = 2131755328;
    }
}
