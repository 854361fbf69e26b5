package com.torviria.widget.listitem;

/**
 * View ids of a list row's parts.
 */
public abstract class ListIdRes {
    /**
     * View ids, for finding the parts within an inflated row.
     */
    public static final int title = R.id.list_title;
    public static final int subtitle = R.id.list_subtitle;
    public static final int switchWidget = R.id.list_switch;
    public static final int customWidget = R.id.list_custom_widget;
}
