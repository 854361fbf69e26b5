/*
 * Holds constants only. Each field is an R.dimen id, not a pixel size, so callers resolve it
 * through Resources.
 */
package app.dialog;

import com.vivo.calculator.R;

/**
 * Dimension ids of the dialogs: the screen margins by level and the content paddings.
 */
public abstract class OverlayOwner {
    /**
     * Margin levels 0 to 3, named by suffix; dimenDefault is a separate id next to them.
     */
    public static final int dimenLevel0 = R.dimen.dialog_margin_level0;
    public static final int dimenLevel1 = R.dimen.dialog_margin_level1;
    public static final int dimenLevel2 = R.dimen.dialog_margin_level2;
    public static final int dimenLevel3 = R.dimen.dialog_margin_level3;
    public static final int dimenDefault = R.dimen.dialog_margin_default;
    public static final int defaultSidePadding = R.dimen.dialog_side_padding;
    public static final int defaultContentBottomPadding = R.dimen.dialog_content_bottom_padding;
    public static final int defaultTopPadding = R.dimen.dialog_top_padding;
    public static final int defaultBottomPadding = R.dimen.dialog_bottom_padding;
    /**
     * Larger variants of the top and bottom paddings declared above.
     */
    public static final int defaultLargeTopPadding = R.dimen.dialog_large_top_padding;
    public static final int defaultLargeBottomPadding = R.dimen.dialog_large_bottom_padding;
}
