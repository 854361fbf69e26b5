/*
 * Formats messages with a shared app tag and hands them to android.util.Log at the level each
 * method names. The short and long names are aliases (d and debug, i and info, and e, error,
 * logError and exception), and log writes at warning level. The CipherHandle overloads add the
 * handle's key token between the app tag and the message.
 */
package util;

import android.util.Log;

import security.key.CipherHandle;

/**
 * The logger of the security-key SDK, over android.util.Log. setLogTag names the app in every
 * message; the CipherHandle forms name the platform cipher's key token too.
 */
public final class SecurityLog {
    /**
     * Static and shared by every caller, so setLogTag changes the prefix of all later messages.
     */
    private static String logTag = "";

    private SecurityLog() {
    }

    public static void setLogTag(String tag) {
        // A null tag is stored as an empty tag, so text never prints the word null in its place.
        logTag = tag == null ? "" : tag;
    }

    private static String text(String msg) {
        return "[" + logTag + "] " + msg;
    }

    private static String text(CipherHandle handle, String msg) {
        // Example: with tag Calc, a handle whose token is abc and the message open, this gives
        // [Calc] (abc) open; a null handle gives [Calc] (null) open.
        return text("(" + (handle == null ? null : handle.getKeyToken()) + ") " + msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void log(String tag, String msg) {
        warn(tag, msg);
    }

    /**
     * Logs at error level without a throwable, unlike e.
     */
    public static void globalError(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, text(msg), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void debug(String tag, CipherHandle handle, String msg) {
        Log.d(tag, text(handle, msg));
    }

    public static void info(String tag, CipherHandle handle, String msg) {
        Log.i(tag, text(handle, msg));
    }

    public static void warn(String tag, CipherHandle handle, String msg) {
        Log.w(tag, text(handle, msg));
    }

    public static void error(String tag, CipherHandle handle, String msg) {
        Log.e(tag, text(handle, msg));
    }

    public static void errorWithCause(String tag, CipherHandle handle, String msg, Throwable tr) {
        Log.e(tag, text(handle, msg), tr);
    }
}
