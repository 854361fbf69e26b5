package app.resources.ids;

import com.vivo.calculator.R;

/**
 * Holds a single dimension resource id as a compile-time constant.
 */
public abstract class DimenIdHolder {
    public static final int dimenId = R.layout.text_input_time_picker;
}
