/*
 * Resolves resource IDs by name, preferring theme-supplied resources when the app declares
 * global-theme support, and reports whether the whole-theme style setting is active. getResourceId
 * is the shared lookup: it caches positive IDs from Resources.getIdentifier in a static map. The
 * two OrDefault methods fall back to a caller-given ID when the lookup is skipped or finds
 * nothing. isAdaptedGlobalTheme reads the app's manifest meta-data once and caches the answer, and
 * isWholeThemeStyle combines it with other platform checks before reading the system setting.
 */
package app.display.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.torviria.core.utils.VThemeIconUtils;

import java.util.HashMap;

public abstract class GlobalThemeUtils {
    /**
     * Keyed by name, type and package concatenated. Only found (positive) IDs are stored, so a
     * miss is looked up again on each call.
     */
    private static final HashMap resIdCache = new HashMap();
    private static boolean globalThemeAdapted = false;
    /**
     * Set at the start of the first isAdaptedGlobalTheme call, before the lookup, so a failed
     * lookup is not retried and the result stays false.
     */
    private static boolean globalThemeChecked = false;

    public static int getColorIdOrDefault(Context context, int defaultColorId, boolean isAdaptedGlobalTheme, String resourceName) {
        int resultId = defaultColorId;
        if (isAdaptedGlobalTheme) {
            // The color is looked up by name in a fixed system package rather than in the app's
            // own package.
            int globalId = getResourceId(context, resourceName, "color", "vivo");
            if (globalId > 0) {
                resultId = globalId;
            }
        }
        return resultId;
    }

    public static int getResIdOrDefault(Context context, int defaultResId, boolean checkGlobalTheme, String resourceName, String type, String packageName) {
        if (checkGlobalTheme) {
            int globalResId = getResourceId(context, resourceName, type, packageName);
            if (globalResId > 0) {
                return globalResId;
            }
        }
        return defaultResId;
    }

    public static int getResourceId(Context ctx, String resName, String resType, String pkgName) {
        int id = 0;
        // A null context or an empty name returns 0, which callers treat as not found.
        if (ctx != null && !TextUtils.isEmpty(resName)) {
            StringBuilder sb = new StringBuilder(resName);
            sb.append(resType);
            sb.append(pkgName);
            HashMap map = GlobalThemeUtils.resIdCache;
            if (map.containsKey(sb.toString())) {
                id = (Integer) map.get(sb.toString());
            } else {
                // getIdentifier returns 0 when no resource matches.
                id = ctx.getResources().getIdentifier(resName, resType, pkgName);
                if (id > 0) {
                    map.put(sb.toString(), id);
                }
            }
            sb.setLength(0);
        }
        return id;
    }

    public static boolean isAdaptedGlobalTheme(Context context) {
        Object obj;
        if (globalThemeChecked) {
            return globalThemeAdapted;
        }
        globalThemeChecked = true;
        try {
            PackageManager packageManager = context.getPackageManager();
            Bundle bundle = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Only a meta-data value of Boolean true changes the flag. A non-Boolean value throws
            // ClassCastException, which is logged and leaves the flag false.
            if (bundle != null && (obj = bundle.get("torviria.version.globaltheme")) != null && ((Boolean) obj).booleanValue()) {
                GlobalThemeUtils.globalThemeAdapted = ((Boolean) obj).booleanValue();
            }
        } catch (Exception e) {
            LogUtils.logErrorWithException("VGlobalThemeUtils", "isAdaptedGlobalTheme error = ", e);
        }
        StringBuilder sb = new StringBuilder("init isAdaptedGlobalTheme : ");
        sb.append(globalThemeAdapted);
        sb.append(" , : vcore_ex_5.1.1.4");
        LogUtils.logInfo(sb.toString());
        return globalThemeAdapted;
    }

    public static boolean isWholeThemeStyle(Context context) {
        // The setting is read only when the device is not overseas, VThemeIconUtils.r returns
        // false and the app declares global-theme support; otherwise the result is false.
        if (!ReflectionUtils.isOverSeas() && !VThemeIconUtils.r(context) && isAdaptedGlobalTheme(context)) {
            // In the privacy file-manager case the value is read for XSpaceUtils.unsetUserId
            // rather than the calling user. Only the exact value "whole" gives true, and null
            // gives false.
            String stringForUser = XSpaceUtils.isPrivacyFileManager(context) ? Settings.System.getStringForUser(context.getContentResolver(), "theme_style", XSpaceUtils.unsetUserId) : Settings.System.getString(context.getContentResolver(), "theme_style");
            return "whole".equals(stringForUser);
        }
        return false;
    }
}
