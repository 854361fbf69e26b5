/*
 * Wraps Java reflection to reach platform fields, methods and constructors that are not public
 * API. It turns most failures into null, false, zero or a fallback value instead of an exception.
 * Field and method lookups walk from a class up through its superclasses, and the invoke and value
 * helpers build on them. Device facts such as OS name, ROM version, overseas flag and screen
 * corner radius come from hidden build and device-info classes. These facts are cached in static
 * fields, as are the Method objects for the canvas and view night-mode setters.
 */
package app.display.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ReflectionUtils {

    /**
     * An empty value means not yet fetched. getOsName fills it, using a fallback name if the
     * reflective call fails.
     */
    private static String osName = "";

    private static boolean overSeasChecked;
    private static boolean overSeas;
    /**
     * -1 marks the value as not fetched. Any value above it, including 0 from a failed parse, is
     * returned as cached.
     */
    private static float romVersion = -1.0f;
    private static int roundRadius;
    /**
     * Set only after a successful query, so failures are retried on later calls.
     */
    private static boolean roundRadiusChecked;

    private static Method getOsNameMethod;
    private static Method getRomVersionMethod;
    private static Method setCanvasNightModeMethod;
    private static Method setViewNightModeMethod;


    public static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null target gives null; the search starts from the runtime class, not the declared type.
     */
    public static Field getField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        return findField(target.getClass(), fieldName);
    }

    // 反射：查找类及其父类中的指定字段
    public static Field findField(Class clazz, String fieldName) {
        // Stops before Object, so fields declared on Object itself are not found. When names
        // repeat, the nearest declaring class wins.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    public static Object getFieldValue(Object target, String fieldName) {
        Field field = getField(target, fieldName);
        if (field == null) {
            return null;
        }
        // Needed for private fields. Null comes back both for a missing field and for a failed
        // read, which cannot be told apart from a field holding null.
        field.setAccessible(true);
        Object value = null;
        try {
            value = field.get(target);
            return value;
        } catch (Exception unused) {
            return value;
        }
    }

    public static Method findMethodOfObject(Object target, String methodName, Class[] parameterTypes) {
        // The target must not be null, because its class is read directly.
        return findMethodInClass(target.getClass(), methodName, parameterTypes);
    }

    public static Method findMethodInClass(Class cls, String methodName, Class[] parameterTypes) {
        while (cls != Object.class) {
            try {
                // Matches declared methods of any visibility with exactly these parameter types.
                // Interfaces are not searched, only the superclass chain.
                return cls.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception unused) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static String getOsName() {
        try {
            // A null result from the call leaves osName null, which isEmpty treats as not fetched,
            // so the call is made again next time.
            if (!TextUtils.isEmpty(osName)) {
                return osName;
            }
            if (getOsNameMethod == null) {
                getOsNameMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getOsName");
            }
            String name = (String) getOsNameMethod.invoke(null);
            osName = name;
            return name;
        } catch (Exception e) {
            // The fallback is cached, so later calls skip reflection.
            osName = "Funtouch";
            return "Funtouch";
        }
    }

    public static int getRoundRadius(Context context) {
        try {
            // Queried once. The fold state at the first successful call picks which method is
            // used, and later fold changes do not refresh the cached radius.
            if (!roundRadiusChecked && roundRadius == 0) {
                Class<?> cls = Class.forName("android.util.FtDeviceInfo");
                Method declaredMethod = cls.getDeclaredMethod(DeviceUtils.isFolded() ? "getFoldedUpRoundRaidus" : "getUpRoundRaidus", Context.class);
                declaredMethod.setAccessible(true);
                // The method is called on an instance, so a device-info object is created for it.
                Object newInstance = cls.newInstance();
                roundRadius = ((Integer) declaredMethod.invoke(newInstance, context)).intValue();
                roundRadiusChecked = true;
            }
        } catch (Exception e) {
            LogUtils.logDebugTag("ReflectionUtils", "getRRadius stackTrace:" + e);
        }
        return roundRadius;
    }

    public static float getRomVersion() {
        try {
            float cachedVersion = romVersion;
            if (cachedVersion > -1.0f) {
                return cachedVersion;
            }
            if (getRomVersionMethod == null) {
                getRomVersionMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getRomVersion");
            }
            float floatValue = ((Float) getRomVersionMethod.invoke(null)).floatValue();
            romVersion = floatValue;
            return floatValue;
        } catch (Exception e) {
            LogUtils.logErrorTag("ReflectionUtils", "getRomVersion failed: ");
            // The parsed fallback is cached too, so reflection is not retried.
            romVersion = parseRomVersion();
            return romVersion;
        }
    }

    private static float parseRomVersion() {
        String stringByConfig = SystemPropertiesUtils.getString("ro.vivo.os.version","");
        if (ValueUtils.isBlank(stringByConfig)) {
            stringByConfig = SystemPropertiesUtils.getString("ro.vivo.rom.version","");
        }
        if(ValueUtils.isBlank(stringByConfig)){
            return 0.0f;
        }
        // With a "_", the second part is parsed, so "abc_13.5" gives 13.5. Without one, the whole
        // string is parsed, so "4.0" gives 4.0. Unparsable text gives 0.
        String[] split = stringByConfig.split("_");
        return CollectionUtils.length(split) >= 2 ? ValueUtils.parseFloatOrDefault(split[1], 0.0f) :  ValueUtils.parseFloatOrDefault(stringByConfig, 0.0f);
    }

    public static Object getStaticFieldValue(String className, String fieldName) {
        try {
            Class<?> cls = Class.forName(className);
            Field field = findField(cls, fieldName);
            // A missing field leaves field null, and the resulting exception returns null.
            field.setAccessible(true);
            // A null receiver works only for static fields; an instance field throws, which yields
            // null.
            return field.get(null);
        } catch (Exception unused) {
            return null;
        }
    }

    public static Object invokeMethod(Object target, String methodName, Class[] parameterTypes,  Object[] args) {
        Method method = findMethodOfObject(target, methodName, parameterTypes);
        if (method != null) {
            try {
                method.setAccessible(true);
                // Null is returned alike for a missing method, a failed call, a void method or a
                // null result.
                return method.invoke(target, args);
            } catch (Exception unused) {
                return null;
            }
        }
        return null;
    }

    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object[] args) {
        try {
            // A failed class lookup is caught here too and gives null.
            Method method = findMethodInClass(Class.forName(className), methodName, parameterTypes);
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean isOverSeas() {
        boolean result = false;
        // Cached only after a successful call. On failure the default false is returned and the
        // call is retried next time.
        if (overSeasChecked) {
            return overSeas;
        }
        try {
            result = ((Boolean) Class.forName("android.os.FtBuild").getDeclaredMethod("isOverSeas").invoke(null)).booleanValue();
            overSeas = result;
            LogUtils.logInfoTag("ReflectionUtils", "isOverSeas sOverSeas : " + overSeas);
            overSeasChecked = true;
            return result;
        } catch (Exception unused) {
            return overSeas;
        }
    }

    public static Object newInstanceOf(String className, Class[] parameterTypes, Object[] args) {
        Object instance = null;
        try {
            // args must match parameterTypes in order; any failure, including a constructor that
            // throws, gives null.
            instance = Class.forName(className).getDeclaredConstructor(parameterTypes).newInstance(args);
        } catch (Exception unused) {
        }
        return instance;
    }


    public static void setCanvasNightMode(Canvas canvas, int mode) {
        try {
            // The Method is cached after the first successful lookup. A failed lookup leaves it
            // null so it is retried next call, and every error is ignored.
            if (setCanvasNightModeMethod == null) {
                Method declaredMethod = Class.forName("android.graphics.BaseCanvas").getDeclaredMethod("setNightMode", int.class);
                setCanvasNightModeMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            }
            setCanvasNightModeMethod.invoke(canvas, mode);
        } catch (Exception unused) {
        }
    }
    public static void setViewNightModeOf(View view, int mode) {
      try {
        // Uses the same caching as the canvas setter, and a failed lookup or call is ignored.
        if (setViewNightModeMethod == null) {
          Method m = Class.forName("android.view.View").getDeclaredMethod("setNightMode", int.class);
          setViewNightModeMethod = m;
          m.setAccessible(true);
        }
        setViewNightModeMethod.invoke(view,mode);
      }catch (Exception e){
      }
    }

}
