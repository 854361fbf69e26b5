/*
 * Runs a two-row currency converter. The local row and the other row each have an input field, a
 * result line, a CalculatorEngine (calculatorController or exchangeController) and a state value
 * (currentState or otherState), and that state decides how keys, deletion, equals and saving
 * behave. A key press arrives through exchangeClickListener and is appended to the focused row's
 * engine. The opposite row is then rebuilt by feeding currentInput, the other rate divided by the
 * local rate, together with the typed amount into the other engine key by key. Rates come from two
 * Volley requests, first the currency list and then the rates, which write the currency database
 * and preferences. onPause, onResume and onCreate save and restore the per-row states, texts and
 * flags through SharedPreferences.
 */
package com.vivo.calculator;

import app.sound.AnimationHelper;
import listener.ExchangeListener;
import app.calculator.report.StatisticsReporter;
import app.calculator.util.ExchangeUtils;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torviria.widget.blank.VBlankView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;
import com.vivo.calculator.keybord.ColorExButton;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import vivo.util.VLog;
import app.calculator.ui.KeyMapper;
import app.calculator.ui.StringUtils;
import app.calculator.util.ReflectUtils;
import app.calculator.util.CalculatorUtils;
import android.content.ActivityNotFoundException;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MenuItem;
import app.calculator.util.AnimatorUtils;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import java.text.NumberFormat;
import java.util.Locale;
import api.JsonRequest;
import api.RequestUrls;
import api.ResponseListener;
import currency.data.CurrencyDataUtils;
import currency.data.CurrencyDbHelper;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import app.calculator.util.FfpmUtils;
import app.calculator.util.FormulaUtils;
import android.content.ContentValues;
import com.vivo.calculator.entry.CurrencyEntry;
import com.vivo.calculator.entry.ExchangeEntry;
import com.vivo.calculator.helper.CountryProvide;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;
import android.os.Message;
import java.util.ArrayList;
import expression.ExpressionEvaluator;
import expression.ExchangeException;
import android.content.ClipData;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import com.vivo.calculator.exchangelist.CountryList;
import app.calculator.util.ThemeUtils;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Two-pane currency converter screen. The local and other panes each have their own input, result
 * view, engine and animators, and the fields below are kept as parallel pairs for the two panes.
 *
 * Currency exchange screen with two rows, a local input and result above and an other-currency
 * input and result below. The class acts as its own listener for touches, clicks and every
 * animator it holds, so each animation callback tells animators apart by identity.
 *
 * 汇率转换界面，负责双向货币计算、键盘交互及结果刷新。
 */
