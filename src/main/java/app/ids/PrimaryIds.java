package app.ids;

import com.vivo.calculator.R;

@SuppressWarnings("all")
public abstract class PrimaryIds {

    /**
     * Fixed resource ids compiled into the app; they must match the generated resource table.
     */
    public static final int primaryResIdOne = (int) (R.id.primary_res_id_one);

    public static final int primaryResIdTwo = (int) (R.id.primary_res_id_two);

    public static final int primaryResIdThree = (int) (R.id.primary_res_id_three);
}
