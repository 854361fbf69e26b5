package com.torviria.widget.listitem;

/**
 * Text colours of a list row.
 */
public abstract class ListColorRes {
    /**
     * Colour resource ids; resolve them before using them as colour values.
     */
    public static final int title = R.color.titleColorRes;
    public static final int subtitle = R.color.summaryColorRes;
}
