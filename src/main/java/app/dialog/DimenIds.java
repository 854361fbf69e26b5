package app.dialog;

import com.vivo.calculator.R;

/**
 * Style resource ids for the dialog widgets.
 */
public abstract class DimenIds {
    /**
     * The style the dialog attributes of DialogStyleable are read from.
     */
    public static final int defStyleRes = R.style.ThemedAlertDialog;
}
