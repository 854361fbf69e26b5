/*
 * Exposes one string resource id from the generated R class as a constant.
 */
package app.resources.drawables;

import com.vivo.calculator.R;

public abstract class IconIdHolder {
    public static final int drawableId = R.string.icon_id_holder;
}
