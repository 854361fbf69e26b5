/*
 * Stand-in for the vendor's usage-statistics client, whose analytics service can't be had here.
 * It only logs each event it is given.
 */
package app.calculator.report;

import android.util.Log;

public final class StatisticsReporter {
    private static final String TAG = "StatisticsReporter";
    private static final StatisticsReporter INSTANCE = new StatisticsReporter();

    private StatisticsReporter() {
    }

    public static StatisticsReporter getInstance() {
        return INSTANCE;
    }

    public void reportEvent(int event) {
        Log.d(TAG, "event " + event);
    }

    public void reportButtonTone(boolean on) {
        Log.d(TAG, "button tone " + on);
    }

    public void reportCloseReason(int reason) {
        Log.d(TAG, "history closed, reason " + reason);
    }

    public void reportExchange(String amount, String currency) {
        Log.d(TAG, "exchange " + amount + " " + currency);
    }
}
