package blankutils;

/**
 * Whether views re-read their colours from resources when the night mode changes under them
 * (an activity that handles uiMode changes itself); they always do.
 */
public abstract class ColorAdaptUtils {
    public static boolean isColorAdaptEnabled() {
        // Fixed true, so callers' branches for false are never taken.
        return true;
    }
}
