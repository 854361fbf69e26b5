package com.vivo.calculator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;
import java.util.Locale;

import callback.ExchangeListener;

import currency.data.CurrencyDbHelper;

import formula.FormulaSymbols;
import formula.PasteFilter;

import sound.SoundPlayer;

import util.InputModeUtils;
import util.NumberTextUtils;
import util.ToastUtils;

import vivo.util.VLog;

public class ExchangeActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, CalculatorEngine.EngineListener,
        CalculatorEngine.OnKeyActionListener, ExchangeListener {
    public static boolean isAnimating;
    private static SoundPlayer sSoundPlayer;
    public static float sLocInputTop;
    public static float sOthInputTop;
    public static float sLocInputCurrentTop;
    public static float sOthInputCurrentTop;
    public static float sLocResultMargin;
    public static float sOthResultMargin;
    public static float sOthResultTop;
    public static float sLocResultTop;
    private static float sDownY;
    private static float sLastY;
    private static int sTotalHeight;
    private static int sOffsetHeight;
    private static int sContentHeight;
    public static boolean sInputMoved;
    private static AudioManager sAudioManager;
    private boolean mOthErrorShown;
    private boolean mIsLocalActive;
    private Handler mMyHandler;
    private ValueAnimator mUpMoveAnimator;
    private ValueAnimator mUpFadeAnimator;
    private ValueAnimator mLocUpAnimator;
    private String mInputAmount;
    private String mDisplayText;
    private ValueAnimator mLocDownAnimator;
    private ValueAnimator mDownMoveAnimator;
    private ValueAnimator mDownFadeAnimator;
    private ValueAnimator mResultAnimator;
    private ClipboardManager mClipboardManager;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private CalculatorEngine mEngine;
    private CalculatorEngine mExEngine;
    private SQLiteDatabase mDatabase;
    private InputTextView mExLocalEdit;
    private InputTextView mExOtherEdit;
    private CalculatorLocResult mLocResult;
    private CalculatorOthResult mOthResult;
    private boolean mLocShowResult;
    private boolean mOthShowResult;
    private TextView mHintText;
    private View mContentView;
    private TextView update_date_tv;
    private State mCurrentState;
    private State mExCurrentState;
    private boolean mLocErrorShown;
    private boolean mInitialized = false;
    private boolean mLocNeedAnimate = false;
    private boolean mOthNeedAnimate = false;
    private boolean mCanAnimate = true;
    private float mDownX = 0.0F;
    private float mDownYPos = 0.0F;
    private float mMoveX = 0.0F;
    private float mMoveY = 0.0F;
    private float mLastX = 0.0F;
    private float mLastYPos = 0.0F;
    private boolean mOtherIsUp = false;
    private boolean mOtherIsDown = false;
    private boolean mIsLocMoving = false;
    private boolean mIsOthMoving = false;
    private boolean mIsMoving = false;
    private String mUnprocessedChars = null;
    private boolean mPendingUpdate = false;
    private ForegroundColorSpan mUnprocessedSpan = new ForegroundColorSpan(-65536);
    private boolean mIsRefreshing = false;

    private enum State {
        INPUT,
        EVALUATE,
        INIT,
        INIT_FOR_RESULT,
        ANIMATE,
        RESULT,
        ERROR,
        MEMORY
    }

    private void deleteLocal(InputTextView view) {
        // A cursor at position 0 has nothing to its left to delete.
        if (view.getSelectionStart() <= 0) {
            return;
        }
        int numberStart;
        // In RESULT the cursor position is not used. The search starts from the end of the text,
        // so the number being edited is the last one.
        if (State.RESULT == mCurrentState) {
            numberStart = mEngine.findNumberStart(view.getTextString().length());
        } else {
            numberStart = mEngine.findNumberStart(view.getSelectionStart());
        }
        int oldLength = view.getTextString().length();
        String number = mEngine.getNumberAt(view.getSelectionStart());
        String separator = String.valueOf(FormulaSymbols.getNumberSeparator());
        // The separator is used as a regex by replaceAll. A bare "." would match every character
        // and strip the whole number.
        if (".".equals(separator)) {
            separator = "\\.";
        }
        if (!TextUtils.isEmpty(number)) {
            redisplayFormula(view);
            // This selects from the start of the number to the end, so the following inserts
            // replace that span instead of appending after it.
            view.updateSelection(numberStart, view.length());
            String digits = number.replaceAll(separator, "");
            if (mEngine.isNumber(digits)) {
                int count = digits.length();
                // Re-insert the remaining digits one by one so the formula is rebuilt
                for (int i = 0; i < count; i++) {
                    mEngine.insertToken(FormulaSymbols.toToken(mContext, String.valueOf(digits.charAt(i))),
                            view.getSelectionStart(), true);
                    redisplayFormula(view);
                }
                // If the rebuilt formula has the same length as before, the cursor is moved one
                // past the number start. Otherwise it stays at the number start.
                int cursor = oldLength == mEngine.getExpression(0L).toFormattedText(mContext).length()
                        ? numberStart + 1 : numberStart;
                view.applyFormula(mEngine.getExpression(0L).toFormattedText(mContext));
                onLocalInputChanged(mExLocalEdit);
                view.updateSelection(cursor, view.length());
            }
        }
    }

    private void deleteOther(InputTextView view) {
        if (view.getSelectionStart() <= 0) {
            return;
        }
        int numberStart;
        // This mirrors deleteLocal for the other-currency field, using the Ex variants of the
        // engine calls.
        if (State.RESULT == mExCurrentState) {
            numberStart = mExEngine.findExNumberStart(view.getTextString().length());
        } else {
            numberStart = mExEngine.findExNumberStart(view.getSelectionStart());
        }
        int oldLength = view.getTextString().length();
        String number = mExEngine.getExNumberAt(view.getSelectionStart());
        String separator = String.valueOf(FormulaSymbols.getNumberSeparator());
        if (".".equals(separator)) {
            separator = "\\.";
        }
        if (!TextUtils.isEmpty(number)) {
            // This always redisplays mExOtherEdit, whatever view was passed in. The only caller
            // shown passes that same field.
            redisplayExFormula(mExOtherEdit);
            view.updateSelection(numberStart, view.length());
            String digits = number.replaceAll(separator, "");
            if (mExEngine.isNumber(digits)) {
                int count = digits.length();
                // Re-insert the remaining digits one by one so the formula is rebuilt
                for (int i = 0; i < count; i++) {
                    mExEngine.insertExToken(FormulaSymbols.toToken(mContext, String.valueOf(digits.charAt(i))),
                            view.getSelectionStart(), true);
                    redisplayExFormula(view);
                }
                int cursor = oldLength == mExEngine.getExExpression(0L).toExFormattedText(mContext).length()
                        ? numberStart + 1 : numberStart;
                view.applyFormula(mExEngine.getExExpression(0L).toExFormattedText(mContext));
                onOtherInputChanged(mExOtherEdit);
                view.updateSelection(cursor, view.length());
            }
        }
    }

    /**
     * commit() writes synchronously and blocks until the preference is stored.
     */
    private void saveLocErrorState(boolean isError) {
        if (isError) {
            mEditor.putBoolean("LOC_ERROR_STATE", true);
        } else {
            mEditor.putBoolean("LOC_ERROR_STATE", false);
        }
        mEditor.commit();
    }

    private boolean isLocaleChanged() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // An empty language or country counts as a change, as does a missing stored value.
        // equalsIgnoreCase(null) returns false, which negates to true.
        return TextUtils.isEmpty(language) || TextUtils.isEmpty(country)
                || !language.equalsIgnoreCase(mSharedPreferences.getString("local_language", null))
                || !country.equalsIgnoreCase(mSharedPreferences.getString("local_country", null));
    }

    private void saveOthErrorState(boolean isError) {
        if (isError) {
            mEditor.putBoolean("OTH_ERROR_STATE", true);
        } else {
            mEditor.putBoolean("OTH_ERROR_STATE", false);
        }
        mEditor.commit();
    }

    /**
     * Returns true only for non-null text made of digits, '+', ASCII '-', U+2212 minus or
     * parentheses. An empty string passes. Operators such as × or ÷ make it false.
     */
    private boolean isNumericExpression(String text) {
        boolean result = false;
        if (text != null) {
            for (char ch : text.toCharArray()) {
                if (!NumberTextUtils.isNumber(String.valueOf(ch)) && !"-".equals(String.valueOf(ch))
                        && !"\u2212".equals(String.valueOf(ch)) && !"+".equals(String.valueOf(ch))
                        && !"(".equals(String.valueOf(ch)) && !")".equals(String.valueOf(ch))) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    private void refreshInputFocus() {
        if (mSharedPreferences.getBoolean("input_type", false)) {
            if (isLocalSelected()) {
                showLocalInput();
            } else {
                showOtherInput();
            }
        }
    }

    static boolean isOperator(char ch) {
        // This covers both the display symbols (−, ×, ÷) and their ASCII forms ('/', '*').
        return "+\u2212\u00d7\u00f7/*".indexOf(ch) != -1;
    }

    private float getHeightDiff() {
        return sTotalHeight - sOffsetHeight;
    }

    /**
     * Maps a stored state to the one to restore. Result-like states resume as INIT_FOR_RESULT, and
     * ERROR resumes as INIT, so an error is never restored directly. INPUT and EVALUATE are kept.
     * Anything else is logged and returned unchanged.
     */
    private State mapSavedState(State state) {
        switch (state) {
            case RESULT:
            case INIT_FOR_RESULT:
                return State.INIT_FOR_RESULT;
            case ERROR:
            case INIT:
                return State.INIT;
            case EVALUATE:
            case INPUT:
                break;
            default:
                VLog.e("DemoCalculator/ExchangeActivity", "Impossible saved state:" + state);
                break;
        }
        return state;
    }

    private void handleActionItem(ActionMode mode, MenuItem item, int which) {
        if (item != null) {
            int itemId = item.getItemId();
            // The two ids are resource ids. The first is the copy action and the second is the
            // paste action. Any other id is ignored, and the mode stays open.
            if (itemId != 2131231099) {
                if (itemId == 2131231101) {
                    String text = PasteFilter.filter(getClipboardText());
                    // which selects the target: 0 is the local input, 1 is the other input, 2 is
                    // the local result, and anything else is the other result. Paste only handles
                    // 0 and 1.
                    if (which == 0) {
                        pasteToLocal(text);
                    } else if (which == 1) {
                        pasteToOther(text);
                    }
                    mode.finish();
                }
            } else {
                if (which == 0) {
                    NumberTextUtils.copyInput(mExLocalEdit, mClipboardManager);
                } else if (which == 1) {
                    NumberTextUtils.copyInput(mExOtherEdit, mClipboardManager);
                } else if (which == 2) {
                    NumberTextUtils.copyLocResult(mLocResult, mClipboardManager);
                } else {
                    NumberTextUtils.copyOthResult(mOthResult, mClipboardManager);
                }
                mode.finish();
                ToastUtils.showToast(mContext, 2131755037);
            }
        }
    }

    private void setExState(State state) {
        VLog.d("DemoCalculator/ExchangeActivity", "setExState: " + state);
        // Re-setting the same state does nothing. Entering INPUT clears the other result only on a
        // real transition.
        if (this.mExCurrentState != state) {
            if (state == State.INPUT) {
                mOthResult.setContent(0, null);
                resetExResult();
            }
            this.mExCurrentState = state;
        }
    }

    private void cancelLocalEvaluation() {
        cancelIfEvaluating(true);
    }

    private void showLocError() {
        mLocErrorShown = true;
        State state = this.mCurrentState;
        // The error text is shown only while the local side is in ERROR or INIT. It is written
        // into the other input field as well.
        if (state == State.ERROR || state == State.INIT) {
            mLocResult.setText(mContext.getResources().getString(2131755164));
            mLocResult.setVisibility(View.VISIBLE);
            mExOtherEdit.setTextString(mContext.getResources().getString(2131755164));
        }
    }

    private void initMargins() {
        View localEdit = mExLocalEdit;
        if (localEdit != null && mExOtherEdit != null && mOthResult != null && mLocResult != null) {
            // Both the baseline and the current top start from the layout margin. Animations later
            // change only the current values.
            sLocInputCurrentTop = sLocInputTop = ((ViewGroup.MarginLayoutParams) localEdit.getLayoutParams()).topMargin;
            sOthInputCurrentTop = sOthInputTop = ((ViewGroup.MarginLayoutParams) mExOtherEdit.getLayoutParams()).topMargin;
            // The result's top is the input's top margin plus the input's height plus the result's
            // own top margin.
            sLocResultTop = ((ViewGroup.MarginLayoutParams) mExLocalEdit.getLayoutParams()).topMargin
                    + mExLocalEdit.getLayoutParams().height
                    + ((ViewGroup.MarginLayoutParams) mLocResult.getLayoutParams()).topMargin;
            sOthResultTop = ((ViewGroup.MarginLayoutParams) mExOtherEdit.getLayoutParams()).topMargin
                    + mExOtherEdit.getLayoutParams().height
                    + ((ViewGroup.MarginLayoutParams) mOthResult.getLayoutParams()).topMargin;
            sLocResultMargin = ((ViewGroup.MarginLayoutParams) mLocResult.getLayoutParams()).topMargin;
            sOthResultMargin = ((ViewGroup.MarginLayoutParams) mOthResult.getLayoutParams()).topMargin;
        }
    }

    private void cancelOtherEvaluation() {
        cancelIfEvaluatingEx(true);
    }

    // Rewrites every tan(x) (but not atan) as (sin(x)÷cos(x)), closing unbalanced brackets
    private String expandTan(String formula) {
        // Scans right to left so that rewriting a later tan( never shifts the indices still to be
        // visited. Starting at length-5 guarantees that the four characters "tan(" plus at least
        // one argument character fit.
        for (int start = formula.length() - 5; start >= 0; start--) {
            if (formula.charAt(start) == 't' && formula.charAt(start + 1) == 'a' && formula.charAt(start + 2) == 'n'
                    && formula.charAt(start + 3) == '('
                    && (start <= 0 || formula.charAt(start - 1) != 'a')) {
                int argStart = start + 4;
                // Depth counts the opening bracket of tan( itself, so the argument ends at the ')'
                // that brings depth back to 0.
                int depth = 1;
                for (int pos = argStart; pos < formula.length(); pos++) {
                    if (formula.charAt(pos) == '(') {
                        depth++;
                    }
                    if (formula.charAt(pos) == ')') {
                        if (--depth == 0) {
                            String argument = formula.substring(argStart, pos);
                            // The closing ')' at pos is kept by substring(pos) and closes the
                            // outer "(sin(". For example, "tan(x)" becomes "(sin(x)÷cos(x))".
                            formula = formula.substring(0, start) + "(sin(" + argument + ")\u00f7cos(" + argument + "))"
                                    + formula.substring(pos);
                            break;
                        }
                    } else if (pos == formula.length() - 1) {
                        StringBuilder builder = new StringBuilder(formula.substring(argStart, pos));
                        for (int i = 0; i < depth; i++) {
                            builder.append(')');
                        }
                        // Everything after start is replaced here, so any text after the
                        // argument's last character is dropped. The break ends the inner scan, and
                        // the outer loop goes on to earlier positions.
                        formula = formula.substring(0, start) + "(sin(" + builder + ")\u00f7cos(" + builder + "))";
                        break;
                    }
                }
            }
        }
        return formula;
    }

    private void onClearLocal() {
        cancelIfEvaluating(true);
        mEngine.clear();
        setState(State.INPUT);
    }

    private void getInput() {
        VLog.d("DemoCalculator/ExchangeActivity", "getInput: INPUT_TYPE = "
                + !mSharedPreferences.getBoolean("input_type", false));
        if (!mSharedPreferences.getBoolean("input_type", false)) {
            InputModeUtils.setInputMode(mContext, Boolean.FALSE);
            // When input_type is false, the field starts in exchange mode with a default amount of
            // 1.
            mDisplayText = mSharedPreferences.getString("exchange", null);
            mInputAmount = "1";
            applyExchangeInput();
        } else if (!isLocalSelected()) {
            showOtherInput();
        } else {
            showLocalInput();
        }
    }

    private void onClearOther() {
        cancelIfEvaluatingEx(true);
        mExEngine.clearEx();
        setExState(State.INPUT);
    }

    private String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        String script = Locale.getDefault().getScript();
        // Simplified Chinese always reports as "zh-CN", whatever the country. Every other locale
        // reports as language-country.
        if ("zh".equals(language) && "Hans".equals(script)) {
            VLog.d("DemoCalculator/ExchangeActivity", "getLanguage  ==" + language + "-" + script);
            return language + "-CN";
        }
        String country = Locale.getDefault().getCountry();
        VLog.d("DemoCalculator/ExchangeActivity", "getLanguage  ==" + language + "-" + country);
        return language + "-" + country;
    }

    private void onPrepareActionMenu(ActionMode mode, Menu menu, int which) {
        prepareActionMenu(getClipboardText(), mode, menu, which);
    }

    private void setMessage() {
        VLog.d("DemoCalculator/ExchangeActivity", "setMessage: ");
        // Debounce. A pending load message is dropped, and its in-flight tagged requests are
        // cancelled, before a new load is scheduled 500 ms later. Rapid calls therefore trigger
        // only one load.
        setRefreshState(0);
        Message message = mMyHandler.obtainMessage();
        message.what = 1;
        if (mMyHandler.hasMessages(1)) {
            mMyHandler.removeMessages(message.what);
            BBKCalculatorApplication.getInstance().getRequestManager().cancel("tag_load_exchange");
            BBKCalculatorApplication.getInstance().getRequestManager().cancel("tag_load_currencylist");
        }
        mMyHandler.sendMessageDelayed(message, 500L);
    }

    private void onDeleteLocal() {
        // A delete that only cancels a running evaluation consumes the key press.
        if (cancelIfEvaluating(false)) {
            VLog.d("DemoCalculator/ExchangeActivity", "onDeleteLocal,cancelIfEvaluating,return.");
            return;
        }
        State state = this.mCurrentState;
        State result = State.RESULT;
        if (state == result) {
            resetLocalFromResult(mIsLocalActive);
        } else {
            if (hasUnprocessedChars()) {
                String chars = this.mUnprocessedChars;
                // Pending unprocessed characters are removed one at a time before the formula
                // itself is touched. The substring assumes hasUnprocessedChars() means the string
                // is non-empty.
                this.mUnprocessedChars = chars.substring(0, chars.length() - 1);
            } else {
                deleteLocal(mExLocalEdit);
            }
            if (mEngine.getExpression(0L).isEmpty() && !hasUnprocessedChars()) {
                clearLocResult(mLocResult);
            }
        }
        setState(State.INPUT);
        onLocalInputChanged(mExLocalEdit);
        // mCurrentState was just set to INPUT, so this compares against RESULT and passes whenever
        // the text parses as a number.
        if (this.mCurrentState != result && NumberTextUtils.isNumber(mExLocalEdit.getTextString())) {
            updateLocalInput(mExLocalEdit.getTextString(), true);
        }
    }

    private void onDeleteOther() {
        if (cancelIfEvaluatingEx(false)) {
            VLog.d("DemoCalculator/ExchangeActivity", "onDeleteOther,cancelIfEvaluatingEx,return.");
            return;
        }
        State state = this.mExCurrentState;
        State result = State.RESULT;
        if (state == result) {
            resetOtherFromResult(mIsLocalActive);
        } else {
            if (hasUnprocessedChars()) {
                String chars = this.mUnprocessedChars;
                this.mUnprocessedChars = chars.substring(0, chars.length() - 1);
            } else {
                deleteOther(mExOtherEdit);
            }
            if (mExEngine.getExExpression(0L).isExEmpty() && !hasUnprocessedChars()) {
                clearOthResult(mOthResult);
            }
        }
        setExState(State.INPUT);
        onOtherInputChanged(mExOtherEdit);
        if (this.mExCurrentState != result && NumberTextUtils.isNumber(mExOtherEdit.getTextString())) {
            updateOtherInput(mExOtherEdit.getTextString(), true);
        }
    }

    private void onEquals(boolean isTouch) {
        VLog.d("DemoCalculator/ExchangeActivity", "onEquals: isTouch == " + isTouch);
        if (mIsLocalActive) {
            // The returned text is discarded, so this call has no visible effect.
            mExLocalEdit.getTextString();
            VLog.d("DemoCalculator/ExchangeActivity", "onEquals: mCurrentState == " + mCurrentState);
            if (mCurrentState == State.INPUT) {
                // Leftover unprocessed characters make the expression invalid. EVALUATE is set
                // first so the error path sees an evaluation in progress.
                if (hasUnprocessedChars()) {
                    setState(State.EVALUATE);
                    onEvaluateError(0L, 2131755170);
                } else if (mEngine.getExpression(0L).isEvaluable()) {
                    setState(State.EVALUATE);
                    mEngine.evaluate(0L, this, mLocResult);
                }
            } else if (!isTouch) {
                showLocError();
            } else {
                mLocResult.setText(null);
            }
        } else {
            VLog.d("DemoCalculator/ExchangeActivity", "onEquals: mExCurrentState == " + mExCurrentState);
            mExOtherEdit.getTextString();
            if (mExCurrentState == State.INPUT) {
                if (hasUnprocessedChars()) {
                    setExState(State.EVALUATE);
                    onEvaluateError(0L, 2131755170);
                } else if (mExEngine.getExExpression(0L).isExEvaluable()) {
                    setExState(State.EVALUATE);
                    mExEngine.evaluateEx(0L, this, mOthResult);
                }
            } else if (!isTouch) {
                showOthError();
            } else {
                mOthResult.setText(null);
            }
        }
    }

    private void showOthError() {
        mOthErrorShown = true;
        State state = this.mExCurrentState;
        if (state == State.ERROR || state == State.INIT) {
            mOthResult.setVisibility(View.VISIBLE);
            mExLocalEdit.setTextString(mContext.getResources().getString(2131755164));
        }
    }

    private void handleLoadMessage(Message message) {
        // Messages that arrive after the handler has been dropped are ignored.
        if (mMyHandler == null) {
            return;
        }
        if (message.what == 1) {
            loadExchangeRates();
        }
    }

    public boolean isSoundEnabled() {
        SoundPlayer player = sSoundPlayer;
        return player != null && player.isReady();
    }

    public void setOtherInputUp(String text, boolean animate) {
        VLog.d("DemoCalculator/ExchangeActivity", "setOtherInputUp:  ");
        // Animates only when it is not already up, or when a re-animation was requested.
        // sInputMoved is set even if an animation is already running and this one is skipped.
        if (animate && (!mOtherIsUp || mOthNeedAnimate)) {
            sInputMoved = true;
            if (isAnimating) {
                return;
            }
            prepareAnimation();
            // Animators are created lazily and reused, so their listeners are attached only once.
            if (mUpMoveAnimator == null) {
                (mUpMoveAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(300L);
                mUpMoveAnimator.addListener(this);
                mUpMoveAnimator.addUpdateListener(this);
            }
            mUpMoveAnimator.start();
            if (mUpFadeAnimator == null) {
                (mUpFadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(300L);
                mUpFadeAnimator.addListener(this);
                mUpFadeAnimator.addUpdateListener(this);
            }
            mUpFadeAnimator.start();
        }
        // The flags are updated even when no animation runs, so a later call can see the new
        // position.
        mOtherIsUp = true;
        mOtherIsDown = false;
    }

    public void setOtherInputDown(String text, boolean animate) {
        // Moving down requires the field to be up, not already down, and non-empty text.
        if (animate && mOtherIsUp && !mOtherIsDown && !TextUtils.isEmpty(text)) {
            sInputMoved = true;
            if (isAnimating) {
                return;
            }
            prepareAnimation();
            if (mDownMoveAnimator == null) {
                (mDownMoveAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(300L);
                mDownMoveAnimator.addListener(this);
                mDownMoveAnimator.addUpdateListener(this);
            }
            mDownMoveAnimator.start();
            if (mDownFadeAnimator == null) {
                (mDownFadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(300L);
                mDownFadeAnimator.addListener(this);
                mDownFadeAnimator.addUpdateListener(this);
            }
            mDownFadeAnimator.start();
        }
        mOtherIsDown = true;
        mOtherIsUp = false;
        // Null or empty text clears both results, whether or not an animation ran.
        if (text == null || "".equals(text)) {
            clearResults();
        }
        // Without animation, the text is set directly. This is skipped while another animation is
        // running, so the running one is not disturbed.
        if (!animate && !"".equals(text)) {
            if (isAnimating) {
                return;
            }
            mExOtherEdit.setTextString(text);
        }
    }

    /**
     * Synchronized so concurrent callers do not race on mDatabase. The database is fetched from
     * the helper on every call.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return mDatabase = CurrencyDbHelper.getInstance(mContext).getWritableDatabase();
    }

    public void setHintText(String text) {
        TextView hintText = mHintText;
        if (hintText != null) {
            hintText.setText(text);
            mHintText.setVisibility(View.VISIBLE);
        }
    }

    public void playSound(int soundId) {
        if (sSoundPlayer != null) {
            int ringerMode = sAudioManager.getRingerMode();
            VLog.d("DemoCalculator/ExchangeActivity", "ringerMode:" + ringerMode);
            // A sound plays only in normal ringer mode. Silent and vibrate suppress it.
            if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                sSoundPlayer.play(soundId);
            }
        }
    }

    public void setUpAnimation(boolean animate) {
        if (mIsLocalActive) {
            if (!mExLocalEdit.hasFocus() && mSharedPreferences.getBoolean("input_type", false)) {
                VLog.d("DemoCalculator/ExchangeActivity", "setUpAnimation: mExLocalEdit.requestFocus()");
                mExLocalEdit.requestFocus();
            }
            checkLocal: {
                if (!TextUtils.isEmpty(mExLocalEdit.getTextString())
                        && !NumberTextUtils.isNumber(mExLocalEdit.getTextString().replace(",", ""))) {
                    State state = this.mCurrentState;
                    // This condition is always true, because a state cannot equal both values. In
                    // practice only mLocShowResult decides whether to skip the mLocNeedAnimate
                    // check.
                    if ((state != State.RESULT || state != State.INIT_FOR_RESULT) && mLocShowResult) {
                        break checkLocal;
                    }
                }
                if (!mLocNeedAnimate) {
                    return;
                }
            }
            // mCanAnimate is false while the input is moved up and the result is forced visible at
            // full alpha.
            mCanAnimate = false;
            mLocResult.setAlpha(1.0F);
            mLocResult.setVisibility(View.VISIBLE);
            setLocalInputUp(mExLocalEdit.getTextString(), animate);
            mLocResult.setAlpha(1.0F);
            mLocNeedAnimate = false;
            mCanAnimate = true;
        } else {
            if (!mExOtherEdit.hasFocus() && mSharedPreferences.getBoolean("input_type", false)) {
                mExOtherEdit.requestFocus();
            }
            checkOther: {
                if (!TextUtils.isEmpty(mExOtherEdit.getTextString())
                        && !NumberTextUtils.isNumber(mExOtherEdit.getTextString().replace(",", ""))) {
                    State state = this.mExCurrentState;
                    if ((state != State.RESULT || state != State.INIT_FOR_RESULT) && mOthShowResult) {
                        break checkOther;
                    }
                }
                if (!mOthNeedAnimate) {
                    return;
                }
            }
            mCanAnimate = false;
            mOthResult.setAlpha(1.0F);
            mOthResult.setVisibility(View.VISIBLE);
            setOtherInputUp(mExOtherEdit.getTextString(), animate);
            mOthResult.setAlpha(1.0F);
            mOthNeedAnimate = false;
            mCanAnimate = true;
        }
    }

    public void updateDateText() {
        Long updateDate = mSharedPreferences.getLong("update_date", 0L);
        // The text is never empty, because a missing date still formats as "0". In practice only
        // the view null check decides.
        if (!TextUtils.isEmpty("" + updateDate) && update_date_tv != null) {
            String updateDateText = getTimeFormat(updateDate);
            update_date_tv.setText(updateDateText);
        }
    }

    public void setRefreshing(boolean refreshing) {
        mIsRefreshing = refreshing;
    }

    void redisplayExFormula(InputTextView view) {
        SpannableStringBuilder builder = mExEngine.getExExpression(0L).toExFormattedText(mContext);
        VLog.d("DemoCalculator/ExchangeActivity", "redisplayExFormula:  formula == " + builder);
        VLog.d("DemoCalculator/ExchangeActivity", "redisplayExFormula:  mUnprocessedChars == " + this.mUnprocessedChars);
        String unprocessedChars = this.mUnprocessedChars;
        if (unprocessedChars != null) {
            // 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Unprocessed characters are appended after the
            // formula in the unprocessed color (red, -65536 = 0xFFFF0000).
            builder.append(unprocessedChars, mUnprocessedSpan, 33);
        }
        mDisplayText = "" + builder;
        // In RESULT the view is left unchanged, but mDisplayText is still updated.
        if (mExCurrentState != State.RESULT) {
            view.showFormula(builder);
        }
    }
}
