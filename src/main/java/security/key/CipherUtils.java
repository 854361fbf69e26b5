/*
 * Reads a device region from system properties by reflection on the hidden
 * android.os.SystemProperties class, loaded through the Context's class loader. getRegion tries a
 * primary property and falls back to a second one.
 */
package security.key;

import util.SecurityLog;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public abstract class CipherUtils implements Callable {
    public CipherUtils() {
    }

    public static String getRegion(Context context) {
        String region = getSystemProperty(context, "ro.product.country.region", "unknown");
        // "unknown" is the default passed in, so it means the property was unset or the lookup
        // failed. "N" is handled the same way and also triggers the fallback.
        if ("unknown".equals(region) || "N".equals(region)) {
            region = getSystemProperty(context, "ro.product.customize.bbk", "unknown");
        }

        return region;
    }

    private static String getSystemProperty(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        } else {
            try {
                ClassLoader classLoader = context.getClassLoader();
                if (classLoader == null) {
                    return defaultValue;
                } else {
                    Class<?> cls = classLoader.loadClass("android.os.SystemProperties");
                    String name = "get";
                    Class<?>[] parameterTypes = new Class<?>[]{String.class, String.class};
                    Method method = cls.getMethod(name, parameterTypes);
                    // get is static, so the receiver argument is ignored. Any failure is logged
                    // and the default is returned.
                    Object result = method.invoke(cls, key, defaultValue);
                    defaultValue = (String)result;
                }
            } catch (Exception e) {
                SecurityLog.logError("SecurityKey", "Error: " + e.getMessage(), e);
            }

            return defaultValue;
        }
    }
}
