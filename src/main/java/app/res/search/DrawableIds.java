/*
 * Exposes the generated search drawable resource id as one constant.
 */
package app.res.search;

import com.vivo.calculator.R;

public abstract class DrawableIds {
    public final static int resId = R.drawable.search_drawable;
}
