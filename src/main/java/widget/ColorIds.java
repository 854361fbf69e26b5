/*
 * Holds colour resource ids for VBlankView's assist text and background.
 */
package widget;

import com.vivo.calculator.R;

/** Colours of VBlankView. */
public abstract class ColorIds {
    public static final int assistTextColor = R.color.blank_assist_text;
    public static final int backgroundColor = R.color.blank_background;
}
