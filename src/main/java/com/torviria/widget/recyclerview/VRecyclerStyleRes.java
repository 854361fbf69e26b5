package com.torviria.widget.recyclerview;

/**
 * Default style resource passed to the grid delegate.
 */
public abstract class VRecyclerStyleRes {
    public static final int defaultStyleRes;

    static {
        defaultStyleRes = 2131820837;
    }
}
