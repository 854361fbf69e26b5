package app.dialog;

import com.vivo.calculator.R;

public abstract class DialogResIds {
    /**
     * Generated colour resource id; it must match the app's R values.
     */
    public static final int dialogButtonDividerFoldColor = R.color.dialog_button_divider_fold_color;
}
