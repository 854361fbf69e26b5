package app.display.util;

import android.content.Context;
import android.view.View;

public abstract class NightModeUtils {
    public static boolean isNightMode(Context context) {
        // 48 is the UI_MODE_NIGHT mask and 32 is UI_MODE_NIGHT_YES.
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    // Sets the view's night mode through a hidden method called by reflection
    public static void setViewNightMode(View view, int mode) {
        // Failures in the reflective call are swallowed, so on other platforms this does nothing.
        ReflectionUtils.setViewNightModeOf(view, mode);
    }


}
