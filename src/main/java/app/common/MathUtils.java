/*
 * Small stateless float and int helpers for interpolation and clamping.
 */
package app.common;

public abstract class MathUtils {
    /**
     * Interpolates along the shorter arc: old 350, dest 10, pro 0.5 gives a wrapped delta of 20
     * and a result of 360.
     */
    public static float lerpDegrees(float old, float dest, float pro) {
        return old + ((((dest - old + 180F) % 360) + 360) % 360 - 180) * pro;

    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    public static float lerp(
            float startValue,
            float stopValue,
            float fraction) {
        return (startValue + fraction * (stopValue - startValue));
    }
}
