/*
 * Exposes one style resource id from the generated R class as a constant.
 */
package app.resources.ids;

import com.vivo.calculator.R;

public abstract class StringIdHolder {
    public static final int stringId = R.style.StringIdHolder;
}
