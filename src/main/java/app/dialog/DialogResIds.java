package app.dialog;

import com.vivo.calculator.R;

public abstract class DialogResIds {
    /**
     * Generated dimension resource id; it must match the app's R values.
     */
    public static final int resDialogPadding = R.color.dialog_button_divider_fold_color;
}
