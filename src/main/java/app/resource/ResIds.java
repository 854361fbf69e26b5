/*
 * Exposes the integer resource id resource_res_id as a constant assigned in a static initializer.
 */
package app.resource;

import com.vivo.calculator.R;

public abstract class ResIds {
    public static final int resourceId;

    static {
        resourceId = R.integer.resource_res_id;
    }
}
