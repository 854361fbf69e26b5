package app.overlay;

/**
 * Drawable resource ids tied to the generated resource table.
 */
public abstract class DrawableIds {
    public static final int popupIconDrawable = 0x7f0703ad;
    public static final int scrollbarDrawable = 0x7f0703ae;
}
