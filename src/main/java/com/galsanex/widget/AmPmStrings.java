/*
 * Supplies the localized AM and PM marker strings for a context by taking the locale from its
 * resource configuration and asking ICU's DateFormatSymbols for them.
 */
package com.galsanex.widget;

import android.content.Context;
import android.icu.text.DateFormatSymbols;
import android.widget.FrameLayout;

import java.util.Locale;

public abstract class AmPmStrings extends FrameLayout
{
    static String[] getAmPmStrings(Context context) {
        Locale configLocale = context.getResources().getConfiguration().locale;
        return new DateFormatSymbols(configLocale).getAmPmStrings();
    }

    protected AmPmStrings() {
        super(null);
    }
}
