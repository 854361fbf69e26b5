/*
 * Stand-in for the vendor's event-tracking client, whose analytics service can't be had here.
 * It only logs each event it is given.
 */
package app.calculator.report;

import android.util.Log;

import java.util.Map;

public final class EventReporter {
    private static final String TAG = "EventReporter";

    private EventReporter() {
    }

    public static void init() {
        Log.d(TAG, "init");
    }

    public static void report(String eventId, Map params) {
        Log.d(TAG, "event " + eventId + " " + params);
    }
}
