package app.display.util;

import android.content.Context;
import android.provider.Settings;

public final class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    /** The system's high-contrast text setting. */
    public static boolean isHighTextEnabled(Context context) {
        // A missing setting reads as 0; only the value 1 counts as on.
        return Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
    }

    /** The vendor's outlined-text setting; this host's system has none. */
    public static boolean isSysStrokeEnabled(Context context) {
        return false;
    }
}
