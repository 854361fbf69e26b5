/*
 * Builds a PathInterpolator, a cubic Bézier easing curve, from its two control points.
 */
package app.display.util;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public abstract class InterpolatorUtils {

    // 创建路径插值器
    public static Interpolator createPathInterpolator(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }


}
