/*
 * Reports the OS name and version obtained from ReflectionUtils, and works out a merged version
 * that can be overridden by the app's meta-data. The merged value is computed on the first call
 * and cached in a static field for the life of the process. The version-range checks below all
 * read it through getMergedRomVersion.
 */
package app.display.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class RomVersionUtils {
    /**
     * -1.0f marks "not yet computed". Any other value is returned as-is, so the meta-data is read
     * only until a value is cached.
     */
    private static float sMergedRomVersion = -1.0f;
    /**
     * True only when the cached value came from the meta-data branch.
     */
    private static boolean sNeedMetaData = false;

    public static String getRomName() {
        return ReflectionUtils.getOsName();
    }

    public static float getRomVersion() {
        return  ReflectionUtils.getRomVersion();
    }

    /**
     * Computes the ROM version once per process, letting the app's "torviria.version.limit"
     * meta-data raise it.
     */
    public static float getMergedRomVersion(Context context) {
        float f = sMergedRomVersion;
        if (f != -1.0f) {
            return f;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                Object value = bundle.get("torviria.version.limit");
                if (value != null) {
                    String valueText = value.toString();
                    if (!TextUtils.isEmpty(valueText)) {
                        float parseFloat = Float.parseFloat(valueText);
                        // A meta-data value of -1 pins the version to Float.MAX_VALUE.
                        // isVosAboveFive then holds for vos, shouldOvershoot is true, and isVosSix
                        // is false.
                        if (parseFloat == -1.0f) {
                            sMergedRomVersion = Float.MAX_VALUE;
                        } else if (!ReflectionUtils.isOverSeas() || TextUtils.equals(getRomName(), "vos")) {
                            // Takes the larger of meta-data and ROM version. For example,
                            // meta-data 14 on ROM 13 gives 14, while meta-data 12 on ROM 13 gives
                            // 13. The name is compared case-sensitively here.
                            sMergedRomVersion = Math.max(Float.parseFloat(valueText), getRomVersion());
                        } else {
                            LogUtils.logInfo("overseas is not vos");
                            // An overseas build whose name is not "vos" gets 1.0, which counts as
                            // below fifteen.
                            sMergedRomVersion = 1.0f;
                        }
                        sNeedMetaData = true;
                        LogUtils.logInfo("getMergedRomVersion sMergedRomVersion : " + sMergedRomVersion + " , vcore_ex_5.1.1.4");
                        return sMergedRomVersion;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logErrorWithException("VRomVersionUtils", "getMergedRomVersion error = ", e);
        }
        // Reached when there is no meta-data, the key is missing or empty, or an exception occurs,
        // such as NumberFormatException from a non-numeric value.
        sNeedMetaData = false;
        sMergedRomVersion = getRomVersion();
        return sMergedRomVersion;
    }

    public static boolean isVosAboveFive(Context context) {
        float f = getMergedRomVersion(context);
        String romName = getRomName();
        // Strictly greater than 5, with the name compared case-insensitively. A merged 5.0 fails
        // and 5.1 passes.
        if (f > 5.0f && "vos".equalsIgnoreCase(romName)) {
            return true;
        }
        return false;
    }

    public static boolean isLegacyVersion(float f) {
        return isVersionBelowFifteen(f);
    }

    public static boolean isVersionBelowFifteen(float f) {
        return f < 15.0f;
    }

    public static boolean isVosSix(Context context) {
        float f = getMergedRomVersion(context);
        String romName = getRomName();
        // Exact float equality: 6.0 matches, 6.5 does not.
        if (f == 6.0f && "vos".equalsIgnoreCase(romName)) {
            return true;
        }
        return false;
    }

    /**
     * Whether a switch's thumb springs past its end: the look of ROM 15 and later.
     */
    public static boolean shouldOvershoot(Context context) {
        return !isVersionBelowFifteen(getMergedRomVersion(context));
    }
}
