package util;

import android.graphics.Path;
import android.graphics.RectF;

public final class PathUtils {
    private PathUtils() {
    }

    /**
     * A rounded rectangle whose corners (top-left, top-right, bottom-right, bottom-left) are rounded
     * only where asked; reuses the given path when there is one.
     */
    public static Path createRoundRectPath(Path reuse, float left, float top, float right, float bottom, float radius,
                                           boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        Path path = reuse != null ? reuse : new Path();
        // reset drops any contours of a reused path before the new rectangle is added.
        path.reset();
        float tl = topLeft ? radius : 0;
        float tr = topRight ? radius : 0;
        float br = bottomRight ? radius : 0;
        float bl = bottomLeft ? radius : 0;
        // addRoundRect takes an x and a y radius per corner, so each value appears twice. For
        // example, topLeft alone gives {r, r, 0, 0, 0, 0, 0, 0}.
        path.addRoundRect(new RectF(left, top, right, bottom), new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        return path;
    }
}
