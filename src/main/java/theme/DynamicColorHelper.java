package theme;

import android.app.Activity;
import android.app.Application;

/**
 * Material You colouring: the device-default theme takes its colours from the wallpaper palette.
 */
public final class DynamicColorHelper {
    private DynamicColorHelper() {
    }

    public static void applyToActivity(Activity activity) {
        // setTheme must come before the activity inflates its views, or those views keep the
        // earlier theme.
        activity.setTheme(android.R.style.Theme_DeviceDefault_DayNight);
    }

    public static void applyToApplication(Application application) {
        application.setTheme(android.R.style.Theme_DeviceDefault_DayNight);
    }
}
