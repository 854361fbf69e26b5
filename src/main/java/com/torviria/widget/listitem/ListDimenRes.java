/*
 * Collects the dimension resource ids that the list rows use for padding, margins, spacing, sizes
 * and text size. R is this package's own resource class, since no R is imported. Each value is an
 * id, so a pixel size comes from a call such as Resources.getDimensionPixelSize.
 */
package com.torviria.widget.listitem;

/**
 * Dimension ids of the list rows.
 */
public abstract class ListDimenRes {
    /**
     * These fields hold ids, not sizes, and the size each one resolves to depends on the resources
     * and configuration that read it.
     */
    public static final int defaultPadding = R.dimen.list_default_padding;
    public static final int listPaddingSmall = R.dimen.list_padding_small;
    public static final int listPaddingLarge = R.dimen.list_padding_large;
    public static final int iconSpacing = R.dimen.list_icon_spacing;
    public static final int gapSize = R.dimen.list_gap;
    public static final int marginStart = R.dimen.list_margin_start;
    public static final int marginEnd = R.dimen.list_margin_end;
    public static final int widgetSpacing = R.dimen.list_widget_spacing;
    public static final int widgetEndInset = R.dimen.list_widget_end_inset;
    public static final int buttonTextSize = R.dimen.list_button_text_size;
    public static final int paddingLarge = R.dimen.list_content_padding_large;
    public static final int paddingMedium = R.dimen.list_content_padding_medium;
    public static final int paddingSmall = R.dimen.list_content_padding_small;
    public static final int badgeSpacing = R.dimen.list_badge_spacing;
    public static final int iconMinSize = R.dimen.list_icon_min_size;
    public static final int lineSpacing = R.dimen.list_line_spacing;
    public static final int titlePadding = R.dimen.list_title_padding;
    public static final int titleBottomPadding = R.dimen.list_title_bottom_padding;
}
