/*
 * Looks up the framework's status_bar_height dimen by name and returns its pixel size, or 0 when
 * the id comes back as 0 or -1.
 */
package app.display.util;

import android.content.Context;

public abstract class StatusBarUtils {
    public static int getStatusBarHeight(Context context) {
        return ResourceUtils.getDimensionPixelSizeRes(context, GlobalThemeUtils.getResourceId(context, "status_bar_height", "dimen", "android"));
    }
}
