/*
 * Null-tolerant helpers for value checks and conversions. The to*OrDefault methods accept only the
 * exact boxed type and otherwise return the caller's default, and the blank and equality checks
 * treat the literal text "null" as empty.
 */
package app.display.util;

import java.util.regex.Pattern;

public abstract class ValueUtils {
    private static Pattern digitPattern;

    public static String getSimpleClassName(Object obj) {
        if (obj == null) {
            return null;
        }
        return obj.getClass().getSimpleName();
    }

    public static boolean hasFlag(int flags, int flag) {
        // True only when every bit of flag is set. For example, flags 0b0110 with flag 0b0010
        // gives true, and with 0b0011 gives false. A flag of 0 is always true.
        return (flags & flag) == flag;
    }

    public static boolean containsDigit(CharSequence charSequence) {
        // The pattern is compiled lazily on first use. A null charSequence throws
        // NullPointerException in matcher.
        if (digitPattern == null) {
            digitPattern = Pattern.compile("\\d");
        }
        return digitPattern.matcher(charSequence).find();
    }

    public static boolean isBlank(String str) {
        // Only the exact string "null" counts; " null " has no other text after trimming but is
        // not equal to "null", so it is not blank.
        return str == null || str.trim().isEmpty() || "null".equals(str);
    }

    public static int toIntOrDefault(Object obj, int i) {
        // Only a boxed Integer qualifies; a Long 5L or a String "5" returns the default.
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return i;
    }

    public static float parseFloatOrDefault(String str, float f) {
        try {
            // Both a null string and unparseable text such as "abc" throw and return f.
            return Float.parseFloat(str);
        } catch (Exception ex) {
            return f;
        }
    }

    public static float toFloatOrDefault(Object obj, float f) {
        if (obj instanceof Float) {
            return ((Float) obj).floatValue();
        }
        return f;
    }

    public static boolean toBooleanOrDefault(Object obj, boolean z) {
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        }
        return z;
    }

    public static boolean isEqualValue(String first, String last) {
        // Two blank values are never equal. For example, null with "", "" with "", and "null" with
        // "null" all give false.
        if (isBlank(first) && isBlank(last)) {
            return false;
        }
        return first != null && first.equals(last);
    }
}
