/*
 * Formats and shows the converted side of an exchange calculation in an editable text view,
 * fitting the engine's result string to the measured width. bind stores the engine and expression
 * index and requests layout. onLayout then asks the engine to evaluate, and the engine answers
 * through onExEvaluate, which runs computeDisplayMetrics and then redisplay. redisplay fetches the
 * string through getFormattedResult, shapes it in formatResult and hands it to the
 * ExchangeActivity. onMeasure has to run first: it sets the character width and the comma, decimal
 * and ellipsis credits, which sit under lock and reach the engine through the getters.
 */
package com.vivo.calculator.exchange;

import app.calculator.ui.KeyMapper;
import app.calculator.ui.StringUtils;
import app.calculator.util.CalculatorUtils;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.OverScroller;

import com.vivo.calculator.CalculatorEngine;
import com.vivo.calculator.Expression;
import com.vivo.calculator.ExchangeActivity;

import vivo.util.VLog;
import com.vivo.calculator.R;

/**
 * Listens for the engine's exchange callbacks by default, and is passed as the credit provider in
 * every engine call made here, so the engine sizes its string from this view's measured widths.
 */
public class CalculatorOthResult extends EditText implements CalculatorEngine.OnKeyActionListener, CalculatorEngine.CreditProvider {
    /**
     * Marks an unbounded digit count and width when the result overflows, and caps the computed
     * values in computeDisplayMetrics.
     */
    private static final int MAX_UNBOUNCE = 10000000;
    private static final int MAX_UNBOUNCE_MAX = 10010000;
    private boolean awaiting;
    private Context context;
    /**
     * Digit widths that are freed when an ellipsis leads the text; formatResult subtracts it
     * before deciding how many leading characters to drop.
     */
    private float ellipsisCredit;
    /**
     * True when the result plus its comma credit fits within getMaxChars; redisplay passes it as
     * insertCommas, so separators are added only when they fit.
     */
    private boolean fitsInput;
    private int length;
    /**
     * Digit budget handed to the engine in getExchangeString; computeDisplayMetrics may set it to
     * -1, to a sum of digit counts, or to MAX_UNBOUNCE.
     */
    private int maxDigits;
    private float noEllipsisCredit;
    private boolean resultReady;
    final OverScroller scroller;
    private boolean isTruncated;

    private enum DisplayState {
        OTHINPUT,
        OTHRESULT
    }
    private final BackgroundColorSpan highlightSpan;
    private int maxWidth;
    private float digitWidth;
    private int mode;
    private int resultIndex;
    private CalculatorEngine evaluator;
    private long index;
    private CalculatorEngine.OnKeyActionListener listener;
    private DisplayState displayState;
    private ExchangeActivity exchangeActivity;
    private boolean overflow;
    private int precisionLimit;
    /**
     * Exponent last passed to onExEvaluate; formatResult drops one more digit when precOffset
     * minus the dropped digits exceeds it.
     */
    private int exponent;
    private int roundedWidth;
    private int limitedWidth;
    /**
     * Pixel width, meaning a digit count times digitWidth; redisplay divides it back into a
     * character count before formatting.
     */
    private int displayWidth;
    private final int maxValue;
    /**
     * Guards maxWidth, digitWidth and the credits that onMeasure writes and the CreditProvider
     * getters read, so a reader never sees a half-updated set.
     */
    private final Object lock;
    private float commaCredit;
    private float decimalCredit;

    public CalculatorOthResult(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.overflow = false;
        this.resultReady = false;
        this.lock = new Object();
        this.maxValue = 1000000;
        this.maxWidth = 0;
        this.digitWidth = 1.0F;
        // Mode 2 makes onLayout ask the engine for an existing result, 0 turns evaluation off, and
        // any other value evaluates and notifies.
        this.mode = 2;
        this.listener = this;
        this.awaiting = false;
        this.context = context;
        this.scroller = new OverScroller(context);
        this.highlightSpan = new BackgroundColorSpan(getHighlightColor());
    }

