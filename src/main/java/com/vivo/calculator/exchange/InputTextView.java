package com.vivo.calculator.exchange;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The exchange screen's input field for one side's formula.
 */
public class InputTextView extends EditText {
    public InputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
