/*
 * An EditText that shows the converted amount on the exchange screen, with the value supplied by a
 * CalculatorEngine. onMeasure turns the view width into a character budget and per-character
 * credits, storing them under sizeLock. onLayout then asks the engine for the result at the stored
 * index, and the engine answers through onEvaluate, onRefresh, onError or onCancelled. onEvaluate
 * runs updateLayoutState, which sets fitsInDisplay, overflowed and the exponent limit. It then
 * runs redisplay, which fetches the raw string, reshapes it in formatResult into grouped plain
 * digits or mantissa-E-exponent form, and hands it to the ExchangeActivity. Without setEvaluator
 * onLayout requests nothing, and without setExchangeActivity redisplay neither forwards nor shows
 * text.
 */
package com.vivo.calculator.exchange;

import app.calculator.ui.KeyMapper;
import app.calculator.ui.StringUtils;
import app.calculator.util.CalculatorUtils;
import com.vivo.calculator.CalculatorEngine;
import com.vivo.calculator.CalculatorEngine.CreditProvider;
import com.vivo.calculator.CalculatorEngine.EngineListener;
import com.vivo.calculator.Expression;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.OverScroller;

import com.vivo.calculator.ExchangeActivity;

import vivo.util.VLog;
import com.vivo.calculator.R;

