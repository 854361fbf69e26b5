/*
 * Formats epoch milliseconds, or the current time, as year.month.day text in the default locale.
 */
package app.calculator.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {
    /**
     * This field is public and mutable, and both methods read it on every call, so changing it
     * alters all later output.
     */
    public static String datePattern = "yyyy.MM.dd";

    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat(datePattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(datePattern, Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }
}
