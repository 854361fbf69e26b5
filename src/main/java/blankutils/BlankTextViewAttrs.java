package blankutils;

import com.vivo.calculator.R;

/**
 * Styleable attributes of VBlankTextView with their indices.
 */
public abstract class BlankTextViewAttrs {
    /**
     * TEXT_COLOR is an index into STYLEABLE for TypedArray getters, not an attribute id.
     */
    public static final int[] STYLEABLE = R.styleable.VBlankTextView;
    public static final int TEXT_COLOR = R.styleable.VBlankTextView_android_textColor;
}
