/*
 * Exposes three generated search colour resource ids as constants named first to third.
 */
package app.res.search;

import com.vivo.calculator.R;

public abstract class ColorIds {
    public final static int firstResId = R.color.search_color_first;
    public final static int secondResId = R.color.search_color_second;
    public final static int thirdResId = R.color.search_color_third;
}
