/*
 * Plays one haptic effect, but only when a system property reports haptic support and the user has
 * not turned haptic feedback off. The support flag is static, so each new instance recomputes it
 * for every instance.
 */
package app.common;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import java.lang.reflect.Method;

import app.display.util.SystemPropertiesUtils;

public class VibratorHelper {
    private static boolean hapticSupported;
    private Vibrator vibrator;
    private Context context;
    public VibratorHelper(Context context) {
        this.context = context;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        hapticSupported = "1".equals(SystemPropertiesUtils.getString("persist.vivo.support.lra", "0"))
                ;
    }

    public void triggerVibration() {
        if (!hapticSupported || vibrator == null) {
            return;
        }
        // A missing setting reads as -1, which still allows vibration; only an explicit 0
        // suppresses it.
        if (Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", -1) == 0) {
            return;
        }
        Class<? extends Vibrator> clz = vibrator.getClass();
        // Vendor-specific vibration effect 112, reached through reflection
        try {
            // If the method cannot be found or invoked, the exception is caught and the call has
            // no effect.
            Method m = clz.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
            if (m != null) {
                m.invoke(vibrator, 112, -1, -1);
            }
        } catch (Exception e) {
        }
    }
}
