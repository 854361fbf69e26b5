/*
 * Exposes two color resource ids from the generated R class as bounds.
 */
package app.resources.ids;

import com.vivo.calculator.R;

public abstract class ResIdRangeB {
    public static final int firstId = R.color.res_id_range_b_first;
    public static final int lastId = R.color.res_id_range_b_last;
}
