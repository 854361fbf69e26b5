/*
 * Exposes the generated res_ids_res_id view id as one constant.
 */
package app.res.ids;

import com.vivo.calculator.R;

public abstract class ResIds {
    public final static int resId = R.id.res_ids_res_id;
}