    /**
     * Counts the characters needed to print value: its decimal digits plus 1 when non-negative,
     * plus 2 when negative, and 0 for zero. For example, 5 gives 2, 99 gives 3 and -12 gives 4.
     */
    private final int digitCount(int value) {
        if (value == 0)
            return 0;
        double d = Math.abs((double) value);
        int sign;
        if (value >= 0) {
            sign = 1;
        } else {
            sign = 2;
        }
        // The small nudge makes exact powers of ten come out right: log10(100) is 2 and ceil(2 +
        // 1e-10) is 3, so 100 gives 4 rather than 3.
        return sign + (int) Math.ceil(Math.log10(d) + 1.0E-10D);
    }

    /**
     * Returns either plain text, with thousands separators and limited decimals when insertCommas
     * is set, or a mantissa followed by E and an exponent. It also stores the offset of the last
     * shown digit in lastDisplayedOffset[0], which is lowered by the digits dropped in scientific
     * form.
     */
    private String formatResult(String result, int precOffset, int maxDigs, boolean truncated, boolean negative, int[] lastDisplayedOffset, boolean insertCommas) {
        String formatted = result;
        int msdIndex;
        // A truncated string has no meaningful leading digit, and -1 keeps the plain-form test
        // below true whenever a decimal point exists.
        if (truncated) {
            msdIndex = -1;
        } else {
            msdIndex = findMsdIndex(result);
        }
        int ellipsized;
        // A truncated string, or a negative one whose sign was cut off, loses its first character
        // and gains a leading ellipsis.
        if (!truncated && (!negative || result.charAt(0) == '-')) {
            ellipsized = 0;
        } else {
            formatted = "…" + result.substring(1, result.length());
            ellipsized = 1;
        }
        int decIndex = formatted.indexOf('.');
        if (lastDisplayedOffset != null) {
            lastDisplayedOffset[0] = precOffset;
        }
        int sciPrecision;
        int maxLength;
        if (CalculatorUtils.isAboveDefaultDisplaySize()) {
            sciPrecision = context.getResources().getInteger(R.integer.result_sci_length_large);
            maxLength = context.getResources().getInteger(R.integer.result_cut_length_large);
        } else {
            sciPrecision = context.getResources().getInteger(R.integer.result_sci_length);
            maxLength = context.getResources().getInteger(R.integer.result_cut_length);
        }
        // Plain form is used when the first significant digit lies at most four places past the
        // point or precOffset is -1, and the text fits maxLength. For example, 0.00012 (point 1,
        // digit 5) stays plain, while 0.000012 goes to scientific form.
        if ((decIndex != -1 && (msdIndex == Integer.MAX_VALUE || msdIndex - decIndex <= 4) || precOffset == -1)
                && (formatted.length() <= maxLength || decIndex != -1) && (decIndex < 0 || decIndex <= maxLength)) {
            // Without insertCommas the plain string is returned exactly as the engine produced it,
            // with no separators, decimal limit or zero stripping.
            if (insertCommas) {
                VLog.d("BBKCalculator/CalculatorOthResult", "formatResult: insertCommas ");
                int origLength = formatted.length();
                VLog.d("BBKCalculator/CalculatorOthResult", "formatResult: orig_length " + origLength);
                VLog.d("BBKCalculator/CalculatorOthResult", "formatResult: decIndex == " + decIndex);
                float commas;
                if (decIndex != -1) {
                    commas = getCommaCredit(formatted, decIndex);
                    formatted = StringUtils.formatWithSeparators(formatted, ellipsized, decIndex) + formatted.substring(decIndex, origLength);
                } else {
                    commas = getCommaCredit(formatted, origLength);
                    formatted = StringUtils.formatWithSeparators(formatted, ellipsized, origLength);
                }
                VLog.d("BBKCalculator/CalculatorOthResult", "formatResult:decIndex   result " + formatted);
                // Width in digit units: one per character, ignoring the ellipsis, plus the
                // fractional width that the commas take.
                float width = (ellipsized != 0 ? origLength - 1 : origLength) + commas;
                getNoEllipsisCredit();
                getDecimalCredit();
                float deletedCredit = 0.0F;
                float creditedWidth = width - (decIndex == -1 ? 0.0F : getDecimalCredit());
                int deletedChars;
                // When over budget, counts leading characters to drop, charging a comma
                // commaCredit and any other character a full digit, until the rest fits in maxDigs
                // - 1.
                if (creditedWidth - (ellipsized != 0 ? ellipsisCredit : getNoEllipsisCredit()) > maxDigs - ellipsized + 0.0001F) {
                    deletedChars = 0;
                    while (creditedWidth - ellipsisCredit - deletedCredit > maxDigs - 1) {
                        deletedCredit += formatted.charAt(deletedChars) == ',' ? commaCredit : 1.0F;
                        deletedChars++;
                    }
                } else {
                    deletedChars = 0;
                }
                VLog.d("BBKCalculator/CalculatorOthResult", "  formatResult:  deletedChars == " + deletedChars);
                // Keeps at most maxLength characters other than commas. For example, 1,234,567.891
                // has 11 such characters, so with maxLength 10 the first 12 characters survive,
                // giving 1,234,567.89.
                if (deletedChars > 0 && formatted.replaceAll(",", "").length() > maxLength || formatted.replaceAll(",", "").length() > maxLength) {
                    formatted = formatted.substring(0, formatted.length() - formatted.replaceAll(",", "").length() + maxLength);
                } else if (ellipsized != 0) {
                    formatted = "…" + formatted;
                }
                int pointIndex = formatted.indexOf(".");
                int newLength = formatted.length();
                // With D the exchange_decimals value, a point followed by D - 1 or more characters
                // is rounded to D - 2 decimals. If parsing fails, for example because of a leading
                // ellipsis, the string is cut to the same number of decimals instead.
                if (pointIndex > 0 && newLength - pointIndex >= context.getResources().getInteger(R.integer.exchange_decimals)) {
                    try {
                        formatted = CalculatorUtils.formatDecimal(Double.parseDouble(formatted.replaceAll(",", "")),
                                context.getResources().getInteger(R.integer.exchange_decimals) - 2);
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/CalculatorOthResult", "formatResult,Exception 2 " + e);
                        formatted = formatted.substring(0, pointIndex + context.getResources().getInteger(R.integer.exchange_decimals) - 1);
                    }
                }
                // The first pass cuts at the full length and changes nothing; later passes remove
                // one zero each. So 12.500 becomes 12.5, and 3.00 becomes 3 after the point is
                // removed below.
                if (formatted.indexOf(".") > 0 && formatted.endsWith("0")) {
                    int end = formatted.length();
                    while (end >= 0 && formatted.endsWith("0")) {
                        formatted = formatted.substring(0, end);
                        end--;
                    }
                }
                if (formatted.endsWith(".")) {
                    formatted = formatted.substring(0, formatted.length() - 1);
                }
            }
        } else {
            // Converts the digits-after-point offset into an exponent: precOffset 3 gives -3, 0
            // gives -1 and -2 gives 1.
            int sciExponent = -precOffset;
            if (precOffset <= 0) {
                sciExponent--;
            }
            VLog.e("BBKCalculator/CalculatorOthResult", "formatResult: exponent == " + sciExponent);
            boolean pointInserted;
            int displayedExponent;
            // When the digits from the first significant one fit, the value is rewritten as d.ddd.
            // For 0.000012 with precOffset 6: msdIndex 6, len 8, the mantissa is 1.2 and the
            // exponent is 8 - 6 - 6 - 1 = -5.
            if (!truncated && msdIndex < maxDigs - 1 && formatted.length() - msdIndex + 1 + (negative ? 1 : 0) <= maxDigs + 1 || insertCommas && decIndex != -1) {
                if (decIndex > msdIndex) {
                    formatted = formatted.substring(0, decIndex) + formatted.substring(decIndex + 1, formatted.length());
                    VLog.d("BBKCalculator/CalculatorOthResult", "formatResult:   result = decIndex > msdIndex == " + formatted);
                }
                int len = formatted.length();
                int afterMsd = msdIndex + 1;
                String fraction = formatted.substring(afterMsd, len);
                VLog.d("BBKCalculator/CalculatorOthResult", "formatResult: fraction " + fraction);
                formatted = new StringBuilder().append(negative ? "-" : "").append(formatted.substring(msdIndex, afterMsd)).append(".").append(fraction)
                        .toString();
                pointInserted = true;
                displayedExponent = len + sciExponent - msdIndex - 1;
            } else {
                displayedExponent = sciExponent;
                pointInserted = false;
            }
            int dropDigits;
            if (!pointInserted) {
                // Grow the dropped digits until the exponent text fits into them
                dropDigits = 2;
                // For example, sciExponent -20 tries 2 (-18 needs 4 characters), then 3, then 4
                // (-16 needs 4), so 4 digits are dropped and the exponent shown is -16.
                while (true) {
                    displayedExponent = sciExponent + dropDigits;
                    if (digitCount(displayedExponent) <= dropDigits) {
                        break;
                    }
                    dropDigits++;
                }
                if (precOffset - dropDigits > this.exponent) {
                    dropDigits++;
                    displayedExponent++;
                }
            } else {
                // The exponent text replaces as many trailing digits as it has characters, but at
                // least the leading digit and the point are kept.
                dropDigits = digitCount(displayedExponent);
                if (dropDigits >= formatted.length() - 1) {
                    dropDigits = Math.max(formatted.length() - 2, 0);
                }
            }
            // No digits would remain once the exponent is in place, so only the placeholder can be
            // shown.
            if (dropDigits >= formatted.length() - 1) {
                return "…E…";
            }
            VLog.d("BBKCalculator/CalculatorOthResult", "formatResult: dropDigits == " + dropDigits);
            // A positive exponent uses the size-dependent precision less two; zero or negative
            // exponents use the exchange decimal count less two.
            if (displayedExponent > 0) {
                sciPrecision -= 2;
            } else {
                sciPrecision = context.getResources().getInteger(R.integer.exchange_decimals) - 2;
            }
            String mantissa;
            try {
                mantissa = CalculatorUtils.formatDecimal(Double.parseDouble(formatted.replaceAll(",", "")), sciPrecision);
            } catch (Exception e) {
                VLog.e("BBKCalculator/CalculatorOthResult", "formatResult,Exception 1 " + e);
                // If the mantissa cannot be parsed, the precision is restored and the string is
                // cut to that length or shortened by the dropped digits, whichever is shorter.
                int remaining = formatted.length() - dropDigits;
                sciPrecision += 2;
                if (remaining > sciPrecision) {
                    mantissa = formatted.substring(0, sciPrecision);
                } else {
                    mantissa = formatted.substring(0, formatted.length() - dropDigits);
                }
            }
            VLog.i("BBKCalculator/CalculatorOthResult", "formatResult: start  == result  " + mantissa);
            if (lastDisplayedOffset != null) {
                lastDisplayedOffset[0] -= dropDigits;
            }
            if (mantissa.indexOf(".") > 0 && mantissa.endsWith("0")) {
                int end = mantissa.length();
                while (end >= 0 && mantissa.endsWith("0")) {
                    mantissa = mantissa.substring(0, end);
                    end--;
                }
            }
            formatted = mantissa + "E" + displayedExponent;
        }
        VLog.d("BBKCalculator/CalculatorOthResult", "  formatResult: result == " + formatted);
        return formatted;
    }

