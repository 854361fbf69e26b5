/*
 * Routes library logging to VLog under a shared tag prefix. Debug output is switched on by a
 * system property, while error, info and warn output is gated by a flag that nothing in this class
 * reassigns from true. Untagged variants add the calling class and method, taken from the stack
 * trace, to the message, and tagged variants append the given tag to the prefix. The first log
 * call made while debug is on also prints, once, the LOG_TAG static field of each listed
 * component's BuildConfig class.
 */
package app.display.util;

import vivo.util.VLog;

public abstract class LogUtils {

    private static boolean enabled = true;
    /**
     * Read once at class load. The property must equal 1, and changes made after that are not
     * seen.
     */
    public static boolean debugEnabled = SystemPropertiesUtils.getInt("com.torviria.debug", 0) == 1;


    /**
     * Guards printBuildVersions so that the component list is logged at most once per process.
     */
    private static boolean initialized = false;

    public static void logDebug(String message) {
        if (debugEnabled) {
            printBuildVersions();
            // Index 3 is taken as the caller's frame, past the stack-retrieval frames and this
            // method. Calling through an extra wrapper method would shift it to the wrong frame.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String prefix = caller.getClassName() + "#" + caller.getMethodName() + "--> ";
            VLog.d("TorviRia", prefix + message);
        }
    }

    public static void logDebugTag(String tag, String message) {
        if (debugEnabled) {
            printBuildVersions();
            // The tag becomes the shared prefix, then "/", then the given tag.
            VLog.d("TorviRia/" + tag, message);
        }
    }

    public static void logError(String message) {
        if (enabled) {
            printBuildVersions();
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String prefix = caller.getClassName() + "#" + caller.getMethodName() + "--> ";
            VLog.e("TorviRia", prefix + message);
        }
    }

    public static void logErrorTag(String tag, String message) {
        if (enabled) {
            printBuildVersions();
            VLog.e("TorviRia/" + tag, message);
        }
    }

    /**
     * Same as logErrorTag but passes the exception to VLog as a third argument; the variant below
     * accepts any Throwable.
     */
    public static void logErrorWithException(String tag, String message, Exception e) {
        if (enabled) {
            printBuildVersions();
            VLog.e("TorviRia/" + tag, message, e);
        }
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            printBuildVersions();
            VLog.e("TorviRia/" + tag, message, throwable);
        }
    }

    public static void logInfo(String message) {
        if (enabled) {
            printBuildVersions();
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String prefix = caller.getClassName() + "#" + caller.getMethodName() + "--> ";
            VLog.i("TorviRia", prefix + message);
        }
    }

    public static void logInfoTag(String tag, String message) {
        if (enabled) {
            printBuildVersions();
            VLog.i("TorviRia/" + tag, message);
        }
    }

    /**
     * The body is empty, so messages passed here, such as the font-size trace from
     * FontSizeLimitUtils, are dropped.
     */
    public static void logEmpty(String tag, String message) {

    }

    private static void logBuildVersion(String className) {
        try {
            // getStaticFieldValue returns null for a missing class or field instead of throwing,
            // so an absent component logs "null" rather than reaching the catch.
            Object fieldValue = ReflectionUtils.getStaticFieldValue(className, "LOG_TAG");
            VLog.d("TorviRiaWidget", "aar version: " + fieldValue);
        } catch (Exception e) {
            VLog.e("TorviRiaWidget", "error = " + e);
        }
    }


    private static void printBuildVersions() {
        // Runs only while debug is on, even though the error, info and warn methods call it too.
        // initialized is set first, so the list is walked only once.
        if (!initialized && debugEnabled) {
            initialized = true;
            logBuildVersion("com.torviria.core.BuildConfig");
            logBuildVersion("com.torviria.widget.responsive.BuildConfig");
            logBuildVersion("com.torviria.widget.button.BuildConfig");
            logBuildVersion("com.torviria.widget.selection.BuildConfig");
            logBuildVersion("com.torviria.widget.vclickdrawable.BuildConfig");
            logBuildVersion("com.torviria.widget.components.BuildConfig");
            logBuildVersion("com.torviria.widget.edittext.BuildConfig");
            logBuildVersion("com.torviria.widget.edittextlayout.BuildConfig");
            logBuildVersion("com.torviria.widget.drawable.BuildConfig");
            logBuildVersion("com.torviria.widget.navigation.BuildConfig");
            logBuildVersion("com.torviria.widget.sidenavigation.BuildConfig");
            logBuildVersion("com.torviria.widget.vlinearmenu.BuildConfig");
            logBuildVersion("androidx.preference.BuildConfig");
            logBuildVersion("com.torviria.widget.vbadgedrawable.BuildConfig");
            logBuildVersion("com.torviria.widget.components.indexbar.BuildConfig");
            logBuildVersion("com.torviria.widget.listitem.BuildConfig");
            logBuildVersion("com.torviria.widget.pageindicator.BuildConfig");
            logBuildVersion("com.torviria.widget.recyclerview.BuildConfig");
            logBuildVersion("com.torviria.widget.scrollbar.BuildConfig");
            logBuildVersion("com.torviria.widget.vgearseekbar.BuildConfig");
            logBuildVersion("com.torviria.widget.recommend.BuildConfig");
            logBuildVersion("com.torviria.widget.sideslip.BuildConfig");
            logBuildVersion("com.torviria.widget.timepicker.BuildConfig");
            logBuildVersion("com.torviria.widget.tipscard.BuildConfig");
            logBuildVersion("com.torviria.widget.launchersplash.BuildConfig");
            logBuildVersion("com.torviria.widget.about.BuildConfig");
            logBuildVersion("com.torviria.widget.blank.BuildConfig");
            logBuildVersion("com.vivo.privacycompliance.BuildConfig");
            logBuildVersion("com.torviria.widget.address.BuildConfig");
            logBuildVersion("com.torviria.widget.dialog.BuildConfig");
            logBuildVersion("com.torviria.widget.popup.BuildConfig");
            logBuildVersion("com.torviria.widget.sheet.BuildConfig");
            logBuildVersion("com.torviria.widget.snackbar.BuildConfig");
            logBuildVersion("com.torviria.widget.spinner.BuildConfig");
            logBuildVersion("com.torviria.widget.tipspopupwindow.BuildConfig");
            logBuildVersion("com.vivo.widget.hover.BuildConfig");
            logBuildVersion("com.torviria.widget.guide.BuildConfig");
            logBuildVersion("com.torviria.widget.vcoordinatorlayout.BuildConfig");
            logBuildVersion("com.torviria.widget.vholdinglayout.BuildConfig");
            logBuildVersion("com.torviria.widget.search.BuildConfig");
            logBuildVersion("com.torviria.widget.tabs.BuildConfig");
            logBuildVersion("com.torviria.widget.toolbar.BuildConfig");
        }
    }

    /**
     * Warning counterpart of logInfoTag, gated by enabled rather than debugEnabled.
     */
    public static void logWarnTag(String tag, String message) {
        if (enabled) {
            printBuildVersions();
            VLog.w("TorviRia/" + tag, message);
        }
    }

}
