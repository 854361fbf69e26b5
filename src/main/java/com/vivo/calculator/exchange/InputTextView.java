package com.vivo.calculator.exchange;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import app.calculator.util.CalculatorUtils;

/**
 * The exchange screen's input field for one side's formula. Like the main screen's formula it
 * shrinks its text between the layout's size and half of it so a long formula still fits.
 */
public class InputTextView extends EditText {
    private final float maxTextSize;
    private final float minTextSize;
    private final Paint paint = new TextPaint();
    private boolean zoom;

    public InputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxTextSize = getTextSize();
        // Half the layout's size is the floor for shrinking, so very long text is never drawn
        // smaller than this.
        this.minTextSize = this.maxTextSize / 2;
    }

    public String getTextString() {
        return CalculatorUtils.toStandardNumber(getText().toString());
    }

    public void setTextString(String text) {
        changeTextTo(CalculatorUtils.toLocalizedNumber(text));
    }

    /** Sets the text and keeps the cursor at the same distance from the end. */
    private void changeTextTo(CharSequence text) {
        // The cursor's distance from the end. A selection outside 0..length, such as -1 with no
        // selection, is clamped first, so that case keeps the cursor at the start.
        int fromEnd = length() - Math.max(0, Math.min(getSelectionStart(), length()));
        setText(text, BufferType.SPANNABLE);
        // If the new text is shorter than that distance, the cursor goes to 0 rather than a
        // negative index.
        setSelection(Math.max(0, length() - fromEnd));
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public float getMinimumTextSize() {
        return this.minTextSize;
    }

    public float getMaxTextSize() {
        return this.maxTextSize;
    }

    /** The largest size between the minimum and the maximum at which the text fits the width. */
    public float computeTextSize(String text) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Without zoom, before layout (width 0), or with no text, the full size is kept.
        if (!this.zoom || width <= 0 || text == null || text.isEmpty()) {
            return this.maxTextSize;
        }
        this.paint.set(getPaint());
        this.paint.setTextSize(this.maxTextSize);
        // Text width grows in step with size, so this is the size at which the text just fits. For
        // example, max 40, width 300 and measured 400 gives 30. The 1f floor avoids dividing by
        // zero.
        float fit = this.maxTextSize * width / Math.max(this.paint.measureText(text), 1f);
        return Math.max(this.minTextSize, Math.min(this.maxTextSize, fit));
    }

    public void applyFormula(SpannableStringBuilder formula) {
        changeTextTo(formula);
        // Unit 0 is pixels, the same unit getTextSize returns.
        setTextSize(0, computeTextSize(formula.toString()));
    }

    /** Puts the cursor at start, kept within 0..length. */
    public void updateSelection(int start, int length) {
        setSelection(Math.max(0, Math.min(start, length)));
    }

    /** Shows a result as the new input, with the cursor at its end. */
    public void applyResultText(String text) {
        setTextString(text);
        setSelection(length());
    }
}
