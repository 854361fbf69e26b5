package com.vivo.calculator;

import animation.AnimationHelper;

import data.CurrencyLoader;

import keyboard.KeyHelper;

import listener.ExchangeListener;

import model.StateHolder;

import statistics.StatisticsReporter;

import app.calculator.util.ExchangeUtils;
import util.ExpressionUtils;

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

/**
 * Two-pane currency converter screen. The local and other panes each have their own input, result
 * view, engine and animators, and the fields below are kept as parallel pairs for the two panes.
 */
public class ExchangeActivity extends Activity implements View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, CalculatorEngine.EngineListener, CalculatorEngine.OnKeyActionListener, ExchangeListener {
    /**
     * Static, so its value is shared by every instance of this activity. The equals and delete
     * keys are ignored while it is true.
     */
    public static boolean isAnimating;
    private static AnimationHelper animationHelper;
    /**
     * Static buffer that the click handler passes on to the result and exchange update after each
     * key.
     */
    public static String currentInput = "";
    public static float animStartX;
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
    private static AudioManager audioManager;
    private View bottomView;
    private boolean hasRhythmPlayed;
    private RelativeLayout localLayout;
    private boolean isLocalInput;
    private Handler handler;
    private RelativeLayout otherLayout;
    private RelativeLayout keyboardLayout;
    private RefreshLinearLayout refreshLayout;
    private ValueAnimator localInputScaleAnimator;
    private String localCurrency;
    private ValueAnimator localInputTranslateAnimator;
    private String otherCurrency;
    private ValueAnimator localInputAlphaAnimator;
    private String localCountryCode;
    private ValueAnimator localResultScaleAnimator;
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
    private CurrencyLoader currencyLoader;
    private ClipboardManager clipboardManager;
    private boolean clipboardChanged;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Intent launchIntent;
    private Context context;
    private RelativeLayout bottomContainer;
    private CalculatorEngine localEngine;
    private CalculatorEngine otherEngine;
    private ColorExButton deleteButton;
    private SQLiteDatabase database;
    private ColorExButton clearButton;
    private ViewStub errorStub;
    private int bottomContainerHeight;
    private ViewStub bottomStub;
    private VToolbar toolbar;
    boolean isPortrait;
    boolean isInMultiWindow;
    private ColorExButton equalsButton;
    private InputTextView locInput;
    private InputTextView otherInput;
    private CalculatorLocResult localResult;
    private CalculatorOthResult otherResult;
    private TextView localCurrencyText;
    private boolean hasNetwork;
    private TextView otherCurrencyText;
    private boolean isRefreshing;
    private TextView localNameText;
    private TextView otherNameText;
    private TextView rateText;
    private View clickedView;
    private TextView updateTimeText;
    private boolean isUpdating;
    private ExchangeState currentState;
    private VBlankView blankView;
    private String localSymbol;
    private ExchangeState otherState;
    private VBlankView errorBlankView;
    private String otherSymbol;
    private String[] localCurrencies;
    private String[] otherCurrencies;
    private View topView;
    private String defaultCurrency;
    private boolean isLocalRequested;
    private boolean calcLocked = false;
    private NestedScrollRefreshLoadMoreLayout nestedRefreshLayout = null;
    private RefreshHeaderLayout refreshHeader = null;
    private View otherErrorRootView = null;
    private View otherBottomSpacer = null;
    private String exchangeLocal = "";
    private String exchangeOther = "";
    private String exchangeText = "";
    private ExchangeReceiver localeReceiver = null;
    private ExchangeUtils prefsHelper = new ExchangeUtils();
    private boolean localDirty = false;
    private boolean otherDirty = false;
    private View pendingView = null;
    private boolean firstLoad = true;
    private boolean isLocalUping = false;
    private boolean isWaiting = false;
    private boolean fadeEnabled = true;
    private boolean isDirty = false;
    private boolean isLocked = false;
    private int errorCount = 0;
    String lastError = null;
    private StateHolder stateHolder = new StateHolder();
    /**
     * Memory events are only logged here. Value changes are ignored because this screen shows no
     * memory state.
     */
    private final CalculatorEngine.MemoryListener memoryListener = new CalculatorEngine.MemoryListener() {
        @Override
        public void onMemoryStateChanged() {
            VLog.d("BBKCalculator/ExchangeActivity", "onMemoryStateChanged: ");
        }

        @Override
        public void onMemoryValueChanged(int type, int position, int count, String value) {
        }
    };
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
    private boolean isBouncing = false;
    private boolean isResultAnimating = false;
    private boolean isFlashing = false;
    private boolean isError = false;
    private boolean isOtherError = false;
    private String unprocessedText = null;
    private boolean isOtherInputUp = false;
    private boolean pasteRequested = false;
    /**
     * One handler serves every keypad button. Equals, delete and clear each have their own branch,
     * and every other id is treated as an input key for whichever pane is active.
     */
    public View.OnClickListener exchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view is recorded and the button state is reset before dispatch, so every branch
            // below starts from the same state.
            ExchangeActivity.this.clickedView = v;
            ExchangeActivity.this.resetInputStates();
            // A click ends any key repeat, so a held key cannot keep firing after a tap.
            ExchangeActivity.keyRepeatActive = false;
            ExchangeActivity.this.setButtonsEnabled(true);
            int id = v.getId();
            if (id != R.id.e_eq) {
                if (id != R.id.e_del) {
                    if (id != R.id.e_clr) {
                        VLog.d("BBKCalculator/ExchangeActivity", "onClick: default == " + ExchangeActivity.this.hasPendingClip());
                        ExchangeActivity.this.logKeyClick(id);
                        // Evaluations still running in both engines are cancelled before the new
                        // key is applied. Otherwise a late result could overwrite the new input.
                        ExchangeActivity.this.cancelIfEvaluating(false);
                        ExchangeActivity.this.cancelIfEvaluatingEx(false);
                        ExchangeActivity.this.checkErrorReset();
                        // When "input_type" is false, the screen is still showing default content.
                        // The first input key wipes both inputs and expressions and refocuses the
                        // active pane. The flag is then set true below, so this reset happens only
                        // once.
                        if (!ExchangeActivity.this.sharedPreferences.getBoolean("input_type", false)) {
                            ExchangeActivity.this.resetAll();
                            ExchangeActivity.this.locInput.setTextString("");
                            ExchangeActivity.this.otherInput.setTextString("");
                            ExchangeActivity.this.localExpression = "";
                            ExchangeActivity.this.otherExpression = "";
                            if (ExchangeActivity.this.isLocalFocused()) {
                                ExchangeActivity.this.focusLocalInput();
                            } else {
                                ExchangeActivity.this.focusOtherInput();
                            }
                        }
                        // From here on, delete and clear are no longer ignored as a no-op on
                        // default content.
                        ExchangeUtils.saveInputType(ExchangeActivity.this.context, Boolean.TRUE);
                        if (!ExchangeActivity.this.isLocalInput) {
                            ExchangeActivity.this.hasRhythmPlayed = false;
                            // While pasted text is still pending, key input is not applied to
                            // either field.
                            if (!ExchangeActivity.this.hasPendingClip()) {
                                VLog.d("BBKCalculator/ExchangeActivity", "onClick: other input " + KeyHelper.isSpecialKey(id));
                                // Special keys do not trigger the move-up animation of the input
                                // text. Only ordinary keys do.
                                if (!KeyHelper.isSpecialKey(id)) {
                                    ExchangeActivity exchangeActivity = ExchangeActivity.this;
                                    exchangeActivity.showOthInputUp(exchangeActivity.otherInput.getTextString(), true);
                                }
                                if (id == 2131230977) {
                                    ExchangeActivity.this.handleOtherButton(id, true);
                                    ExchangeActivity exchangeActivity2 = ExchangeActivity.this;
                                    exchangeActivity2.onLocalInput(exchangeActivity2.otherInput);
                                }
                                // The button is applied first, then the input-change hook runs,
                                // and only then is the converted value pushed to the opposite
                                // pane. The last step reads the updated currentInput.
                                ExchangeActivity.this.handleOtherButton(id, true);
                                ExchangeActivity exchangeActivity3 = ExchangeActivity.this;
                                exchangeActivity3.onLocalInput(exchangeActivity3.otherInput);
                                ExchangeActivity.this.insertOthToExchange(ExchangeActivity.currentInput);
                            }
                        } else {
                            ExchangeActivity.this.isLocalRequested = false;
                            if (!ExchangeActivity.this.hasPendingClip()) {
                                VLog.d("BBKCalculator/ExchangeActivity", "onClick: local input " + KeyHelper.isSpecialKey(id));
                                if (!KeyHelper.isSpecialKey(id)) {
                                    ExchangeActivity exchangeActivity4 = ExchangeActivity.this;
                                    exchangeActivity4.setLocalInputUp(exchangeActivity4.locInput.getTextString(), true);
                                }
                                if (id == 2131230977) {
                                    ExchangeActivity.this.handleLocalButton(id, true);
                                    ExchangeActivity exchangeActivity5 = ExchangeActivity.this;
                                    exchangeActivity5.onInputChanged(exchangeActivity5.locInput);
                                }
                                ExchangeActivity.this.handleLocalButton(id, true);
                                ExchangeActivity exchangeActivity6 = ExchangeActivity.this;
                                exchangeActivity6.onInputChanged(exchangeActivity6.locInput);
                                ExchangeActivity.this.insertExchangeResult(ExchangeActivity.currentInput);
                                VLog.d("BBKCalculator/ExchangeActivity", "onClick: mLocResultText == " + ExchangeActivity.this.localResult.getTextString());
                            }
                        }
                    } else if (!ExchangeActivity.this.sharedPreferences.getBoolean("input_type", false)) {
                        VLog.d("BBKCalculator/ExchangeActivity", "onClick: e_clr\uff0cdefault status\uff0creturn.");
                    } else {
                        ExchangeActivity.this.resetAll();
                        StatisticsReporter.getInstance().report(23);
                    }
                } else if (!ExchangeActivity.this.sharedPreferences.getBoolean("input_type", false)) {
                    VLog.d("BBKCalculator/ExchangeActivity", "e_del,default status\uff0creturn.");
                } else if (ExchangeActivity.isAnimating) {
                    VLog.d("BBKCalculator/ExchangeActivity", "click e_del , IS_ANIMATION_PLAYING , return.");
                } else {
                    ExchangeActivity.this.checkErrorReset();
                    // Delete acts on the focused pane and then recomputes the opposite pane from
                    // currentInput, the same way a digit key does.
                    if (ExchangeActivity.this.isLocalInput) {
                        ExchangeActivity.this.isLocalRequested = false;
                        ExchangeActivity.this.onDeleteLocal();
                        ExchangeActivity.this.insertExchangeResult(ExchangeActivity.currentInput);
                    } else {
                        ExchangeActivity.this.hasRhythmPlayed = false;
                        ExchangeActivity.this.onDeleteOth();
                        ExchangeActivity.this.insertOthToExchange(ExchangeActivity.currentInput);
                    }
                    StatisticsReporter.getInstance().report(22);
                }
            } else if (ExchangeActivity.isAnimating) {
                VLog.d("BBKCalculator/ExchangeActivity", "click e_eq , IS_ANIMATION_PLAYING , return.");
            } else {
                ExchangeActivity.this.onEquals(false);
                StatisticsReporter.getInstance().report(24);
            }
        }
    };
    private ForegroundColorSpan errorColorSpan = new ForegroundColorSpan(Color.RED);
    private boolean isExchangeReceived = false;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            VLog.d("BBKCalculator/ExchangeActivity", "mScreenReceiver action = " + action);
            // When the screen turns off, the activity stops showing over the lock screen. Other
            // broadcast actions are only logged.
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                ExchangeActivity.this.setShowWhenLocked(false);
            }
        }
    };
    private boolean exchangeFailed = false;

    /**
     * Finishes an evaluation for the local pane. If resultWasPreserved is true, the engine
     * restores the kept result instead of committing a new one. If animate is true, the result is
     * announced and slid up; otherwise the state goes straight to RESULT.
     */
    private void onResult(boolean animate, boolean resultWasPreserved) {
        VLog.d("BBKCalculator/ExchangeActivity", "onResult animate == " + animate);
        VLog.d("BBKCalculator/ExchangeActivity", "onResult resultWasPreserved == " + resultWasPreserved);
        locInput.getMinimumTextSize();
        // The result text is copied into the input only when no error is shown, so an error
        // message never becomes input.
        if (!localResult.isErrorShown()) {
            locInput.applyResultText(localResult.getText().toString());
        }
        localResult.getTextSize();
        // The pivot sits at the bottom-right corner inside the padding, so a scale animation
        // shrinks or grows the text toward its right-aligned baseline corner.
        localResult.setPivotX(localResult.getWidth() - localResult.getPaddingRight());
        localResult.setPivotY(localResult.getHeight() - localResult.getPaddingBottom());
        locInput.getCurrentTextColor();
        if (resultWasPreserved) {
            localEngine.restoreLocalResult();
        } else {
            localEngine.commitLocalResult(0L, true);
            String textString = locInput.getTextString();
            localResult.getTextString();
            if (ExpressionUtils.isExpression(textString)) {
                ExpressionUtils.evaluate(textString);
            }
        }
        if (animate) {
            // Two announcements are made: first a spoken label from resources, then the result
            // value itself.
            localResult.announceForAccessibility(getResources().getString(2131755103));
            localResult.announceForAccessibility(localResult.getText());
            applyState(ExchangeState.ANIMATE);
            setLocalResultUp(localResult.getText().toString(), true);
        } else {
            applyState(ExchangeState.RESULT);
        }
    }

    /**
     * Only non-null, non-empty text counts as pending. An empty string means nothing is waiting.
     */
    private boolean hasPendingClip() {
        String text = this.unprocessedText;
        return text != null && !text.isEmpty();
    }

    /**
     * Mirror of onResult for the other pane, using otherEngine, otherResult and applyOtherState.
     */
    private void onResultEx(boolean animate, boolean resultWasPreserved) {
        VLog.d("BBKCalculator/ExchangeActivity", "onResultEx animate == " + animate);
        VLog.d("BBKCalculator/ExchangeActivity", "onResultEx resultWasPreserved == " + resultWasPreserved);
        otherInput.getMinimumTextSize();
        if (!otherResult.isErrorShown()) {
            otherInput.applyResultText(otherResult.getText().toString());
        }
        otherResult.getTextSize();
        otherResult.setPivotX(otherResult.getWidth() - otherResult.getPaddingRight());
        otherResult.setPivotY(otherResult.getHeight() - otherResult.getPaddingBottom());
        otherInput.getCurrentTextColor();
        if (resultWasPreserved) {
            otherEngine.restoreOtherResult();
        } else {
            otherEngine.commitOtherResult(0L, true);
            String textString = otherInput.getTextString();
            otherResult.getTextString();
            if (ExpressionUtils.isExpression(textString)) {
                ExpressionUtils.evaluate(textString);
            }
        }
        if (animate) {
            otherResult.announceForAccessibility(getResources().getString(2131755103));
            otherResult.announceForAccessibility(otherResult.getText());
            applyOtherState(ExchangeState.ANIMATE);
            showOthResultUp(otherResult.getText().toString(), true);
        } else {
            applyOtherState(ExchangeState.RESULT);
        }
    }

    /**
     * The menu is always cleared first, so a null inflater or an unlisted number leaves an empty
     * menu. Only 1 to 7, 12 and 14 load a layout.
     */
    private void buildActionMenu(ActionMode actionMode, int number, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        menu.clear();
        if (inflater != null) {
            if (number != 12) {
                if (number != 14) {
                    switch (number) {
                        case 1:
                            inflater.inflate(2131558400, menu);
                            return;
                        case 2:
                            inflater.inflate(2131558404, menu);
                            return;
                        case 3:
                            inflater.inflate(2131558401, menu);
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
     * inputType selects the view. 0 is the local input and 1 is the other input; these are the
     * editable fields that can offer paste. 2 is the local result and 3 is the other result; these
     * are read-only and only report a selection.
     */
    private void inflateContextMenu(String clipDataStrTrim, ActionMode actionMode, Menu menu, int inputType) {
        VLog.d("BBKCalculator/ExchangeActivity", "inflateMeun: inputType " + inputType + " clipDataStrTrim == " + clipDataStrTrim);
        // Menu type is a bit set: 1 = text is selected, 2 = clipboard text can be pasted
        int menuFlags = 2;
        boolean hasSelection;
        if (inputType == 0) {
            // A selection counts only if the field is non-empty and its start and end differ. A
            // bare cursor gives no copy or cut entries.
            hasSelection = this.locInput.length() != 0 && this.locInput.getSelectionStart() != this.locInput.getSelectionEnd();
            if (clipDataStrTrim == null) {
                // A null clipboard string removes the paste bit, so the menu offers nothing to
                // paste.
                menuFlags = 0;
            }
        } else if (inputType == 1) {
            hasSelection = this.otherInput.length() != 0 && this.otherInput.getSelectionStart() != this.otherInput.getSelectionEnd();
            if (clipDataStrTrim == null) {
                menuFlags = 0;
            }
        } else {
            // Result views never get the paste bit, so their menu number is only 0 or 1.
            menuFlags = 0;
            boolean noSelection;
            if (inputType == 2) {
                noSelection = this.localResult.length() == 0 || this.localResult.getSelectionStart() == this.localResult.getSelectionEnd();
            } else {
                noSelection = inputType == 3 && (this.otherResult.length() == 0 || this.otherResult.getSelectionStart() == this.otherResult.getSelectionEnd());
            }
            hasSelection = !noSelection;
        }
        // Worked example: selected text with pasteable clipboard data gives 2 | 1 = 3. A selection
        // with no clipboard data gives 1. No selection with clipboard data gives 2.
        buildActionMenu(actionMode, hasSelection ? menuFlags | 1 : menuFlags, menu);
    }

    /**
     * A repeated call with the same state does nothing. Entering INPUT clears the local result and
     * drops input focus exactly once, on the change.
     */
    private void applyState(ExchangeState state) {
        VLog.d("BBKCalculator/ExchangeActivity", "setState: " + state);
        if (this.currentState != state) {
            if (state == ExchangeState.INPUT) {
                this.localResult.updateResult(0, null);
                clearInputFocus2();
            }
            this.currentState = state;
        }
    }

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
     * On broadcast, reloads the currency list for the current locale with an empty second
     * argument. It also marks that the broadcast arrived, so later code can tell a reload took
     * place.
     */
    private class ExchangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d("BBKCalculator/ExchangeActivity", "onReceive: ");
            ExchangeActivity exchangeActivity = ExchangeActivity.this;
            exchangeActivity.loadCurrencyList(exchangeActivity.getCurrentLocale(), "");
            ExchangeActivity.this.isExchangeReceived = true;
        }
    }
}
