/*
 * Names the VListContent styleable array, from this package's own R, and the position of each of
 * its attributes.
 */
package com.torviria.widget.listitem;

/**
 * Styleable attributes of VListContent with their indices.
 */
public abstract class ListStyleable {
    /**
     * The index fields are positions in a TypedArray obtained with this array. The clickable field
     * reads the platform attribute android:clickable.
     */
    public static final int[] attrs = R.styleable.VListContent;
    public static final int icon = R.styleable.VListContent_icon;
    public static final int iconSize = R.styleable.VListContent_iconSize;
    public static final int title = R.styleable.VListContent_title;
    public static final int subtitle = R.styleable.VListContent_subtitle;
    public static final int badge = R.styleable.VListContent_badge;
    public static final int summary = R.styleable.VListContent_summary;
    public static final int widgetType = R.styleable.VListContent_widgetType;
    public static final int widgetLayout = R.styleable.VListContent_widgetLayout;
    public static final int clickable = R.styleable.VListContent_android_clickable;
    public static final int clickBackgroundColor = R.styleable.VListContent_clickBackgroundColor;
}
