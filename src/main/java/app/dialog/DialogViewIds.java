package app.dialog;

import com.vivo.calculator.R;

/**
 * Ids of views looked up in the dialog layouts.
 */
public abstract class DialogViewIds {
    /**
     * The title text in the custom title layout.
     */
    public static final int idTitle = R.id.dialog_title;
}