public class CalculatorLocResult extends EditText implements EngineListener,
        CreditProvider
{

	/**
	 * Kept for the resource lookups in formatResult.
	 */
	private Context context;
	// Cleared on error, clear and result; checked when a result arrives.
	private boolean pendingRedisplay = false;
	// Whether we are currently displaying a result.
	private boolean resultReady = false;
	// The evaluator providing the result; null until one is set.
	private CalculatorEngine evaluator;
	/**
	 * Key of this view's expression inside the evaluator; it is passed on every engine call.
	 */
	private long index;
	// Exponent threshold used to decide on one more digit in scientific notation.
	private int exponentThreshold;
	// Largest exponent at which we will use non-scientific notation.
	private int exponentLimit;
	/**
	 * Reset to false on each update and set only when updateLayoutState cuts the digits without
	 * overflowing.
	 */
	private boolean truncated;
	private int displayLimit;

	// Length of the truncated whole number representation.
	private int textLength;
	// Units to display, in pixels.
	private int baseUnits;
	// Current result overflowed the display.
	private boolean overflowed = false;

	private final int maxChars;

	// Maximum width of the result in pixels, updated in onMeasure().
	private int maxWidthPx = 0;
	/**
	 * Starts equal to baseUnits in pixels. An all-zero result with a finite lsd exponent lowers it
	 * by one digit width.
	 */
	private int scaledBase;
	/**
	 * Pixel width chosen by updateLayoutState; 10000000 stands for an unbounded width.
	 */
	private int scaledWidth;
	// Mode used for callbacks.
	private int callbackMode = 2;

	/**
	 * Listener that onLayout hands to the engine; it is this view itself unless setCallback
	 * replaces it.
	 */
	private EngineListener callback = this;
	/**
	 * Used only to check whether scrolling has finished before the accessibility live-region state
	 * is changed.
	 */
	final OverScroller scroller;
	// The number of characters we can display without an ellipsis.
	private float noEllipsisCredit;
	// The additional number of characters we can display with an ellipsis.
	private float ellipsisCredit;
	// The number of characters we gain when a decimal point is present.
	private float decimalCredit;
	// The width of a comma relative to a digit.
	private float commaCredit;
	// Guards the sizes that are read outside the UI thread.
	private final Object sizeLock = new Object();

	private final BackgroundColorSpan highlightSpan;
	public CalculatorLocResult(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxChars = 1000000;
		this.context = context;
		// The preferences are read once, here; redisplay checks their input_type flag, default
		// false, on every pass.
		this.preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		scroller = new OverScroller(context);
		highlightSpan =
				new BackgroundColorSpan(getHighlightColor());
	}
	private SharedPreferences preferences;
	/**
	 * Return the number of characters needed to display an exponent,
	 * including its prefix and sign.
	 * @param exp Exponent to display.
	 */
	private final int countDigits(int exp) {
		// A zero exponent counts as needing no characters, which also keeps log10 away from zero.
		if (exp == 0) return 0;
		// The 1e-10 nudge makes exact powers of ten round up: for 100, log10 is exactly 2 and ceil
		// gives 3 digits; for 99, ceil(1.9956) gives 2.
		int nDigits = (int) Math.ceil(Math.log10(Math.abs((double) exp))
				+ 1e-10);
		// A non-negative exponent adds one character and a negative one adds two, so 123 gives 4
		// and -5 gives 3.
		return nDigits + (exp >= 0 ? 1 : 2);
	}

	/**
	 * Format the raw result string for display, either as a plain number
	 * (optionally with separators) or in scientific notation.
	 *
	 * @param dec
	 *            position of the result as reported by the evaluator
	 * @param truncated
	 *            beginning of the result was truncated.
	 * @param negative
	 *            result is negative
	 * @param expMultiplier
	 *            if not null, receives the exponent adjustment.
	 * @param commas
	 *            insert separators into the plain representation.
	 */
	private String formatResult(String in, int dec, int maxDigs, boolean truncated,
								boolean negative, int[] expMultiplier, boolean commas) {
		String rawResultString = in;
		int len = rawResultString.length();
		String result = rawResultString;
		// For a truncated string msdIndex is -1, because its leading digits are gone; otherwise it
		// is the first significant digit, or Integer.MAX_VALUE for an all-zero value.
		int msdIndex = truncated ? -1 : findMsdIndex(rawResultString);
		int decIndex;
		int zeroPrefixLen;
		// The first character becomes an ellipsis when the start was cut, or when the value is
		// negative but its string lacks a minus sign. zeroPrefixLen then marks one leading
		// non-digit that separator insertion must skip.
		if (truncated || negative && rawResultString.charAt(0) != '-') {
			result = "\u2026" + rawResultString.substring(1, len);
			// Replace the leading character with an ellipsis
			zeroPrefixLen = 1;
		} else {
			zeroPrefixLen = 0;
		}
		// decIndex is index of decimal point in the display copy of the result.
		decIndex = result.indexOf('.');
		// The caller's exponent output starts as the evaluator's position; the scientific branch
		// later lowers it by the digits it drops.
		if (expMultiplier != null) {
			expMultiplier[0] = dec;
		}

		int DISPLAY_HEIGHT;
		int DISPLAY_WIDTH;
		// Both limits come from integer resources, with the larger values used on a display above
		// the default size. DISPLAY_HEIGHT caps the digit count of plain output. DISPLAY_WIDTH - 2
		// is the formatDecimal argument for positive exponents.
		if (CalculatorUtils.isAboveDefaultDisplaySize()){
			DISPLAY_WIDTH = context.getResources().getInteger(R.integer.result_sci_length_large);
			DISPLAY_HEIGHT = context.getResources().getInteger(R.integer.result_cut_length_large);
		}else{
			DISPLAY_WIDTH = context.getResources().getInteger(R.integer.result_sci_length);
			DISPLAY_HEIGHT = context.getResources().getInteger(R.integer.result_cut_length);
		}
		// Plain form is used when there is a point and the first significant digit is at most four
		// places after it (or the value is all zero), or when dec is -1. The string must also be
		// short enough or contain a point, and the point must lie within DISPLAY_HEIGHT. For
		// example, "0.00012" has decIndex 1 and msdIndex 5, so 5 - 1 = 4 and it stays plain;
		// "0.000012" gives 5 and goes scientific.
		if (((decIndex != -1 && (msdIndex == Integer.MAX_VALUE || msdIndex - decIndex <= 4)) || dec == -1)
				&& (result.length() <= DISPLAY_HEIGHT || decIndex != -1) && (decIndex < 0 || decIndex <= DISPLAY_HEIGHT)) {

			// Does not include scientific notation.
			if (commas) {
				VLog.d(TAG, "formatResult: insertCommas ");
				int orig_length = len;

				VLog.d(TAG, "formatResult: orig_length " + orig_length);
				VLog.d(TAG, "formatResult: decIndex == " + decIndex);
				float commaCredits;
				if (decIndex != -1) {
					// Separators go only into the integer part, from zeroPrefixLen up to the
					// point; the fraction is appended unchanged.
					commaCredits = getCommaCredit(result, decIndex);
					result = StringUtils.formatWithSeparators(result, zeroPrefixLen, decIndex)
							+ result.substring(decIndex, orig_length);
				} else {
					commaCredits = getCommaCredit(result, orig_length);
					result = StringUtils.formatWithSeparators(result, zeroPrefixLen, orig_length);
				}
				VLog.d(TAG, "formatResult:decIndex   result " + result);

				// credits is the width in digit units: one per raw character, minus the ellipsis
				// slot, plus the separator widths, minus what a narrow point saves. For
				// "1234567.5" that is 9 + 2*commaCredit - decimalCredit.
				float credits = 0;
				if (zeroPrefixLen != 0) {

					credits += orig_length - 1;
				} else {
					credits +=  orig_length;
				}


				credits += commaCredits;
				credits -= decIndex == -1 ? 0 : getDecimalCredit();

				float excessCredits;

				int deletedChars = 0;
				float deletedCredits = 0;

				// The ellipsis form has less free slack than the form without one, so each form is
				// measured against its own allowance.
				if (zeroPrefixLen != 0) {

					excessCredits = credits - ellipsisCredit;
				} else {

					excessCredits = credits - getNoEllipsisCredit();
				}

				// When the width beyond the slack exceeds the digit budget, characters are counted
				// off the front until what remains fits in maxDigs - 1. Separators count as
				// commaCredit and other characters as one. The loop does not shorten result;
				// deletedChars is used only in the log and the test below.
				if ((excessCredits > maxDigs - zeroPrefixLen + 0.0001f) ){
					while (credits - ellipsisCredit - deletedCredits > maxDigs -1) {
						char next = result.charAt(deletedChars++);
						deletedCredits += (next == ',') ? commaCredit : 1.0f;
					}
				}

				VLog.d(TAG, "  formatResult:  deletedChars == " + deletedChars);
					// A string with more than DISPLAY_HEIGHT non-separator characters is cut from
					// the end, keeping DISPLAY_HEIGHT characters plus as many as it has
					// separators. For example, DISPLAY_HEIGHT 5 and "1,234,567" keep 9 - 7 + 5 = 7
					// characters, giving "1,234,5".
					if ((deletedChars > 0 && result.replaceAll(",", "").length() > DISPLAY_HEIGHT) || result.replaceAll(",", "").length() > DISPLAY_HEIGHT) {
						result = result.substring(0, result.length() - result.replaceAll(",", "").length() + DISPLAY_HEIGHT);
					} else {
						if (zeroPrefixLen != 0) {
							// Mark that this is an approximation
							result = "\u2026" + result;
						}
					}

				int expIndex = result.indexOf(".");
				int length = result.length();
				// A fraction of at least exchange_decimals characters, counting the point, is
				// rounded by formatDecimal with exchange_decimals - 2. If parsing fails, the text
				// keeps the point plus exchange_decimals - 2 digits: with 4, "1.23456" becomes
				// "1.23".
				if(expIndex > 0 && length - expIndex >= context.getResources().getInteger(R.integer.exchange_decimals)){
					try {
						result = CalculatorUtils.formatDecimal(Double.parseDouble(result.replaceAll(",", "")), context.getResources().getInteger(R.integer.exchange_decimals) - 2);
					}catch (Exception e){
						VLog.e(TAG, "formatResult,Exception 2 "+e);
						result = result.substring( 0,expIndex+context.getResources().getInteger(R.integer.exchange_decimals) - 1);
					}
				}
				// Trailing fraction zeros are stripped one per pass; the first pass keeps the
				// string whole because length starts at its full size. "2.500" becomes "2.5", and
				// "2.000" becomes "2." before the point is removed below.
				if(result.indexOf(".")>0 && result.endsWith("0")){
					length = result.length();
					while(length >= 0&& result.endsWith("0")) {
						result = result.substring(0, length);
						length--;
					}
				}
				if(result.endsWith(".")){
					result = result.substring(0,result.length()-1);
				}

			}
		} else {
			// Need scientific notation.
			int exponent = -dec;
			// The exponent starts as the negated position, so position 5 gives -5, and a position
			// of zero or less is lowered by one more.
			if (dec <= 0) {
				exponent--;
			}
			VLog.e(TAG, "formatResult: exponent == " + exponent);

			int exp; // Adjusted decimal exponent.
			boolean mantissaRewritten;
			// The mantissa is rebuilt as d.ddd when the string is not truncated, its first
			// significant digit lies within maxDigs - 1, and the remaining digits plus any sign
			// fit in maxDigs + 1. It is also rebuilt whenever separators are on and the string has
			// a point.
			if ((!truncated && msdIndex < maxDigs - 1
					&& result.length() - msdIndex + 1 + (negative ? 1 : 0) <= maxDigs + 1)
					|| (commas && decIndex != -1)) {
				// Insert decimal point after the most significant digit.
				if (decIndex > msdIndex){
					// Removing the point lets the digits after the leading one become the
					// fraction. For "123.45" this gives "12345", then "1.2345", and exp = 5 +
					// exponent - 0 - 1, that is exponent + 4.
					result = result.substring(0, decIndex)+ result.substring(decIndex + 1,
							result.length());
					VLog.d(TAG, "formatResult:   result = decIndex > msdIndex == " + result);

				}
				int newLen = result.length();
				int epos = msdIndex + 1;
				String afterDot = result.substring(epos, newLen);
				VLog.d(TAG, "formatResult: fraction " + afterDot);

				result = (negative ? "-" : "") + result.substring(msdIndex, epos) + "." + afterDot;
				mantissaRewritten = true;
				exp = newLen + exponent - msdIndex - 1;
			} else {
				exp = exponent;
				mantissaRewritten = false;
			}
			int precision;
			// Without a rewritten mantissa, precision grows from 2 until the exponent's characters
			// fit in it. For exponent 99, precision 2 gives exp 101 needing 4 characters, 3 gives
			// 102 still needing 4, and 4 gives 103, which fits.
			if (!mantissaRewritten) {
				// Add digits to exponent to account for sign and ellipsis.
				precision = 2; // Decimal point plus one more.
				while (true) {
					exp = exponent + precision;
					if (countDigits(exp) <= precision) break;
					++precision;
				}
				// One more digit is dropped when the position minus precision still exceeds
				// exponentThreshold, the lsd exponent stored by updateLayoutState.
				if (dec - precision > exponentThreshold) {
					++precision;
					++exp;
				}
			} else {
				// With a rewritten mantissa, precision is the exponent's character count, capped
				// at two below the string length.
				precision = countDigits(exp);
				if (precision >= result.length() - 1) {
					precision = Math.max(result.length() - 2, 0);
				}
			}

			// If the exponent would take all but one character, only an ellipsis placeholder
			// around E is returned.
			if (precision >= result.length() - 1){
				return "\u2026E\u2026";
			}
			VLog.d(TAG, "formatResult,result.length():" + result.length() + "dropDigits:" + precision);


			int displen;
			// Positive exponents use DISPLAY_WIDTH - 2 as the formatDecimal argument; others use
			// exchange_decimals - 2.
			if (exp > 0){
				displen = DISPLAY_WIDTH - 2;
			}else {
				displen = context.getResources().getInteger(R.integer.exchange_decimals) - 2;
			}

				try {
					result = CalculatorUtils.formatDecimal(Double.parseDouble(result.replaceAll(",", "")), displen);
				}catch (Exception e){
					VLog.e(TAG, "formatResult,Exception 1 "+e);
					// If parsing fails, the text is cut to displen + 2 characters when dropping
					// precision characters would still leave more than that; otherwise precision
					// characters are cut from the end.
					int lenlen = result.length() - precision;
					displen += 2;
					if(lenlen > displen){
						result = result.substring( 0,displen);
					}else {
						result = result.substring(0, result.length() - precision);
					}
				}
				VLog.i(TAG, "formatResult,after dropDigits, result :"+ result);
				if (expMultiplier != null){
					// The caller's exponent output is lowered by the same precision that was
					// dropped from the mantissa.
					expMultiplier[0] -= precision;
				}
				if (result.indexOf(".")>0 && result.endsWith("0")){
					int length = result.length();
					while (length >= 0 && result.endsWith("0")){
						result = result.substring(0, length);
						length--;
					}
				}
				result = result + "E" + exp;
		}
		VLog.d(TAG, "  formatResult: result == " + result);
		return result;
	}

	/**
	 * Fetch the raw result from the evaluator and format it for display.
	 */
	private String getFormattedResult(int precision,
									  int maxDigs, int[] expMultiplier, boolean commas,
									  boolean /* ignored for now */ negative){
		// One-element arrays serve as out-parameters. position goes in as the requested precision,
		// and whatever getExString leaves there becomes dec in formatResult.
		boolean truncatedSign[] = new boolean[1];
		boolean negativeSign[] = new boolean[1];
		int position[] = {precision};
		String rawResultString = "";
		VLog.d(TAG, "getFormattedResult  mIndex ==  " + index);
		// With no evaluator set, an empty raw string is passed on for formatting.
		if (evaluator != null) {
			rawResultString = evaluator.getExString(index, position,
					exponentLimit, maxDigs, truncatedSign, negativeSign, this);
		}
		VLog.d(TAG, "getFormattedResult: mEvaluator.getString result  ==  " + rawResultString);
		String result = formatResult(rawResultString,position[0],
				maxDigs, truncatedSign[0], negativeSign[0], expMultiplier, commas);
		return result;
	}

	int toDisplayUnits(int r) {
		// Converts pixels to characters using the widest digit, rounding to nearest: 95 px at 10
		// px per digit gives 10.
		return Math.round(r / mCharWidth);
	}

	@Override
	public int getMaxChars() {
		synchronized (sizeLock) {
			// Flooring keeps a partial character from counting: 105 px at 10 px per digit gives
			// 10.
			return (int) Math.floor(maxWidthPx / mCharWidth);
		}
	}

	@Override
	public float getNoEllipsisCredit() {
		synchronized (sizeLock) {
			return noEllipsisCredit;
		}
	}

	@Override
	public float getDecimalCredit() {
		synchronized (sizeLock) {
			return decimalCredit;
		}
	}

	public boolean isOverflowed() {
		return overflowed;
	}

	/**
	 * Starts at 1 so the pixel-to-character divisions are defined before the first onMeasure.
	 */
	private float mCharWidth = 1.0f; // Width of a digit in pixels.

	public String getTextString() {
		return getText().toString();
	}

	/**
	 * Format the current result and show it, passing it on to the exchange
	 * activity where needed.
	 */
	public void redisplay() {
		setVisibility(View.VISIBLE);
		int dispMaxDigs = getMaxChars();
		if (dispMaxDigs < 4) {
			// Display currently too small to display a result.
			return;
		}
		// The polite live region is set only when scrolling has settled and there is text to
		// announce.
		if (scroller.isFinished() && length() > 0) {
			setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
		}
		// baseUnits is in pixels, set by updateLayoutState from the engine's precision or from the
		// scaled width, and is converted back to characters here.
		int precision = toDisplayUnits(baseUnits);
		int[] expOut = new int[1];
		// fitsInDisplay is passed as the separator switch, so a whole number wider than the view
		// gets no grouping.
		String result = getFormattedResult(precision, dispMaxDigs, expOut,
				fitsInDisplay, true);

		VLog.d(TAG, "  redisplay,result1 = " + result);
		int expIndex = result.indexOf('E');

		String resulttext = KeyMapper.asText(result);
		VLog.d(TAG, "  redisplay,result2 = " + resulttext);

		VLog.d(TAG, "  redisplay,mLocState == LocState.LOCINPUT = " + (mLocState == LocState.LOCINPUT));
		if(exchangeActivity != null) {
			VLog.d(TAG, "  redisplay,mLocState == exchangeFragment.isIsLocalInput() = " + exchangeActivity.isLocalInput());
			// The text is forwarded when local input has ended while this view was still in input
			// state, when input_type is off, or when the activity is dirty. Forwarding also moves
			// the view to result state, so the first condition fires only once per resetToInput.
			if((exchangeActivity.isLocalInput() == false && mLocState == LocState.LOCINPUT)
					|| !preferences.getBoolean("input_type", false) || exchangeActivity.isDirty() )
			{

					mLocState = LocState.LOCRESULT;

					exchangeActivity.setLocalUpdating(false);
					exchangeActivity.setLocalResultText(resulttext, false);

			}
			// The view sets its own text only while the activity reports local input and
			// input_type is on. Both branches set resulttext; the first passes it through the
			// SpannableString's string form.
			if(expIndex >0 && resulttext.indexOf('.') == -1) {

				SpannableString span = new SpannableString(resulttext);

				if (exchangeActivity.isLocalInput() && preferences.getBoolean("input_type", false)){
					setTextString("" + span);
				}
			}else {
				if (exchangeActivity.isLocalInput() && preferences.getBoolean("input_type", false)) {

						setTextString(resulttext);

				}
			}
			// Visibility ends up following the activity, overriding the VISIBLE set on entry.
			if(exchangeActivity.isResultVisible()){
				setVisibility(View.VISIBLE);
			}else {
				setVisibility(View.GONE);
			}
		}
		// Keeps the exponent adjustment that formatResult wrote into expOut.
		mScaledWidth = expOut[0];
		resultReady = true;
		setLongClickable(true);
	}

	@Override
	public void onError(long index, int errorId) {
		VLog.d(TAG,"onError: localresult");
		// Clearing resultReady before the error text is set makes isErrorShown report true
		// afterwards.
		pendingRedisplay = false;
		resultReady = false;
		setLongClickable(false);
		overflowed = false;
		String msg = getContext().getString(R.string.error);
		float width = Layout.getDesiredWidth(msg, getPaint());
		// An error text wider than the view is shrunk by a relative span to 99% of the fitting
		// ratio: 300 px of text in a 200 px view shrinks to 0.66.
		if (width > maxWidthPx) {
			RelativeSizeSpan smaller = new RelativeSizeSpan(0.99f * maxWidthPx
					/ width);
			SpannableString spanned = new SpannableString(msg);
			spanned.setSpan(smaller, 0, msg.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(spanned);
		} else
			setText(msg);
	}
	@Override
	public void onCancelled(long index) {
		// Cancellation leaves an empty, non-long-clickable view.
		clearResult();
		pendingRedisplay = false;
	}

	public void clearResult() {
		resultReady = false;
		overflowed = false;
		setText("");
		setLongClickable(false);
	}

	/** True while the view shows the error text of onError. */
	public boolean isErrorShown() {
		return !resultReady && length() > 0;
	}

	@Override
	public void onRefresh(long index) {
		{
			redisplay();
		}
	}

	/* Display the newly produced result. */
	@Override
	public void onEvaluate(long index, int precision, int msdIndex, int lsdExponent,
						 String truncatedWholeNumber) {
		// Layout state must be updated first, because redisplay reads fitsInDisplay and baseUnits
		// from it.
		updateLayoutState(precision, msdIndex, lsdExponent, truncatedWholeNumber);
		// When pendingRedisplay is set, the result at this index is saved to the engine's memory
		// and the flag is cleared, so this happens once.
		if (pendingRedisplay) {
			evaluator.saveToMemory(index);
			pendingRedisplay = false;
		}
		redisplay();
	}
	private int mScaledWidth;
	@Override
	public float getCommaCredit(String s, int length) {
		// Leading non-digits such as a sign or an ellipsis are skipped, then one separator is
		// counted per full group of three after the first digit. For "-1234567" with length 8,
		// start is 1 and (8-1-1)/3 gives 2; an all-non-digit prefix gives (-1)/3, which truncates
		// to 0.
		int startIndex = 0;

		while (startIndex < length) {
			if (Character.isDigit(s.charAt(startIndex))) {
				break;
			}
			startIndex++;
		}
		int commaCount = (length - startIndex - 1) / 3;
		synchronized (sizeLock) {
			return commaCount * commaCredit;
		}
	}

	private static final String TAG = "SampleCalculator/CalculatorLocResult";
	/**
	 * resetToInput sets LOCINPUT, and redisplay moves to LOCRESULT when it forwards a result.
	 */
	private enum LocState {
		LOCINPUT,
		LOCRESULT;
	}

	/**
	 * Null until resetToInput is first called, so the input-state condition in redisplay is false
	 * until then.
	 */
	private LocState mLocState;

	/**
	 * Mark the view as showing input.
	 */
	public void resetToInput() {
		mLocState = LocState.LOCINPUT;
	}
	/**
	 * Mode 0 stops onLayout from requesting results, mode 2 uses requireResultEx, and any other
	 * value uses evaluateAndNotifyEx.
	 */
	public void setCallback(int mModeKeyboard, EngineListener callback) {
		this.callback = callback;
		this.callbackMode = mModeKeyboard;
	}

	public void setEvaluator(CalculatorEngine evaluator, long index) {
		this.evaluator = evaluator;
		this.index = index;
		// Forces onLayout to run again, which requests the result for the new index.
		requestLayout();
	}

	// Whether the whole number fits into the display.
	private boolean fitsInDisplay;
	private ExchangeActivity exchangeActivity;

	@Override
	protected void onTextChanged(CharSequence s, int start, int before,
								 int after) {
		super.onTextChanged(s, start, before, after);
		// Changes are made only when the text has not overflowed or scrolling has finished. New
		// text makes the region polite and clears the description; cleared text sets the
		// empty-result description.
		if (!overflowed || scroller.isFinished()) {
			if (before == 0 && after > 0) {
				setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				setContentDescription(null);
			} else if (before > 0 && after == 0) {
				setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
				setContentDescription(getContext().getString(
						R.string.exchange_empty_result));
			}
		}

	}

	/**
	 * Return the index of the most significant digit, or Integer.MAX_VALUE
	 * if the string contains only signs, points and zeros.
	 */
	public static int findMsdIndex(String whole) {
		int len = whole.length();
		int index = 0;
		// Skips signs, points and zeros: "-0.05" gives 4. Both "0.00" and the empty string run to
		// the end and give Integer.MAX_VALUE.
		while (index < len) {
			char ch = whole.charAt(index);
			if (ch != '-'
					&& ch != '.'
					&& ch != '0')
				break;
			index++;
		}
		if (index == len) {
			return Integer.MAX_VALUE;
		} else {
			return index;
		}
	}

	/**
	 * Update the layout state for a newly reported result: whether it fits
	 * into the display, whether it overflowed, and the widths to use.
	 */
	private void updateLayoutState(int precision, int rightDigit, int lsdExponent,
								   String truncatedWholeRep) {
		int maxDigits = getMaxChars();
		textLength = truncatedWholeRep.length();

		// The separator width beyond the slack, rounded up after subtracting 0.0001 so that exact
		// integers stay put. With two separators at 0.5 and slack 0.3, 0.7 rounds to 1.
		int scientificExtraChars = (int) Math.ceil(getCommaCredit(truncatedWholeRep,textLength) - getNoEllipsisCredit()
				- 0.0001f);
		int scientificExtraLength = textLength;
		scientificExtraLength += scientificExtraChars;

		fitsInDisplay = scientificExtraLength <= maxDigits;

		displayLimit = 10010000;

		exponentThreshold = lsdExponent;
		truncated = false;
		// Converts the engine's precision from characters to pixels.
		baseUnits = Math.round(precision * mCharWidth);
		scaledBase = baseUnits;

		// For an all-zero value, an lsd exponent of Integer.MIN_VALUE keeps the base width and
		// clears overflow; any other lsd exponent sets unbounded limits and marks overflow.
		if (rightDigit == Integer.MAX_VALUE) {
			if (lsdExponent == Integer.MIN_VALUE) {
				scaledWidth = scaledBase;
				exponentLimit = Math.round(scaledBase/mCharWidth);
				overflowed = false;
			} else {
				exponentLimit = 10000000;
				scaledWidth = 10000000;
				scaledBase -= mCharWidth;
				overflowed = true;
			}
			return;
		}
		int negative_offset = (truncatedWholeRep.charAt(0) == '-') ? 1: 0;
		// Either 0 or 1, representing presence of '-' sign.
		if (rightDigit > textLength && rightDigit <= textLength + 3) {
			rightDigit = textLength - 1;
		}
		int mLHSD_to_DP = rightDigit - textLength;
		// mLHSD_to_DP is rightDigit's offset from the string end; offsets 0 to 4 are treated as
		// -1.
		if (mLHSD_to_DP > -1 && mLHSD_to_DP < 5) mLHSD_to_DP = -1;
		if (lsdExponent < 10000000) {
			exponentLimit = lsdExponent;
			// lsd exponents from -2 to -4 are raised to -1.
			if (lsdExponent < -1 && lsdExponent > -5) {
				exponentLimit = -1;
			}
			// Exponent characters are counted for -mLHSD_to_DP - 1 when the limit is below -1.
			// They are counted for -mLHSD_to_DP when the offset is non-negative or the limit
			// reaches maxDigits. Otherwise none are counted.
			int longExtraDigits = exponentLimit < -1 ? countDigits(-mLHSD_to_DP - 1):
					mLHSD_to_DP > -1 || exponentLimit >= maxDigits ? countDigits(-mLHSD_to_DP):
							0;
			int decDigits = fitsInDisplay
					&& mLHSD_to_DP < -3 ? scientificExtraChars:0;

			// Overflow is declared when the limit, extra digits, separator allowance, offset and
			// sign together reach maxDigits.
			overflowed = exponentLimit + longExtraDigits + decDigits - mLHSD_to_DP + negative_offset >= maxDigits;

			if (longExtraDigits > 0) {
				// The limit grows by the extra digits, or by the lsd exponent's characters when
				// overflowed, and is then clamped to -1 or to 10000000 before being converted to
				// pixels.
				int requiredDigits = overflowed ? exponentLimit + countDigits(-lsdExponent)
						: exponentLimit + longExtraDigits;
				if ((exponentLimit <=-1 && requiredDigits > -1)) {
					exponentLimit = -1;
				} else {
					exponentLimit = Math.min(requiredDigits, 10000000);
				}
				scaledWidth = Math.min(Math.round(exponentLimit * mCharWidth), 10000000);
			} else if (fitsInDisplay || overflowed) {
				scaledWidth = Math.min(Math.round(exponentLimit * mCharWidth), 10000000);
			} else {
				// When the value neither fits nor overflowed, overflow is rechecked with the
				// offset's exponent characters. If it still fits, the base width is kept and the
				// result is marked truncated.
				int remaining = exponentLimit + countDigits(-mLHSD_to_DP - 1) - mLHSD_to_DP + negative_offset;
				overflowed = (remaining >= maxDigits);
				if (overflowed) {
					scaledWidth = (int) Math.ceil(scaledBase + mCharWidth);
				} else {
					scaledWidth = scaledBase;
					truncated = true;
				}
			}
			// A result that does not overflow adopts scaledWidth as baseUnits, which redisplay
			// converts back to characters.
			if (!overflowed) {
				baseUnits = scaledWidth;
			}
		} else {
			// An lsd exponent of 10000000 or more always overflows, with unbounded limits.
			exponentLimit = 10000000;
			scaledWidth = 10000000;
			overflowed = true;
		}

	}

	/**
	 * Compute the available width and the credits used when formatting the
	 * result, all relative to the widest digit.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before the first layout, the superclass measures once so the line height is known; the
		// minimum height then fits one line plus padding.
		if (!isLaidOut()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMinimumHeight(getLineHeight() + getCompoundPaddingBottom()
					+ getCompoundPaddingTop());
		}

		TextPaint paint = getPaint();
		Context context = getContext();
		float charWidth = maxDigitWidth(paint);
		float pointWidth = Layout.getDesiredWidth(
				context.getString(R.string.shibie), paint);
		float signCredits = Math.max(Layout.getDesiredWidth(context.getString(
				R.string.op_sub), paint) - charWidth, 0);
		float ellipsisCredits = Math.max(Layout.getDesiredWidth("\u2026", paint) - charWidth, 0);
		float exponentCredits = Math.max(Layout.getDesiredWidth(KeyMapper.asText("e"), paint) - charWidth, 0);
		// Slack is reserved for the larger of two extras: two signs, the exponent marker and
		// pointWidth, or the exponent marker, an ellipsis and a sign.
		float extraCredits = Math.max(2.0f * signCredits + exponentCredits + pointWidth,
				exponentCredits + ellipsisCredits + signCredits);
		// One extra pixel of slop.
		int extraSpacePixels = (int) Math.ceil(extraCredits) + 1;
		int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
				- (getPaddingLeft() + getPaddingRight()) - extraSpacePixels;
		float commaWidth = Layout.getDesiredWidth(
				KeyMapper.asText(","), paint);
		// Each credit is converted to digit units by dividing by charWidth: with 20 px digits and
		// 10 px commas, commaCredit is 0.5.
		float ellipsisCredit = extraCredits - Math.max(ellipsisCredits, signCredits);
		float noEllipsisCredit = extraCredits - signCredits;
		float decimalCredit = Math.max((charWidth - pointWidth), 0);
		this.ellipsisCredit = ellipsisCredit / charWidth;
		synchronized (sizeLock) {
			maxWidthPx = maxWidth;
			mCharWidth = charWidth;
			this.noEllipsisCredit = noEllipsisCredit / charWidth;
			this.decimalCredit = decimalCredit / charWidth;
			this.commaCredit = commaWidth / charWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass re-requests the result when a callback mode is active and the
		// expression can be evaluated, reporting to callback and passing this view along.
		if (evaluator != null && callbackMode != 0) {
			Expression expression = evaluator.getExprEx(index);
			if (expression != null && expression.isEvaluable()) {
				if (callbackMode == 2) {
					evaluator.requireResultEx(index, callback, this);
				} else {
					evaluator.evaluateAndNotifyEx(index, callback, this);
				}
			}
		}
	}

	private static float maxDigitWidth(TextPaint paint) {
		// Takes the widest of the ten digit glyphs, so character counts based on it allow for the
		// widest digit.
		float[] result = new float[10];
		paint.getTextWidths("0123456789", result);
		float max = 0f;
		for (int i = 0; i < 10; i++) {
			max = Math.max(result[i], max);
		}
		return max;
	}

	public void setExchangeActivity(ExchangeActivity exchangeActivity){
		this.exchangeActivity = exchangeActivity;
	}

	public void setTextString(String result) {
		setText(CalculatorUtils.toLocalizedNumber(result));
	}
}
