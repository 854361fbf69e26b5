package responsive;

import android.content.res.Configuration;

public abstract class ScreenModeUtils {
    /**
     * A window in multi-window or picture-in-picture mode.
     */
    public static boolean isSpecialWindow(int windowState) {
        return windowState != ResponsiveState.WINDOW_STATE_NORMAL;
    }

    /**
     * 1 portrait, 2 landscape (the Configuration orientation), 0 when unknown.
     */
    public static int getLayoutStyle(Configuration layoutConfig) {
        // Returns the raw orientation, so ORIENTATION_UNDEFINED also gives 0, as null does.
        return layoutConfig == null ? 0 : layoutConfig.orientation;
    }
}
