/*
 * Stand-in for the telemetry of the security-key SDK (ActionTypes), which reports its actions and
 * errors to the vendor's data collection and can't be had here. nameOf names the action codes;
 * every report is only logged.
 */
package common;

import android.util.Log;

public final class ActionTypes {
    private static final String TAG = "SecurityKeyReport";

    private ActionTypes() {
    }

    public static String nameOf(int actionType) {
        switch (actionType) {
            case 21310:
                return "DEVICE_INFO";
            case 21311:
                return "UPDATE_KEY";
            case 21312:
                return "AES_ENCRYPT";
            case 21313:
                return "AES_DECRYPT";
            case 21314:
                return "RSA_ENCRYPT";
            case 21315:
                return "RSA_DECRYPT";
            case 21316:
                return "SIGN";
            case 21317:
                return "VERIFY";
            case 21319:
                return "EXPORT_KEY";
            case 21321:
                return "FAST_SIGN";
            case 21322:
                return "FAST_VERIFY";
            default:
                return String.valueOf(actionType);
        }
    }

    public static void track() {
        Log.d(TAG, "track");
    }

    public static void recordAction() {
        Log.d(TAG, "recordAction");
    }

    public static void reportError() {
        Log.d(TAG, "reportError");
    }

    public static void reportDataError() {
        Log.d(TAG, "reportDataError");
    }

    public static void reportDecryptError(byte[] data) {
        Log.d(TAG, "reportDecryptError, " + (data == null ? 0 : data.length) + " bytes");
    }

    public static void runCData() {
        Log.d(TAG, "runCData");
    }
}
