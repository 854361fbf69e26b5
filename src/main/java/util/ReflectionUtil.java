/*
 * Wraps Java reflection so callers get either a result or null, and never a checked exception.
 */
package util;

import java.lang.reflect.Method;

/**
 * Reflection helpers of the security-key SDK. Each returns null when the class, constructor or
 * method is missing or the call fails.
 */
public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    public static Object createInstance(String className) {
        try {
            // Needs a no-argument constructor; a constructor that throws also yields null.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeByClassName(String className, String methodName, Object target,
            Class<?>[] parameterTypes, Object[] args) {
        try {
            return invokeMethod(Class.forName(className), methodName, target, parameterTypes, args);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object invokeMethod(Class<?> cls, String methodName, Object target,
            Class<?>[] parameterTypes, Object[] args) {
        try {
            // getDeclaredMethod finds only methods declared on cls itself, not inherited ones, and
            // setAccessible lets private ones run.
            Method method = cls.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // target is ignored for static methods, and null also comes back from void methods, so
            // null alone does not mean failure.
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
