/*
 * Detects whether the current process runs as the XSPACE user by reading hidden members of
 * UserHandle through reflection. isPrivacyFileManager gets the current user id, or derives it from
 * the app uid when that fails, and compares it with getXSpaceUserId. Both the XSPACE id and the
 * final answer are cached in static fields after a successful lookup.
 */
package app.display.util;

import android.content.Context;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class XSpaceUtils {

    /**
     * Public and mutable; -1 is the sentinel for "no user id found".
     */
    public static int   invalidUserId = -1;
    public static int   unsetUserId   = 0;
    private static int   xSpaceUserId = -1;
    private static boolean xSpaceCached;
    private static boolean privacyFileManager;
    private static boolean privacyCached;
    private static Method myUserIdMethod;

    /**
     * Returns null when the hidden myUserId method cannot be found or called, or does not return
     * an Integer.
     */
    private static Integer getCurrentUserId() {
        Integer result = null;
        try {
            if (myUserIdMethod == null) {
                myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
            }
            myUserIdMethod.setAccessible(true);
            Object userId = myUserIdMethod.invoke(null);
            if (userId instanceof Integer) {
                result = (Integer) userId;
            }
        } catch (Exception exception) {
            LogUtils.logErrorWithException("VVXSpaceUtils","getUserId error = ", exception);
        }
        LogUtils.logDebugTag("VVXSpaceUtils","getCurrentUserId:" + result);
        return result;
    }

    public static int getXSpaceUserId() {
        // The cache is set only after a real id is found, so a failed lookup is retried on every
        // call.
        if (xSpaceCached) {
            LogUtils.logDebugTag("VVXSpaceUtils","getXSpaceUserId:" + xSpaceUserId);
            return xSpaceUserId;
        }
        int id = invalidUserId;
        try {
            Field field = ReflectionUtils.findField(UserHandle.class, "XSPACE_USER_ID");
            if (field != null) {
                field.setAccessible(true);
                // A field that does not hold an Integer throws here and leaves id at -1.
                id = (Integer) field.get(null);
            }
        } catch (Exception exception) {
            LogUtils.logErrorTag("VVXSpaceUtils","getXSpaceUserId error:" + exception.getMessage());
        }
        if (id != invalidUserId) {
            xSpaceCached = true;
            xSpaceUserId = id;
        }
        LogUtils.logDebugTag("VVXSpaceUtils","getXSpaceUserId:" + xSpaceUserId);
        return id;
    }

    public static boolean isPrivacyFileManager(Context context) {
        // After the first call the answer is fixed for the process, including a false result.
        if (privacyCached) {
            LogUtils.logDebugTag("VVXSpaceUtils","isPrivacyFileManager:" + privacyFileManager);
            return privacyFileManager;
        }
        Integer userId = getCurrentUserId();
        int currentUserId = userId != null ? userId : invalidUserId;
        if (currentUserId == XSpaceUtils.invalidUserId) {
            // each Android user owns a range of 100000 uids
            currentUserId = context.getApplicationInfo().uid / 100000;
            if (currentUserId < 0) {
                currentUserId = 0;
            }
            LogUtils.logInfoTag("VVXSpaceUtils","==isPrivacyFileManager==currentUserId:" + currentUserId);
        } else {
            LogUtils.logInfoTag("VVXSpaceUtils","==isPrivacyFileManager==currentUserId:" + currentUserId);
        }
        privacyFileManager = false;
        // If no XSPACE id was found, -1 is compared, and a fallback id, being clamped to 0 or
        // above, cannot equal it.
        if (currentUserId == getXSpaceUserId()) {
            privacyFileManager = true;
        }
        privacyCached = true;
        LogUtils.logDebugTag("VVXSpaceUtils","isPrivacyFileManager:" + privacyFileManager);
        return privacyFileManager;
    }
}
