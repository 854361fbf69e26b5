/*
 * Holds the VBlankView attribute array and the indexes of its entries, such as the icon, the
 * texts, the button settings and the colour options.
 */
package widget;

import com.vivo.calculator.R;

/** Attributes of VBlankView, from the declare-styleable VBlankView. */
public abstract class StyleableIds {
    /**
     * Pass this array to obtainStyledAttributes; each int below is an index into the TypedArray it
     * returns, and is valid only with this array.
     */
    public static final int[] blankView = R.styleable.VBlankView;
    public static final int blankIcon = R.styleable.VBlankView_blankIcon;
    public static final int iconLottieJson = R.styleable.VBlankView_iconLottieJson;
    public static final int blankText = R.styleable.VBlankView_blankText;
    public static final int blankAssistText = R.styleable.VBlankView_blankAssistText;
    public static final int firstButtonText = R.styleable.VBlankView_firstButtonText;
    public static final int secondButtonText = R.styleable.VBlankView_secondButtonText;
    public static final int buttonOrientation = R.styleable.VBlankView_buttonOrientation;
    public static final int pageCenterVertical = R.styleable.VBlankView_pageCenterVertical;
    public static final int buttonTextColor = R.styleable.VBlankView_buttonTextColor;
    public static final int freeFormAdjust = R.styleable.VBlankView_freeFormAdjust;
    public static final int blankTextAdapt = R.styleable.VBlankView_blankTextAdapt;
    public static final int followSystemColor = R.styleable.VBlankView_followSystemColor;
}
