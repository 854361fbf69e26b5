/*
 * Each constant is an R.dimen id, not a pixel size, and must be resolved through Resources before
 * use.
 */
package app.overlay;

import com.vivo.calculator.R;

/**
 * Dimensions of the scroll bar's label.
 */
public abstract class DimenIds {
    public static final int popupMinWidth = R.dimen.overlay_popup_min_width;
    public static final int popupMinHeight = R.dimen.overlay_popup_min_height;
    public static final int popupMarginEnd = R.dimen.overlay_popup_margin_end;
    public static final int popupTextSize = R.dimen.overlay_popup_text_size;
}
