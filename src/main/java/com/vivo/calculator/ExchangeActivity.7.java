package com.vivo.calculator;

import expression.ExpressionEvaluator;
import expression.ExchangeException;

import app.calculator.ui.KeyMapper;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.ExchangeUtils;
import app.calculator.util.FormulaUtils;

import config.ExchangeListener;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.torviria.widget.blank.VBlankView;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import java.util.Locale;

import vivo.util.VLog;

public class ExchangeActivity extends Activity implements View.OnClickListener,
        CalculatorEngine.EngineListener, CalculatorEngine.OnKeyActionListener, ExchangeListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, View.OnTouchListener {
    public static final String EXCHANGE_UNPROCESSED_CHARS = "Exchange_unprocessed_chars";
    public static final String EXCHANGE_DISPLAY_LOC_STATE = "Exchange_display_loc_state";
    public static final String EXCHANGE_DISPLAY_OTH_STATE = "Exchange_display_oth_state";
    public static boolean isAnimating = false;
    public static boolean hasPendingAnimation = false;
    private static float sScaleFactor;
    private static int sLayoutWidth;
    private static int sLayoutHeight;
    private static int sTopOffset;
    private static int sBottomOffset;
    private static AudioManager sAudioManager;

    private static final String TAG = "BBKCalculator/ExchangeActivity";
    private boolean initialized = false;
    private CalculatorEngine mEngine;
    private CalculatorEngine mExchangeEngine;
    private Context mContext;
    private SQLiteDatabase database;
    private NestedScrollRefreshLoadMoreLayout refreshLayout = null;
    private TextView mUpdateDateView;
    private VBlankView blankView;
    private VBlankView blankView2;
    private String exchangeLocal = "";
    private String exchangeOther = "";
    private String defaultResult;
    private String otherCurrency;
    private String localCurrency;
    private String otherCurrencyCode;
    private String localCurrencyCode;
    private String otherCountryCode;
    private String localCountryCode;
    private boolean localDirty = false;
    private boolean otherDirty = false;
    private String exchangeError = "";
    private InputTextView localInputView;
    private InputTextView otherInputView;
    private ViewStub localStub;
    private ViewStub otherStub;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;
    private boolean emptyInputFlag;
    private ExpressionEvaluator evaluator = new ExpressionEvaluator();
    private boolean hasLocalValue;
    private boolean isLocalInput;
    private boolean isLocalRequested = false;
    private boolean isMemoryBusy = false;
    private String localExpression;
    private String otherExpression;
    private float bottomTextOffset = 0.0F;
    private float locResultTextOffset = 0.0F;
    private int containerWidth;
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    private float touchMoveX = 0.0F;
    private float alphaStart = 0.0F;
    private float alphaEnd = 0.0F;
    private float touchMoveY = 0.0F;
    private ValueAnimator animScaleOut;
    private ValueAnimator animScaleIn;
    private ValueAnimator animErrorIn;
    private ValueAnimator alphaAnimator;
    private ExchangeState currentState;
    private ExchangeState otherState;
    private int clickCount = 0;
    private boolean isFirstLaunch;
    private boolean isResumed;
    private float localScale = 0.0F;
    private float otherScale = 0.0F;
    private boolean isDirty = false;
    private boolean isLocked = false;
    private float translateStart = 0.0F;
    private float translateEnd = 0.0F;
    private int moveDistance = 0;
    private boolean isOtherEditing = false;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private ClipboardManager clipboardManager;
    private String exchangeResult;
    private boolean hasRhythmPlayed;
    private boolean hasPendingUpdate;
    private boolean isUpAnimating = false;
    private boolean isFlashing = false;
    private String unprocessedChars = null;
    private String localInputText;
    private String otherInputText;
    private boolean isCopied = false;
    private boolean hasPendingResult = false;

    private enum ExchangeState {
        INPUT,
        EVALUATE,
        INIT,
        INIT_FOR_RESULT,
        ANIMATE,
        RESULT,
        ERROR,
        MEMORY
    }

    public void insertOthToExchange(String exchange) {
        VLog.d(TAG, "insertOthToExchange: exchange == " + exchange);
        clearLocal();
        if (!TextUtils.isEmpty(exchange)) {
            exchange = exchange.replaceAll(",","");
            String input = otherInputView.getTextString();
            VLog.d(TAG, "insertOthToExchange: other input == " + input);
            if (!TextUtils.isEmpty(input)) {
                input = input.replaceAll(",","");
                if (FormulaUtils.isNumberText(input)) {
                    VLog.d(TAG, "insertOthToExchange: input  isDigital === " + input);
                    // Plain numbers are inserted as they are, with no brackets.
                    insertLocalExpression(exchange, input);
                } else if (!input.equals(mContext.getResources().getString(R.string.shibie))
                        && !input.equals(mContext.getResources().getString(R.string.chulli))
                        && !input.equals(mContext.getResources().getString(R.string.qita))
                        && !input.equals(mContext.getResources().getString(R.string.cuowu))
                        && !input.equals(mContext.getResources().getString(R.string.processing))) {
                    VLog.d(TAG, "insertOthToExchange: result ==" + otherResultView.getTextString());
                    String resultStr = otherInputView.getTextString().replaceAll(",", "");
                    // Any other non-numeric input is wrapped in brackets before insertion. With
                    // any trailing operator dropped, "3+4×" becomes "(3+4)", so the exchange
                    // factor applies to the whole expression.
                    input = "(";
                    // This check keeps substring(length - 1) from being called on an empty string,
                    // which would throw.
                    if (!TextUtils.isEmpty(resultStr.replaceAll(",", ""))){
                        // Drop a trailing operator before wrapping the expression in brackets
                        if (!FormulaUtils.isNumberText(resultStr.substring(resultStr.length() - 1))) {
                            resultStr = resultStr.substring(0, resultStr.length() - 1);
                        }
                    }
                    input += resultStr.replaceAll(",", "");
                    input += ")";
                    VLog.d(TAG, "insertOthToExchange:  input result === " + input);
                    insertLocalExpression(exchange, input);
                }else {
                    handleLocalButton(2131230976, false);
                }
                // Redisplay runs only when the other input was non-empty. With an empty input the
                // local side is cleared but not redisplayed here.
                redisplayAfterLocalExchange(localInputView);
            }
        }
    }

    /**
     * Current texts are captured so they can be restored after the selector closes.
     */
    public void closeSelector() {
        localInputText = localInputView.getTextString();
        otherInputText = otherInputView.getTextString();
        localExpression = localResultView.getTextString();
        otherExpression = otherResultView.getTextString();
    }

    @Override
    public void setCalculatorConfigurationInfo(boolean isNexScreenChange) {
        VLog.d(TAG, "setCalculatorConfigurationInfo isNexScreenChange = " + isNexScreenChange);
        // Foldable devices may rotate freely, and all others are held in portrait. Nothing changes
        // unless the screen-change flag is set.
        if (isNexScreenChange) {
            if (CalculatorUtils.isFoldableDevice(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public void insertOtherProcess(String process) {
        clearOth();
        VLog.d(TAG, "insertOtherProcess process " + process);
        if (!(TextUtils.isEmpty(process))) {
            process = process.replaceAll(",", "");
            char[] repChars = process.toCharArray();
            int length = process.length();
            VLog.d(TAG, "insertOtherProcess:  process == " + process);
            // Keys are fed in from the last character to the first
            for (int i = 0; i < length; i++) {
                char char1 = repChars[length - i - 1];
                String key = String.valueOf(char1);
                handleOtherButton(KeyMapper.getKeyId(mContext, key), false);
            }
            redisplayOthFormula(otherInputView);
            applyResultState(ExchangeState.INPUT);
        }
    }

    public void updateLocale() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        ExchangeUtils.saveLanguage(mContext, language, country);
    }

    @Override
    public void onError(long index, int error) {
        // Only expression index 0 is supported. Any other index is treated as a programming error
        // and ends in an AssertionError.
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        isFirstLaunch = true;
        VLog.d(TAG, "onError: mCurrentState " + currentState);
        // Every branch applies ERROR, so the current state only affects what is logged.
        if (currentState == ExchangeState.EVALUATE) {
            applyState(ExchangeState.ERROR);
        } else if (currentState == ExchangeState.INIT
                || currentState == ExchangeState.INIT_FOR_RESULT) {
            applyState(ExchangeState.ERROR);
        } else {
            applyState(ExchangeState.ERROR);
        }
        localResultView.onError(index, error);
        // If the other side was being edited, the local input is reset. If the local side was
        // being edited, the local result stays visible only when hasLocalValue is set, and the
        // other input is cleared.
        if (!isLocalInput) {
            resetLocalInput();

        } else {
            if (hasLocalValue) {
                localResultView.setVisibility(View.VISIBLE);
            } else {
                localResultView.setVisibility(View.GONE);
            }

            clearOtherInput();
        }
        // The result view stays disabled until the next successful onEvaluate enables it again.
        localResultView.setEnabled(false);
    }

    public void setLocalCurrency() {
        // An exchange value of "0", "0.0" or empty counts as having no rate. The other side is
        // checked first. If both are non-zero, nothing is changed.
        if ("0".equalsIgnoreCase(exchangeOther)
                || "0.0".equalsIgnoreCase(exchangeOther)
                || TextUtils.isEmpty(exchangeOther)) {
            if (TextUtils.isEmpty(exchangeError)) {
                // With no error recorded, the title falls back by country code: a US code selects
                // the Cn variant and any other code selects the Us variant.
                if ("US".equalsIgnoreCase(otherCountryCode)) {
                    setLocalCurrencyCn();
                } else {
                    setLocalCurrencyUs();
                }
            } else {
                setLocTitle(getResources().getString(R.string.huoniu));
            }
        } else if ("0".equalsIgnoreCase(exchangeLocal)
                || "0.0".equalsIgnoreCase(exchangeLocal)
                || TextUtils.isEmpty(exchangeLocal)) {
            if (TextUtils.isEmpty(exchangeError)) {
                if ("US".equalsIgnoreCase(localCountryCode)) {
                    setLocalCurrencyCn();
                } else {
                    setLocalCurrencyUs();
                }
            } else {
                setLocTitle(getResources().getString(R.string.huoniu));
            }
        }
    }

    /**
     * If any of the four currency names or codes is empty, all of them fall back to the defaults.
     */
    public void checkDefaultCurrencies() {
        if (TextUtils.isEmpty(otherCurrencyCode) || TextUtils.isEmpty(otherCurrency) ||
                TextUtils.isEmpty(localCurrencyCode) || TextUtils.isEmpty(localCurrency)) {
            setDefaultCurrencies();
        }
    }

    public void saveLocalState() {
        if (currentState == ExchangeState.RESULT ||
                currentState == ExchangeState.INIT_FOR_RESULT) {
            if (null != localInputView) {
                final String result = localInputView.getTextString();
                preferencesEditor.putString("local_result", result);
            }
        } else {
            // For states other than RESULT and INIT_FOR_RESULT, the engine stores the expression
            // itself instead of the displayed text.
            mEngine.storeLocalExpression(0L);
        }
        // The state is stored by its enum ordinal. Reordering or inserting ExchangeState constants
        // changes what previously saved values mean.
        preferencesEditor.putInt(EXCHANGE_DISPLAY_LOC_STATE, currentState.ordinal());
        preferencesEditor.putString(EXCHANGE_UNPROCESSED_CHARS, unprocessedChars);
        // commit() writes synchronously, so the values are on disk before the engine is flushed.
        preferencesEditor.commit();
        mEngine.flush();
    }

    @Override
    public void onExError(long index, int error) {
        VLog.d(TAG, "onExError: ");
        // Same index rule as onError, applied here to the other-side engine.
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        isResumed = true;
        VLog.d(TAG, "onExError: mExCurrentState " + otherState);
        if (otherState == ExchangeState.EVALUATE) {
            applyResultState(ExchangeState.ERROR);
        } else if (otherState == ExchangeState.INIT
                || otherState == ExchangeState.INIT_FOR_RESULT) {
            applyResultState(ExchangeState.ERROR);
        } else {
            applyResultState(ExchangeState.ERROR);
        }
        otherResultView.onExError(index, error);
        // This mirrors onError with the sides swapped. Visibility of the other result depends on
        // hasRhythmPlayed, not on hasLocalValue.
        if (isLocalInput) {

            clearOtherInput();
        } else {
            if (hasRhythmPlayed) {
                otherResultView.setVisibility(View.VISIBLE);
            } else {
                otherResultView.setVisibility(View.GONE);
            }
            resetLocalInput();
        }
        otherResultView.setEnabled(false);
    }

    String evaluateExpression(String str) throws ExchangeException {
        // A null input returns the default result without setting emptyInputFlag. Only input that
        // is empty after trimming and operator stripping sets that flag.
        if (str == null) {
            return defaultResult;
        }
        str = str.trim();
        str = str.replace(",", "");
        // Strip operator characters from the end one at a time until a non-operator or the empty
        // string remains, so "12+×" becomes "12". The loop condition checks the new last character
        // after each cut.
        for (int i = str.length(); i > 0
                && isOperatorChar(str.charAt(i - 1)); i--) {
            str = str.substring(0, i - 1);
        }
        str = replaceTanWithSinCos(str);
        VLog.v(TAG, "evaluateEx input:" + str + ",input.length:"
                + str.length());
        if ("".equals(str)) {
            emptyInputFlag = true;
            return defaultResult;
        }
        boolean isNumeric = true;
        // Treat the string as a plain number only when every character is a digit. "125" goes
        // through Double.valueOf, while "12.5" or "-3" goes to the evaluator because '.' and '-'
        // are not digits. The empty case has already returned above, so Double.valueOf never sees
        // "".
        for (int i = str.length() - 1; i >= 0; i--) {
            if (!Character.isDigit(str.charAt(i))) {
                isNumeric = false;
            }
        }
        double value;
        if (isNumeric) {
            value = Double.valueOf(str);
        } else {
            value = evaluator.evaluate(str);
        }
        // Normalize negative zero
        if (value == -0.0) {
            value = 0.0;
        }
        VLog.v(TAG, "value:" + value);

        // The value is first corrected by roundFloatingError against the cleaned input, then
        // formatted to at most 22 characters. The formatted string is also kept in exchangeResult.
        exchangeResult = formatNumber(
                roundFloatingError(str, value),
                22);
        // An overflowing result is formatted with "∞". It is replaced by the default result rather
        // than shown.
        if (exchangeResult.contains("∞")) {
            exchangeResult = defaultResult;
        }
        VLog.d(TAG, "precisionExControl,exresultLandscape=" + exchangeResult);
        return exchangeResult;
    }

    public boolean isLocalInput() {
        return isLocalInput;
    }

    @Override
    public void onExInput(long index) {
        applyResultState(ExchangeState.INPUT);
    }

    public void evaluateInstantIfNecessary() {
        VLog.d(TAG, "evaluateInstantIfNecessary:  ");
        if (currentState == ExchangeState.INPUT) {
            // Evaluation is started only in INPUT state and only when there is a non-empty local
            // expression.
            if (!TextUtils.isEmpty(mEngine.getLocalExpression(0L).getLocalText(mContext))) {
                mEngine.evaluateLocal(0L, this, localResultView);
            }
        }
    }

    public void saveOtherState() {
        if (otherState == ExchangeState.RESULT ||
                otherState == ExchangeState.INIT_FOR_RESULT) {
            if (null != otherInputView) {
                final String result = otherInputView.getTextString();
                preferencesEditor.putString("other_result", result);
            }
        } else {
            mExchangeEngine.storeOtherExpression(0L);
        }
        preferencesEditor.putInt(EXCHANGE_DISPLAY_OTH_STATE, otherState.ordinal());
        // This writes the same unprocessed-chars value as saveLocalState, so the order of the two
        // saves does not change that key.
        preferencesEditor.putString(EXCHANGE_UNPROCESSED_CHARS, unprocessedChars);
        preferencesEditor.commit();
        mExchangeEngine.flush();
    }

    @Override
    public void onExEvaluate(long index, int type, int width, int height, String lastDigitIndex) {
        VLog.d(TAG, "onExEvaluate:  ");
        if (index != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        isResumed = false;
        // Results for plain numeric input are applied only when isCopied was set by a
        // local-to-other transfer in onEvaluate. The flag is cleared here, so each transfer is
        // consumed once.
        if (!FormulaUtils.isNumberText(otherInputView.getTextString()) || isCopied) {
            VLog.d(TAG, "onExEvaluate:   onExEvaluate");
            otherResultView.setEnabled(true);
            isCopied = false;
            otherResultView.onExEvaluate(index, type, width, height, lastDigitIndex);
            if (otherState != ExchangeState.INPUT) {
                updateOtherResult(otherState == ExchangeState.EVALUATE,
                        otherState == ExchangeState.INIT_FOR_RESULT
                                || otherState == ExchangeState.RESULT);
            }
        }
        VLog.d(TAG, "onExEvaluate: display ");
        // When the other side is the input side, its result is pushed to the local view.
        // hasPendingResult then lets onEvaluate accept that value even though the local text is
        // numeric. isMemoryBusy suppresses this push once and is then always cleared.
        if (!isLocalInput) {
            if (!isMemoryBusy) {
                VLog.d(TAG, "onExEvaluate: display insertOthToExchange isLocExchange =  " + hasPendingResult);
                localResultView.insertFromOther();
                hasPendingResult = true;
            }
        }
        isMemoryBusy = false;
    }

    public void evaluateInstantIfNecessaryEx() {
        VLog.d(TAG, "evaluateInstantIfNecessaryEx:  ");
        if (otherState == ExchangeState.INPUT) {
            // This is the same rule as evaluateInstantIfNecessary, applied to the other-side
            // engine.
            if (!TextUtils.isEmpty(mExchangeEngine.getOtherExpression(0L).getOtherText(mContext))) {
                mExchangeEngine.evaluateOther(0L, this, otherResultView);
            }

        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    @Override
    public void onInput(long index) {
        applyState(ExchangeState.INPUT);
    }

    /**
     * Only the first clip item is read. Its text is trimmed and commas are removed. The result is
     * null when there is no clipboard service, no clip, no items or no text.
     */
    public String getClipboardText() {
        String str = null;
        if (null != clipboardManager) {
            final ClipData clip = clipboardManager.getPrimaryClip();
            if (null != clip && clip.getItemCount() > 0) {
                String OrgStr = null;
                ClipData.Item item = clip.getItemAt(0);
                if(item != null) {
                    CharSequence chars = item.getText();
                    if (null != chars) {
                        OrgStr = chars.toString();
                    }
                }
                final String trimStr = null == OrgStr ? null
                        : OrgStr.trim();
                str = null == trimStr ? null : trimStr.replace(",", "");
            }
        }
        return str;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * An empty formatted date skips both the display and the save. The save still happens when the
     * date view is null.
     */
    public void showRate(long longTime) {
        final String date = getTimeFormat(longTime);
        if (TextUtils.isEmpty(date)) {
            return;
        }
        if (null != mUpdateDateView) {
            mUpdateDateView.setText(date);
            mUpdateDateView.setVisibility(View.VISIBLE);
        }
        ExchangeUtils.saveUpdateDate(
                mContext, longTime);
    }

    @Override
    public void onReset(long index) {

    }

    public void getCountry(String country) {
        // A null or "N" country gives US as the other side and CN as local. "US" swaps them. Any
        // other country becomes local, with US as the other side. "n" also matches because the
        // comparison ignores case, while "us" falls into the last case.
        if (country == null || country.equalsIgnoreCase("N")) {
            otherCountryCode = "US";
            localCountryCode = "CN";
        } else if (country.equals("US")) {
            otherCountryCode = "CN";
            localCountryCode = "US";
        } else {
            otherCountryCode = "US";
            localCountryCode = country;
        }
        VLog.d(TAG, "getCountry:mOtherCountryCode = " + otherCountryCode + " mLocalCountryCode =" + localCountryCode);
    }

    @Override
    public void onEvaluate(long index, int decDigitIndex, int firstDigitIndex, int lastDigitIndex,
                           String repStr) {
        VLog.d(TAG, "onEvaluate: ");
        if (index != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        isFirstLaunch = false;
        // This mirrors onExEvaluate. hasPendingResult lets a value copied from the other side be
        // applied once.
        if (!FormulaUtils.isNumberText(localInputView.getTextString()) || hasPendingResult) {
            localResultView.setEnabled(true);
            hasPendingResult = false;
            localResultView.onEvaluate(index, decDigitIndex, firstDigitIndex, lastDigitIndex,
                    repStr);
            if (currentState != ExchangeState.INPUT) {
                updateLocalResult(currentState == ExchangeState.EVALUATE,
                        currentState == ExchangeState.INIT_FOR_RESULT
                                || currentState == ExchangeState.RESULT);
            }
        }
        // isLocalRequested suppresses one copy to the other side and is always reset afterwards.
        if (isLocalInput) {
            if (!isLocalRequested) {
                VLog.d(TAG, "onEvaluate: insertLocToExchange ");
                otherResultView.insertFromLocal();
                isCopied = true;
            }
        }
        isLocalRequested = false;
    }

    public int getDefaultTextColor() {
        return mContext.getResources().getColor(R.color.color_textview);
    }

    public void setDefaultType() {
        VLog.d(TAG, "setDefaultType: mExInputLocal === " + localInputView);
        // Colors are reset only when both input views exist, so a partly built layout is left
        // unchanged.
        if (null != localInputView && otherInputView != null) {
            localInputView.setTextColor(getDefaultTextColor());
            otherInputView.setTextColor(getDefaultTextColor());
        }
    }

    public void saveAllStates() {
        // The side currently used for input is saved first. Each save commits on its own.
        if (isLocalInput()) {
            saveLocalState();
            saveOtherState();
        } else {
            saveOtherState();
            saveLocalState();
        }
    }

    public boolean isOtherEditText() {
        return isOtherEditing;
    }

    public void setPendingUpdate(boolean flag) {
        hasPendingUpdate = flag;
    }

    public String getDefaultResult() {
        return defaultResult;
    }

    public boolean isFlashing() {
        return isFlashing;
    }

    public void checkErrorReset() {
        // Reset everything when either side is marked dirty, or when the input side is empty while
        // the opposite side is in ERROR.
        if (localDirty || otherDirty || (isLocalInput()
                && otherState == ExchangeState.ERROR
                && TextUtils.isEmpty(localInputView.getTextString()))
                || (currentState == ExchangeState.ERROR
                && TextUtils.isEmpty(otherInputView.getTextString())
                && !isLocalInput())) {
            resetAll();
        }
    }

    public int getContainerWidth() {
        return containerWidth;
    }

    public void hideBlankViews() {
        if (null != blankView2) {
            blankView2.setVisibility(View.GONE);
        }
        if (blankView != null) {
            blankView.setVisibility(View.GONE);
        }
    }

    public String getLocalInputText() {
        return localInputView != null ? localInputView.getTextString() : "";
    }

    public String getTopText() {
        return localResultView != null ? localResultView.getText().toString(): "";
    }

    /**
     * The local input shows a placeholder string when hasRhythmPlayed is set, otherwise it is
     * emptied. The local result view is always hidden.
     */
    public void resetLocalInput() {
        if (hasRhythmPlayed) {
            localInputView.setTextString(mContext.getResources().getString(R.string.wu_exchangevalue));
        } else {
            localInputView.setTextString("");
        }
        localResultView.setVisibility(View.GONE);
    }

    public String getOtherInputText() {
        return otherInputView != null ? otherInputView.getTextString() : "";
    }

    /**
     * The input-type preference is saved as true, and both inputs are dropped with isUp set before
     * the state reset.
     */
    public void resetAll() {
        hasLocalValue = false;
        hasRhythmPlayed = false;
        resetLocal();
        resetOth();
        ExchangeUtils.saveInputType(mContext, true);
        setLocalInputDown(null, true);
        setOtherInputDown(null, true);

        resetState();
    }

    public String getBottomText() {
        return otherResultView != null ? otherResultView.getText().toString(): "";
    }

    /**
     * The result views and both engines are cleared before the states return to INPUT. Redisplay
     * then runs last so it shows the cleared expressions.
     */
    public void resetState() {
        unprocessedChars = null;
        localResultView.clear();
        otherResultView.clear();
        mEngine.clearLocalExpression();
        mExchangeEngine.clearOtherExpression();

        applyState(ExchangeState.INPUT);
        applyResultState(ExchangeState.INPUT);

        redisplayFormula(localInputView);
        redisplayOthFormula(otherInputView);
    }

    public void setLocalInputDown(String text, boolean isUp) {
        VLog.d(TAG, "setLocalInputDown:  isUping " + isFlashing);
        // A request to raise the inputs while flashing always marks an animation as pending. If
        // one is already running, no second start is made.
        if (isUp && isFlashing) {
            hasPendingAnimation = true;
            if (isAnimating) {
                return;
            }
            VLog.d(TAG, "setLocalInputDown:  start anim ");
            cacheViewSizes();
            // The animators are created once and reused. Both run from 1 to 0 over 300 ms and
            // report back to this activity.
            if (animScaleIn == null) {
                animScaleIn = ValueAnimator.ofFloat(1.0F, 0.0F);
                animScaleIn.setDuration((long) 300);
                animScaleIn.addListener(this);
                animScaleIn.addUpdateListener(this);
            }
            animScaleIn.start();

            if (animErrorIn == null) {
                animErrorIn = ValueAnimator.ofFloat(1.0F, 0.0F);
                animErrorIn.setDuration((long) 300);
                animErrorIn.addListener(this);
                animErrorIn.addUpdateListener(this);
            }
            animErrorIn.start();
        }
        // The flashing flag is cleared whether or not an animation started.
        isFlashing = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // The stored request code takes precedence over the one passed in
        if (preferences != null) {
            // When preferences are available, the stored "REQUEST_CODE" (default 1) replaces the
            // code passed in. A missing entry therefore counts as a local-side request.
            requestCode = preferences.getInt("REQUEST_CODE", 1);
        }
        // Request 0 updates the other currency and stores the "exchange" extra in exchangeLocal.
        // Request 1 updates the local currency from the same "other_*" extra keys and stores
        // "exchange" in exchangeOther. Other codes or result codes only refresh the view.
        if (requestCode == 0
                && resultCode == 1) {
            otherCurrency = data.getStringExtra("other_currency");
            otherCurrencyCode = data.getStringExtra("other_currency_code");
            otherCountryCode = data.getStringExtra("other_country_code");
            exchangeLocal = data.getStringExtra("exchange");
            queryExchange();
        } else if (requestCode == 1
                && resultCode == 1) {
            localCurrency = data.getStringExtra("other_currency");
            localCurrencyCode = data.getStringExtra("other_currency_code");
            localCountryCode = data.getStringExtra("other_country_code");
            exchangeOther = data.getStringExtra("exchange");
            queryExchange();
        }
        refreshView();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }
}