    /**
     * Asks the engine for the exchange string of the bound index, giving the digit budgets and
     * this view as credit provider. The engine returns truncation, sign and an updated offset
     * through the one-element arrays, and these go straight into formatResult. With no engine the
     * empty string is formatted.
     */
    private String getFormattedResult(int precOffset, int maxDigs, int[] lastDisplayedOffset, boolean insertCommas, boolean fromRedisplay) {
        boolean[] truncated = new boolean[1];
        boolean[] negative = new boolean[1];
        int[] offset = new int[1];
        offset[0] = precOffset;
        VLog.d("BBKCalculator/CalculatorOthResult", "getFormattedResult  mIndex ==  " + this.index);
        CalculatorEngine engine = this.evaluator;
        String str = engine != null ? engine.getExchangeString(this.index, offset, this.maxDigits, maxDigs, truncated, negative, this) : "";
        VLog.e("BBKCalculator/CalculatorOthResult", "getFormattedResult: mEvaluator.getString result  ==  " + str);
        return formatResult(str, offset[0], maxDigs, truncated[0], negative[0], lastDisplayedOffset, insertCommas);
    }

    /**
     * Measures the widest of the ten digit glyphs, which becomes the unit in which every other
     * width and credit is expressed.
     */
    private static float maxDigitWidth(TextPaint paint) {
        float[] widths = new float[10];
        paint.getTextWidths("0123456789", widths);
        float f = 0.0F;
        for (int i = 0; i < 10; i++) {
            f = Math.max(widths[i], f);
        }
        return f;
    }

