package com.torviria.widget.selection;

/**
 * Default color resource id for selection controls.
 */
public abstract class SelectionColorRes {
    public static final int defaultColor;

    static {
        defaultColor = 2131100693;
    }
}
