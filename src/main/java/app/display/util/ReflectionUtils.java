package app.display.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ReflectionUtils {

    private static String osName = "";

    private static boolean overSeasChecked;
    private static boolean overSeas;
    private static float romVersion = -1.0f;
    private static int roundRadius;
    private static boolean roundRadiusChecked;

    private static Method getOsNameMethod;
    private static Method getRomVersionMethod;
    private static Method setCanvasNightModeMethod;
    private static Method setViewNightModeMethod;


    public static Class classForName(String str) {
        try {
            return Class.forName(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static Field getField(Object obj, String str) {
        if (obj == null) {
            return null;
        }
        return findField(obj.getClass(), str);
    }

    // 反射：查找类及其父类中的指定字段
    public static Field findField(Class clazz, String fieldName) {
        // Walks up through superclasses and stops before Object, so fields of Object are never
        // returned.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    public static Object getFieldValue(Object obj, String str) {
        Field field = getField(obj, str);
        if (field == null) {
            return null;
        }
        field.setAccessible(true);
        Object obj2 = null;
        try {
            obj2 = field.get(obj);
            return obj2;
        } catch (Exception unused) {
            return obj2;
        }
    }

    public static Method findMethodOfObject(Object obj, String str, Class[] clsArr) {
        return findMethodInClass(obj.getClass(), str, clsArr);
    }

    public static Method findMethodInClass(Class cls, String str, Class[] clsArr) {
        // Needs exactly matching parameter types, and searches superclasses but not interfaces.
        while (cls != Object.class) {
            try {
                return cls.getDeclaredMethod(str, clsArr);
            } catch (Exception unused) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static String getOsName() {
        try {
            // An empty name means not yet loaded. A failed lookup caches "Funtouch" for good.
            if (!TextUtils.isEmpty(osName)) {
                return osName;
            }
            if (getOsNameMethod == null) {
                getOsNameMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getOsName");
            }
            String str = (String) getOsNameMethod.invoke(null);
            osName = str;
            return str;
        } catch (Exception e) {
            osName = "Funtouch";
            return "Funtouch";
        }
    }

    public static int getRoundRadius(Context context) {
        try {
            // Cached only after success, so failures are retried on the next call. The folded
            // state is sampled only on the first successful call.
            if (!roundRadiusChecked && roundRadius == 0) {
                Class<?> cls = Class.forName("android.util.FtDeviceInfo");
                Method declaredMethod = cls.getDeclaredMethod(DeviceUtils.isFolded() ? "getFoldedUpRoundRaidus" : "getUpRoundRaidus", Context.class);
                declaredMethod.setAccessible(true);
                Object newInstance = cls.newInstance();
                // The radius is read through an instance created with the no-argument constructor.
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
            float f = romVersion;
            // -1 marks "not loaded". Both the reflective result and the parsed fallback are
            // cached.
            if (f > -1.0f) {
                return f;
            }
            if (getRomVersionMethod == null) {
                getRomVersionMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getRomVersion");
            }
            float floatValue = ((Float) getRomVersionMethod.invoke(null)).floatValue();
            romVersion = floatValue;
            return floatValue;
        } catch (Exception e) {
            LogUtils.logErrorTag("ReflectionUtils", "getRomVersion failed: ");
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
        // "PD_13.5" gives 13.5 from the part after the first '_'. "13.5" is parsed whole. Anything
        // unparsable gives 0.
        String[] split = stringByConfig.split("_");
        return CollectionUtils.length(split) >= 2 ? ValueUtils.parseFloatOrDefault(split[1], 0.0f) :  ValueUtils.parseFloatOrDefault(stringByConfig, 0.0f);
    }

    public static Object getStaticFieldValue(String str, String str2) {
        try {
            Class<?> cls = Class.forName(str);
            Field findField = findField(cls, str2);
            // A missing field leaves findField null, and the resulting exception returns null.
            findField.setAccessible(true);
            return findField.get(null);
        } catch (Exception unused) {
            return null;
        }
    }

    public static Object invokeMethod(Object obj, String str, Class[] clsArr,  Object[] objArr) {
        Method findMethodOfObject = findMethodOfObject(obj, str, clsArr);
        if (findMethodOfObject != null) {
            try {
                findMethodOfObject.setAccessible(true);
                return findMethodOfObject.invoke(obj, objArr);
            } catch (Exception unused) {
                return null;
            }
        }
        return null;
    }

    public static Object invokeStaticMethod(String str, String str2, Class[] clsArr, Object[] objArr) {
        try {
            Method findMethodInClass = findMethodInClass(Class.forName(str), str2, clsArr);
            if (findMethodInClass == null) {
                return null;
            }
            findMethodInClass.setAccessible(true);
            return findMethodInClass.invoke(null, objArr);
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean isOverSeas() {
        boolean z = false;
        // Only a successful lookup is cached. On failure this returns false and retries next time.
        if (overSeasChecked) {
            return overSeas;
        }
        try {
            z = ((Boolean) Class.forName("android.os.FtBuild").getDeclaredMethod("isOverSeas").invoke(null)).booleanValue();
            overSeas = z;
            LogUtils.logInfoTag("ReflectionUtils", "isOverSeas sOverSeas : " + overSeas);
            overSeasChecked = true;
            return z;
        } catch (Exception unused) {
            return overSeas;
        }
    }

    public static Object newInstanceOf(String str, Class[] clsArr, Object[] objArr) {
        Object obj = null;
        try {
            // Any failure, including a constructor that throws, returns null.
            obj = Class.forName(str).getDeclaredConstructor(clsArr).newInstance(objArr);
        } catch (Exception unused) {
        }
        return obj;
    }


    public static void setCanvasNightMode(Canvas canvas, int i) {
        try {
            // The Method is looked up once and reused. A failed lookup is retried on each call and
            // otherwise ignored.
            if (setCanvasNightModeMethod == null) {
                Method declaredMethod = Class.forName("android.graphics.BaseCanvas").getDeclaredMethod("setNightMode", int.class);
                setCanvasNightModeMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            }
            setCanvasNightModeMethod.invoke(canvas, i);
        } catch (Exception unused) {
        }
    }
    public static void setViewNightModeOf(View view, int mode) {
      try {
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
