package com.vivo.calculator;

import app.calculator.ui.KeyMapper;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.ExchangeUtils;
import app.calculator.util.FormulaUtils;

import listener.ExchangeListener;
import currency.data.CurrencyDataUtils;
import stats.StatisticsReporter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;
import java.util.ArrayList;

import vivo.util.VLog;

public class ExchangeActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
		ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, CalculatorEngine.EngineListener,
		CalculatorEngine.OnKeyActionListener, ExchangeListener {
	private enum ExchangeState {
		INPUT,
		EVALUATE,
		INIT,
		INIT_FOR_RESULT,
		ANIMATE,
		RESULT,
		ERROR,
		MEMORY;
	}

	private static final String LOG_TAG = "DemoCalculator/ExchangeActivity";
	private static final int MEMORY_OUT_DURATION = 300;
	private static final String saveRateValues = "IS_EXCHANGE_UPDATE";
	private static final String LOCAL_RESULT = "local_result";
	private static final String OTHER_RESULT = "other_result";
	private static final String Exchange_Display_Loc_State = "Exchange_display_loc_state";
	private static final String Exchange_Display_Oth_State = "Exchange_display_oth_state";
	private static final String UNPROCESSED_CHARS = "Exchange_unprocessed_chars";
	private static final String SearchCurrencySeparator = "\n";
	// General resources
	private Context context;
	private ExchangeState currentState;
	private ExchangeState otherState;
	boolean isFirstLaunch;
	boolean isResumed;
	private boolean hasLocalValue;
	private boolean hasOtherValue;
	private boolean hasPendingUpdate;
	private boolean isLocalInput;
	private boolean isDirty = false;
	private boolean isLocked = false;
	private int errorCount = 0;
	private String displayTextF;
	private String displayTextN;
	private String displayTextO;
	private String defaultResult;
	private SQLiteDatabase database;
	private CurrencyDataUtils currencyDao;
	private String otherCountryCode;
	private String localCountryCode;
	private String localCurrency;
	private String otherCurrency;
	private String otherCurrencyCode;
	private SharedPreferences preferences;
	public static String currentInput = "";

	// Exchange Views
	private View contentView;
	private InputTextView localInputView;
	private InputTextView otherInputView;
	private CalculatorLocResult localResultView;
	private CalculatorOthResult otherResultView;
	private float touchStartX = 0;
	private float localOffsetY = 0;
	private float bottomTextOffset = 0;
	private float bottomTravelY = 0;
	private float locResultTextOffset = 0;
	public static boolean isAnimating;
	public static boolean hasPendingAnimation;
	public static float animStartX;
	public static float animStartY;
	public static float animDeltaX;
	public static float animDeltaY;
	private static float bottomTextWidth;
	private static float bottomBaseWidth;
	private static float exchangeTextSize;
	private static float othResultTextSize;
	private static float locResultTextSize;
	private static int locResultHeight;
	private static int othResultHeight;
	private static int bottomContainerHeight;
	private float localScale = 0;
	private float getLocalInputText = 0;
	private int getOtherInputText = 0;
	private boolean getOtherEditText = false;
	private boolean isBouncing = false;
	private boolean isFlashing = false;
	private String unprocessedChars = null;
	private boolean isCopied = false;
	private boolean hasPendingResult = false;
	private ForegroundColorSpan errorColorSpan = new ForegroundColorSpan(Color.RED);

	// Engine controllers
	private CalculatorEngine calculatorController;
	private CalculatorEngine exchangeController;

	// Animators
	private ValueAnimator animFadeIn;
	private ValueAnimator animScaleIn;
	private ValueAnimator animScaleOut;
	private ValueAnimator animMemoryIn;
	private ValueAnimator animMemoryOut;
	private ValueAnimator animShakeA;
	private ValueAnimator animShakeB;
	private ValueAnimator animBounce;
	private ValueAnimator animSlide;
	private ValueAnimator animFlash;
	private ValueAnimator alphaAnimator;
	private ValueAnimator animErrorIn;
	private ValueAnimator animResultIn;
	private boolean exchangeFailed = false; //统计是否使用了货币转换计算

	public void setLocalCurrencyUs() {
		this.localCountryCode = "US";
		this.displayTextF = "USD";
		this.localCurrency = this.getResources().getString(R.string.action_currency_dollars);
	}

	/**
	 * Each match with the other or local country code increments errorCount. Once both sides have
	 * matched, errorCount is 2 and later calls return at once. If one code appears twice in the
	 * split list, it can reach 2 from that side alone.
	 */
	public void restoreRateSelection(String countryCode, String countryValues, String countryDisplay) {
		if (errorCount == 2) {
			return;
		}
		currencyDao = new CurrencyDataUtils(context);

		if (!(TextUtils.isEmpty(countryCode))) {
			currencyDao = new CurrencyDataUtils(context);
			// countryCode may hold several codes separated by newlines. Every line is compared,
			// and nothing is compared until both otherCountryCode and localCountryCode are set.
			String[] countryCodeSplit = countryCode.split(SearchCurrencySeparator);
			for (int i = 0; i < countryCodeSplit.length; i++) {
				if (!(TextUtils.isEmpty(otherCountryCode)) && !(TextUtils.isEmpty(localCountryCode))) {
					if (otherCountryCode.equals(countryCodeSplit[i])) {
						otherCurrencyCode = countryValues;
						otherCurrency = countryDisplay;
						errorCount++;
					}
					if (localCountryCode.equals(countryCodeSplit[i])) {
						displayTextF = countryValues;
						localCurrency = countryDisplay;
						errorCount++;
					}
				}
			}
		}
	}

	public void setLocalCurrencyCn() {
		this.localCountryCode = "CN";
		this.displayTextF = "CNY";
		this.localCurrency = this.getResources().getString(R.string.currency_renminbi);
	}

	public void setOtherCurrencyUs() {
		this.otherCountryCode = "US";
		this.otherCurrencyCode = "USD";
		this.otherCurrency = this.getResources().getString(R.string.currency_renminbi);
	}

	public void setOtherCurrencyCn() {
		this.otherCountryCode = "CN";
		this.otherCurrencyCode = "CNY";
		this.otherCurrency = this.getResources().getString(R.string.currency_renminbi);
	}

	public void clearInputFocus() {
		if (otherInputView != null) {
			otherInputView.clearFocus();
		}
		if (localInputView != null) {
			localInputView.clearFocus();
		}
	}

	/**
	 * Synchronized so two callers do not close the database at the same time. A null database is
	 * skipped.
	 */
	public synchronized void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Characters not yet accepted by the engine are appended in red after the formula.
	 * displayTextN is refreshed even in RESULT; only the on-screen formula is left untouched
	 * there.
	 */
	void redisplayFormula(InputTextView display) {
		SpannableStringBuilder formula = calculatorController.getFormula(0L).toSpannable(this.context);
		VLog.d(LOG_TAG," redisplayFormula:  formula == " + formula);
		if (unprocessedChars != null) {
			formula.append((CharSequence) unprocessedChars, (Object) errorColorSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		displayTextN = formula + "";

		if (currentState != ExchangeState.RESULT) {
			display.displayFormula(formula);
		}
	}

	public void restoreLocalDisplay() {
		// The saved value is an ordinal indexing ExchangeState.values(). Reordering or removing
		// enum constants changes which state is restored, and a stored ordinal past the end throws
		// ArrayIndexOutOfBoundsException.
		applyState(ExchangeState.values()[preferences.getInt(
				Exchange_Display_Loc_State, ExchangeState.INPUT.ordinal())]);
		// isFirstLaunch only records whether the restored state is ERROR.
		isFirstLaunch = currentState == ExchangeState.ERROR;
		CharSequence unprocessedCharSequence = preferences.getString(UNPROCESSED_CHARS, null);
		if (unprocessedCharSequence != null) {
			unprocessedChars = unprocessedCharSequence.toString();
		}
		// The engine state is restored only outside RESULT. In RESULT, resumeLocalState rebuilds
		// the display from the saved LOCAL_RESULT text instead.
		if (currentState != ExchangeState.RESULT) {
			calculatorController.restoreState();
		}
	}

	public void refreshTouchState() {
		VLog.i(LOG_TAG, "refreshOntouch: ");
		loadCurrencyList(getLanguageTag(), "");
	}

	/**
	 * Each animator is nulled after cancel, so the show methods build a fresh one on next use.
	 * animMemoryOut, animShakeB, animBounce and animFlash are not cancelled here.
	 */
	public void cancelAnimators() {
		if (animFadeIn != null) {
			animFadeIn.cancel();
			animFadeIn = null;
		}
		if (animScaleIn != null) {
			animScaleIn.cancel();
			animScaleIn = null;
		}
		if (animResultIn != null) {
			animResultIn.cancel();
			animResultIn = null;
		}
		if (animErrorIn != null) {
			animErrorIn.cancel();
			animErrorIn = null;
		}
		if (animMemoryIn != null) {
			animMemoryIn.cancel();
			animMemoryIn = null;
		}
	}

	public void resumeLocalState() {
		// A finished result is not resumed as a result. Both engines are cleared, both sides go
		// back to INPUT, and the saved result text is re-keyed as new input.
		if ((currentState == ExchangeState.RESULT) || (currentState == ExchangeState.INIT_FOR_RESULT)) {
			exchangeController.clearState();
			calculatorController.clearInput();
			currentState = otherState = ExchangeState.INPUT;
			insertLocalHistory(preferences.getString(LOCAL_RESULT, null));
		} else {
			if (isLocalInput) {
				redisplayFormula(localInputView);
			}
		}
		if (currentState == ExchangeState.INPUT) {
			localResultView.setMode(1, this);
		} else {
			applyState(resolveState(currentState));
			localResultView.setMode(2, this);
		}

		// The other side is filled from currentInput only when it is empty and the rate flag in
		// preferences is set.
		if (TextUtils.isEmpty(otherInputView.getTextString())
				&& preferences.getBoolean(saveRateValues, false)) {
			isCopied = true;
			isLocked = true;
			insertExchangeResult(currentInput);
		}
	}


	public void restoreOtherDisplay() {
		VLog.d(LOG_TAG, "initOthData: ");
		// Stored as an ordinal like the local state, so the same enum-order rule applies.
		applyResultState(ExchangeState.values()[preferences.getInt(
				Exchange_Display_Oth_State, ExchangeState.INPUT.ordinal())]);

		isResumed = otherState == ExchangeState.ERROR;
		CharSequence unprocessedCharSequence = preferences.getString(UNPROCESSED_CHARS, null);
		if (unprocessedCharSequence != null) {
			unprocessedChars = unprocessedCharSequence.toString();
		}

		if (otherState != ExchangeState.RESULT) {
			VLog.d(LOG_TAG, "initOthData: InstanceStateOth ");
			exchangeController.restoreOtherState();
		}
	}

	/**
	 * Statistics are reported only when exchangeFailed is set, and the buttons are disabled before
	 * the report.
	 */
	public void reportExchangeUsage() {
		VLog.d(LOG_TAG, "reportExchangeInfoIfNeeded , mIsUsedExchange:" + exchangeFailed);
		if (exchangeFailed) {
			setButtonsEnabled(false);
			StatisticsReporter.getInstance().reportExchange(displayTextF, otherCurrencyCode);
		}
	}

	public void resumeOtherState() {
		// Mirror of resumeLocalState for the other side. Note that it resets currentState as well
		// as otherState.
		if ((otherState) == ExchangeState.RESULT ||
				(otherState) == ExchangeState.INIT_FOR_RESULT) {
			exchangeController.clearState();
			calculatorController.clearInput();
			currentState = (otherState = ExchangeState.INPUT);
			insertOtherHistory(preferences.getString(OTHER_RESULT, null));
		} else {
			if (!isLocalInput) {
				redisplayOthFormula(otherInputView);
			}
		}

		if ((otherState) == ExchangeState.INPUT) {
			otherResultView.setMode(1, this);
		} else {
			applyResultState(resolveState(otherState));
			otherResultView.setMode(2, this);
		}
		// The local side is filled from currentInput only when it is empty and the rate flag is
		// set.
		if (TextUtils.isEmpty(localInputView.getTextString())
				&& preferences.getBoolean(saveRateValues, false)) {
			hasPendingResult = true;
			isDirty = true;
			insertOthToExchange(currentInput);
		}
	}


	public void clearLocalInput() {
		localResultView.setText("");
	}

	public void clearOtherInput() {
		otherResultView.setText("");
	}

	/**
	 * Pastes clipboard text into the local input. Empty text does nothing.
	 */
	public void insertClipLocal(String valueString) {
		VLog.d(LOG_TAG, "insertClipLocalProcess  ==  " + valueString);
		if (TextUtils.isEmpty(valueString)) {
			return;
		}
		int key;
		int start = this.localInputView.getSelectionStart();
		int end = this.localInputView.getSelectionEnd();
		SpannableStringBuilder formulaTest = this.calculatorController.getFormula(0L).toSpannable(this.context);
		// A selection range clears the local side and its state first, so the paste replaces the
		// whole input.
		if (start != end) {
			this.resetLocal();
			this.resetState();
		} else if (this.currentState != ExchangeState.RESULT && formulaTest != null) {
			String formulaStringTest = formulaTest.toString();
			if (!TextUtils.isEmpty(formulaStringTest)) {
				boolean pointFlag = valueString.contains(".");
				// The cursor is clamped into the formula bounds before the substring calls, which
				// would otherwise throw for an out-of-range index.
				if (start > formulaStringTest.length()) {
					start = formulaStringTest.length();
				} else if (start < 0) {
					start = 0;
				}
				String startString = formulaStringTest.substring(0, start);
				String endString = formulaStringTest.substring(start);
				// Widens endString and startString to the run of digits and commas touching the
				// cursor. For "1+23|4", with the cursor after 23, that gives startString "23" and
				// endString "4".
				if (!FormulaUtils.isNumberText(endString)) {
					for (int i = start; i < formulaStringTest.length(); i++) {
						if (FormulaUtils
								.isNumberText(formulaStringTest.substring(i, i + 1))
								|| ",".equals(formulaStringTest.substring(i,
								i + 1))) {
							endString = formulaStringTest
									.substring(start, i);
						} else {
							break;
						}
					}
				}
				if (!FormulaUtils.isNumberText(startString)) {
					for (int i = start; i > 0; i--) {
						if (FormulaUtils.isNumberText(formulaStringTest
								.substring(i - 1, i))
								|| ",".equals(formulaStringTest.substring(i - 1,
								i))) {
							startString = formulaStringTest.substring(i - 1, start);
						} else {
							break;
						}
					}
				}
				VLog.d(LOG_TAG, "insertClipLocalProcess:    startString end  = " + endString);
				VLog.d(LOG_TAG, "insertClipLocalProcess:    endString start  = " + startString);

				// Pasted text with a point is refused if the number it would join already has one.
				// Pasting "0.5" into "1.2" gives a toast and no change.
				if (pointFlag) {

					boolean formulaStringTestFlag = FormulaUtils.isNumberText(formulaStringTest)
							&& formulaStringTest.contains(".");
					boolean endHasDot = FormulaUtils
							.isNumberText(endString) && endString.contains(".");
					boolean startHasDot = FormulaUtils
							.isNumberText(startString) && startString
							.contains(".");

					if (formulaStringTestFlag || endHasDot || startHasDot) {
						VLog.d(LOG_TAG, "insertClipLocalProcess contains(.)  invalid return");
						CalculatorUtils.showToast(this, R.string.clipboardcode_invalid);
						return;
					}
				}

			}
		} else {
			this.resetLocal();
		}
		ArrayList<Integer> result = new ArrayList<>();
		// Commas are dropped before mapping. Any character without a key code (-1) aborts the
		// whole paste before any key is applied, so a paste never goes in half-done.
		String valueStringReplace = valueString.replaceAll(",", "");
		for (int i = 0; i < valueStringReplace.length(); i++) {
			String singleString = valueStringReplace.substring(i, i + 1);
			key = KeyMapper.getKeyCode(this.context, singleString);
			if (-1 == key) {
				CalculatorUtils.showToast(this, R.string.clipboardcode_invalid);
				return;
			} else {
				result.add(key);
			}
		}
		VLog.d(LOG_TAG, "insertClipLocalProcess  start: ");
		{
			// Pending evaluations on both engines are cancelled before keys are replayed, so a
			// running evaluation does not compete with the pasted input.
			cancelIfEvaluating(false);
			cancelIfEvaluatingEx(false);
			checkErrorReset();
			this.hasLocalValue = false;

			// The display is redrawn after each key so unprocessedChars and displayTextN follow
			// every step.
			for (int i : result) {
				handleLocalButton(i, true);
				redisplayFormula(localInputView);
			}
			onInputChanged(localInputView);

			if (!FormulaUtils.isNumberText(localInputView.getTextString())) {
				setLocalInputUp(localInputView.getTextString(), true);
			}
			// The converted value on the other side is recomputed from currentInput after every
			// paste.
			insertExchangeResult(currentInput);

		}
	}

	/**
	 * Mirror of insertClipLocal for the other input, using the exchange engine's formula. A
	 * selection range here also calls resetLocal.
	 */
	public void insertClipOther(String valueString) {
		VLog.d(LOG_TAG, "insertClipOtherProcess  ==  " + valueString);
		if (TextUtils.isEmpty(valueString)) {
			return;
		}
		int key;
		int start = this.otherInputView.getSelectionStart();
		int end = this.otherInputView.getSelectionEnd();
		SpannableStringBuilder formulaTest = this.exchangeController.getExchangeFormula(0L).toExchangeSpannable(this.context);
		if (start != end) {
			this.resetLocal();
			this.resetState();
		} else if (this.otherState != ExchangeState.RESULT && formulaTest != null) {
			String formulaStringTest = formulaTest.toString();
			if (!TextUtils.isEmpty(formulaStringTest)) {
				boolean pointFlag = valueString.contains(".");
				if (start > formulaStringTest.length()) {
					start = formulaStringTest.length();
				} else if (start < 0) {
					start = 0;
				}
				String startString = formulaStringTest.substring(0, start);
				String endString = formulaStringTest.substring(start);
				if (!FormulaUtils.isNumberText(endString)) {
					for (int i = start; i < formulaStringTest.length(); i++) {
						if (FormulaUtils
								.isNumberText(formulaStringTest.substring(i, i + 1))
								|| ",".equals(formulaStringTest.substring(i,
								i + 1))) {
							endString = formulaStringTest
									.substring(start, i);
						} else {
							break;
						}
					}
				}
				if (!FormulaUtils.isNumberText(startString)) {
					for (int i = start; i > 0; i--) {
						if (FormulaUtils.isNumberText(formulaStringTest
								.substring(i - 1, i))
								|| ",".equals(formulaStringTest.substring(i - 1,
								i))) {
							startString = formulaStringTest.substring(i - 1, start);
						} else {
							break;
						}
					}
				}
				VLog.d(LOG_TAG, "insertClipOtherProcess:    startString end  = " + endString);
				VLog.d(LOG_TAG, "insertClipOtherProcess:    endString start  = " + startString);

				if (pointFlag) {

					boolean formulaStringTestFlag = FormulaUtils.isNumberText(formulaStringTest)
							&& formulaStringTest.contains(".");
					boolean endHasDot = FormulaUtils.isNumberText(endString)
							&& endString.contains(".");
					boolean startHasDot = FormulaUtils.isNumberText(startString)
							&& startString.contains(".");

					if (formulaStringTestFlag || endHasDot || startHasDot) {
						VLog.d(LOG_TAG, "insertClipOtherProcess contains(.)  invalid return");
						CalculatorUtils.showToast(this, R.string.clipboardcode_invalid);
						return;
					}
				}

			}
		} else {
			this.resetLocal();
		}
		ArrayList<Integer> result = new ArrayList<>();
		String valueStringReplace = valueString.replaceAll(",", "");
		for (int i = 0; i < valueStringReplace.length(); i++) {
			String singleString = valueStringReplace.substring(i, i + 1);
			key = KeyMapper.getKeyCode(this.context, singleString);
			if (-1 == key) {
				CalculatorUtils.showToast(this, R.string.clipboardcode_invalid);
				return;
			} else {
				result.add(key);
			}
		}
		VLog.d(LOG_TAG, "insertClipOtherProcess  start: ");
		{
			cancelIfEvaluating(false);
			cancelIfEvaluatingEx(false);
			checkErrorReset();
			this.hasOtherValue = false;

			for (int i : result) {
				handleOtherButton(i, true);
				redisplayOthFormula(otherInputView);
			}
			onLocalInput(otherInputView);

			if (!FormulaUtils.isNumberText(otherInputView.getTextString())) {
				showOthInputUp(otherInputView.getTextString(), true);
			}
			insertOthToExchange(currentInput);

		}
	}

	/**
	 * If an animation is already running, this returns before hasPendingUpdate is cleared. The
	 * pending update then survives for a later call; hasPendingAnimation is set either way.
	 */
	public void showLocalResultAnimation(boolean isAdd) {
		String localResultViewText = getLocalInputText();
		if (this.hasPendingUpdate && !FormulaUtils.isNullOrEmpty(localResultViewText)) {
			hasPendingAnimation = true;
			if (isAnimating) {
				return;
			}
			cacheViewSizes();
			if (this.animMemoryOut == null) {
				this.animMemoryOut = ValueAnimator.ofFloat(0, 1);
				this.animMemoryOut.setDuration(MEMORY_OUT_DURATION);
				this.animMemoryOut.addListener(this);
				this.animMemoryOut.addUpdateListener(this);
			}
			this.animMemoryOut.start();
			if (this.animShakeB == null) {
				this.animShakeB = ValueAnimator.ofFloat(0, 1);
				this.animShakeB.setDuration(300L);
				this.animShakeB.addListener(this);
				this.animShakeB.addUpdateListener(this);
			}
			this.animShakeB.start();
		}
		// Reached whenever no animation is running. The pending flag is consumed even when the
		// text was empty and nothing animated.
		this.hasPendingUpdate = false;
		this.isFlashing = true;
	}

	public void showOtherResultAnimation(boolean isAdd) {
		String textString = getOtherInputText();
		// Same rule as showLocalResultAnimation: isBouncing stays set while isAnimating returns
		// early.
		if (this.isBouncing && !FormulaUtils.isNullOrEmpty(textString)) {
			hasPendingAnimation = true;
			if (isAnimating) {
				return;
			}

			cacheViewSizes();
			if (this.animBounce == null) {
				this.animBounce = ValueAnimator.ofFloat(0, 1);
				this.animBounce.setDuration(300L);
				this.animBounce.addListener(this);
				this.animBounce.addUpdateListener(this);
			}
			this.animBounce.start();
			if (this.animFlash == null) {
				this.animFlash = ValueAnimator.ofFloat(0, 1);
				this.animFlash.setDuration(300L);
				this.animFlash.addListener(this);
				this.animFlash.addUpdateListener(this);
			}
			this.animFlash.start();

		}
		this.isBouncing = false;
		this.getOtherEditText = true;
	}

    /**
     * Feeds keys last character first: for result "12.5" and input "3" the keys go 5, ., 2, 1, the
     * division key, then 3. A caller must pass text in reading order; this method does the
     * reversing.
     */
    public void insertLocalExpression(String result, String input) {
        if (!result.equals(defaultResult)) {
            result = CalculatorUtils.expandExponentString(result);
        }

		// Only a result different from defaultResult goes through expandExponentString, so the
		// default text is keyed exactly as stored.
		int i;
		int length = result.length();
		for (i = 0; i < length; i++) {
			String string = result.substring(length - i - 1, length - i);
			handleLocalButton(KeyMapper.getKeyCode(context, string), false);
		}
        handleLocalButton(R.id.op_div, false);

        // A one-character input takes the single-key path. Longer input is reversed the same way
        // as the result, so "(12)" is keyed as ), 2, 1, (.
        if (input.length() == 1) {
            handleLocalButton(KeyMapper.getKeyCode(context, input), false);
        } else {
            VLog.d(LOG_TAG, "insertExprToLocal:  input == " + input);
            length = input.length();
            for (i = length; i > 0; i--) {
                String string = input.substring(i - 1, i);
                handleLocalButton(KeyMapper.getKeyCode(context, string), false);
            }
        }
    }

    /**
     * Same reverse key order as insertLocalExpression, sent to the other-side engine through
     * handleOtherButton.
     */
    public void insertOtherExpression(String result, String input) {
        if (!result.equals(defaultResult)) {
            result = CalculatorUtils.expandExponentString(result);
        }

		int i;
		int length = result.length();
		for (i = 0; i < length; i++) {
			String string = result.substring(length - i - 1, length - i);
			handleOtherButton(KeyMapper.getKeyCode(context, string), false);
		}
        handleOtherButton(2131230989, false);

        if (input.length() == 1) {
            handleOtherButton(KeyMapper.getKeyCode(context, input), false);
        } else {
            VLog.d(LOG_TAG, "insertExprToLocal:  input == " + input);
            length = input.length();
            for (i = length; i > 0; i--) {
                String string = input.substring(i - 1, i);
                handleOtherButton(KeyMapper.getKeyCode(context, string), false);
            }
        }
    }

    /**
     * The other side is always cleared first, so an empty rate or empty local input leaves it
     * blank rather than stale.
     */
    public void insertExchangeResult(String rateString) {
		clearOther();
		VLog.d(LOG_TAG, "insertExchange process " + rateString);
		if (TextUtils.isEmpty(rateString)) {
			return;
		}
		String textString = localInputView.getTextString();
		if (TextUtils.isEmpty(textString)) {
			return;
		}
		// Grouping commas are stripped from both operands before they are keyed.
		String input = textString.replaceAll(",", "");
		String rate = rateString.replaceAll(",", "");
		// A plain number is used as is. Any other text outside the listed resource strings is
		// treated as an expression and wrapped in brackets.
		if (FormulaUtils.isNumberText(input)) {
			insertOtherExpression(rate, input);
		} else if (!input.equals(context.getResources().getString(2131755369))
				&& !input.equals(context.getResources().getString(2131755319))
				&& !input.equals(context.getResources().getString(2131755327))
				&& !input.equals(context.getResources().getString(2131755322))
				&& !input.equals(context.getResources().getString(2131755320))) {
			localResultView.getTextString();
			VLog.d(LOG_TAG, "insertLocToExchange: input " + input);
			VLog.d(LOG_TAG, "insertLocToExchange: isError " + isFirstLaunch);
			String localText = localInputView.getTextString().replaceAll(",", "");
			// Drop a trailing operator before wrapping the expression in brackets
			String expression = "(" + (!TextUtils.isEmpty(localText)
					&& !FormulaUtils.isNumberText(localText.substring(localText.length() - 1))
					? localText.substring(0, localText.length() - 1) : localText).replaceAll(",", "") + ")";
			VLog.d(LOG_TAG, "insertLocExchange:  input result === " + expression);
			insertOtherExpression(rate, expression);
		} else {
			handleOtherButton(2131230976, false);
		}
		updateOtherDisplay(otherInputView);
	}

    /**
     * The first matching branch wins. Only one side is changed per call.
     */
    public void setDefaultCurrencies() {
        if ("US".equalsIgnoreCase(otherCountryCode)) {
            setLocalCurrencyCn();
        } else if ("US".equalsIgnoreCase(displayTextF)) {
            setOtherCurrencyCn();
        } else if ("CN".equalsIgnoreCase(displayTextF)) {
            setLocalCurrencyUs();
        } else {
            setOtherCurrencyUs();
        }
    }

    /**
     * Clears the local side first; empty input leaves it cleared. Characters are keyed last to
     * first, as in insertLocalExpression, and the side ends in INPUT.
     */
    public void insertLocalHistory(String string) {
		clearLocal();
		VLog.d(LOG_TAG, "insertProcess process ==  " + string);
		if (TextUtils.isEmpty(string)) {
			return;
		}
		int i;
		int length;
		string = string.replaceAll(",", "");
		length = string.length();
		// A character with no key mapping passes -1 to handleLocalButton unchecked, unlike the
		// paste path.
		for (i = 0; i < string.length(); i++) {
			String insertLoc = string.substring(string.length() - i - 1, string.length() - i);
			handleLocalButton(KeyMapper.getKeyCode(context, insertLoc), false);
		}
		redisplayFormula(localInputView);
		applyState(ExchangeState.INPUT);
	}
	/**
	 * The argument order must match ExchangeUtils.saveView: other code, local code, other currency
	 * code, displayTextF, other name, local name, then both display texts.
	 */
	public void saveExchangeSettings() {
		ExchangeUtils.saveView(this.context, this.otherCountryCode, this.localCountryCode,
				this.otherCurrencyCode, this.displayTextF, this.otherCurrency,
				this.localCurrency, this.displayTextN, this.displayTextO);
	}

}
