/*
 * Answers device questions from build properties and values read by reflection: brand, device type
 * (tablet, foldable, flip or none), folded state, multi-window landscape and a feature flag. The
 * device type is read once through ReflectionUtils and cached in a static field shared by all type
 * checks.
 */
package app.display.util;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

import static app.display.util.LogUtils.logError;

public abstract class DeviceUtils {

    /**
     * Cached type. Build.UNKNOWN marks a lookup that returned null, so later type checks return
     * false without retrying.
     */
    private static String deviceType;

    private static boolean isDeviceType(String type) {
        if (ValueUtils.isEqualValue(deviceType, Build.UNKNOWN)) {
            return false;
        }

        if (ValueUtils.isBlank(deviceType)) {
            // Looked up only while the cache is blank. The string form of the result is compared
            // exactly with the requested type.
            Object deviceName = ReflectionUtils.invokeStaticMethod("android.util.FtDeviceInfo", "getDeviceType", new Class[]{}, new Object[]{});
            deviceType = deviceName == null ? Build.UNKNOWN : String.valueOf(deviceName);
        }

        return ValueUtils.isEqualValue(type, deviceType);
    }


    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static boolean isVivoBrand() {
        // Lower-cases the brand before comparing it with two accepted names, so the match ignores
        // case.
        String brand = getBrand().toLowerCase();
        if ("vivo".equals(brand) || "iqoo".equals(brand)) {
            return true;
        }
        return false;
    }


    /**
     * 多窗口模式
     */
    public static boolean isMultiLandscape(Activity activity) {
        // Needs only a live activity. It then searches the string form of the configuration for
        // the literal multi-landscape marker.
        if (!isFoldableActivity(activity)) {
            return false;
        }

        String config = "" + activity.getResources().getConfiguration();
        if (config.contains("multi-landscape")) {
            return true;
        }

        return false;
    }



    public static boolean isFoldableActivity(Activity activity) {
        return ViewCompatHelper.isActivityAlive(activity);
    }

    /**
     * 是否为直板机
     */
    public static boolean isPhone() {
        // Any device that matches none of the three types counts, including one whose type lookup
        // failed.
        return !isTablet() && !isFoldable() && !isFlip();
    }

    public static boolean isFlip() {
        return isDeviceType("flip");
    }

    public static boolean isFoldable() {
        return isDeviceType("foldable");
    }

    public static boolean isTablet() {
        return isDeviceType("tablet");
    }

    /** A foldable device showing its small (outer) screen. */
    public static boolean isFolded() {
        // Reads the system configuration rather than an activity's, and treats a smallest width
        // below 600 dp as folded.
        return isFoldable() && android.content.res.Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }


    private static boolean ramlessSupported = false;

    private static boolean ramlessChecked = false;

    private static Method featureSupportMethod;


    /**
     * @return true：当前设备支持ramless char能力 反之，false
     */
    public static boolean isRamlessSupported() {
        // Caches the result only after a successful call. An exception returns false, and the next
        // call tries again. A null result fails the boolean unboxing and reaches the same catch.
        if (ramlessChecked) {
            return ramlessSupported;
        }
        Class<?> clazz = null;
        try {
            clazz = Class.forName("android.util.FtFeature");
            if (featureSupportMethod == null) {
                featureSupportMethod = clazz.getDeclaredMethod("isFeatureSupport", new Class[]{String.class});
                featureSupportMethod.setAccessible(true);
            }
            ramlessSupported = (boolean) featureSupportMethod.invoke(null, new Object[]{"vivo.software.ramless.char"});
            ramlessChecked = true;
            return ramlessSupported;
        } catch (Exception e) {
            logError("isFeatureSupport failed: " + e.toString());
        }
        return false;
    }

}
