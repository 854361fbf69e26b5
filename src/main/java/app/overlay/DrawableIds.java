/*
 * Resource ids for the popup background, tinted in OverlayUtils, and the scrollbar thumb drawable
 * that OverlayBuilder loads.
 */
package app.overlay;

import com.vivo.calculator.R;

public abstract class DrawableIds {
    public static final int popupBackgroundDrawable = R.drawable.overlay_popup_background;
    public static final int scrollbarDrawable = R.drawable.overlay_scrollbar_thumb;
}
