/*
 * Builds unstarted ObjectAnimator instances that tween a view's alpha, scaleX or scaleY from one
 * float to another, each with a caller-given duration and interpolator. It also makes cubic Bezier
 * interpolators to pass into them. The caller must start the returned animators or group them into
 * a set.
 */
package app.calculator.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public abstract class AnimatorUtils {
    public static ObjectAnimator createAlphaAnimator(View view, float start, float end, long duration, Interpolator interpolator) {
        // The property name is resolved against the view's setter at runtime, so the string must
        // match the View property exactly.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{start, end});
        alphaAnimator.setDuration(duration);
        alphaAnimator.setInterpolator(interpolator);
        return alphaAnimator;
    }

    /**
     * The two control points shape a curve running from (0,0) to (1,1); keep both x values within
     * 0 to 1.
     */
    public static Interpolator createInterpolator(float x1, float y1, float x2, float y2) {
        return PathInterpolatorCompat.create(x1, y1, x2, y2);
    }

    public static ObjectAnimator createScaleXAnimator(View view, float start, float end, long duration, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", new float[]{start, end});
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public static ObjectAnimator createScaleYAnimator(View view, float start, float end, long duration, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", new float[]{start, end});
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }
}
