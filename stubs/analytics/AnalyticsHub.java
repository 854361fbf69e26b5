/*
 * Stand-in for the vendor's analytics SDK entry point, whose service can't be had here. It only
 * logs that it was started.
 */
package analytics;

import android.content.Context;
import android.util.Log;

public final class AnalyticsHub {
    private static final AnalyticsHub INSTANCE = new AnalyticsHub();

    private AnalyticsHub() {
    }

    public static AnalyticsHub getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.d("AnalyticsHub", "init " + context.getPackageName());
    }
}
