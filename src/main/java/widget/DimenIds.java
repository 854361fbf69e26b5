/*
 * Holds dimension resource ids for VBlankView's button row: padding, maximum width, spacing, text
 * size and centred-button margin.
 */
package widget;

import com.vivo.calculator.R;

/** Sizes of VBlankView's buttons. */
public abstract class DimenIds {
    public static final int buttonLayoutPadding = R.dimen.blank_button_layout_padding;
    public static final int buttonMaxWidth = R.dimen.blank_button_max_width;
    public static final int buttonSpacing = R.dimen.blank_button_spacing;
    public static final int buttonTextSize = R.dimen.blank_button_text_size;
    public static final int centerButtonMargin = R.dimen.blank_center_button_margin;
}
