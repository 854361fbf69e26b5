package com.torviria.widget.recyclerview;

/**
 * Color resource ids for the recycler highlight.
 */
public abstract class VRecyclerColors {
    public static final int defaultHighlightColor;
    public static final int fallbackHighlightColor;

    static {
        defaultHighlightColor = 2131034950;
        fallbackHighlightColor = 2131034951;
    }
}
