/*
 * Wraps reflective access to hidden platform APIs and provides OS version checks. Each reflective
 * call catches every exception, logs it and falls back to a default string, null, or no action.
 * The two version checks parse FtBuild's version string and report true only when the OS name is
 * vos and the version meets the threshold.
 */
package app.calculator.util;

import android.os.FtBuild;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Method;

import vivo.util.VLog;

public abstract class ReflectUtils {
    private static final String TAG = "BBKCalculator/ReflectUtils";

    /**
     * Returns null when the class is missing, and getSystemProperty turns that null into its
     * default through its own catch.
     */
    private static Class getSystemPropertiesClass2() {
        try {
            return  Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            VLog.e(TAG, "getSystemPropertiesClass() exception:" + e.getMessage());
        }
        return null;
    }

    // SystemProperties is a hidden class, so it is reached through reflection.
    public static String getSystemProperty(String key, String def) {
        try {
            // A null class makes this line throw NullPointerException, which the catch below
            // handles by returning def.
            Method declaredMethod = getSystemPropertiesClass2().getMethod("get", new Class[]{String.class, String.class});
            return (String) declaredMethod.invoke(null, new Object[]{key, def});
        } catch (Exception e) {
            VLog.e(TAG, "get() exception:" + e.getMessage());
            return def;
        }
    }

    /**
     * Looks up a public no-argument method by class name and calls it on object, returning its
     * result, or null on any failure. object may be null when the method is static.
     */
    public static Object invokeMethod(Object object, String calssname, String methodName) {
        Object o = null;
        try {
            Class<?> onew = Class.forName(calssname);
            Method method = onew.getMethod(methodName, new Class[0]);
            if (method != null) {
                method.setAccessible(true);
                o = method.invoke(object, new Object[0]);
            }
        } catch (Exception e) {
            VLog.e(TAG, "invokeMethodCustom methodName : " + methodName, e);
        }
        return o;
    }

    public static boolean isOsMaxFive() {
        String osVersion = FtBuild.getOsVersion();
        boolean isOsMax;
        if (!TextUtils.isEmpty(osVersion)) {
            float version = 0.0f;
            try {
                // A version such as "5.1" parses to 5.1 and passes the check. A non-numeric value
                // returns false instead of throwing.
                version = Float.parseFloat(osVersion.trim());
            } catch (Exception e) {
                VLog.e(TAG, "isOsMaxFour,Exception : " + e);
                return false;
            }
            if (FtBuild.getOsName().equals("vos") && version >= 5.0f) {
                isOsMax = true;
            } else {
                isOsMax = false;
            }
            return isOsMax;
        }
        return false;
    }

    /**
     * Uses the same parsing as isOsMaxFive with a threshold of 4.0, so "4.0" gives true and "3.9"
     * gives false.
     */
    public static boolean isOsMaxFour() {
        String osVersion = FtBuild.getOsVersion();
        boolean isOsMax;
        if (!TextUtils.isEmpty(osVersion)) {
            float version = 0.0f;
            try {
                version = Float.parseFloat(osVersion.trim());
            } catch (Exception e) {
                VLog.e(TAG, "isOsMaxFour,Exception : " + e);
                return false;
            }
            if (FtBuild.getOsName().equals("vos") && version >= 4.0f) {
                isOsMax = true;
            } else {
                isOsMax = false;
            }
            return isOsMax;
        }
        return false;
    }

    /**
     * Rotation is locked only by the vendor's own window policy, which other systems lack.
     */
    public static boolean isRotationAllowed() {
        return true;
    }

    /**
     * Calls View.setNightMode(int) when that method exists. A null view, a missing method or a
     * failed call each end with at most a log line.
     */
    public static void setNightMode(View view, int mode) {
        if (view == null) {
            return;
        }
        
        Method m = null;

        Class<?> viewClass = null;
        try {
            viewClass = Class.forName("android.view.View");
            m = viewClass.getMethod("setNightMode", new Class[] {int.class});
        } catch (Exception e) {
            VLog.e(TAG, "setNightMode , getMethod fail e: " + e.getMessage());
        }
        if (m != null) {
            try {
                m.invoke(view, new Object[] {Integer.valueOf(mode)});
            } catch (Exception e) {
                VLog.e(TAG, "setNightMode,invoke e: " + e.getMessage());
            }
        }
    
    }
}