public class ExchangeActivity extends Activity implements View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, CalculatorEngine.EngineListener, CalculatorEngine.OnKeyActionListener, ExchangeListener {
    /**
     * This is static, so it is shared by every instance of this activity. It is set true on every
     * animation frame and cleared when any animator ends.
     *
     * Static, so its value is shared by every instance of this activity. The equals and delete
     * keys are ignored while it is true.
     */
    public static boolean isAnimating;
    /**
     * Static sound helper, so one instance is shared by every activity instance.
     * playRhythmIfEnabled creates it and starts loading, cancelPendingRequest releases it and
     * resets it to null, and playSound does nothing while it is null.
     */
    private static AnimationHelper animationHelper;
    /**
     * Static conversion rate string, equal to exchangeOther divided by exchangeLocal as computed
     * by computeExchange. Each rebuild of the opposite row feeds this string in as keys. When it
     * is empty, insertExchangeResult and insertOthToExchange clear the target row and stop there.
     */
    public static String currentInput = "";
    /**
     * Holds the local result view's top margin, set in initMargins. onAnimationStart subtracts
     * half of it when working out how far the local input travels up.
     */
    public static float animStartX;
    /**
     * Holds the other result view's top margin, set in initMargins. It is used with half its value
     * in the other row's travel calculation, the same way animStartX is used for the local row.
     */
    public static float animStartY;
    public static float animEndX;
    public static float animEndY;
    public static float animStartScale;
    public static float animEndScale;
    public static float animStartAlpha;
    public static float animEndAlpha;
    private static float resultTextStartX;
    private static float resultTextStartY;
    private static float resultTextEndX;
    private static float resultTextEndY;
    private static float resultTextStartScale;
    private static float resultTextEndScale;
    private static int screenWidth;
    private static int screenHeight;
    private static int statusBarHeight;
    private static int navigationBarHeight;
    private static int keyboardHeight;
    public static boolean keyRepeatActive;
    /**
     * Fetched in onCreate and read by playSound, which checks the ringer mode before each sound.
     */
    private static AudioManager audioManager;
    private View bottomView;
    /**
     * Error flag for the other row. showOthError sets it, resetAll and a key typed into the other
     * row clear it, onPause saves it as OTH_ERROR_STATE, and loadInputData reads it back.
     * resetLocalInput and onExError use it to choose between the error string and an empty field.
     */
    private boolean hasRhythmPlayed;
    private RelativeLayout localLayout;
    /**
     * True while the local row has input focus. onCreate reads it from the focus preference and
     * onTouch switches it. Most paired methods branch on it to decide which row is typed into and
     * which one is rebuilt from the rate.
     */
    private boolean isLocalInput;
    private RelativeLayout otherLayout;
    private RelativeLayout keyboardLayout;
    /**
     * Pull-to-refresh header container. setRefreshPaddingTop and stopRefreshLayout both skip it
     * when it is null.
     */
    private RefreshLinearLayout refreshLayout;
    private ValueAnimator localInputScaleAnimator;
    /**
     * Display name of the local currency, shown in localLabel. It is read from preferences and
     * then replaced by list matches in restoreRateSelection, by picker results in
     * onActivityResult, or by the US and CN fallback setters.
     */
    private String localCurrency;
    private ValueAnimator localInputTranslateAnimator;
    // Currency pairs and exchange rates
    private String otherCurrency;
    private ValueAnimator localInputAlphaAnimator;
    /**
     * Country code used to find the local currency in the list. restoreRateSelection compares it
     * with each entry's newline-separated codes. getCountry fills it when it or otherCountryCode
     * is empty.
     */
    private String localCountryCode;
    private ValueAnimator localResultScaleAnimator;
    /**
     * Country code used to find the other currency in the list, filled and compared the same way
     * as localCountryCode.
     */
    private String otherCountryCode;
    private ValueAnimator localResultTranslateAnimator;
    private String baseCurrencyCode;
    private ValueAnimator localResultAlphaAnimator;
    private String localCurrencyName;
    private ValueAnimator localColorAnimator;
    private String localExpression;
    private ValueAnimator localBounceAnimator;
    private String otherExpression;
    private ValueAnimator otherInputScaleAnimator;
    private String otherCurrencyName;
    private ValueAnimator otherInputTranslateAnimator;
    private String rateDate;
    private ValueAnimator otherInputAlphaAnimator;
    private ValueAnimator otherResultScaleAnimator;
    private ValueAnimator otherResultTranslateAnimator;
    private ValueAnimator otherResultAlphaAnimator;
    private ValueAnimator otherColorAnimator;
    private ValueAnimator otherBounceAnimator;
    private ClipboardManager clipboardManager;
    private boolean clipboardChanged;
    private Intent launchIntent;
    // General resources
    private Context context;
    private RelativeLayout bottomContainer;
    private ColorExButton deleteButton;
    private ColorExButton clearButton;
    private ViewStub errorStub;
    private ViewStub bottomStub;
    private VToolbar toolbar;
    boolean isPortrait;
    boolean isInMultiWindow;
    private ColorExButton equalsButton;
    private TextView localCurrencyText;
    private boolean hasNetwork;
    private TextView otherCurrencyText;
    private boolean isRefreshing;
    private TextView otherNameText;
    private TextView rateText;
    private View clickedView;
    private boolean isUpdating;
    /**
     * Calculation state of the local row. applyState changes it, the evaluation callbacks read it,
     * and saveLocalState stores its ordinal so restoreLocalDisplay can bring it back.
     */
    private ExchangeState currentState;
    /**
     * Blank error view inflated from local_blank_stub by showLocalBlankView. Its retry button
     * hides it and schedules a reload through setMessage.
     */
    private VBlankView blankView;
    private String localSymbol;
    /**
     * Calculation state of the other row. setExState changes it and saveOtherState stores its
     * ordinal.
     */
    private ExchangeState otherState;
    private VBlankView errorBlankView;
    private String otherSymbol;
    private String[] localCurrencies;
    private String[] otherCurrencies;
    private View topView;
    private String defaultCurrency;
    /**
     * One-shot flag. onTouch sets it before issuing equals on the local row, so that onEvaluate
     * skips switching the other result view to input mode. The click listener, resetInputStates
     * and onEvaluate clear it.
     */
    private boolean isLocalRequested;
    private boolean calcLocked = false;
    /**
     * Scroll container whose pull-down gesture calls refreshOnResume. stopNestedRefresh ends its
     * spinner.
     */
    private NestedScrollRefreshLoadMoreLayout nestedRefreshLayout = null;
    private RefreshHeaderLayout refreshHeader = null;
    private View otherErrorRootView = null;
    private View otherBottomSpacer = null;
    /**
     * Rate string for the local currency. It is loaded from preferences and replaced by rate
     * responses or picker results. computeExchange divides exchangeOther by it.
     */
    private String exchangeLocal = "";
    /**
     * Rate string for the other currency, the dividend in computeExchange.
     */
    private String exchangeOther = "";
    private String exchangeText = "";
    /**
     * Non-null only while the locale receiver is registered. registerLocaleReceiver checks it so
     * the receiver is not registered twice, and unregisterReceivers resets it.
     */
    private ExchangeReceiver localeReceiver = null;
    private ExchangeUtils prefsHelper = new ExchangeUtils();
    /**
     * True while a selection action mode is open on the local input. checkErrorReset then treats
     * the next key as a full reset, so a key typed over a selected input starts both rows from
     * scratch.
     */
    private boolean localDirty = false;
    /**
     * Same as localDirty, for the other input's selection action mode.
     */
    private boolean otherDirty = false;
    private View pendingView = null;
    private boolean firstLoad = true;
    private boolean isLocalUping = false;
    private boolean fadeEnabled = true;
    /**
     * Returned by isDirty() and set by setLocalUpdating and resumeOtherState.
     */
    private boolean isDirty = false;
    /**
     * Returned by isLocked() and set by setOtherUpdating and resumeLocalState.
     */
    private boolean isLocked = false;
    /**
     * Counts how many rows restoreRateSelection has matched to a currency. loadCurrencyList resets
     * it to 0 before each list request. Once it reaches 2, both rows are matched and later entries
     * are ignored.
     */
    private int errorCount = 0;
    String lastError = null;
    /**
     * Engine memory callbacks. State changes are only logged and memory operations are ignored.
     */
    private final CalculatorEngine.MemoryListener memoryListener = new CalculatorEngine.MemoryListener() {
        @Override
        public void onMemoryStateChanged() {
            VLog.d("BBKCalculator/ExchangeActivity", "onMemoryStateChanged: ");
        }

        @Override
        public void onMemoryOperation(int titleResId, int messageResId, int buttonResId, String tag) {
        }
    };
    /**
     * One-shot flag. onTouch sets it before evaluating the other row for a tap on the local input.
     * onExEvaluate then leaves the local result line alone and clears the flag.
     */
    private boolean isMemoryPending = false;
    private boolean isMemoryBusy = false;
    private float touchStartX = 0.0f;
    private float localOffsetY = 0.0f;
    private float locResultTextOffset = 0.0f;
    private float mLocOffset = 0.0f;
    private float locResultTravelY = 0.0f;
    private float otherOffsetY = 0.0f;
    private float othResultTextOffset = 0.0f;
    private float othOffset = 0.0f;
    private float alphaStart = 0.0f;
    private float alphaEnd = 0.0f;
    private float othResultTravelY = 0.0f;
    private float localScale = 0.0f;
    private float otherScale = 0.0f;
    private float localTextSize = 0.0f;
    private float otherTextSize = 0.0f;
    private float localResultTextSize = 0.0f;
    private float otherResultTextSize = 0.0f;
    private int clickCount = 0;
    private int longClickCount = 0;
    /**
     * Set in onCreate from the saved IS_EQUP flag through setLocalEqualsEnabled.
     * showOtherResultAnimation runs its animators only while it is true, and then clears it.
     */
    private boolean isBouncing = false;
    private boolean isResultAnimating = false;
    /**
     * True while the local input is raised with a result line below it. setLocalInputUp sets it,
     * setLocalInputDown and setLocalResultText clear it, and onResume restores it from LOCAL_UP.
     */
    private boolean isFlashing = false;
    private boolean isError = false;
    private boolean isOtherError = false;
    private boolean isOtherInputUp = false;
    private boolean pasteRequested = false;
    /**
     * Keypad click handler, handed out through getClickListener. It sends each key to the focused
     * row and then rebuilds the opposite row from currentInput.
     */
    public View.OnClickListener exchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExchangeActivity.this.clickedView = v;
            ExchangeActivity.this.resetInputStates();
            ExchangeActivity.keyRepeatActive = false;
            ExchangeActivity.this.setButtonsEnabled(true);
            int id = v.getId();
            // Equals, delete and clear are handled in the trailing else branches. Every other id
            // is treated as an input key.
            if (id != R.id.e_eq) {
                if (id != R.id.e_del) {
                    if (id != R.id.e_clr) {
                        VLog.d("BBKCalculator/ExchangeActivity", "onClick: default == " + ExchangeActivity.this.hasPendingClip());
                        ExchangeActivity.this.logKeyClick(id);
                        // Any evaluation still running in either engine is cancelled before new
                        // input reaches them.
                        ExchangeActivity.this.cancelIfEvaluating(false);
                        ExchangeActivity.this.cancelIfEvaluatingEx(false);
                        ExchangeActivity.this.checkErrorReset();
                        // With input_type false the screen still shows the default one-unit
                        // conversion. The first real key wipes both rows and both expressions, so
                        // typing starts from an empty field.
                        if (!ExchangeActivity.this.preferences.getBoolean("input_type", false)) {
                            ExchangeActivity.this.resetAll();
                            ExchangeActivity.this.localInputView.setTextString("");
                            ExchangeActivity.this.otherInputView.setTextString("");
                            ExchangeActivity.this.localExpression = "";
                            ExchangeActivity.this.otherExpression = "";
                            if (ExchangeActivity.this.isLocalInput()) {
                                ExchangeActivity.this.focusLocalInput();
                            } else {
                                ExchangeActivity.this.focusOtherInput();
                            }
                        }
                        // From here on the screen counts as user input. Clear and delete become
                        // active, and onResume stops resetting to the default conversion.
                        ExchangeUtils.saveInputType(ExchangeActivity.this.context, Boolean.TRUE);
                        // The other row is the typing target. Its error flag is cleared, and the
                        // local row is rebuilt after the key.
                        if (!ExchangeActivity.this.isLocalInput) {
                            ExchangeActivity.this.hasRhythmPlayed = false;
                            // While unprocessed pasted characters are pending, the key is not sent
                            // to the engine.
                            if (!ExchangeActivity.this.hasPendingClip()) {
                                VLog.d("BBKCalculator/ExchangeActivity", "onClick: other input " + KeyMapper.isSpecialInputKey(id));
                                // Special keys leave the row where it is. Other keys raise the
                                // other input so its result line has room, unless it is raised
                                // already.
                                if (!KeyMapper.isSpecialInputKey(id)) {
                                    ExchangeActivity exchangeActivity = ExchangeActivity.this;
                                    exchangeActivity.setOtherInputUp(exchangeActivity.otherInputView.getTextString(), true);
                                }
                                // The 00 key is passed to the engine twice, and each pass is
                                // followed by a redisplay and evaluation.
                                if (id == R.id.digit_00) {
                                    ExchangeActivity.this.handleOtherButton(id, true);
                                    ExchangeActivity exchangeActivity2 = ExchangeActivity.this;
                                    exchangeActivity2.handleInputTextChanged(exchangeActivity2.otherInputView);
                                }
                                ExchangeActivity.this.handleOtherButton(id, true);
                                ExchangeActivity exchangeActivity3 = ExchangeActivity.this;
                                exchangeActivity3.handleInputTextChanged(exchangeActivity3.otherInputView);
                                // The local row is rebuilt from the new other-row text and the
                                // rate.
                                ExchangeActivity.this.insertOthToExchange(ExchangeActivity.currentInput);
                            }
                        } else {
                            // The local row is the typing target. The one-shot equals flag is
                            // cleared, and the other row is rebuilt after the key.
                            ExchangeActivity.this.isLocalRequested = false;
                            if (!ExchangeActivity.this.hasPendingClip()) {
                                VLog.d("BBKCalculator/ExchangeActivity", "onClick: local input " + KeyMapper.isSpecialInputKey(id));
                                if (!KeyMapper.isSpecialInputKey(id)) {
                                    ExchangeActivity exchangeActivity4 = ExchangeActivity.this;
                                    exchangeActivity4.setLocalInputUp(exchangeActivity4.localInputView.getTextString(), true);
                                }
                                if (id == R.id.digit_00) {
                                    ExchangeActivity.this.handleLocalButton(id, true);
                                    ExchangeActivity exchangeActivity5 = ExchangeActivity.this;
                                    exchangeActivity5.onInputChanged(exchangeActivity5.localInputView);
                                }
                                ExchangeActivity.this.handleLocalButton(id, true);
                                ExchangeActivity exchangeActivity6 = ExchangeActivity.this;
                                exchangeActivity6.onInputChanged(exchangeActivity6.localInputView);
                                // The other row is rebuilt from the new local text and the rate.
                                ExchangeActivity.this.insertExchangeResult(ExchangeActivity.currentInput);
                                VLog.d("BBKCalculator/ExchangeActivity", "onClick: mLocResultText == " + ExchangeActivity.this.localResultView.getTextString());
                            }
                        }
                    } else if (!ExchangeActivity.this.preferences.getBoolean("input_type", false)) {
                        VLog.d("BBKCalculator/ExchangeActivity", "onClick: e_clr\uff0cdefault status\uff0creturn.");
                    } else {
                        ExchangeActivity.this.resetAll();
                        StatisticsReporter.getInstance().reportEvent(23);
                    }
                } else if (!ExchangeActivity.this.preferences.getBoolean("input_type", false)) {
                    VLog.d("BBKCalculator/ExchangeActivity", "e_del,default status\uff0creturn.");
                } else if (ExchangeActivity.isAnimating) {
                    VLog.d("BBKCalculator/ExchangeActivity", "click e_del , IS_ANIMATION_PLAYING , return.");
                } else {
                    // Error leftovers are cleared first, so a delete on a row next to an error
                    // starts clean.
                    ExchangeActivity.this.checkErrorReset();
                    if (ExchangeActivity.this.isLocalInput) {
                        ExchangeActivity.this.isLocalRequested = false;
                        ExchangeActivity.this.onDeleteLocal();
                        ExchangeActivity.this.insertExchangeResult(ExchangeActivity.currentInput);
                    } else {
                        ExchangeActivity.this.hasRhythmPlayed = false;
                        ExchangeActivity.this.onDeleteOther();
                        ExchangeActivity.this.insertOthToExchange(ExchangeActivity.currentInput);
                    }
                    StatisticsReporter.getInstance().reportEvent(22);
                }
            } else if (ExchangeActivity.isAnimating) {
                VLog.d("BBKCalculator/ExchangeActivity", "click e_eq , IS_ANIMATION_PLAYING , return.");
            } else {
                ExchangeActivity.this.onEquals(false);
                StatisticsReporter.getInstance().reportEvent(24);
            }
        }
    };
    /**
     * Red span that redisplayFormula appends the unprocessed characters with, so pending input
     * stands out after the formula.
     */
    private ForegroundColorSpan errorColorSpan = new ForegroundColorSpan(Color.RED);
    /**
     * Set when a locale broadcast arrives. onDestroy saves the currency settings only in that
     * case.
     */
    private boolean isExchangeReceived = false;
    /**
     * Registered for the user-present, screen-off and screen-on actions, but it reacts only to
     * screen-off. It turns off the show-when-locked mode that onCreate turns on.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            VLog.d("BBKCalculator/ExchangeActivity", "mScreenReceiver action = " + action);
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                ExchangeActivity.this.setShowWhenLocked(false);
            }
        }
    };
    /**
     * Set by setButtonsEnabled. reportExchangeUsage reports the currency pair while it is true and
     * then clears it.
     */
    private boolean exchangeFailed = false; //统计是否使用了货币转换计算
    public static boolean countFlag;
    public static float baseTextSizeLarge;
    public static float baseTextSizeSmall;
    /**
     * Static text size of the local input. cacheViewSizes reads the current size, onAnimationStart
     * replaces it with the computed or maximum size for the text, and the update callback divides
     * by it to get the scale.
     */
    private static float inputTextSize;
    /**
     * Static text size of the other input, used by the other row's animators the same way
     * inputTextSize is used for the local row.
     */
    private static float bottomTextWidth;
    /**
     * Reference size read from the unit_convert_result_textsize dimension, the size the other
     * input's text shrinks to when raised.
     */
    private static float bottomBaseWidth;
    /**
     * Reference size from the same dimension for the local row. The local input's text shrinks
     * toward it when raised.
     */
    private static float exchangeTextSize;
    /**
     * Text size of the other result line, restored at the end of the animators that change it.
     */
    private static float othResultTextSize;
    /**
     * Text size of the local result line, restored at the end of the animators that change it.
     */
    private static float locResultTextSize;
    /**
     * Layout height of the local result view, captured by cacheViewSizes and written back when its
     * animators end.
     */
    private static int locResultHeight;
    private static int othResultHeight;
    /**
     * Layout height of the local input, used in every local travel-distance formula.
     */
    private static int localInputHeight;
    private View calcContainer;
    private boolean shouldNeedComputeStatus;
    private RelativeLayout localCurrencyLayout;
    private RelativeLayout keypadLayout;
    private RelativeLayout resultLayout;
    /**
     * Runs from 1 to 0 to lower the local input in setLocalInputDown, replaying the raise formulas
     * backwards. When it ends, the input width goes back to containerWidth.
     */
    private ValueAnimator animScaleIn;
    /**
     * Lowering animator for the other input, the counterpart of animScaleIn. When it ends, the
     * other input width goes back to containerWidth.
     */
    private ValueAnimator animScaleOut;
    // Animators
    private ValueAnimator animFadeIn;
    /**
     * Text restored into the other input by restoreInputViews. It is set to "1" for the default
     * conversion, read from other_input in restoreDisplay, and overwritten by redisplayFormula.
     */
    private String displayTextN;
    /**
     * Text restored into the local input by restoreInputViews. For the default conversion it holds
     * the rate.
     */
    private String displayTextO;
    /**
     * Default shared preferences holding the currency picks, rates, per-row states, texts and
     * flags. onResume creates it again if it is null.
     */
    private SharedPreferences preferences;
    private RelativeLayout bottomLayout;
    // Engine controllers
    private CalculatorEngine calculatorController;
    /**
     * Engine of the other row, used through its Exchange methods with index 0.
     */
    private CalculatorEngine exchangeController;
    private ColorExButton btnEquals;
    private ColorExButton btnClear;
    private ColorExButton btnDelete;
    private InputTextView localInputView;
    private InputTextView otherInputView;
    /**
     * Result line under the local input. It receives the engine's results and errors, and its text
     * is copied into the input when a result is accepted.
     */
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;
    private TextView localLabel;
    private TextView otherLabel;
    private TextView localCodeLabel;
    private TextView otherCodeLabel;
    /**
     * Message line for network and update problems. setHintText shows it and a successful rate
     * load hides it.
     */
    private TextView hintText;
    // Exchange Views
    private View contentView;
    /**
     * Shows the time of the last rate update as formatted by getTimeFormat.
     */
    private TextView mUpdateDateView;
    private boolean emptyInputFlag;
    /**
     * The error string resource. formatNumber and evaluateExpression return it for values that
     * cannot be shown, and onTouch compares an input against it to detect a row showing an error.
     */
    private String defaultResult;
    private View keyboardView;
    private String updateDate = "";
    private float bottomScale = 0;
    private float bottomTravelY = 0;
    private float mAlpha = 0;
    /**
     * Characters entered but not yet accepted by the engine. While it is non-empty, evaluation is
     * replaced by a touch call and equals reports a syntax error. Each row's save writes it under
     * the same key.
     */
    private String unprocessedChars = null;
    /**
     * One-shot flag that lets the next onEvaluate pass the local result through even when the
     * local input is a plain number. Flows that rebuild the local row from the other row set it.
     */
    private boolean hasPendingResult = false;
    /**
     * Static flag set by each raise or lower request, including requests skipped because an
     * animation is running.
     */
    public static boolean hasPendingAnimation;
    /**
     * ActivityHandler for delayed work. Message 1 triggers a currency list reload, and onStop and
     * onDestroy drop pending messages.
     */
    private Handler uiHandler;
    /**
     * Kept so showOtherBlankView can hide the local blank stub.
     */
    private ViewStub localStub;
    /**
     * Kept so showLocalBlankView can hide the other blank stub.
     */
    private ViewStub otherStub;
    /**
     * Blank error view from other_blank_stub, inflated once by showOtherBlankView.
     */
    private VBlankView blankView2;
    /**
     * Root inflated from other_blank_stub. Non-null means the stub is already inflated and only
     * needs to be shown again.
     */
    private View otherErrorRoot = null;
    /**
     * Root inflated from local_blank_stub, with the same once-only role as otherErrorRoot.
     */
    private View localErrorRoot = null;
    private boolean pendingUpdate;
    /**
     * Text that setLocalResultText could not write during an animation. onAnimationEnd writes it
     * into the local input and clears it.
     */
    private String pendingLocalText;
    /**
     * Text that setOtherResultText could not write during an animation. onAnimationEnd writes it
     * into the other input and clears it.
     */
    private String pendingOtherText;
    /**
     * Paired with animFlash, it brings the other input back in and lowers the result in
     * showOtherResultAnimation.
     */
    private ValueAnimator animBounce;
    /**
     * Paired with animMemoryIn, it grows the local result into the input's place when a result is
     * accepted. When it ends, it copies the result text into the input and sets RESULT.
     */
    private ValueAnimator animShakeA;
    /**
     * Paired with animScaleIn, it runs from 1 to 0 to slide the local result back down and fade it
     * out. It leaves the result transparent.
     */
    private ValueAnimator animErrorIn;
    /**
     * Currency code of the other row, sent in rate requests and matched without case against the
     * rate response keys.
     */
    private String otherCurrencyCode;
    /**
     * Currency code of the local row, sent in rate requests and matched without case against the
     * rate response keys.
     */
    private String localCurrencyCode;
    private float touchStartY = 0.0F;
    /**
     * Holds the saved IS_EQUP flag when the local row had focus. onCreate passes it to
     * setPendingUpdate, and onTouch clears it.
     */
    private boolean isAnimating2 = false;
    /**
     * Resting Y of the other result line, set by initMargins as the other input's top margin plus
     * its height plus the other result's top margin.
     */
    public static float animDeltaX;
    /**
     * Resting Y of the local result line, computed the same way from the local views.
     */
    public static float animDeltaY;
    private static float mInputTextSize;
    private static float mResultTextSize;
    private static int mInputHeight;
    private static int mResultHeight;
    private static int mCurrHeight;
    private static int mBlankViewHeight;
    private static int mTopMargin;
    private ValueAnimator mAnim;
    private String mLocalExpression;
    private String mOtherExpression;
    /**
     * Data helper created again in each response handler to write currency rows.
     */
    private CurrencyDataUtils mCurrencyDao;
    /**
     * Writable database returned by getDatabase. It is used for the transactions in the response
     * handlers and closed by closeDatabase.
     */
    private SQLiteDatabase mDatabase;
    private ViewStub mLocStub;
    private int mRefreshHeight;
    private ViewStub mOthStub;
    private TextView mOtherLabel;
    /**
     * Single-value selection argument array for the "curr=?" updates.
     */
    private String[] mCode;
    private boolean mIsResumed;
    private boolean mCalculateEnabled = false;
    private NestedScrollRefreshLoadMoreLayout mNestedRefreshLayout = null;
    private RefreshHeaderLayout mRefreshHeader = null;
    /**
     * Version string of the stored currency list. When it is empty no list has been stored, and
     * the network failure paths then show a blank error view instead of keeping old data on
     * screen.
     */
    private String mVer = "";
    private ExchangeUtils mExchangeUtils = new ExchangeUtils();
    /**
     * While true, a successful rate load fades the result layout in through showResultLayer.
     */
    private boolean mFirstLoad = true;
    private float mStartX = 0;
    private float mStartY = 0;
    private float mLocOffsetY = 0;
    private float mAlphaStart = 0;
    private float mLocScale = 0;
    private float mOthScale = 0;
    private boolean mIsBouncing = false;
    private boolean mIsJump = false;
    private boolean mExchangeFailed = false;
    public static float sLocInputCurrentTop;
    public static float sOthInputCurrentTop;
    private static float sDownY;
    private static float sLastY;
    private static int sTotalHeight;
    private static int sOffsetHeight;
    private static int sContentHeight;
    /**
     * Paired with mUpFadeAnimator, it raises the other input and shrinks its text when
     * setOtherInputUp runs.
     */
    private ValueAnimator mUpMoveAnimator;
    /**
     * Slides the other result line up with the raised input and fades it in. When it ends, the
     * line is fully opaque.
     */
    private ValueAnimator mUpFadeAnimator;
    private ValueAnimator mLocUpAnimator;
    private String mInputAmount;
    /**
     * Plain string of the other formula, kept by redisplayExFormula.
     */
    private String mDisplayText;
    private ValueAnimator mLocDownAnimator;
    /**
     * Paired with mDownFadeAnimator, it slides the other input further up and out while the result
     * takes its place.
     */
    private ValueAnimator mDownMoveAnimator;
    /**
     * Grows the other result to input size and moves it into the input's place. When it ends, the
     * result text is copied into the input and the state becomes RESULT.
     */
    private ValueAnimator mDownFadeAnimator;
    private ValueAnimator mResultAnimator;
    private boolean mLocShowResult;
    private boolean mOthShowResult;
    private View mContentView;
    private boolean mInitialized = false;
    /**
     * Lets setOtherInputUp animate even when isOtherUping is already true. restoreDisplay sets it
     * for a restored non-numeric other formula, and setUpAnimation clears it after the replay.
     */
    private boolean mOthNeedAnimate = false;
    private boolean mCanAnimate = true;
    private float mDownX = 0.0F;
    private float mDownYPos = 0.0F;
    private float mMoveX = 0.0F;
    private float mMoveY = 0.0F;
    private float mLastX = 0.0F;
    private float mLastYPos = 0.0F;
    /**
     * Set once setOtherResultText has moved the result into the input, and cleared by
     * setOtherInputUp. A second result request is not animated while it is set.
     */
    private boolean mOtherIsDown = false;
    private boolean mIsLocMoving = false;
    private boolean mIsOthMoving = false;
    private boolean mIsMoving = false;
    private boolean mPendingUpdate = false;
    private ForegroundColorSpan mUnprocessedSpan = new ForegroundColorSpan(-65536);
    private boolean mIsRefreshing = false;
    private static final String LOG_TAG = "DemoCalculator/ExchangeActivity";
    /**
     * Duration in milliseconds of animMemoryOut. The animShakeB animator that runs with it also
     * uses 300.
     */
    private static final int MEMORY_OUT_DURATION = 300;
    /**
     * Preference key IS_EXCHANGE_UPDATE. restoreDisplay sets it after its one-time restore. While
     * it is set, resumeLocalState and resumeOtherState rebuild an empty row from the rate.
     */
    private static final String saveRateValues = "IS_EXCHANGE_UPDATE";
    /**
     * Key under which saveLocalState stores the local input text in the result states.
     * resumeLocalState feeds that text back in as keys.
     */
    private static final String LOCAL_RESULT = "local_result";
    /**
     * Key under which saveOtherState stores the other input text in the result states.
     * resumeOtherState feeds that text back in as keys.
     */
    private static final String OTHER_RESULT = "other_result";
    /**
     * Restoring reads this key, while saving writes EXCHANGE_DISPLAY_LOC_STATE. The two constants
     * must keep the same string.
     */
    private static final String Exchange_Display_Loc_State = "Exchange_display_loc_state";
    private static final String Exchange_Display_Oth_State = "Exchange_display_oth_state";
    /**
     * Key for the pending characters, read back by both restore methods. The save methods write
     * the same string through EXCHANGE_UNPROCESSED_CHARS.
     */
    private static final String UNPROCESSED_CHARS = "Exchange_unprocessed_chars";
    /**
     * Separator between the country codes listed for one currency entry.
     */
    private static final String SearchCurrencySeparator = "\n";
    /**
     * Error marker for the local row. onError and restoring a saved ERROR state set it, and
     * onEvaluate clears it.
     */
    private boolean isFirstLaunch;
    /**
     * Error marker for the other row. onExError and restoring a saved ERROR state set it, and
     * onExEvaluate clears it.
     */
    private boolean isResumed;
    /**
     * Error flag for the local row. showLocError sets it, resetAll clears it, onPause saves it as
     * LOC_ERROR_STATE, and isResultVisible returns it. clearOtherInput2 uses it to put the error
     * string into the other input.
     */
    private boolean hasLocalValue;
    private boolean hasOtherValue;
    /**
     * True once setLocalResultText has moved the local result into the input.
     * showLocalResultAnimation lowers the row again only while it is set, and setLocalInputUp
     * clears it.
     */
    private boolean hasPendingUpdate;
    private CurrencyDataUtils currencyDao;
    private float bottomTextOffset = 0;
    private float getLocalInputText = 0;
    private int getOtherInputText = 0;
    private boolean getOtherEditText = false;
    /**
     * One-shot flag that lets the next onExEvaluate pass the other result through even when the
     * other input is a plain number. The evaluation clears it.
     */
    private boolean isCopied = false;
    /**
     * Paired with animShakeA, it slides the local input further up and fades it out as the result
     * takes its place.
     */
    private ValueAnimator animMemoryIn;
    /**
     * Paired with animShakeB, it brings the local input back in, growing and fading in, in
     * showLocalResultAnimation.
     */
    private ValueAnimator animMemoryOut;
    /**
     * Shrinks the local result from input size back to result size and lowers it in
     * showLocalResultAnimation.
     */
    private ValueAnimator animShakeB;
    /**
     * Shrinks the other result from input size back to result size and lowers it, as the
     * counterpart of animShakeB.
     */
    private ValueAnimator animFlash;
    /**
     * Paired with animFadeIn, it slides the local result line up with the raised input and fades
     * it in.
     */
    private ValueAnimator animResultIn;
    /**
     * These three public keys hold the same strings as the private keys above. The save methods
     * write with them.
     */
    public static final String EXCHANGE_UNPROCESSED_CHARS = "Exchange_unprocessed_chars";
    public static final String EXCHANGE_DISPLAY_LOC_STATE = "Exchange_display_loc_state";
    public static final String EXCHANGE_DISPLAY_OTH_STATE = "Exchange_display_oth_state";
    private static float sScaleFactor;
    private static int sLayoutWidth;
    private static int sLayoutHeight;
    private static int sTopOffset;
    private static int sBottomOffset;
    private static final String TAG = "BBKCalculator/ExchangeActivity";
    private boolean initialized = false;
    /**
     * While non-empty, setLocalCurrency shows the huoniu hint instead of switching the local
     * currency.
     */
    private String exchangeError = "";
    /**
     * Parses the expressions that evaluateExpression cannot read as a plain digit string.
     */
    private ExpressionEvaluator evaluator = new ExpressionEvaluator();
    /**
     * Display width minus twice the exchange side margin, computed in onCreate. The raise
     * animations widen an input as a multiple of it, and their end restores it.
     */
    private int containerWidth;
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    private float touchMoveX = 0.0F;
    private float touchMoveY = 0.0F;
    private float translateStart = 0.0F;
    private float translateEnd = 0.0F;
    private int moveDistance = 0;
    private boolean isOtherEditing = false;
    /**
     * One editor is reused for every preference write. Some paths call apply and others commit,
     * and values put by one path are written by whichever flush comes next.
     */
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Last string produced by evaluateExpression, which computeExchange also returns.
     */
    private String exchangeResult;
    private boolean isUpAnimating = false;
    /**
     * Snapshot of the local input taken by closeSelector before the picker opens. queryExchange
     * sets it to the rate when either input is empty.
     */
    private String localInputText;
    /**
     * Snapshot of the other input taken by closeSelector. queryExchange sets it to "1" when either
     * input is empty.
     */
    private String otherInputText;
    /**
     * Preference key recording which row the picker was opened for: 0 for the other row, 1 for the
     * local row. onActivityResult reads it back instead of trusting the request code it is given.
     */
    protected static final String REQUEST_CODE = "REQUEST_CODE";
    /**
     * Action set on the picker intent opened for the other row.
     */
    private static final String INTENT_ACTION = "";
    private static int otherInputHeight;
    private static int inputAreaHeight;
    private Intent intent;
    /**
     * Paired with animScaleOut, it slides the other result down and fades it out.
     */
    private ValueAnimator animErrorOut;
    /**
     * Vertical distance the other result travels between its line and the input position.
     * onAnimationStart computes it, and mDownFadeAnimator and animFlash use it.
     */
    private float evaluateLocalAmount = 0.0f;
    private float getDecimalLimit = 0.0f;
    private float pendingLocalOffset = 0.0f;
    private int pendingClicks = 0;
    private boolean pendingAnimation = false;
    private static int otherTopMarginInit;
    private float translationStart = 0.0F;
    private float translationEnd = 0.0F;
    /**
     * True while the other input is raised. setOtherInputUp sets it, setOtherInputDown and
     * setOtherResultText clear it, and onResume restores it from OTHER_UP.
     */
    private boolean isOtherUping = false;
    private String[] localLabels;
    private String pendingText;
    private String displayText = null;

    /**
     * Finishes a local evaluation that onEvaluate reports outside the INPUT state. With animate
     * true (the state was EVALUATE), the result is announced and setLocalResultText plays the move
     * into the input, whose last animator sets RESULT. Otherwise the state goes straight to
     * RESULT. resultWasPreserved chooses reserveEx over preserveEx on the engine.
     */
    private void onResult(boolean animate, boolean resultWasPreserved) {
        VLog.d("BBKCalculator/ExchangeActivity", "onResult animate == " + animate);
        VLog.d("BBKCalculator/ExchangeActivity", "onResult resultWasPreserved == " + resultWasPreserved);
        localInputView.getMinimumTextSize();
        // An error result is not copied into the input.
        if (!localResultView.isErrorShown()) {
            localInputView.applyResultText(localResultView.getText().toString());
        }
        localResultView.getTextSize();
        // The pivot sits at the inner bottom-right corner, so scaling keeps the right and bottom
        // text edges in place.
        localResultView.setPivotX(localResultView.getWidth() - localResultView.getPaddingRight());
        localResultView.setPivotY(localResultView.getHeight() - localResultView.getPaddingBottom());
        localInputView.getCurrentTextColor();
        if (resultWasPreserved) {
            calculatorController.reserveEx();
        } else {
            calculatorController.preserveEx(0L, true);
            String textString = localInputView.getTextString();
            localResultView.getTextString();
        }
        if (animate) {
            localResultView.announceForAccessibility(getResources().getString(R.string.desc_equals));
            localResultView.announceForAccessibility(localResultView.getText());
            applyState(ExchangeState.ANIMATE);
            setLocalResultText(localResultView.getText().toString(), true);
        } else {
            applyState(ExchangeState.RESULT);
        }
    }

    /**
     * True while at least one unprocessed character is pending. Deletion, equals and evaluation
     * all branch on this.
     */
    private boolean hasPendingClip() {
        String text = this.unprocessedChars;
        return text != null && !text.isEmpty();
    }

    /**
     * Mirror of onResult for the other pane, using exchangeController, otherResultView and applyOtherState.
     */
    private void onResultEx(boolean animate, boolean resultWasPreserved) {
        VLog.d("BBKCalculator/ExchangeActivity", "onResultEx animate == " + animate);
        VLog.d("BBKCalculator/ExchangeActivity", "onResultEx resultWasPreserved == " + resultWasPreserved);
        otherInputView.getMinimumTextSize();
        if (!otherResultView.isErrorShown()) {
            otherInputView.applyResultText(otherResultView.getText().toString());
        }
        otherResultView.getTextSize();
        otherResultView.setPivotX(otherResultView.getWidth() - otherResultView.getPaddingRight());
        otherResultView.setPivotY(otherResultView.getHeight() - otherResultView.getPaddingBottom());
        otherInputView.getCurrentTextColor();
        if (resultWasPreserved) {
            exchangeController.reserveExchange();
        } else {
            exchangeController.preserveExchange(0L, true);
            String textString = otherInputView.getTextString();
            otherResultView.getTextString();
        }
        if (animate) {
            otherResultView.announceForAccessibility(getResources().getString(R.string.desc_equals));
            otherResultView.announceForAccessibility(otherResultView.getText());
            setExState(ExchangeState.ANIMATE);
            setOtherResultText(otherResultView.getText().toString(), true);
        } else {
            setExState(ExchangeState.RESULT);
        }
    }

    /**
     * Inflates the menu for a flag value. 1 means copy, 2 means paste and 3 means both, which are
     * the only values inflateContextMenu produces. The values 4 to 7, 12 and 14 inflate further
     * menu resources, and any other value leaves the menu empty after clear.
     */
    private void buildActionMenu(ActionMode actionMode, int number, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        // The menu is cleared first so that repeated prepare calls do not stack items.
        menu.clear();
        if (inflater != null) {
            if (number != 12) {
                if (number != 14) {
                    switch (number) {
                        case 1:
                            inflater.inflate(R.menu.formula_copy, menu);
                            return;
                        case 2:
                            inflater.inflate(R.menu.formula_paste, menu);
                            return;
                        case 3:
                            inflater.inflate(R.menu.formula_copy_paste, menu);
                            return;
                        case 4:
                            inflater.inflate(2131558405, menu);
                            return;
                        case 5:
                            inflater.inflate(2131558406, menu);
                            return;
                        case 6:
                            inflater.inflate(2131558408, menu);
                            return;
                        case 7:
                            inflater.inflate(2131558407, menu);
                            return;
                        default:
                            return;
                    }
                } else {
                    inflater.inflate(2131558410, menu);
                }
            } else {
                inflater.inflate(2131558409, menu);
            }
        }
    }

    /**
     * Builds the flag value for row index which: 0 local input, 1 other input, 2 local result, 3
     * other result. For example, a local input with selected text and clipboard text gives 2 | 1 =
     * 3, so copy and paste. With no selection and no clipboard text it gives 0, so the menu stays
     * empty.
     */
    private void inflateContextMenu(String clipDataStrTrim, ActionMode actionMode, Menu menu, int inputType) {
        VLog.d("BBKCalculator/ExchangeActivity", "inflateMeun: inputType " + inputType + " clipDataStrTrim == " + clipDataStrTrim);
        // Menu type is a bit set: 1 = text is selected, 2 = clipboard text can be pasted
        int menuFlags = 2;
        boolean hasSelection;
        if (inputType == 0) {
            hasSelection = this.localInputView.length() != 0 && this.localInputView.getSelectionStart() != this.localInputView.getSelectionEnd();
            if (clipDataStrTrim == null) {
                menuFlags = 0;
            }
        } else if (inputType == 1) {
            hasSelection = this.otherInputView.length() != 0 && this.otherInputView.getSelectionStart() != this.otherInputView.getSelectionEnd();
            if (clipDataStrTrim == null) {
                menuFlags = 0;
            }
        } else {
            menuFlags = 0;
            boolean noSelection;
            if (inputType == 2) {
                noSelection = this.localResultView.length() == 0 || this.localResultView.getSelectionStart() == this.localResultView.getSelectionEnd();
            } else {
                noSelection = inputType == 3 && (this.otherResultView.length() == 0 || this.otherResultView.getSelectionStart() == this.otherResultView.getSelectionEnd());
            }
            hasSelection = !noSelection;
        }
        buildActionMenu(actionMode, hasSelection ? menuFlags | 1 : menuFlags, menu);
    }

    /**
     * Changes the local state only when it differs. Re-applying the same state therefore keeps the
     * result callback.
     */
    private void applyState(ExchangeState state) {
        VLog.d("BBKCalculator/ExchangeActivity", "setState: " + state);
        if (this.currentState != state) {
            // Entering INPUT detaches the result view's callback and, with accessibility on,
            // clears the other input's focus.
            if (state == ExchangeState.INPUT) {
                this.localResultView.setCallback(0, null);
                clearInputFocus2();
            }
            this.currentState = state;
        }
    }

    /**
     * Finds and configures every view, registers the receivers, applies the theme, loads the
     * stored currency data and installs the action-mode, drag and refresh callbacks. onCreate
     * calls it before initExchangeView and restoreDisplay, both of which need these fields.
     */
    private void initViews() {
        ColorExButton deleteBtn = findViewById(R.id.e_del);
        this.btnDelete = deleteBtn;
        if (deleteBtn != null) {
            // A long press on delete resets both rows, but only once the user has typed.
            deleteBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!ExchangeActivity.this.preferences.getBoolean("input_type", false)) {
                        VLog.d("BBKCalculator/ExchangeActivity", "onLongClick,default status，return.");
                        return true;
                    } else {
                        ExchangeActivity.this.resetAll();
                        StatisticsReporter.getInstance().reportEvent(69);
                        return true;
                    }
                }
            });
        }
        // Both receivers are registered here and unregistered together in unregisterReceivers.
        registerLocaleReceiver();
        registerScreenReceivers();
        this.bottomLayout = findViewById(R.id.bottom_layout);
        this.nestedRefreshLayout = findViewById(R.id.nestedScrollLayout);
        this.resultLayout = findViewById(R.id.result_layout);
        this.localCurrencyLayout = findViewById(R.id.currency_local_layout);
        this.keypadLayout = findViewById(R.id.keypad_layout);
        this.otherInputView = findViewById(R.id.other_input_edt);
        this.localInputView = findViewById(R.id.local_input_edt);
        this.localResultView = findViewById(R.id.local_result);
        this.otherResultView = findViewById(R.id.other_result);
        this.localLabel = findViewById(R.id.local_name);
        this.otherLabel = findViewById(R.id.other_name);
        this.localCodeLabel = findViewById(R.id.local_code);
        this.otherCodeLabel = findViewById(R.id.other_code);
        this.keyboardView = findViewById(R.id.toBottom);
        this.calcContainer = findViewById(R.id.llay_calc_container);
        ReflectUtils.setNightMode(this.keyboardView, 0);
        ReflectUtils.setNightMode(this.calcContainer, 0);
        this.hintText = findViewById(R.id.tv_hint);
        this.mUpdateDateView = findViewById(R.id.currency_update_date);
        this.refreshLayout = findViewById(R.id.refresh_layout);
        this.refreshHeader = findViewById(R.id.refreshHeader);
        this.btnEquals = findViewById(R.id.e_eq);
        this.btnClear = findViewById(R.id.e_clr);
        // The clear key has four image variants, chosen by the decimal separator and by whether
        // MaterialYou is on.
        if (".".equals(CalculatorUtils.decimalSeparator)) {
            if (CalculatorUtils.isMaterialYouEnabled(this)) {
                this.btnClear.setImageResource(R.drawable.button_clear_new_function_long);
            } else {
                this.btnClear.setImageResource(R.drawable.button_clear_long);
            }
        } else if (CalculatorUtils.isMaterialYouEnabled(this)) {
            this.btnClear.setImageResource(R.drawable.button_clear_new_function);
        } else {
            this.btnClear.setImageResource(R.drawable.button_clear);
        }
        // applyTheme needs the views found above. loadInputData must run before the labels, rates
        // or currentInput are used.
        applyTheme();
        loadInputData();
        this.resultLayout.setOnTouchListener(this);
        this.keypadLayout.setOnClickListener(this);
        this.localCurrencyLayout.setOnClickListener(this);
        this.localInputView.setInputType(524289);
        // The inputs are driven only by the on-screen keypad, not the soft keyboard, and the
        // cursor stays hidden until the first key.
        this.localInputView.setShowSoftInputOnFocus(false);
        this.localInputView.setSingleLine(true);
        this.localInputView.setZoom(true);
        this.localInputView.setCursorVisible(false);
        this.localInputView.setOnTouchListener(this);
        this.localInputView.setLongClickable(true);
        this.otherInputView.setInputType(524289);
        this.otherInputView.setShowSoftInputOnFocus(false);
        this.otherInputView.setSingleLine(true);
        this.otherInputView.setCursorVisible(false);
        this.otherInputView.setZoom(true);
        this.otherInputView.setOnTouchListener(this);
        this.otherInputView.setLongClickable(true);
        // The result views are selectable for copying but have no key listener, so they cannot be
        // edited.
        this.localResultView.setShowSoftInputOnFocus(false);
        this.localResultView.setSingleLine(true);
        this.localResultView.setCursorVisible(false);
        this.localResultView.setLongClickable(true);
        this.localResultView.setFocusable(true);
        this.localResultView.setKeyListener((android.text.method.KeyListener)null);
        this.localResultView.setTextIsSelectable(true);
        this.otherResultView.setShowSoftInputOnFocus(false);
        this.otherResultView.setSingleLine(true);
        this.otherResultView.setCursorVisible(false);
        this.otherResultView.setLongClickable(true);
        this.otherResultView.setFocusable(true);
        this.otherResultView.setKeyListener((android.text.method.KeyListener)null);
        this.otherResultView.setTextIsSelectable(true);
        this.localResultView.setExchangeActivity(this);
        this.otherResultView.setExchangeActivity(this);
        // Both result views are bound with index 0, the only index the evaluation callbacks
        // accept.
        this.localResultView.setEvaluator(this.calculatorController, 0L);
        this.otherResultView.bind(this.exchangeController, 0L);
        KeyMapper.setActivity(this);

        // Each action-mode callback passes its row index to onPrepareActionMenu and
        // handleActionItem. This one uses 0, the local input.
        this.localInputView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.onPrepareActionMenu(mode, menu, 0);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 0);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
            }
        }
        );
        // The selection mode selects the whole input and sets localDirty, so the next key resets
        // both rows through checkErrorReset. Closing the mode clears the flag.
        this.localInputView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.localInputView.setSelectAllOnFocus(true);
                ExchangeActivity.this.localInputView.selectAll();
                ExchangeActivity.this.localDirty = true;
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.onPrepareActionMenu(mode, menu, 0);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 0);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                ExchangeActivity.this.localInputView.setSelectAllOnFocus(false);
                ExchangeActivity.this.localDirty = false;
            }
        }
        );
        // Every drag event is consumed here, so nothing can be dropped into the field.
        this.localInputView.setOnDragListener(new View.OnDragListener() {
            @Override
            public final boolean onDrag(View vX, DragEvent event) {
                return true;
            }

        });

        // Other input callbacks, using row index 1.
        this.otherInputView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.onPrepareActionMenu(mode, menu, 1);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 1);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                ExchangeActivity.this.otherInputView.setSelectAllOnFocus(false);
            }
        }
        );
        this.otherInputView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.otherInputView.setSelectAllOnFocus(true);
                ExchangeActivity.this.otherInputView.selectAll();
                ExchangeActivity.this.otherDirty = true;
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.onPrepareActionMenu(mode, menu, 1);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 1);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                ExchangeActivity.this.otherInputView.setSelectAllOnFocus(false);
                ExchangeActivity.this.otherDirty = false;
            }
        }
        );
        this.otherInputView.setOnDragListener(new View.OnDragListener() {
            @Override
            public final boolean onDrag(View vX, DragEvent event) {
                return true;
            }
        });

        // On a result view, the insertion menu opens only when the view has text. The row index is
        // 2 for the local result.
        this.localResultView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return TextUtils.isEmpty(ExchangeActivity.this.localResultView.getText()) ^ true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.onPrepareActionMenu(mode, menu, 2);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 2);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
            }
        }
        );
        this.localResultView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.localResultView.setSelectAllOnFocus(true);
                ExchangeActivity.this.localResultView.selectAll();
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.onPrepareActionMenu(mode, menu, 2);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 2);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                ExchangeActivity.this.localResultView.setSelectAllOnFocus(false);
            }
        }
        );
        this.localResultView.setOnDragListener(new View.OnDragListener() {
            @Override
            public final boolean onDrag(View vX, DragEvent event) {
                return true;
            }
        });

        // Other result callbacks, using row index 3.
        this.otherResultView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return TextUtils.isEmpty(ExchangeActivity.this.otherResultView.getText()) ^ true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.onPrepareActionMenu(mode, menu, 3);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 3);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
            }
        }
        );
        this.otherResultView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.otherResultView.setSelectAllOnFocus(true);
                ExchangeActivity.this.otherResultView.selectAll();
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.onPrepareActionMenu(mode, menu, 3);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 3);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                ExchangeActivity.this.otherResultView.setSelectAllOnFocus(false);
            }
        }
        );
        this.otherResultView.setOnDragListener(new View.OnDragListener() {
            @Override
            public final boolean onDrag(View vX, DragEvent event) {
                return true;
            }
        });
        // A pull-down refresh marks the load as user-triggered and reloads either the list or the
        // rates.
        this.nestedRefreshLayout.setRefreshListener(new com.vivo.springkit.nestedScroll.nestedrefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ExchangeActivity.this.firstLoad = false;
                ExchangeActivity.this.refreshOnResume();
            }
        });
        this.nestedRefreshLayout.setOffsetListener(new scroll.ScrollOffsetListener() {
            @Override
            public void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onOffsetChanged(float offset) {
                // The title divider is shown only while the content is scrolled up
                if (ExchangeActivity.this.toolbar == null) {
                    return;
                }
                ExchangeActivity.this.toolbar.setTitleDividerVisibility(offset < 0.0f);
            }
        });
    }

    /**
     * Formats a value through formatScientific. "NaN", or a result equal to the error string, sets
     * emptyInputFlag and returns the error string. Otherwise the Unicode minus becomes '-' and
     * "Infinity" becomes "∞", which evaluateExpression then maps to the error string.
     */
    private String formatNumber(double value, int maxDecimalDigits) {
        String result = this.formatScientific(value, maxDecimalDigits).trim();
        if (!result.equals("NaN")) {
            if (!result.equals(this.defaultResult)) {
                return result.replace('−', '-').replace("Infinity", "∞");
            }
        }

        this.emptyInputFlag = true;
        return this.defaultResult;
    }

    /**
     * Puts the saved texts back while keeping both inputs hidden. restoreViewsDelayed shows them
     * again when a load path ends. The update date is refreshed when a list version is stored.
     */
    private void restoreInputViews() {
        if (this.otherInputView != null && this.localInputView != null) {
            this.otherInputView.setVisibility(View.INVISIBLE);
            this.localInputView.setVisibility(View.INVISIBLE);
            this.otherInputView.setTextString(this.displayTextN);
            this.localInputView.setTextString(this.displayTextO);
        }

        if (!TextUtils.isEmpty(this.mVer)) {
            if (this.mUpdateDateView != null) {
                this.mUpdateDateView.setVisibility(View.VISIBLE);
                this.updateDateText();
            }
        }
    }

    /**
     * Follows the button-tone preference. When tones are on and the helper is not ready, the old
     * helper is released and a new one starts loading. When tones are off, the helper is released.
     */
    private void playRhythmIfEnabled() {
        boolean isAnimating = this.isSoundEnabled();
        boolean shouldAnimate = PreferenceManager.getDefaultSharedPreferences(this.context)
                .getBoolean("preferences_button_tone", false);
        VLog.d("BBKCalculator/ExchangeActivity", "should load rhythm: " + shouldAnimate + !isAnimating);

        if (shouldAnimate) {
            if (!isAnimating) {
                this.cancelPendingRequest();
                animationHelper = new AnimationHelper();
                animationHelper.startLoading();
            }
        } else {
            this.cancelPendingRequest();
        }
    }

    /**
     * In INPUT, a delete key first has the engine prepare the deletion before the key is appended.
     */
    private void handleLocalButton(int buttonId, boolean longPressed) {
        if (this.currentState == ExchangeState.INPUT && buttonId == R.id.op_del) {
            this.calculatorController.getExprEx(0L).prepareDelete();
        }
        this.handleLocalInput(buttonId, longPressed);
    }

    /**
     * Called at the end of every load path. If either input is still hidden by restoreInputViews,
     * both are shown 100 ms later.
     */
    private void restoreViewsDelayed() {
        if (this.otherInputView.getVisibility() == View.INVISIBLE
                || this.localInputView.getVisibility() == View.INVISIBLE) {
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeActivity.this.otherInputView.setVisibility(View.VISIBLE);
                    ExchangeActivity.this.localInputView.setVisibility(View.VISIBLE);
                }
            }, 100L);
        }
    }

    /**
     * Runs after the local row has been rebuilt from the other row. It sets INPUT and evaluates,
     * or only touches the engine while characters are pending.
     */
    private void redisplayAfterLocalExchange(InputTextView editText) {
        SpannableStringBuilder formattedFormula = this.calculatorController.getExprEx(0L).toDisplayText(this.context);
        VLog.d("BBKCalculator/ExchangeActivity", "redisplayAfterLocalForExChange: formula == " + formattedFormula);
        VLog.d("BBKCalculator/ExchangeActivity", "redisplayAfterLocalForExChange: mUnprocessedChars == " + this.unprocessedChars);

        if (this.unprocessedChars != null) {
            formattedFormula.append(this.unprocessedChars, this.errorColorSpan, 33);
        }

        this.applyState(ExchangeState.INPUT);
        if (this.hasPendingClip()) {
            this.calculatorController.touchEx();
        } else {
            this.evaluateInstantIfNecessary();
        }
    }

    /**
     * Fallback for a failed request when a list is already stored. It restores the default input
     * and labels and fades the result layout in.
     */
    private void resetExchangeState() {
        this.getInput();
        this.resetToDefaultInput();
        this.updateCurrencyLabels();
        if (this.resultLayout != null) {
            this.showResultLayer(true);
        }
    }

    private void handleOtherButton(int buttonId, boolean longPressed) {
        this.handleOtherInput(buttonId, longPressed);
    }

    /**
     * Captures the text sizes and layout heights into the statics that onAnimationStart,
     * onAnimationUpdate and onAnimationEnd read. Each animator pair calls it just before starting.
     */
    private void cacheViewSizes() {
        if (this.otherInputView != null && this.localResultView != null) {
            bottomTextWidth = this.otherInputView.getTextSize();
            inputTextSize = this.localInputView.getTextSize();
            locResultTextSize = this.localResultView.getTextSize();
            othResultTextSize = this.otherResultView.getTextSize();
            exchangeTextSize = this.context.getResources().getDimension(R.dimen.unit_convert_result_textsize);
            bottomBaseWidth = this.context.getResources().getDimension(R.dimen.unit_convert_result_textsize);
            localInputHeight = this.localInputView.getLayoutParams().height;
            otherInputHeight = this.otherInputView.getLayoutParams().height;
            inputAreaHeight = (int) this.context.getResources().getDimension(R.dimen.exchange_blank_view);
            locResultHeight = this.localResultView.getLayoutParams().height;
            othResultHeight = this.otherResultView.getLayoutParams().height;
        }
    }

    /**
     * Handles a change of the local input. It redisplays, sets INPUT, and then evaluates as the
     * text requires.
     */
    private void onInputChanged(InputTextView editText) {
        this.redisplayFormula(editText);
        this.applyState(ExchangeState.INPUT);
        String localValue = editText.getTextString();
        String localValue2 = localValue.replace(",", "");

        // A plain number, grouping commas ignored, needs no result line, so the local result is
        // cleared.
        if (CalculatorUtils.isDigitsOnly(localValue2)) {
            this.localResultView.clearResult();
        }

        String text = editText.getTextString();
        // Emptying the input resets both rows. Pending characters only touch the engine. Anything
        // else is evaluated at once.
        if (text.isEmpty()) {
            this.resetAll();
        } else if (this.hasPendingClip()) {
            this.calculatorController.touchEx();
        } else {
            this.evaluateInstantIfNecessary();
        }
    }

    /**
     * Appends one key to the local engine. An ERROR state goes back to INPUT. After a result,
     * handleLocalKey decides whether the expression continues or starts over.
     */
    private void handleLocalInput(int buttonId, boolean longPressed) {
        if (this.currentState == ExchangeState.ERROR) {
            this.applyState(ExchangeState.INPUT);
        } else if (this.currentState == ExchangeState.RESULT
                || this.currentState == ExchangeState.INIT_FOR_RESULT) {
            boolean currentPositionIsLeftValue = this.localInputView.getSelectionStart() < this.localInputView.getText().length();
            this.handleLocalKey(buttonId, currentPositionIsLeftValue);
        }

        // The key is inserted at the selection start once the cursor is visible, and at the end of
        // the text before that.
        this.calculatorController.appendEx(buttonId, this.localInputView.isCursorVisible() ? this.localInputView.getSelectionStart() : this.localInputView.getText().length(), longPressed);

        // The first key shows the cursor and moves it to the end, so later keys use the cursor
        // position.
        if (!this.localInputView.isCursorVisible() && this.isLocalInput) {
            this.localInputView.setCursorVisible(true);
            this.localInputView.setSelection(this.localInputView.getText().length());
        }
    }

    /**
     * In default mode, shows one unit of the other currency. "1" goes into the other input and is
     * keyed into its engine, and the local row is rebuilt from currentInput. With user input, only
     * the update date is refreshed.
     */
    private void resetToDefaultInput() {
        if (this.otherInputView != null && this.localInputView != null) {
            if (!this.preferences.getBoolean("input_type", false)) {
                this.isLocalInput = false;
                this.otherInputView.setTextString("1");
                this.localResultView.resetToInput();
                this.hasPendingResult = true;
                this.insertOtherProcess("1");
                this.insertOthToExchange(currentInput);
            }
        }

        if (!TextUtils.isEmpty(this.mVer) && this.mUpdateDateView != null) {
            this.mUpdateDateView.setVisibility(View.VISIBLE);
            this.updateDateText();
        }
    }

    /**
     * Counterpart of redisplayAfterLocalExchange for the other row. It sets INPUT through
     * setExState and then evaluates, or only touches the engine while characters are pending.
     */
    private void redisplayAfterOtherExchange(InputTextView editText) {
        SpannableStringBuilder formattedFormula = this.exchangeController.getExprExchange(0L).toDisplayText(this.context);
        VLog.d("BBKCalculator/ExchangeActivity", "redisplayAfterOtherForExChange:   formula == " + formattedFormula);
        VLog.d("BBKCalculator/ExchangeActivity", "redisplayAfterOtherForExChange: mUnprocessedChars == " + this.unprocessedChars);

        if (this.unprocessedChars != null) {
            formattedFormula.append(this.unprocessedChars, this.errorColorSpan, 33);
        }

        this.setExState(ExchangeState.INPUT);
        if (this.hasPendingClip()) {
            this.exchangeController.touchExchange();
        } else {
            this.evaluateInstantIfNecessaryEx();
        }
    }

    /**
     * Opens the system internet connectivity panel. A device without it only logs the
     * ActivityNotFoundException.
     */
    private void openNetworkSettings() {
        Intent intent = new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            VLog.e("BBKCalculator/ExchangeActivity", "settingNet e" + exception);
        }
    }

    /**
     * Counterpart of handleLocalInput for the other row, using otherState and exchangeController.
     */
    private void handleOtherInput(int buttonId, boolean longPressed) {
        if (this.otherState == ExchangeState.ERROR) {
            this.setExState(ExchangeState.INPUT);
        } else if (this.otherState == ExchangeState.RESULT
                || this.otherState == ExchangeState.INIT_FOR_RESULT) {
            boolean currentPositionIsLeftValue = this.otherInputView.getSelectionStart() < this.otherInputView.getText().length();
            this.handleOtherKey(buttonId, currentPositionIsLeftValue);
        }

        this.exchangeController.appendExchange(buttonId, this.otherInputView.isCursorVisible() ? this.otherInputView.getSelectionStart() : this.otherInputView.getText().length(), longPressed);

        // The cursor is shown only when the other row has focus.
        if (!this.otherInputView.isCursorVisible() && !this.isLocalInput) {
            this.otherInputView.setCursorVisible(true);
            this.otherInputView.setSelection(this.otherInputView.getText().length());
        }

    }

    /**
     * Chooses the startup path. On the first run the list is requested. On a fold's inner screen
     * the saved texts are restored and the list is reloaded. With a stored list the screen is
     * shown from stored data at once. Otherwise the default input is shown and the list is
     * requested.
     */
    private void initExchangeView() {
        VLog.d("BBKCalculator/ExchangeActivity", "initExchangeView: ");
        hideBlankViews();
        initMargins();
        if (this.preferences.getBoolean("is_first", true)) {
            this.setRefreshPaddingTop(0);
            this.loadCurrencyList(getLanguage(), "");
        } else if (BBKCalculatorApplication.isFoldInnerScreenFlag()) {
            this.restoreInputViews();
            this.setRefreshPaddingTop(0);
            this.refreshInputFocus();
            this.loadCurrencyList(this.getLanguage(), "");
        } else if (!TextUtils.isEmpty(this.mVer)) {
            this.resultLayout.setVisibility(View.VISIBLE);
            this.refreshView();
        } else {
            this.resetToDefaultInput();
            this.hideBlankViews();
            this.setRefreshPaddingTop(0);
            this.loadCurrencyList(this.getLanguage(), "");
        }
    }

    // Renders the "-x" that follows an 'n', 's' or 'h' as a half-size superscript
    private SpannableString buildExponentText(String str) {
        if (str == null) {
            str = "";
        }
        SpannableString result = new SpannableString(str);
        int length = str.length();
        for (int i = 0; i < length; i++) {
            int end = i + 3;
            // A match needs two characters after the letter and never starts at the first
            // character. For "2n-3" the letter is at index 1 and the spans cover "-3".
            if (end <= length && i != 0
                    && (str.charAt(i) == 'n' || str.charAt(i) == 's' || str.charAt(i) == 'h')) {
                int start = i + 1;
                if (str.charAt(start) == '-') {
                    result.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    result.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return result;
    }

    // 刷新控件内容
    private void updateCurrencyLabels() {
        if (otherCodeLabel == null || localCodeLabel == null || otherLabel == null
                || localLabel == null) {
            return; // 防空指针崩溃
        }
        // 更新标签内容
        this.otherLabel.setText(otherCurrency);
        this.localLabel.setText(localCurrency);
        this.otherCodeLabel.setText(otherCurrencyCode);
        this.localCodeLabel.setText(localCurrencyCode);

        //更新无障碍文本查询
        keypadLayout.setContentDescription(otherCurrency + " " + otherCurrencyCode);
        localCurrencyLayout.setContentDescription(localCurrency + " " + localCurrencyCode);
    }

    /**
     * A null refresh layout is skipped. Load paths pass 0 when a load starts and -1 when they end
     * offline.
     */
    private void setRefreshPaddingTop(int padding) {
        if (refreshLayout != null) {
            refreshLayout.setHeadViewPaddingTop(padding);
        }
    }

    /**
     * Counterpart of onInputChanged for the other row. It redisplays, sets INPUT, clears a result
     * line for plain numbers, resets on empty text, and otherwise touches or evaluates.
     */
    private void handleInputTextChanged(InputTextView view) {
        redisplayExFormula(view);
        setExState(ExchangeState.INPUT);
        if (CalculatorUtils.isDigitsOnly(view.getTextString().replace(",", ""))) {
            otherResultView.clear();
        }
        if (view.getTextString().isEmpty()) {
            resetAll();
        } else if (hasPendingClip()) {
            exchangeController.touchExchange();
        } else {
            evaluateInstantIfNecessaryEx();
        }
    }

    /**
     * Fades the result layout in from transparent over 250 ms, after setUpAnimation has replayed
     * any raise that was due.
     */
    private void showResultLayer(boolean updated) {
        resultLayout.setAlpha(0f);
        resultLayout.setVisibility(View.VISIBLE);
        setUpAnimation(updated);
        AnimatorUtils.createAlphaAnimator(resultLayout, 0f, 1f, 250L,
                AnimatorUtils.createInterpolator(0.4f, 0f, 0.6f, 1f)).start();
    }

    // 注册接收消息
    private void registerLocaleReceiver() {
        // Registered through context, which onCreate sets to this activity, for locale-change
        // broadcasts.
        if (localeReceiver == null) {
            localeReceiver = new ExchangeReceiver();
            IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            this.context.registerReceiver(localeReceiver, localeFilter);
        }
    }

    /**
     * Registered on the activity itself. Because context is this activity, both receivers belong
     * to the same component.
     */
    private void registerScreenReceivers() {
        // 注册锁屏或者解锁广播接收者
        IntentFilter lockScreenFilter = new IntentFilter();
        lockScreenFilter.addAction(Intent.ACTION_USER_PRESENT);
        lockScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        lockScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, lockScreenFilter);
    }

    /**
      * The locale receiver is unregistered only when it exists and is then set to null, so a later
      * register call can register it again. The screen receiver is unregistered together with it,
      * because initViews registers both at the same time.
      */
    private void unregisterReceivers() {
        ExchangeReceiver receiver = localeReceiver;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            localeReceiver = null;
            unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Returns true only when a local evaluation in EVALUATE was cancelled. onDeleteLocal treats
     * that as the whole effect of the key.
     */
    private boolean cancelIfEvaluating(boolean force) {
        boolean bl = force;
        VLog.d("BBKCalculator/ExchangeActivity", "cancelIfEvaluating: mCurrentState == "
                + currentState);
        if (currentState == ExchangeState.EVALUATE) {
            calculatorController.cancelExEvaluation(0L, bl);
            return true;
        }
        return false;
    }

    /**
     * Leaves a result state on a new key. Digits and binary operators continue from the engine's
     * exported record. Any other key clears the expression. Both paths end in INPUT.
     */
    private void handleLocalKey(int keyCode, boolean flag) {
        if (!KeyMapper.isDigitKey(keyCode) && !KeyMapper.isBinaryOperator(keyCode)) {
            calculatorController.clearMainEx();
        } else {
            CalculatorUtils.enabled = true;
            CalculatorEngine controller = calculatorController;
            controller.collapseEx(controller.exportExRecord());
        }
        applyState(ExchangeState.INPUT);
    }

    /**
     * Counterpart of cancelIfEvaluating for the other engine, returning true only when it
     * cancelled.
     */
    private boolean cancelIfEvaluatingEx(boolean force) {
        VLog.d("BBKCalculator/ExchangeActivity", "cancelIfEvaluatingEx: mExCurrentState " + (this.otherState
                == ExchangeState.EVALUATE));
        if (this.otherState != ExchangeState.EVALUATE) {
            return false;
        }
        VLog.d("BBKCalculator/ExchangeActivity", "cancelIfEvaluatingEx: cancelExchange ");
        exchangeController.cancelExchangeEvaluation(0L, force);
        return true;
    }

    /**
     * Counterpart of handleLocalKey for the other engine, ending in INPUT through setExState.
     */
    private void handleOtherKey(int keyCode, boolean flag) {
        if (!KeyMapper.isDigitKey(keyCode) && !KeyMapper.isBinaryOperator(keyCode)) {
            VLog.d("BBKCalculator/ExchangeActivity", "switchToInputEx: AsyncExchangeReevaluator ");
            exchangeController.clearMainExchange();
        } else {
            CalculatorUtils.enabled = true;
            CalculatorEngine controller = exchangeController;
            controller.collapseExchange(controller.exportExRecord());
        }
        setExState(ExchangeState.INPUT);
    }

    private void cancelInputEvaluations() {
        ExchangeState state = this.currentState;
        if (state == ExchangeState.INPUT) {
            calculatorController.cancelExEvaluation(0L, true);
        }
        if (otherState == ExchangeState.INPUT) {
            exchangeController.cancelExchangeEvaluation(0L, true);
        }
    }

    private void announceLocalResult(final CalculatorLocResult locResult) {
        locResult.announceForAccessibility(getResources().getString(R.string.desc_equals));
    }

    private void announceOtherResult(final CalculatorOthResult otherResult) {
        otherResult.announceForAccessibility(getResources().getString(R.string.desc_equals));
    }

    /**
     * Rounds floating-point noise from sums and differences. For example, "0.1+0.2" evaluating to
     * 0.30000000000000004 has at most one decimal in its terms, so it is formatted with one
     * fraction digit and parsed back as 0.3. This happens only when isNumericExpression accepts
     * the formula and the double's string contains a dot.
     */
    private double roundFloatingError(String formula, double result) {
        String resultStr = String.valueOf(result);
        if (!"Infinity".equals(resultStr)) {
            if (resultStr.contains(".")) {
                if (isNumericExpression(formula)) {
                    int digitLengthMax = 0;
                    // The split is on plus and both minus signs, so each term's decimals are
                    // counted on their own.
                    String[] strArr = formula.split("[+]|[\u2212]|-");
                    for (String str : strArr) {
                        if (str.contains(".")) {
                            int d = str.indexOf(".");
                            String subStr = str.trim().substring(d);
                            // Trailing zeros do not count, so "2.50" gives one decimal, not two.
                            while (subStr != null && subStr.endsWith("0")) {
                                subStr = subStr.substring(0, subStr.length() - 1);
                            }
                            if (subStr != null) {
                                digitLengthMax = Math.max(digitLengthMax, subStr.length() - 1);
                            }
                        }
                    }
                    VLog.d("BBKCalculator/ExchangeActivity", "digitLengthMax\uff1a" + digitLengthMax);
                    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
                    numberFormat.setMaximumFractionDigits(digitLengthMax);
                    // Locale.ENGLISH fixes the grouping character as a comma, which is removed
                    // before parsing.
                    result = Double.parseDouble(numberFormat.format(result).replace(",", ""));
                    VLog.d("BBKCalculator/ExchangeActivity",
                            "avoidFloatingPointNumErrorInAddAndSub result=" + result);
                }
            }
        }
        return result;
    }

    /**
     * Formats a double with Double.toString and rebuilds any exponent as a parsed integer. For
     * example, 1.5E-7 gives "1.5E-7" and 0.25 gives "0.25". A null string would give "NaN".
     */
    private String formatScientific(double result, int scale) {
        int enot;
        String resultStr = String.valueOf(result);
        if (resultStr != null) {
            String sign = null;
            enot = resultStr.indexOf('E');
            if (enot != -1) {
                sign = resultStr.substring(enot + 1);
                if (sign.startsWith("+")) {
                    sign = sign.substring(1);
                }
                sign = String.valueOf(Integer.parseInt(sign));

                resultStr = resultStr.substring(0, enot);
            }

            if (sign != null) {
                resultStr += "E" + sign;
            }
            VLog.d("BBKCalculator/ExchangeActivity", "tryFormattingWithExPrecision,result:"
                    + resultStr);
            return resultStr;
        }
        return "NaN";
    }

    /**
     * Shows the local blank error view and hides the other one and both refresh spinners. The
     * retry button schedules a reload and the second button opens the network panel.
     */
    private void showLocalBlankView() {
        ViewStub stubToHide = otherStub;
        if (stubToHide != null) {
            stubToHide.setVisibility(View.GONE);
        }
        View viewToHide = blankView2;
        if (viewToHide != null) {
            viewToHide.setVisibility(View.GONE);
        }
        stopRefreshLayout();
        stopNestedRefresh();
        ViewStub stub = findViewById(R.id.local_blank_stub);
        localStub = stub;
        // The stub is inflated once. Later calls show the kept view again.
        if (localErrorRoot == null && stub != null && blankView == null) {
            localErrorRoot = stub.inflate();
            VBlankView view = blankView = localErrorRoot.findViewById(R.id.local_blank_view);
            new VBlankView.Builder(view).applyDefaults().setBlankIconResource(R.drawable.exchange_blank_icon)
                    .setButtons(getString(R.string.retry), getString(R.string.network_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ExchangeActivity.this.blankView.setVisibility(View.GONE);
                            ExchangeActivity.this.setMessage();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ExchangeActivity.this.openNetworkSettings();
                        }
                    }).build();
            View iconView = blankView.getIconView();
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.exchange_blank_icon);
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.exchange_blank_icon);
            iconView.setLayoutParams(layoutParams);
            blankView.show();
        } else {
            View shownView = blankView;
            if (shownView != null) {
                shownView.setVisibility(View.VISIBLE);
                blankView.show();
            }
        }
    }

    /**
     * Shows the other blank error view with the exchange error title, hiding the local stub and
     * the refresh spinners.
     */
    private void showOtherBlankView() {
        ViewStub stubToHide = localStub;
        if (stubToHide != null) {
            stubToHide.setVisibility(View.GONE);
        }
        stopRefreshLayout();
        stopNestedRefresh();
        ViewStub stub = findViewById(R.id.other_blank_stub);
        otherStub = stub;
        if (otherErrorRoot == null && stub != null) {
            otherErrorRoot = stub.inflate();
            VBlankView view = blankView2 = otherErrorRoot.findViewById(R.id.other_blank_view);
            new VBlankView.Builder(view).applyDefaults().setBlankText2(getString(R.string.exchange_error_title)).setBlankIconResource(R.drawable.exchange_blank_icon)
                    .setButtons(getString(R.string.retry), getString(R.string.network_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ExchangeActivity.this.blankView2.setVisibility(View.GONE);
                            ExchangeActivity.this.setMessage();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ExchangeActivity.this.openNetworkSettings();
                        }
                    }).build();
            View iconView = blankView2.getIconView();
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.exchange_blank_icon);
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.exchange_blank_icon);
            iconView.setLayoutParams(layoutParams);
            blankView2.show();
        } else {
            View shownView = blankView2;
            if (shownView != null) {
                shownView.setVisibility(View.VISIBLE);
                blankView2.show();
            }
        }
    }

    /**
     * Applies the MaterialYou colours, cursors, handles and key images. Without MaterialYou it
     * changes nothing.
     */
    private void applyTheme() {

        LinearLayout topBar = findViewById(R.id.ll_top_bar);
        LinearLayout bottomLinearLayout = findViewById(R.id.linearlayout);
        ImageView ivExchange = findViewById(R.id.iv_exchange);
        ImageView ivequal = findViewById(R.id.iv_equal);

        ColorExButton button0 = findViewById(R.id.e_clr);
        ColorExButton button1 = findViewById(R.id.e_del);
        ColorExButton button2 = findViewById(R.id.op_mul);
        ColorExButton button3 = findViewById(R.id.op_div);
        ColorExButton button4 = findViewById(R.id.op_sub);
        ColorExButton button5 = findViewById(R.id.op_add);
        ColorExButton button6 = findViewById(R.id.digit_00);
        ColorExButton button7 = findViewById(R.id.digit_1);
        ColorExButton button8 = findViewById(R.id.digit_2);
        ColorExButton button9 = findViewById(R.id.digit_3);
        ColorExButton button10 = findViewById(R.id.digit_4);
        ColorExButton button11 = findViewById(R.id.digit_5);
        ColorExButton button12 = findViewById(R.id.digit_6);
        ColorExButton button13 = findViewById(R.id.digit_7);
        ColorExButton button14 = findViewById(R.id.digit_8);
        ColorExButton button15 = findViewById(R.id.digit_9);
        ColorExButton button16 = findViewById(R.id.digit_0);

        if (CalculatorUtils.isMaterialYouEnabled(this)) {
            //background color
            bottomLayout.setBackgroundColor(getColor(R.color.bkg_activity));
            topBar.setBackgroundColor(getColor(R.color.bkg_activity));
            bottomLinearLayout.setBackgroundColor(getColor(R.color.bkg_activity));

            //text color
            otherLabel.setTextColor(getColor(R.color.ex_text_color));
            otherInputView.setTextColor(getColor(R.color.ex_text_color));
            localLabel.setTextColor(getColor(R.color.ex_text_color));
            localInputView.setTextColor(getColor(R.color.ex_text_color));
            otherCodeLabel.setTextColor(getColor(R.color.ex_tip_text_color));
            localCodeLabel.setTextColor(getColor(R.color.ex_tip_text_color));
            localResultView.setTextColor(getColor(R.color.question_text_color));
            otherResultView.setTextColor(getColor(R.color.question_text_color));

            //  switch image
            ivExchange.setImageResource(R.drawable.icon_switch_materialyou);
            //swap image
            ivequal.setImageResource(R.drawable.icon_switch_materialyou);

            // select color
            otherInputView.setTextCursorDrawable(getDrawable(R.drawable.enter_cursor_green));
            otherInputView.setTextSelectHandle(getDrawable(R.drawable.selection_handle_green));
            otherInputView.setTextColor(getColor(R.color.ex_text_color));
            otherInputView.setHighlightColor(getColor(R.color.ex_bkg_choose));

            localInputView.setTextCursorDrawable(getDrawable(R.drawable.enter_cursor_green));
            localInputView.setTextSelectHandle(getDrawable(R.drawable.selection_handle_green));
            localInputView.setTextColor(getColor(R.color.ex_text_color));
            localInputView.setHighlightColor(getColor(R.color.ex_bkg_choose));

            // select bg color
            localResultView.setHighlightColor(getColor(R.color.ex_bkg_choose));
            otherResultView.setHighlightColor(getColor(R.color.ex_bkg_choose));

            // The equals background gets a pressed state tinted at 0.8 alpha of the accent colour,
            // but only when the drawable loads.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_equal);
            Drawable drawablePressed = ContextCompat.getDrawable(context, R.drawable.bg_equal);
            final float alpha3 = 0.8F;
            if (drawablePressed != null) {
                Drawable drawable2 = DrawableCompat.wrap(drawablePressed);
                DrawableCompat.setTint(drawable2, CalculatorUtils.withAlpha(alpha3, getColor(R.color.appui_maring)));
                drawable = CalculatorUtils.createStateDrawable(ContextCompat.getDrawable(context, R.drawable.bg_equal), drawable2);
            }
            if (CalculatorUtils.isFoldableDevice(this)) {
                btnEquals.setBackground(drawable);
                btnClear.setBackgroundResource(R.drawable.bg_number);
            } else {
                btnEquals.setImageResource(R.drawable.bg_equal_new);
                btnClear.setBackgroundResource(R.drawable.bg_clear);
            }

            // The two arrays are parallel. Indexes 0 to 5 are clear, delete and the four
            // operators, and indexes 6 onward are 00 and the digits. The background choice below
            // relies on that split. Missing buttons are skipped.
            ColorExButton[] colorExButtons = {button0, button1, button2, button3, button4, button5, button6, button7,
                    button8, button9, button10, button11, button12, button13, button14, button15, button16};
            int[] drawableExchange = {R.drawable.key_clear_my, R.drawable.key_delete_my, R.drawable.key_mul_my, R.drawable.key_div_my, R.drawable.key_sub_my, R.drawable.key_add_my,
                    R.drawable.key_00_my, R.drawable.key_1_my, R.drawable.key_2_my, R.drawable.key_3_my, R.drawable.key_4_my, R.drawable.key_5_my, R.drawable.key_6_my, R.drawable.key_7_my,
                    R.drawable.key_8_my, R.drawable.key_9_my, R.drawable.key_0_my};
            for (int i = 0; i < colorExButtons.length; i++) {
                if (colorExButtons[i] != null) {
                    colorExButtons[i].setImageResource(drawableExchange[i]);
                    if (i <= 5) {
                        if (CalculatorUtils.isFoldableDevice(this)) {
                            colorExButtons[i].setBackgroundResource(R.drawable.bg_number_new);
                        } else {
                            colorExButtons[i].setBackgroundResource(R.drawable.bg_number_material);
                        }
                    } else {
                        if (CalculatorUtils.isFoldableDevice(this)) {
                            colorExButtons[i].setBackgroundResource(R.drawable.bg_number);
                        } else {
                            colorExButtons[i].setBackgroundResource(R.drawable.bg_clear);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a statistics event for the dot, the 00 key and the four operators. Digits report
     * nothing.
     */
    private void logKeyClick(int keyId) {
        if (keyId != R.id.digit_dot) {
            if (keyId != R.id.digit_00) {
                switch (keyId) {
                    case R.id.op_add:
                        StatisticsReporter.getInstance().reportEvent(21);
                        break;
                    case R.id.op_div:
                        StatisticsReporter.getInstance().reportEvent(19);
                        break;
                    case R.id.op_mul:
                        StatisticsReporter.getInstance().reportEvent(20);
                        break;
                    case R.id.op_sub:
                        StatisticsReporter.getInstance().reportEvent(18);
                        break;
                    default:
                        break;
                }
            } else {
                StatisticsReporter.getInstance().reportEvent(25);
            }
        } else {
            StatisticsReporter.getInstance().reportEvent(67);
        }
    }

    /**
     * Reloads the list when the configuration country differs from the stored local_country. It
     * then refreshes the labels and input and shows the default conversion when the user has not
     * typed.
     */
    private void refreshView() {
        VLog.d("BBKCalculator/ExchangeActivity", "upDateView: ");

        String currCountry = getResources().getConfiguration().locale.getCountry();
        String lastCountry = preferences.getString("local_country", null);
        // 清除input框焦点
        clearInputFocus();

        if (!currCountry.equalsIgnoreCase(lastCountry)) {
            VLog.d("BBKCalculator/ExchangeActivity", "upDateView: oldLocal = " + lastCountry);
            setRefreshPaddingTop(0);
            loadCurrencyList(getLanguage(), "");
        }

        updateCurrencyLabels();
        getInput();

        resetToDefaultInput();
    }

    /**
     * Handles a pull-down refresh. It marks the conversion as used, reloads the list after a
     * locale change and otherwise only the rates, then snapshots the four texts.
     */
    private void refreshOnResume() {

        mVer = preferences.getString("ver", "");

        VLog.i("BBKCalculator/ExchangeActivity", "updateOntouch: " + isLocaleChanged());
        setButtonsEnabled(true);

        if (isLocaleChanged()) {
            loadCurrencyList(getLanguage(), "");
        } else {
            if (resultLayout != null) {
                loadExchangeRate(localCurrencyCode, otherCurrencyCode);
            }
        }
        closeSelector();
    }

    /**
     * Releases the static sound helper and resets it to null, so isSoundEnabled reports false
     * until playRhythmIfEnabled loads a new one.
     */
    private void cancelPendingRequest() {
        AnimationHelper helper = animationHelper;
        if (helper != null) {
            helper.release();
            animationHelper = null;
        }
    }

    /**
     * Reads the stored error flags, currency picks, country codes and rates into fields.
     */
    private void loadInputData() {
        hasLocalValue = preferences.getBoolean("LOC_ERROR_STATE", false);
        hasRhythmPlayed = preferences.getBoolean("OTH_ERROR_STATE", false);
        otherCurrencyCode = preferences.getString("other_currency_code", null);
        localCurrencyCode = preferences.getString("local_currency_code", null);
        otherCurrency = preferences.getString("other_currency", null);
        localCurrency = preferences.getString("local_currency", null);
        localCountryCode = preferences.getString("local_country_code", null);
        otherCountryCode = preferences.getString("other_country_code", null);
        exchangeOther = preferences.getString("other_exchange", null);
        exchangeLocal = preferences.getString("local_exchange", null);
        // The static currentInput is derived from the two stored exchange values, so it must be
        // computed after they are read.
        currentInput = computeExchange(exchangeOther, exchangeLocal);
        mVer = preferences.getString("ver", "");
        VLog.d("BBKCalculator/ExchangeActivity",
                "initInputData: mOtherCurrencyCode == " + otherCurrencyCode
                        + "  mLocalCurrencyCode == " + localCurrencyCode);
        VLog.d("BBKCalculator/ExchangeActivity",
                "initInputData: mOtherExchange == " + exchangeOther
                        + "  mLocalExchange == " + exchangeLocal + ",mExchange:"
                        + currentInput);
    }

    /**
     * Requests the currency list for a language and writes it to the database, then chains
     * loadExchangeRate. Offline, or when a request fails, the screen keeps the stored data with a
     * hint if mVer is set, and shows a blank error view otherwise. Every exit stops both spinners
     * and schedules the inputs to show.
     */
    private void loadCurrencyList(String local, String other) {
        String country = ExchangeUtils.getCountryCode();
        errorCount = 0;
        // Country codes are derived from the device region only when a pick is missing; see
        // getCountry.
        if (TextUtils.isEmpty(localCountryCode) || TextUtils.isEmpty(otherCountryCode)) {
            getCountry(country);
        }
        final boolean networkStatus = ExchangeUtils.isNetworkAvailable(context);
        if (!networkStatus) {
            VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency: getConnectionStatus is false mVer : " + mVer);
            if (TextUtils.isEmpty(mVer)) {
                showOtherBlankView();
            } else {
                setHintText(getResources().getString(R.string.update_no_connection));
                getInput();
                resetToDefaultInput();
                updateCurrencyLabels();
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
            }
            restoreViewsDelayed();
            setRefreshPaddingTop(-1);
            stopRefreshLayout();
            stopNestedRefresh();
            return;
        }
        VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency: KEY_IS_FIRST == " + preferences.getBoolean("is_first", true));
        final String url = RequestUrls.getInstance().getCurrencyUrl();
        String params = RequestUrls.getInstance().buildCurrencyParams(local, other);
        // Cancelling by tag first leaves at most the newest list request queued.
        BBKCalculatorApplication.getInstance().getAppCache().cancelAll("tag_load_currencylist");
        Request request = new JsonRequest(1, url, params, CurrencyEntry.class, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                onSuccessResponse((CurrencyEntry) response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    VLog.d("BBKCalculator/ExchangeActivity", " requestCurrency  NoConnectionErrorvv:" + error.toString());
                    if (TextUtils.isEmpty(mVer)) {
                        showLocalBlankView();
                    } else {
                        resetExchangeState();
                        setHintText(getResources().getString(R.string.update_network_error));
                    }
                }
                restoreViewsDelayed();
                stopRefreshLayout();
                stopNestedRefresh();
                // Unknown-host and socket errors are not reported. Other messages are.
                String errMsg = error.getMessage();
                if (!TextUtils.isEmpty(errMsg) &&
                        !errMsg.contains(CalculatorUtils.unknownHostError) &&
                        !errMsg.contains(CalculatorUtils.socketError)) {
                    FfpmUtils.getInstance().reportCurrencyRequestException("11026_4_2", url, error.getMessage(), "");
                }
            }

            public void onSuccessResponse(CurrencyEntry currencyEntry) {
                mCurrencyDao = new CurrencyDataUtils(context);
                VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency,onSuccessResponse. currencyEntry == " + currencyEntry);
                // A response counts as valid only with retcode 0 and at least one entry.
                if (currencyEntry != null && currencyEntry.getRetcode() == 0 && currencyEntry.getData() != null && currencyEntry.getData().size() > 0) {
                    List<CurrencyEntry.DataBean> data = currencyEntry.getData();
                    VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency onSuccessResponse: " + currencyEntry.getVer());
                    // The version goes into the editor now but is written only by the apply after
                    // the rate request is queued.
                    preferencesEditor.putString("ver", currencyEntry.getVer());
                    // On the first run, the helper's onUpgrade runs on the database before the
                    // entries are written.
                    if (preferences.getBoolean("is_first", true)) {
                        CurrencyDbHelper.getInstance(context).onUpgrade(getDatabase(), 1, 1);
                    }
                    getDatabase();
                    // All rows are written in one transaction. It is marked successful only when
                    // the loop finishes, so an exception part-way leaves none of this batch
                    // committed.
                    mDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < data.size(); i++) {

                            String mLocal = data.get(i).getCurr();
                            // BYR entries are stored but are not considered when picking a row's
                            // currency.
                            if (!mLocal.equals("BYR")) {
                                restoreRateSelection(data.get(i).getCy(), mLocal,
                                        data.get(i).getName());
                            }
                            ContentValues values = mCurrencyDao.buildCurrencyValues
                                    (data.get(i).getCurr(), data.get(i).getCy(), data.get(i).getName(),
                                            mExchangeUtils.getPinyin(data.get(i).getName()));
                            mCode = new String[]{data.get(i).getCurr()};
                            // An entry updates the row with the same code, and is inserted when no
                            // row matched.
                            boolean isUpdate = mCurrencyDao.updateCurrency(context, values, "curr=?", mCode);
                            if (!isUpdate) {
                                //Insert currency
                                mCurrencyDao.insertCurrency(context, CountryProvide.CONTENT_URI, values);
                            }
                        }
                        mDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/ExchangeActivity", "requestCurrency  e == " + e);
                    } finally {
                        mDatabase.endTransaction();
                        if (mDatabase.isOpen()) {
                            closeDatabase();
                        }
                    }
                    //update currency name
                    VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency onSuccessResponse:  Name ==" + localCurrency + otherCurrency);
                    if (!TextUtils.isEmpty(localCurrency) && !TextUtils.isEmpty(otherCurrency)) {
                        mExchangeUtils.saveCurrencyName(context, otherCurrency, localCurrency);
                    }

                    // Stores the current language and country, so isLocaleChanged reports false
                    // until the locale changes again.
                    updateLocale();
                    checkDefaultCurrencies();
                    loadExchangeRate(localCurrencyCode, otherCurrencyCode);
                    preferencesEditor.apply();
                } else {
                    VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency onSuccessResponse:  mVer" + mVer);
                    if (TextUtils.isEmpty(mVer)) {
                        showLocalBlankView();
                    } else {
                        resetExchangeState();
                        setHintText(getResources().getString(R.string.updte_fail));
                    }
                    stopRefreshLayout();
                    stopNestedRefresh();
                    String retCode = "";
                    if (currencyEntry != null) {
                        retCode = String.valueOf(currencyEntry.getRetcode());
                    }
                    FfpmUtils.getInstance().reportCurrencyRequestException("11026_3_1", url, "", retCode);
                }
                restoreViewsDelayed();
            }
        });
        // The Volley policy is a 20000 ms timeout, one retry and a backoff multiplier of 1.
        // Responses are not cached.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.f));
        request.setShouldCache(false);
        request.setTag("tag_load_currencylist");
        BBKCalculatorApplication.getInstance().getAppCache().add(request);
    }

    /**
     * Requests the rates for the two currency codes, stores them, recomputes currentInput and
     * refreshes both rows. Failures behave like those of loadCurrencyList: hint and default input
     * with a stored list, blank view without one.
     */
    private void loadExchangeRate(final String local, final String other) {
        VLog.d("BBKCalculator/ExchangeActivity", " requestExchange," + local + ":" + other + mVer);
        // Without both codes there is nothing to request.
        if (TextUtils.isEmpty(local) || TextUtils.isEmpty(other)) {
            return;
        }

        final boolean networkStatus = ExchangeUtils.isNetworkAvailable(context);
        if (!networkStatus) {
            if (!TextUtils.isEmpty(mVer)) {
                setHintText(getResources().getString(R.string.update_no_connection));
                getInput();
                resetToDefaultInput();
            }
            restoreViewsDelayed();
            stopRefreshLayout();
            stopNestedRefresh();
            return;
        }
        final String url = RequestUrls.getInstance().getExchangeUrl();
        String params = RequestUrls.getInstance().buildExchangeParams(local, other);
        BBKCalculatorApplication.getInstance().getAppCache().cancelAll("tag_load_exchange");
        Request request = new JsonRequest(1, url, params, ExchangeEntry.class, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                onSuccessResponse((ExchangeEntry) response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                VLog.d("BBKCalculator/ExchangeActivity", "onErrorResponse " + error);
                if (error instanceof NetworkError) {
                    if (TextUtils.isEmpty(mVer)) {
                        showLocalBlankView();
                    } else {
                        setHintText(getResources().getString(R.string.update_network_error));
                        resetExchangeState();
                    }
                } else {
                    if (TextUtils.isEmpty(mVer)) {
                        showLocalBlankView();
                    } else {
                        setHintText(getResources().getString(R.string.updte_fail));
                        resetExchangeState();
                    }
                }
                restoreViewsDelayed();
                stopRefreshLayout();
                stopNestedRefresh();
                String errMsg = error.getMessage();
                if (!TextUtils.isEmpty(errMsg) &&
                        !errMsg.contains(CalculatorUtils.unknownHostError) &&
                        !errMsg.contains(CalculatorUtils.socketError)) {
                    FfpmUtils.getInstance().reportExchangeRequestException("11026_2_2", url, local, other, error.getMessage(), "");
                }
            }

            public void onSuccessResponse(ExchangeEntry exchangeEntry) {
                VLog.d("BBKCalculator/ExchangeActivity", "requestExchange,onSuccessResponse.");
                if (exchangeEntry != null && exchangeEntry.getRetcode() == 0 && exchangeEntry.getData() != null) {
                    VLog.d("BBKCalculator/ExchangeActivity", "exchange:" + local + ":" + other);
                    if (displayTextN != null && displayTextO != null && !TextUtils.isEmpty(displayTextN)) {
                        TextUtils.isEmpty(displayTextO);
                    }
                    mCurrencyDao = new CurrencyDataUtils(context);
                    // The fold flag is cleared, so initExchangeView does not take the fold path
                    // again.
                    BBKCalculatorApplication.setFoldInnerScreenFlag(false);
                    getDatabase();
                    try {
                        // The rate payload is a JSON object keyed by currency code with rate
                        // strings as values. Each key updates that currency's row.
                        JSONObject jsonObj = new JSONObject(String.valueOf(exchangeEntry.getData().getRate()));
                        Iterator<String> keyIter = jsonObj.keys();
                        mDatabase.beginTransaction();
                        while (keyIter.hasNext()) {
                            String key = keyIter.next();
                            String curValue = jsonObj.getString(key);
                            // The rate keyed by the local code goes to exchangeLocal and the one keyed
                            // by the other code goes to exchangeOther. The match ignores case. A key
                            // missing from the response leaves the previous value in place, so the
                            // computed result can mix old and new rates.
                            if (key.equalsIgnoreCase(localCurrencyCode)) {
                                exchangeLocal = curValue;
                            }
                            if (key.equalsIgnoreCase(otherCurrencyCode)) {
                                exchangeOther = curValue;
                            }
                            ContentValues values = mCurrencyDao.buildExchangeValues(key, curValue);
                            mCode = new String[]{key};
                            mCurrencyDao.updateCurrency(context, values, "curr=?", mCode);
                        }
                        mDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/ExchangeActivity", "requestExchange,Exception " + e);
                    } finally {
                        mDatabase.endTransaction();
                        closeDatabase();
                    }

                    // When a rate came back as zero or empty, setLocalCurrency switches the local
                    // currency.
                    setLocalCurrency();
                    // This must run after the loop, because exchangeOther and exchangeLocal are only set while
                    // the rate keys are walked.
                    currentInput = computeExchange(exchangeOther, exchangeLocal);
                    VLog.d("BBKCalculator/ExchangeActivity", "onSuccessResponse: mExchange  == " + currentInput);
                    // In default mode the screen shows "1" of the other currency and the rate as
                    // the local amount, and these are saved as the default input.
                    if (!preferences.getBoolean("input_type", false)) {
                        displayTextN = "1";
                        displayTextO = currentInput;
                        clearInputFocus();
                        setDefaultType();
                        mExchangeUtils.saveInputType(context, false);
                        mExchangeUtils.saveDefaultInput(context, "1", "" + currentInput);
                        resetToDefaultInput();
                    } else {
                        // With user input, the row that is not being typed into is rebuilt from
                        // the new rate, unless either row shows an error.
                        if (currentState != ExchangeState.ERROR && otherState != ExchangeState.ERROR) {
                            if (preferences.getBoolean("input_type", false) && isLocalInput()) {
                                otherResultView.setInputMode();
                                isCopied = true;
                                insertExchangeResult(currentInput);
                            } else {
                                localResultView.resetToInput();
                                hasPendingResult = true;
                                insertOthToExchange(currentInput);
                            }
                        }
                    }
                    mExchangeUtils.saveResource(context, exchangeEntry.getData().getCfrom(), exchangeEntry.getData().getCfromEn());
                    // The time of this response is shown and saved as the update time.
                    long currentR = System.currentTimeMillis();
                    showRate(currentR);
                    mExchangeUtils.saveExchange(context, "" + currentInput,
                            exchangeLocal, exchangeOther);
                    if (resultLayout != null) {
                        updateCurrencyLabels();
                        if (!TextUtils.isEmpty(mVer) && mUpdateDateView != null) {
                            mUpdateDateView.setVisibility(View.VISIBLE);
                            updateDateText();
                        }
                        hideBlankViews();
                        if (mFirstLoad) {
                            showResultLayer(false);
                        }
                        hintText.setVisibility(View.GONE);
                        // The first successful load sets the margins and clears is_first, so later
                        // starts take the stored-data path.
                        if (preferences != null && preferences.getBoolean("is_first", true)) {
                            initMargins();
                            preferencesEditor.putBoolean("is_first", false);
                            preferencesEditor.apply();
                        }
                        VLog.d("BBKCalculator/ExchangeActivity", "requestExchange: KEY_IS_FIRST = " + preferences.getBoolean("is_first", true));
                    }
                } else {
                    VLog.d("BBKCalculator/ExchangeActivity", "onSuccessResponse: update_fail");
                    // Without a stored list nothing is shown here. With one, a hint and the
                    // default input are shown. The failure is reported in both cases.
                    if (!TextUtils.isEmpty(mVer)) {
                        setHintText(getResources().getString(R.string.updte_fail));
                        resetExchangeState();
                    }
                    String retCode = "";
                    if (exchangeEntry != null) {
                        retCode = String.valueOf(exchangeEntry.getRetcode());
                    }
                    FfpmUtils.getInstance().reportExchangeRequestException("11026_1_1", url, local, other, "", retCode);
                }
                restoreViewsDelayed();
                stopRefreshLayout();
                stopNestedRefresh();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.f));
        request.setShouldCache(false);
        request.setTag("tag_load_exchange");
        BBKCalculatorApplication.getInstance().getAppCache().add(request);
    }

    /**
     * Restores both rows from preferences, handling the focused row first in both passes. When
     * both inputs are empty and the one-time flag is not set, it re-keys the saved texts, rebuilds
     * the opposite row and sets the flag.
     */
    private void restoreDisplay() {
        if (isLocalInput()) {
            restoreLocalDisplay();
            restoreOtherDisplay();
        } else {
            restoreOtherDisplay();
            restoreLocalDisplay();
        }
        VLog.d("BBKCalculator/ExchangeActivity", "restoreDisplay mCurrentState " + currentState);
        VLog.d("BBKCalculator/ExchangeActivity", "restoreDisplay mExCurrentState " + otherState);
        VLog.d("BBKCalculator/ExchangeActivity", "restoreDisplay: mIsLocalInput " + isLocalInput);
        if (isLocalInput()) {
            resumeLocalState();
            resumeOtherState();
        } else {
            resumeOtherState();
            resumeLocalState();
        }

        // This block runs only while IS_EXCHANGE_UPDATE is unset, and sets it at the end.
        if (TextUtils.isEmpty(localInputView.getTextString())
                && TextUtils.isEmpty(otherInputView.getTextString())
                && !preferences.getBoolean("IS_EXCHANGE_UPDATE", false)) {
            displayTextN = preferences.getString("other_input",
                    null);
            displayTextO = preferences.getString("local_input",
                    null);
            mLocalExpression = preferences.getString(
                    "local_result", null);
            mOtherExpression = preferences.getString(
                    "other_result", null);
            currentState = ExchangeState.INPUT;
            otherState = ExchangeState.INPUT;
            boolean isEqup = preferences.getBoolean("IS_EQUP", false);
            if (isLocalInput) {
                // A restored non-numeric local formula gets its raise replayed and a forced result
                // pass.
                boolean isFlashed = !hasPendingUpdate && displayTextO != null
                        && !FormulaUtils.isNumberText(displayTextO) && !TextUtils.isEmpty(mLocalExpression);
                isFlashing = isFlashed;
                isLocalUping = isFlashed;
                hasPendingResult = isFlashed;
                insertLocalHistory(displayTextO);
                insertExchangeResult(currentInput);
            } else {
                // A restored non-numeric other formula gets its raise replayed, unless the saved
                // equals flag was set.
                boolean isWaiting = !isEqup && !TextUtils.isEmpty(mOtherExpression) && !FormulaUtils.isNumberText(displayTextN);
                isOtherUping = isWaiting;
                mOthNeedAnimate = isWaiting;
                isCopied = isWaiting;
                insertOtherProcess(displayTextN);
                insertOthToExchange(currentInput);
            }
            preferencesEditor.putBoolean("IS_EXCHANGE_UPDATE", true);
            preferencesEditor.commit();

        }
        refreshInputFocus();
    }

    /**
     * With accessibility on, leaving a row's result clears the other input's focus.
     */
    private void clearInputFocus2() {
        if (CalculatorUtils.isAccessibilityEnabled(context)) {
            otherInputView.clearFocus();
        }
    }

    /**
     * Deletes at the local cursor and keeps digit grouping right. A cursor at 0 does nothing. The
     * engine cuts out the number around the cursor, and its digits are re-keyed one by one so the
     * grouping separators are rebuilt. The cursor then lands at the number start, or one past it
     * when the display length did not change.
     */
    private void deleteLocal(InputTextView view) {
        if (view.getSelectionStart() <= 0) {
            return;
        }
        int numberStart;
        if (ExchangeState.RESULT == currentState) {
            // After a result the adjustment is measured from the end of the text, not from the
            // cursor.
            numberStart = calculatorController.adjustExCursor(view.getTextString().length());
        } else {
            numberStart = calculatorController.adjustExCursor(view.getSelectionStart());
        }
        int oldLength = view.getTextString().length();
        String number = calculatorController.destroyExpr(view.getSelectionStart());
        // replaceAll treats the separator as a regular expression. A bare "." would match every
        // character and erase the number, so it is escaped. With "." grouping, "1.234" becomes
        // "1234".
        String separator = String.valueOf(KeyMapper.getGroupingSeparator());
        if (".".equals(separator)) {
            separator = "\\.";
        }
        if (!TextUtils.isEmpty(number)) {
            redisplayFormula(view);
            view.updateSelection(numberStart, view.length());
            String digits = number.replaceAll(separator, "");
            if (calculatorController.isValidNumber(digits)) {
                int count = digits.length();
                // Re-insert the remaining digits one by one so the formula is rebuilt
                for (int i = 0; i < count; i++) {
                    calculatorController.appendEx(KeyMapper.idForSymbol(context, String.valueOf(digits.charAt(i))),
                            view.getSelectionStart(), true);
                    redisplayFormula(view);
                }
                // If the display length did not change, the cursor goes one past the number start.
                int cursor = oldLength == calculatorController.getExprEx(0L).toDisplayText(context).length()
                        ? numberStart + 1 : numberStart;
                view.applyFormula(calculatorController.getExprEx(0L).toDisplayText(context));
                onInputChanged(localInputView);
                view.updateSelection(cursor, view.length());
            }
        }
    }

    /**
     * Counterpart of deleteLocal for the other row, using exchangeController.
     */
    private void deleteOther(InputTextView view) {
        if (view.getSelectionStart() <= 0) {
            return;
        }
        int numberStart;
        if (ExchangeState.RESULT == otherState) {
            numberStart = exchangeController.adjustExchangeCursor(view.getTextString().length());
        } else {
            numberStart = exchangeController.adjustExchangeCursor(view.getSelectionStart());
        }
        int oldLength = view.getTextString().length();
        String number = exchangeController.destroyMainExpr2(view.getSelectionStart());
        String separator = String.valueOf(KeyMapper.getGroupingSeparator());
        if (".".equals(separator)) {
            separator = "\\.";
        }
        if (!TextUtils.isEmpty(number)) {
            // This always redisplays otherInputView, whatever view was passed in. The only caller
            // shown passes that same field.
            redisplayExFormula(otherInputView);
            view.updateSelection(numberStart, view.length());
            String digits = number.replaceAll(separator, "");
            if (exchangeController.isValidNumber(digits)) {
                int count = digits.length();
                // Re-insert the remaining digits one by one so the formula is rebuilt
                for (int i = 0; i < count; i++) {
                    exchangeController.appendExchange(KeyMapper.idForSymbol(context, String.valueOf(digits.charAt(i))),
                            view.getSelectionStart(), true);
                    redisplayExFormula(view);
                }
                int cursor = oldLength == exchangeController.getExprExchange(0L).toDisplayText(context).length()
                        ? numberStart + 1 : numberStart;
                view.applyFormula(exchangeController.getExprExchange(0L).toDisplayText(context));
                handleInputTextChanged(otherInputView);
                view.updateSelection(cursor, view.length());
            }
        }
    }

    /**
     * commit is synchronous, so the flag is stored before onPause returns. loadInputData reads it
     * back into hasLocalValue.
     */
    private void saveLocErrorState(boolean isError) {
        if (isError) {
            preferencesEditor.putBoolean("LOC_ERROR_STATE", true);
        } else {
            preferencesEditor.putBoolean("LOC_ERROR_STATE", false);
        }
        preferencesEditor.commit();
    }

    /**
     * True when the default language or country is empty, or when either differs (ignoring case)
     * from the stored local_language and local_country preferences.
     */
    private boolean isLocaleChanged() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(language) || TextUtils.isEmpty(country)
                || !language.equalsIgnoreCase(preferences.getString("local_language", null))
                || !country.equalsIgnoreCase(preferences.getString("local_country", null));
    }

    /**
     * Stores the other row's error flag synchronously. loadInputData reads it back into
     * hasRhythmPlayed.
     */
    private void saveOthErrorState(boolean isError) {
        if (isError) {
            preferencesEditor.putBoolean("OTH_ERROR_STATE", true);
        } else {
            preferencesEditor.putBoolean("OTH_ERROR_STATE", false);
        }
        preferencesEditor.commit();
    }

    /**
     * True only when every character is numeric text according to FormulaUtils.isNumberText, or is
     * one of - − + ( ). null gives false and an empty string gives true.
     */
    private boolean isNumericExpression(String text) {
        boolean result = false;
        if (text != null) {
            for (char ch : text.toCharArray()) {
                if (!FormulaUtils.isNumberText(String.valueOf(ch)) && !"-".equals(String.valueOf(ch))
                        && !"\u2212".equals(String.valueOf(ch)) && !"+".equals(String.valueOf(ch))
                        && !"(".equals(String.valueOf(ch)) && !")".equals(String.valueOf(ch))) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * With user input, focuses whichever row isLocalInput names. In default mode nothing is
     * focused.
     */
    private void refreshInputFocus() {
        if (preferences.getBoolean("input_type", false)) {
            if (isLocalInput()) {
                focusLocalInput();
            } else {
                focusOtherInput();
            }
        }
    }

    /**
     * The operators stripped from the end of an expression before it is evaluated: + − × ÷ / *.
     */
    static boolean isOperator(char ch) {
        return "+\u2212\u00d7\u00f7/*".indexOf(ch) != -1;
    }

    /**
     * Height difference that animShakeB and animFlash add to the result view's height in
     * proportion to progress.
     */
    private float getHeightDiff() {
        return sTotalHeight - sOffsetHeight;
    }

    /**
     * Maps a saved state to the one to resume in. RESULT and INIT_FOR_RESULT become
     * INIT_FOR_RESULT, ERROR and INIT become INIT, and EVALUATE and INPUT are kept. ANIMATE and
     * MEMORY are logged and returned unchanged.
     */
    private ExchangeState mapSavedState(ExchangeState state) {
        switch (state) {
            case RESULT:
            case INIT_FOR_RESULT:
                return ExchangeState.INIT_FOR_RESULT;
            case ERROR:
            case INIT:
                return ExchangeState.INIT;
            case EVALUATE:
            case INPUT:
                break;
            default:
                VLog.e("DemoCalculator/ExchangeActivity", "Impossible saved state:" + state);
                break;
        }
        return state;
    }

    /**
     * Runs a menu item for row index which. Copy works on all four views and shows a toast. Paste
     * feeds cleaned clipboard text into the local or other input, and on a result row it only
     * closes the mode.
     */
    private void handleActionItem(ActionMode mode, MenuItem item, int which) {
        if (item != null) {
            int itemId = item.getItemId();
            if (itemId != R.id.action_copy) {
                if (itemId == R.id.action_paste) {
                    String text = StringUtils.regulateClipboardText(getClipboardText());
                    if (which == 0) {
                        insertClipLocal(text);
                    } else if (which == 1) {
                        insertClipOther(text);
                    }
                    mode.finish();
                }
            } else {
                if (which == 0) {
                    FormulaUtils.copyInputSelection(localInputView, clipboardManager);
                } else if (which == 1) {
                    FormulaUtils.copyInputSelection(otherInputView, clipboardManager);
                } else if (which == 2) {
                    FormulaUtils.copyLocResultSelection(localResultView, clipboardManager);
                } else {
                    FormulaUtils.copyOthResultSelection(otherResultView, clipboardManager);
                }
                mode.finish();
                CalculatorUtils.showToast(context, R.string.toast_copied);
            }
        }
    }

    /**
     * Counterpart of applyState for the other row. Entering INPUT detaches the result callback and
     * clears focus under accessibility.
     */
    private void setExState(ExchangeState state) {
        VLog.d("DemoCalculator/ExchangeActivity", "setExState: " + state);
        if (this.otherState != state) {
            if (state == ExchangeState.INPUT) {
                otherResultView.setCallbackMode(0, null);
                clearInputFocus2();
            }
            this.otherState = state;
        }
    }

    private void cancelLocalEvaluation() {
        cancelIfEvaluating(true);
    }

    /**
     * Marks the local row as in error. In ERROR or INIT it shows the error string on the local
     * result line and in the other input, the row converted from this one.
     */
    private void showLocError() {
        hasLocalValue = true;
        ExchangeState state = this.currentState;
        if (state == ExchangeState.ERROR || state == ExchangeState.INIT) {
            localResultView.setText(context.getResources().getString(R.string.error));
            localResultView.setVisibility(View.VISIBLE);
            otherInputView.setTextString(context.getResources().getString(R.string.error));
        }
    }

    /**
     * Reads the resting positions from the layout margins. baseTextSizeLarge and baseTextSizeSmall
     * get the two inputs' top margins. animDeltaY and animDeltaX get each result's resting Y. For
     * example, a local top margin of 40, height 120 and result margin 16 give animDeltaY = 176.
     */
    private void initMargins() {
        View localEdit = localInputView;
        if (localEdit != null && otherInputView != null && otherResultView != null && localResultView != null) {
            sLocInputCurrentTop = baseTextSizeLarge = ((ViewGroup.MarginLayoutParams) localEdit.getLayoutParams()).topMargin;
            sOthInputCurrentTop = baseTextSizeSmall = ((ViewGroup.MarginLayoutParams) otherInputView.getLayoutParams()).topMargin;
            animDeltaY = ((ViewGroup.MarginLayoutParams) localInputView.getLayoutParams()).topMargin
                    + localInputView.getLayoutParams().height
                    + ((ViewGroup.MarginLayoutParams) localResultView.getLayoutParams()).topMargin;
            animDeltaX = ((ViewGroup.MarginLayoutParams) otherInputView.getLayoutParams()).topMargin
                    + otherInputView.getLayoutParams().height
                    + ((ViewGroup.MarginLayoutParams) otherResultView.getLayoutParams()).topMargin;
            animStartX = ((ViewGroup.MarginLayoutParams) localResultView.getLayoutParams()).topMargin;
            animStartY = ((ViewGroup.MarginLayoutParams) otherResultView.getLayoutParams()).topMargin;
        }
    }

    private void cancelOtherEvaluation() {
        cancelIfEvaluatingEx(true);
    }

    // Rewrites every tan(x) (but not atan) as (sin(x)÷cos(x)), closing unbalanced brackets
    private String expandTan(String formula) {
        // Scanning from the right means a rewrite never shifts positions still to be checked,
        // which all lie to its left. The preceding 'a' check skips atan.
        for (int start = formula.length() - 5; start >= 0; start--) {
            if (formula.charAt(start) == 't' && formula.charAt(start + 1) == 'a' && formula.charAt(start + 2) == 'n'
                    && formula.charAt(start + 3) == '('
                    && (start <= 0 || formula.charAt(start - 1) != 'a')) {
                int argStart = start + 4;
                int depth = 1;
                for (int pos = argStart; pos < formula.length(); pos++) {
                    if (formula.charAt(pos) == '(') {
                        depth++;
                    }
                    if (formula.charAt(pos) == ')') {
                        if (--depth == 0) {
                            String argument = formula.substring(argStart, pos);
                            formula = formula.substring(0, start) + "(sin(" + argument + ")\u00f7cos(" + argument + "))"
                                    + formula.substring(pos);
                            break;
                        }
                    } else if (pos == formula.length() - 1) {
                        StringBuilder builder = new StringBuilder(formula.substring(argStart, pos));
                        for (int i = 0; i < depth; i++) {
                            builder.append(')');
                        }
                        formula = formula.substring(0, start) + "(sin(" + builder + ")\u00f7cos(" + builder + "))";
                        break;
                    }
                }
            }
        }
        return formula;
    }

    /**
     * Cancels any local evaluation, clears the local expression and returns to INPUT.
     */
    private void onClearLocal() {
        cancelIfEvaluating(true);
        calculatorController.clearMainEx();
        applyState(ExchangeState.INPUT);
    }

    /**
     * In default mode, reads the stored rate into currentInput and keeps the default input type.
     * With user input, it focuses the active row.
     */
    private void getInput() {
        VLog.d("DemoCalculator/ExchangeActivity", "getInput: INPUT_TYPE = "
                + !preferences.getBoolean("input_type", false));
        if (!preferences.getBoolean("input_type", false)) {
            ExchangeUtils.saveInputType(context, Boolean.FALSE);
            currentInput = preferences.getString("exchange", null);
            mInputAmount = "1";
        } else if (!isLocalInput()) {
            focusOtherInput();
        } else {
            focusLocalInput();
        }
    }

    private void onClearOther() {
        cancelIfEvaluatingEx(true);
        exchangeController.clearMainExchange();
        setExState(ExchangeState.INPUT);
    }

    /**
     * Builds the language tag sent with requests. Simplified Chinese gives "zh-CN" whatever the
     * country. Other locales give language-country, for example "en-US".
     */
    private String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        String script = Locale.getDefault().getScript();
        if ("zh".equals(language) && "Hans".equals(script)) {
            VLog.d("DemoCalculator/ExchangeActivity", "getLanguage  ==" + language + "-" + script);
            return language + "-CN";
        }
        String country = Locale.getDefault().getCountry();
        VLog.d("DemoCalculator/ExchangeActivity", "getLanguage  ==" + language + "-" + country);
        return language + "-" + country;
    }

    private void onPrepareActionMenu(ActionMode mode, Menu menu, int which) {
        inflateContextMenu(getClipboardText(), mode, menu, which);
    }

    /**
     * Debounces retries. A retry sends message 1 after 500 ms. If one is still pending, it is
     * removed and the in-flight list and rate requests are cancelled first, so quick repeated taps
     * lead to a single reload.
     */
    private void setMessage() {
        VLog.d("DemoCalculator/ExchangeActivity", "setMessage: ");
        setRefreshPaddingTop(0);
        Message message = uiHandler.obtainMessage();
        message.what = 1;
        if (uiHandler.hasMessages(1)) {
            uiHandler.removeMessages(message.what);
            BBKCalculatorApplication.getInstance().getAppCache().cancelAll("tag_load_exchange");
            BBKCalculatorApplication.getInstance().getAppCache().cancelAll("tag_load_currencylist");
        }
        uiHandler.sendMessageDelayed(message, 500L);
    }

    /**
     * Handles the delete key on the local row. A running evaluation is only cancelled. After a
     * result the key goes through handleLocalKey. Otherwise a pending character or the digit
     * before the cursor is removed. The row is then redisplayed and evaluated, and it is lowered
     * when a plain number remains.
     */
    private void onDeleteLocal() {
        if (cancelIfEvaluating(false)) {
            VLog.d("DemoCalculator/ExchangeActivity", "onDeleteLocal,cancelIfEvaluating,return.");
            return;
        }
        ExchangeState state = this.currentState;
        ExchangeState result = ExchangeState.RESULT;
        if (state == result) {
            // After a result, delete is handled by handleLocalKey like any other key.
            handleLocalKey(R.id.e_del, isLocalInput);
        } else {
            if (hasPendingClip()) {
                String chars = this.unprocessedChars;
                // Pending unprocessed characters are removed one at a time before the formula
                // itself is touched. The substring assumes hasPendingClip() means the string
                // is non-empty.
                this.unprocessedChars = chars.substring(0, chars.length() - 1);
            } else {
                deleteLocal(localInputView);
            }
            // An empty expression with nothing pending leaves no result to show.
            if (calculatorController.getExprEx(0L).isEmpty() && !hasPendingClip()) {
                localResultView.clearResult();
            }
        }
        applyState(ExchangeState.INPUT);
        onInputChanged(localInputView);
        // currentState was just set to INPUT, so this compares against RESULT and passes whenever
        // the text parses as a number.
        if (this.currentState != result && FormulaUtils.isNumberText(localInputView.getTextString())) {
            setLocalInputDown(localInputView.getTextString(), true);
        }
    }

    /**
     * Counterpart of onDeleteLocal for the other row.
     */
    private void onDeleteOther() {
        if (cancelIfEvaluatingEx(false)) {
            VLog.d("DemoCalculator/ExchangeActivity", "onDeleteOther,cancelIfEvaluatingEx,return.");
            return;
        }
        ExchangeState state = this.otherState;
        ExchangeState result = ExchangeState.RESULT;
        if (state == result) {
            handleOtherKey(R.id.e_del, isLocalInput);
        } else {
            if (hasPendingClip()) {
                String chars = this.unprocessedChars;
                this.unprocessedChars = chars.substring(0, chars.length() - 1);
            } else {
                deleteOther(otherInputView);
            }
            if (exchangeController.getExprExchange(0L).isEmpty() && !hasPendingClip()) {
                otherResultView.clear();
            }
        }
        setExState(ExchangeState.INPUT);
        handleInputTextChanged(otherInputView);
        if (this.otherState != result && FormulaUtils.isNumberText(otherInputView.getTextString())) {
            setOtherInputDown(otherInputView.getTextString(), true);
        }
    }

    /**
     * Handles equals for the focused row. In INPUT, pending characters give a syntax error, and an
     * evaluable expression is sent to the engine, whose callback ends in onResult or onResultEx.
     * Outside INPUT, a key press shows the error state, while a touch only empties the result
     * line.
     */
    private void onEquals(boolean isTouch) {
        VLog.d("DemoCalculator/ExchangeActivity", "onEquals: isTouch == " + isTouch);
        if (isLocalInput) {
            localInputView.getTextString();
            VLog.d("DemoCalculator/ExchangeActivity", "onEquals: mCurrentState == " + currentState);
            if (currentState == ExchangeState.INPUT) {
                if (hasPendingClip()) {
                    applyState(ExchangeState.EVALUATE);
                    onError(0L, R.string.error_syntax);
                } else if (calculatorController.getExprEx(0L).isEvaluable()) {
                    applyState(ExchangeState.EVALUATE);
                    calculatorController.requireResultEx(0L, this, localResultView);
                }
            } else if (!isTouch) {
                showLocError();
            } else {
                localResultView.setText(null);
            }
        } else {
            VLog.d("DemoCalculator/ExchangeActivity", "onEquals: mExCurrentState == " + otherState);
            otherInputView.getTextString();
            if (otherState == ExchangeState.INPUT) {
                if (hasPendingClip()) {
                    setExState(ExchangeState.EVALUATE);
                    onExError(0L, R.string.error_syntax);
                } else if (exchangeController.getExprExchange(0L).isEvaluable()) {
                    setExState(ExchangeState.EVALUATE);
                    exchangeController.requireResultExchange(0L, this, otherResultView);
                }
            } else if (!isTouch) {
                showOthError();
            } else {
                otherResultView.setText(null);
            }
        }
    }

    /**
     * Marks the other row as in error. In ERROR or INIT it shows the other result line and puts
     * the error string into the local input.
     */
    private void showOthError() {
        hasRhythmPlayed = true;
        ExchangeState state = this.otherState;
        if (state == ExchangeState.ERROR || state == ExchangeState.INIT) {
            otherResultView.setVisibility(View.VISIBLE);
            localInputView.setTextString(context.getResources().getString(R.string.error));
        }
    }

    /**
     * Message 1 is the delayed reload scheduled by setMessage.
     */
    private void handleLoadMessage(Message message) {
        if (uiHandler == null) {
            return;
        }
        if (message.what == 1) {
            refreshTouchState();
        }
    }

    /**
     * True only when a sound helper exists and reports ready.
     */
    public boolean isSoundEnabled() {
        AnimationHelper player = animationHelper;
        return player != null && player.isReady();
    }

    public void setOtherInputUp(String text, boolean animate) {
        VLog.d("DemoCalculator/ExchangeActivity", "setOtherInputUp:  ");
        // Animates only when it is not already up, or when a re-animation was requested.
        // hasPendingAnimation is set even if an animation is already running and this one is skipped.
        if (animate && (!isOtherUping || mOthNeedAnimate)) {
            hasPendingAnimation = true;
            if (isAnimating) {
                return;
            }
            cacheViewSizes();
            // The animators are created on first use and reused, so callbacks can tell them apart
            // by identity.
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
        isOtherUping = true;
        mOtherIsDown = false;
    }

    /**
     * Moves the other result into the input. With animate, mDownMoveAnimator and mDownFadeAnimator
     * play, whose end copies the result text in and sets RESULT. An empty text clears the result
     * line.
     */
    public void setOtherResultText(String text, boolean animate) {
        // Animates only while the input is raised, not already replaced by a result, and the text
        // is non-empty.
        if (animate && isOtherUping && !mOtherIsDown && !TextUtils.isEmpty(text)) {
            hasPendingAnimation = true;
            if (isAnimating) {
                return;
            }
            cacheViewSizes();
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
        isOtherUping = false;
        if (text == null || "".equals(text)) {
            clearOtherInput();
        }
        // Without animation, the text is set directly. While another animation is running it is
        // kept for onAnimationEnd instead, so the running one is not disturbed.
        if (!animate && !"".equals(text)) {
            if (isAnimating) {
                pendingOtherText = text;
                return;
            }
            otherInputView.setTextString(text);
        }
    }

    /**
     * Synchronized so two callers do not swap mDatabase at the same time. The helper is fetched
     * with the application context and its writable database is kept in mDatabase.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return mDatabase = CurrencyDbHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * Shows a message on the hint line. A missing view is skipped.
     */
    public void setHintText(String text) {
        TextView hintText = this.hintText;
        if (hintText != null) {
            hintText.setText(text);
            this.hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays a sound only when a helper exists and the ringer is neither silent nor vibrate.
     */
    public void playSound(int soundId) {
        if (animationHelper != null) {
            int ringerMode = audioManager.getRingerMode();
            VLog.d("DemoCalculator/ExchangeActivity", "ringerMode:" + ringerMode);
            if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                animationHelper.play(soundId);
            }
        }
    }

    /**
     * Replays the raise for the focused row when the screen resumes or the result layout appears.
     * It runs for a non-numeric formula when the result flag is set, or when the row's up flag is
     * pending. The result line is made opaque around the raise and the pending flag is cleared
     * afterwards.
     */
    public void setUpAnimation(boolean animate) {
        if (isLocalInput) {
            if (!localInputView.hasFocus() && preferences.getBoolean("input_type", false)) {
                VLog.d("DemoCalculator/ExchangeActivity", "setUpAnimation: mExLocalEdit.requestFocus()");
                localInputView.requestFocus();
            }
            checkLocal: {
                if (!TextUtils.isEmpty(localInputView.getTextString())
                        && !FormulaUtils.isNumberText(localInputView.getTextString().replace(",", ""))) {
                    ExchangeState state = this.currentState;
                    // This condition is always true, because a state cannot equal both values. In
                    // practice only mLocShowResult decides whether to skip the isLocalUping
                    // check.
                    if ((state != ExchangeState.RESULT || state != ExchangeState.INIT_FOR_RESULT) && mLocShowResult) {
                        break checkLocal;
                    }
                }
                if (!isLocalUping) {
                    return;
                }
            }
            mCanAnimate = false;
            localResultView.setAlpha(1.0F);
            localResultView.setVisibility(View.VISIBLE);
            setLocalInputUp(localInputView.getTextString(), animate);
            localResultView.setAlpha(1.0F);
            isLocalUping = false;
            mCanAnimate = true;
        } else {
            if (!otherInputView.hasFocus() && preferences.getBoolean("input_type", false)) {
                otherInputView.requestFocus();
            }
            checkOther: {
                if (!TextUtils.isEmpty(otherInputView.getTextString())
                        && !FormulaUtils.isNumberText(otherInputView.getTextString().replace(",", ""))) {
                    ExchangeState state = this.otherState;
                    if ((state != ExchangeState.RESULT || state != ExchangeState.INIT_FOR_RESULT) && mOthShowResult) {
                        break checkOther;
                    }
                }
                if (!mOthNeedAnimate) {
                    return;
                }
            }
            mCanAnimate = false;
            otherResultView.setAlpha(1.0F);
            otherResultView.setVisibility(View.VISIBLE);
            setOtherInputUp(otherInputView.getTextString(), animate);
            otherResultView.setAlpha(1.0F);
            mOthNeedAnimate = false;
            mCanAnimate = true;
        }
    }

    /**
     * Shows the saved update time from update_date, formatted by getTimeFormat.
     */
    public void updateDateText() {
        Long updateDate = preferences.getLong("update_date", 0L);
        if (!TextUtils.isEmpty("" + updateDate) && mUpdateDateView != null) {
            String updateDateText = getTimeFormat(updateDate);
            mUpdateDateView.setText(updateDateText);
        }
    }

    public void setRefreshing(boolean refreshing) {
        mIsRefreshing = refreshing;
    }

    /**
     * Shows the other formula with any pending characters in red and keeps its plain string in
     * mDisplayText.
     */
    void redisplayExFormula(InputTextView view) {
        SpannableStringBuilder builder = exchangeController.getExprExchange(0L).toDisplayText(context);
        VLog.d("DemoCalculator/ExchangeActivity", "redisplayExFormula:  formula == " + builder);
        VLog.d("DemoCalculator/ExchangeActivity", "redisplayExFormula:  mUnprocessedChars == " + this.unprocessedChars);
        String unprocessedChars = this.unprocessedChars;
        if (unprocessedChars != null) {
            builder.append(unprocessedChars, mUnprocessedSpan, 33);
        }
        mDisplayText = "" + builder;
        // In RESULT the view keeps the result text that replaced the formula.
        if (otherState != ExchangeState.RESULT) {
            view.applyFormula(builder);
        }
    }


    /**
     * The four setters that follow assign the US or CN code, currency code and name to one row.
     * They are used when a currency is missing or a rate is zero.
     */
    public void setLocalCurrencyUs() {
        this.localCountryCode = "US";
        this.localCurrencyCode = "USD";
        this.localCurrency = this.getResources().getString(R.string.action_currency_dollars);
    }

    /**
     * Matches a list entry to the rows. countryCode may list several country codes separated by
     * newlines. Each match on otherCountryCode or localCountryCode copies the entry's currency
     * code and name into that row. For example, an entry with "US\nEC" matches a row whose country
     * code is "US".
     */
    public void restoreRateSelection(String countryCode, String countryValues, String countryDisplay) {
        if (errorCount == 2) {
            return;
        }
        currencyDao = new CurrencyDataUtils(context);

        if (!(TextUtils.isEmpty(countryCode))) {
            currencyDao = new CurrencyDataUtils(context);
            String[] countryCodeSplit = countryCode.split(SearchCurrencySeparator);
            for (int i = 0; i < countryCodeSplit.length; i++) {
                if (!(TextUtils.isEmpty(otherCountryCode)) && !(TextUtils.isEmpty(localCountryCode))) {
                    if (otherCountryCode.equals(countryCodeSplit[i])) {
                        otherCurrencyCode = countryValues;
                        otherCurrency = countryDisplay;
                        errorCount++;
                    }
                    if (localCountryCode.equals(countryCodeSplit[i])) {
                        localCurrencyCode = countryValues;
                        localCurrency = countryDisplay;
                        errorCount++;
                    }
                }
            }
        }
    }

    public void setLocalCurrencyCn() {
        this.localCountryCode = "CN";
        this.localCurrencyCode = "CNY";
        this.localCurrency = this.getResources().getString(R.string.currency_renminbi);
    }

    public void setOtherCurrencyUs() {
        this.otherCountryCode = "US";
        this.otherCurrencyCode = "USD";
        this.otherCurrency = this.getResources().getString(R.string.action_currency_dollars);
    }

    public void setOtherCurrencyCn() {
        this.otherCountryCode = "CN";
        this.otherCurrencyCode = "CNY";
        this.otherCurrency = this.getResources().getString(R.string.currency_renminbi);
    }

    /**
     * Clears focus from both inputs. Missing views are skipped.
     */
    public void clearInputFocus() {
        if (otherInputView != null) {
            otherInputView.clearFocus();
        }
        if (localInputView != null) {
            localInputView.clearFocus();
        }
    }

    /**
     * Synchronized so two callers do not close the mDatabase at the same time. A null mDatabase is
     * skipped.
     */
    public synchronized void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * Shows the local formula with any pending characters in red. It also keeps the formula string
     * in displayTextN, which saveExchangeSettings stores.
     */
    void redisplayFormula(InputTextView display) {
        SpannableStringBuilder formula = calculatorController.getExprEx(0L).toDisplayText(this.context);
        VLog.d(LOG_TAG," redisplayFormula:  formula == " + formula);
        if (unprocessedChars != null) {
            formula.append((CharSequence) unprocessedChars, (Object) errorColorSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        displayTextN = formula + "";

        // In RESULT the view keeps the result text that replaced the formula.
        if (currentState != ExchangeState.RESULT) {
            display.applyFormula(formula);
        }
    }

    /**
     * Restores the local state from its stored ordinal and reloads the pending characters and,
     * outside RESULT, the engine's saved expression.
     */
    public void restoreLocalDisplay() {
        // The ordinal indexes ExchangeState.values(), so reordering the enum would restore the
        // wrong states. INPUT is used when nothing was saved.
        applyState(ExchangeState.values()[preferences.getInt(
                Exchange_Display_Loc_State, ExchangeState.INPUT.ordinal())]);
        isFirstLaunch = currentState == ExchangeState.ERROR;
        CharSequence unprocessedCharSequence = preferences.getString(UNPROCESSED_CHARS, null);
        if (unprocessedCharSequence != null) {
            unprocessedChars = unprocessedCharSequence.toString();
        }
        // In RESULT, resumeLocalState re-keys the saved text instead, so the engine state is not
        // restored.
        if (currentState != ExchangeState.RESULT) {
            calculatorController.restoreInstanceStateEx();
        }
    }

    /**
     * Reloads the currency list in the current language, starting the list and rate chain again.
     */
    public void refreshTouchState() {
        VLog.i(LOG_TAG, "refreshOntouch: ");
        loadCurrencyList(getLanguage(), "");
    }

    /**
     * Cancels and drops the five local-row animators created on first use, so the next request
     * builds them again.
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

    /**
     * Turns a restored local state into a live one. A result state clears both engines, sets both
     * rows to INPUT and re-keys the saved local text. Otherwise the focused local row is
     * redisplayed. The result view then gets callback mode 1 in INPUT, or 2 after mapping the
     * saved state.
     */
    public void resumeLocalState() {
        if ((currentState == ExchangeState.RESULT) || (currentState == ExchangeState.INIT_FOR_RESULT)) {
            exchangeController.clearMainExchange();
            calculatorController.clearMainEx();
            currentState = otherState = ExchangeState.INPUT;
            insertLocalHistory(preferences.getString(LOCAL_RESULT, null));
        } else {
            if (isLocalInput) {
                redisplayFormula(localInputView);
            }
        }
        if (currentState == ExchangeState.INPUT) {
            localResultView.setCallback(1, this);
        } else {
            applyState(mapSavedState(currentState));
            localResultView.setCallback(2, this);
        }

        // An empty other input is rebuilt from the rate once the one-time restore flag is set.
        if (TextUtils.isEmpty(otherInputView.getTextString())
                && preferences.getBoolean(saveRateValues, false)) {
            isCopied = true;
            isLocked = true;
            insertExchangeResult(currentInput);
        }
    }

    /**
     * Counterpart of restoreLocalDisplay for the other row, using its state key and
     * exchangeController.
     */
    public void restoreOtherDisplay() {
        VLog.d(LOG_TAG, "initOthData: ");
        setExState(ExchangeState.values()[preferences.getInt(
                Exchange_Display_Oth_State, ExchangeState.INPUT.ordinal())]);

        isResumed = otherState == ExchangeState.ERROR;
        CharSequence unprocessedCharSequence = preferences.getString(UNPROCESSED_CHARS, null);
        if (unprocessedCharSequence != null) {
            unprocessedChars = unprocessedCharSequence.toString();
        }

        if (otherState != ExchangeState.RESULT) {
            VLog.d(LOG_TAG, "initOthData: InstanceStateOth ");
            exchangeController.restoreInstanceStateExchange();
        }
    }

    /**
     * Reports the current currency pair once for each time setButtonsEnabled(true) marked a
     * conversion as used.
     */
    public void reportExchangeUsage() {
        VLog.d(LOG_TAG, "reportExchangeInfoIfNeeded , mIsUsedExchange:" + exchangeFailed);
        if (exchangeFailed) {
            setButtonsEnabled(false);
            StatisticsReporter.getInstance().reportExchange(localCurrencyCode, otherCurrencyCode);
        }
    }

    /**
     * Counterpart of resumeLocalState for the other row. A result state re-keys the saved other
     * text, and an empty local input is rebuilt from the rate.
     */
    public void resumeOtherState() {
        if ((otherState) == ExchangeState.RESULT ||
                (otherState) == ExchangeState.INIT_FOR_RESULT) {
            exchangeController.clearMainExchange();
            calculatorController.clearMainEx();
            currentState = (otherState = ExchangeState.INPUT);
            insertOtherProcess(preferences.getString(OTHER_RESULT, null));
        } else {
            if (!isLocalInput) {
                redisplayExFormula(otherInputView);
            }
        }

        if ((otherState) == ExchangeState.INPUT) {
            otherResultView.setCallbackMode(1, this);
        } else {
            setExState(mapSavedState(otherState));
            otherResultView.setCallbackMode(2, this);
        }
        if (TextUtils.isEmpty(localInputView.getTextString())
                && preferences.getBoolean(saveRateValues, false)) {
            hasPendingResult = true;
            isDirty = true;
            insertOthToExchange(currentInput);
        }
    }

    /**
     * Empties the local result line.
     */
    public void clearLocalInput() {
        localResultView.setText("");
    }

    /**
     * Empties the other result line.
     */
    public void clearOtherInput() {
        otherResultView.setText("");
    }

    /**
     * Pastes text into the local input as key presses. A selection is replaced by clearing the
     * row. A paste containing a dot is rejected when the whole formula, or the number next to the
     * cursor, already contains one. Then the characters are keyed in, the row is evaluated, and
     * the other row is rebuilt.
     */
    public void insertClipLocal(String valueString) {
        VLog.d(LOG_TAG, "insertClipLocalProcess  ==  " + valueString);
        if (TextUtils.isEmpty(valueString)) {
            return;
        }
        int key;
        int start = this.localInputView.getSelectionStart();
        int end = this.localInputView.getSelectionEnd();
        SpannableStringBuilder formulaTest = this.calculatorController.getExprEx(0L).toDisplayText(this.context);
        if (start != end) {
            this.onClearLocal();
            this.resetState();
        } else if (this.currentState != ExchangeState.RESULT && formulaTest != null) {
            String formulaStringTest = formulaTest.toString();
            if (!TextUtils.isEmpty(formulaStringTest)) {
                boolean pointFlag = valueString.contains(".");
                // The cursor is clamped to the engine's display text, which can be shorter than
                // the view text.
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
                VLog.d(LOG_TAG, "insertClipLocalProcess:    startString end  = " + endString);
                VLog.d(LOG_TAG, "insertClipLocalProcess:    endString start  = " + startString);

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
            this.onClearLocal();
        }
        // Every character must map to a key id before any is fed in. One unknown character shows a
        // toast and drops the paste.
        ArrayList<Integer> result = new ArrayList<>();
        String valueStringReplace = valueString.replaceAll(",", "");
        for (int i = 0; i < valueStringReplace.length(); i++) {
            String singleString = valueStringReplace.substring(i, i + 1);
            key = KeyMapper.idForSymbol(this.context, singleString);
            if (-1 == key) {
                CalculatorUtils.showToast(this, R.string.clipboardcode_invalid);
                return;
            } else {
                result.add(key);
            }
        }
        VLog.d(LOG_TAG, "insertClipLocalProcess  start: ");
        {
            cancelIfEvaluating(false);
            cancelIfEvaluatingEx(false);
            checkErrorReset();
            this.hasLocalValue = false;

            for (int i : result) {
                handleLocalButton(i, true);
                redisplayFormula(localInputView);
            }
            onInputChanged(localInputView);

            // A pasted expression raises the input so its result line shows.
            if (!FormulaUtils.isNumberText(localInputView.getTextString())) {
                setLocalInputUp(localInputView.getTextString(), true);
            }
            insertExchangeResult(currentInput);

        }
    }

    /**
     * Counterpart of insertClipLocal for the other input. It rebuilds the local row after the
     * paste.
     */
    public void insertClipOther(String valueString) {
        VLog.d(LOG_TAG, "insertClipOtherProcess  ==  " + valueString);
        if (TextUtils.isEmpty(valueString)) {
            return;
        }
        int key;
        int start = this.otherInputView.getSelectionStart();
        int end = this.otherInputView.getSelectionEnd();
        SpannableStringBuilder formulaTest = this.exchangeController.getExprExchange(0L).toDisplayText(this.context);
        if (start != end) {
            this.onClearOther();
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
            this.onClearOther();
        }
        ArrayList<Integer> result = new ArrayList<>();
        String valueStringReplace = valueString.replaceAll(",", "");
        for (int i = 0; i < valueStringReplace.length(); i++) {
            String singleString = valueStringReplace.substring(i, i + 1);
            key = KeyMapper.idForSymbol(this.context, singleString);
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
                redisplayExFormula(otherInputView);
            }
            handleInputTextChanged(otherInputView);

            if (!FormulaUtils.isNumberText(otherInputView.getTextString())) {
                setOtherInputUp(otherInputView.getTextString(), true);
            }
            insertOthToExchange(currentInput);

        }
    }

    /**
     * Lowers the local row after its result replaced the input. animMemoryOut brings the input
     * back and animShakeB shrinks the result back to its line. It runs only while hasPendingUpdate
     * is set and the input has text, and in any case it leaves the row marked as raised.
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
        this.hasPendingUpdate = false;
        this.isFlashing = true;
    }

    /**
     * Counterpart of showLocalResultAnimation for the other row, gated by isBouncing and played
     * with animBounce and animFlash.
     */
    public void showOtherResultAnimation(boolean isAdd) {
        String textString = getOtherInputText();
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
     * Keys the local conversion into the local engine. The result characters are fed last first,
     * then a divide key, then the input, also last first. A single-character input is fed as it
     * is. For example, result "7.2" and input "100" feed 2, ., 7, ÷, 0, 0, 1. The error string is
     * not passed through expandExponentString.
     */
    public void insertLocalExpression(String result, String input) {
        if (!result.equals(defaultResult)) {
            result = CalculatorUtils.expandExponentString(result);
        }

        int i;
        int length = result.length();
        for (i = 0; i < length; i++) {
            String string = result.substring(length - i - 1, length - i);
            handleLocalButton(KeyMapper.idForSymbol(context, string), false);
        }
        handleLocalButton(R.id.op_div, false);

        if (input.length() == 1) {
            handleLocalButton(KeyMapper.idForSymbol(context, input), false);
        } else {
            VLog.d(LOG_TAG, "insertExprToLocal:  input == " + input);
            length = input.length();
            for (i = length; i > 0; i--) {
                String string = input.substring(i - 1, i);
                handleLocalButton(KeyMapper.idForSymbol(context, string), false);
            }
        }
    }

    /**
     * Keys the other conversion into the other engine the same way as insertLocalExpression, but
     * with a multiply key between the result and the input.
     */
    public void insertOtherExpression(String result, String input) {
        if (!result.equals(defaultResult)) {
            result = CalculatorUtils.expandExponentString(result);
        }

        int i;
        int length = result.length();
        for (i = 0; i < length; i++) {
            String string = result.substring(length - i - 1, length - i);
            handleOtherButton(KeyMapper.idForSymbol(context, string), false);
        }
        handleOtherButton(R.id.op_mul, false);

        if (input.length() == 1) {
            handleOtherButton(KeyMapper.idForSymbol(context, input), false);
        } else {
            VLog.d(LOG_TAG, "insertExprToLocal:  input == " + input);
            length = input.length();
            for (i = length; i > 0; i--) {
                String string = input.substring(i - 1, i);
                handleOtherButton(KeyMapper.idForSymbol(context, string), false);
            }
        }
    }

    /**
     * Rebuilds the other row from the local input and rate. A plain number is keyed in directly.
     * An expression is wrapped in parentheses without its trailing operator, so "12+3×" becomes
     * "(12+3)". A shibie string or a lone operator gives 0. The other row is then evaluated.
     */
    public void insertExchangeResult(String rateString) {
        // The other engine is cleared first, so an empty rate or empty local input leaves the
        // other row empty.
        onClearOther();
        VLog.d(LOG_TAG, "insertExchange process " + rateString);
        if (TextUtils.isEmpty(rateString)) {
            return;
        }
        String textString = localInputView.getTextString();
        if (TextUtils.isEmpty(textString)) {
            return;
        }
        String input = textString.replaceAll(",", "");
        String rate = rateString.replaceAll(",", "");
        if (FormulaUtils.isNumberText(input)) {
            insertOtherExpression(rate, input);
        } else if (!input.equals(context.getResources().getString(R.string.shibie))
                && !input.equals(context.getResources().getString(R.string.op_add))
                && !input.equals(context.getResources().getString(R.string.op_sub))
                && !input.equals(context.getResources().getString(R.string.op_mul))
                && !input.equals(context.getResources().getString(R.string.op_div))) {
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
            handleOtherButton(R.id.digit_0, false);
        }
        redisplayAfterOtherExchange(otherInputView);
    }

    /**
     * Gives a missing currency a default that differs from the other row. A US other row makes the
     * local row CN, a US local row makes the other row CN, a CN local row becomes US, and
     * otherwise the other row becomes US.
     */
    public void setDefaultCurrencies() {
        if ("US".equalsIgnoreCase(otherCountryCode)) {
            setLocalCurrencyCn();
        } else if ("US".equalsIgnoreCase(localCountryCode)) {
            setOtherCurrencyCn();
        } else if ("CN".equalsIgnoreCase(localCountryCode)) {
            setLocalCurrencyUs();
        } else {
            setOtherCurrencyUs();
        }
    }

    /**
     * Re-keys a saved or shown local text into the cleared local engine, last character first,
     * with grouping commas removed, and returns the row to INPUT.
     */
    public void insertLocalHistory(String string) {
        onClearLocal();
        VLog.d(LOG_TAG, "insertProcess process ==  " + string);
        if (TextUtils.isEmpty(string)) {
            return;
        }
        int i;
        int length;
        string = string.replaceAll(",", "");
        length = string.length();
        for (i = 0; i < string.length(); i++) {
            String insertLoc = string.substring(string.length() - i - 1, string.length() - i);
            handleLocalButton(KeyMapper.idForSymbol(context, insertLoc), false);
        }
        redisplayFormula(localInputView);
        applyState(ExchangeState.INPUT);
    }

    /**
     * The argument order must match ExchangeUtils.saveView: other code, local code, other currency
     * code, localCurrencyCode, other name, local name, then both display texts.
     */
    public void saveExchangeSettings() {
        ExchangeUtils.saveView(this.context, this.otherCountryCode, this.localCountryCode,
                this.otherCurrencyCode, this.localCurrencyCode, this.otherCurrency,
                this.localCurrency, this.displayTextN, this.displayTextO);
    }

    /**
     * Rebuilds the local row from the other input and the rate, using the same rules as
     * insertExchangeResult, and then evaluates the local row.
     */
    public void insertOthToExchange(String exchange) {
        VLog.d(TAG, "insertOthToExchange: exchange == " + exchange);
        onClearLocal();
        if (!TextUtils.isEmpty(exchange)) {
            exchange = exchange.replaceAll(",","");
            String input = otherInputView.getTextString();
            VLog.d(TAG, "insertOthToExchange: other input == " + input);
            if (!TextUtils.isEmpty(input)) {
                input = input.replaceAll(",","");
                if (FormulaUtils.isNumberText(input)) {
                    VLog.d(TAG, "insertOthToExchange: input  isDigital === " + input);
                    insertLocalExpression(exchange, input);
                } else if (!input.equals(context.getResources().getString(R.string.shibie))
                        && !input.equals(context.getResources().getString(R.string.op_add))
                        && !input.equals(context.getResources().getString(R.string.op_sub))
                        && !input.equals(context.getResources().getString(R.string.op_mul))
                        && !input.equals(context.getResources().getString(R.string.op_div))) {
                    VLog.d(TAG, "insertOthToExchange: result ==" + otherResultView.getTextString());
                    String resultStr = otherInputView.getTextString().replaceAll(",", "");
                    input = "(";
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
                    handleLocalButton(R.id.digit_0, false);
                }
                redisplayAfterLocalExchange(localInputView);
            }
        }
    }

    /**
     * Snapshots both inputs and both result lines before the picker opens. queryExchange reads the
     * input snapshots back.
     */
    public void closeSelector() {
        localInputText = localInputView.getTextString();
        otherInputText = otherInputView.getTextString();
        localExpression = localResultView.getTextString();
        otherExpression = otherResultView.getTextString();
    }

    @Override
    public void onFoldStateChanged(boolean isNexScreenChange) {
        VLog.d(TAG, "setCalculatorConfigurationInfo isNexScreenChange = " + isNexScreenChange);
        if (isNexScreenChange) {
            if (CalculatorUtils.isFoldableDevice(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Re-keys a text into the cleared other engine, last character first, with grouping commas
     * removed. An empty text leaves the row cleared.
     */
    public void insertOtherProcess(String process) {
        onClearOther();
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
                handleOtherButton(KeyMapper.idForSymbol(context, key), false);
            }
            redisplayExFormula(otherInputView);
            setExState(ExchangeState.INPUT);
        }
    }

    /**
     * Saves the current default language and country through ExchangeUtils, for isLocaleChanged to
     * compare against.
     */
    public void updateLocale() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        ExchangeUtils.saveLanguage(context, language, country);
    }

    @Override
    public void onError(long index, int error) {
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        isFirstLaunch = true;
        VLog.d(TAG, "onError: mCurrentState " + currentState);
        if (currentState == ExchangeState.EVALUATE) {
            applyState(ExchangeState.ERROR);
        } else if (currentState == ExchangeState.INIT
                || currentState == ExchangeState.INIT_FOR_RESULT) {
            applyState(ExchangeState.ERROR);
        } else {
            applyState(ExchangeState.ERROR);
        }
        localResultView.onError(index, error);
        if (!isLocalInput) {
            resetLocalInput();

        } else {
            if (hasLocalValue) {
                localResultView.setVisibility(View.VISIBLE);
            } else {
                localResultView.setVisibility(View.GONE);
            }

            clearOtherInput2();
        }
        localResultView.setEnabled(false);
    }

    /**
     * Falls back to a default local currency when a rate is zero or empty. With exchangeError set,
     * a hint is shown instead. A zero other rate makes the local row CN when the other row is US,
     * and US otherwise. A zero local rate does the same based on the local country.
     */
    public void setLocalCurrency() {
        if ("0".equalsIgnoreCase(exchangeOther)
                || "0.0".equalsIgnoreCase(exchangeOther)
                || TextUtils.isEmpty(exchangeOther)) {
            if (TextUtils.isEmpty(exchangeError)) {
                if ("US".equalsIgnoreCase(otherCountryCode)) {
                    setLocalCurrencyCn();
                } else {
                    setLocalCurrencyUs();
                }
            } else {
                setHintText(getResources().getString(R.string.huoniu));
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
                setHintText(getResources().getString(R.string.huoniu));
            }
        }
    }

    /**
     * Fills in default currencies when any code or name of either row is missing.
     */
    public void checkDefaultCurrencies() {
        if (TextUtils.isEmpty(otherCurrencyCode) || TextUtils.isEmpty(otherCurrency) ||
                TextUtils.isEmpty(localCurrencyCode) || TextUtils.isEmpty(localCurrency)) {
            setDefaultCurrencies();
        }
    }

    /**
     * Saves the local row for the next start. In result states it stores the shown input text, and
     * otherwise the engine saves its expression. The state ordinal and pending characters are
     * written with commit.
     */
    public void saveLocalState() {
        if (currentState == ExchangeState.RESULT ||
                currentState == ExchangeState.INIT_FOR_RESULT) {
            if (null != localInputView) {
                final String result = localInputView.getTextString();
                preferencesEditor.putString("local_result", result);
            }
        } else {
            calculatorController.saveDataEx(0L);
        }
        preferencesEditor.putInt(EXCHANGE_DISPLAY_LOC_STATE, currentState.ordinal());
        preferencesEditor.putString(EXCHANGE_UNPROCESSED_CHARS, unprocessedChars);
        preferencesEditor.commit();
        calculatorController.refreshDatabase();
    }

    @Override
    public void onExError(long index, int error) {
        VLog.d(TAG, "onExError: ");
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        isResumed = true;
        VLog.d(TAG, "onExError: mExCurrentState " + otherState);
        if (otherState == ExchangeState.EVALUATE) {
            setExState(ExchangeState.ERROR);
        } else if (otherState == ExchangeState.INIT
                || otherState == ExchangeState.INIT_FOR_RESULT) {
            setExState(ExchangeState.ERROR);
        } else {
            setExState(ExchangeState.ERROR);
        }
        otherResultView.onExError(index, error);
        if (isLocalInput) {

            clearOtherInput2();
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

    /**
     * Evaluates an expression string to display text. null gives the error string. Grouping commas
     * and trailing operators are removed and tan is expanded. A string of digits only is parsed
     * directly, and anything else goes to the evaluator. The value is then rounded and formatted,
     * and a result containing ∞ becomes the error string.
     */
    String evaluateExpression(String str) throws ExchangeException {
        if (str == null) {
            return defaultResult;
        }
        str = str.trim();
        str = str.replace(",", "");
        // Trailing operators are dropped, for example "12+3×" becomes "12+3". An empty string
        // after this gives the error string.
        for (int i = str.length(); i > 0
                && isOperator(str.charAt(i - 1)); i--) {
            str = str.substring(0, i - 1);
        }
        str = expandTan(str);
        VLog.v(TAG, "evaluateEx input:" + str + ",input.length:"
                + str.length());
        if ("".equals(str)) {
            emptyInputFlag = true;
            return defaultResult;
        }
        boolean isNumeric = true;
        // Only plain digit strings skip the evaluator. A dot or an operator sends the string to
        // it.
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

        // The rounded value is formatted with 22 passed as the decimal limit.
        exchangeResult = formatNumber(
                roundFloatingError(str, value),
                22);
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
        setExState(ExchangeState.INPUT);
    }

    /**
     * Evaluates the local expression while typing, but only in INPUT and with non-empty display
     * text. The result comes back through onEvaluate or onError.
     */
    public void evaluateInstantIfNecessary() {
        VLog.d(TAG, "evaluateInstantIfNecessary:  ");
        if (currentState == ExchangeState.INPUT) {
            if (!TextUtils.isEmpty(calculatorController.getExprEx(0L).toDisplayText(context))) {
                calculatorController.evaluateAndNotifyEx(0L, this, localResultView);
            }
        }
    }

    /**
     * Counterpart of saveLocalState for the other row. Both save methods write the same
     * pending-characters key.
     */
    public void saveOtherState() {
        if (otherState == ExchangeState.RESULT ||
                otherState == ExchangeState.INIT_FOR_RESULT) {
            if (null != otherInputView) {
                final String result = otherInputView.getTextString();
                preferencesEditor.putString("other_result", result);
            }
        } else {
            exchangeController.saveDataOth(0L);
        }
        preferencesEditor.putInt(EXCHANGE_DISPLAY_OTH_STATE, otherState.ordinal());
        preferencesEditor.putString(EXCHANGE_UNPROCESSED_CHARS, unprocessedChars);
        preferencesEditor.commit();
        exchangeController.refreshDatabase();
    }

    @Override
    public void onExEvaluate(long index, int type, int width, int height, String lastDigitIndex) {
        VLog.d(TAG, "onExEvaluate:  ");
        if (index != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        isResumed = false;
        if (!FormulaUtils.isNumberText(otherInputView.getTextString()) || isCopied) {
            VLog.d(TAG, "onExEvaluate:   onExEvaluate");
            otherResultView.setEnabled(true);
            isCopied = false;
            otherResultView.onExEvaluate(index, type, width, height, lastDigitIndex);
            if (otherState != ExchangeState.INPUT) {
                onResultEx(otherState == ExchangeState.EVALUATE,
                        otherState == ExchangeState.INIT_FOR_RESULT
                                || otherState == ExchangeState.RESULT);
            }
        }
        VLog.d(TAG, "onExEvaluate: display ");
        if (!isLocalInput) {
            if (!isMemoryBusy) {
                VLog.d(TAG, "onExEvaluate: display insertOthToExchange isLocExchange =  " + hasPendingResult);
                localResultView.resetToInput();
                hasPendingResult = true;
            }
        }
        isMemoryBusy = false;
    }

    /**
     * Counterpart of evaluateInstantIfNecessary for the other row.
     */
    public void evaluateInstantIfNecessaryEx() {
        VLog.d(TAG, "evaluateInstantIfNecessaryEx:  ");
        if (otherState == ExchangeState.INPUT) {
            if (!TextUtils.isEmpty(exchangeController.getExprExchange(0L).toDisplayText(context))) {
                exchangeController.evaluateAndNotifyExchange(0L, this, otherResultView);
            }

        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    @Override
    public void onCancelled(long index) {
        applyState(ExchangeState.INPUT);
    }

    /**
     * Returns the first clipboard item's text, trimmed and without commas, or null when there is
     * no clip or no text.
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
     * Shows and saves the update time. It stops early when getTimeFormat could not format the
     * time.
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
                context, longTime);
    }

    @Override
    public void onRefresh(long index) {

    }

    /**
     * Derives the two country codes from the device region. null or "N" gives local CN and other
     * US, "US" gives local US and other CN, and any other region, for example "JP", gives local JP
     * and other US.
     */
    public void getCountry(String country) {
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
        if (!FormulaUtils.isNumberText(localInputView.getTextString()) || hasPendingResult) {
            localResultView.setEnabled(true);
            hasPendingResult = false;
            localResultView.onEvaluate(index, decDigitIndex, firstDigitIndex, lastDigitIndex,
                    repStr);
            if (currentState != ExchangeState.INPUT) {
                onResult(currentState == ExchangeState.EVALUATE,
                        currentState == ExchangeState.INIT_FOR_RESULT
                                || currentState == ExchangeState.RESULT);
            }
        }
        if (isLocalInput) {
            if (!isLocalRequested) {
                VLog.d(TAG, "onEvaluate: insertLocToExchange ");
                otherResultView.setInputMode();
                isCopied = true;
            }
        }
        isLocalRequested = false;
    }

    public int getDefaultTextColor() {
        return context.getResources().getColor(R.color.color_textview);
    }

    /**
     * In default mode both inputs use the plain text colour instead of the active one.
     */
    public void setDefaultType() {
        VLog.d(TAG, "setDefaultType: mExInputLocal === " + localInputView);
        if (null != localInputView && otherInputView != null) {
            localInputView.setTextColor(getDefaultTextColor());
            otherInputView.setTextColor(getDefaultTextColor());
        }
    }

    /**
     * The focused row is saved first. Both saves write the same pending-characters key, so the
     * second value written is the one kept.
     */
    public void saveAllStates() {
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

    /**
     * Resets both rows before a key when a selection action mode is open on either input, or when
     * the focused row is empty while the other row shows an error.
     */
    public void checkErrorReset() {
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
     * When the other row is in error the local input shows the error string, and otherwise it is
     * emptied. The local result line is hidden in both cases.
     */
    public void resetLocalInput() {
        if (hasRhythmPlayed) {
            localInputView.setTextString(context.getResources().getString(R.string.error));
        } else {
            localInputView.setTextString("");
        }
        localResultView.setVisibility(View.GONE);
    }

    public String getOtherInputText() {
        return otherInputView != null ? otherInputView.getTextString() : "";
    }

    /**
     * Clears everything back to empty user input. Both error flags are cleared, both engines are
     * emptied, input_type is set to true, both rows are lowered if they are raised, and resetState
     * clears the views and states.
     */
    public void resetAll() {
        hasLocalValue = false;
        hasRhythmPlayed = false;
        onClearLocal();
        onClearOther();
        ExchangeUtils.saveInputType(context, true);
        setLocalInputDown(null, true);
        setOtherInputDown(null, true);

        resetState();
    }

    public String getBottomText() {
        return otherResultView != null ? otherResultView.getText().toString(): "";
    }

    /**
     * Clears pending characters, both result lines and both engines, sets both rows to INPUT and
     * redisplays the empty formulas.
     */
    public void resetState() {
        unprocessedChars = null;
        localResultView.clearResult();
        otherResultView.clear();
        calculatorController.clearMainEx();
        exchangeController.clearMainExchange();

        applyState(ExchangeState.INPUT);
        setExState(ExchangeState.INPUT);

        redisplayFormula(localInputView);
        redisplayExFormula(otherInputView);
    }

    /**
     * Lowers the raised local input by running animScaleIn and animErrorIn from 1 to 0. It runs
     * only when asked and while the row is raised, and in any case it leaves the row marked as
     * lowered.
     */
    public void setLocalInputDown(String text, boolean isUp) {
        VLog.d(TAG, "setLocalInputDown:  isUping " + isFlashing);
        if (isUp && isFlashing) {
            hasPendingAnimation = true;
            if (isAnimating) {
                return;
            }
            VLog.d(TAG, "setLocalInputDown:  start anim ");
            cacheViewSizes();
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
            requestCode = preferences.getInt("REQUEST_CODE", 1);
        }
        // Request 0 updates the other currency and stores the "exchange" extra in exchangeOther.
        // Request 1 updates the local currency from the same "other_*" extra keys and stores
        // "exchange" in exchangeLocal. Other codes or result codes only refresh the view.
        if (requestCode == 0
                && resultCode == 1) {
            otherCurrency = data.getStringExtra("other_currency");
            otherCurrencyCode = data.getStringExtra("other_currency_code");
            otherCountryCode = data.getStringExtra("other_country_code");
            exchangeOther = data.getStringExtra("exchange");
            queryExchange();
        } else if (requestCode == 1
                && resultCode == 1) {
            localCurrency = data.getStringExtra("other_currency");
            localCurrencyCode = data.getStringExtra("other_currency_code");
            localCountryCode = data.getStringExtra("other_country_code");
            exchangeLocal = data.getStringExtra("exchange");
            queryExchange();
        }
        refreshView();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (animator == animResultIn) {
            localResultView.setAlpha(1.0f);
        } else if (animator == mUpFadeAnimator) {
            otherResultView.setAlpha(1.0f);
        } else if (animator == animScaleIn) {
            ViewGroup.LayoutParams params = localInputView.getLayoutParams();
            params.width = getContainerWidth();
            localInputView.setLayoutParams(params);
        } else if (animator == animErrorIn) {
            localResultView.setAlpha(0.0f);
        } else if (animator == animScaleOut) {
            ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
            params.width = getContainerWidth();
            otherInputView.setLayoutParams(params);
        } else if (animator == animErrorOut) {
            otherResultView.setAlpha(0.0f);
        } else if (animator == animMemoryIn) {
            // The local input returns to its resting Y, scaled by getLocalScale to match the
            // result text, ready for animShakeA to swap the text in.
            localInputView.setY(baseTextSizeLarge);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            float scale = getLocalScale();
            localInputView.setScaleX(scale);
            localInputView.setScaleY(scale);
        } else if (animator == mDownMoveAnimator) {
            otherInputView.setY(baseTextSizeSmall);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            float scale = getBottomTargetScale();
            otherInputView.setScaleX(scale);
            otherInputView.setScaleY(scale);
        } else if (animator == animShakeA) {
            // The result text replaces the input text, the result line goes back to its resting
            // position and size as a transparent line, and the row enters RESULT.
            localInputView.setAlpha(1.0f);
            String input = getTopText();
            localInputView.setText(buildExponentText(input).toString());
            localInputView.setSelection(input.length());
            localResultView.setText("");
            localInputView.setY(baseTextSizeLarge);
            localResultView.setY(animDeltaY);
            ViewGroup.LayoutParams resultParams = localResultView.getLayoutParams();
            resultParams.height = locResultHeight;
            localResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, locResultTextSize);
            localResultView.setScaleX(1.0f);
            localResultView.setScaleY(1.0f);
            localResultView.setTextColor(getInactiveTextColor());
            localResultView.setAlpha(0.0f);
            applyState(ExchangeState.RESULT);
        } else if (animator == mDownFadeAnimator) {
            otherInputView.setAlpha(1.0f);
            String input = getBottomText();
            otherInputView.setText(buildExponentText(input).toString());
            otherInputView.setContentDescription(CalculatorUtils.toAccessibleText(context, otherInputView.getTextString()));
            otherInputView.setSelection(input.length());
            otherResultView.setText("");
            otherInputView.setY(baseTextSizeSmall);
            otherResultView.setY(animDeltaX);
            ViewGroup.LayoutParams resultParams = otherResultView.getLayoutParams();
            resultParams.height = othResultHeight;
            otherResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, othResultTextSize);
            otherResultView.setScaleX(1.0f);
            otherResultView.setScaleY(1.0f);
            otherResultView.setTextColor(getInactiveTextColor());
            otherResultView.setAlpha(0.0f);
            otherInputView.clearFocus();
            setExState(ExchangeState.RESULT);
        } else if (animator == animMemoryOut) {
            localInputView.setAlpha(1.0f);
            localInputView.setSelection(localInputView.getText().length());
            localInputView.setY(baseTextSizeLarge - localOffsetY);
            localInputView.setTextSize(0, context.getResources().getDimension(R.dimen.input_textview_textsize));
            localInputView.setTextColor(getActiveTextColor());
        } else if (animator == animBounce) {
            otherInputView.setAlpha(1.0f);
            otherInputView.setSelection(otherInputView.getText().length());
            otherInputView.setY(baseTextSizeSmall - bottomTravelY);
            otherInputView.setTextSize(0, context.getResources().getDimension(R.dimen.input_textview_textsize));
            otherInputView.setTextColor(getActiveTextColor());
        } else if (animator == animShakeB) {
            localResultView.setAlpha(1.0f);
            localResultView.setY(animDeltaY - localOffsetY);
            ViewGroup.LayoutParams resultParams = localResultView.getLayoutParams();
            resultParams.height = locResultHeight;
            localResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, locResultTextSize);
            localResultView.setScaleX(1.0f);
            localResultView.setScaleY(1.0f);
            localResultView.setTextColor(getInactiveTextColor());
            VLog.d(TAG, "mLocResultText-->" + localResultView);
        } else if (animator == animFlash) {
            otherResultView.setAlpha(1.0f);
            otherResultView.setY(animDeltaX - bottomTravelY);
            ViewGroup.LayoutParams resultParams = otherResultView.getLayoutParams();
            resultParams.height = othResultHeight;
            otherResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, othResultTextSize);
            otherResultView.setScaleX(1.0f);
            otherResultView.setScaleY(1.0f);
            otherResultView.setTextColor(getInactiveTextColor());
            VLog.d(TAG, "mOthResultText-->" + otherResultView);
        }
        // The five local animators are dropped here, so the next request creates fresh instances.
        isAnimating = false;
        cancelAnimators();
        // Texts that arrived while the animation ran are shown now.
        if (pendingLocalText != null) {
            localInputView.setTextString(pendingLocalText);
            pendingLocalText = null;
        }
        if (pendingOtherText != null) {
            otherInputView.setTextString(pendingOtherText);
            pendingOtherText = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    // Works out the text sizes, offsets and travel distances the update callback animates with.
    @Override
    public void onAnimationStart(Animator animator) {
        if (animator == animFadeIn) {
            // For example, with inputAreaHeight 100, localInputHeight 120, a reference size of 20
            // and a text size of 40, touchStartX = (100 - 60) / 2 = 20. With a top margin of 40
            // and a result margin of 16, localOffsetY = 160 - (8 + 100 + 20) = 32.
            inputTextSize = localInputView.computeTextSize(localInputView.getTextString());
            float baseSize = CalculatorUtils.convertTextSize(context, exchangeTextSize);
            float currentSize = CalculatorUtils.convertTextSize(context, inputTextSize);
            touchStartX = (inputAreaHeight - localInputHeight * baseSize / currentSize) / 2.0f;
            localOffsetY = (baseTextSizeLarge + localInputHeight) - (((animStartX / 2.0f) + inputAreaHeight) + touchStartX);
            // A shrunk input would no longer span the row, so its width is widened by the size
            // ratio. For example, 40 / 20 times a containerWidth of 1000 gives 2000.
            if (exchangeTextSize < inputTextSize) {
                ViewGroup.LayoutParams params = localInputView.getLayoutParams();
                params.width = (int) ((inputTextSize / exchangeTextSize) * getContainerWidth());
                localInputView.setLayoutParams(params);
            }
        } else if (animator == mUpMoveAnimator) {
            bottomTextWidth = otherInputView.computeTextSize(otherInputView.getTextString());
            float baseSize = CalculatorUtils.convertTextSize(context, bottomBaseWidth);
            float currentSize = CalculatorUtils.convertTextSize(context, bottomTextWidth);
            bottomTextOffset = (inputAreaHeight - otherInputHeight * baseSize / currentSize) / 2.0f;
            bottomTravelY = (baseTextSizeSmall + otherInputHeight) - (((animStartY / 2.0f) + inputAreaHeight) + bottomTextOffset);
            if (bottomBaseWidth < bottomTextWidth) {
                ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
                params.width = (int) ((bottomTextWidth / bottomBaseWidth) * getContainerWidth());
                otherInputView.setLayoutParams(params);
            }
        } else if (animator == animShakeA) {
            // The result will grow to the input's maximum text size, so the travel distance is
            // measured for that size.
            inputTextSize = localInputView.getMaxTextSize();
            float currentSize = CalculatorUtils.convertTextSize(context, inputTextSize);
            float resultSize = CalculatorUtils.convertTextSize(context, locResultTextSize);
            locResultTextOffset = (localInputHeight - locResultHeight * currentSize / resultSize) / 2.0f;
            locResultTravelY = animDeltaY - localOffsetY + locResultHeight - (baseTextSizeLarge + localInputHeight - locResultTextOffset);
        } else if (animator == mDownFadeAnimator) {
            bottomTextWidth = otherInputView.getMaxTextSize();
            float currentSize = CalculatorUtils.convertTextSize(context, bottomTextWidth);
            float resultSize = CalculatorUtils.convertTextSize(context, othResultTextSize);
            mLocOffset = (otherInputHeight - othResultHeight * currentSize / resultSize) / 2.0f;
            evaluateLocalAmount = animDeltaX - bottomTravelY + othResultHeight - (baseTextSizeSmall + otherInputHeight - mLocOffset);
        } else if (animator == animMemoryOut) {
            inputTextSize = localInputView.computeTextSize(localInputView.getTextString());
            float baseSize = CalculatorUtils.convertTextSize(context, exchangeTextSize);
            float currentSize = CalculatorUtils.convertTextSize(context, inputTextSize);
            touchStartX = (inputAreaHeight - localInputHeight * baseSize / currentSize) / 2.0f;
            localOffsetY = (baseTextSizeLarge + localInputHeight) - (((animStartX / 2.0f) + inputAreaHeight) + touchStartX);
            if (exchangeTextSize < inputTextSize) {
                ViewGroup.LayoutParams params = localInputView.getLayoutParams();
                params.width = (int) ((inputTextSize / exchangeTextSize) * getContainerWidth());
                localInputView.setLayoutParams(params);
            }
        } else if (animator == animBounce) {
            bottomTextWidth = otherInputView.computeTextSize(otherInputView.getTextString());
            float baseSize = CalculatorUtils.convertTextSize(context, bottomBaseWidth);
            float currentSize = CalculatorUtils.convertTextSize(context, bottomTextWidth);
            bottomTextOffset = (inputAreaHeight - otherInputHeight * baseSize / currentSize) / 2.0f;
            bottomTravelY = (baseTextSizeSmall + otherInputHeight) - (((animStartY / 2.0f) + inputAreaHeight) + bottomTextOffset);
            if (bottomBaseWidth < bottomTextWidth) {
                ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
                params.width = (int) ((bottomTextWidth / bottomBaseWidth) * getContainerWidth());
                otherInputView.setLayoutParams(params);
            }
        } else if (animator == animShakeB) {
            // The result starts at the input position and at input text size, then shrinks back to
            // its line.
            localResultView.setY(baseTextSizeLarge);
            localResultView.setTextSize(0, inputTextSize);
            float currentSize = CalculatorUtils.convertTextSize(context, inputTextSize);
            float resultSize = CalculatorUtils.convertTextSize(context, locResultTextSize);
            locResultTextOffset = (localInputHeight - locResultHeight * currentSize / resultSize) / 2.0f;
            locResultTravelY = animDeltaY - localOffsetY + locResultHeight - (baseTextSizeLarge + localInputHeight - locResultTextOffset);
            localResultView.setAlpha(1.0f);
            localResultView.setTextColor(getActiveTextColor());
        } else if (animator == animFlash) {
            otherResultView.setTextSize(0, bottomTextWidth);
            otherResultView.setY(baseTextSizeSmall);
            float currentSize = CalculatorUtils.convertTextSize(context, bottomTextWidth);
            float resultSize = CalculatorUtils.convertTextSize(context, othResultTextSize);
            mLocOffset = (otherInputHeight - othResultHeight * currentSize / resultSize) / 2.0f;
            evaluateLocalAmount = animDeltaX - bottomTravelY + othResultHeight - (baseTextSizeSmall + otherInputHeight - mLocOffset);
            otherResultView.setAlpha(1.0f);
            otherResultView.setTextColor(getActiveTextColor());
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Raising animators run from 0 to 1. animScaleIn, animErrorIn, animScaleOut and
        // animErrorOut run from 1 to 0, so the same formulas play backwards.
        float progress = ((Float) animator.getAnimatedValue()).floatValue();
        float localEndY = baseTextSizeLarge + inputAreaHeight;
        float bottomEndY = baseTextSizeSmall + inputAreaHeight;
        if (animator == animFadeIn) {
            float localStartScale = 1.0f;
            // The scale goes from 1 toward exchangeTextSize / inputTextSize. With 20 and 40 it
            // reaches 0.5, while Y falls from the top margin by localOffsetY × progress.
            float scale = localStartScale - ((((localStartScale - (exchangeTextSize / inputTextSize)) * progress)));
            float localStartY = baseTextSizeLarge - (localOffsetY * progress);
            localInputView.setY(localStartY);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scale);
            localInputView.setScaleY(scale);
        } else if (animator == mUpMoveAnimator) {
            float bottomStartScale = 1.0f;
            float bottomScale = bottomStartScale - ((((bottomStartScale - (bottomBaseWidth / bottomTextWidth)) * progress)));
            float bottomStartY = baseTextSizeSmall - (bottomTravelY * progress);
            otherInputView.setY(bottomStartY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(bottomScale);
            otherInputView.setScaleY(bottomScale);
        } else if (animator == animScaleIn) {
            float localStartScale = 1.0f;
            float scale = localStartScale - ((((localStartScale - (exchangeTextSize / inputTextSize)) * progress)));
            float localStartY = baseTextSizeLarge - (localOffsetY * progress);
            localInputView.setY(localStartY);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scale);
            localInputView.setScaleY(scale);
        } else if (animator == animScaleOut) {
            float bottomStartScale = 1.0f;
            float bottomScale = bottomStartScale - ((((bottomStartScale - (bottomBaseWidth / bottomTextWidth)) * progress)));
            float bottomStartY = baseTextSizeSmall - (bottomTravelY * progress);
            otherInputView.setY(bottomStartY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(bottomScale);
            otherInputView.setScaleY(bottomScale);
        } else if (animator == animResultIn) {
            float locResultStartY = animDeltaY - (localOffsetY * progress);
            localResultView.setY(locResultStartY);
            if (fadeEnabled) {
                localResultView.setAlpha(progress);
            }
        } else if (animator == mUpFadeAnimator) {
            float bottomResultStartY = animDeltaX - (bottomTravelY * progress);
            otherResultView.setY(bottomResultStartY);
            if (fadeEnabled) {
                otherResultView.setAlpha(progress);
            }
        } else if (animator == animErrorIn) {
            float locResultStartY = animDeltaY - (localOffsetY * progress);
            localResultView.setY(locResultStartY);
            localResultView.setAlpha(progress);
        } else if (animator == animErrorOut) {
            float bottomResultStartY = animDeltaX - (bottomTravelY * progress);
            otherResultView.setY(bottomResultStartY);
            otherResultView.setAlpha(progress);
        } else if (animator == animMemoryIn) {
            // The input keeps rising past its raised position by localEndY and fades out.
            localInputView.setY(baseTextSizeLarge - localOffsetY - localEndY * progress);
            localInputView.setAlpha(1.0f - progress);
        } else if (animator == mDownMoveAnimator) {
            float otherInputStartY = baseTextSizeSmall - bottomTravelY - (bottomEndY * progress);
            otherInputView.setY(otherInputStartY);
            otherInputView.setAlpha(1.0f - progress);
        } else if (animator == animShakeA) {
            // The result grows from 1 to inputTextSize / locResultTextSize, for example 2 for 40
            // over 20. Its colour switches to active after half the progress.
            float composition = 1.0f + (((inputTextSize / locResultTextSize) - 1.0f) * progress);
            localResultView.setTextColor(progress > 0.5d ? getActiveTextColor() : getInactiveTextColor());
            float locResultEndY = animDeltaY - localOffsetY - (progress * locResultTravelY);
            localResultView.setY(locResultEndY);
            float pivotX = localResultView.getWidth();
            float pivotY = localResultView.getHeight();
            localResultView.setPivotX(pivotX);
            localResultView.setPivotY(pivotY);
            localResultView.setScaleX(composition);
            localResultView.setScaleY(composition);
        } else if (animator == mDownFadeAnimator) {
            float composition = 1.0f + (((bottomTextWidth / othResultTextSize) - 1.0f) * progress);
            otherResultView.setTextColor(progress > 0.5d ? getActiveTextColor() : getInactiveTextColor());
            float otherResultEndY = animDeltaX - bottomTravelY - (progress * evaluateLocalAmount);
            otherResultView.setY(otherResultEndY);
            float pivotX = otherResultView.getWidth();
            float pivotY = otherResultView.getHeight();
            otherResultView.setPivotX(pivotX);
            otherResultView.setPivotY(pivotY);
            otherResultView.setScaleX(composition);
            otherResultView.setScaleY(composition);
        } else if (animator == animMemoryOut) {
            float composition = 1.0f + (((exchangeTextSize / inputTextSize) - 1.0f) * progress);
            float progressStartY = (localEndY * progress) - inputAreaHeight;
            float newLocalStartY = progressStartY - localOffsetY;
            localInputView.setY(newLocalStartY);
            float pivotX = localInputView.getWidth();
            float pivotY = localInputView.getHeight();
            localInputView.setPivotX(pivotX);
            localInputView.setPivotY(pivotY);
            localInputView.setScaleX(composition);
            localInputView.setScaleY(composition);
            localInputView.setAlpha(progress);
        } else if (animator == animBounce) {
            float composition = 1.0f + (((bottomBaseWidth / bottomTextWidth) - 1.0f) * progress);
            float progressStartY = (bottomEndY * progress) - inputAreaHeight;
            float newBottomStartY = progressStartY - bottomTravelY;
            otherInputView.setY(newBottomStartY);
            float pivotX = otherInputView.getWidth();
            float pivotY = otherInputView.getHeight();
            otherInputView.setPivotX(pivotX);
            otherInputView.setPivotY(pivotY);
            otherInputView.setScaleX(composition);
            otherInputView.setScaleY(composition);
            otherInputView.setAlpha(progress);
        } else if (animator == animShakeB) {
            // The result height grows by getHeightDiff × progress while the text shrinks back to
            // result size.
            float startHeight = localInputHeight;
            float displayGap = getHeightDiff();
            int height = (int) (startHeight + displayGap * progress);
            float composition = 1.0f + (((locResultTextSize / inputTextSize) - 1.0f) * progress);
            float progressStartY = baseTextSizeLarge + (locResultTravelY * progress);
            localResultView.setY(progressStartY);
            float pivotX = localResultView.getWidth();
            float pivotY = localResultView.getHeight();
            localResultView.setPivotX(pivotX);
            localResultView.setPivotY(pivotY);
            localResultView.setScaleX(composition);
            localResultView.setScaleY(composition);
            localResultView.setTextColor(1.0f - progress > 0.5d ? getActiveTextColor() : getInactiveTextColor());
            localResultView.getLayoutParams().height = height;
        } else if (animator == animFlash) {
            float startHeight = otherInputHeight;
            float displayGap = getHeightDiff();
            int height = (int) (startHeight + displayGap * progress);
            float composition = 1.0f + (((othResultTextSize / bottomTextWidth) - 1.0f) * progress);
            float progressStartY = baseTextSizeSmall + (evaluateLocalAmount * progress);
            otherResultView.setY(progressStartY);
            float pivotX = otherResultView.getWidth();
            float pivotY = otherResultView.getHeight();
            otherResultView.setPivotX(pivotX);
            otherResultView.setPivotY(pivotY);
            otherResultView.setScaleX(composition);
            otherResultView.setScaleY(composition);
            otherResultView.setTextColor(1.0f - progress > 0.5d ? getActiveTextColor() : getInactiveTextColor());
            otherResultView.getLayoutParams().height = height;
        }
        // Set on every frame. onAnimationEnd clears it.
        isAnimating = true;
    }

    @Override
    public void onClick(View view) {
        view.getId();
        int viewId = view.getId();
        if (!(viewId != R.id.currency_local_layout && viewId != R.id.keypad_layout)) {
            boolean isVisible = resultLayout.getVisibility() == 0;
            if (isVisible) {
                closeSelector();
                if (view.getId() == R.id.keypad_layout || view.getId() == 2131230813) {
                    setButtonsEnabled(true);
                    preferencesEditor.putString("check_position", otherCurrencyCode);
                    preferencesEditor.putInt(REQUEST_CODE, 0);
                    preferencesEditor.apply();
                    intent = new Intent();
                    intent.setAction(INTENT_ACTION);
                    intent.setClass(this, CountryList.class);
                    intent.putExtra("is_calculator", false);
                    startActivityForResult(intent, 0);
                } else if (view.getId() == R.id.currency_local_layout || view.getId() == 2131230814) {
                    setButtonsEnabled(true);
                    preferencesEditor.putString("check_position", localCurrencyCode);
                    preferencesEditor.putInt(REQUEST_CODE, 1);
                    preferencesEditor.apply();
                    intent = new Intent();
                    intent.setClass(this, CountryList.class);
                    intent.putExtra("is_calculator", false);
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        // The theme is applied before super.onCreate so the window uses it.
        int i = R.style.ExchangeTheme;
        ThemeUtils.applyThemeToActivity(this);
        if (!CalculatorUtils.isMaterialYouEnabled(this))
            setTheme(i);
        super.onCreate(paramBundle);
        getWindow().setSoftInputMode(3);
        // Returning from the picker in multi-window mode closes this screen instead of rebuilding
        // it.
        if ((isInMultiWindowMode()) && (BBKCalculatorApplication.isRunningInCalculatorMode())) {
            VLog.d(TAG, "onCreate:  isInMultiWindowMode and back form countrylist : " + isInMultiWindowMode());
            BBKCalculatorApplication.setRunningInCalculatorMode(false);
            finish();
            return;
        }
        VLog.d(TAG, "onCreate:  ");
        setShowWhenLocked(true);
        this.context = this;
        if (CalculatorUtils.isFoldableDevice(this)) {
            setRequestedOrientation(-1);
            setContentView(R.layout.activity_exchange_fold);
            // KeyMapper gets a separately inflated copy of the same layout, not the view tree set
            // as content.
            pendingView = View.inflate(this.context, R.layout.activity_exchange_fold, null);
        } else {
            setRequestedOrientation(1);
            setContentView(R.layout.activity_exchange);
            pendingView = View.inflate(this.context, R.layout.activity_exchange, null);
        }
        toolbar = ((VToolbar) findViewById(R.id.toolbar));
        toolbar.setTitle(getString(R.string.exchange_title));
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        KeyMapper.setMainView(pendingView);
        if (this.uiHandler == null)
            this.uiHandler = new ActivityHandler(this);
        this.calculatorController = CalculatorEngine.getInstanceEx(this.context);
        this.exchangeController = CalculatorEngine.getInstanceExchange(this.context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.preferencesEditor = this.preferences.edit();
        audioManager = (AudioManager) this.context.getSystemService(AUDIO_SERVICE);
        // The focused row and the saved equals flag come from the last pause.
        this.isLocalInput = this.preferences.getBoolean("focus", false);
        if (this.isLocalInput) {
            this.isAnimating2 = this.preferences.getBoolean("IS_EQUP", false);
        } else {
            this.isError = this.preferences.getBoolean("IS_EQUP", false);
        }
        VLog.d(TAG, "onCreate:  mIsLocalInput == " + this.isLocalInput);
        setLocalEqualsEnabled(this.isError);
        setPendingUpdate(this.isAnimating2);
        this.defaultResult = this.context.getResources().getString(R.string.error);
        this.clipboardManager = ((ClipboardManager) this.context.getSystemService(CLIPBOARD_SERVICE));
        // The width available to an input row, used to widen and restore inputs in the animations.
        this.containerWidth = (this.getWindowManager().getDefaultDisplay().getWidth() - (int) this.getResources().getDimension(R.dimen.exchange_side_margin) * 2);
        initViews();
        initExchangeView();
        restoreDisplay();
        LinearLayout exchangeBottomLayout = findViewById(R.id.layout_bottom);
        // On large foldable displays, the bottom padding, margins and bottom height are adjusted
        // for the orientation.
        if (CalculatorUtils.isFoldableDevice(this.context) && CalculatorUtils.isAboveDefaultDisplaySize()) {
            if (bottomLayout != null) {
                bottomLayout.setPadding(0, 0, 0, this.getResources()
                        .getDimensionPixelSize(R.dimen.exchange_fold_bottom_padding));
            }
            if (keypadLayout != null) {
                RelativeLayout.LayoutParams kpParams = (RelativeLayout.LayoutParams) keypadLayout.getLayoutParams();
                kpParams.setMargins(0, 0, 0, 0);
            }
            if (exchangeBottomLayout != null) {
                RelativeLayout.LayoutParams exParams = (RelativeLayout.LayoutParams) exchangeBottomLayout.getLayoutParams();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    exParams.height = getResources().getDimensionPixelOffset(R.dimen.exchange_bottom_height_land);
                    if (localCurrencyLayout != null) {
                        RelativeLayout.LayoutParams lcParams = (RelativeLayout.LayoutParams) localCurrencyLayout.getLayoutParams();
                        lcParams.setMargins(0, 0, 0, 0);
                    }
                    if (keyboardView != null) {
                        RelativeLayout.LayoutParams kbParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                        kbParams.setMargins(0, 0, 0, 0);
                    }
                } else {
                    exParams.height = getResources().getDimensionPixelOffset(R.dimen.exchange_bottom_height);
                }
                exchangeBottomLayout.setLayoutParams(exParams);
            }
        } else if (CalculatorUtils.isFoldableDevice(this.context)) {
            if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && exchangeBottomLayout != null) {
                RelativeLayout.LayoutParams exParams = (RelativeLayout.LayoutParams) exchangeBottomLayout.getLayoutParams();
                if (exParams != null) {
                    exParams.height = getResources().getDimensionPixelOffset(R.dimen.exchange_bottom_height_fold_land);
                    exchangeBottomLayout.setLayoutParams(exParams);
                }
            }
        }
        // Registered here and removed in onDestroy.
        BBKCalculatorApplication.getInstance().setExchangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VLog.d(TAG, "onDestroy: ");
        if (this.isExchangeReceived) {
            saveExchangeSettings();
        }
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
            this.uiHandler = null;
        }
        unregisterReceivers();
        cancelPendingRequest();
        stopRefreshLayout();
        stopNestedRefresh();
        BBKCalculatorApplication.getInstance().setExchangeListener(null);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        VLog.d(TAG, "onMultiWindowModeChanged = " + isInMultiWindowMode);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        VLog.d(TAG, "onPause  mHideState == " + this.calcLocked);
        if (animationHelper != null) {
            animationHelper.cancelPending();
        }
        cancelAnimators();
        if (!this.calcLocked) {
            ExchangeUtils.saveUpdateFlags(this.context, this.isFlashing, this.isOtherUping);
            saveExchangeSettings();
            CharSequence displayO = otherInputView.getTextString();
            CharSequence displayN = localInputView.getTextString();
            if ((TextUtils.isEmpty(displayO)) && (TextUtils.isEmpty(displayN))) {
                ExchangeUtils.saveInputType(this.context, Boolean.valueOf(false));
            }

            saveAllStates();

            if (this.isLocalInput) {
                saveLocErrorState(this.hasLocalValue);
            } else {
                saveOthErrorState(this.hasRhythmPlayed);
            }
        }
        reportExchangeUsage();
    }

    @Override
    public void onResume() {
        VLog.d(TAG, "onResume: ");
        super.onResume();
        if (this.preferences == null) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.preferencesEditor = this.preferences.edit();
        }
        this.isFlashing = this.preferences.getBoolean("LOCAL_UP", false);
        this.isOtherUping = this.preferences.getBoolean("OTHER_UP", false);
        VLog.d(TAG, "onResume: mLocUpType == " + this.isFlashing);
        VLog.d(TAG, "onResume: mOthUpType == " + this.isOtherUping);
        if ((!this.preferences.getBoolean("input_type", false))
                && (!this.preferences.getBoolean("is_first", true))) {
            getInput();
            resetToDefaultInput();
        }
        if (this.resultLayout.getVisibility() == View.VISIBLE) {
            setUpAnimation(false);
        }
        playRhythmIfEnabled();
        if (this.isLocalInput) {
            if (this.localInputView != null) {
                redisplayFormula(this.localInputView);
                return;
            }
        }
        if (this.otherInputView != null) {
            redisplayExFormula(this.otherInputView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        VLog.d(TAG, "onStop: ");
        BBKCalculatorApplication.getInstance().getAppCache().cancelAll("tag_load_exchange");
        BBKCalculatorApplication.getInstance().getAppCache().cancelAll("tag_load_currencylist");
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchId = v.getId();
            if (touchId == R.id.local_input_edt) {
                VLog.d(TAG, "onTouch: getExLocalInputString == " + TextUtils.isEmpty(getLocalInputText()));
                VLog.d(TAG, "onTouch: isOtherUping == " + isOtherUping);
                VLog.d(TAG, "onTouch: mIsLocalInput == " + this.isLocalInput);
                VLog.d(TAG, "onTouch: INPUT_TYPE == "
                        + this.preferences.getBoolean("input_type", false));
                if (!this.preferences.getBoolean("input_type", false)
                        || (!(TextUtils.isEmpty(getOtherInputText()))
                        && (getDefaultResult().equals(getOtherInputText())))) {
                    localInputView.setTextString("");
                    otherInputView.setTextString("");
                    otherResultView.setTextString("");
                    localResultView.setTextString("");
                    resetAll();
                }
                if ((!TextUtils.isEmpty(getLocalInputText())) && (isOtherUping)
                        && (!this.isLocalInput) && (otherState == ExchangeState.INPUT)) {
                    this.isAnimating2 = false;
                    this.isMemoryBusy = true;
                    VLog.d(TAG, "onTouch:  onEquals Other");
                    onEquals(true);
                }
                // The converted side is keyed in anew as the amount it shows, so typing edits that
                // amount and not the conversion formula behind it.
                if (!this.isLocalInput && FormulaUtils.isNumberText(getLocalInputText())) {
                    insertLocalHistory(getLocalInputText());
                }
                focusLocalInput();
                this.isLocalInput = true;
            } else {
                if (touchId == R.id.other_input_edt) {
                    VLog.d(TAG, "onTouch: getExOtherInputString == " + TextUtils.isEmpty(getOtherInputText()));
                    VLog.d(TAG, "onTouch: isFlashing == " + isFlashing);
                    VLog.d(TAG, "onTouch: mIsLocalInput == " + this.isLocalInput);
                    VLog.d(TAG, "onTouch: INPUT_TYPE == "
                            + this.preferences.getBoolean("input_type", false));
                    if (!this.preferences.getBoolean("input_type", false)
                            || (!(TextUtils.isEmpty(getLocalInputText()))
                            && (getDefaultResult().equals(getLocalInputText())))) {
                        localInputView.setTextString("");
                        otherInputView.setTextString("");
                        otherResultView.setTextString("");
                        localResultView.setTextString("");
                        resetAll();
                    }
                    if ((!TextUtils.isEmpty(getOtherInputText())) && (isFlashing)
                            && (this.isLocalInput) && (currentState == ExchangeState.INPUT)) {
                        VLog.d(TAG, "onTouch:  onEquals  Local ");
                        this.isLocalRequested = true;
                        onEquals(true);
                        this.isError = true;
                    }
                    if (this.isLocalInput && FormulaUtils.isNumberText(getOtherInputText())) {
                        insertOtherProcess(getOtherInputText());
                    }
                    focusOtherInput();
                    this.isLocalInput = false;
                }
            }
            VLog.d(TAG, "onTouch mIsLocalInput = " + this.isLocalInput);
            ExchangeUtils.saveFocus(this.context, this.isLocalInput);
        }
        // Returning false lets the input handle the touch itself, for cursor placement and long
        // press.
        return false;
    }

    /**
     * Focuses the local input with a visible cursor. Both rows use the active text colour.
     */
    public void focusLocalInput() {
            localInputView.setTextColor(this.getActiveTextColor());
            localInputView.requestFocus();
            localInputView.setFocusableInTouchMode(true);
            localInputView.setCursorVisible(true);
            otherInputView.setTextColor(this.getActiveTextColor());
    }

    /**
     * Raises the local input so its result line fits below, running animFadeIn and animResultIn.
     * It runs only when not already raised, or when isLocalUping asks for a replay, and in any
     * case it leaves the row marked as raised.
     */
    public void setLocalInputUp(String s, boolean flag) {
        VLog.d(TAG, "setLocalInputUp:  isUping ==  " + this.isFlashing);
        if ((flag) && ((!this.isFlashing) || (this.isLocalUping))) {
            this.hasPendingAnimation = true;
            if (this.isAnimating) {
                return;
            }
            this.cacheViewSizes();
            if (this.animFadeIn == null) {
                this.animFadeIn = ValueAnimator.ofFloat(new float[]{
                        0.0F, 1.0F});
                this.animFadeIn.setDuration(300L);
                this.animFadeIn.addListener(this);
                this.animFadeIn.addUpdateListener(this);
            }
            this.animFadeIn.start();
            if (this.animResultIn == null) {
                this.animResultIn = ValueAnimator.ofFloat(new float[]{
                        0.0F, 1.0F});
                this.animResultIn.setDuration(300L);
                this.animResultIn.addListener(this);
                this.animResultIn.addUpdateListener(this);
            }
            this.animResultIn.start();
        }
        this.isFlashing = true;
        this.hasPendingUpdate = false;
    }

    /**
     * Moves the local result into the input. With animate, animMemoryIn and animShakeA play, and
     * the latter's end copies the text in and sets RESULT. It then marks the row as lowered with a
     * pending update, and an empty text clears the result line.
     */
    public void setLocalResultText(String s, boolean flag) {
        VLog.d(TAG, "setLocalResultText:  isUping " + this.isFlashing + !this.hasPendingUpdate);
        if ((flag) && (this.isFlashing) && (!this.hasPendingUpdate) && (!TextUtils
                .isEmpty(s))) {
            this.hasPendingAnimation = true;
            if (this.isAnimating) {
                return;
            }
            this.cacheViewSizes();
            if (this.animMemoryIn == null) {
                this.animMemoryIn = ValueAnimator.ofFloat(new float[]{
                        0.0F, 1.0F});
                this.animMemoryIn.setDuration(300L);
                this.animMemoryIn.addListener(this);
                this.animMemoryIn.addUpdateListener(this);
            }
            this.animMemoryIn.start();
            if (this.animShakeA == null) {
                this.animShakeA = ValueAnimator.ofFloat(new float[]{
                        0.0F, 1.0F});
                this.animShakeA.setDuration(300L);
                this.animShakeA.addListener(this);
                this.animShakeA.addUpdateListener(this);
            }
            this.animShakeA.start();
        }
        this.hasPendingUpdate = true;
        this.isFlashing = false;
        if ((s == null) || ("".equals(s))) {
            clearLocalInput();
        }
        // Without animation the text is written straight away. While animating it is kept for
        // onAnimationEnd instead, so the text set by the animation is not overwritten mid-run.
        if ((!flag) && (!"".equals(s))) {
            if (this.isAnimating) {
                this.pendingLocalText = s;
                return;
            }
            localInputView.setTextString(s);
        }
    }

    public int getActiveTextColor() {
        return this.context.getResources().getColor(R.color.exchange_text_active);
    }

    /**
     * Ends the header refresh. A missing view is skipped.
     */
    public void stopRefreshLayout() {
        if (this.refreshLayout != null) {
            this.refreshLayout.stopRefresh();
        }
    }

    public void setLocalUpdating(boolean flag) {
        this.isDirty = flag;
    }

    /**
     * Ends the pull-down spinner and resets firstLoad, which the next pull sets to false again.
     */
    public void stopNestedRefresh() {
        if (this.nestedRefreshLayout != null) {
            this.nestedRefreshLayout.setRefreshing(false);
        }
        this.firstLoad = true;
    }

    public void setOtherUpdating(boolean flag) {
        this.isLocked = flag;
    }

    /**
     * Scale that makes the input show the result text at its visual size: the result text width at
     * the input's text size divided by the same text measured with the input's paint. An empty
     * result gives 0 / 0 = NaN, which falls back to 2.
     */
    public float getLocalScale() {
        float resultWidth = this.localResultView.getPaint().measureText(localResultView.getText()
                .toString());
        float inputPaintWidth = this.localInputView.getPaint().measureText(localResultView.getText()
                .toString());
        float scaledResultWidth = resultWidth * (this.localInputView.getTextSize() / this.localResultView.getTextSize());
        float ratio = scaledResultWidth / inputPaintWidth;
        boolean ratioIsNaN = Float.isNaN(ratio);
        float scale = 2.0F;
        if (!ratioIsNaN) {
            scale = ratio;
        }
        return scale;
    }

    /**
     * Same calculation as getLocalScale for the other row's views.
     */
    public float getBottomTargetScale() {
        float resultWidth = this.otherResultView.getPaint().measureText(otherResultView.getText()
                .toString());
        float inputPaintWidth = this.otherInputView.getPaint().measureText(otherResultView.getText()
                .toString());
        float scaledResultWidth = resultWidth * (this.otherInputView.getTextSize() / this.otherResultView.getTextSize());
        float ratio = scaledResultWidth / inputPaintWidth;
        boolean ratioIsNaN = Float.isNaN(ratio);
        float scale = 2.0F;
        if (!ratioIsNaN) {
            scale = ratio;
        }
        return scale;
    }

    public void setLocalEqualsEnabled(boolean paramBoolean) {
        this.isBouncing = paramBoolean;
    }

    /** The result views show only while their side shows an error. */
    public boolean isResultVisible() {
        return hasLocalValue;
    }

    /**
     * The other row's error flag.
     */
    public boolean isOtherResultVisible() {
        return hasRhythmPlayed;
    }

    /**
     * Marks whether a conversion was used; the flag is reported and cleared when the rates are
     * shown again.
     */
    public void setButtonsEnabled(boolean used) {
        this.exchangeFailed = used;
    }

    /**
     * Clears the two one-shot flags set by onTouch before each keypad click.
     */
    private void resetInputStates() {
        this.isMemoryBusy = false;
        this.isLocalRequested = false;
    }

    public int getInactiveTextColor() {
        return this.context.getResources().getColor(R.color.exchange_text_inactive);
    }

    /**
     * When the local row is in error the other input shows the error string, and otherwise it is
     * emptied. The other result line is hidden in both cases.
     */
    public void clearOtherInput2() {
        if (this.hasLocalValue) {
            otherInputView.setTextString(this.context.getResources().getString(R.string.error));
        } else {
            otherInputView.setTextString("");
        }
        otherResultView.setVisibility(View.GONE);
    }

    /**
     * Formats a time as a medium date and time in the default locale and fills the
     * exchange_update_time pattern with it and the stored source name, the Chinese one when the
     * language is zh-CN. It returns null when formatting fails.
     */
    public String getTimeFormat(long time) {
        VLog.d(TAG, "getTimeFormat: time " + time);
        String sDate = null;
        try {
                Date date = new Date(time);
                DateFormat dateFormat = DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
                sDate = dateFormat.format(date);
        } catch (Exception e) {
            new SimpleDateFormat("M/d/yyyy " + getResources().getString(R.string.exchange_time_pattern), Locale.getDefault());
            VLog.e(TAG, "getTimeFormat,Exception " + e.getMessage());
            sDate = null;
        }
        String temp = getResources().getString(R.string.exchange_update_time);
        if (sDate == null) {
            return null;
        } else {
            if ("zh-cn".equalsIgnoreCase(getLanguage())) {
                return String.format(temp, preferences.getString("resource_cn", ""), sDate);
            } else {
                return String.format(temp, preferences.getString("resource_en", ""), sDate);
            }
        }
    }

    public View.OnClickListener getClickListener() {
        return this.exchangeClickListener;
    }

    /**
     * Divides the first rate by the second. For "8" and "2", evaluateExpression receives "8÷2". An
     * empty argument gives "", and an ExchangeException gives the error string.
     */
    String computeExchange(String expr, String value) {
        VLog.d(TAG, "onExChange otherexchanger == " + expr + " localexchagne ===" + value);
        String ret = "";
        if ((!TextUtils.isEmpty(expr)) && (!TextUtils.isEmpty(value))) {
            expr = expr + "÷" + value;
            try {
                this.exchangeResult = evaluateExpression(expr);
            } catch (ExchangeException ex) {
                this.emptyInputFlag = true;
                this.exchangeResult = this.defaultResult;
            }
            if (expr.equals(this.exchangeResult)) {
                this.emptyInputFlag = false;
            }
            return this.exchangeResult;
        }
        return ret;
    }

    /**
     * Lowers the raised other input by running animScaleOut and animErrorOut from 1 to 0. It runs
     * only when asked and while raised, and in any case it leaves the row marked as lowered.
     */
    public void setOtherInputDown(String paramString, boolean paramBoolean) {
        VLog.d(TAG, "setExOthInputDown:  isOthUping " + this.isOtherUping);
        if ((paramBoolean) && (this.isOtherUping)) {
            this.hasPendingAnimation = true;
            if (this.isAnimating) {
                return;
            }
            this.cacheViewSizes();
            if (this.animScaleOut == null) {
                this.animScaleOut = ValueAnimator.ofFloat(new float[]{
                        1.0F, 0.0F});
                this.animScaleOut.setDuration(300L);
                this.animScaleOut.addListener(this);
                this.animScaleOut.addUpdateListener(this);
            }
            this.animScaleOut.start();
            if (this.animErrorOut == null) {
                this.animErrorOut = ValueAnimator.ofFloat(new float[]{
                        1.0F, 0.0F});
                this.animErrorOut.setDuration(300L);
                this.animErrorOut.addListener(this);
                this.animErrorOut.addUpdateListener(this);
            }
            this.animErrorOut.start();
        }
        this.isOtherUping = false;
    }

    /**
     * Recomputes currentInput after a picker change. If either input is empty, the snapshots
     * become "1" and the rate. Otherwise the non-focused row is rebuilt unless a row shows an
     * error. The settings, rates and default input are then saved.
     */
    public void queryExchange() {
        VLog.d(TAG, "onQueryExchange: mOtherExchange  == " + this.exchangeOther
                + "  mLocalExchange == " + this.exchangeLocal);
        this.currencyDao = new CurrencyDataUtils(this.context);
        this.pendingText = "curr=?";
        this.localLabels = new String[]{"exchange"};
        this.currentInput = computeExchange(this.exchangeOther, this.exchangeLocal);
        VLog.d(TAG, "onQueryExchange   mLocalInput === " + this.localInputText);
        VLog.d(TAG, "onQueryExchange   mOtherInput === " + this.otherInputText);
        if ((TextUtils.isEmpty(localInputView.getTextString())) || (TextUtils.isEmpty(otherInputView.getTextString()))) {
            this.otherInputText = ("1");
            this.localInputText = (this.currentInput);
        } else if ((this.currentState != ExchangeState.ERROR) && (this.otherState != ExchangeState.ERROR)) {
            if ((this.preferences.getBoolean("input_type", false)) && (this.isLocalInput())) {
                this.otherResultView.setInputMode();
                this.isCopied = true;
                insertExchangeResult(this.currentInput);
            } else {
                this.localResultView.resetToInput();
                this.hasPendingResult = true;
                insertOthToExchange(this.currentInput);
            }
        }
        closeSelector();
        saveExchangeSettings();
        ExchangeUtils.saveExchange(this.context, this.currentInput, this.exchangeLocal, this.exchangeOther);
        ExchangeUtils.saveDefaultInput(this.context, "1", this.currentInput + "");
        VLog.d(TAG, "onQueryExchange  mExchange === " + this.currentInput);
    }

    /**
     * Focuses the other input with a visible cursor. Both rows use the active text colour.
     */
    public void focusOtherInput() {
        otherInputView.setTextColor(this.getActiveTextColor());
        otherInputView.requestFocus();
        otherInputView.setFocusableInTouchMode(true);
        otherInputView.setCursorVisible(true);
        localInputView.setTextColor(this.getActiveTextColor());
    }

    /**
     * States of one row's calculation. Their ordinals are stored in preferences, so constants may
     * only be appended, never reordered.
     */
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

    /**
     * On a locale change, reloads the currency list in the new language and marks the settings to
     * be saved in onDestroy.
     */
    private class ExchangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            String language = null;
            VLog.d(TAG, "onReceive: ");
                language = getLanguage();
            loadCurrencyList(language, "");
            isExchangeReceived = true;
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * activity alive.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference activityRef = null;

        private ActivityHandler(ExchangeActivity exchangeActivity) {
            this.activityRef = new WeakReference(exchangeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExchangeActivity exchangeActivity = (ExchangeActivity) this.activityRef.get();
            // Messages for an activity that is finishing or already collected are dropped.
            if ((exchangeActivity != null) && (!exchangeActivity.isFinishing())) {
                    exchangeActivity.handleLoadMessage(msg);
            }
        }
    }

}
