/*
 * Names overlay color resources; go by the right-hand side, since colorSecondary is the popup
 * background and colorPrimary the popup text color.
 */
package app.overlay;

import com.vivo.calculator.R;

public abstract class ColorIds {
    public static final int colorSecondary = R.color.overlay_popup_background_color;
    public static final int colorPrimary = R.color.overlay_popup_text_color;
    public static final int colorSurface = R.color.overlay_scrollbar_track_color;
    public static final int colorOutline = R.color.overlay_scrollbar_outline_color;
}
