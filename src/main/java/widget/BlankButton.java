/*
 * Wraps a platform Button created in code so the row can set its text, style and maximum width,
 * then add it through getView.
 */
package widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

/** A button of VBlankView's button row. */
public class BlankButton {
    private final Button button;

    private BlankButton(Context context) {
        this.button = new Button(context);
    }

    public static BlankButton create(Context context, int style) {
        return new BlankButton(context);
    }

    /** A colour of 0 keeps the theme's text colour; autoAdapt lets long text wrap. */
    public void applyStyle(int color, int textSizePx, boolean autoAdapt) {
        if (color != 0) {
            button.setTextColor(color);
        }
        // The size is in pixels, so a value from getDimensionPixelSize is not scaled again.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        button.setSingleLine(!autoAdapt);
        // Keeps the text in its given case instead of any theme capitalisation.
        button.setAllCaps(false);
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    public View getView() {
        return button;
    }

    public void setMaxWidth(int maxWidth) {
        button.setMaxWidth(maxWidth);
    }
}
