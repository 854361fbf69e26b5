/*
 * Converts dp to whole pixels by multiplying by display density, using either the system-wide
 * metrics or those of a given Context, and maps near-zero results to 0.
 */
package app.display.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class DensityUtils {

    public static int dpToPxSystem(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        float pxValue = density * dp;

        // 如果像素值非常接近0，返回0
        if (Math.abs(pxValue) <= 0.2f) {
            // For example, density 3 and 0.05 dp give 0.15 px, which returns 0, while 1.5 dp gives
            // 4.5, which rounds to 5.
            return 0;
        }

        // 四舍五入处理
        return Math.round(pxValue);
    }

    public static int dpToPxWithContext(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float pxValue = dp * metrics.density;

        // 如果像素值非常接近0，返回0
        if (Math.abs(pxValue) <= 0.2f) {
            return 0;
        }

        // 四舍五入
        return Math.round(pxValue);
    }

}
