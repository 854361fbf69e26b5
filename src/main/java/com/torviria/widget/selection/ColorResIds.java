/*
 * Colour resource ids that the check box and radio button use by default for their fill, frame,
 * mask, tick and text.
 */
package com.torviria.widget.selection;

import com.vivo.calculator.R;

/**
 * Default colours of the check box and the radio button.
 */
public abstract class ColorResIds {
    public static final int checkboxBackground = R.color.selection_checkbox_background;
    public static final int checkboxFrame = R.color.selection_checkbox_frame;
    public static final int checkboxFrameHighText = R.color.selection_checkbox_frame_high_text;
    public static final int checkboxMask = R.color.selection_checkbox_mask;
    /**
     * This text colour is shared with radioText, so the labels of both controls follow the one
     * resource.
     */
    public static final int checkboxText = R.color.selection_text;
    public static final int checkboxTick = R.color.selection_checkbox_tick;
    public static final int radioBackground = R.color.selection_radio_background;
    public static final int radioFrame = R.color.selection_radio_frame;
    public static final int radioFrameStroke = R.color.selection_radio_frame_stroke;
    public static final int radioText = R.color.selection_text;
}
