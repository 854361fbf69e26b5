package app.overlay;

/**
 * Color resource ids; values must match the app's generated table.
 */
public abstract class ColorIds {
    public static final int colorSecondary = 0x7f050349;
    public static final int colorPrimary = 0x7f05034c;
    public static final int colorSurface = 0x7f05034d;
    public static final int colorOutline = 0x7f05034e;
}
