/*
 * Null-tolerant collection and array helpers. A null source counts as empty or size 0, and a
 * negative or out-of-range index returns the caller's default or null.
 */
package app.display.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class CollectionUtils {
    public static int length(Object[] source) {
        return source == null ? 0 : source.length;
    }

    public static int getIntOrDefault(int[] source, int position, int defValue) {
        if (source == null || position < 0 || position >= source.length) {
            return defValue;
        }
        return source[position];
    }

    public static void addAll(Collection target, Collection source) {
        if (target == null || source == null) {
            return;
        }
        target.addAll(source);
    }

    /**
     * Clears only after both null checks pass, so a null source leaves the target unchanged.
     */
    public static void replaceAll(Collection target, Collection source) {
        if (target == null || source == null) {
            return;
        }
        target.clear();
        target.addAll(source);
    }




    public static boolean isEmpty(Collection source) {
        if (source == null) {
            return true;
        }
        return source.size() > 0 ? false : true;
    }

    public static int size(Collection source) {
        return source == null ? 0 : source.size();
    }

    /**
     * A null result does not tell a null map, a missing key and a null value apart.
     */
    public static Object getValue(Map source, Object key) {
        if (source == null) {
            return null;
        }
        return source.get(key);
    }

    public static Object getOrNull(List source, int position) {
        if (source == null || position < 0 || position >= source.size()) {
            return null;
        }
        return source.get(position);
    }
}