    /**
     * Index of the first character that is not a minus sign, a point or a zero, so -0.0045 gives
     * 4. A string with no such character gives Integer.MAX_VALUE, which callers treat as having no
     * significant digit.
     */
    public static int findMsdIndex(String str) {
        int len = str.length();
        for (int j = 0; j < len; j++) {
            switch (str.charAt(j)) {
                default:
                    return j;
                case '-':
                case '.':
                case '0':
                    break;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * From the engine's display width in digits, start index, exponent and result string, this
     * decides whether the result overflows the view and sets maxDigits, limitedWidth and
     * displayWidth for the next redisplay. Widths are converted between digit counts and pixels
     * through digitWidth.
     */
    private void computeDisplayMetrics(int displayWidth, int index, int exponent, String result) {
        int numMax = getMaxChars();
        length = result.length();
        // Whole extra characters needed for commas, after the room the text gains when no ellipsis
        // is shown; the small epsilon stops float noise from rounding up.
        int commaChars = (int) Math.ceil(getCommaCredit(result, result.length()) - getNoEllipsisCredit() - 1.0E-4F);
        if (length + commaChars <= numMax) {
            fitsInput = true;
        } else {
            fitsInput = false;
        }
        precisionLimit = MAX_UNBOUNCE_MAX;
        this.exponent = exponent;
        isTruncated = false;
        // For example, 8 digits at a digitWidth of 20 give 160 pixels.
        roundedWidth = Math.round(displayWidth * this.digitWidth);
        this.displayWidth = roundedWidth;
        int k = 0;
        // An index of Integer.MAX_VALUE with Integer.MIN_VALUE as exponent keeps the full width;
        // any other exponent marks the result unbounded and overflowing.
        if (index == Integer.MAX_VALUE) {
            if (exponent == Integer.MIN_VALUE) {
                limitedWidth = roundedWidth;
                maxDigits = Math.round(limitedWidth / digitWidth);
                overflow = false;
            } else {
                maxDigits = MAX_UNBOUNCE;
                limitedWidth = MAX_UNBOUNCE;
                roundedWidth = ((int) (roundedWidth - digitWidth));
                overflow = true;
            }
        } else {
            if (result.charAt(0) == '-') {
                k = 1;
            }
            // A start index up to three places past the end is pulled back to the last character,
            // and offsets of 0 to 4 past the end count as -1.
            if ((index > length) && (index <= length + 3)) {
                index = length - 1;
            }
            int i = index - length;
            if ((i > -1) && (i < 5)) {
                i = -1;
            }
            if (exponent < MAX_UNBOUNCE) {
                maxDigits = exponent;
                // Exponents from -4 to -2 are treated as -1, so short fractions are sized like
                // plain values.
                if ((exponent < -1) && (exponent > -5)) {
                    maxDigits = -1;
                }
                int digits;
                if (maxDigits < -1) {
                    digits = digitCount(-i - 1);
                } else if ((i <= -1) && (maxDigits < numMax)) {
                    digits = 0;
                } else {
                    digits = digitCount(-i);
                }
                int j = commaChars;
                if (!fitsInput || i >= -3) {
                    j = 0;
                }
                int m = maxDigits;
                // Overflow when digits, exponent characters, commas, the offset past the end and
                // the sign together reach the character limit.
                if (m + digits + j - i + k >= numMax) {
                    overflow = true;
                } else {
                    overflow = false;
                }
                int n;
                boolean bool;
                if (digits > 0) {
                    if (overflow) {
                        n = maxDigits + digitCount(-exponent);
                    } else {
                        n = maxDigits + digits;
                    }
                    if ((maxDigits > -1) || (n <= -1)) {
                        maxDigits = Math.min(n, MAX_UNBOUNCE);
                    } else {
                        maxDigits = -1;
                    }
                    limitedWidth = Math.min(Math.round(maxDigits * digitWidth), MAX_UNBOUNCE);
                } else if ((!fitsInput) && (!overflow)) {
                    // Retests overflow using the digits of -i - 1. If it still overflows, one
                    // digit of width is added; otherwise the width is kept and isTruncated is set.
                    bool = m + digitCount(-i - 1) - i + k >= numMax;
                    overflow = bool;
                    if (bool) {
                        limitedWidth = ((int) Math.ceil(roundedWidth + digitWidth));
                    } else {
                        limitedWidth = roundedWidth;
                        isTruncated = true;
                    }
                } else {
                    limitedWidth = Math.min(Math.round(maxDigits * digitWidth), MAX_UNBOUNCE);
                }
                // Only a fitting result narrows displayWidth; an overflowing one keeps the full
                // rounded width.
                if (!overflow) {
                    this.displayWidth = limitedWidth;
                }
            } else {
                maxDigits = MAX_UNBOUNCE;
                limitedWidth = MAX_UNBOUNCE;
                overflow = true;
            }
        }
    }

    @Override
    public float getCommaCredit(String result, int decIndex) {
        int i;
        for (i = 0; i < decIndex && !Character.isDigit(result.charAt(i)); i++) {
        }
        int groups = (decIndex - i - 1) / 3;
        synchronized (lock) {
            return groups * commaCredit;
        }
    }

    public String getTextString() {
        return getText().toString();
    }

    /**
     * Divides by the widest digit width, turning a pixel width into a whole number of characters.
     */
    int toDisplayPixels(int width) {
        return Math.round(width / this.digitWidth);
    }

    /**
     * Requesting layout is what triggers evaluation, because onLayout is where the engine is asked
     * for a result.
     */
    public void bind(CalculatorEngine engine, long index) {
        this.evaluator = engine;
        this.index = index;
        requestLayout();
    }

    @Override
    public void onExError(long index, int val) {
        VLog.d("BBKCalculator/CalculatorOthResult", "onExError: ");
        this.awaiting = false;
        this.resultReady = false;
        setLongClickable(false);
        this.overflow = false;
        String n = this.getContext().getString(R.string.error);
        float w = Layout.getDesiredWidth(n, this.getPaint());
        int mw = this.maxWidth;
        if (w > mw) {
            float mSize = (float) mw * 0.99F / w;
            RelativeSizeSpan span = new RelativeSizeSpan(mSize);
            SpannableString spannable = new SpannableString(n);
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the scaling does not spread to text typed
            // at either edge.
            spannable.setSpan(span, 0, n.length(), 33);
            this.setText(spannable);
        } else {
            this.setText(n);
        }

    }

    @Override
    public void onExInput(long index) {
        // A new input clears the shown result and resets the ready and overflow flags before the
        // next evaluation.
        clear();
        awaiting = false;
    }

    @Override
    public void onExEvaluate(long mIndex, int displayWidth, int start, int exponent, String result) {
        computeDisplayMetrics(displayWidth, start, exponent, result);
        redisplay();
    }

    @Override
    public float getDecimalCredit() {
        synchronized (lock) {
            return decimalCredit;
        }
    }

    @Override
    public float getNoEllipsisCredit() {
        synchronized (this.lock) {
            return this.noEllipsisCredit;
        }
    }

    @Override
    public int getMaxChars() {
        synchronized (lock) {
            return (int) Math.floor(this.maxWidth / digitWidth);
        }

    }

    public void clear() {
        resultReady = false;
        overflow = false;
        setText("");
        setLongClickable(false);
    }

    /** True while the view shows the error text of onExError. */
    public boolean isErrorShown() {
        return !resultReady && length() > 0;
    }

    public boolean isOverflow(){
        return this.overflow;
    }

    /**
     * Formats the current result for the measured width and routes it to the activity, marking the
     * view ready and long-clickable. The text is written to this view only when the activity is
     * not taking local input, and visibility follows isOtherResultVisible. Without an activity
     * nothing is written, yet the result is still marked ready.
     */
    public void redisplay() {
        setVisibility(View.VISIBLE);
        int numMax = getMaxChars();
        // Fewer than four character slots leave no room for a mantissa and exponent, so nothing is
        // shown.
        if (numMax < 4) {
            return;
        }
        if ((scroller.isFinished()) && (length() > 0)) {
            // Value 1 is the polite live region, so accessibility services announce the update
            // once any scroll has finished.
            setAccessibilityLiveRegion(1);
        }
        int[] lastDisplayedOffset = new int[1];
        String result = getFormattedResult(toDisplayPixels(this.displayWidth), numMax, lastDisplayedOffset, this.fitsInput, true);
        VLog.d("BBKCalculator/CalculatorOthResult", "  redisplay,result1 = " + result);
        // 69 is the character code of E, which formatResult places before the exponent.
        int indexOf = result.indexOf(69);
        result = KeyMapper.asText(result);
        if (exchangeActivity != null) {
            VLog.d("BBKCalculator/CalculatorOthResult", "  redisplay,result  = " + result);
            // A pending local input, or a locked activity, moves the state to OTHRESULT so the
            // activity receives the result text once.
            if ((this.exchangeActivity.isLocalInput() && (displayState == DisplayState.OTHINPUT)) || (exchangeActivity.isLocked())) {
                displayState = DisplayState.OTHRESULT;
                exchangeActivity.setOtherUpdating(false);
                exchangeActivity.setOtherResultText(result, false);
            }
            if ((indexOf > 0) && (result.indexOf('.') == -1)) {
                SpannableString spannableResult = new SpannableString(result);
                VLog.d("BBKCalculator/CalculatorOthResult", "redisplay:  isIsLocalInput == " + (!exchangeActivity.isLocalInput()));
                if (!exchangeActivity.isLocalInput()) {
                    setTextString("" + spannableResult);
                }
            } else if (!exchangeActivity.isLocalInput()) {
                setTextString(result);
            }
            if (exchangeActivity.isOtherResultVisible()) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
        // Saves where the shown digits end and enables long-click only after a full format has
        // succeeded.
        resultIndex = lastDisplayedOffset[0];
        resultReady = true;
        setLongClickable(true);
        return;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if ((this.evaluator == null) || (this.mode == 0)) {
            return;
        }
        Expression expression = this.evaluator.getExprExchange(this.index);
        if ((expression != null) && (expression.isEvaluable())) {
            if (this.mode == 2) {
                this.evaluator.requireResultExchange(this.index, this.listener, this);
                return;
            }
            this.evaluator.evaluateAndNotifyExchange(this.index, this.listener, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure also sets the minimum height to one text line plus padding, so an
        // empty result still reserves its row.
        if (!isLaidOut()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMinimumHeight(getLineHeight() + getCompoundPaddingBottom() + getCompoundPaddingTop());
        }
        TextPaint paint = getPaint();
        Context viewContext = getContext();
        float charWidth = maxDigitWidth(paint);
        float decimalPointWidth = Layout.getDesiredWidth(viewContext.getString(R.string.shibie), paint);
        float symbolExtraWidth = Math.max(Layout.getDesiredWidth(viewContext.getString(R.string.op_sub), paint) - charWidth, 0.0F);
        float ellipsisExtraWidth = Math.max(Layout.getDesiredWidth("…", paint) - charWidth, 0.0F);
        float expExtraWidth = Math.max(Layout.getDesiredWidth(KeyMapper.asText("e"), paint) - charWidth, 0.0F);
        // Reserves room for the larger of two worst cases beyond plain digits: two sign symbols
        // plus an exponent marker and a point, or an exponent marker, an ellipsis and a sign.
        float maxExtraWidth = Math.max(2.0F * symbolExtraWidth + expExtraWidth + decimalPointWidth,
                expExtraWidth + ellipsisExtraWidth + symbolExtraWidth);
        int extraPixels = (int) Math.ceil(maxExtraWidth) + 1;
        int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft() + getPaddingRight()) - extraPixels;
        float commaWidth = Layout.getDesiredWidth(KeyMapper.asText(","), paint);
        float ellipsisWidth = maxExtraWidth - Math.max(ellipsisExtraWidth, symbolExtraWidth);
        float noEllipsisWidth = maxExtraWidth - symbolExtraWidth;
        float decimalWidth = Math.max(charWidth - decimalPointWidth, 0.0F);
        // Credits are widths in digit units. With a 20-pixel digit and an 8-pixel comma the comma
        // credit is 0.4, and an 8-pixel point gives a decimal credit of 0.6.
        this.ellipsisCredit = ellipsisWidth / charWidth;
        synchronized (this.lock) {
            this.maxWidth = availableWidth;
            this.digitWidth = charWidth;
            this.noEllipsisCredit = noEllipsisWidth / charWidth;
            this.decimalCredit = decimalWidth / charWidth;
            this.commaCredit = commaWidth / charWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!overflow || scroller.isFinished()) {
            if (lengthBefore == 0 && lengthAfter > 0) {
                setAccessibilityLiveRegion(1);
                setContentDescription(null);
            } else if (lengthBefore > 0 && lengthAfter == 0) {
                setAccessibilityLiveRegion(0);
                setContentDescription(getContext().getString(R.string.exchange_empty_result));
            }
        }
    }

    public void setInputMode() {
        displayState = DisplayState.OTHINPUT;
    }

    /**
     * Takes effect at the next layout, because onLayout reads both the mode and the listener when
     * it calls the engine.
     */
    public void setCallbackMode(int mode, CalculatorEngine.OnKeyActionListener keyActionListener) {
        this.listener = keyActionListener;
        this.mode = mode;
    }

    public void setExchangeActivity(ExchangeActivity activity) {
        this.exchangeActivity = activity;
    }

    /**
     * The text is localized before being set, so separators and digits follow the device locale.
     */
    public void setTextString(String text) {
        setText(CalculatorUtils.toLocalizedNumber(text));
    }
}
