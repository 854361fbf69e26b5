/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class. Each getter looks up its Method once and caches it in a static field, together with the
 * shared class reference. Any failure, whether during lookup or invocation, is logged at debug
 * level and the caller's default is returned.
 */
package app.display.util;

import java.lang.reflect.Method;

public abstract class SystemPropertiesUtils {
    /**
     * Shared by both getters and set by whichever resolves first. The methods are static, so the
     * invoke receiver is not used for dispatch.
     */
    private static Class systemPropertiesClass;
    private static Method getIntMethod;
    private static Method getStringMethod;

    public static int getInt(String key,int def) {
        Class propertiesClass;
        try {
            // Resolved lazily on the first call without locking; later calls reuse the cached
            // Method.
            if (getIntMethod == null) {
                propertiesClass = Class.forName("android.os.SystemProperties");
                systemPropertiesClass = propertiesClass;
                getIntMethod = propertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            }
            // The default is passed through to the framework as well, so a missing key also yields
            // def.
            return ((Integer) getIntMethod.invoke(systemPropertiesClass, key, def)).intValue();
        } catch (Exception e) {
            LogUtils.logDebugTag("SystemProperties", "get(<int>), e = " + e);
            return def;
        }
    }

    public static String getString(String key,String def) {
        Class propertiesClass;
        try {
            if (getStringMethod == null) {
                propertiesClass = Class.forName("android.os.SystemProperties");
                systemPropertiesClass = propertiesClass;
                getStringMethod = propertiesClass.getDeclaredMethod("get", String.class, String.class);
            }
            // Resolves SystemProperties.get(String, String); def also comes back when the key is
            // unset.
            return (String) getStringMethod.invoke(systemPropertiesClass, key, def);
        } catch (Exception e) {
            LogUtils.logDebugTag("SystemProperties", "get(<String>), e = " + e);
            return def;
        }
    }
}
