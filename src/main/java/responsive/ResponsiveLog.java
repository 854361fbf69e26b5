/*
 * Static logging helpers that prefix every tag with "ResponsiveDebug/" and write only while
 * mIsDebug is true.
 */
package responsive;

import vivo.util.VLog;

public abstract class ResponsiveLog {
    /**
     * This class sets the flag to true and never changes it.
     */
    private static boolean mIsDebug = true;

    public ResponsiveLog() {
    }

    public static void logDebug(String methodName, String msg) {
        if (mIsDebug) {
            VLog.d("ResponsiveDebug" + "/" + methodName, msg);
        }

    }

    public static void logError(String TAG, String msg) {
        if (mIsDebug) {
            VLog.e("ResponsiveDebug" + "/" + TAG, msg);
        }

    }

    public static void logErrorWithException(String TAG, String msg, Exception e) {
        if (mIsDebug) {
            VLog.e("ResponsiveDebug" + "/" + TAG, msg, e);
        }

    }

    public static void logTrace(String msg) {
        if (mIsDebug) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            // Uses the fixed stack index 3 as the calling frame; which method that names depends
            // on how many capture frames the runtime puts first.
            StackTraceElement element = elements[3];
            msg = element.getClassName() + "#" + element.getMethodName() + "--> " + msg;
            VLog.i("ResponsiveDebug", msg);
        }

    }

    public static void logInfo(String TAG, String msg) {
        if (mIsDebug) {
            VLog.i("ResponsiveDebug" + "/" + TAG, msg);
        }

    }
}
