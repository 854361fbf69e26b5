package com.vivo.calculator;

import app.calculator.ui.KeyMapper;

import app.calculator.util.ReflectUtils;
import app.calculator.util.CalculatorUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
 * 汇率转换界面，负责双向货币计算、键盘交互及结果刷新。
 */
public class ExchangeActivity extends Activity
        implements View.OnTouchListener, View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener,
        CalculatorEngine.EngineListener, CalculatorEngine.OnKeyActionListener, callback.ExchangeListener {
    public static boolean countFlag;
    private static helper.AnimationHelper animationHelper;
    public static String currentInput = "";
    public static float baseTextSizeLarge;
    public static float baseTextSizeSmall;
    private static float inputTextSize;
    private static float bottomTextWidth;
    private static float bottomBaseWidth;
    private static float exchangeTextSize;
    private static float othResultTextSize;
    private static float locResultTextSize;
    private static int locResultHeight;
    private static int othResultHeight;
    private static int bottomContainerHeight;
    private static int localInputHeight;
    private static int blankViewHeight;
    private View calcContainer;
    private boolean shouldNeedComputeStatus;
    private RelativeLayout localCurrencyLayout;
    private boolean isLocalInput;
    private Handler mUIHandler;
    private RelativeLayout keypadLayout;
    private RelativeLayout resultLayout;
    private RefreshLinearLayout refreshLayout;
    private ValueAnimator animScaleIn;
    private ValueAnimator animScaleOut;
    private ValueAnimator animFadeIn;
    private String localExpression;
    private String otherExpression;
    private String displayTextN;
    private String displayTextO;
    private ValueAnimator animFadeOut;
    private SharedPreferences preferences;
    private Context context;
    private RelativeLayout bottomLayout;
    private CalculatorEngine calculatorController;
    private CalculatorEngine exchangeController;
    private ColorExButton btnEquals;
    private SQLiteDatabase database;
    private ColorExButton btnClear;
    private VToolbar toolbar;
    private ColorExButton btnDelete;
    private InputTextView localInputView;
    private InputTextView otherInputView;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;
    private TextView localLabel;
    private TextView otherLabel;
    private TextView localCodeLabel;
    private TextView otherCodeLabel;
    private TextView hintText;
    private View contentView;
    private TextView mUpdateDateView;
    private boolean emptyInputFlag;
    private ExchangeState currentState;
    private VBlankView blankView;
    private ExchangeState otherState;
    private String defaultResult;
    private View keyboardView;
    private boolean calcLocked = false;
    private NestedScrollRefreshLoadMoreLayout nestedRefreshLayout = null;
    private RefreshHeaderLayout refreshHeader = null;
    private String updateDate = "";
    private boolean localDirty = false;
    private boolean otherDirty = false;
    private boolean firstLoad = true;
    private float alphaStart = 0;
    private float alphaEnd = 0;
    private float bottomScale = 0;
    private float bottomTravelY = 0;
    private float mAlpha = 0;
    private int clickCount = 0;
    private boolean isBouncing = false;
    private boolean isFlashing = false;
    private String unprocessedChars = null;
    private boolean hasPendingResult = false;
    private ForegroundColorSpan errorColorSpan = new ForegroundColorSpan(0xFFFF0000);
    private boolean isExchangeReceived = false;
    private boolean exchangeFailed = false;

    private void initViews() {
        ColorExButton deleteBtn = (ColorExButton) findViewById(R.id.btn_delete);
        this.btnDelete = deleteBtn;
        if (deleteBtn != null) {
            deleteBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press on delete does nothing in the default input mode ("input_type"
                    // false) and still consumes the event; only in the other mode does it reset
                    // everything and report statistic 69.
                    if (!ExchangeActivity.this.preferences.getBoolean("input_type", false)) {
                        VLog.d("BBKCalculator/ExchangeActivity", "onLongClick,default status，return.");
                        return true;
                    } else {
                        ExchangeActivity.this.resetAll();
                        stats.StatisticsReporter.getInstance().report(69);
                        return true;
                    }
                }
            });
        }
        registerLocaleReceiver();
        registerScreenReceivers();
        this.bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        this.nestedRefreshLayout = (NestedScrollRefreshLoadMoreLayout) findViewById(R.id.nestedScrollLayout);
        this.resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
        this.localCurrencyLayout = (RelativeLayout) findViewById(R.id.currency_local_layout);
        this.keypadLayout = (RelativeLayout) findViewById(R.id.keypad_layout);
        this.otherInputView = (InputTextView) findViewById(R.id.other_input_edt);
        this.localInputView = (InputTextView) findViewById(R.id.local_input_edt);
        this.localResultView = (CalculatorLocResult) findViewById(R.id.local_result);
        this.otherResultView = (CalculatorOthResult) findViewById(R.id.other_result);
        this.localLabel = (TextView) findViewById(R.id.local_name);
        this.otherLabel = (TextView) findViewById(R.id.other_name);
        this.localCodeLabel = (TextView) findViewById(R.id.local_code);
        this.otherCodeLabel = (TextView) findViewById(R.id.other_code);
        this.keyboardView = findViewById(R.id.toBottom);
        this.calcContainer = findViewById(R.id.llay_calc_container);
        // Night mode is switched off on the keypad and calculator container, so these areas keep
        // their own colours in dark theme.
        ReflectUtils.setNightMode(this.keyboardView, 0);
        ReflectUtils.setNightMode(this.calcContainer, 0);
        this.hintText = (TextView) findViewById(R.id.tv_hint);
        this.mUpdateDateView = (TextView) findViewById(R.id.currency_update_date);
        this.refreshLayout = (RefreshLinearLayout) findViewById(R.id.refresh_layout);
        this.refreshHeader = (RefreshHeaderLayout) findViewById(R.id.refreshHeader);
        this.btnEquals = (ColorExButton) findViewById(R.id.btn_equal);
        this.btnClear = (ColorExButton) findViewById(R.id.btn_clear);
        // The clear key image depends on both the decimal separator and the theme: a "." separator
        // selects the long variants, any other separator the regular ones, and each pair has a
        // Material You version.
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
        applyTheme();
        loadInputData();
        this.resultLayout.setOnTouchListener(this);
        this.keypadLayout.setOnClickListener(this);
        this.localCurrencyLayout.setOnClickListener(this);
        // 524289 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_FLAG_NO_SUGGESTIONS (0x80000), so the field
        // takes text without suggestions; input comes from the app keypad because the soft
        // keyboard is disabled on focus below.
        this.localInputView.setInputType(524289);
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
        // Each result view is bound to its own engine: the local result to calculatorController
        // and the other result to exchangeController.
        this.localResultView.bindEngine(this.calculatorController, 0L);
        this.otherResultView.bindEngine(this.exchangeController, 0L);
        KeyMapper.attach(this);


        this.localInputView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The last argument of showActionMenu and handleActionItem names the field: 0 is
                // the local input, 1 the other input, 2 the local result and 3 the other result.
                ExchangeActivity.this.showActionMenu(mode, menu, 0);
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
        this.localInputView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Opening the selection menu selects the whole local input and marks it dirty;
                // onDestroyActionMode clears both, so localDirty is true only while that menu is
                // shown.
                ExchangeActivity.this.localInputView.setSelectAllOnFocus(true);
                ExchangeActivity.this.localInputView.selectAll();
                ExchangeActivity.this.localDirty = true;
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.showActionMenu(mode, menu, 0);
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
        this.localInputView.setOnDragListener(new View.OnDragListener() {
            @Override
            public final boolean onDrag(View vX, DragEvent event) {
                // Returning true consumes every drag event, so dropped text never reaches the
                // field and input changes only through the keypad and menus.
                return true;
            }

        });

        this.otherInputView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.showActionMenu(mode, menu, 1);
                return true;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                ExchangeActivity.this.handleActionItem(mode, menuItem, 1);
                return true;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                // The insertion callback for the other input also resets select-all on close,
                // which the local insertion callback does not do.
                ExchangeActivity.this.otherInputView.setSelectAllOnFocus(false);
            }
        }
        );
        this.otherInputView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Mirrors the local selection callback: the whole other input is selected and
                // otherDirty stays true only while the menu is open.
                ExchangeActivity.this.otherInputView.setSelectAllOnFocus(true);
                ExchangeActivity.this.otherInputView.selectAll();
                ExchangeActivity.this.otherDirty = true;
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.showActionMenu(mode, menu, 1);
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

        this.localResultView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The insertion menu for a result opens only when the result holds text, because
                // the XOR with true negates isEmpty; an empty result shows no paste or copy menu.
                return TextUtils.isEmpty(ExchangeActivity.this.localResultView.getText()) ^ true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.showActionMenu(mode, menu, 2);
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
                ExchangeActivity.this.showActionMenu(mode, menu, 2);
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

        this.otherResultView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return TextUtils.isEmpty(ExchangeActivity.this.otherResultView.getText()) ^ true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ExchangeActivity.this.showActionMenu(mode, menu, 3);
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
                ExchangeActivity.this.showActionMenu(mode, menu, 3);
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
        this.nestedRefreshLayout.setRefreshListener(new com.vivo.springkit.nestedScroll.nestedrefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh clears firstLoad before reloading, so later code can tell a
                // user refresh from the first load.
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
     * Returns the formatted value, or defaultResult when the value formats to "NaN" or to
     * defaultResult itself; in that case emptyInputFlag is also set. For any other value the
     * Unicode minus becomes an ASCII '-' and "Infinity" becomes "∞", so -1.5 shows as "-1.5".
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
     * Hides both inputs while their cached display texts are restored, so no half-updated text is
     * seen; restoreViewsDelayed shows them again. The update date is shown only when a date is
     * known.
     */
    private void restoreInputViews() {
        if (this.otherInputView != null && this.localInputView != null) {
            this.otherInputView.setVisibility(View.INVISIBLE);
            this.localInputView.setVisibility(View.INVISIBLE);
            this.otherInputView.setTextString(this.displayTextN);
            this.localInputView.setTextString(this.displayTextO);
        }

        if (!TextUtils.isEmpty(this.updateDate)) {
            if (this.mUpdateDateView != null) {
                this.mUpdateDateView.setVisibility(View.VISIBLE);
                this.refreshUpdateDate();
            }
        }
    }

    /**
     * The rhythm helper is rebuilt only when the button tone preference is on and no local
     * animation is running. A pending request is cancelled in both cases, including when the
     * preference is off.
     */
    private void playRhythmIfEnabled() {
        boolean isAnimating = this.isLocAnimating();
        boolean shouldAnimate = PreferenceManager.getDefaultSharedPreferences(this.context)
                .getBoolean("preferences_button_tone", false);
        VLog.d("BBKCalculator/ExchangeActivity", "should load rhythm: " + shouldAnimate + !isAnimating);

        if (shouldAnimate) {
            if (!isAnimating) {
                this.cancelPendingRequest();
                animationHelper = new helper.AnimationHelper();
                animationHelper.load();
            }
        } else {
            this.cancelPendingRequest();
        }
    }

    private void handleLocalButton(int buttonId, boolean longPressed) {
        // In the INPUT state a delete key first prepares the local expression for deletion, then
        // goes through the normal input path.
        if (this.currentState == ExchangeState.INPUT && buttonId == R.id.op_del) {
            this.calculatorController.getLocalExpr(0L).prepareDelete();
        }
        this.handleLocalInput(buttonId, longPressed);
    }

    /**
     * Shows the inputs again 100 ms later, and only when one of them is still INVISIBLE, so text
     * set by restoreInputViews can settle before it appears.
     */
    private void restoreViewsDelayed() {
        if (this.otherInputView.getVisibility() == View.INVISIBLE
                || this.localInputView.getVisibility() == View.INVISIBLE) {
            this.mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeActivity.this.otherInputView.setVisibility(View.VISIBLE);
                    ExchangeActivity.this.localInputView.setVisibility(View.VISIBLE);
                }
            }, 100L);
        }
    }

    /**
     * Text that could not be parsed is appended in red; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so
     * text typed next to it does not take the colour. With a pending clip the engine evaluates the
     * expression; otherwise it is evaluated at once.
     */
    private void redisplayAfterLocalExchange(InputTextView editText) {
        SpannableStringBuilder formattedFormula = this.calculatorController.getLocalExpr(0L).toSpannable(this.context);
        VLog.d("BBKCalculator/ExchangeActivity", "redisplayAfterLocalForExChange: formula == " + formattedFormula);
        VLog.d("BBKCalculator/ExchangeActivity", "redisplayAfterLocalForExChange: mUnprocessedChars == " + this.unprocessedChars);

        if (this.unprocessedChars != null) {
            formattedFormula.append(this.unprocessedChars, this.errorColorSpan, 33);
        }

        this.applyState(ExchangeState.INPUT);
        if (this.hasPendingClip()) {
            this.calculatorController.evaluateLocal();
        } else {
            this.evaluateLocalInstant();
        }
    }

    private void resetExchangeState() {
        this.loadInputMode();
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
     * Caches text sizes and heights in static fields, so they are shared by all instances. Nothing
     * is cached unless both the other input and the local result exist.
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
            bottomContainerHeight = this.otherInputView.getLayoutParams().height;
            blankViewHeight = (int) this.context.getResources().getDimension(R.dimen.exchange_blank_view);
            locResultHeight = this.localResultView.getLayoutParams().height;
            othResultHeight = this.otherResultView.getLayoutParams().height;
        }
    }

    /**
     * Commas are removed before the digits-only test, so "1,000" counts as plain digits and clears
     * the old local result. An empty input resets everything instead of evaluating.
     */
    private void onInputChanged(InputTextView editText) {
        this.redisplayFormula(editText);
        this.applyState(ExchangeState.INPUT);
        String localValue = editText.getTextString();
        String localValue2 = localValue.replace(",", "");

        if (CalculatorUtils.isDigitsOnly(localValue2)) {
            this.localResultView.clearResult();
        }

        String text = editText.getTextString();
        if (text.isEmpty()) {
            this.resetAll();
        } else if (this.hasPendingClip()) {
            this.calculatorController.evaluateLocal();
        } else {
            this.evaluateLocalInstant();
        }
    }

    /**
     * Leaving ERROR only returns to INPUT. From RESULT or INIT_FOR_RESULT the key is first handled
     * with a flag that says whether the cursor is before the end of the text. The key then goes to
     * the engine at the cursor when it is visible, or at the end of the text when it is not.
     */
    private void handleLocalInput(int buttonId, boolean longPressed) {
        if (this.currentState == ExchangeState.ERROR) {
            this.applyState(ExchangeState.INPUT);
        } else if (this.currentState == ExchangeState.RESULT
                || this.currentState == ExchangeState.INIT_FOR_RESULT) {
            boolean currentPositionIsLeftValue = this.localInputView.getSelectionStart() < this.localInputView.getText().length();
            this.handleLocalKey(buttonId, currentPositionIsLeftValue);
        }

        this.calculatorController.onLocalKey(buttonId, this.localInputView.isCursorVisible() ? this.localInputView.getSelectionStart() : this.localInputView.getText().length(), longPressed);

        // The first key press in local mode shows the cursor and moves it to the end, so later
        // keys go in at the cursor.
        if (!this.localInputView.isCursorVisible() && this.isLocalInput) {
            this.localInputView.setCursorVisible(true);
            this.localInputView.setSelection(this.localInputView.getText().length());
        }
    }

    /**
     * Only the default mode ("input_type" false) is seeded: the other input is set to "1" and the
     * local result is reset and marked pending, so the first conversion is for one unit of the
     * other currency.
     */
    private void resetToDefaultInput() {
        if (this.otherInputView != null && this.localInputView != null) {
            if (!this.preferences.getBoolean("input_type", false)) {
                this.isLocalInput = false;
                this.otherInputView.setTextString("1");
                this.localResultView.resetResult();
                this.hasPendingResult = true;
                this.setFormulaText("1");
                this.insertOthToExchange(currentInput);
            }
        }

        if (!TextUtils.isEmpty(this.updateDate) && this.mUpdateDateView != null) {
            this.mUpdateDateView.setVisibility(View.VISIBLE);
            this.refreshUpdateDate();
        }
    }

    /**
     * The same as redisplayAfterLocalExchange, but for the other expression; it uses the result
     * state and the exchange engine.
     */
    private void redisplayAfterOtherExchange(InputTextView editText) {
        SpannableStringBuilder formattedFormula = this.exchangeController.getOtherExpr(0L).toOtherSpannable(this.context);
        VLog.d("BBKCalculator/ExchangeActivity", "redisplayAfterOtherForExChange:   formula == " + formattedFormula);
        VLog.d("BBKCalculator/ExchangeActivity", "redisplayAfterOtherForExChange: mUnprocessedChars == " + this.unprocessedChars);

        if (this.unprocessedChars != null) {
            formattedFormula.append(this.unprocessedChars, this.errorColorSpan, 33);
        }

        this.applyResultState(ExchangeState.INPUT);
        if (this.hasPendingClip()) {
            this.exchangeController.evaluateOther();
        } else {
            this.evaluateOtherInstant();
        }
    }

    /**
     * Opens the system internet-connectivity panel as a new task. A device without that panel only
     * logs the error.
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
     * The same as handleLocalInput, but using otherState and the exchange engine; the cursor is
     * shown only when the other field is the input side.
     */
    private void handleOtherInput(int buttonId, boolean longPressed) {
        if (this.otherState == ExchangeState.ERROR) {
            this.applyResultState(ExchangeState.INPUT);
        } else if (this.otherState == ExchangeState.RESULT
                || this.otherState == ExchangeState.INIT_FOR_RESULT) {
            boolean currentPositionIsLeftValue = this.otherInputView.getSelectionStart() < this.otherInputView.getText().length();
            this.handleOtherKey(buttonId, currentPositionIsLeftValue);
        }

        this.exchangeController.onOtherKey(buttonId, this.otherInputView.isCursorVisible() ? this.otherInputView.getSelectionStart() : this.otherInputView.getText().length(), longPressed);

        if (!this.otherInputView.isCursorVisible() && !this.isLocalInput) {
            this.otherInputView.setCursorVisible(true);
            this.otherInputView.setSelection(this.otherInputView.getText().length());
        }

    }

    /**
     * The first run, the fold inner screen, and a missing update date all reload the currency list
     * for the current language tag. With an update date on a later run, the cached view is
     * refreshed without reloading.
     */
    private void initExchangeView() {
        VLog.d("BBKCalculator/ExchangeActivity", "initExchangeView: ");
        hideBlankViews();
        updateLayoutMargins();
        if (this.preferences.getBoolean("is_first", true)) {
            this.setRefreshPaddingTop(0);
            this.loadCurrencyList(getLanguageTag(), "");
        } else if (BBKCalculatorApplication.isFoldInnerScreenFlag()) {
            this.restoreInputViews();
            this.setRefreshPaddingTop(0);
            this.refreshInputMode();
            this.loadCurrencyList(this.getLanguageTag(), "");
        } else if (!TextUtils.isEmpty(this.updateDate)) {
            this.resultLayout.setVisibility(View.VISIBLE);
            this.refreshView();
        } else {
            this.resetToDefaultInput();
            this.hideBlankViews();
            this.setRefreshPaddingTop(0);
            this.loadCurrencyList(this.getLanguageTag(), "");
        }
    }

    /**
     * Two fields hold these values: currentState is the state of the local side and otherState the
     * state of the other side.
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
}
