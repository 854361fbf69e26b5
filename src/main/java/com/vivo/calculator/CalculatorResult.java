/*
 * Shows the calculator result in an EditText and decides how it is laid out. The engine drives it
 * through EngineListener callbacks. As CreditProvider, the engine also asks it how many
 * digit-widths commas, the decimal point and the ellipsis occupy. onMeasure measures the widest
 * digit and the delimiter widths. onLayout asks the attached engine for a result. onEvaluate runs
 * computeDisplayState to choose positional or scientific form and the digit offset to request.
 * redisplay then pulls the main string from the engine and shapes it with formatNumber. attach
 * must run before any of this, because evaluation starts only once an engine and id are set.
 */
package com.vivo.calculator;

import app.calculator.ui.KeyMapper;
import app.calculator.ui.StringUtils;
import app.calculator.util.CalculatorUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.OverScroller;

import vivo.util.VLog;

/**
 * Calculator result display.
 */
public class CalculatorResult extends EditText
        implements CalculatorEngine.EngineListener,
    CalculatorEngine.CreditProvider {
    /**
     * Set by attach. Until then onLayout requests nothing and getFormattedResult formats an empty
     * string.
     */
    private CalculatorEngine evaluator;
    /**
     * Identifies the expression to the engine and is passed with every engine call.
     */
    private long evaluatorId;
    // 0 disables evaluation from onLayout; 2 requires a result, other values evaluate and notify.
    private int updateMode = 2;
    /**
     * Receives engine notifications. It defaults to this view and is replaced through
     * setUpdateListener.
     */
    private CalculatorEngine.EngineListener listener;
    /**
     * Only isFinished is consulted here, to decide when accessibility live-region updates may
     * change.
     */
    final OverScroller scroller;
    private final int maxMagnitude;
    private boolean scientific = false; // Result appears in scientific notation.
    private boolean hasResult = false;  // A result is currently displayed.
    private boolean awaitingResult = false; // Notify the evaluator when the next result arrives.

    private Context context;

    private final Object lock = new Object();
    // The fields below are accessed both by the UI thread and the evaluator thread. They
    // are protected by synchronizing on lock.
    private int availableWidth = 0;  // Total width available for result display, in pixels.
    /**
     * Starts at 1.0 so the divisions in getMaxChars and toDisplayUnits have a nonzero divisor
     * before the first measure.
     */
    private float digitWidth = 1.0f;  // Width of the widest digit, in pixels.
    /**
     * Like the other credits, it is expressed in units of digitWidth, not pixels.
     */
    private float noEllipsisCredit;  // Extra credit if ellipsis is omitted.
    private float decimalCredit;  // Credit for decimal point.
    private float commaCredit;  // Credit for comma.

    /**
     * Written in onMeasure outside the lock, unlike the credits above it.
     */
    private float ellipsisCredit;  // Credit for ellipsis in last position.

    /**
     * Set by computeDisplayState when a too-long positional result is kept positional with digits
     * cut.
     */
    private boolean truncated;  // Current result displays are missing trailing digits.
    /**
     * Passed to the engine as the requested decimal position. computeDisplayState caps it at
     * 10000000 and may pin it to -1.
     */
    private int decimalPos;
    /**
     * Receives the exponent value that formatNumber writes through exp10 during redisplay.
     */
    private int decimalShift;

    private int resultLength;
    /**
     * True when the result, plus the whole-digit cost of its commas, fits in getMaxChars.
     * redisplay uses it as insertCommas.
     */
    private boolean fitsDisplay;

    private int overflowThreshold;
    /**
     * Kept so formatNumber can decide whether to drop one more digit in scientific form.
     */
    private int scaleExp;
    /**
     * A pixel offset: initOffset digits times digitWidth.
     */
    private int scaledResult;
    private int displayedValue;  // Value converted by toDisplayUnits() when redisplaying.
    /**
     * A pixel position, at most 10000000, that becomes displayedValue when the result stays
     * positional.
     */
    private int displayLimit;

    public CalculatorResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxMagnitude = 1000000;
        // By default the engine's callbacks come back to this view's own onEvaluate, onError,
        // onCancelled and onRefresh.
        listener = this;
        this.context = context;
        scroller = new OverScroller(context);
        highlightSpan = new BackgroundColorSpan(getHighlightColor());
    }

    private final BackgroundColorSpan highlightSpan;
    /**
     * Return the number of characters needed to display the exponent n,
     * including the 'E' and a possible minus sign.
     *
     * @param n exponent
     * @return the number of characters required, or 0 if n is 0
     */
    private final int countDigits(int n) {
        if (n == 0) {
            return 0;
        }
        // Adding 1e-10 before ceil makes exact powers of ten count their extra digit. For example,
        // n = 100 gives log10 = 2, then 3 digits, plus 1 for 'E', for 4 ("E100"). n = -5 gives 1
        // digit plus 2 for "E-", for 3. n = 1 gives 2 ("E1"). The cast to double before abs keeps
        // Integer.MIN_VALUE from staying negative.
        return (int) Math.ceil(Math.log10(Math.abs((double) n)) + 1e-10) + (n >= 0 ? 1 : 2);

    }

    /**
     * Format the given result for display, switching to scientific notation if it does
     * not fit.
     *
     * @param result String representation of the result.
     * @param expShift shift exponent
     * @param maxDigs maximum number of digits including sign, trailing ellipsis
     * @param truncated result doesn't contain the initial part of the string, but
     *                  needs an ellipsis to indicate that.
     * @param negative true if the final result is negative
     * @param exp10 If not null, exp10[0] receives expShift, reduced by the number of
     *              dropped digits in scientific notation.
     * @param insertCommas if false, omit commas even if they would appear in the UI
     * @return formatted result
     */
    private String formatNumber(String result, int expShift, int maxDigs,
                              boolean truncated, boolean negative, int[] exp10,
                              boolean insertCommas) {
        // Integer.MAX_VALUE here means the string has no nonzero digit.
        int auxDigs = truncated ? -1 : findLeadingDigit(result); // Index of first digit.
        boolean needEllipsis = truncated;
        // The first character is overwritten by an ellipsis, not prefixed. So "-123" stays as is,
        // but a negative result given as "0123" becomes "…123".
        if (truncated || negative && result.charAt(0) != '-') {
            result = "\u2026" + result.substring(1, result.length());
            needEllipsis = true;
        }
        int intLen = result.indexOf('.');  // Index of the decimal point, or -1.
        // exp10 starts at the incoming shift; the scientific branch later subtracts the dropped
        // digits.
        if (exp10 != null) {
            exp10[0] = expShift;
        }

        int maxintDigs = 0;
        int maxFracPosDigs = 0;
        // The integer-digit and fraction-digit limits come from integer resources. They are chosen
        // by foldable device, the Calculator multi-window and freeform flags, orientation, and
        // whether the display size is above default. Branches are tested in order, and the first
        // match wins.
        if (CalculatorUtils.isFoldableDevice(context) && Calculator.multiWindowMode == true &&
        		getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
        			CalculatorUtils.isAboveDefaultDisplaySize()) {
        	if (Calculator.freeformMode == true) {
        		maxintDigs = context.getResources().getInteger(R.integer.active_orient_free_max_int_digs_m);
        		maxFracPosDigs = context.getResources().getInteger(R.integer.active_orient_free_frac_m);
        	} else {
        		maxintDigs = context.getResources().getInteger(R.integer.portraitmaxintdigs_m);
        		maxFracPosDigs = context.getResources().getInteger(R.integer.portraitfracposdigs_m);
        	}
		} else if (CalculatorUtils.isFoldableDevice(context) && Calculator.multiWindowMode == true &&
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
				CalculatorUtils.isAboveDefaultDisplaySize()) {
			maxintDigs = context.getResources().getInteger(R.integer.active_orient_landscape_max_int_digs_m);
			maxFracPosDigs = context.getResources().getInteger(R.integer.active_orient_landscape_frac_digs_m);
		} else if (CalculatorUtils.isFoldableDevice(context) && Calculator.multiWindowMode == true &&
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (Calculator.freeformMode == true) {
	    		maxintDigs = context.getResources().getInteger(R.integer.portraitmaxintdigs_mini_m);
	    		maxFracPosDigs = context.getResources().getInteger(R.integer.portraitfracposdigs_mini_m);
			}else {
				maxintDigs = context.getResources().getInteger(R.integer.active_orient_port_max_int_digs_mini_m);
				maxFracPosDigs = context.getResources().getInteger(R.integer.active_orient_port_mini_m);
			}
			
		} else if(CalculatorUtils.isFoldableDevice(context) && CalculatorUtils.isAboveDefaultDisplaySize()) {
			maxintDigs = context.getResources().getInteger(R.integer.active_orient_normal_max_int_digs);
			maxFracPosDigs = context.getResources().getInteger(R.integer.active_orient_normal_max_frac_digs);
		} else if (CalculatorUtils.isFoldableDevice(context) && !Calculator.freeformMode) {
			maxintDigs= context.getResources().getInteger(R.integer.active_orient_normal_max_int_digs_mini);
			maxFracPosDigs = context.getResources().getInteger(R.integer.active_orient_normal_max_frac_digs_mini);
		} else if (Calculator.freeformMode == false
				&& (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
						|| !CalculatorUtils.isAboveDefaultDisplaySize() && Calculator.multiWindowMode == false)) {
			if(Calculator.freeformMode == false && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (CalculatorUtils.isAboveDefaultDisplaySize() || Calculator.multiWindowMode == true)) {
				maxintDigs = context.getResources().getInteger(R.integer.landscapemaxintdigs);
				maxFracPosDigs = context.getResources().getInteger(R.integer.active_orient_landscape_frac_digs_m);
			}else if(Calculator.freeformMode == false && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && CalculatorUtils.isAboveDefaultDisplaySize()) {
				maxintDigs = context.getResources().getInteger(R.integer.portraitmaxintdigs);
				maxFracPosDigs = context.getResources().getInteger(R.integer.portraitfracposdigs);
			} else {
				maxintDigs = context.getResources().getInteger(R.integer.freeformmaxintdigs);
				maxFracPosDigs = context.getResources().getInteger(R.integer.freeformfracposdigs);
			}
		} else if (Calculator.freeformMode == true && CalculatorUtils.isAboveDefaultDisplaySize()) {
			maxintDigs = context.getResources().getInteger(R.integer.active_orient_free_max_int_digs_m);
			maxFracPosDigs = context.getResources().getInteger(R.integer.active_orient_free_frac_m);
		} else {
			maxintDigs = context.getResources().getInteger(R.integer.portraitmaxintdigs);
			maxFracPosDigs = context.getResources().getInteger(R.integer.portraitfracposdigs);
		}

        // The result stays positional only when all three of these hold. First, either expShift is
        // -1, or there is a decimal point and the leading digit is at most maxintDigs past it.
        // Second, a string without a point is no longer than maxFracPosDigs. Third, the point sits
        // at or before index maxFracPosDigs. For example, with a hypothetical maxintDigs of 4,
        // "0.00001" (point 1, leading digit 6, gap 5) goes scientific.
        if (!((intLen != -1 && (auxDigs == Integer.MAX_VALUE || auxDigs - intLen <= maxintDigs)
                || expShift == -1)
                && (result.length() <= maxFracPosDigs || intLen != -1)
                && (intLen < 0 || intLen <= maxFracPosDigs))) {
            // Switch to scientific notation.
            String base;
            // Example: expShift = -3 gives exp = 3, then 2. expShift = 5 gives exp = -5 with no
            // extra decrement.
            int exp = -expShift;
            if (expShift < 0) {
                exp--;
            }
            VLog.d("BBKCalculator/CalculatorResult", "formatResult: exponent == " + exp);

            // exp1 is exponent to be displayed with decimal point after first digit.
            int exp1;
            boolean done = false;

            // Rebuilds the string as a mantissa "d.ddd" when the untruncated digits from the
            // leading digit, plus a sign, fit in maxDigs + 1. It also does this whenever commas
            // are wanted and a point exists.
            if (!truncated && auxDigs < maxDigs - 1 && result.length() - auxDigs + 1 +
                    (negative ? 1 : 0) <= maxDigs + 1 || insertCommas && intLen != -1) {
                // The point is removed only when it precedes... more precisely, only when it lies
                // after the leading digit. In "0.0012" it is left, because only the text after the
                // leading digit is kept anyway.
                if (intLen > auxDigs) {
                    result = result.substring(0, intLen)
                            + result.substring(intLen + 1, result.length());
                    VLog.d("BBKCalculator/CalculatorResult", "formatResult:   " +
                            "result = decIndex > msdIndex == " + result);
                }

                final int fracLen = result.length();
                String fractionalDigits = result.substring(auxDigs + 1, fracLen);
                VLog.d("BBKCalculator/CalculatorResult", "formatResult: fraction " + fractionalDigits);
                final String firstDigit = result.substring(auxDigs, auxDigs + 1);
                result = (negative ? "-" : "") + firstDigit + '.' + fractionalDigits;
                // Trace for "123.45": with the point removed it is "12345", fracLen is 5 and
                // auxDigs is 0. The mantissa becomes "1.2345" and exp1 = 4 + exp.
                exp1 = fracLen + exp - auxDigs - 1;
                done = true;
            } else {
                exp1 = exp;
            }
            int dropDigits;
            if (!done) {
                // Drop enough digits to make room for the exponent.
                dropDigits = 2;
                for (;;) {
                    exp1 = exp + dropDigits;
                    if (countDigits(exp1) <= dropDigits) {
                        break;
                    }
                    ++dropDigits;
                }
                // One more digit is dropped when the shift would still exceed the result's scale
                // exponent.
                if (expShift - dropDigits > scaleExp) {
                    ++dropDigits;
                    ++exp1;
                }
            } else {
                // The exponent text takes the place of trailing mantissa characters, but at least
                // two characters are kept.
                dropDigits = countDigits(exp1);
                if (dropDigits >= result.length() - 1) {
                    dropDigits = Math.max(result.length() - 2, 0);
                }
            }

            // When at most one character would remain, an ellipsis-E-ellipsis marker is returned
            // instead of a number.
            if (dropDigits >= result.length() - 1) {
                return "\u2026E\u2026";
            }
            VLog.d("BBKCalculator/CalculatorResult", "formatResult: dropDigits == " + dropDigits);

            // The mantissa is capped at maxintDigs characters. When the cut part has no point, the
            // exponent grows by the digits removed between the cap and the dropped tail. Those
            // dropped digits were already counted in exp1.
            if (result.length() - dropDigits > maxintDigs) {
            	base = result.substring(0, maxintDigs);
            	if (base.indexOf('.') < 0) {
            		exp1 += result.substring(maxintDigs, result.length() - dropDigits).replace(".", "").length();
            	}
			} else {
				base = result.substring(0, result.length() - dropDigits);
			}
            VLog.i("BBKCalculator/CalculatorResult", "formatResult: start  == result  " + base);
            if (exp10 != null) {
                exp10[0] -= dropDigits;
            }
            // Strips trailing zeros from a mantissa that has a point after its first character.
            // For example, "1.2300" becomes "1.23". The `!= null` test is always true and only
            // lets the assignment sit inside the loop condition.
            if (base.indexOf('.') > 0 && base.endsWith("0")) {
                int lengthAfterTruncating = base.length();
                do {
                    lengthAfterTruncating--;
                    if (lengthAfterTruncating < 0) {
                        break;
                    }
                } while (base.endsWith("0")
                        && (base = base.substring(0, lengthAfterTruncating)) != null);
            }
            result = base + "E" + Integer.toString(exp1);
        } else if (insertCommas) {
            VLog.d("BBKCalculator/CalculatorResult", "formatResult:  insertCommas ");
            int origLength = result.length();
            VLog.d("BBKCalculator/CalculatorResult", "formatResult: orig_length " + origLength);

            VLog.d("BBKCalculator/CalculatorResult", "formatResult: decIndex == " + intLen);

            float maxWidth;
            if (intLen != -1) {
                maxWidth = getCommaCredit(result, intLen);
                // The ellipsis flag is passed as a start offset of 1, so the leading ellipsis
                // character is kept out of the grouping.
                result = StringUtils.formatWithSeparators(result,
                        needEllipsis ? 1 : 0, intLen) + result.substring(intLen, origLength);
            } else {
                maxWidth = getCommaCredit(result, origLength);
                result = StringUtils.formatWithSeparators(result,
                        needEllipsis ? 1 : 0, origLength);
            }
            VLog.d("BBKCalculator/CalculatorResult", "formatResult:decIndex   result " + result);

            // Estimated width in digit units: the characters (not counting an ellipsis), plus the
            // comma credit, minus the decimal credit when a point is present.
            float width = needEllipsis ? origLength - 1 : origLength;
            width += maxWidth;

            getNoEllipsisCredit();
            getDecimalCredit();

            width -= (intLen == -1) ? 0.0f : getDecimalCredit();

            int deletedChars = 0;
            float deletedWidth = 0.0f;
            // The 0.0001f tolerance keeps float rounding from treating an exact fit as an
            // overflow. Commas cost commaCredit and other characters cost one.
            if (width - (needEllipsis ? ellipsisCredit : getNoEllipsisCredit())
                    > maxDigs - (needEllipsis ? 1 : 0) + 0.0001f) {
                while (width - ellipsisCredit - deletedWidth > maxDigs - 1) {
                    deletedWidth += (result.charAt(deletedChars) == ',') ? commaCredit : 1.0f;
                    deletedChars++;
                }
            }
            VLog.d("BBKCalculator/CalculatorResult", "  formatResult:  deletedChars == " + deletedChars);
            // Cuts characters from the end so the comma-free length equals maxFracPosDigs, or one
            // more when negative. For example, "1,234.56789" has 10 comma-free characters. With a
            // hypothetical limit of 8, two are removed, giving "1,234.567".
            if ((deletedChars > 0 && result.replaceAll(",", "").length() > maxFracPosDigs)
                    || result.replaceAll(",", "").length() > maxFracPosDigs) {
                int EffectiveMaxLength = maxFracPosDigs;
                if (negative) {
                    EffectiveMaxLength++;
                }
                result = result.substring(0, result.length()
                        -(result.replaceAll(",", "").length() - EffectiveMaxLength));
            } else if (needEllipsis) {
                result = "\u2026" + result;
            }
            // Trailing fraction zeros are removed with result kept in step with remvalues. A point
            // left dangling is removed next, so "12.500" becomes "12.5" and "3.000" becomes "3".
            String remvalues = result;
            if (remvalues.indexOf(".") > 0 && remvalues.endsWith("0")) {
                int lengthAfterTruncating = remvalues.length();
                do {
                    lengthAfterTruncating--;
                    if (lengthAfterTruncating < 0) {
                        break;
                    }
                } while (remvalues.endsWith("0")
                        && (result = remvalues = remvalues.substring(0, lengthAfterTruncating)) != null);
            }
            if (result.endsWith(".")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        VLog.d("BBKCalculator/CalculatorResult", "  formatResult: result == " + result);
        return result;
    }

    /**
     * Return result for the main display, as formatted by formatNumber.
     *
     * @param mOffset Requested result offset.
     * @param maxChars Maximum number of characters in result.
     * @param exp10   Output parameter passed on to formatNumber. Ignored if null.
     * @param insertCommas if false, omit commas even if they would appear in the UI
     */
    private String getFormattedResult(int mOffset, int maxChars,
            int[] exp10, boolean insertCommas) {
        // One-element arrays act as out-parameters. dummyExp carries the requested offset into the
        // engine and is read back as the shift passed to formatNumber.
        boolean[] truncated = new boolean[1];
        boolean[] negative = new boolean[1];
        int[] dummyExp = new int[1];
        dummyExp[0] = mOffset;
        // Passes this view as the credit provider so the engine can size its string with the same
        // comma and ellipsis costs.
        String result = (evaluator != null)
                ? evaluator.getMainString(evaluatorId, dummyExp, this.decimalPos,
                        maxChars, truncated, negative, this)
                : "" /* not yet computed */;
        VLog.d("BBKCalculator/CalculatorResult", "getFormattedResult: " +
                "mEvaluator.getString result  ==  " + result + "insertCommas: " +insertCommas);
        return formatNumber(result, dummyExp[0], maxChars, truncated[0], negative[0], exp10, insertCommas);
    }

    /**
     * Return the width of the widest digit in pixels.
     */
    private static float measureDigitWidth(TextPaint mainPaint) {
        // Taking the widest of the ten digits means any digit string of n characters fits in n *
        // result pixels, even with a proportional font.
        float[] widths = new float[10];
        mainPaint.getTextWidths("0123456789", widths);

        float res = 0.0f;
        for (float w : widths) {
            res = Math.max(w, res);
        }
        return res;
    }

    /**
     * Return the index of the first significant digit (not '-', '.', or '0').
     * Returns Integer.MAX_VALUE if no such digit exists.
     */
    public static int findLeadingDigit(String digits) {
        // Example: "-0.0045" returns 5, the index of '4'. "0.000" returns Integer.MAX_VALUE.
        int len = digits.length();
        for (int mMsdIndex = 0; mMsdIndex < len; mMsdIndex++) {
            char c = digits.charAt(mMsdIndex);
            if (c != '-' && c != '.' && c != '0') {
                return mMsdIndex;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Chooses positional or scientific form and sets decimalPos, displayLimit and displayedValue
     * for the next redisplay. It reads the credits, so onMeasure must already have run for the
     * widths to be real.
     */
    private void computeDisplayState(int initOffset, int msdIndex, int scaleExp, String result) {
        int maxChars = getMaxChars();
        resultLength = result.length();

        // The comma cost in whole digits, net of the no-ellipsis credit. The small epsilon stops
        // an exact integer from rounding up to the next digit.
        int commaCred = (int) Math.ceil(getCommaCredit(result, result.length())-getNoEllipsisCredit()-0.0001f);
        fitsDisplay = (resultLength + commaCred <= maxChars);

        overflowThreshold = 10010000;

        this.scaleExp = scaleExp;
        this.truncated = false;

        int neg = 0;
        // Converts the engine's digit offset into pixels, so later limits can be compared in the
        // same unit.
        this.scaledResult = Math.round(initOffset * digitWidth);
        this.displayedValue = this.scaledResult;
        // No significant digit. Integer.MIN_VALUE as scaleExp keeps the view positional at the
        // given offset. Any other scaleExp is treated as unbounded, pinned to scientific form one
        // digit before the offset.
        if (msdIndex == Integer.MAX_VALUE) {
            // Non-numeric result.
            if (scaleExp == Integer.MIN_VALUE) {
                this.displayLimit = scaledResult;
                this.decimalPos = Math.round(scaledResult / digitWidth);
                scientific = false;
            } else /* infinite */ {
                this.decimalPos = 10000000;
                this.displayLimit = 10000000;
                this.scaledResult -= digitWidth;
                scientific = true;
            }
        } else {
            // Numeric result.
            if (result.charAt(0) == '-') {
                neg = 1;
            }
            // A leading-digit index up to three past the end is pulled back onto the last
            // character.
            if (msdIndex > this.resultLength && msdIndex <= this.resultLength + 3) {
                msdIndex = this.resultLength - 1;
            }
            // Negative when the leading digit lies inside the string. For example, length 10 with
            // msdIndex 2 gives -8. Values from 0 to 13 collapse to -1.
            int expThreshold = -resultLength + msdIndex;
            if (expThreshold > -1 && expThreshold < 14) {
                expThreshold = -1;
            }
            if (scaleExp < 10000000) {
                this.decimalPos = scaleExp;

                // Decimal positions from -13 to -2 are treated as -1.
                if (this.decimalPos < -1 && this.decimalPos > -14) {
                    this.decimalPos = -1;
                }
                int numLZDigits;
                // numLZDigits is the width of the exponent text that a scientific rendering would
                // need, or 0 when every wanted digit already fits positionally.
                if (this.decimalPos < -1) {
                    numLZDigits = countDigits(-expThreshold - 1);
                } else if (expThreshold > -1 || decimalPos >= maxChars) {
                    numLZDigits = countDigits(-expThreshold);
                } else {
                    numLZDigits = 0;  // All desired digits are included in non-scientific result.
                }

                int newNegThreshold = -expThreshold;

                if (fitsDisplay && expThreshold < -3) {
                    newNegThreshold += commaCred;
                }
                // Total character estimate: decimal position, exponent text, digits ahead of the
                // leading digit, and sign. Example: maxChars 12, decimalPos 5, no exponent,
                // expThreshold -8 and positive give 13, so the result goes scientific.
                int newPosThreshold = this.decimalPos + numLZDigits + newNegThreshold + neg;

                if (newPosThreshold >= maxChars) {
                    scientific = true;
                } else {
                    scientific = false;
                }
                if (numLZDigits > 0) {
                    // decimalPos moves by the exponent width. That is the width of -scaleExp's
                    // exponent in scientific form, or numLZDigits otherwise. A move from -1 or
                    // below to above -1 is pinned at -1.
                    int newDecimalPos = this.decimalPos;
                            if (scientific)
                            {
                                newDecimalPos += countDigits(-scaleExp);
                            }
                            else
                            {
                                newDecimalPos += numLZDigits;
                            }

                    if (this.decimalPos <= -1 && newDecimalPos > -1) {
                        this.decimalPos = -1;
                    } else {

                        this.decimalPos = Math.min(newDecimalPos, 10000000);
                    }
                    displayLimit = Math.min(Math.round(this.decimalPos * digitWidth),
                            10000000);
                } else if (!fitsDisplay && !scientific) {
                    // Decide whether this could potentially be displayed with an extra digit
                    // or by removing an ellipsis.
                    newNegThreshold = this.decimalPos + countDigits(-expThreshold - 1);
                    newPosThreshold = newNegThreshold - expThreshold + neg;

                    if (newPosThreshold >= maxChars) {
                        scientific = true;
                        displayLimit = (int) Math.ceil(scaledResult + digitWidth);
                    } else {
                        scientific = false;
                        truncated = true;
                        displayLimit = scaledResult;
                    }
                } else {
                    displayLimit = Math.min(Math.round(this.decimalPos * digitWidth), 10000000);
                }
                // In positional form the digits requested on redisplay extend to displayLimit.
                if (!scientific) {
                    displayedValue = displayLimit;
                }
            } else {
                // Scale too large to display.
                this.decimalPos = 10000000;
                this.displayLimit = 10000000;
                scientific = true;
            }
        }
    }

    @Override
    public float getCommaCredit(String text, int pos) {
    	int offset = 0;
        // Skip leading non-digits such as a minus sign or an ellipsis.
		while (offset < pos && !Character.isDigit(text.charAt(offset))) {
            ++offset;
        }
        // One comma per full group of three digits after the first. Example: "-1234567" with pos 8
        // skips the '-', so ndigs is 6 and the cost is two commas. "100" gives none. With no digit
        // at all, ndigs is -1, and integer division gives 0.
        int ndigs = pos - offset -1;
    	int lastBeforeDec = ndigs / 3;
        synchronized (lock) {
            return lastBeforeDec * commaCredit;
        }
    }

    // Display the error message, shrunk to fit if needed.
    @Override
    public void onError(long id, int errorResourceId) {
    	VLog.d("BBKCalculator/CalculatorResult","onError: ");
        // Clears both flags so a later onEvaluate does not save this failed evaluation to memory,
        // and long-press is off while no result is shown.
        awaitingResult = false;
        hasResult = false;
        setLongClickable(false);
        scientific = false;
        final String errorMessage = getContext().getString(R.string.error);
        float desiredWidth = Layout.getDesiredWidth(errorMessage, getPaint());
        // An over-wide error message is scaled to 99 percent of the available width. For example,
        // available 600 and desired 800 give a size factor of 0.7425.
        if (desiredWidth > availableWidth) {
            RelativeSizeSpan widthSpan =
                new RelativeSizeSpan(availableWidth * 0.99f / desiredWidth);
            SpannableString message = new SpannableString(errorMessage);
            message.setSpan(widthSpan, 0, errorMessage.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(message);
        } else {
            setText(errorMessage);
        }
    }

    //Clear display
    void clearText() {
        hasResult = false;
        scientific = false;
        setText("");
        setLongClickable(false);
    }

    // Clear current expression.
    @Override
    public void onCancelled(long id) {
        // Clears the display first, then drops any pending save-to-memory request.
        clearText();
        awaitingResult = false;
    }

    @Override
    public void onRefresh(long id) {
        redisplay();
    }

    @Override
    public float getDecimalCredit() {
        synchronized (lock) {
            return decimalCredit;
        }
    }

    @Override
    public int getMaxChars() {
        synchronized (lock) {
            // Example: 1000 available pixels with a 55.5-pixel digit gives 18 characters.
            return (int) Math.floor(availableWidth / digitWidth);
        }
    }

    @Override
    public float getNoEllipsisCredit() {
        synchronized (lock) {
            return noEllipsisCredit;
        }
    }

    public String getTextString() {
        return getText().toString();
    }

    @Override
    public void onEvaluate(long id, int initOffset, int msdIndex, int scaleExp,
            String result) {
        // Display state must be computed before redisplay, which reads displayedValue and
        // fitsDisplay. When awaitingResult is set, this result is saved to memory once and the
        // flag is cleared.
        computeDisplayState(initOffset, msdIndex, scaleExp, result);
        if (awaitingResult) {
            evaluator.saveToMemory(id);
            awaitingResult = false;
        }
        redisplay();
    }

    int toDisplayUnits(int n) {
        // Reverses the pixel scaling. For example, 555 pixels with a 55.5-pixel digit gives 10
        // digits.
        return Math.round((n / digitWidth));
    }

    /**
     * Does displayed result currently use scientific notation?
     */
    public boolean isScientific() {
        return scientific;
    }

    public boolean isTextTooLong() {
        return !fitsDisplay;
    }

    public void cancelEvaluation() {
        // Delegates to the engine's memoryMinus for the attached id. attach must have run, as
        // evaluator is dereferenced directly.
        evaluator.memoryMinus(evaluatorId);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Accessibility services get the readable description built in onTextChanged instead of
        // the raw localized digits.
        if (!TextUtils.isEmpty(getContentDescription())) {
            info.setText(getContentDescription());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass of an attached view with a nonzero mode asks the engine again, unless
        // the expression is missing or not evaluable. Mode 2 uses requireResult; any other nonzero
        // mode uses evaluateAndNotifyMain.
        if (evaluator != null && updateMode != 0) {
            final Expression expr = evaluator.getExpr(evaluatorId);
            if (expr == null || !expr.isEvaluable()) {
                return;
            }
            if (updateMode == 2) {
                evaluator.requireResult(evaluatorId, listener, this);
            } else {
                evaluator.evaluateAndNotifyMain(evaluatorId, listener, this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the first layout, one measure pass sets the minimum height to a single line plus
        // padding.
        if (!isLaidOut()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMinimumHeight(getLineHeight() + getCompoundPaddingBottom()
                    + getCompoundPaddingTop());
        }
        final TextPaint textPaint = getPaint();
        final Context context = getContext();
        float digitWidth = measureDigitWidth(textPaint);
        float expWidth = Layout.getDesiredWidth(context.getString(R.string.exp), textPaint);
        float expDigitWidth =
                Math.max(Layout.getDesiredWidth(context.getString(R.string.negation), textPaint)
                        - digitWidth, 0.0f);
        float ellipsisWidth = Math.max(Layout.getDesiredWidth("\u2026", textPaint) - digitWidth, 0.0f);
        // Each extra symbol's width is taken net of one digit, because the slot it replaces
        // already counts as a digit.
        float roughSlop = Math.max(
                Layout.getDesiredWidth(KeyMapper.asText("e"), textPaint)
                        - digitWidth, 0.0f);
        // Extra space needed beyond the digits for sign, exponent and ellipsis.
        float allDelimiterSlop = Math.max(2 * expDigitWidth + roughSlop + expWidth,
                roughSlop + ellipsisWidth + expDigitWidth);
        // The larger of two extra-width combinations, rounded up plus one pixel, is reserved from
        // the width, so exponent or ellipsis text never overflows. One combination is two negation
        // signs with 'e' and the exponent mark; the other is 'e', the ellipsis and one negation
        // sign.
        int maxWidth = (int) Math.ceil(allDelimiterSlop) + 1;
        int widthConstraint = MeasureSpec.getSize(widthMeasureSpec)
                - (getPaddingLeft() + getPaddingRight()) - maxWidth;
        final float commaWidth = Layout.getDesiredWidth(KeyMapper.asText(","), textPaint);
        float newCommaCredit = allDelimiterSlop - Math.max(ellipsisWidth, expDigitWidth);
        float newNoEllipsisCredit = allDelimiterSlop - expDigitWidth;
        float newDecimalCredit = Math.max(digitWidth - expWidth, 0.0f);
        // All credits are stored in digit-width units. For example, a 20-pixel comma with a
        // 50-pixel digit gives a commaCredit of 0.4.
        ellipsisCredit = newCommaCredit / digitWidth;

        // The width and credits are replaced together under the lock so getMaxChars and the credit
        // getters never mix old and new values.
        synchronized (lock) {
            availableWidth = widthConstraint;
            this.digitWidth = digitWidth;
            noEllipsisCredit = newNoEllipsisCredit / digitWidth;
            decimalCredit = newDecimalCredit / digitWidth;
            commaCredit = commaWidth / digitWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Live-region changes are skipped while a scientific result is still scrolling.
        if (!scientific || scroller.isFinished()) {
            if (lengthBefore == 0 && lengthAfter > 0) {
                setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
                // New input: reset the content description related to the result.
                setContentDescription(null);
            } else if (lengthBefore > 0 && lengthAfter == 0) {
                // The result is cleared. Disable live region and describe it as '0'.
                setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
                setContentDescription(getContext().getString(R.string.desc_digit_0));
            }
        }
        // Whatever was chosen above, non-empty text ends up described by its accessible form and
        // marked important. Empty text gets no description and is hidden from accessibility.
        if (!TextUtils.isEmpty(text)) {
            setContentDescription(CalculatorUtils.toAccessibleText(getContext(),
                    text.toString()));
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }else{
            setContentDescription(null);
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    public void suspendEvaluation() {
        evaluator.memoryPlus(evaluatorId);
    }

    public void resumeEvaluation() {
        evaluator.recallMemory();
    }
	private static final String TAG = "BBKCalculator/CalculatorResult";
    public void redisplay() {
        // Restore visibility of result that may previously have been set to INVISIBLE
        setVisibility(View.VISIBLE);

        final int mMaxChars = getMaxChars();
        VLog.d(TAG, "  redisplay, maxChars = " + mMaxChars);
        // Fewer than 4 characters leaves the previous text in place.
        if (mMaxChars < 4) {
            // Display currently too small to display a reasonable result.
            VLog.e(TAG, "  redisplay Display currently too small to display a reasonable result ");
            return;
        }
        if (scroller.isFinished() && length() > 0) {
            setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        }
        int[] dummy = new int[1];
        // displayedValue is in pixels; the engine is asked for a digit offset.
        int displayedDigits = toDisplayUnits(displayedValue);
        final String result1 = getFormattedResult(displayedDigits, mMaxChars, dummy, fitsDisplay);
        VLog.d(TAG, "  redisplay,result1 = " + result1);
        // The 'E' position is taken before KeyMapper converts the characters for display.
        final int e_index = result1.indexOf('E');
        final String result = KeyMapper.asText(result1);
        VLog.d(TAG, "  redisplay,result2 = " + result);

        if (e_index > 0 && (result.indexOf('.') == -1)) {
            // Exponent form without a decimal point in the mantissa.
            Spannable spanText = new SpannableString(result);
            setTextString("" + spanText);
        } else {
            setTextString(result);
        }
        // Keeps the exponent value formatNumber produced for this rendering.
        decimalShift = dummy[0];
        hasResult = true;
        setLongClickable(true);
    }

    void attach(CalculatorEngine e, long id) {
        evaluator = e;
        evaluatorId = id;
        // Forcing a layout makes onLayout run and request an evaluation for the new id.
        requestLayout();
    }

    public void setTextString(String text)  {
        setText(CalculatorUtils.toLocalizedNumber(text));
    }

    /**
     * The mode takes the values described at updateMode. The listener replaces this view as the
     * target of later engine callbacks.
     */
    public void setUpdateListener(int mode, CalculatorEngine.EngineListener l) {
        listener = l;
        updateMode = mode;
    }
}
