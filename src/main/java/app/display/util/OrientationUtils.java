/*
 * Small checks of orientation and layout direction that read the display rotation, the default
 * locale or a context's configuration.
 */
package app.display.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

public abstract class OrientationUtils {

    public static boolean isPortraitRotation(Context context) {
        // Rotation 0 or 180 from the natural orientation counts as portrait. The context must be
        // non-null, as it is not checked.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    /**
     * 当前语言是否为RTL
     */
    public static boolean isRtlLocale() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }


    /**
     * 是否为RTL布局
     */
    public static boolean isRtlLayout(Context context) {
        // Unlike isRtlLocale, this follows the context's configuration, and a null context reads
        // as left-to-right.
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
