/*
 * Re-exports three view id values from the application's generated R.id class under other field
 * names.
 */
package app.ids;

import com.vivo.calculator.R;

@SuppressWarnings("all")
public abstract class PrimaryIds {

    public static final int primaryResIdOne = R.id.primary_res_id_one;

    public static final int primaryResIdTwo = R.id.primary_res_id_two;

    public static final int primaryResIdThree = R.id.primary_res_id_three;
}
