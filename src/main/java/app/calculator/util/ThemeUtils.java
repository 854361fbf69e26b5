/*
 * Applies dynamic colors to one activity or the whole application, but only when
 * CalculatorUtils.isMaterialYouEnabled finds the secure-setting flag set to "1"; otherwise the
 * theme is left unchanged.
 */
package app.calculator.util;

import android.app.Activity;
import android.app.Application;

import theme.DynamicColorHelper;

public abstract class ThemeUtils {
    public static void applyThemeToActivity(Activity activity) {
        if (CalculatorUtils.isMaterialYouEnabled(activity)) {
            DynamicColorHelper.applyToActivity(activity);
        }
    }

    public static void applyThemeToApplication(Application application) {
        if (CalculatorUtils.isMaterialYouEnabled(application)) {
            DynamicColorHelper.applyToApplication(application);
        }
    }
}
