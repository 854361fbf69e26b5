package app.resources.ids;

import com.vivo.calculator.R;

/**
 * Holds a single layout resource id as a compile-time constant.
 */
public abstract class DimenIdHolder {
    public static final int layoutId = R.layout.text_input_time_picker;
}
