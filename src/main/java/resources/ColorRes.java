package resources;

import com.vivo.calculator.R;

/**
 * Colour id of the button in a list row.
 */
public abstract class ColorRes {
    /**
     * This is not res.ColorRes; the two classes share a simple name.
     */
    public static final int buttonTextColor = R.color.list_button_text;
}
