/*
 * Runs the calculator's main screen. It picks one of several layouts from the freeform,
 * split-screen and foldable state, sends every keypad button through one click listener, and turns
 * key presses into appends on the shared CalculatorEngine. The formula view mirrors the engine's
 * main expression (index 0). A CalculatorState value records whether the user is typing, waiting
 * for an evaluation, viewing a result, animating or in error, and most input paths check it before
 * they clear, collapse or extend the expression. Engine callbacks (onEvaluate, onError,
 * onCancelled) push results back into the result view. Equals starts a pair of value animators
 * that slide the result into the formula line, and delete on a shown result runs the reverse pair.
 * Preferences keep the expression, display state, angle mode, inverse mode, history panel state
 * and keypad choice across pauses, in-place layout rebuilds and restarts; onResume restores them
 * either at once or through a delayed handler message on first run.
 */
package com.vivo.calculator;

import app.calculator.ui.HistoryManager;
import app.calculator.ui.KeyMapper;
import app.calculator.ui.StringUtils;

import app.calculator.util.AnimatorUtils;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DateUtils;
import app.calculator.util.FormulaUtils;
import app.calculator.util.ReflectUtils;
import app.calculator.util.ThemeUtils;

import app.calculator.report.EventReporter;
import app.calculator.report.StatisticsReporter;

import app.sound.AnimationHelper;

import listener.ConfigChangeListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.ActionMode;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.calculator.entry.InsertEntry;
import com.vivo.calculator.keybord.ColorButton;
import com.vivo.calculator.keybord.ColorSelectButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vivo.util.VLog;

public class Calculator extends Activity implements CalculatorEngine.EngineListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, ConfigChangeListener {
    private static final String TAG = "BBKCalculator/Calculator";
    /**
     * Public and static, so it is shared by every instance; onAnimationEnd clears it at the end of
     * each result animation.
     */
    public static boolean isResultAnimating;
    /**
     * Angle mode shared across instances; true means degrees. initViews loads it from the inverted
     * "radflag" preference, the mode key flips it, and onPause and the split-screen exit write it
     * back through CalculatorUtils.setRadFlag as its inverse.
     */
    private static boolean degreeMode = true;
    /**
     * Window-mode snapshots taken in onCreate; multiWindowMode is refreshed again in
     * onMultiWindowModeChanged. They are public and static, so they can be read without an
     * activity reference, and freeformMode also decides isZoomEnabled.
     */
    public static boolean multiWindowMode;
    public static boolean freeformMode;
    /**
     * Set true on every animator update frame and false in onAnimationEnd. The delete, equals and
     * sign paths return early while it is true, and neither result animation starts a second run
     * on top of a running one.
     */
    public static boolean animationPlaying;
    /**
     * Set by both result animations before they check animationPlaying. The click listener clears
     * it for any key other than equals, but only when no animation is playing.
     */
    public static boolean resultPending;
    /**
     * Geometry, text sizes and layout heights that saveAnimationStartValues captures just before a
     * result animation. They are static, so they are shared by all instances. onAnimationStart
     * derives its slide offsets from them, and onAnimationEnd puts the views back to these values.
     */
    public static float resultY;
    public static float inputY;
    private static float resultTextSize;
    private static float inputTextSize;
    private static int resultHeight;
    private static int inputHeight;
    private ColorButton acButton;
    private ColorButton signButton;
    private ColorButton acosButton;
    private ColorButton acoshButton;
    public View.OnClickListener clickListener;
    private ColorButton deleteButton;
    private Button clearHistoryButton;
    private Context context;
    private View contentLayout;
    private ColorButton coshButton;
    private ColorButton cosButton;
    private ColorButton countdownButton;
    private ColorButton cubeButton;
    private ColorButton exButton;
    private ColorButton eeButton;
    private ColorButton exponentButton;
    private ColorButton randButton;
    private ColorButton digit0Button;
    private ColorButton digit1Button;
    private ColorButton digit2Button;
    private ColorButton digit3Button;
    private ColorButton digit4Button;
    private ColorButton digit5Button;
    private ColorButton digit6Button;
    private ColorButton digit7Button;
    private ColorButton digit8Button;
    private ColorButton digit9Button;
    private ColorButton dotButton;
    private ColorButton dotButtonSci;
    private VButton currencyButton;
    private ColorButton deleteIconButton;
    private ColorButton degButton;
    /**
     * Whether the error text in the result view should be visible now. It is persisted as
     * "ERROR_STATE", restored in initViews, and read by onError to choose VISIBLE or INVISIBLE for
     * the result view. Key presses and clearAll reset it to false.
     */
    private boolean errorState = false;
    /**
     * Opaque red span (0xFFFF0000) applied to unprocessedChars when refreshFormulaDisplay appends
     * them after the rendered expression.
     */
    private ForegroundColorSpan errorSpan = new ForegroundColorSpan(-65536);
    private ColorButton equalButton;
    private CalculatorFormula formulaView;
    private HistoryLayout historyLayoutOrdinary;
    private HistoryLayout historyLayoutSci;
    private ColorButton freeformDeleteButton;
    private ColorButton lgButton;
    private ColorButton leftButton;
    private ColorButton ordinaryDeleteButton;
    private ColorButton sciDeleteButton;
    /**
     * Non-null only while registered; unregisterReceivers nulls it, so registerLocaleReceiver
     * never registers a second instance.
     */
    private LocaleChangeReceiver localeReceiver = null;
    private ColorButton lnButton;
    private ColorButton log2Button;
    private VButton historyButton;
    private LinearLayout historyTopLayout;
    private LinearLayout historyBottomLayout;
    private ColorButton maddButton;
    private ColorButton mcButton;
    private ColorButton minusButton;
    private ColorButton mminusButton;
    private View ordinaryKeyboard;
    private boolean portrait = true;
    private ColorButton percentButton;
    private ColorButton piButton;
    private ColorButton plusButton;
    /**
     * Holds the most recent keypad-switch animation. switchKeyboard ignores taps while it is
     * running, so two swaps never overlap and the onAnimationEnd hide callbacks cannot fight each
     * other.
     */
    private AnimatorSet keyboardAnimator;
    private CalculatorEngine engine;
    /**
     * Drives nearly every input decision. It stays null until restoreInstanceState sets it in
     * onResume, so a comparison against it before then reads as "not that state".
     */
    private CalculatorState currentState;
    private LinearLayout bottomBar;
    private LinearLayout keypadLayout;
    private CalculatorResult resultView;
    private VButton rotateButton;
    private ColorButton rightButton;
    /**
     * True when the scientific keypad is the active one. bindKeyButtons uses it to choose which
     * keypad to search for button ids, and applyMaterialTheme uses it to choose the
     * landscape-style icon set and the "_land" suffix on foldables.
     */
    private boolean sciShown = false;
    private ColorButton sqrtButton;
    private View scientificKeyboard;
    private ColorButton squareButton;
    private ColorButton multiplyButton;
    private ColorButton sinButton;
    private ColorButton sinhButton;
    private VButton multiWindowButton;
    private ColorButton txButton;
    private VButton unlockButton;
    private ColorButton tenXButton;
    private ColorButton tanhButton;
    private ColorButton tanButton;
    private ColorButton factorialButton;
    private View calculatorLayout;
    private KeyguardManager keyguardManager;
    private ColorButton divideButton;
    private ColorSelectButton memoryRecallButton;
    private ColorSelectButton inverseButton;
    private ColorButton asinhButton;
    private ColorButton asinButton;
    private ColorButton yRootButton;
    private ColorButton atanhButton;
    private ColorButton atanButton;
    private DisplayManager displayManager;
    private VDialog permissionDialog;
    /**
     * Set by setConfigurationInfo. While it is true, saveDisplayId leaves the stored keypad choice
     * alone, so a configuration change in progress does not overwrite the value written by
     * saveScreenDevice.
     */
    public boolean configChanging;
    /**
     * Read from the launching intent in onCreate; when true the activity asks to be shown over the
     * keyguard. screenReceiver later drops that request when the screen turns off.
     */
    public boolean fromKeyguard;
    private SharedPreferences prefs;
    private ClipboardManager clipboardManager;
    private SharedPreferences.Editor prefsEditor;
    AccessibilityManager accessibilityManager = null;
    /**
     * Starting Y of the grow animation in freeform windows, computed in onAnimationStart from
     * inputY plus half the result font height.
     */
    float resultAnimY = 0.0f;
    private View rootView;
    /**
     * The four result animators are created lazily, last 300 ms and run a value from 0 to 1. This
     * activity is both their listener and their update listener and tells them apart by identity.
     * Shrink plus input fade-out run for equals; grow plus input fade-in reverse a shown result.
     * cancelAnimators nulls all four whenever any of them ends.
     */
    private ValueAnimator resultShrinkAnimator;
    private ValueAnimator resultGrowAnimator;
    private ValueAnimator inputFadeInAnimator;
    private ValueAnimator inputFadeOutAnimator;
    /**
     * True between onResume and onStop. setConfigurationInfo saves screen and history state only
     * while it is true.
     */
    private boolean resumed;
    /**
     * Updated only below API 30 by onTopResumedActivityChanged; read through isTopResumedState.
     */
    private boolean topResumed;
    private boolean memoryActive;
    private String degLabel;
    private String radLabel;
    /**
     * Parallel eight-element arrays. When inverse mode is on, entry i of inverseViews is shown in
     * place of entry i of normalViews, and the reverse when it is off. Null entries are skipped,
     * so layouts without scientific keys still work.
     */
    private View[] normalViews;
    private View[] inverseViews;
    /**
     * True while the formula's selection action mode is open with the whole text selected. The
     * next delete or symbol key then clears the whole expression instead of editing it, except
     * key_sign, which only collapses the selection.
     */
    private boolean selectAllMode = false;
    private boolean inverseMode = false;
    private TextView angleModeText;
    /**
     * Default text colours of the two views, captured before each animation. The animations swap
     * between them halfway through, and onAnimationEnd puts them back.
     */
    private int resultColor;
    private int inputColor;
    /**
     * True while the formula shows a result restored from preferences rather than one the user
     * typed. The next digit key clears it. key_sign, or an arriving result, makes switchToInput
     * retype it as editable input, and onEvaluate ignores engine results while it is set.
     */
    private boolean restoringResult = false;
    /**
     * Set once in initViews from the consumed "HistoryListOpen" preference; initHistory reopens
     * the panel when it is true.
     */
    private boolean historyWasOpen;
    /**
     * Tail of typed text that KeyMapper could not map to a key. refreshFormulaDisplay shows it in
     * red after the expression, evaluate reports a syntax error while it is non-empty, and new
     * keys are appended to it and reparsed until the whole tail parses.
     */
    private String unprocessedChars = null;
    private AnimationHelper tonePlayer;
    /**
     * Last history-panel open flag read from the visible keypad's panel by updateHistoryOpenState;
     * saveScreenDevice persists it.
     */
    private boolean historyOpenState;
    /**
     * True from the start of the equals animation until any non-equals key is pressed. While it is
     * set, onEvaluate drops engine results, so the animated text is not replaced mid-flight.
     */
    private boolean resultAnimating;
    /**
     * Per-animation offsets that onAnimationStart computes from the captured geometry and
     * onAnimationUpdate applies as fraction times slide.
     */
    private float resultPadding;
    private float resultSlide;
    private float inputPadding;
    private float inputSlide;
    private RotationObserver rotationObserver;
    private ContentObserver multiTaskObserver;
    private final CalculatorEngine.MemoryListener engineMemoryListener;
    private final MemoryOperationsListener memoryListener;
    private Handler handler;
    private DisplayManager.DisplayListener displayListener;
    private Runnable rotationRunnable;
    private final int initialValue;
    AccessibilityManager.AccessibilityStateChangeListener accessibilityListener;
    /**
     * Drops the show-over-keyguard request as soon as the screen turns off, so after a screen-off
     * the activity no longer shows above the lock screen. It is registered for user-present,
     * screen-on and screen-off, but it only acts on screen-off.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            VLog.d(TAG, "mScreenReceiver action = " + action);
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                Calculator.this.setShowWhenLocked(false);
            }
        }
    };

    /**
     * Builds the listeners and observers that need an enclosing instance. No views exist yet, so
     * everything that touches the layout waits for onCreate and initViews.
     */
    public Calculator() {
        this.initialValue = 1;
        // CalculatorHandler holds this activity through a weak reference and skips delivery once
        // the activity is finishing, so a delayed first-run message neither keeps a destroyed
        // activity alive nor touches its views.
        this.handler = new CalculatorHandler(this);
        // Must follow the handler assignment: the RotationObserver constructor passes this
        // activity's handler field to ContentObserver, so moving this line above the previous one
        // would give the observer a null handler.
        this.rotationObserver = new RotationObserver(this);
        // Refreshes the multi-window button icon whenever the multi-task system setting changes.
        // The Handler created here binds to the constructing thread's looper, so onChange runs on
        // that thread and can touch views.
        this.multiTaskObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                VLog.d(TAG, "MultiTaskMode ContentObserver: onchange: " + selfChange);
                Calculator.this.updateMultiWindowIcon();
            }
        };
        this.rootView = null;
        this.historyWasOpen = false;
        // Registered with the engine in onCreate. When memory changes it resets the formula view's
        // zoom state. The weak reference is rebuilt on every call, so its only effect is to
        // tolerate a formula view that is still null.
        this.engineMemoryListener = new CalculatorEngine.MemoryListener() {
            private WeakReference<CalculatorFormula> formulaRef = null;

            @Override
            public void onMemoryStateChanged() {
                VLog.d(TAG, "onMemoryStateChanged: ");
                this.formulaRef = new WeakReference<>(Calculator.this.formulaView);
                CalculatorFormula formula = this.formulaRef.get();
                if (formula != null) {
                    formula.clearZoomState();
                }
            }

            @Override
            public void onMemoryOperation(int titleResId, int messageResId, int buttonResId, String tag) {
            }
        };
        // Posted by scheduleAutoRotation after a delay. It hands orientation back to the sensor (4
        // is SCREEN_ORIENTATION_SENSOR) and clears the debug flag that the rotate button set, so
        // onPause may release orientation again.
        this.rotationRunnable = new Runnable() {
            @Override
            public void run() {
                Calculator.this.setRequestedOrientation(4);
                BBKCalculatorApplication.setDebug(false);
            }
        };
        // Registered in onResume and unregistered in onPause. Each display change reapplies the
        // fullscreen flag for the new rotation and recomputes split-screen padding around the
        // display cutout.
        this.displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                Calculator.this.updateWindowFlags();
                Calculator.this.updateLayoutPadding();
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }
        };
        this.tonePlayer = null;
        this.historyOpenState = false;
        this.resultAnimating = false;
        this.resultPadding = 0.0f;
        this.resultSlide = 0.0f;
        this.inputPadding = 0.0f;
        this.inputSlide = 0.0f;
        this.resultColor = 0;
        this.inputColor = 0;
        this.memoryListener = new MemoryOperationsListener() {
        };
        // One handler for every keypad button, routed by view id. Branches that break fall through
        // to updateResultDisplay at the end so the angle label follows the new text, while
        // branches that return skip that refresh.
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels a live evaluation that is still running for the previous input before
                // the new key changes the expression, so a stale result cannot arrive afterwards.
                Calculator.this.cancelPendingInput();
                // Any key other than equals ends a pending result, but only when no animation is
                // mid-flight; otherwise the running animation still owns it.
                if (view.getId() != R.id.key_equal && !Calculator.animationPlaying) {
                    Calculator.resultPending = false;
                }
                if (view.getId() != R.id.key_equal) {
                    Calculator.this.resultAnimating = false;
                }
                int id = view.getId();
                switch (id) {
                    // Delete is ignored during an animation. With everything selected it clears
                    // the whole expression. Otherwise it removes one token, or reverses a shown
                    // result, and then hides the angle label if no trigonometric function is left
                    // in the text.
                    case R.id.key_del:
                    case R.id.key_del_icon:
                        Calculator.this.restoringResult = false;
                        if (Calculator.animationPlaying) {
                            VLog.d(TAG, "click del , IS_ANIMATION_PLAYING , return.");
                            return;
                        }
                        if (Calculator.this.selectAllMode) {
                            Calculator.this.clearAll();
                            return;
                        }
                        Calculator.this.errorState = false;
                        Calculator.this.deleteLast();
                        Calculator calculator = Calculator.this;
                        calculator.updateAngleVisibility(calculator.formulaView.getTextString());
                        StatisticsReporter.getInstance().reportEvent(27);
                        break;
                    // AC always clears and returns, so the trailing angle-label refresh is
                    // skipped; resetDisplay already hides the label.
                    case R.id.key_clr:
                        Calculator.this.restoringResult = false;
                        Calculator.this.clearAll();
                        StatisticsReporter.getInstance().reportEvent(26);
                        return;
                    // Equals closes an open history panel only when there is both a formula and a
                    // live result to show, then hands off to evaluate. evaluate starts work only
                    // from INPUT; in other states it only raises the error flag.
                    case R.id.key_equal:
                        if (Calculator.animationPlaying) {
                            VLog.d(TAG, "click eq , IS_ANIMATION_PLAYING , return.");
                            return;
                        }
                        if (Calculator.this.formulaView != null && !TextUtils.isEmpty(Calculator.this.formulaView.getTextString()) && !TextUtils.isEmpty(Calculator.this.resultView.getTextString())) {
                            Calculator.this.closeHistoryPanels();
                        }
                        Calculator.this.evaluate();
                        StatisticsReporter.getInstance().reportEvent(29);
                        break;
                    // Memory add is ignored on an empty formula or in ERROR state; otherwise the
                    // result view suspends evaluation and the memory indicator turns on. Returning
                    // early also skips the angle-label refresh.
                    case R.id.key_madd:
                        StatisticsReporter.getInstance().reportEvent(1);
                        if (!Calculator.this.formulaView.getTextString().isEmpty() && Calculator.this.currentState != CalculatorState.ERROR) {
                            Calculator.this.resultView.suspendEvaluation();
                            Calculator.this.setMemoryIndicator(true);
                            break;
                        } else {
                            return;
                        }
                    case R.id.key_mc:
                        Calculator.this.clearMemory();
                        StatisticsReporter.getInstance().reportEvent(0);
                        break;
                    // Memory subtract follows the same guard as memory add, but it also clears the
                    // error flag and asks the result view to cancel evaluation instead of
                    // suspending it.
                    case R.id.key_mminus:
                        StatisticsReporter.getInstance().reportEvent(2);
                        if (!Calculator.this.formulaView.getTextString().isEmpty() && Calculator.this.currentState != CalculatorState.ERROR) {
                            Calculator.this.errorState = false;
                            Calculator.this.resultView.cancelEvaluation();
                            Calculator.this.setMemoryIndicator(true);
                        } else {
                            return;
                        }
                        break;
                    // Memory recall. In the wide history layout it always recalls. When the
                    // history list is open on a narrow layout the same button acts as delete.
                    // Recalling first leaves a shown result, clears a select-all, then appends the
                    // stored value only when the engine reports a non-zero memory index.
                    case R.id.memory:
                        if (Calculator.this.historyLayoutOrdinary != null && Calculator.this.historyLayoutOrdinary.isWideLayout()) {
                            StatisticsReporter.getInstance().reportEvent(3);
                            Calculator.this.resetFromResult();
                            if (Calculator.this.engine.getMemoryIndex() != 0L) {
                                if (Calculator.this.selectAllMode) {
                                    Calculator.this.clearAll();
                                }
                                Calculator.this.appendResultToFormula();
                            }
                            break;
                        }
                        if (Calculator.this.historyLayoutOrdinary != null && Calculator.this.historyLayoutOrdinary.getHistoryListOpen()) {
                            Calculator.this.deleteLast();
                            StatisticsReporter.getInstance().reportEvent(27);
                            break;
                        }
                        StatisticsReporter.getInstance().reportEvent(3);
                        Calculator.this.resetFromResult();
                        if (Calculator.this.engine.getMemoryIndex() != 0L) {
                            if (Calculator.this.selectAllMode) {
                                Calculator.this.clearAll();
                            }
                            Calculator.this.appendResultToFormula();
                        }
                        break;
                    // Toggles from the button's selected flag rather than the inverseMode field,
                    // so the visible state is always the source of truth.
                    case R.id.key_inv:
                        Calculator.this.setInverseMode(!Calculator.this.inverseButton.isSelected());
                        StatisticsReporter.getInstance().reportEvent(58);
                        break;
                    // Angle-mode toggle. A running evaluation is cancelled first. A shown result
                    // whose input changed is collapsed back into an editable expression, so the
                    // toggle re-evaluates that expression in the new mode. The new mode goes to
                    // the engine, the key icon and the static flag, and re-evaluation is skipped
                    // while unprocessed text is present.
                    case R.id.key_mode:
                        Calculator.this.cancelEvaluating(false);
                        boolean newMode = !Calculator.this.engine.isDegreeMode(0L);
                        if (Calculator.this.currentState == CalculatorState.RESULT && Calculator.this.engine.hasInputChanged()) {
                            Calculator.this.engine.collapse(Calculator.this.engine.exportExRecord());
                            Calculator.this.refreshFormulaDisplay();
                        }
                        Calculator.this.engine.setDegreeSetting(newMode);
                        Calculator.this.updateDegreeMode(newMode);
                        Calculator.degreeMode = newMode;
                        Calculator.this.setState(CalculatorState.INPUT);
                        if (!Calculator.this.hasUnprocessedChars()) {
                            Calculator.this.tryEvaluate();
                        }
                        if (newMode) {
                            StatisticsReporter.getInstance().reportEvent(11);
                            return;
                        } else {
                            StatisticsReporter.getInstance().reportEvent(12);
                            return;
                        }
                    // Every other key inserts a symbol. A restored result is discarded when the
                    // key's description is purely digits (sign excluded). A select-all clears the
                    // expression for any key but sign, which instead just collapses the selection.
                    // Pending unprocessed text forces the key through addTextInput so it is
                    // reparsed together with that text.
                    default:
                        // KeyMapper.getKeyDescription gives the text a key inserts.
                        // TextUtils.isDigitsOnly on it separates digit keys from operators and
                        // functions, so only digits start a fresh number over a restored result.
                        if (Calculator.this.restoringResult && TextUtils.isDigitsOnly(KeyMapper.getKeyDescription(Calculator.this.context, id)) && id != R.id.key_sign) {
                            Calculator.this.clearAll();
                        }
                        Calculator.this.reportKeyClick(id);
                        Calculator.this.restoringResult = false;
                        VLog.d(TAG, "onClick: default" + Calculator.this.hasUnprocessedChars());
                        Calculator.this.cancelEvaluating(false);
                        if (Calculator.this.selectAllMode) {
                            if (id != R.id.key_sign) {
                                Calculator.this.clearAll();
                            } else {
                                Calculator.this.formulaView.setSelection(Calculator.this.formulaView.getSelectionEnd());
                                return;
                            }
                        }
                        Calculator.this.errorState = false;
                        // The common path appends the key through the engine and runs the shared
                        // redisplay-and-evaluate tail in refreshFormula.
                        if (!Calculator.this.hasUnprocessedChars()) {
                            Calculator.this.addExplicitKey(id);
                            Calculator.this.refreshFormula();
                        } else {
                            Calculator calculator2 = Calculator.this;
                            calculator2.addTextInput(KeyMapper.getKeyDescription(calculator2.context, id), true);
                        }
                        break;
                }
                // Runs after every branch that breaks, so the angle label matches the new formula
                // text.
                Calculator calculator3 = Calculator.this;
                calculator3.updateResultDisplay(calculator3.formulaView.getTextString());
            }
        };
        this.memoryActive = false;
        // Keeps the multi-window button's accessibility importance in step with accessibility
        // services being switched on or off while the activity is alive.
        this.accessibilityListener = enabled -> onAccessibilityStateChanged(enabled);
    }

    /**
     * Persists the error flag synchronously with commit. Called from onPause and before the layout
     * rebuild in onMultiWindowModeChanged; initViews reads it back.
     */
    private void saveErrorState(boolean inError) {
        if (inError) {
            this.prefsEditor.putBoolean("ERROR_STATE", true);
        } else {
            this.prefsEditor.putBoolean("ERROR_STATE", false);
        }
        this.prefsEditor.commit();
    }

    /**
     * Only split-screen windows (not freeform) on API levels above 30 get padding adjusted for the
     * current rotation and display cutout; every other mode keeps the layout's own padding.
     */
    private void updateLayoutPadding() {
        VLog.d(TAG, "setCalLayoutPadding:");
        if (isInMultiWindowMode() && !freeformMode && Build.VERSION.SDK_INT > 30 && this.calculatorLayout != null) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            DisplayCutout displayCutout = getWindowManager().getDefaultDisplay().getCutout();
            CalculatorUtils.setLayoutPadding(this, this.calculatorLayout, rotation, displayCutout, false);
        }
    }

    /**
     * Treats null and the empty string alike, so callers never need to tell "never set" from
     * "fully consumed".
     */
    private boolean hasUnprocessedChars() {
        return this.unprocessedChars != null && !this.unprocessedChars.isEmpty();
    }

    /**
     * Chooses the text-action menu from a type code. inflateMenu, the only caller, produces 0 to
     * 3: bit 1 means a selection can be copied and bit 2 means clipboard text can be pasted. Code
     * 0 therefore leaves the menu empty; the higher codes load menus referenced by raw resource
     * ids.
     */
    private void inflateActionMenu(ActionMode actionMode, int menuType, Menu menu) {
        MenuInflater menuInflater = actionMode.getMenuInflater();
        // Cleared first because onPrepareActionMode can run several times for the same action
        // mode, and items would otherwise pile up.
        menu.clear();
        if (menuInflater != null) {
            switch (menuType) {
                case 1:
                    menuInflater.inflate(R.menu.formula_copy, menu);
                    break;
                case 2:
                    menuInflater.inflate(R.menu.formula_paste, menu);
                    break;
                case 3:
                    menuInflater.inflate(R.menu.formula_copy_paste, menu);
                    break;
                case 4:
                    menuInflater.inflate(2131558405, menu);
                    break;
                case 5:
                    menuInflater.inflate(2131558406, menu);
                    break;
                case 6:
                    menuInflater.inflate(2131558408, menu);
                    break;
                case 7:
                    menuInflater.inflate(2131558407, menu);
                    break;
                case 12:
                    menuInflater.inflate(2131558409, menu);
                    break;
                case 14:
                    menuInflater.inflate(2131558410, menu);
                    break;
            }
        }
    }

    /**
     * Records the flag. When it is turned on while the state is ERROR or INIT, the result view is
     * made visible (0 is VISIBLE) so error text that onError left invisible appears now.
     */
    private void setErrorState(boolean inError) {
        VLog.d(TAG, "setErrorState,mCurrentState:" + this.currentState + ",state:" + inError);
        this.errorState = inError;
        if (inError && (this.currentState == CalculatorState.ERROR || this.currentState == CalculatorState.INIT)) {
            View view = this.resultView;
            if (view != null) {
                view.setVisibility(0);
            }
        }
    }

    /**
     * The result view always gets the copy-only menu. For the formula, clipboard text enables
     * paste (2) and a non-empty selection enables copy (1). For example, text on the clipboard
     * plus a three-character selection gives 2 | 1 = 3, the copy-and-paste menu; an empty
     * clipboard and no selection gives 0, an empty menu.
     */
    private void inflateMenu(String str, ActionMode actionMode, Menu menu, boolean fromResult) {
        int clipType;
        if (fromResult && this.resultView != null) {
            inflateActionMenu(actionMode, 1, menu);
            return;
        }
        if (this.clipboardManager != null) {
            VLog.d(TAG, "inflateMenu: clipDataStrTrim ==  " + str);
            clipType = str != null ? 2 : 0;
        } else {
            clipType = 0;
        }
        if (this.formulaView != null) {
            int length = this.formulaView.getTextString().length();
            int selectStart = this.formulaView.getSelectionStart();
            int selectEnd = this.formulaView.getSelectionEnd();
            if (length != 0 && selectStart != selectEnd) {
                clipType |= 1;
            }
        }
        inflateActionMenu(actionMode, clipType, menu);
    }

    /**
     * Hides the multi-window button from accessibility services while one is enabled (2 is
     * IMPORTANT_FOR_ACCESSIBILITY_NO) and exposes it otherwise (1 is YES). Null is tolerated
     * because some layouts lack the button.
     */
    private void updateAccessibilityImportance() {
        if (CalculatorUtils.isAccessibilityEnabled(this)) {
            VButton vButton = this.multiWindowButton;
            if (vButton != null) {
                vButton.setImportantForAccessibility(2);
            }
        } else {
            VButton vButton2 = this.multiWindowButton;
            if (vButton2 != null) {
                vButton2.setImportantForAccessibility(1);
            }
        }
    }

    /**
     * Looks up and configures every view of the current layout. It runs after each setContentView,
     * including the in-place rebuild in onMultiWindowModeChanged, so it has to tolerate views a
     * given layout lacks. Order matters: the engine must already exist, because the result view
     * attaches to it; sciShown is decided in the foldable branch before bindKeyButtons reads it;
     * and bindKeyButtons must run before the foldable size adjustments, which can return early.
     */
    private void initViews() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.prefsEditor = this.prefs.edit();
        this.deleteIconButton = findViewById(R.id.key_del_icon);
        this.historyLayoutOrdinary = findViewById(R.id.history_ordinary);
        this.historyLayoutSci = findViewById(R.id.history_sci);
        this.ordinaryKeyboard = findViewById(R.id.pad_ordinary);
        this.scientificKeyboard = findViewById(R.id.pad_scientific);
        this.memoryRecallButton = findViewById(R.id.memory);
        VLog.d(TAG, "initCalculatorView:    HistoryListOpen == " + this.prefs.getBoolean("HistoryListOpen", false));
        // The saved open flag is read once and immediately cleared, so only the first layout built
        // after a save reopens the history panel; later rebuilds start with it closed.
        if (this.prefs.getBoolean("HistoryListOpen", false)) {
            this.historyWasOpen = true;
            this.prefsEditor.putBoolean("HistoryListOpen", false);
            this.prefsEditor.commit();
        }
        VLog.d(TAG, "initCalculatorView:  " + this.historyWasOpen);
        // Freeform layouts have a single delete key. Other layouts may have one per keypad plus an
        // icon delete. Each delete clears the whole expression on long press, and each lookup is
        // null-checked because which of them exist depends on the layout.
        if (isFreeformMode()) {
            this.freeformDeleteButton = findViewById(R.id.key_del);
            ColorButton colorButton = this.freeformDeleteButton;
            if (colorButton != null) {
                updateNightMode();
                this.freeformDeleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Calculator.this.clearAll();
                        StatisticsReporter.getInstance().reportEvent(68);
                        return true;
                    }
                });
            }
        } else {
            View view = this.ordinaryKeyboard;
            if (view != null) {
                this.ordinaryDeleteButton = view.findViewById(R.id.key_del);
            }
            View view2 = this.scientificKeyboard;
            if (view2 != null) {
                this.sciDeleteButton = (ColorButton) view2.findViewById(R.id.key_del);
            }
            ColorButton colorButton2 = this.ordinaryDeleteButton;
            if (colorButton2 != null) {
                updateNightMode();
                this.ordinaryDeleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view3) {
                        Calculator.this.clearAll();
                        StatisticsReporter.getInstance().reportEvent(68);
                        return true;
                    }
                });
            }
            ColorButton colorButton3 = this.sciDeleteButton;
            if (colorButton3 != null) {
                updateNightMode();
                this.sciDeleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view3) {
                        Calculator.this.clearAll();
                        StatisticsReporter.getInstance().reportEvent(68);
                        return true;
                    }
                });
            }
            if (this.deleteIconButton != null) {
                this.deleteIconButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view3) {
                        Calculator.this.clearAll();
                        StatisticsReporter.getInstance().reportEvent(68);
                        return true;
                    }
                });
            }
        }
        this.formulaView = findViewById(R.id.formula);
        // 524289 is TYPE_CLASS_TEXT with TYPE_TEXT_FLAG_NO_SUGGESTIONS. Together with the hidden
        // soft keyboard on the next line, the field shows a cursor and selection but takes input
        // only from the keypad and paste.
        this.formulaView.setInputType(524289);
        this.formulaView.setShowSoftInputOnFocus(false);
        this.formulaView.setSingleLine(true);
        // Freeform windows are too small for zooming the formula, so zoom is off there;
        // isZoomEnabled reports the same rule from the static flag.
        if (isFreeformMode()) {
            this.formulaView.setZoom(false);
        } else {
            this.formulaView.setZoom(true);
        }
        this.formulaView.setLongClickable(true);
        // The result view is selectable for copying but has no key listener, so it cannot be
        // edited. Attaching it to index 0 ties it to the engine's main expression, the only index
        // the engine callbacks accept.
        this.resultView = findViewById(R.id.result_view);
        this.resultView.attach(this.engine, 0L);
        this.resultView.setShowSoftInputOnFocus(false);
        this.resultView.setSingleLine(true);
        this.resultView.setCursorVisible(false);
        this.resultView.setFocusable(true);
        this.resultView.setLongClickable(true);
        this.resultView.setKeyListener(null);
        this.resultView.setTextIsSelectable(true);
        // KeyMapper gets the detached root view inflated in onCreate and this activity, so it can
        // resolve key ids and descriptions without a reference back here.
        KeyMapper.setMainView(this.rootView);
        KeyMapper.setActivity(this);
        this.bottomBar = findViewById(R.id.display);
        applyTextSizes();
        this.inverseButton = findViewById(R.id.key_inv);
        if (this.inverseButton != null) {
            // inverseMode is loaded before the accessibility delegate is installed, because the
            // delegate reads it each time the node info is rebuilt.
            this.inverseMode = this.prefs.getBoolean("Calculator_inverse_mode", false);
            // Replaces the default accessibility node so screen readers announce only the inverse
            // on/off description, with no class, role or state text, and cannot trigger click or
            // long-click through the node.
            ViewCompat.setAccessibilityDelegate(this.inverseButton, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setContentDescription(Calculator.this.getResources().getString(Calculator.this.inverseMode ? R.string.desc_inverse_on : R.string.desc_inverse_off));
                    info.setStateDescription(null);
                    info.setClassName(null);
                    info.setRoleDescription(null);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                }
            });
            this.inverseButton.setOnFocusChangeListener((focusedView, hasFocus) -> updateInverseDescription(focusedView, hasFocus));
        }
        // The angle key and the angle label are looked up before the degree mode is applied, so
        // updateDegreeMode can set the icon, label text and description in one pass.
        this.degButton = findViewById(R.id.key_mode);
        this.angleModeText = findViewById(R.id.mode);
        // Split-screen windows get the short "Rad"/"Deg" labels; full-size layouts append the
        // localised unit name in parentheses.
        updateAngleLabels(isInMultiWindowMode());
        // An absent "radflag" means degrees. The static mode is reset from it on every layout
        // build, which is why the click handlers and onPause keep the preference up to date.
        if (this.prefs.getBoolean("radflag", false)) {
            degreeMode = false;
        } else {
            degreeMode = true;
        }
        this.errorState = this.prefs.getBoolean("ERROR_STATE", false);
        updateDegreeMode(degreeMode);
        // These two arrays must stay index-aligned: sin pairs with asin, cos with acos and so on,
        // and ln pairs with fun_log, exp with key_2x. setInverseMode flips each pair together.
        this.normalViews = new View[]{findViewById(R.id.fun_sin), findViewById(R.id.fun_cos), findViewById(R.id.fun_tan), findViewById(R.id.fun_sinh), findViewById(R.id.fun_cosh), findViewById(R.id.fun_tanh), findViewById(R.id.fun_ln), findViewById(R.id.fun_exp)};
        this.inverseViews = new View[]{findViewById(R.id.fun_asin), findViewById(R.id.fun_acos), findViewById(R.id.fun_atan), findViewById(R.id.fun_asinh), findViewById(R.id.fun_acosh), findViewById(R.id.fun_atanh), findViewById(R.id.fun_log), findViewById(R.id.key_2x)};
        // The rotate and currency buttons exist only outside split screen, so in split screen both
        // fields stay null and their handlers are never installed.
        if (!isInMultiWindowMode()) {
            this.rotateButton = findViewById(R.id.rotate);
            if (this.rotateButton != null) {
                this.rotateButton.setNightMode(0);
                // On foldables the rotate button swaps keypads in place; elsewhere it forces the
                // opposite orientation. Setting the debug flag is what later lets
                // scheduleAutoRotation hand orientation back to the sensor, and it stops onPause
                // from releasing the forced orientation.
                this.rotateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view3) {
                        if (Calculator.this.getResources().getConfiguration().orientation == 1) {
                            if (CalculatorUtils.isFoldableDevice(Calculator.this.context)) {
                                Calculator.this.switchKeyboard();
                            } else {
                                Calculator.this.setLandscape();
                                StatisticsReporter.getInstance().reportEvent(6);
                            }
                        } else if (CalculatorUtils.isFoldableDevice(Calculator.this.context)) {
                            Calculator.this.switchKeyboard();
                        } else {
                            Calculator.this.setPortrait();
                            StatisticsReporter.getInstance().reportEvent(5);
                        }
                        BBKCalculatorApplication.setDebug(true);
                    }
                });
            }
            this.currencyButton = findViewById(R.id.currency);
            if (this.currencyButton != null) {
                // The exchange screen opens only once the network permission preference is true.
                // An absent value counts as not granted, so the first tap shows the permission
                // dialog, and the dialog's allow button opens the screen itself.
                this.currencyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view3) {
                        VLog.d(TAG, "requestCurrency: NET_PERMISSION == " + Calculator.this.prefs.getBoolean("NET_PERMISSION", true));
                        if (!Calculator.this.prefs.getBoolean("NET_PERMISSION", false)) {
                            Calculator.this.showPermissionDialog();
                            return;
                        }
                        Intent intent = new Intent(Calculator.this.context, ExchangeActivity.class);
                        Calculator.this.startActivity(intent);
                        Calculator.this.overridePendingTransition(CalculatorUtils.activityOpenEnterId, CalculatorUtils.activityOpenExitId);
                        // Reports which keypad the exchange screen was opened from: the visible
                        // scientific keypad on foldables, or the presence of the inverse key
                        // (which only the scientific layout has) elsewhere.
                        if (CalculatorUtils.isFoldableDevice(Calculator.this.context)) {
                            if (Calculator.this.scientificKeyboard == null || Calculator.this.scientificKeyboard.getVisibility() != 0) {
                                StatisticsReporter.getInstance().reportEvent(17);
                            } else {
                                StatisticsReporter.getInstance().reportEvent(16);
                            }
                        } else if (Calculator.this.inverseButton == null) {
                            StatisticsReporter.getInstance().reportEvent(17);
                        } else {
                            StatisticsReporter.getInstance().reportEvent(16);
                        }
                    }
                });
            }
        }
        this.unlockButton = findViewById(R.id.settings);
        if (this.unlockButton != null) {
            // When the keyguard is up, the settings screen opens only after the keyguard has been
            // dismissed successfully; a cancel or an error only logs, so nothing opens over the
            // lock screen.
            this.unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view3) {
                    if (!Calculator.this.keyguardManager.isKeyguardLocked()) {
                        Calculator.this.openSettings();
                        return;
                    }
                    VLog.d(TAG, "requestDismissKeyguard");
                    Calculator.this.keyguardManager.requestDismissKeyguard(Calculator.this, new KeyguardManager.KeyguardDismissCallback() {
                        @Override
                        public void onDismissCancelled() {
                            VLog.d(TAG, "onDismissCancelled: ");
                        }

                        @Override
                        public void onDismissError() {
                            VLog.d(TAG, "onDismissError: ");
                        }

                        @Override
                        public void onDismissSucceeded() {
                            VLog.d(TAG, "onDismissSucceeded: ");
                            Calculator.this.openSettings();
                        }
                    });
                }
            });
        }
        this.multiWindowButton = findViewById(R.id.multi_window);
        updateMultiWindowIcon();
        if (this.multiWindowButton != null) {
            // Shown only when the multi-window service is available and the OS check passes. It is
            // made visible only while accessibility is off, but the click handler is installed in
            // either case.
            if (!CalculatorUtils.isSmartMultiWindowAvailable(this.context) || !ReflectUtils.isOsMaxFour()) {
                this.multiWindowButton.setVisibility(8);
            } else {
                if (!CalculatorUtils.isAccessibilityEnabled(this.context)) {
                    this.multiWindowButton.setVisibility(0);
                }
                this.multiWindowButton.setNightMode(0);
                this.multiWindowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view3) {
                        // Already in multi-task mode, the button only shows a toast; otherwise it
                        // reports the event and opens the multi-window service, after dismissing
                        // the keyguard if one is up.
                        if (CalculatorUtils.isMultiTaskMode(Calculator.this)) {
                            CalculatorUtils.showToast(Calculator.this.context, 2131755354);
                            return;
                        }
                        EventReporter.report("A790|10009", null);
                        if (!Calculator.this.keyguardManager.isKeyguardLocked()) {
                            Calculator.this.openMultiWindow();
                            return;
                        }
                        VLog.d(TAG, "requestDismissKeyguard");
                        Calculator.this.keyguardManager.requestDismissKeyguard(Calculator.this, new KeyguardManager.KeyguardDismissCallback() {
                            @Override
                            public void onDismissCancelled() {
                                VLog.d(TAG, "onDismissCancelled: ");
                            }

                            @Override
                            public void onDismissError() {
                                VLog.d(TAG, "onDismissError: ");
                            }

                            @Override
                            public void onDismissSucceeded() {
                                VLog.d(TAG, "onDismissSucceeded: ");
                                Calculator.this.openMultiWindow();
                            }
                        });
                    }
                });
            }
        }
        // On non-foldable devices in landscape the settings and multi-window buttons are hidden
        // whatever the checks above decided.
        if (!CalculatorUtils.isFoldableDevice(this.context) && getResources().getConfiguration().orientation != 1) {
            VButton vButton = this.unlockButton;
            if (vButton != null) {
                vButton.setVisibility(8);
            }
            VButton vButton2 = this.multiWindowButton;
            if (vButton2 != null) {
                vButton2.setVisibility(8);
            }
        }
        // Four action-mode callbacks route the insertion and selection menus of both text views to
        // prepareActionMenu and handleActionItem; the fromResult flag tells them which view the
        // action came from. Returning true from the create and prepare calls keeps each menu open.
        this.formulaView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Calculator.this.handleActionItem(actionMode, menuItem, false);
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                Calculator.this.prepareActionMenu(actionMode, menu, false);
                return true;
            }
        });
        this.formulaView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Calculator.this.handleActionItem(actionMode, menuItem, false);
                return true;
            }

            // Opening the formula's selection menu selects the whole text and enters
            // selectAllMode; destroying the menu leaves it. A partial selection therefore cannot
            // survive while this menu is open.
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                Calculator.this.formulaView.setSelectAllOnFocus(true);
                Calculator.this.formulaView.selectAll();
                Calculator.this.selectAllMode = true;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                Calculator.this.formulaView.setSelectAllOnFocus(false);
                Calculator.this.selectAllMode = false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                Calculator.this.prepareActionMenu(actionMode, menu, false);
                return true;
            }
        });
        this.resultView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Calculator.this.handleActionItem(actionMode, menuItem, true);
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                Calculator.this.prepareActionMenu(actionMode, menu, true);
                return true;
            }
        });
        // The result view's selection menu also selects everything, but it does not touch
        // selectAllMode, because keys never edit the result view.
        this.resultView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Calculator.this.handleActionItem(actionMode, menuItem, true);
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                Calculator.this.resultView.setSelectAllOnFocus(true);
                Calculator.this.resultView.selectAll();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                Calculator.this.resultView.setSelectAllOnFocus(false);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                Calculator.this.prepareActionMenu(actionMode, menu, true);
                return true;
            }
        });
        // On foldables the stored "DispalyID" picks the keypad, where 0 (or a first run) means the
        // ordinary keypad. History is bound to that keypad's panel, and the scientific panel gets
        // no delete button. Other devices always use the ordinary panel.
        if (CalculatorUtils.isFoldableDevice(this)) {
            if (this.ordinaryKeyboard != null && this.scientificKeyboard != null) {
                if (this.prefs.getInt("DispalyID", 0) == 0 || BBKCalculatorApplication.isFirstRun()) {
                    this.ordinaryKeyboard.setVisibility(0);
                    this.scientificKeyboard.setVisibility(8);
                    initHistory(this.historyLayoutOrdinary);
                    this.rotateButton.setIcon(2131165608);
                    this.sciShown = false;
                } else {
                    this.ordinaryKeyboard.setVisibility(8);
                    this.scientificKeyboard.setVisibility(0);
                    initHistory(this.historyLayoutSci);
                    this.historyLayoutSci.setDelButton(null);
                    this.rotateButton.setIcon(2131165609);
                    this.sciShown = true;
                }
            }
        } else {
            initHistory(this.historyLayoutOrdinary);
        }
        int iconId;
        // The decimal key icon is chosen from the locale's separator (dot or comma), then by
        // full-screen versus split or freeform windows, then by the Material You check and
        // orientation.
        this.dotButton = findViewById(R.id.inner_insert_dot);
        if (".".equals(CalculatorUtils.decimalSeparator)) {
            iconId = !isInMultiWindowMode() && !isFreeformMode() ? CalculatorUtils.isMaterialYouEnabled(this) ? 2131165916 : R.drawable.key_dot : CalculatorUtils.isMaterialYouEnabled(this) ? 2131165919 : CalculatorUtils.isPortrait(this.context) ? R.drawable.key_dot_split : R.drawable.key_dot_split_land;
        } else if (!isInMultiWindowMode() && !isFreeformMode()) {
            iconId = CalculatorUtils.isMaterialYouEnabled(this) ? 2131165728 : R.drawable.key_comma;
        } else if (CalculatorUtils.isMaterialYouEnabled(this)) {
            iconId = 2131165731;
        } else if (!CalculatorUtils.isPortrait(this.context)) {
            iconId = R.drawable.key_comma_split_land;
        } else {
            iconId = R.drawable.key_comma_split;
        }
        this.dotButton.setImageResource(iconId);
        // Foldables also carry a decimal key on the scientific keypad, which needs its own icon
        // because it lives in a separate subtree.
        if (CalculatorUtils.isFoldableDevice(this) && this.scientificKeyboard != null) {
            this.dotButtonSci = this.scientificKeyboard.findViewById(R.id.inner_insert_dot);
            if (".".equals(CalculatorUtils.decimalSeparator)) {
                this.dotButtonSci.setImageResource(CalculatorUtils.isMaterialYouEnabled(this) ? 2131165915 : 2131165914);
            } else {
                this.dotButtonSci.setImageResource(CalculatorUtils.isMaterialYouEnabled(this) ? 2131165727 : 2131165726);
            }
        }
        // Shows or hides the angle label for whatever text the formula already holds after the
        // rebuild.
        updateResultDisplay(this.formulaView.getTextString());
        // When the stored foldable-state preference disagrees with the current device state, it is
        // rewritten, and a permission dialog that was showing before ("DIALOG_SHOW") is shown
        // again. saveScreenState stores the inverted value before a configuration change, so the
        // next rebuild always sees a mismatch and can reopen the dialog.
        if (!multiWindowMode && this.prefs.getBoolean("ScreenAsPad", false) != CalculatorUtils.isFoldableDevice(this.context)) {
            this.prefsEditor.putBoolean("ScreenAsPad", CalculatorUtils.isFoldableDevice(this.context));
            this.prefsEditor.commit();
            if (this.prefs.getBoolean("DIALOG_SHOW", false)) {
                showPermissionDialog();
            }
        }
        // Must run after the foldable branch above has set sciShown, so the key fields point at
        // the keypad that is actually visible.
        bindKeyButtons();
        // Large-display foldables outside freeform get fixed keypad heights and margins from
        // dimension resources. In split screen the ordinary keypad height depends on whether the
        // rotation is portrait-like (0 or 2) or landscape-like (1 or 3). The returns skip the
        // smaller-display adjustments that follow.
        if (CalculatorUtils.isFoldableDevice(this.context) && !freeformMode) {
            int rotate = getWindowManager().getDefaultDisplay().getRotation();
            if (CalculatorUtils.isAboveDefaultDisplaySize()) {
                View findViewById = findViewById(R.id.pad_frame);
                if (!isInMultiWindowMode() && findViewById != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById.getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelOffset(2131099906);
                    findViewById.setLayoutParams(layoutParams);
                }
                View view3 = this.scientificKeyboard;
                if (view3 != null && !isInMultiWindowMode()) {
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view3.getLayoutParams();
                    layoutParams2.height = getResources().getDimensionPixelOffset(2131099903);
                    layoutParams2.setMargins(0, getResources().getDimensionPixelOffset(2131099917), 0, getResources().getDimensionPixelSize(R.dimen.exchange_fold_bottom_padding));
                    this.scientificKeyboard.setLayoutParams(layoutParams2);
                }
                View view4 = this.ordinaryKeyboard;
                if (view4 != null && !isInMultiWindowMode()) {
                    RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) view4.getLayoutParams();
                    layoutParams3.height = getResources().getDimensionPixelOffset(2131099903);
                    layoutParams3.setMargins(0, getResources().getDimensionPixelOffset(2131099917), 0, getResources().getDimensionPixelSize(R.dimen.exchange_fold_bottom_padding));
                    this.ordinaryKeyboard.setLayoutParams(layoutParams3);
                }
                if (this.ordinaryKeyboard != null && isInMultiWindowMode()) {
                    RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) this.ordinaryKeyboard.getLayoutParams();
                    if (rotate == 0 || 2 == rotate) {
                        layoutParams4.height = getResources().getDimensionPixelOffset(2131099907);
                        this.formulaView.setTextSize(0, this.context.getResources().getDimension(2131099739));
                        this.resultView.setTextSize(0, this.context.getResources().getDimension(2131099747));
                    } else if (1 == rotate || 3 == rotate) {
                        layoutParams4.height = getResources().getDimensionPixelOffset(2131099908);
                    }
                    this.ordinaryKeyboard.setLayoutParams(layoutParams4);
                    return;
                }
                return;
            }
            // Smaller-display foldables only adjust the split-screen ordinary keypad, again
            // choosing the height by rotation group.
            if (this.ordinaryKeyboard != null && isInMultiWindowMode()) {
                RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) this.ordinaryKeyboard.getLayoutParams();
                if (rotate == 0 || 2 == rotate) {
                    layoutParams5.height = getResources().getDimensionPixelOffset(2131099909);
                    this.ordinaryKeyboard.setLayoutParams(layoutParams5);
                } else if (1 == rotate || 3 == rotate) {
                    layoutParams5.height = getResources().getDimensionPixelOffset(2131099910);
                    this.ordinaryKeyboard.setLayoutParams(layoutParams5);
                }
            }
            // Landscape-like rotations drop the formula's margins on smaller foldables.
            if (1 == rotate || 3 == rotate) {
                ((LinearLayout.LayoutParams) this.formulaView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
        }
    }

    /**
     * Swaps between the ordinary and scientific keypads and ignores taps while the previous swap
     * animation is still running. The incoming keypad's history panel is initialised and handed to
     * HistoryManager; the outgoing one is collapsed at once, its animations cancelled and its
     * clear dialog dismissed, so only one panel is live. The keys are rebound afterwards, because
     * the button fields must point at the visible keypad.
     */
    private void switchKeyboard() {
        AnimatorSet animatorSet = this.keyboardAnimator;
        if (animatorSet == null || !animatorSet.isRunning()) {
            if (this.ordinaryKeyboard != null && this.scientificKeyboard != null) {
                // Visibility of the ordinary keypad decides the direction: visible means switch to
                // scientific. Event 6 is reported for that direction and event 5 for the way back.
                if (this.ordinaryKeyboard.getVisibility() == 0) {
                    initHistory(this.historyLayoutSci);
                    HistoryLayout historyLayout = this.historyLayoutSci;
                    if (historyLayout != null) {
                        historyLayout.cancelAnimations();
                        this.historyLayoutSci.dismissClearDialog();
                        this.historyLayoutSci.setDelButton(null);
                        HistoryManager.getInstance(this.context).setHistoryLayout(this.historyLayoutSci);
                    }
                    HistoryLayout historyLayout2 = this.historyLayoutOrdinary;
                    if (historyLayout2 != null) {
                        historyLayout2.collapseInstantly();
                        this.historyLayoutOrdinary.cancelAnimations();
                        this.historyLayoutOrdinary.dismissClearDialog();
                    }
                    StatisticsReporter.getInstance().reportEvent(6);
                } else {
                    initHistory(this.historyLayoutOrdinary);
                    HistoryLayout historyLayout3 = this.historyLayoutOrdinary;
                    if (historyLayout3 != null) {
                        historyLayout3.cancelAnimations();
                        this.historyLayoutOrdinary.dismissClearDialog();
                        HistoryManager.getInstance(this.context).setHistoryLayout(this.historyLayoutOrdinary);
                    }
                    HistoryLayout historyLayout4 = this.historyLayoutSci;
                    if (historyLayout4 != null) {
                        historyLayout4.collapseInstantly();
                        this.historyLayoutSci.cancelAnimations();
                        this.historyLayoutSci.dismissClearDialog();
                    }
                    StatisticsReporter.getInstance().reportEvent(5);
                }
            }
            animateKeyboardSwitch();
            bindKeyButtons();
            // Leaves the rotate button fully opaque after the swap.
            this.rotateButton.setAlpha(1.0f);
        }
    }

    /**
     * Only larger-than-default display sizes are adjusted: the formula loses its margins, and
     * freeform windows get smaller text sizes for both views from dimension resources.
     */
    private void applyTextSizes() {
        if (CalculatorUtils.isAboveDefaultDisplaySize()) {
            if (this.formulaView != null) {
                ((ViewGroup.MarginLayoutParams) this.formulaView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
            if (isFreeformMode()) {
                CalculatorFormula calculatorFormula = this.formulaView;
                if (calculatorFormula != null) {
                    calculatorFormula.setTextSize(0, this.context.getResources().getDimension(2131101060));
                }
                TextView textView = this.resultView;
                if (textView != null) {
                    textView.setTextSize(0, this.context.getResources().getDimension(2131101061));
                }
            }
        }
    }

    /**
     * The icon reflects the multi-task system setting; multiTaskObserver calls this again whenever
     * that setting changes.
     */
    private void updateMultiWindowIcon() {
        if (this.multiWindowButton != null) {
            boolean mode = CalculatorUtils.isMultiTaskMode(this);
            this.multiWindowButton.setIcon(mode ? 2131166118 : 2131166117);
        }
    }

    /**
     * Controls only the angle (Deg/Rad) label. On foldables outside split screen the label can
     * appear only while the scientific keypad is visible and is otherwise INVISIBLE (4); elsewhere
     * showAngleLabel decides from the text alone.
     */
    private void updateResultDisplay(String str) {
        if (CalculatorUtils.isFoldableDevice(this.context) && this.angleModeText != null && !isInMultiWindowMode()) {
            View sci = this.scientificKeyboard;
            if (sci != null && sci.getVisibility() == 0) {
                showAngleLabel(str);
                return;
            } else {
                this.angleModeText.setVisibility(4);
                return;
            }
        }
        showAngleLabel(str);
    }

    /**
     * Binds a history panel to the shared toggle, bottom bar, result view, memory button and
     * delete icon, loads stored history through HistoryManager, and reopens the panel (plus its
     * clear dialog) when the previous instance saved it as open.
     */
    private void initHistory(HistoryLayout historyLayout) {
        VLog.d(TAG, "initHistory: ");
        this.historyButton = findViewById(R.id.history_toggle);
        if (this.historyButton != null) {
            this.historyButton.setNightMode(0);
        }
        // A null panel is skipped entirely, so HistoryManager keeps whatever panel it had before.
        if (historyLayout != null) {
            historyLayout.initHistory(this, this.historyButton, this.bottomBar, this.resultView, this.memoryRecallButton, this.deleteIconButton);
            historyLayout.initListView();
            historyLayout.initViews();
            HistoryManager.getInstance(this.context).setHistoryLayout(historyLayout);
            HistoryManager.getInstance(this.context).loadHistory();
            if (this.historyWasOpen) {
                historyLayout.openHistoryList();
                if (this.prefs.getBoolean("HISTORY_DIALOG_OPEN", false)) {
                    historyLayout.showClearDialog();
                }
            }
        }
    }

    /**
     * Records the memory state and swaps the memory button's background for the on or off drawable
     * that matches the window mode, the Material You check and the device type. The early return
     * covers layouts without the button, in which case memoryActive is left unchanged.
     */
    private void setMemoryIndicator(boolean active) {
        if (this.memoryRecallButton == null) {
            return;
        }
        int backgroundRes;
        this.memoryActive = active;
        if (this.memoryRecallButton != null) {
            if (active) {
                if (isInMultiWindowMode()) {
                    if (CalculatorUtils.isMaterialYouEnabled(this)) {
                        backgroundRes = 2131166300;
                    } else {
                        backgroundRes = R.drawable.select_button_on_split;
                    }
                } else if (CalculatorUtils.isMaterialYouEnabled(this)) {
                    backgroundRes = CalculatorUtils.isFoldableDevice(this.context) ? 2131166302 : 2131166298;
                } else {
                    backgroundRes = CalculatorUtils.isFoldableDevice(this.context) ? 2131166301 : R.drawable.select_button_on;
                }
            } else if (isInMultiWindowMode()) {
                backgroundRes = CalculatorUtils.isMaterialYouEnabled(this) ? 2131165681 : R.drawable.select_button_off_split;
            } else if (CalculatorUtils.isMaterialYouEnabled(this)) {
                backgroundRes = CalculatorUtils.isFoldableDevice(this.context) ? 2131165683 : 2131165679;
            } else {
                backgroundRes = CalculatorUtils.isFoldableDevice(this.context) ? 2131165682 : R.drawable.select_button_off;
            }
            this.memoryRecallButton.setBackgroundResource(backgroundRes);
        }
        this.memoryRecallButton.setSelect(active);
        this.memoryRecallButton.invalidate();
    }

    /**
     * Rebinds every key field to the buttons of whichever keypad is active and falls back to the
     * detached root view when neither keypad exists. The lookups must run before
     * applyMaterialTheme, which restyles these fields. A field stays null when the active keypad
     * lacks that key, and the styling loop skips nulls.
     */
    private void bindKeyButtons() {
        View rootView;
        this.calculatorLayout = findViewById(R.id.calculator_layout);
        this.contentLayout = findViewById(R.id.content_layout);
        this.historyTopLayout = findViewById(R.id.history_top);
        this.historyBottomLayout = findViewById(R.id.history_bottom);
        this.keypadLayout = findViewById(R.id.pad_container);
        this.clearHistoryButton = findViewById(R.id.clear_all_button);
        this.clearHistoryButton.setTextColor(this.context.getApplicationContext().getColor(R.color.clear_history_text));
        // Searching inside the chosen keypad matters on foldables, where both keypads carry keys
        // with the same ids; a search from the activity would return the first match whichever
        // keypad is visible.
        if (this.sciShown && this.scientificKeyboard != null) {
            rootView = this.scientificKeyboard;
        } else if (this.ordinaryKeyboard != null) {
            rootView = this.ordinaryKeyboard;
        } else {
            rootView = this.rootView;
        }
        this.acButton = rootView.findViewById(R.id.key_clr);
        this.deleteButton = rootView.findViewById(R.id.key_del);
        this.signButton = rootView.findViewById(R.id.key_sign);
        this.mcButton = rootView.findViewById(R.id.key_mc);
        this.maddButton = rootView.findViewById(R.id.key_madd);
        this.mminusButton = rootView.findViewById(R.id.key_mminus);
        this.divideButton = rootView.findViewById(R.id.inner_insert_op_div);
        this.multiplyButton = rootView.findViewById(R.id.inner_insert_op_mul);
        this.minusButton = rootView.findViewById(R.id.inner_insert_op_sub);
        this.plusButton = rootView.findViewById(R.id.inner_insert_op_add);
        this.digit0Button = rootView.findViewById(R.id.inner_insert_0);
        this.digit1Button = rootView.findViewById(R.id.inner_insert_1);
        this.digit2Button = rootView.findViewById(R.id.inner_insert_2);
        this.digit3Button = rootView.findViewById(R.id.inner_insert_3);
        this.digit4Button = rootView.findViewById(R.id.inner_insert_4);
        this.digit5Button = rootView.findViewById(R.id.inner_insert_5);
        this.digit6Button = rootView.findViewById(R.id.inner_insert_6);
        this.digit7Button = rootView.findViewById(R.id.inner_insert_7);
        this.digit8Button = rootView.findViewById(R.id.inner_insert_8);
        this.digit9Button = rootView.findViewById(R.id.inner_insert_9);
        this.percentButton = rootView.findViewById(R.id.op_percent);
        this.dotButton = rootView.findViewById(R.id.inner_insert_dot);
        this.equalButton = rootView.findViewById(R.id.key_equal);
        this.leftButton = rootView.findViewById(R.id.lparen);
        this.rightButton = rootView.findViewById(R.id.rparen);
        this.tenXButton = rootView.findViewById(R.id.key_10x);
        this.countdownButton = rootView.findViewById(R.id.key_recip);
        this.squareButton = rootView.findViewById(R.id.key_sqr);
        this.cubeButton = rootView.findViewById(R.id.key_cube);
        this.txButton = rootView.findViewById(R.id.key_x_pow_y);
        this.factorialButton = rootView.findViewById(R.id.op_fact);
        this.sqrtButton = rootView.findViewById(R.id.fun_sqrt);
        this.yRootButton = rootView.findViewById(R.id.op_root_x_of_y);
        this.lgButton = rootView.findViewById(R.id.fun_lg);
        this.sinButton = rootView.findViewById(R.id.fun_sin);
        this.cosButton = rootView.findViewById(R.id.fun_cos);
        this.tanButton = rootView.findViewById(R.id.fun_tan);
        this.lnButton = rootView.findViewById(R.id.fun_ln);
        this.sinhButton = rootView.findViewById(R.id.fun_sinh);
        this.coshButton = rootView.findViewById(R.id.fun_cosh);
        this.tanhButton = rootView.findViewById(R.id.fun_tanh);
        this.exButton = rootView.findViewById(R.id.fun_exp);
        this.asinButton = rootView.findViewById(R.id.fun_asin);
        this.acosButton = rootView.findViewById(R.id.fun_acos);
        this.atanButton = rootView.findViewById(R.id.fun_atan);
        this.log2Button = rootView.findViewById(R.id.fun_log);
        this.asinhButton = rootView.findViewById(R.id.fun_asinh);
        this.acoshButton = rootView.findViewById(R.id.fun_acosh);
        this.atanhButton = rootView.findViewById(R.id.fun_atanh);
        this.piButton = rootView.findViewById(R.id.key_2x);
        this.eeButton = rootView.findViewById(R.id.const_pi);
        this.exponentButton = rootView.findViewById(R.id.K);
        this.randButton = rootView.findViewById(R.id.fun_rand);
        // Suffix choice for the Material You theme: split screen uses "_mul_select" (portrait or
        // freeform) or "_mul" with "_land"; foldables add "_nex" and use "_land" for the
        // scientific keypad; plain phones use "_land" only in landscape. applyMaterialTheme joins
        // these to base resource names.
        if (CalculatorUtils.isMaterialYouEnabled(this)) {
            VLog.d(TAG, "material you overlay is open");
            if (isInMultiWindowMode()) {
                if (isFreeformMode()) {
                    applyMaterialTheme("_mul_select", "", "", "_material", getPackageName());
                } else if (getResources().getConfiguration().orientation == 1) {
                    applyMaterialTheme("_mul_select", "", "", "_material", getPackageName());
                } else {
                    applyMaterialTheme("_mul", "_land", "", "_material", getPackageName());
                }
            } else if (CalculatorUtils.isFoldableDevice(this)) {
                if (!this.sciShown) {
                    applyMaterialTheme("", "", "_nex", "_material", getPackageName());
                } else {
                    applyMaterialTheme("", "_land", "_nex", "_material", getPackageName());
                }
            } else if (getResources().getConfiguration().orientation == 1) {
                applyMaterialTheme("", "", "", "_material", getPackageName());
            } else {
                applyMaterialTheme("", "_land", "", "_material", getPackageName());
            }
        }
    }

    /**
     * A non-zero saved memory index means a value is stored, so the indicator is turned back on in
     * onResume. The indicator is never turned off here.
     */
    private void restoreMemoryIndicator() {
        if (this.prefs.getLong("memory_index", 0L) != 0L) {
            setMemoryIndicator(true);
        }
    }

    /**
     * 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, which keeps the system keyboard from opening over the
     * keypad when the formula gains focus.
     */
    private void initSoftInputMode() {
        getWindow().setSoftInputMode(3);
    }

    /**
     * Acts only when the device's night-mode-used system setting equals 1; a missing setting reads
     * as -2 and leaves the buttons alone. Each existing delete button then gets night mode 0
     * through reflection.
     */
    private void updateNightMode() {
        if (Settings.System.getInt(getApplicationContext().getContentResolver(), "vivo_nightmode_used", -2) == 1) {
            if (this.ordinaryDeleteButton != null) {
                VLog.d(TAG, " mDelText setNightModeIfNeeded ");
                ReflectUtils.setNightMode(this.ordinaryDeleteButton, 0);
            }
            if (this.freeformDeleteButton != null) {
                ReflectUtils.setNightMode(this.freeformDeleteButton, 0);
            }
            if (this.sciDeleteButton != null) {
                VLog.d(TAG, " mSciDelText setNightModeIfNeeded ");
                ReflectUtils.setNightMode(this.sciDeleteButton, 0);
            }
        }
    }

    /**
     * Captures the geometry and colours the animation callbacks interpolate from and restore to.
     * Both result animations call it before starting, so a rotation between animations cannot
     * leave stale positions behind.
     */
    private void saveAnimationStartValues() {
        resultY = this.resultView.getY();
        inputY = this.formulaView.getY();
        resultTextSize = this.resultView.getTextSize();
        inputTextSize = this.formulaView.getTextSize();
        resultHeight = this.resultView.getLayoutParams().height;
        inputHeight = this.formulaView.getLayoutParams().height;
        VLog.v(TAG, "mResultTextSize = " + resultTextSize + " , mInputEditSize = " + inputTextSize);
        this.resultColor = this.resultView.getTextColors().getDefaultColor();
        this.inputColor = this.formulaView.getTextColors().getDefaultColor();
    }

    /**
     * compact is true in split screen. For example, the full label is "Deg (" + the localised
     * degree string + ")", and the compact one is just "Deg".
     */
    private void updateAngleLabels(boolean compact) {
        String radText = "Rad (" + getResources().getString(R.string.radian) + ")";
        String degText = "Deg (" + getResources().getString(R.string.degree) + ")";
        this.radLabel = compact ? "Rad" : radText;
        this.degLabel = compact ? "Deg" : degText;
    }

    // Adds missing parentheses: '(' at the front when ')' dominate, ')' at the end otherwise.
    private String balanceParentheses(String text) {
        // Only text containing a parenthesis is scanned. Each count loop finds one occurrence per
        // pass by cutting the string just after it, so the loops stop once indexOf returns -1.
        if (text != null && (text.contains("(") || text.contains(")"))) {
            int leftParenNum = 0;
            String rest = text;
            while (rest.indexOf('(') != -1) {
                rest = rest.substring(rest.indexOf('(') + 1, rest.length());
                leftParenNum++;
            }
            int rightParenNum = 0;
            rest = text;
            while (rest.indexOf(')') != -1) {
                rest = rest.substring(rest.indexOf(')') + 1, rest.length());
                rightParenNum++;
            }
            // Worked example: "(2+(3" counts 2 left and 0 right, so diff is 2 and "))" is
            // appended, giving "(2+(3))"; "2)" gets one "(" prepended. Only the totals are
            // compared, so a misordered ")(" is left as it is.
            int diff = Math.abs(leftParenNum - rightParenNum);
            VLog.d(TAG, "leftParenNum = " + leftParenNum + ",rightParenNum = " + rightParenNum);
            if (diff != 0) {
                char paren = '(';
                boolean prepend = true;
                if (leftParenNum > rightParenNum) {
                    prepend = false;
                    paren = ')';
                }
                StringBuilder builder = new StringBuilder(text);
                for (int i = 0; i < diff; i++) {
                    if (prepend) {
                        builder.insert(0, paren);
                    } else {
                        builder.append(paren);
                    }
                }
                text = builder.toString();
            }
            VLog.d(TAG, "insertParen text end = " + text);
            return text;
        }
        return text;
    }

    /**
     * Entering INPUT from another state detaches the result view's update listener and resets its
     * scale and translation, undoing what a result animation left behind. Setting the state it
     * already has is a no-op, so that reset does not repeat on every key.
     */
    private void setState(CalculatorState state) {
        VLog.d(TAG, "setState, mCurrentState:  " + this.currentState + ",state:" + state);
        if (this.currentState != state) {
            if (state == CalculatorState.INPUT) {
                this.resultView.setUpdateListener(0, null);
                resetResultTransform();
            }
            this.currentState = state;
        }
    }

    /**
     * 1024 is FLAG_FULLSCREEN. Portrait-like rotations (0 and 180 degrees) always clear it.
     * Landscape rotations set it only for a full-screen window on a non-foldable device, and a
     * split-screen window clears it.
     */
    private void updateWindowFlags() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation != 0 && 2 != rotation) {
            if ((1 != rotation && 3 != rotation) || isInMultiWindowMode() || CalculatorUtils.isFoldableDevice(this.context)) {
                if (isInMultiWindowMode()) {
                    VLog.d(TAG, "setWindowStatus: isInMultiWindowMode  clearFlags FLAG_FULLSCREEN ");
                    getWindow().clearFlags(1024);
                }
            } else {
                VLog.d(TAG, "ROTATION_90/270 , FLAG_FULLSCREEN");
                getWindow().setFlags(1024, 1024);
            }
        } else {
            VLog.d(TAG, "ROTATION_0/180 , clearFlags FLAG_FULLSCREEN");
            getWindow().clearFlags(1024);
        }
    }

    /**
     * Builds a new dialog on each call. Allow stores "NET_PERMISSION" with apply and opens the
     * exchange screen; deny and cancel only dismiss. Every show and dismiss first checks isShowing
     * and that the activity is not destroyed or finishing, and runs inside try/catch, so a
     * callback that arrives while the window is going away only logs.
     */
    private void showPermissionDialog() {
        VLog.d(TAG, "showDialogRequestPermission.");
        this.permissionDialog = new VDialogBuilder(this, -1).m(getResources().getString(R.string.net_permission_title)).h(getResources().getString(R.string.net_permission_message))
                .k(getResources().getString(R.string.net_permission_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Calculator.this.prefsEditor.putBoolean("NET_PERMISSION", true);
                        Calculator.this.prefsEditor.apply();
                        Intent intent = new Intent(Calculator.this, ExchangeActivity.class);
                        Calculator.this.startActivity(intent);
                        Calculator.this.overridePendingTransition(CalculatorUtils.activityOpenEnterId, CalculatorUtils.activityOpenExitId);
                        try {
                            if (Calculator.this.permissionDialog.isShowing() && !Calculator.this.isDestroyed() && !Calculator.this.isFinishing()) {
                                Calculator.this.permissionDialog.dismiss();
                            }
                        } catch (Exception e) {
                            VLog.e(TAG, "mAlertDialog.dismiss exception1 : " + e.getMessage());
                        }
                    }
                }).j(getResources().getString(R.string.net_permission_deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            if (Calculator.this.permissionDialog.isShowing() && !Calculator.this.isDestroyed() && !Calculator.this.isFinishing()) {
                                Calculator.this.permissionDialog.dismiss();
                            }
                        } catch (Exception e) {
                            VLog.e(TAG, "mAlertDialog.dismiss exception2 : " + e.getMessage());
                        }
                    }
                }).a();
        this.permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    if (Calculator.this.permissionDialog.isShowing() && !Calculator.this.isDestroyed() && !Calculator.this.isFinishing()) {
                        Calculator.this.permissionDialog.dismiss();
                    }
                } catch (Exception e) {
                    VLog.e(TAG, "mAlertDialog.dismiss exception3 : " + e.getMessage());
                }
            }
        });
        try {
            if (!this.permissionDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                this.permissionDialog.show();
                VLog.d(TAG, "mAlertDialog.show.");
            }
        } catch (Exception e) {
            VLog.d(TAG, "mAlertDialog Exception " + e);
        }
    }

    /**
     * Makes the incoming keypad visible, scales and cross-fades both keypads through
     * createSwitchAnimators, and hides the outgoing keypad only in onAnimationEnd, so both stay
     * visible during the transition. sciShown and the rotate icon change immediately rather than
     * when the animation ends.
     */
    private void animateKeyboardSwitch() {
        if (this.ordinaryKeyboard == null) {
            VLog.d(TAG, "mOrdinaryKeyboard is null, return");
            return;
        }
        AnimatorUtils.createAlphaAnimator(this.rotateButton, 1.0F, 0.0F, 150L, AnimatorUtils.createInterpolator(0.33F, 0.0F, 0.35F, 1.0F));
        AnimatorUtils.createAlphaAnimator(this.rotateButton, 0.0F, 1.0F, 150L, AnimatorUtils.createInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
        this.keyboardAnimator = new AnimatorSet();
        // A visible ordinary keypad means scientific is coming in. Its angle label is refreshed
        // before the animation so it appears together with the keypad.
        if (this.ordinaryKeyboard.getVisibility() == 0) {
            View sci = this.scientificKeyboard;
            if (sci != null) {
                sci.setVisibility(0);
            }
            updateResultDisplay(this.formulaView.getTextString());
            this.sciShown = true;
            List<Animator> animators = createSwitchAnimators(this.ordinaryKeyboard, this.scientificKeyboard);
            this.keyboardAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    Calculator.this.ordinaryKeyboard.setVisibility(8);
                }
            });
            this.keyboardAnimator.playTogether(animators);
            this.keyboardAnimator.start();
            this.rotateButton.setIcon(2131165609);
        } else {
            // Going back to the ordinary keypad hides the angle label on foldables at once
            // (INVISIBLE keeps its layout space), because only the scientific keypad shows it
            // there.
            if (CalculatorUtils.isFoldableDevice(this.context)) {
                View view = this.angleModeText;
                if (view != null) {
                    view.setVisibility(4);
                }
            }
            this.ordinaryKeyboard.setVisibility(0);
            this.sciShown = false;
            List<Animator> animators = createSwitchAnimators(this.scientificKeyboard, this.ordinaryKeyboard);
            this.keyboardAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (Calculator.this.scientificKeyboard != null) {
                        Calculator.this.scientificKeyboard.setVisibility(8);
                    }
                }
            });
            this.keyboardAnimator.playTogether(animators);
            this.keyboardAnimator.start();
            this.rotateButton.setIcon(2131165608);
        }
    }

    /**
     * A missing settings activity is caught and logged rather than crashing the tap.
     */
    private void openSettings() {
        VLog.d(TAG, "start setting activity: ");
        Intent intent = new Intent(this.context, CalculatorSettingActivity.class);
        try {
            VLog.d(TAG, "onClick: ");
            startActivity(intent);
            overridePendingTransition(CalculatorUtils.activityOpenEnterId, CalculatorUtils.activityOpenExitId);
        } catch (ActivityNotFoundException e) {
            VLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Leaving a shown result: a binary operator or special input key keeps the result as the start
     * of the new expression (collapse), and any other key starts fresh (clearMain). In both cases
     * the state becomes INPUT.
     */
    private void prepareInputForKey(int keyId) {
        if (!KeyMapper.isBinaryOperator(keyId) && !KeyMapper.isSpecialInputKey(keyId)) {
            this.engine.clearMain();
        } else {
            this.engine.collapse(this.engine.exportExRecord());
        }
        setState(CalculatorState.INPUT);
    }

    /**
     * Called from addKeyToExpr when a key arrives in RESULT or INIT_FOR_RESULT. Plain keys clear
     * the result. Sign retypes the current formula text as fresh input and keeps the cursor where
     * it was. Other operators collapse the result into the new expression. When a result is being
     * restored, or sign hits an evaluating or shown result, the displayed text is instead retyped
     * digit by digit, so it becomes editable.
     */
    private void switchToInput(int keyId, boolean cursorInMiddle) {
        boolean retypeResult = keyId == R.id.key_sign
                && (this.currentState == CalculatorState.EVALUATE || this.currentState == CalculatorState.RESULT);
        if (!retypeResult && !this.restoringResult) {
            if (!KeyMapper.isBinaryOperator(keyId) && !KeyMapper.isSpecialInputKey(keyId)) {
                this.engine.clearMain();
                setState(CalculatorState.INPUT);
                return;
            }
            // Sets the CalculatorUtils.enabled flag before the formula text is retyped through
            // insertProcess.
            if (keyId == R.id.key_sign) {
                CalculatorUtils.enabled = true;
                String textString = this.formulaView.getTextString();
                int selectionStart = this.formulaView.getSelectionStart();
                this.engine.clearMain();
                insertProcess(textString, false);
                this.formulaView.setSelection(selectionStart);
                setState(CalculatorState.INPUT);
                return;
            }
            this.engine.collapse(this.engine.exportExRecord());
            setState(CalculatorState.INPUT);
            return;
        }
        this.restoringResult = false;
        String textString = this.formulaView.getTextString();
        this.engine.clearMain();
        setState(CalculatorState.INPUT);
        if (!TextUtils.isEmpty(textString)) {
            // Grouping commas are stripped first, and each remaining character is mapped to its
            // key id and appended; for example "1,234" becomes the keys 1, 2, 3 and 4. Clearing
            // the result view inside the loop keeps it from showing the number being retyped.
            String digits = textString.replaceAll(",", "");
            for (int i = 0; i < digits.length(); i++) {
                String ch = digits.substring(i, i + 1);
                addKey(KeyMapper.idForInsertSymbol(this.context, ch));
                VLog.d(TAG, "switchToInput: ");
                this.resultView.clearText();
            }
        }
        setState(CalculatorState.INPUT);
    }

    /**
     * Runs on focus change and sets the button's content description from the saved inverse-mode
     * preference rather than from the live field.
     */
    private void updateInverseDescription(View view, boolean hasFocus) {
        boolean inverse = this.prefs.getBoolean("Calculator_inverse_mode", false);
        this.inverseButton.setContentDescription(getResources().getString(inverse ? R.string.desc_inverse_off : R.string.desc_inverse_on));
    }

    /**
     * The locale receiver is nulled after unregistering, so registerLocaleReceiver can register a
     * fresh one. The screen receiver has no null guard, so this must run only once per onCreate,
     * and onDestroy is its only caller.
     */
    private void unregisterReceivers() {
        LocaleChangeReceiver receiver = this.localeReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            this.localeReceiver = null;
        }
        unregisterReceiver(this.screenReceiver);
    }

    /**
     * Runs through accessibilityListener whenever accessibility services are switched on or off.
     */
    private void onAccessibilityStateChanged(boolean enabled) {
        VLog.d(TAG, "stateChangeListener: " + enabled);
        updateAccessibilityImportance();
    }

    /**
     * Maps a saved state to its restart form: RESULT and INIT_FOR_RESULT become INIT_FOR_RESULT,
     * ERROR and INIT become INIT, INPUT and EVALUATE are kept. Any other value (ANIMATE or MEMORY)
     * is logged and returned unchanged.
     */
    private CalculatorState restoredState(CalculatorState savedState) {
        switch (savedState) {
            case RESULT:
            case INIT_FOR_RESULT:
                return CalculatorState.INIT_FOR_RESULT;
            case ERROR:
            case INIT:
                return CalculatorState.INIT;
            case EVALUATE:
            case INPUT:
                break;
            default:
                VLog.e(TAG, "Impossible saved state:" + savedState);
                break;
        }
        return savedState;
    }

    /**
     * Handles the action-mode menu items of both text views. Copy reads from whichever view the
     * action came from; cut, paste, select and select-all always work on the formula. Nothing
     * happens while the formula view is null.
     */
    private void handleActionItem(ActionMode actionMode, MenuItem menuItem, boolean fromResult) {
        if (menuItem != null && this.formulaView != null) {
            switch (menuItem.getItemId()) {
                case R.id.action_copy:
                    if (fromResult) {
                        FormulaUtils.copyResultSelection(this.resultView, this.clipboardManager);
                    } else {
                        FormulaUtils.copyFormulaSelection(this.formulaView, this.clipboardManager);
                    }
                    actionMode.finish();
                    CalculatorUtils.showToast(this.context, R.string.toast_copied);
                    StatisticsReporter.getInstance().reportEvent(9);
                    break;
                // Cut copies the selection first. It then removes a token through the engine once
                // per character of the comma-free display text. When a removed token is still a
                // valid number after its decimal point is stripped, those characters are appended
                // again at the removal point and the formula is redisplayed. Finally the state
                // returns to INPUT and the remaining text is copied again.
                case R.id.action_cut: {
                    FormulaUtils.copyFormulaSelection(this.formulaView, this.clipboardManager);
                    SpannableStringBuilder builder = this.engine.getExpr(0L).toDisplayText(this.context);
                    if (TextUtils.isEmpty(builder)) {
                        return;
                    }
                    String text = builder.toString();
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    String plainText = text.replaceAll(",", "");
                    if (TextUtils.isEmpty(plainText)) {
                        return;
                    }
                    int selectionStart = this.formulaView.getSelectionStart();
                    for (int length = plainText.length(); length > 0; length--) {
                        // In RESULT the whole displayed text is the token, so the cursor is
                        // adjusted from the text length; otherwise it is adjusted from one past
                        // the selection start.
                        int tokenStart = CalculatorState.RESULT == this.currentState
                                ? this.engine.adjustMainCursor(this.formulaView.getTextString().length())
                                : this.engine.adjustMainCursor(selectionStart + 1);
                        int position = selectionStart + 1;
                        String token = this.engine.destroyMainExpr(position);
                        String decimalPoint = String.valueOf(KeyMapper.getDecimalPoint());
                        // replaceAll takes a regular expression, and a bare "." would match every
                        // character and wipe the token, so a dot separator is escaped; a comma
                        // needs no escaping.
                        if (".".equals(decimalPoint)) {
                            decimalPoint = "\\.";
                        }
                        if (!TextUtils.isEmpty(token)) {
                            refreshFormulaDisplay();
                            this.formulaView.setSelectionSafe(tokenStart, this.formulaView.length());
                            String number = token.replaceAll(decimalPoint, "");
                            if (this.engine.isValidNumber(number)) {
                                int count = number.length();
                                for (int i = 0; i < count; i++) {
                                    this.engine.append(KeyMapper.keyForCharacter(number.charAt(i)), position, this.formulaView);
                                    refreshFormulaDisplay();
                                }
                                this.formulaView.setTextString(String.valueOf(this.engine.getExpr(0L).toDisplayText(this.context)));
                                refreshFormula();
                            }
                        }
                    }
                    setState(CalculatorState.INPUT);
                    refreshFormula();
                    FormulaUtils.copyFormulaSelection(this.formulaView, this.clipboardManager);
                    actionMode.finish();
                    CalculatorUtils.showToast(this.context, R.string.toast_cut);
                    StatisticsReporter.getInstance().reportEvent(8);
                    break;
                }
                // Paste resets resultAnimating so the results that follow are not dropped by
                // onEvaluate, then normalises the clipboard text before insertClipProcess
                // tokenises it.
                case R.id.action_paste:
                    this.resultAnimating = false;
                    insertClipProcess(StringUtils.regulateClipboardText(getClipboardText()));
                    actionMode.finish();
                    StatisticsReporter.getInstance().reportEvent(10);
                    break;
                // The select item runs FormulaUtils.handleBackspace on the formula and leaves the
                // action mode open.
                case R.id.action_select:
                    FormulaUtils.handleBackspace(this.formulaView);
                    break;
                case R.id.action_select_all:
                    this.formulaView.selectAll();
                    StatisticsReporter.getInstance().reportEvent(7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When the engine expression is already empty and nothing is pending, only the formula text is
     * blanked. Otherwise a running evaluation is cancelled quietly and the whole display reset.
     */
    private void clearAll() {
        this.errorState = false;
        if (this.engine.getExpr(0L).isEmpty() && !hasUnprocessedChars()) {
            this.formulaView.setText("");
            return;
        }
        cancelEvaluating(true);
        resetDisplay();
    }

    /**
     * Order matters: pending text and the result are cleared before the engine, and the state then
     * becomes INPUT (resetting the result transform) with the error flag off, so the final
     * redisplay shows an empty formula. The angle label becomes INVISIBLE on foldables, which
     * keeps its space, and GONE elsewhere.
     */
    private void resetDisplay() {
        this.unprocessedChars = null;
        this.resultView.clearText();
        this.engine.clearMain();
        setState(CalculatorState.INPUT);
        setErrorState(false);
        refreshFormulaDisplay();
        if (this.angleModeText != null) {
            if (CalculatorUtils.isFoldableDevice(this.context)) {
                this.angleModeText.setVisibility(4);
            } else {
                this.angleModeText.setVisibility(8);
            }
        }
    }

    /**
     * The clipboard is read fresh on each prepare, so the paste entry follows whatever was copied
     * since the menu last opened.
     */
    private void prepareActionMenu(ActionMode actionMode, Menu menu, boolean fromResult) {
        inflateMenu(getClipboardText(), actionMode, menu, fromResult);
    }

    /**
     * If an evaluation was running, the press only cancels it. On a shown result it plays the
     * reverse animation instead of deleting. Otherwise it drops the last unprocessed character or
     * deletes at the cursor, and it announces "cleared" when nothing is left. Every path ends in
     * INPUT.
     */
    private void deleteLast() {
        if (cancelEvaluating(false)) {
            VLog.d(TAG, "onDelete,cancelIfEvaluating,return.");
            setState(CalculatorState.INPUT);
            return;
        }
        if (this.currentState == CalculatorState.RESULT) {
            playReverseAnimation();
        } else {
            if (hasUnprocessedChars()) {
                String chars = this.unprocessedChars;
                // Unprocessed text is always at the end of the display, so delete trims it one
                // character at a time before touching the engine expression.
                this.unprocessedChars = chars.substring(0, chars.length() - 1);
            } else {
                deleteAtCursor();
            }
            if (this.engine.getExpr(0L).isEmpty() && !hasUnprocessedChars()) {
                announceCleared();
            }
        }
        setState(CalculatorState.INPUT);
        refreshFormula();
    }

    // Feeds typed or pasted text key by key; unknown trailing text stays as unprocessed chars.
    private void addTextInput(String text, boolean explicit) {
        // Earlier unmapped text is put in front of the new input so the whole tail is reparsed
        // together; for example, pending "si" followed by the "n(" of a key description is read as
        // "sin(".
        if (this.unprocessedChars != null) {
            text = this.unprocessedChars + text;
        }
        int length = text.length();
        // On a shown result the first character decides whether the result is kept as an operand
        // (an operator) or cleared (anything else).
        if (this.currentState == CalculatorState.RESULT && length != 0) {
            prepareInputForKey(KeyMapper.keyForCharacter(text.charAt(0)));
        }
        // The localised grouping separator and spaces are skipped without producing keys, so
        // "1,234" parses as four digits.
        char separator = KeyMapper.asText(",").charAt(0);
        int index = 0;
        boolean afterDigit = false;
        while (index < length) {
            char ch = text.charAt(index);
            if (!Character.isSpaceChar(ch) && ch != separator) {
                int keyId = KeyMapper.keyForCharacter(ch);
                // Only non-explicit input gets number handling: a digit run followed by an
                // exponent is handed to the engine in one piece, and a digit or dot at the very
                // start, after an expression that already ends in a value, gets an implicit
                // multiply inserted.
                if (!explicit) {
                    if (afterDigit) {
                        int numberEnd = CalculatorEngine.exponentEnd(text, index, false);
                        if (index != numberEnd) {
                            this.engine.appendExponentText(text, index, numberEnd);
                            afterDigit = false;
                            index = numberEnd;
                            continue;
                        }
                    }
                    // A digit value of 10 is treated as "not a digit". afterDigit stays true
                    // across a decimal point inside a number, so the exponent check still applies
                    // after a fractional part.
                    boolean isDigit = KeyMapper.digitValueOfKey(keyId) != 10;
                    if (index == 0 && (isDigit || keyId == R.id.inner_insert_dot) && this.engine.getExpr(0L).endsWithValue()) {
                        addKeyToExpr(R.id.inner_insert_op_mul);
                    }
                    afterDigit = isDigit || (afterDigit && keyId == R.id.inner_insert_dot);
                }
                // -1 means the character has no key of its own, so a function name is tried at
                // this position and parsing resumes after its opening parenthesis; sqrt also gets
                // an explicit "(" appended. If no function matches, everything from here on
                // becomes unprocessedChars and parsing stops.
                if (keyId == -1) {
                    int functionId = KeyMapper.keyForFunctionName(text, index);
                    if (functionId != -1) {
                        if (explicit) {
                            addExplicitKey(functionId);
                        } else {
                            addKeyToExpr(functionId);
                        }
                        if (functionId == R.id.fun_sqrt) {
                            VLog.d(TAG, "addChars: ");
                            addKeyToExpr(R.id.lparen);
                        }
                        index = text.indexOf('(', index) + 1;
                        continue;
                    }
                    this.unprocessedChars = text.substring(index);
                    refreshFormula();
                    return;
                }
                if (explicit) {
                    addExplicitKey(keyId);
                } else {
                    addKeyToExpr(keyId);
                }
                // A surrogate pair takes two chars, so the index skips both and the low surrogate
                // is not parsed as a character of its own.
                if (Character.isSurrogate(ch)) {
                    index += 2;
                    continue;
                }
            }
            index++;
        }
        // Reaching the end means every character was consumed, so any pending text is dropped
        // before the redisplay.
        this.unprocessedChars = null;
        refreshFormula();
    }

    /**
     * Equals starts work only from INPUT. Pending unmapped text produces a syntax error; an
     * evaluable expression asks the engine for a result with this activity as listener. In any
     * other state it only raises the error flag, and from ERROR with an enabled result view it
     * goes back to INPUT.
     */
    private void evaluate() {
        this.formulaView.getTextString();
        CalculatorState state = this.currentState;
        CalculatorState input = CalculatorState.INPUT;
        if (state == input) {
            if (hasUnprocessedChars()) {
                setState(CalculatorState.EVALUATE);
                onError(0L, R.string.error_syntax);
            } else if (this.engine.getExpr(0L).isEvaluable()) {
                setState(CalculatorState.EVALUATE);
                this.engine.requireResult(0L, this, this.resultView);
            }
        } else {
            setErrorState(true);
            if (this.currentState == CalculatorState.ERROR && this.resultView.isEnabled()) {
                setState(input);
            }
        }
    }

    /**
     * In MEMORY state a digit-like key or a trigonometric, exponential or logarithm function
     * clears the main expression first, so it replaces the recalled value; binary operators and
     * the other special keys extend it.
     */
    private void addExplicitKey(int keyId) {
        VLog.d(TAG, "addExplicitKeyToExpr:  insertProcess  " + this.currentState);
        if (this.currentState == CalculatorState.MEMORY && !KeyMapper.isBinaryOperator(keyId)
                && (!KeyMapper.isSpecialInputKey(keyId) || KeyMapper.isTrigOrExpLogFunction(keyId))) {
            this.engine.clearMainExpr();
        }
        addKeyToExpr(keyId);
    }

    /**
     * Shows or hides the inverse functions: it swaps the visibility of each
     * normalViews/inverseViews pair, restyles the button for window mode, the Material You check
     * and the device type, and announces the new state. It returns early on layouts without the
     * button, leaving inverseMode unchanged.
     */
    private void setInverseMode(boolean showInverse) {
        VLog.d(TAG, "onInverseToggled: showInverse " + showInverse);
        if (this.inverseButton == null) {
            return;
        }
        this.inverseButton.setSelected(showInverse);
        this.inverseMode = showInverse;
        if (showInverse) {
            if (isInMultiWindowMode()) {
                if (CalculatorUtils.isMaterialYouEnabled(this)) {
                    this.inverseButton.setBackgroundResource(2131166300);
                } else {
                    this.inverseButton.setBackgroundResource(R.drawable.select_button_on);
                }
            } else if (CalculatorUtils.isMaterialYouEnabled(this)) {
                this.inverseButton.setBackgroundResource(CalculatorUtils.isFoldableDevice(this.context) ? 2131166302 : 2131166298);
            } else {
                this.inverseButton.setBackgroundResource(CalculatorUtils.isFoldableDevice(this.context) ? 2131166301 : R.drawable.select_button_on);
            }
            for (View view : this.normalViews) {
                if (view != null) {
                    view.setVisibility(8);
                }
            }
            for (View view : this.inverseViews) {
                if (view != null) {
                    view.setVisibility(0);
                }
            }
        } else {
            if (isInMultiWindowMode()) {
                if (CalculatorUtils.isMaterialYouEnabled(this)) {
                    this.inverseButton.setBackgroundResource(2131165681);
                } else {
                    this.inverseButton.setBackgroundResource(R.drawable.select_button_off);
                }
            } else if (CalculatorUtils.isMaterialYouEnabled(this)) {
                this.inverseButton.setBackgroundResource(CalculatorUtils.isFoldableDevice(this.context) ? 2131165683 : 2131165679);
            } else {
                this.inverseButton.setBackgroundResource(CalculatorUtils.isFoldableDevice(this.context) ? 2131165682 : R.drawable.select_button_off);
            }
            for (View view : this.normalViews) {
                if (view != null) {
                    view.setVisibility(0);
                }
            }
            for (View view : this.inverseViews) {
                if (view != null) {
                    view.setVisibility(8);
                }
            }
        }
        this.inverseButton.announceForAccessibility(getResources().getString(showInverse ? R.string.desc_inverse_on : R.string.desc_inverse_off));
        this.inverseButton.invalidate();
    }

    /**
     * Prepares the state before appending: ERROR goes back to INPUT, a shown or restored result
     * goes through switchToInput, and sign clears restoringResult. The key is appended at the
     * cursor when the cursor is visible, otherwise at the end; the first append makes the cursor
     * visible and moves it to the end.
     */
    private void addKeyToExpr(int keyId) {
        VLog.d(TAG, "addKeyToExpr: mCurrentState == " + this.currentState);
        CalculatorState state = this.currentState;
        if (state == CalculatorState.ERROR) {
            setState(CalculatorState.INPUT);
        } else if (state != CalculatorState.RESULT && state != CalculatorState.INIT_FOR_RESULT) {
            if (keyId == R.id.key_sign && this.restoringResult) {
                this.restoringResult = false;
            }
        } else {
            switchToInput(keyId, this.formulaView.getSelectionStart() < this.formulaView.getText().length());
        }
        this.engine.append(keyId, this.formulaView.isCursorVisible() ? this.formulaView.getSelectionStart() : this.formulaView.getText().length(), this.formulaView);
        if (!this.formulaView.isCursorVisible()) {
            this.formulaView.setCursorVisible(true);
            this.formulaView.setSelection(this.formulaView.getText().length());
        }
    }

    /**
     * The indicator goes off before the engine is updated, so the button state is right even when
     * no memory index exists.
     */
    private void clearMemory() {
        setMemoryIndicator(false);
        long memoryIndex = this.engine.getMemoryIndex();
        if (memoryIndex != 0L) {
            this.engine.updateMemoryMinus(memoryIndex);
        }
    }

    /**
     * The outgoing keypad scales from 1.0 to 0.9 and fades out; the incoming one scales from 1.1
     * down to 1.0 and fades in. Scales take 467 ms and fades 300 ms, and the caller plays all six
     * together, so the fades end first.
     */
    private List<Animator> createSwitchAnimators(View from, View to) {
        ObjectAnimator fromScaleX = AnimatorUtils.createScaleXAnimator(from, 1.0F, 0.9F, 467L, AnimatorUtils.createInterpolator(0.25F, 0.45F, 0.3F, 1.0F));
        ObjectAnimator fromScaleY = AnimatorUtils.createScaleYAnimator(from, 1.0F, 0.9F, 467L, AnimatorUtils.createInterpolator(0.25F, 0.45F, 0.3F, 1.0F));
        ObjectAnimator toScaleX = AnimatorUtils.createScaleXAnimator(to, 1.1F, 1.0F, 467L, AnimatorUtils.createInterpolator(0.25F, 0.45F, 0.3F, 1.0F));
        ObjectAnimator toScaleY = AnimatorUtils.createScaleYAnimator(to, 1.1F, 1.0F, 467L, AnimatorUtils.createInterpolator(0.25F, 0.45F, 0.3F, 1.0F));
        ObjectAnimator fromAlpha = AnimatorUtils.createAlphaAnimator(from, 1.0F, 0.0F, 300L, AnimatorUtils.createInterpolator(0.33F, 0.0F, 0.35F, 1.0F));
        ObjectAnimator toAlpha = AnimatorUtils.createAlphaAnimator(to, 0.0F, 1.0F, 300L, AnimatorUtils.createInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
        List<Animator> animators = new ArrayList<>();
        animators.add(fromScaleX);
        animators.add(fromScaleY);
        animators.add(toScaleX);
        animators.add(toScaleY);
        animators.add(fromAlpha);
        animators.add(toAlpha);
        return animators;
    }

    /**
     * Returns early when the layout has no angle key, which leaves the label text unchanged too.
     * Split-screen layouts use their own icons for each mode.
     */
    private void updateDegreeMode(boolean degMode) {
        VLog.d(TAG, "onModeChanged degreeMode = " + degMode);
        if (this.degButton == null) {
            return;
        }
        if (degMode) {
            if (isInMultiWindowMode()) {
                this.degButton.setImageResource(2131166275);
            } else {
                this.degButton.setImageResource(R.drawable.key_deg);
            }
            TextView view = this.angleModeText;
            if (view != null) {
                view.setText(this.degLabel);
            }
            this.degButton.setContentDescription(this.context.getString(R.string.desc_degree_mode));
        } else {
            if (isInMultiWindowMode()) {
                this.degButton.setImageResource(2131165758);
            } else {
                this.degButton.setImageResource(R.drawable.key_rad);
            }
            TextView view = this.angleModeText;
            if (view != null) {
                view.setText(this.radLabel);
            }
            this.degButton.setContentDescription(this.context.getString(R.string.desc_radian_mode));
        }
    }

    private void announceCleared() {
        this.resultView.announceForAccessibility(getResources().getString(R.string.desc_cleared));
    }

    /**
     * Called from onEvaluate when a result arrives outside the input, initial and error states.
     * The scale maps the result text size onto the size the formula would use for the result text,
     * or the minimum size when the text is too long; for example, a 60 px result that fits at 40
     * px gives 40/60 ≈ 0.667. Restored results keep the engine state through reserveMain; fresh
     * ones preserve it and add a history entry. EVALUATE plays the slide animation, and every
     * other state jumps straight to the scaled RESULT look.
     */
    private void onResultAvailable(boolean animate, boolean fromResult) {
        float minimumTextSize = this.formulaView.getMinimumTextSize();
        float scale = (!this.resultView.isTextTooLong() ? this.formulaView.fitTextSize(this.resultView.getTextString()) : minimumTextSize) / this.resultView.getTextSize();
        // The pivot sits at the bottom-right inside the padding, so scaling keeps the text
        // anchored where the formula's right-aligned text ends.
        this.resultView.setPivotX(this.resultView.getWidth() - this.resultView.getPaddingRight());
        this.resultView.setPivotY(this.resultView.getHeight() - this.resultView.getPaddingBottom());
        int currentTextColor = this.formulaView.getCurrentTextColor();
        if (fromResult) {
            this.engine.reserveMain();
        } else {
            this.engine.preserveMain(0L, true);
            String formula = this.formulaView.getText().toString();
            String textString = this.resultView.getTextString();
            // A trailing operator is dropped from the formula before it is stored, so the history
            // shows the expression that was actually evaluated.
            if (!CalculatorUtils.removeTrailingOperator(formula).equals(formula)) {
                formula = CalculatorUtils.removeTrailingOperator(formula);
            }
            // A result identical to its formula (for example a bare number) is not added to
            // history.
            if (textString != null && !textString.equals(formula)) {
                Map map = new HashMap<>();
                boolean trigonometricExist = containsTrigonometric(this.formulaView.getTextString());
                VLog.d(TAG, "mIsTrigonometricExit=" + trigonometricExist);
                boolean degMode = this.engine.isDegreeMode(0L);
                // The angle unit is recorded only when a trigonometric function appears, and is
                // empty otherwise; the history text gets any missing parentheses added before it
                // is converted to the standard number form.
                map.put("degrad", trigonometricExist ? degMode ? "Deg" : "Rad" : "");
                map.put("history", CalculatorUtils.toStandardNumber(balanceParentheses(formula)));
                map.put("result", CalculatorUtils.toStandardNumber(textString));
                map.put("datetime", DateUtils.formatDate(System.currentTimeMillis()));
                // The ordinary panel receives the entry whenever it exists; the scientific panel
                // is used only when the ordinary one is null.
                HistoryLayout layout = this.historyLayoutOrdinary;
                if (layout != null) {
                    layout.setHistoryData(map);
                } else {
                    HistoryLayout layout1 = this.historyLayoutSci;
                    if (layout1 != null) {
                        layout1.setHistoryData(map);
                    }
                }
            }
        }
        if (animate) {
            this.resultView.announceForAccessibility(getResources().getString(R.string.desc_equals));
            this.resultView.announceForAccessibility(this.resultView.getText());
            playResultAnimation();
        } else {
            this.resultView.setScaleX(scale);
            this.resultView.setScaleY(scale);
            this.resultView.setTextColor(currentTextColor);
            setState(CalculatorState.RESULT);
        }
    }

    /**
     * Asks a separate multi-window service to open this calculator's component, passing the
     * package and component name in the extras. It is started from the application context, so the
     * request does not depend on this activity staying alive.
     */
    private void openMultiWindow() {
        VLog.d(TAG, "openMultiWindow: ");
        EventReporter.report("A790|10009", null);
        ComponentName name = new ComponentName("com.vivo.calculator", "com.vivo.calculator.Calculator");
        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", "com.vivo.calculator");
        bundle.putParcelable("component_name", name);
        bundle.putInt("mirror_type", 0);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.smartmultiwindow",
                "com.vivo.smartmultiwindow.services.ManagerStateService"));
        intent.putExtras(bundle);
        this.context.getApplicationContext().startService(intent);
    }

    /**
     * Only EVALUATE has a running evaluation to cancel. Returning true lets deleteLast treat the
     * press as consumed by the cancel.
     */
    private boolean cancelEvaluating(boolean quiet) {
        if (this.currentState == CalculatorState.EVALUATE) {
            this.engine.cancelMainEvaluation(0L, quiet);
            return true;
        }
        return false;
    }

    /**
     * In INPUT, a live evaluation started by tryEvaluate may still be running; it is cancelled
     * quietly before every key.
     */
    private void cancelPendingInput() {
        if (this.currentState == CalculatorState.INPUT) {
            this.engine.cancelMainEvaluation(0L, true);
        }
    }

    /**
     * Keeps the tone player in step with the button-tone preference: one is created and starts
     * loading only when tones are on and no ready player exists, and it is released when tones are
     * off.
     */
    private void updateTonePlayer() {
        boolean loaded = isTonePlayerLoaded();
        boolean buttonTone = this.prefs.getBoolean("preferences_button_tone", false);
        VLog.d(TAG, "should load rhythm: " + buttonTone + !loaded);
        if (buttonTone) {
            if (!loaded) {
                releaseTonePlayer();
                this.tonePlayer = new AnimationHelper();
                this.tonePlayer.startLoading();
            }
        } else {
            releaseTonePlayer();
        }
    }

    /**
     * Every themed resource is resolved by name: base name plus suffix, through getIdentifier. For
     * example, "colornumber_select" with orientation "_land", device "_nex" and theme "_material"
     * looks up "colornumber_select_land_nex_material". getIdentifier returns 0 for a name that
     * does not exist.
     */
    private void applyMaterialTheme(String modeSuffix, String orientationSuffix, String deviceSuffix, String themeSuffix, String packageName) {
        int color = getColor(getResourceId("calculator_background", themeSuffix, "color"));
        if (this.calculatorLayout != null) {
            this.calculatorLayout.setBackgroundColor(color);
        }
        if (this.contentLayout != null) {
            this.contentLayout.setBackgroundColor(color);
        }
        if (this.historyTopLayout != null) {
            this.historyTopLayout.setBackgroundColor(color);
        }
        if (this.keypadLayout != null) {
            this.keypadLayout.setBackgroundColor(color);
        }
        if (this.historyBottomLayout != null) {
            // The history list background and the clear button use drawable variants of the theme,
            // while the large layouts get a flat colour.
            this.historyBottomLayout.setBackgroundResource(getResourceId("history_list_bg", themeSuffix, "drawable"));
        }
        if (this.clearHistoryButton != null) {
            this.clearHistoryButton.setBackgroundResource(getResourceId("clear_history_selector", themeSuffix, "drawable"));
            this.clearHistoryButton.setTextColor(getColor(getResourceId("clear_history_text_color", themeSuffix, "color")));
        }
        this.formulaView.setTextCursorDrawable(getDrawable(2131166095));
        this.formulaView.setHighlightColor(getColor(getResourceId("bt_special_button_background", themeSuffix, "color")));
        this.formulaView.setTextSelectHandle(getDrawable(getResourceId("vg_text_select_handle_middle", themeSuffix, "drawable")));
        this.formulaView.setTextColor(getColor(getResourceId("edit_text_color", themeSuffix, "color")));
        this.resultView.setTextColor(getColor(getResourceId("result_text_color", themeSuffix, "color")));
        this.resultView.setHighlightColor(getColor(getResourceId("bt_special_button_background", themeSuffix, "color")));
        if (this.angleModeText != null) {
            this.angleModeText.setTextColor(getColor(getResourceId("result_text_color", themeSuffix, "color")));
        }
        if (this.deleteIconButton != null) {
            this.deleteIconButton.setImageResource(getResourceId("del_select", themeSuffix, "drawable"));
        }
        // An empty modeSuffix means a full-screen layout: in landscape the equals drawable becomes
        // the background (foldables use the "_land" variant), and in portrait it becomes the
        // image, stretched with FIT_XY. Split-screen layouts put "_mul" in front of the theme
        // suffix.
        if ("".equals(modeSuffix)) {
            if ("_land".equals(orientationSuffix)) {
                if (CalculatorUtils.isFoldableDevice(this)) {
                    this.equalButton.setBackgroundResource(getResourceId("equal_bg_selector_land", themeSuffix, "drawable"));
                } else {
                    this.equalButton.setBackgroundResource(getResourceId("equal_bg_selector", themeSuffix, "drawable"));
                }
            } else {
                if (CalculatorUtils.isFoldableDevice(this)) {
                    this.equalButton.setImageResource(getResourceId("equal_bg_selector_nex", themeSuffix, "drawable"));
                } else {
                    this.equalButton.setImageResource(getResourceId("equal_bg_selector", themeSuffix, "drawable"));
                }
                this.equalButton.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else if ("_land".equals(orientationSuffix)) {
            this.equalButton.setBackgroundResource(getResourceId("equal_bg_selector", "_mul" + themeSuffix, "drawable"));
        } else {
            this.equalButton.setImageResource(getResourceId("equal_bg_selector", "_mul" + themeSuffix, "drawable"));
        }
        // Builds a state drawable from the plain equals background and a copy tinted at 80% alpha.
        // It replaces the background only in landscape on non-foldable or split-screen layouts,
        // overriding the choice above.
        Drawable equalBackground = ContextCompat.getDrawable(this.context, 2131165946);
        Drawable tintSource = ContextCompat.getDrawable(this.context, 2131165946);
        if (tintSource != null) {
            Drawable tinted = DrawableCompat.wrap(tintSource);
            DrawableCompat.setTint(tinted, CalculatorUtils.withAlpha(0.8F, getColor(2131034303)));
            equalBackground = CalculatorUtils.createStateDrawable(ContextCompat.getDrawable(this.context, 2131165946), tinted);
        }
        if (getResources().getConfiguration().orientation == 2 && (!CalculatorUtils.isFoldableDevice(this) || isInMultiWindowMode())) {
            this.equalButton.setBackground(equalBackground);
        }
        // "_mul" layouts include the mode suffix in the background name, while the others use the
        // device suffix; the "_mul_select" layouts use no background at all, as the loop below
        // shows.
        int specialBackground = "_mul".equals(modeSuffix)
                ? getResourceId("colorspecialbutton_select", orientationSuffix + modeSuffix + themeSuffix, "drawable")
                : getResourceId("colorspecialbutton_select", orientationSuffix + deviceSuffix + themeSuffix, "drawable");
        int numberBackground;
        if ("_mul".equals(modeSuffix)) {
            numberBackground = getResourceId("colornumber_select", orientationSuffix + modeSuffix + themeSuffix, "drawable");
        } else {
            numberBackground = getResourceId("colornumber_select", orientationSuffix + deviceSuffix + themeSuffix, "drawable");
        }
        // buttons, names and landNames are parallel 53-entry arrays. Index i in each must describe
        // the same key, and the first 7 entries get the special-key background. Reordering one
        // array without the others would give keys the wrong icons.
        ColorButton[] buttons = new ColorButton[]{
                this.acButton, this.deleteButton, this.signButton, this.divideButton, this.multiplyButton,
                this.minusButton, this.plusButton, this.mcButton, this.maddButton, this.mminusButton,
                this.digit7Button, this.digit8Button, this.digit9Button, this.digit4Button, this.digit5Button,
                this.digit6Button, this.digit1Button, this.digit2Button, this.digit3Button, this.percentButton,
                this.digit0Button, this.dotButton, this.leftButton, this.rightButton, this.tenXButton,
                this.countdownButton, this.squareButton, this.cubeButton, this.txButton, this.factorialButton,
                this.sqrtButton, this.yRootButton, this.lgButton, this.sinButton, this.asinButton,
                this.cosButton, this.acosButton, this.tanButton, this.atanButton, this.lnButton,
                this.log2Button, this.sinhButton, this.asinhButton, this.coshButton, this.acoshButton,
                this.tanhButton, this.atanhButton, this.exButton, this.piButton, this.degButton,
                this.eeButton, this.exponentButton, this.randButton};
        String[] names = {"ac", "clear", "a_and_m", "chuhao", "chenghao", "minus", "plus", "mc", "madd", "mminus",
                "digit7", "digit8", "digit9", "digit4", "digit5", "digit6", "digit1", "digit2", "digit3", "percent",
                "digit0", "dot", "left", "right", "ten_x", "countdown", "x2", "x3", "ic_xy", "factorial", "genhao",
                "ic_xgenhaoy", "lg", "sin", "sin_1", "cos", "cos_1", "tan", "tan_1", "ln", "log2", "sinh", "sinh_1",
                "cosh", "cosh_1", "tanh", "tanh_1", "ex", "tx", "deg", "pi", "ee", "rand"};
        String[] landNames = {"ac_land", "clear_land", "a_and_m_land", "chuhao_land", "chenghao_land", "minus_land",
                "plus_land", "mc", "madd", "mminus", "digit7_land", "digit8_land", "digit9_land", "digit4_land",
                "digit5_land", "digit6_land", "digit1_land", "digit2_land", "digit3_land", "percent_land",
                "digit0_land", "dot_land", "left", "right", "ten_x", "countdown", "x2", "x3", "ic_xy", "factorial",
                "genhao", "ic_xgenhaoy", "lg", "sin", "sin_1", "cos", "cos_1", "tan", "tan_1", "ln", "log2", "sinh",
                "sinh_1", "cosh", "cosh_1", "tanh", "tanh_1", "ex", "tx", "deg", "pi", "ee", "rand"};
        // 53 matches the length of all three arrays; adding a key means extending every array and
        // this bound together.
        for (int i = 0; i < 53; i++) {
            ColorButton button = buttons[i];
            if (button != null) {
                // With a comma decimal separator the dot key needs a comma icon, which has its own
                // resource per layout instead of a name in the arrays.
                if (button == this.dotButton && !".".equals(CalculatorUtils.decimalSeparator)) {
                    if ("_mul_select".equals(modeSuffix)) {
                        buttons[i].setImageResource(2131165731);
                    } else if (CalculatorUtils.isFoldableDevice(this) && this.sciShown) {
                        buttons[i].setImageResource(2131165727);
                    } else {
                        buttons[i].setImageResource(2131165728);
                    }
                } else if (CalculatorUtils.isFoldableDevice(this) && this.sciShown || !CalculatorUtils.isFoldableDevice(this)
                        && getResources().getConfiguration().orientation == 2 && !isInMultiWindowMode()) {
                    // Foldables showing the scientific keypad, and full-screen non-foldables in
                    // landscape, use the "_land" icon set with only the theme suffix; everything
                    // else uses the mode suffix.
                    buttons[i].setImageResource(getResourceId(landNames[i], themeSuffix, "drawable"));
                } else {
                    buttons[i].setImageResource(getResourceId(names[i], modeSuffix + themeSuffix, "drawable"));
                }
                // The first seven keys (clear, delete, sign and the four operators) use the
                // special background; all later keys use the number background.
                if (i < 7) {
                    if ("_mul_select".equals(modeSuffix)) {
                        buttons[i].setBackground(null);
                    } else {
                        buttons[i].setBackgroundResource(specialBackground);
                    }
                } else if ("_mul_select".equals(modeSuffix)) {
                    buttons[i].setBackground(null);
                } else {
                    buttons[i].setBackgroundResource(numberBackground);
                }
            }
        }
        // The inverse and memory keys are not in the arrays, so they are styled separately with
        // the number background.
        if (this.inverseButton != null) {
            this.inverseButton.setImageResource(getResourceId("tnd_normal", modeSuffix + themeSuffix, "drawable"));
            this.inverseButton.setBackgroundResource(numberBackground);
        }
        if (this.memoryRecallButton != null) {
            this.memoryRecallButton.setImageResource(getResourceId("mr", modeSuffix + themeSuffix, "drawable"));
            this.memoryRecallButton.setBackgroundResource(numberBackground);
        }
    }

    /**
     * Shared tail of most edits: redisplay, switch to INPUT, and clear the result when the formula
     * is only a number. It then resets everything when the formula is empty, only marks the engine
     * as changed while unprocessed text remains, or starts a live evaluation.
     */
    private void refreshFormula() {
        VLog.d(TAG, "redisplayAfterFormulaChange: ");
        refreshFormulaDisplay();
        setState(CalculatorState.INPUT);
        // A lone number has nothing to evaluate, so the result line is emptied instead of
        // repeating it.
        if (CalculatorUtils.isDigitsOnly(this.formulaView.getTextString().replace(",", ""))) {
            this.resultView.clearText();
        }
        if (this.formulaView.getTextString().isEmpty()) {
            resetDisplay();
        } else if (hasUnprocessedChars()) {
            this.engine.touch();
        } else {
            tryEvaluate();
        }
    }

    // Renders the "-1" after inverse function names (ending in n, s or h) as a small superscript.
    private SpannableString formatSuperscript(String text) {
        // Null is treated as empty text, so the method always returns a usable span string.
        if (text == null) {
            text = "";
        }
        SpannableString string = new SpannableString(text);
        int length = text.length();
        // Worked example on "sin-1": at i = 2 the character is 'n', i + 3 = 5 fits the length, and
        // the next character is '-', so both spans cover indices 3 to 5, the "-1". Index 0 is
        // skipped, so a leading letter never starts a span.
        for (int i = 0; i < length; i++) {
            int end = i + 3;
            if (end <= length && i != 0 && (text.charAt(i) == 'n' || text.charAt(i) == 's' || text.charAt(i) == 'h')) {
                int start = i + 1;
                if (text.charAt(start) == '-') {
                    string.setSpan(new SuperscriptSpan(), start, end, 33);
                    string.setSpan(new RelativeSizeSpan(0.5F), start, end, 33);
                }
            }
        }
        return string;
    }

    /**
     * Only a shown result is cleared; in any other state the expression is left for the recall to
     * extend.
     */
    private void resetFromResult() {
        if (this.currentState == CalculatorState.RESULT) {
            setState(CalculatorState.INPUT);
            this.engine.clearMain();
            refreshFormulaDisplay();
        }
    }

    /**
     * The null guard keeps a second receiver from being registered while one is active.
     */
    private void registerLocaleReceiver() {
        if (this.localeReceiver == null) {
            this.localeReceiver = new LocaleChangeReceiver();
            IntentFilter filter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
            registerReceiver(this.localeReceiver, filter);
        }
    }

    /**
     * Posts only when auto-rotate is on, the window is not split and the rotate button has set the
     * debug flag. After delay ms the runnable hands orientation back to the sensor.
     */
    private void scheduleAutoRotation(int delay) {
        if (!isInMultiWindowMode() && Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation", 0) == 1
                && BBKCalculatorApplication.isDebug()) {
            this.handler.postDelayed(this.rotationRunnable, delay);
        }
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        registerReceiver(this.screenReceiver, filter);
    }

    /**
     * Removes the token before the cursor through the engine. When the removed token is still a
     * valid number once its decimal point is stripped, those characters are appended back one at a
     * time at the cursor. The cursor then goes one past the token start if the display length is
     * unchanged, or to the token start otherwise.
     */
    private void deleteAtCursor() {
        // Nothing to delete before position 0.
        if (this.formulaView.getSelectionStart() <= 0) {
            return;
        }
        int tokenStart;
        // In RESULT the cursor may sit anywhere while the whole text is one value, so the token
        // start is taken from the text length instead of the selection.
        if (CalculatorState.RESULT == this.currentState) {
            tokenStart = this.engine.adjustMainCursor(this.formulaView.getTextString().length());
        } else {
            tokenStart = this.engine.adjustMainCursor(this.formulaView.getSelectionStart());
        }
        int length = this.formulaView.getTextString().length();
        String token = this.engine.destroyMainExpr(this.formulaView.getSelectionStart());
        String decimalPoint = String.valueOf(KeyMapper.getDecimalPoint());
        // The separator is used as a regular expression in replaceAll, so a dot has to be escaped
        // or it would match every character.
        if (".".equals(decimalPoint)) {
            decimalPoint = "\\.";
        }
        if (!TextUtils.isEmpty(token)) {
            refreshFormulaDisplay();
            this.formulaView.setSelectionSafe(tokenStart, this.formulaView.length());
            String number = token.replaceAll(decimalPoint, "");
            if (this.engine.isValidNumber(number)) {
                int count = number.length();
                for (int i = 0; i < count; i++) {
                    this.engine.append(KeyMapper.idForInsertSymbol(this.context, String.valueOf(number.charAt(i))), this.formulaView.getSelectionStart(), this.formulaView);
                    refreshFormulaDisplay();
                }
                int selection = length == this.engine.getExpr(0L).toDisplayText(this.context).length() ? tokenStart + 1 : tokenStart;
                this.formulaView.setTextString(String.valueOf(this.engine.getExpr(0L).toDisplayText(this.context)));
                refreshFormula();
                this.formulaView.setSelectionSafe(selection, this.formulaView.length());
            }
        }
    }

    /**
     * Nulls the field after releasing, so isTonePlayerLoaded reports false and updateTonePlayer
     * builds a new player when tones come back on.
     */
    private void releaseTonePlayer() {
        AnimationHelper player = this.tonePlayer;
        if (player != null) {
            player.release();
            this.tonePlayer = null;
        }
    }

    /**
     * Runs at most once per date string: when the stored day differs from today, the button-tone
     * preference is reported and today is stored with commit.
     */
    private void reportStatusIfNeeded() {
        String lastReportDay = this.prefs.getString("preferences_report_day", "");
        String currentReportDay = CalculatorUtils.getCurrentDateString();
        VLog.d(TAG, "reportStatusIfNeeded,lastReportDay:" + lastReportDay + ",currentReportDay:" + currentReportDay);
        if (!TextUtils.equals(lastReportDay, currentReportDay)) {
            boolean buttonTone = this.prefs.getBoolean("preferences_button_tone", false);
            StatisticsReporter.getInstance().reportButtonTone(buttonTone);
            this.prefs.edit().putString("preferences_report_day", currentReportDay).commit();
        }
    }

    /**
     * Returns 0 when no resource with the joined name exists in this package.
     */
    private int getResourceId(String name, String suffix, String type) {
        return getResources().getIdentifier(name + suffix, type, getPackageName());
    }

    /**
     * Maps each key id to its statistics event number; keys not listed report nothing.
     */
    private void reportKeyClick(int keyId) {
        switch (keyId) {
            case R.id.K:
                StatisticsReporter.getInstance().reportEvent(50);
                break;
            case R.id.key_recip:
                StatisticsReporter.getInstance().reportEvent(30);
                break;
            case R.id.inner_insert_dot:
                StatisticsReporter.getInstance().reportEvent(66);
                break;
            case R.id.lparen:
                StatisticsReporter.getInstance().reportEvent(57);
                break;
            case R.id.key_sign:
                StatisticsReporter.getInstance().reportEvent(28);
                break;
            case R.id.fun_rand:
                StatisticsReporter.getInstance().reportEvent(60);
                break;
            case R.id.rparen:
                StatisticsReporter.getInstance().reportEvent(56);
                break;
            case R.id.const_pi:
                StatisticsReporter.getInstance().reportEvent(39);
                break;
            case R.id.key_2x:
                StatisticsReporter.getInstance().reportEvent(31);
                break;
            case R.id.key_10x:
                StatisticsReporter.getInstance().reportEvent(61);
                break;
            case R.id.fun_acos:
                StatisticsReporter.getInstance().reportEvent(43);
                break;
            case R.id.fun_acosh:
                StatisticsReporter.getInstance().reportEvent(33);
                break;
            case R.id.fun_asin:
                StatisticsReporter.getInstance().reportEvent(44);
                break;
            case R.id.fun_asinh:
                StatisticsReporter.getInstance().reportEvent(34);
                break;
            case R.id.fun_atan:
                StatisticsReporter.getInstance().reportEvent(42);
                break;
            case R.id.fun_atanh:
                StatisticsReporter.getInstance().reportEvent(32);
                break;
            case R.id.fun_cos:
                StatisticsReporter.getInstance().reportEvent(47);
                break;
            case R.id.fun_cosh:
                StatisticsReporter.getInstance().reportEvent(37);
                break;
            case R.id.fun_exp:
                StatisticsReporter.getInstance().reportEvent(35);
                break;
            case R.id.fun_lg:
                StatisticsReporter.getInstance().reportEvent(40);
                break;
            case R.id.fun_ln:
                StatisticsReporter.getInstance().reportEvent(45);
                break;
            case R.id.fun_log:
                StatisticsReporter.getInstance().reportEvent(41);
                break;
            case R.id.fun_sin:
                StatisticsReporter.getInstance().reportEvent(48);
                break;
            case R.id.fun_sinh:
                StatisticsReporter.getInstance().reportEvent(38);
                break;
            case R.id.fun_tan:
                StatisticsReporter.getInstance().reportEvent(46);
                break;
            case R.id.fun_tanh:
                StatisticsReporter.getInstance().reportEvent(36);
                break;
            case R.id.inner_insert_op_add:
                StatisticsReporter.getInstance().reportEvent(62);
                break;
            case R.id.inner_insert_op_div:
                StatisticsReporter.getInstance().reportEvent(64);
                break;
            case R.id.op_fact:
                StatisticsReporter.getInstance().reportEvent(49);
                break;
            case R.id.inner_insert_op_mul:
                StatisticsReporter.getInstance().reportEvent(63);
                break;
            case R.id.op_percent:
                StatisticsReporter.getInstance().reportEvent(4);
                break;
            case R.id.key_sqr:
                StatisticsReporter.getInstance().reportEvent(55);
                break;
            case R.id.key_cube:
                StatisticsReporter.getInstance().reportEvent(54);
                break;
            case R.id.fun_sqrt:
                StatisticsReporter.getInstance().reportEvent(53);
                break;
            case R.id.inner_insert_op_sub:
                StatisticsReporter.getInstance().reportEvent(65);
                break;
            case R.id.op_root_x_of_y:
                StatisticsReporter.getInstance().reportEvent(51);
                break;
            case R.id.key_x_pow_y:
                StatisticsReporter.getInstance().reportEvent(52);
                break;
            default:
                break;
        }
    }

    /**
     * Signed difference between the two captured layout heights; the grow animation adds fraction
     * times this to the input height.
     */
    private float heightDifference() {
        return resultHeight - inputHeight;
    }

    /**
     * Rebuilds the visible expression after a resume or a layout rebuild. Non-result states keep
     * the engine's restored expression only when "hasMessage" says text was saved, and attach the
     * result listener (mode 1 for INPUT, 2 otherwise). Result states clear everything and retype
     * the saved result text with restoringResult set. If the formula is still empty and the
     * one-time "IS_CALCULATOR_UPDATE" step has not run, older preferences supply angle mode,
     * inverse mode and either the last result or the edit text.
     */
    private void restoreDisplay() {
        this.restoringResult = this.prefs.getBoolean("result_state", false);
        CalculatorState state = this.currentState;
        if (state != CalculatorState.RESULT && state != CalculatorState.INIT_FOR_RESULT) {
            // Without saved text the engine's restored expression is dropped, so an empty formula
            // does not come back with a stale expression.
            if (!this.prefs.getBoolean("hasMessage", false)) {
                this.engine.clearMain();
                this.currentState = CalculatorState.INPUT;
            }
            refreshFormulaDisplay();
            CalculatorState restored = this.currentState;
            if (restored == CalculatorState.INPUT) {
                this.resultView.setUpdateListener(1, this);
            } else {
                setState(restoredState(restored));
                this.resultView.setUpdateListener(2, this);
            }
        } else {
            // A saved result is retyped as text rather than restored through the engine, and
            // restoringResult marks it so the next digit key replaces it.
            clearAll();
            if (this.prefs.getBoolean("hasMessage", false)) {
                this.restoringResult = true;
                insertProcess(this.prefs.getString("result", null), false);
            }
            setState(restoredState(this.currentState));
            this.resultView.setUpdateListener(0, this);
        }
        // Runs only while the one-time step has not been recorded and the formula is still empty
        // after the restore above.
        if (TextUtils.isEmpty(this.formulaView.getTextString()) && !this.prefs.getBoolean("IS_CALCULATOR_UPDATE", false)) {
            clearAll();
            // The older flags are inverted on the way in: "radflag" true means radians, and
            // "positivefuncflag" false means inverse mode.
            boolean radMode = this.prefs.getBoolean("radflag", false);
            boolean positiveFunc = this.prefs.getBoolean("positivefuncflag", true);
            setInverseMode(!positiveFunc);
            this.prefsEditor.putBoolean("Calculator_inverse_mode", !positiveFunc);
            this.engine.setDegreeSetting(!radMode);
            updateDegreeMode(!radMode);
            // "euqalflag" decides whether the old last result or the old edit text is retyped; the
            // step is recorded here only on the edit-text path, and onEvaluate records it on the
            // result path.
            if (this.prefs.getBoolean("euqalflag", false)) {
                VLog.d(TAG, "restoreDisplay: result ==  " + this.prefs.getString("result", ""));
                insertProcess(this.prefs.getString("result", null), false);
                setState(CalculatorState.INPUT);
            } else {
                VLog.d(TAG, "restoreDisplay: editStr == " + this.prefs.getString("editStr", ""));
                insertProcess(this.prefs.getString("editStr", null), false);
            }
            if (!this.prefs.getBoolean("IS_CALCULATOR_UPDATE", false) && !this.prefs.getBoolean("euqalflag", false)) {
                this.prefsEditor.putBoolean("IS_CALCULATOR_UPDATE", true);
                this.prefsEditor.commit();
            }
            // A saved memory recall result resumes evaluation in the result view and lights the
            // memory indicator.
            if (!TextUtils.isEmpty(this.prefs.getString("mcmrResult", ""))) {
                this.resultView.resumeEvaluation();
                setMemoryIndicator(true);
            }
        }
        updateAngleVisibility(this.formulaView.getTextString());
        updateResultDisplay(this.formulaView.getTextString());
    }

    /**
     * Undoes the scale and slide left by a result animation. Focus moves to the formula only when
     * accessibility is off; with accessibility on it is cleared instead, so a screen reader is not
     * pulled onto the formula after each result.
     */
    private void resetResultTransform() {
        this.resultView.setScaleX(1.0F);
        this.resultView.setScaleY(1.0F);
        this.resultView.setTranslationX(0.0F);
        this.resultView.setTranslationY(0.0F);
        if (CalculatorUtils.isAccessibilityEnabled(this.context)) {
            this.formulaView.clearFocus();
        } else {
            this.formulaView.requestFocus();
        }
    }

    /**
     * Stores the inverse of the current foldable state, so the next initViews always finds a
     * mismatch and can restore the permission dialog if "DIALOG_SHOW" records it as open.
     */
    private void saveScreenState() {
        this.prefsEditor.putBoolean("ScreenAsPad", !CalculatorUtils.isFoldableDevice(this.context));
        Dialog dialog = this.permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            this.prefsEditor.putBoolean("DIALOG_SHOW", true);
        } else {
            this.prefsEditor.putBoolean("DIALOG_SHOW", false);
        }
        this.prefsEditor.commit();
    }

    public boolean isMemoryActive() {
        return this.memoryActive;
    }

    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * Persists which history panel was open and whether its clear dialog was showing. When the
     * ordinary keypad is active, the presence of the angle label decides the stored "DispalyID" (1
     * with a label, 0 without).
     */
    public void saveScreenDevice() {
        updateHistoryOpenState();
        VLog.d(TAG, "saveScreenDevice:   isHistoryOpen == " + this.historyOpenState);
        if (isScientificShown()) {
            this.prefsEditor.putBoolean("HistoryListOpen", this.historyOpenState);
            HistoryLayout layout = this.historyLayoutSci;
            this.prefsEditor.putBoolean("HISTORY_DIALOG_OPEN", layout != null && layout.isClearDialogShowing());
        } else {
            if (this.angleModeText == null) {
                this.prefsEditor.putInt("DispalyID", 0);
            } else {
                this.prefsEditor.putInt("DispalyID", 1);
            }
            this.prefsEditor.putBoolean("HistoryListOpen", this.historyOpenState);
            HistoryLayout layout = this.historyLayoutOrdinary;
            this.prefsEditor.putBoolean("HISTORY_DIALOG_OPEN", layout != null && layout.isClearDialogShowing());
        }
        this.prefsEditor.commit();
    }

    /**
     * What 1 is the delayed first-run restore posted by onResume. It performs the same steps as
     * the non-first-run path, then clears the first-run flag; onDestroy nulls the handler, which
     * makes this a no-op.
     */
    public void handleMessage(Message message) {
        if (this.handler == null) {
            return;
        }
        if (message.what == 1) {
            restoreDisplay();
            this.formulaView.setOnDisplayMemoryOperationsListener(this.memoryListener);
            this.resultView.requestLayout();
            BBKCalculatorApplication.setFirstRun(false);
        }
    }

    /**
     * Starts the equals animation: the state becomes ANIMATE, resultAnimating blocks late results,
     * the geometry is saved, and the input fade-out and result shrink start together. Both
     * animators are created once and reused until cancelAnimators nulls them.
     */
    public void playResultAnimation() {
        resultPending = true;
        if (animationPlaying) {
            return;
        }
        setState(CalculatorState.ANIMATE);
        this.resultAnimating = true;
        saveAnimationStartValues();
        if (this.inputFadeOutAnimator == null) {
            this.inputFadeOutAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            this.inputFadeOutAnimator.setDuration(300L);
            this.inputFadeOutAnimator.addListener(this);
            this.inputFadeOutAnimator.addUpdateListener(this);
        }
        this.inputFadeOutAnimator.start();
        if (this.resultShrinkAnimator == null) {
            this.resultShrinkAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            this.resultShrinkAnimator.setDuration(300L);
            this.resultShrinkAnimator.addListener(this);
            this.resultShrinkAnimator.addUpdateListener(this);
        }
        this.resultShrinkAnimator.start();
    }

    /**
     * A player that exists but is still loading counts as not loaded, so updateTonePlayer releases
     * it and starts a new one.
     */
    public boolean isTonePlayerLoaded() {
        AnimationHelper player = this.tonePlayer;
        return player != null && player.isReady();
    }

    /**
     * Called with true when a fold or configuration change starts. Screen and history state are
     * saved only while resumed, because a stopped activity has already saved through onPause.
     */
    public void setConfigurationInfo(boolean changing) {
        VLog.d(TAG, "setConfigurationInfo:  " + changing);
        this.configChanging = changing;
        if (changing && this.resumed) {
            saveScreenState();
            saveScreenDevice();
        }
    }

    /**
     * Reads the open flag from the visible keypad's panel; a missing panel counts as closed.
     */
    public void updateHistoryOpenState() {
        if (isScientificShown()) {
            HistoryLayout layout = this.historyLayoutSci;
            if (layout == null) {
                this.historyOpenState = false;
            } else {
                this.historyOpenState = layout.getHistoryListOpen();
            }
        } else {
            HistoryLayout layout = this.historyLayoutOrdinary;
            if (layout == null) {
                this.historyOpenState = false;
            } else {
                this.historyOpenState = layout.getHistoryListOpen();
            }
        }
    }

    /**
     * The state is stored as an enum ordinal, so reordering CalculatorState would restore the
     * wrong state from existing preferences. The engine restores its own expression except in
     * RESULT, where restoreDisplay retypes the saved result text instead.
     */
    public void restoreInstanceState() {
        setState(CalculatorState.values()[this.prefs.getInt("Calculator_display_state", CalculatorState.INPUT.ordinal())]);
        CharSequence chars = this.prefs.getString("Calculator_unprocessed_chars", null);
        if (chars != null) {
            this.unprocessedChars = chars.toString();
        }
        if (this.currentState != CalculatorState.RESULT) {
            this.engine.restoreInstanceState();
        }
        setInverseMode(this.prefs.getBoolean("Calculator_inverse_mode", false));
    }

    public void setLandscape() {
        setRequestedOrientation(0);
    }

    public void setPortrait() {
        setRequestedOrientation(1);
    }

    /**
     * Pastes clipboard text. A selection, a shown result or an empty expression clears everything
     * first. Otherwise a paste containing "." is rejected with a toast when the number around the
     * cursor already has a decimal point. The text is then split into InsertEntry items before
     * anything is applied, so a malformed function name shows the bad-paste toast and leaves the
     * expression as it was.
     */
    public void insertClipProcess(String text) {
        VLog.d(TAG, "insertClipProcess: start process = " + text);
        if (!TextUtils.isEmpty(text) && this.formulaView != null) {
            String process = text.replaceAll(",", "");
            int selectionStart = this.formulaView.getSelectionStart();
            int selectionEnd = this.formulaView.getSelectionEnd();
            SpannableStringBuilder builder = this.engine.getExpr(0L).toDisplayText(this.context);
            if (selectionStart != selectionEnd) {
                clearAll();
            } else if (this.currentState != CalculatorState.RESULT && builder != null) {
                String formula = builder.toString();
                if (!TextUtils.isEmpty(formula)) {
                    boolean containsDot = process.contains(".");
                    // The cursor is clamped into the displayed text before it is used as a
                    // substring index.
                    if (selectionStart > formula.length()) {
                        selectionStart = formula.length();
                    } else if (selectionStart < 0) {
                        selectionStart = 0;
                    }
                    String beforeCursor = formula.substring(0, selectionStart);
                    String afterCursor = formula.substring(selectionStart);
                    // When the text after the cursor is not a pure number, afterCursor is narrowed
                    // to the run of number characters and commas that starts at the cursor;
                    // beforeCursor is narrowed the same way to the run that ends at the cursor.
                    if (!FormulaUtils.isNumberText(afterCursor)) {
                        int next;
                        for (int i = selectionStart; i < formula.length(); i = next) {
                            next = i + 1;
                            if (!FormulaUtils.isNumberText(formula.substring(i, next)) && !",".equals(formula.substring(i, next))) {
                                break;
                            }
                            afterCursor = formula.substring(selectionStart, i);
                        }
                    }
                    if (!FormulaUtils.isNumberText(beforeCursor)) {
                        for (int i = selectionStart; i > 0; i--) {
                            int previous = i - 1;
                            if (!FormulaUtils.isNumberText(formula.substring(previous, i)) && !",".equals(formula.substring(previous, i))) {
                                break;
                            }
                            beforeCursor = formula.substring(previous, selectionStart);
                        }
                    }
                    VLog.d(TAG, "insertClipProcess:    startString end  = " + afterCursor);
                    VLog.d(TAG, "insertClipProcess:    endString end  = " + beforeCursor);
                    // The decimal check covers a formula that is one number, and each number next
                    // to the cursor, so a pasted "1.5" cannot give a number two decimal points.
                    if (containsDot && (FormulaUtils.isNumberText(formula) && formula.contains(".")
                            || FormulaUtils.isNumberText(afterCursor) && afterCursor.contains(".")
                            || FormulaUtils.isNumberText(beforeCursor) && beforeCursor.contains("."))) {
                        VLog.d(TAG, "insertClipProcess:contains(.)  invalid return");
                        CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                        return;
                    }
                }
            } else {
                clearAll();
            }
            VLog.d(TAG, "insertClipProcess: process ing  ==   " + process);
            // Entries are collected first and applied only after the whole text parses, so a late
            // parse error leaves the expression unchanged.
            ArrayList<InsertEntry> entries = new ArrayList<>();
            String pending = "";
            for (int i = 0; i < process.length(); i++) {
                int next = i + 1;
                String ch = process.substring(i, next);
                int keyId = KeyMapper.idForInsertSymbol(this.context, ch);
                // A character without a key of its own is added to pending, which builds up a
                // function name such as "sin" or "log" across characters.
                if (-1 == keyId) {
                    VLog.d(TAG, "insertClipProcess char " + ch + "have no id and str == " + pending);
                    pending = pending + ch;
                    if (!TextUtils.isEmpty(pending)) {
                        handled: {
                            // A trigonometric name followed by 'h': "h-1(" or "h−1(" (ASCII or
                            // Unicode minus) makes the inverse hyperbolic function and "h(" the
                            // plain hyperbolic one; anything else is a bad paste. The index skips
                            // the consumed suffix.
                            if (containsTrigonometric(pending)) {
                                int hEnd = i + 2;
                                if (process.length() >= hEnd && "h".equalsIgnoreCase(process.substring(next, hEnd))) {
                                    int inverseEnd = i + 4;
                                    String name;
                                    hyperbolic: {
                                        if (process.length() >= inverseEnd) {
                                            int minusEnd = i + 3;
                                            if ("-".equals(process.substring(hEnd, minusEnd))
                                                    || "\u2212".equals(process.substring(hEnd, minusEnd))) {
                                                int parenEnd = i + 5;
                                                if (process.length() >= parenEnd && "-1(".equals(process.substring(hEnd, parenEnd))) {
                                                    name = pending + process.substring(next, inverseEnd);
                                                    i += 2;
                                                    break hyperbolic;
                                                }
                                                CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                                                return;
                                            }
                                        }
                                        int parenEnd = i + 3;
                                        if (process.length() < parenEnd || !"(".equals(process.substring(hEnd, parenEnd))) {
                                            CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                                            return;
                                        }
                                        name = pending + process.substring(next, hEnd);
                                    }
                                    entries.add(new InsertEntry(name, KeyMapper.idForInsertSymbol(this.context, name), true));
                                    i += 2;
                                    break handled;
                                }
                            }
                            // A trigonometric name followed by a minus must continue as "-1(" to
                            // form the inverse function; a minus followed by anything else is a
                            // bad paste.
                            if (containsTrigonometric(pending)) {
                                int inverseEnd = i + 3;
                                if (process.length() >= inverseEnd) {
                                    int minusEnd = i + 2;
                                    if ("-".equals(process.substring(next, minusEnd)) || "\u2212".equals(process.substring(next, minusEnd))) {
                                        int parenEnd = i + 4;
                                        if (process.length() >= parenEnd && "-1(".equals(process.substring(next, parenEnd))) {
                                            String name = pending + process.substring(next, inverseEnd);
                                            entries.add(new InsertEntry(name, KeyMapper.idForInsertSymbol(this.context, name), true));
                                            i += 3;
                                            break handled;
                                        }
                                        CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                                        return;
                                    }
                                }
                            }
                            // A plain trigonometric name must be followed directly by "(".
                            if (containsTrigonometric(pending)) {
                                int length = process.length();
                                i += 2;
                                if (length < i || !"(".equals(process.substring(next, i))) {
                                    CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                                    return;
                                }
                                entries.add(new InsertEntry(pending, KeyMapper.idForInsertSymbol(this.context, pending), true));
                                pending = "";
                                i = next;
                                continue;
                            }
                            // "log" is accepted only as "log2(", and the index skips the "2(".
                            if ("log".equals(pending)) {
                                int parenEnd = i + 3;
                                if (process.length() < parenEnd || !"2(".equals(process.substring(next, parenEnd))) {
                                    CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                                    return;
                                }
                                entries.add(new InsertEntry(pending, KeyMapper.idForInsertSymbol(this.context, pending), true));
                                i += 2;
                            } else {
                                // "lg" and "ln" must be followed directly by "("; the parenthesis
                                // itself is left to the next pass, which maps it to a key.
                                if ("lg".equals(pending) || "ln".equals(pending)) {
                                    int length = process.length();
                                    i += 2;
                                    if (length < i || !"(".equals(process.substring(next, i))) {
                                        CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                                        return;
                                    }
                                    entries.add(new InsertEntry(pending, KeyMapper.idForInsertSymbol(this.context, pending), true));
                                    pending = "";
                                    i = next;
                                    continue;
                                }
                                // "e" must be followed by "^" to form the exponential function
                                // name.
                                if ("e".equals(pending)) {
                                    int length = process.length();
                                    i += 2;
                                    if (length < i || !"^".equals(process.substring(next, i))) {
                                        CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                                        return;
                                    }
                                    String name = pending + process.substring(next, i);
                                    entries.add(new InsertEntry(name, KeyMapper.idForInsertSymbol(this.context, name), true));
                                    pending = "";
                                    i = next;
                                    continue;
                                }
                                // An unknown prefix keeps building up; an unfinished name left at
                                // the end is rejected after the loop.
                                if (-1 == KeyMapper.idForInsertSymbol(this.context, pending)) {
                                    VLog.d(TAG, "insertClipProcess wait input  " + pending);
                                    continue;
                                }
                                entries.add(new InsertEntry(pending, KeyMapper.idForInsertSymbol(this.context, pending), true));
                            }
                        }
                        pending = "";
                    }
                } else {
                    VLog.d(TAG, "insertClipProcess char " + ch + "have id  and str == " + pending);
                    // A mapped character while a name is still unfinished means the name never
                    // matched, so the paste is rejected. Spaces are skipped rather than turned
                    // into keys.
                    if (!TextUtils.isEmpty(pending)) {
                        CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                        return;
                    }
                    if (!" ".equals(ch)) {
                        entries.add(new InsertEntry(ch, keyId, false));
                    }
                }
            }
            // Text that ends with an unfinished name is rejected as a whole, with nothing applied.
            if (!TextUtils.isEmpty(pending)) {
                VLog.d(TAG, "insertClipProcess invalid suffix " + pending);
                CalculatorUtils.showToast(this, R.string.toast_bad_paste);
                return;
            }
            VLog.d(TAG, "insertClipProcess process start ");
            // Entries are applied one at a time with a redisplay after each. The result is cleared
            // while the text is empty or only a number, and one evaluation runs at the end.
            for (InsertEntry entry : entries) {
                if (entry.isExplicit()) {
                    addExplicitKey(entry.getId());
                } else {
                    addKey(entry.getId());
                }
                refreshFormulaDisplay();
                setState(CalculatorState.INPUT);
                if (!this.formulaView.getTextString().isEmpty() && !CalculatorUtils.isDigitsOnly(this.formulaView.getTextString().replace(",", ""))) {
                    continue;
                }
                this.resultView.clearText();
            }
            if (hasUnprocessedChars()) {
                this.engine.touch();
            } else {
                tryEvaluate();
            }
            updateResultDisplay(this.formulaView.getTextString());
        }
    }

    /**
     * Types stored or recalled text into the expression one character at a time and applies keys
     * while it parses. Unlike insertClipProcess it shows no toast and keeps what was already typed
     * when a later part fails to map. wrapNegative wraps text containing a minus sign or an
     * exponent in parentheses unless a result is being restored.
     */
    public void insertProcess(String text, boolean wrapNegative) {
        VLog.d(TAG, "insertProcess: start process = " + text);
        if (!TextUtils.isEmpty(text) && this.formulaView != null) {
            String process = text.replaceAll(",", "");
            int selectionStart = this.formulaView.getSelectionStart();
            int selectionEnd = this.formulaView.getSelectionEnd();
            SpannableStringBuilder builder = this.engine.getExpr(0L).toDisplayText(this.context);
            int i = 0;
            if (selectionStart != selectionEnd) {
                clearAll();
            } else if (this.currentState != CalculatorState.RESULT && builder != null) {
                String formula = builder.toString();
                if (!TextUtils.isEmpty(formula)) {
                    boolean containsDot = process.contains(".");
                    if (selectionStart > formula.length()) {
                        selectionStart = formula.length();
                    } else if (selectionStart < 0) {
                        selectionStart = 0;
                    }
                    String beforeCursor = formula.substring(0, selectionStart);
                    String afterCursor = formula.substring(selectionStart);
                    if (!FormulaUtils.isNumberText(afterCursor)) {
                        int next;
                        for (int j = selectionStart; j < formula.length(); j = next) {
                            next = j + 1;
                            if (!FormulaUtils.isNumberText(formula.substring(j, next)) && !",".equals(formula.substring(j, next))) {
                                break;
                            }
                            afterCursor = formula.substring(selectionStart, j);
                        }
                    }
                    if (!FormulaUtils.isNumberText(beforeCursor)) {
                        for (int j = selectionStart; j > 0; j--) {
                            int previous = j - 1;
                            if (!FormulaUtils.isNumberText(formula.substring(previous, j)) && !",".equals(formula.substring(previous, j))) {
                                break;
                            }
                            beforeCursor = formula.substring(previous, selectionStart);
                        }
                    }
                    VLog.d(TAG, "insertProcess:    startString end  = " + afterCursor);
                    VLog.d(TAG, "insertProcess:    endString end  = " + beforeCursor);
                    if (containsDot && (FormulaUtils.isNumberText(formula) && formula.contains(".")
                            || FormulaUtils.isNumberText(afterCursor) && afterCursor.contains(".")
                            || FormulaUtils.isNumberText(beforeCursor) && beforeCursor.contains("."))) {
                        VLog.d(TAG, "insertProcess:contains(.)  return");
                        return;
                    }
                }
            } else {
                clearAll();
            }
            // The three characters checked are the Unicode minus sign U+2212, the ASCII hyphen and
            // the letter E; a match wraps the text, so "-5" enters as "(-5)" and keeps its sign
            // next to an operator.
            if (!this.restoringResult && wrapNegative && (process.indexOf(8722) >= 0 || process.indexOf(45) >= 0 || process.indexOf(69) >= 0)) {
                process = "(" + process + ")";
            }
            VLog.d(TAG, "insertProcess: process ing  ==   " + process);
            // pending builds up letters that have no key of their own until they form a function
            // name KeyMapper can map.
            String pending = "";
            for (; i < process.length(); i++) {
                int next = i + 1;
                String ch = process.substring(i, next);
                int keyId = KeyMapper.idForInsertSymbol(this.context, ch);
                handled: {
                    // A mapped character first flushes any finished pending name, with its
                    // hyperbolic, exponential or inverse suffix, and is then appended itself. A
                    // pending "x" is kept building instead.
                    if (-1 != keyId && !"x".equals(pending)) {
                        VLog.d(TAG, "insertProcess: str have id == " + pending);
                        if (!TextUtils.isEmpty(pending)) {
                            if (!containsTrigonometric(pending) || !"h".equalsIgnoreCase(process.substring(next, i + 2))) {
                                if ("e".equals(pending) && process.length() >= i + 2) {
                                    String name = pending + process.substring(next, i + 2);
                                    addKey(KeyMapper.idForInsertSymbol(this.context, name));
                                    pending = "";
                                    i = next;
                                } else if (containsTrigonometric(pending)) {
                                    int minusEnd = i + 2;
                                    VLog.d(TAG, "insertProcess: 22  - = " + process.substring(next, minusEnd));
                                    if (!TextUtils.isEmpty(pending)) {
                                        int inverseEnd = i + 3;
                                        if (process.length() >= inverseEnd && ("-".equals(process.substring(next, minusEnd))
                                                || "\u2212".equals(process.substring(next, minusEnd)))) {
                                            String name = pending + process.substring(next, inverseEnd);
                                            addKey(KeyMapper.idForInsertSymbol(this.context, name));
                                            pending = "";
                                            i = next;
                                        } else {
                                            addKey(KeyMapper.idForInsertSymbol(this.context, pending));
                                            pending = "";
                                        }
                                    } else {
                                        addKey(KeyMapper.idForInsertSymbol(this.context, pending));
                                        pending = "";
                                    }
                                } else {
                                    addKey(KeyMapper.idForInsertSymbol(this.context, pending));
                                    pending = "";
                                }
                            } else {
                                // A trigonometric name followed by 'h' becomes the hyperbolic
                                // function, and the index skips past the 'h'.
                                String name = pending + "h";
                                addKey(KeyMapper.idForInsertSymbol(this.context, name));
                                i += 2;
                                pending = "";
                            }
                        }
                        addKey(keyId);
                    } else {
                        // An unmapped character extends pending. An immediately following "(" is
                        // skipped, because function keys insert their own parenthesis.
                        pending = pending + ch;
                        if (!TextUtils.isEmpty(pending)) {
                            if (next < process.length() && "(".equals(process.substring(next, i + 2))) {
                                i = next;
                            }
                            // Trigonometric name plus 'h', optionally followed by a minus: the
                            // inverse hyperbolic name or the plain hyperbolic name is appended as
                            // an explicit key.
                            if (containsTrigonometric(pending)) {
                                int hEnd = i + 2;
                                if (process.length() >= hEnd) {
                                    int hStart = i + 1;
                                    if ("h".equalsIgnoreCase(process.substring(hStart, hEnd))) {
                                        int inverseEnd = i + 4;
                                        String name;
                                        if (process.length() >= inverseEnd && ("-".equals(process.substring(hEnd, i + 3))
                                                || "\u2212".equals(process.substring(hEnd, i + 3)))) {
                                            name = pending + process.substring(hStart, inverseEnd);
                                            i += 2;
                                        } else {
                                            name = pending + "h";
                                        }
                                        addExplicitKey(KeyMapper.idForInsertSymbol(this.context, name));
                                        i += 2;
                                        pending = "";
                                        break handled;
                                    }
                                }
                            }
                            // "e" is joined with the next character to form the exponential key
                            // name.
                            if ("e".equals(pending)) {
                                if (!TextUtils.isEmpty(pending)) {
                                    int caretStart = i + 1;
                                    i += 2;
                                    String name = pending + process.substring(caretStart, i);
                                    addExplicitKey(KeyMapper.idForInsertSymbol(this.context, name));
                                    i = caretStart;
                                    pending = "";
                                }
                            } else {
                                // Trigonometric name plus a minus forms the inverse function name.
                                if (containsTrigonometric(pending)) {
                                    int inverseEnd = i + 3;
                                    if (process.length() >= inverseEnd) {
                                        int minusStart = i + 1;
                                        int minusEnd = i + 2;
                                        if ("-".equals(process.substring(minusStart, minusEnd)) || "\u2212".equals(process.substring(minusStart, minusEnd))) {
                                            if (!TextUtils.isEmpty(pending)) {
                                                String name = pending + process.substring(minusStart, inverseEnd);
                                                addExplicitKey(KeyMapper.idForInsertSymbol(this.context, name));
                                                pending = "";
                                                i = minusStart;
                                            }
                                            break handled;
                                        }
                                    }
                                }
                                // Names that are not mapped yet keep building up; "log" is
                                // appended at once, and the index skips its "2(" suffix.
                                if (!"log".equals(pending)) {
                                    if (-1 == KeyMapper.idForInsertSymbol(this.context, pending)) {
                                        continue;
                                    }
                                    addExplicitKey(KeyMapper.idForInsertSymbol(this.context, pending));
                                } else {
                                    addExplicitKey(KeyMapper.idForInsertSymbol(this.context, pending));
                                    i += 2;
                                }
                                pending = "";
                            }
                        }
                    }
                }
                // Each pass redisplays and stays in INPUT, and clears the result while the text is
                // empty or only a number, so a retyped number does not echo itself in the result
                // line.
                refreshFormulaDisplay();
                setState(CalculatorState.INPUT);
                if (this.formulaView.getTextString().isEmpty() || CalculatorUtils.isDigitsOnly(this.formulaView.getTextString().replace(",", ""))) {
                    this.resultView.clearText();
                }
            }
            // One evaluation runs after the whole text is in, or the engine is only marked as
            // changed while unmapped text remains.
            if (hasUnprocessedChars()) {
                this.engine.touch();
            } else {
                tryEvaluate();
            }
        }
    }

    /**
     * Matches by substring against the localised function names, so "sinh" and "asin" count
     * through "sin"; null counts as no match.
     */
    public boolean containsTrigonometric(String text) {
        return text != null && (text.contains(this.context.getResources().getString(R.string.fun_tan))
                || text.contains(this.context.getResources().getString(R.string.fun_sin))
                || text.contains(this.context.getResources().getString(R.string.fun_cos))
                || text.contains(this.context.getResources().getString(R.string.fun_atan))
                || text.contains(this.context.getResources().getString(R.string.fun_asin))
                || text.contains(this.context.getResources().getString(R.string.fun_acos)));
    }

    /**
     * Only hides the label, INVISIBLE on foldables and GONE elsewhere; showing it is left to
     * showAngleLabel.
     */
    public void updateAngleVisibility(String text) {
        if (this.angleModeText != null && !containsTrigonometric(text) && this.angleModeText != null) {
            if (CalculatorUtils.isFoldableDevice(this.context)) {
                this.angleModeText.setVisibility(4);
            } else {
                this.angleModeText.setVisibility(8);
            }
        }
    }

    public boolean isScientificShown() {
        View sci = this.scientificKeyboard;
        return sci != null && sci.getVisibility() == 0;
    }

    /**
     * Only shows the label, and only when the text contains a trigonometric function, using the
     * engine's current angle mode for the text.
     */
    public void showAngleLabel(String text) {
        if (this.angleModeText != null && containsTrigonometric(text)) {
            TextView view = this.angleModeText;
            if (view != null) {
                view.setVisibility(0);
                if (this.engine.isDegreeMode(0L)) {
                    this.angleModeText.setText(this.degLabel);
                } else {
                    this.angleModeText.setText(this.radLabel);
                }
            }
        }
    }

    /**
     * On API 30 and later CalculatorUtils decides. Older versions call a hidden Activity method
     * through reflection, and a null result counts as not freeform.
     */
    public boolean isFreeformMode() {
        boolean freeform;
        if (Build.VERSION.SDK_INT >= 30) {
            freeform = CalculatorUtils.isFreeformWindow(this.context);
        } else {
            Object result = ReflectUtils.invokeMethod(this, "android.app.Activity", "isInVivoFreeformMode");
            if (result != null) {
                freeform = (Boolean) result;
            } else {
                freeform = false;
            }
        }
        VLog.d(TAG, "isWindowModeFreeForm\uff0cret = " + freeform);
        return freeform;
    }

    @Override
    public void onFoldStateChanged(boolean changing) {
        setConfigurationInfo(changing);
    }

    /**
     * Only the main expression (index 0) reports here; any other index is a programming error. The
     * state becomes ERROR and the result view receives the error string. errorState decides
     * whether it shows now or stays INVISIBLE until equals raises the flag, and the result view is
     * disabled, so evaluate can later go back to INPUT.
     */
    @Override
    public void onError(long index, int errorResId) {
        VLog.d(TAG, "onError: ");
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        VLog.d(TAG, "onError: " + this.currentState);
        setState(CalculatorState.ERROR);
        CalculatorState state = this.currentState;
        if (state == CalculatorState.EVALUATE) {
            this.resultView.onError(index, R.string.error);
        } else if (state != CalculatorState.INIT && state != CalculatorState.INIT_FOR_RESULT) {
            this.resultView.onError(index, R.string.error);
        } else {
            this.resultView.onError(index, R.string.error);
        }
        if (this.errorState) {
            this.resultView.setVisibility(0);
        } else {
            this.resultView.setVisibility(4);
        }
        this.resultView.setEnabled(false);
    }

    public void closeHistoryPanels() {
        if (this.historyLayoutOrdinary != null) {
            View ordinary = this.ordinaryKeyboard;
            if (ordinary != null && ordinary.getVisibility() == 0 && this.historyLayoutOrdinary.getHistoryListOpen()) {
                this.historyLayoutOrdinary.closeHistoryList(3);
            }
        }
        if (this.historyLayoutSci != null) {
            View sci = this.scientificKeyboard;
            if (sci != null && sci.getVisibility() == 0 && this.historyLayoutSci.getHistoryListOpen()) {
                this.historyLayoutSci.closeHistoryList(3);
            }
        }
    }

    @Override
    public void onConfigChanged() {
        updateLayoutPadding();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * A cancelled evaluation always leaves the user editing.
     */
    @Override
    public void onCancelled(long index) {
        setState(CalculatorState.INPUT);
    }

    @Override
    public void onRefresh(long index) {
        VLog.d(TAG, "onReevaluate: ");
    }

    /**
     * Results are ignored while a restored result or the equals animation is on screen. A formula
     * that is just a number clears the result instead of echoing it. Otherwise the value is shown,
     * and any state except INPUT, INIT or ERROR finalises it through onResultAvailable, animated
     * only from EVALUATE. RESULT and INIT_FOR_RESULT count as already-shown results.
     */
    @Override
    public void onEvaluate(long index, int initDisplayPrecision, int msd, int leastDigitPos, String truncatedWholeNumber) {
        VLog.d(TAG, "onEvaluate: ");
        if (index != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        if (!this.restoringResult && !this.resultAnimating) {
            if (!FormulaUtils.isNumberText(this.formulaView.getTextString())) {
                this.resultView.setEnabled(true);
                this.resultView.onEvaluate(index, initDisplayPrecision, msd, leastDigitPos, truncatedWholeNumber);
                VLog.d(TAG, "onEvaluate: mCurrentState: " + this.currentState);
                CalculatorState state = this.currentState;
                if (state != CalculatorState.INPUT && state != CalculatorState.INIT && state != CalculatorState.ERROR) {
                    onResultAvailable(state == CalculatorState.EVALUATE, state == CalculatorState.INIT_FOR_RESULT || state == CalculatorState.RESULT);
                }
            } else {
                this.resultView.clearText();
            }
            // After the older-preferences restore retyped a last result ("euqalflag"), the first
            // evaluation blanks the result line and records the one-time step as done.
            if (!this.prefs.getBoolean("IS_CALCULATOR_UPDATE", false) && this.prefs.getBoolean("euqalflag", false)) {
                this.resultView.setTextString("");
                this.prefsEditor.putBoolean("IS_CALCULATOR_UPDATE", true);
                this.prefsEditor.commit();
            }
            return;
        }
        VLog.d(TAG, "onEvaluate: isResultState true return");
    }

    /**
     * Synchronous save, called from onPause and before a split-screen rebuild. In result states
     * only the displayed text is stored (as "result"); otherwise the engine saves its own
     * expression. The state is stored as an ordinal, and the inverse mode is taken from the
     * button's selected flag.
     */
    public void saveCalculatorState() {
        if (this.formulaView.getTextString() != null && !TextUtils.isEmpty(this.formulaView.getTextString())) {
            this.prefsEditor.putBoolean("hasMessage", true);
        } else {
            this.prefsEditor.putBoolean("hasMessage", false);
        }
        CalculatorState state = this.currentState;
        if (state != CalculatorState.RESULT && state != CalculatorState.INIT_FOR_RESULT) {
            this.engine.saveData(0L);
        } else {
            this.prefsEditor.putString("result", this.formulaView.getTextString());
        }
        this.prefsEditor.putInt("Calculator_display_state", this.currentState.ordinal());
        this.prefsEditor.putString("Calculator_unprocessed_chars", this.unprocessedChars);
        if (this.inverseButton != null) {
            this.prefsEditor.putBoolean("Calculator_inverse_mode", this.inverseButton.isSelected());
        }
        this.prefsEditor.commit();
        this.engine.refreshDatabase();
    }

    /**
     * Records which keypad is visible (0 ordinary, 1 scientific), unless a configuration change is
     * under way, in which case the value saved by saveScreenDevice stands.
     */
    public void saveDisplayId() {
        VLog.d(TAG, "SaveDispalyID");
        if (!this.configChanging) {
            View ordinary = this.ordinaryKeyboard;
            if (ordinary != null) {
                if (ordinary.getVisibility() == 0) {
                    this.prefsEditor.putInt("DispalyID", 0);
                } else {
                    this.prefsEditor.putInt("DispalyID", 1);
                }
                this.prefsEditor.commit();
            }
        }
    }

    /**
     * Appends with no state handling, unlike addKeyToExpr. It is used while retyping stored or
     * pasted text, where the callers have already set the state.
     */
    public void addKey(int keyId) {
        this.engine.append(keyId, this.formulaView.isCursorVisible() ? this.formulaView.getSelectionStart() : this.formulaView.getText().length(), this.formulaView);
        if (!this.formulaView.isCursorVisible()) {
            this.formulaView.setCursorVisible(true);
            this.formulaView.setSelection(this.formulaView.getText().length());
        }
    }

    /**
     * Inserts the memory value at the cursor unless that would join it to a neighbouring digit.
     * For example, "12+" with the cursor at 3 (the end) checks '+', not a digit, so the value is
     * inserted; "12" with the cursor at 2 checks '2' and returns. A selection or an empty formula
     * skips the check.
     */
    public void appendResultToFormula() {
        String memoryText = this.engine.formatMainResult(this.formulaView.getSelectionStart(), this.engine.getMemoryIndex());
        String textString = this.formulaView.getTextString();
        if (!TextUtils.isEmpty(textString) && this.formulaView.getSelectionStart() == this.formulaView.getSelectionEnd()) {
            int selectionStart = this.formulaView.getSelectionStart();
            if (selectionStart != 0 && selectionStart < textString.length()) {
                if (TextUtils.isDigitsOnly(textString.substring(selectionStart - 1, selectionStart))
                        || TextUtils.isDigitsOnly(textString.substring(selectionStart, selectionStart + 1))) {
                    return;
                }
            } else if (selectionStart == textString.length()) {
                if (TextUtils.isDigitsOnly(textString.substring(selectionStart - 1, selectionStart))) {
                    return;
                }
            } else if (selectionStart != 0
                    || TextUtils.isDigitsOnly(textString.substring(selectionStart, selectionStart + 1))) {
                return;
            }
        }
        // Goes through insertProcess with no negative wrapping, then moves the cursor to the end
        // of the formula.
        insertProcess(memoryText, false);
        this.formulaView.setSelection(this.formulaView.length());
    }

    /**
     * Cancels and nulls all four result animators, so the next animation builds fresh ones.
     * onAnimationEnd calls it after every end.
     */
    public void cancelAnimators() {
        ValueAnimator animator = this.resultShrinkAnimator;
        if (animator != null) {
            animator.cancel();
            this.resultShrinkAnimator = null;
        }
        ValueAnimator animator1 = this.inputFadeOutAnimator;
        if (animator1 != null) {
            animator1.cancel();
            this.inputFadeOutAnimator = null;
        }
        ValueAnimator animator2 = this.resultGrowAnimator;
        if (animator2 != null) {
            animator2.cancel();
            this.resultGrowAnimator = null;
        }
        ValueAnimator animator3 = this.inputFadeInAnimator;
        if (animator3 != null) {
            animator3.cancel();
            this.inputFadeInAnimator = null;
        }
    }

    /**
     * Ringer modes 0 (silent) and 1 (vibrate) suppress the tone; only normal mode plays it.
     */
    public void playTone(int toneId) {
        if (this.tonePlayer != null) {
            int ringerMode = ((AudioManager) this.context.getSystemService("audio")).getRingerMode();
            if (ringerMode != 0 && ringerMode != 1) {
                this.tonePlayer.play(toneId);
            } else {
                VLog.e(TAG, "playTone  ringerMode return ");
            }
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    /**
     * The end of the shrink is where a result becomes the formula: the result text moves into the
     * formula with the cursor after it, the result view is emptied and put back to its saved
     * geometry, and the state becomes RESULT. The ends of the grow and fade-in animations restore
     * their views' saved geometry. Every end clears animationPlaying and cancels and nulls all
     * four animators.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        isResultAnimating = false;
        this.resultView.setScaleY(1.0F);
        if (animator == this.resultShrinkAnimator) {
            this.formulaView.setAlpha(1.0F);
            String textString = this.resultView.getTextString();
            // The accessibility description is set from the same text so screen readers read the
            // result in spoken form.
            this.formulaView.setText(formatSuperscript(textString).toString());
            this.formulaView.setContentDescription(CalculatorUtils.toAccessibleText(this, textString));
            this.formulaView.setSelection(textString.length());
            this.resultView.setText("");
            this.formulaView.setY(inputY);
            this.resultView.setY(resultY);
            this.resultView.getLayoutParams().height = resultHeight;
            this.resultView.setTextSize(0, resultTextSize);
            this.resultView.setScaleX(1.0F);
            this.resultView.setScaleY(1.0F);
            this.resultView.setTextColor(this.resultColor);
            setState(CalculatorState.RESULT);
            this.formulaView.clearFocus();
            this.formulaView.requestFocus();
        } else if (animator == this.resultGrowAnimator) {
            this.resultView.setAlpha(1.0F);
            this.resultView.setY(resultY);
            this.resultView.getLayoutParams().height = resultHeight;
            this.resultView.setTextSize(0, resultTextSize);
            this.resultView.setScaleX(1.0F);
            this.resultView.setScaleY(1.0F);
            this.resultView.setTextColor(this.resultColor);
            VLog.d(TAG, "mResultText-->" + this.resultView);
        } else if (animator == this.inputFadeInAnimator) {
            this.formulaView.setAlpha(1.0F);
            this.formulaView.setSelection(this.formulaView.getText().length());
            this.formulaView.setY(inputY);
            this.formulaView.getLayoutParams().height = inputHeight;
            this.formulaView.setTextSize(0, inputTextSize);
            this.formulaView.setTextColor(this.inputColor);
        }
        animationPlaying = false;
        cancelAnimators();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    /**
     * Computes the slide distances once per run from the captured geometry. For the shrink, the
     * target text size is the size the formula would use for the result text, the scaled height is
     * the result height times the font-height ratio, and resultPadding centres that height in the
     * input box. Example: result height 200, input height 120, font heights 40 and 80 give a
     * scaled height of 100 and padding 10.
     */
    @Override
    public void onAnimationStart(Animator animator) {
        if (animator == this.resultShrinkAnimator) {
            float textSize = inputTextSize = this.formulaView.fitTextSize(this.resultView.getTextString());
            float inputFontHeight = CalculatorUtils.getTextHeight(this.context, textSize);
            float resultFontHeight = CalculatorUtils.getTextHeight(this.context, resultTextSize);
            float scaledHeight = resultHeight * inputFontHeight / resultFontHeight;
            this.resultPadding = (inputHeight - scaledHeight) / 2.0F;
            if (CalculatorUtils.isFreeformWindow(this.context)) {
                this.resultSlide = resultY - inputY - (inputFontHeight - resultFontHeight) / 0.3F;
            } else {
                // With those numbers the slide is resultY + 200 - (inputY + 120 - 10), which moves
                // the result's bottom edge to the padded bottom of the input line.
                this.resultSlide = resultY + resultHeight - (inputY + inputHeight - this.resultPadding);
            }
        } else if (animator == this.resultGrowAnimator) {
            // The grow starts from the input line's position and size and expands back to the
            // result's saved geometry.
            this.resultView.setY(inputY);
            this.resultView.setTextSize(0, inputTextSize);
            float inputFontHeight = CalculatorUtils.getTextHeight(this.context, inputTextSize);
            float resultFontHeight = CalculatorUtils.getTextHeight(this.context, resultTextSize);
            // inputPadding is half the gap between the input height scaled up to the result font
            // and the result height; for example, input height 120, fonts 40 and 80 and result
            // height 200 give (240 - 200) / 2 = 20.
            this.inputPadding = (inputHeight * resultFontHeight / inputFontHeight - resultHeight) / 2.0F;
            if (CalculatorUtils.isFreeformWindow(this.context)) {
                float startY = inputY;
                float halfResultFont = resultFontHeight / 2.0F;
                this.resultAnimY = startY + halfResultFont;
                this.inputSlide = resultY + resultHeight + this.inputPadding - (startY + inputHeight) - (inputFontHeight / 2.0F - halfResultFont) * 9.2F;
            } else {
                this.inputSlide = resultY + resultHeight + this.inputPadding - (inputY + inputHeight);
            }
        }
    }

    /**
     * Every animator runs from 0 to 1, and fraction is that value. The shrink moves scale linearly
     * from 1 to inputTextSize / resultTextSize; for example 40/80 at fraction 0.5 gives 0.75.
     * Colours swap at the halfway point. The grow does the reverse and also grows the layout
     * height from the input height toward the result height. Each frame marks an animation as
     * playing.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        float startY = inputY;
        int height = inputHeight;
        float inputBottom = startY + height;
        if (animator == this.resultShrinkAnimator) {
            float scale = (inputTextSize / resultTextSize - 1.0F) * fraction + 1.0F;
            this.resultView.setTextColor(fraction > 0.5 ? this.inputColor : this.resultColor);
            this.resultView.setY(resultY - fraction * this.resultSlide);
            this.resultView.setPivotX(this.resultView.getWidth());
            this.resultView.setPivotY(this.resultView.getHeight());
            this.resultView.setScaleX(scale);
            this.resultView.setScaleY(scale);
        } else if (animator == this.inputFadeOutAnimator) {
            // The formula fades out while moving upward by up to its own bottom edge, leaving room
            // for the result sliding in.
            this.formulaView.setAlpha(1.0F - fraction);
            this.formulaView.setY(inputY - fraction * inputBottom);
        } else if (animator == this.resultGrowAnimator) {
            int newHeight = (int) (height + heightDifference() * fraction);
            float scale = (resultTextSize / inputTextSize - 1.0F) * fraction + 1.0F;
            if (isFreeformMode()) {
                this.resultView.setY(this.resultAnimY + fraction * this.inputSlide);
            } else {
                this.resultView.setY(inputY + fraction * this.inputSlide);
            }
            this.resultView.setPivotX(this.resultView.getWidth());
            this.resultView.setPivotY(this.resultView.getHeight());
            this.resultView.setScaleX(scale);
            this.resultView.setScaleY(scale);
            this.resultView.setTextColor(fraction > 0.5 ? this.resultColor : this.inputColor);
            this.resultView.getLayoutParams().height = newHeight;
        } else if (animator == this.inputFadeInAnimator) {
            // The formula fades back in and its Y runs from minus its height up to the captured
            // bottom edge minus its height.
            this.formulaView.setAlpha(fraction);
            this.formulaView.setY(fraction * inputBottom - inputHeight);
        }
        animationPlaying = true;
    }

    /**
     * Back closes an open history panel first; only a second press finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isHistoryListOpen()) {
            closeHistoryPanels();
        } else {
            finish();
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
    }

    /**
     * The theme must be applied before super.onCreate so the window picks it up. The layout is
     * chosen by freeform, then split screen (foldable or normal), then foldable, then phone. A
     * second, detached copy of the same layout is inflated into rootView for KeyMapper and as the
     * fallback button source. The separators are read before initViews because the decimal key
     * icon depends on them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        ThemeUtils.applyThemeToActivity(this);
        if (!CalculatorUtils.isMaterialYouEnabled(this)) {
            setTheme(R.style.CalculatorTheme);
        }
        super.onCreate(bundle);
        VLog.d(TAG, "onCreate savedInstanceState = " + bundle);
        this.context = this;
        Intent intent = getIntent();
        try {
            this.fromKeyguard = intent.getBooleanExtra("isFromKeyguard", false);
        } catch (ActivityNotFoundException e) {
            VLog.e(TAG, "get isFromKeyguard error : " + e.getMessage());
        }
        // Launched from the lock screen, the activity asks to be shown over the keyguard;
        // screenReceiver drops that request when the screen turns off.
        if (this.fromKeyguard) {
            setShowWhenLocked(true);
        }
        this.keyguardManager = (KeyguardManager) this.context.getSystemService("keyguard");
        VLog.d(TAG, "onCreate()  isFromKeyguard: " + this.fromKeyguard + " isKeyguardLocked: " + this.keyguardManager.isKeyguardLocked());
        // The engine is an application-wide instance, so its expression survives activity
        // recreation; only the memory listener is rebound here.
        this.engine = CalculatorEngine.getInstance(getApplicationContext());
        this.engine.setCallback(this.engineMemoryListener);
        this.clipboardManager = (ClipboardManager) this.context.getSystemService("clipboard");
        VLog.d(TAG, "onCreateView: isInMultiWindowMode == " + isInMultiWindowMode() + ", isWindowModeFreeForm():" + isFreeformMode());
        multiWindowMode = isInMultiWindowMode();
        freeformMode = isFreeformMode();
        // Freeform windows are locked to portrait.
        if (isFreeformMode()) {
            setRequestedOrientation(1);
        }
        initSoftInputMode();
        if (isFreeformMode()) {
            setContentView(R.layout.calculator_freeform);
            this.rootView = View.inflate(this.context, R.layout.calculator_freeform, null);
            // Runs the freeform usage report on the application's executor instead of the main
            // thread.
            BBKCalculatorApplication.getInstance().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    EventReporter.report("A790|10013", null);
                }
            });
        } else if (isInMultiWindowMode()) {
            if (CalculatorUtils.isFoldableDevice(this)) {
                setContentView(R.layout.calculator_fold_split);
                this.rootView = View.inflate(this.context, R.layout.calculator_fold_split, null);
            } else {
                setContentView(R.layout.calculator_split);
                this.rootView = View.inflate(this.context, R.layout.calculator_split, null);
            }
        } else if (CalculatorUtils.isFoldableDevice(this)) {
            setContentView(R.layout.calculator_fold);
            this.rootView = View.inflate(this.context, R.layout.calculator_fold, null);
        } else {
            setContentView(R.layout.calculator);
            this.rootView = View.inflate(this.context, R.layout.calculator, null);
        }
        // Assigned here from the current configuration; later rotations do not update it.
        this.portrait = 1 == getResources().getConfiguration().orientation;
        CalculatorUtils.decimalSeparator = CalculatorUtils.getDecimalSeparator2();
        CalculatorUtils.groupingSeparator = CalculatorUtils.getGroupingSeparator2();
        initViews();
        // The rotation observer listens through the application context's resolver and the
        // multi-task observer through this activity's; onDestroy unregisters each through the same
        // resolver it used.
        getApplicationContext().getContentResolver()
                .registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true, this.rotationObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_multi_task_mode"), false, this.multiTaskObserver);
        registerLocaleReceiver();
        registerScreenReceiver();
        // The listener is added only when the service exists, and onDestroy removes it under the
        // same check.
        AccessibilityManager systemService = (AccessibilityManager) getSystemService("accessibility");
        this.accessibilityManager = systemService;
        if (systemService != null) {
            systemService.addAccessibilityStateChangeListener(this.accessibilityListener);
        }
        reportStatusIfNeeded();
        // Registers this activity as the application's config-change listener; onDestroy
        // unregisters it by passing null.
        BBKCalculatorApplication.getInstance().setConfigChangeListener(this);
    }

    /**
     * Tears things down roughly in reverse order of setup: history panels are collapsed,
     * orientation is released when auto-rotate allows it, the tone player is released, the
     * observers are unregistered, handler callbacks are dropped and the handler nulled so
     * handleMessage becomes a no-op, the permission dialog and history panels are dismissed, and
     * the receivers and accessibility listener are removed.
     */
    @Override
    public void onDestroy() {
        VLog.d(TAG, "onDestroy: ");
        HistoryLayout layout = this.historyLayoutOrdinary;
        if (layout != null) {
            layout.collapseInstantly();
        }
        HistoryLayout layout1 = this.historyLayoutSci;
        if (layout1 != null) {
            layout1.collapseInstantly();
        }
        // Orientation goes back to unspecified only when auto-rotate is on, the window is not
        // freeform and rotation is allowed; otherwise the last requested orientation stays.
        if (Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation", 0) == 1 && !isFreeformMode() && ReflectUtils.isRotationAllowed()) {
            setRequestedOrientation(-1);
        }
        releaseTonePlayer();
        getApplicationContext().getContentResolver().unregisterContentObserver(this.rotationObserver);
        getContentResolver().unregisterContentObserver(this.multiTaskObserver);
        this.multiTaskObserver = null;
        // Pending first-run messages and the delayed auto-rotation runnable are both removed
        // before the handler is nulled.
        Handler messageHandler = this.handler;
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            this.handler.removeCallbacks(this.rotationRunnable);
            this.handler = null;
        }
        Dialog dialog = this.permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            this.permissionDialog.dismiss();
            this.permissionDialog = null;
        }
        this.rotationObserver = null;
        HistoryLayout layout2 = this.historyLayoutOrdinary;
        if (layout2 != null) {
            layout2.cancelAnimations();
            this.historyLayoutOrdinary.dismissClearDialog();
            this.historyLayoutOrdinary = null;
        }
        HistoryLayout layout3 = this.historyLayoutSci;
        if (layout3 != null) {
            layout3.cancelAnimations();
            this.historyLayoutSci.dismissClearDialog();
            this.historyLayoutSci = null;
        }
        BBKCalculatorApplication.getInstance().setConfigChangeListener(null);
        super.onDestroy();
        unregisterReceivers();
        AccessibilityManager manager = this.accessibilityManager;
        if (manager != null) {
            manager.removeAccessibilityStateChangeListener(this.accessibilityListener);
        }
        System.gc();
    }

    /**
     * Leaving split screen (outside multi-task mode) rebuilds the full-screen layout in place: it
     * saves exactly what onPause saves, swaps the content view, reruns initViews and both
     * restores, then refocuses the formula with a visible cursor. Entering split screen only
     * updates the static flag here.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        VLog.d(TAG, "onMultiWindowModeChanged, isInMultiWindowMode:" + isInMultiWindowMode);
        multiWindowMode = isInMultiWindowMode;
        if (!isInMultiWindowMode && !CalculatorUtils.isMultiTaskMode(this)) {
            // The save order matches onPause, so the restore calls below find the same preferences
            // they would after a normal pause.
            saveDisplayId();
            this.prefsEditor.putBoolean("result_state", this.restoringResult);
            this.prefsEditor.apply();
            CalculatorUtils.setRadFlag(this.context, !degreeMode);
            saveCalculatorState();
            saveErrorState(this.errorState);
            setContentView(CalculatorUtils.isFoldableDevice(this) ? R.layout.calculator_fold : R.layout.calculator);
            setRequestedOrientation(-1);
            initViews();
            restoreInstanceState();
            restoreDisplay();
            this.formulaView.requestFocus();
            this.formulaView.setFocusableInTouchMode(true);
            this.formulaView.setCursorVisible(true);
        }
    }

    /**
     * Saves the keypad choice, the restored-result flag, the angle mode, the expression and state,
     * and the error flag, and unregisters the display listener. Orientation is released unless the
     * rotate button has pinned it (debug flag) or the window is split.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveDisplayId();
        this.prefsEditor.putBoolean("result_state", this.restoringResult);
        this.prefsEditor.apply();
        VLog.d(TAG, "onPause: degMode = " + degreeMode);
        CalculatorUtils.setRadFlag(this.context, !degreeMode);
        saveCalculatorState();
        saveErrorState(this.errorState);
        DisplayManager manager = this.displayManager;
        if (manager != null) {
            manager.unregisterDisplayListener(this.displayListener);
        }
        if (!BBKCalculatorApplication.isDebug() && !isInMultiWindowMode()) {
            setRequestedOrientation(-1);
        }
    }

    /**
     * Restores the memory indicator, window flags, padding, tone player, display listener and
     * accessibility importance, then the saved state. On first run the display restore waits 100
     * ms and arrives through the handler as message 1; otherwise it runs at once. Auto-rotation is
     * scheduled 3 seconds later.
     */
    @Override
    public void onResume() {
        super.onResume();
        restoreMemoryIndicator();
        this.resumed = true;
        VLog.d(TAG, "onResume:  ");
        updateWindowFlags();
        updateLayoutPadding();
        updateTonePlayer();
        DisplayManager systemService = (DisplayManager) getSystemService("display");
        this.displayManager = systemService;
        if (systemService != null) {
            systemService.registerDisplayListener(this.displayListener, null);
        }
        updateAccessibilityImportance();
        // Must run before restoreDisplay, which branches on the state this sets from preferences.
        restoreInstanceState();
        if (BBKCalculatorApplication.isFirstRun()) {
            this.handler.sendEmptyMessageDelayed(1, 100L);
        } else {
            restoreDisplay();
            this.formulaView.setOnDisplayMemoryOperationsListener(this.memoryListener);
            BBKCalculatorApplication.setFirstRun(false);
        }
        scheduleAutoRotation(3000);
        // The check repeats on every resume, so the multi-window button stays hidden when the
        // service or OS check stops passing while the activity is in the background.
        if (!CalculatorUtils.isSmartMultiWindowAvailable(this) || !ReflectUtils.isOsMaxFour()) {
            View view = this.multiWindowButton;
            if (view != null) {
                view.setVisibility(8);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.resumed = false;
        VLog.d(TAG, "onStop:  ");
    }

    /**
     * topResumed is updated only below API 30; on newer versions it keeps its last value.
     */
    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        VLog.d(TAG, "onTopResumedActivityChanged:" + isTopResumedActivity);
        if (Build.VERSION.SDK_INT < 30) {
            if (isTopResumedActivity) {
                this.topResumed = true;
            } else {
                this.topResumed = false;
            }
        }
    }

    /**
     * Renders the engine's main expression and appends any unprocessed text in red. Flag 33 is
     * SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at the span's edges does not take on the red.
     */
    void refreshFormulaDisplay() {
        SpannableStringBuilder builder = this.engine.getExpr(0L).toDisplayText(this.context);
        VLog.d(TAG, "redisplayFormula: formula ==  insertProcess " + builder);
        String chars = this.unprocessedChars;
        if (chars != null) {
            builder.append(chars, this.errorSpan, 33);
        }
        this.formulaView.changeTextTo(builder);
    }

    /**
     * Live evaluation while typing: it runs only in INPUT, with a non-empty rendered expression,
     * and reports back through onEvaluate or onError.
     */
    public void tryEvaluate() {
        if (this.currentState == CalculatorState.INPUT && !TextUtils.isEmpty(this.engine.getExpr(0L).toDisplayText(this.context))) {
            this.engine.evaluateAndNotifyMain(0L, this, this.resultView);
        }
    }

    /**
     * Reads only the first clip item, trimmed and with commas removed. It returns null when there
     * is no clipboard service, no clip, no item or no text, and inflateMenu then leaves paste out.
     */
    public String getClipboardText() {
        ClipboardManager manager = this.clipboardManager;
        String text = null;
        if (manager != null) {
            ClipData primaryClip = manager.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                if (itemAt != null) {
                    CharSequence clipText = itemAt.getText();
                    if (clipText != null) {
                        text = clipText.toString().trim().replace(",", "");
                    }
                }
            }
        }
        return text;
    }

    /**
     * Reverses a shown result: the input fades back in while the result grows to full size. Unlike
     * playResultAnimation it does not change the state; deleteLast sets INPUT right after starting
     * it.
     */
    public void playReverseAnimation() {
        resultPending = true;
        if (animationPlaying) {
            return;
        }
        saveAnimationStartValues();
        if (this.inputFadeInAnimator == null) {
            this.inputFadeInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            this.inputFadeInAnimator.setDuration(300L);
            this.inputFadeInAnimator.addListener(this);
            this.inputFadeInAnimator.addUpdateListener(this);
        }
        this.inputFadeInAnimator.start();
        if (this.resultGrowAnimator == null) {
            this.resultGrowAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            this.resultGrowAnimator.setDuration(300L);
            this.resultGrowAnimator.addListener(this);
            this.resultGrowAnimator.addUpdateListener(this);
        }
        this.resultGrowAnimator.start();
    }

    public boolean isAlternatePortraitLayout() {
        return false;
    }

    /**
     * Mirrors the rule used in initViews: the formula zooms everywhere except freeform windows.
     */
    public boolean isZoomEnabled() {
        return !freeformMode;
    }

    public boolean isTopResumedState() {
        return this.topResumed;
    }

    /**
     * Checks only the panel of the visible keypad, the ordinary one first; when neither keypad is
     * visible the answer is false.
     */
    public boolean isHistoryListOpen() {
        if (this.historyLayoutOrdinary != null) {
            View ordinary = this.ordinaryKeyboard;
            if (ordinary != null && ordinary.getVisibility() == 0) {
                return this.historyLayoutOrdinary.getHistoryListOpen();
            }
        }
        if (this.historyLayoutSci != null && this.scientificKeyboard != null && this.scientificKeyboard.getVisibility() == 0) {
            return this.historyLayoutSci.getHistoryListOpen();
        }
        return false;
    }

    /**
     * The order is persisted: saveCalculatorState stores ordinal() and restoreInstanceState
     * indexes values() with it, so new states must be appended at the end.
     */
    private enum CalculatorState {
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
     * Rereads the decimal and grouping separators when the locale changes; only these static
     * fields are updated, and icons pick them up on the next initViews.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d(TAG, "onReceive: ");
            CalculatorUtils.decimalSeparator = CalculatorUtils.getDecimalSeparator2();
            CalculatorUtils.groupingSeparator = CalculatorUtils.getGroupingSeparator2();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference plus the
     * isFinishing check keep delayed messages from reaching a dead activity.
     */
    private static final class CalculatorHandler extends Handler {
        private WeakReference<Calculator> calculatorRef = null;

        private CalculatorHandler(Calculator calculator) {
            this.calculatorRef = new WeakReference<>(calculator);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Calculator calculator = this.calculatorRef.get();
            if (calculator != null && !calculator.isFinishing()) {
                calculator.handleMessage(message);
            }
        }
    }

    /**
     * Follows the auto-rotate setting: off requests unspecified (-1) and on requests the sensor
     * (4). It is created in the constructor with the activity's handler and reads the setting
     * through the weakly held activity's context.
     */
    final class RotationObserver extends ContentObserver {
        WeakReference<Calculator> calculatorRef;

        private RotationObserver(Calculator calculator) {
            super(Calculator.this.handler);
            this.calculatorRef = new WeakReference<>(calculator);
        }

        @Override
        public void onChange(boolean selfChange) {
            Calculator calculator = this.calculatorRef.get();
            if (calculator == null) {
                return;
            }
            if (Settings.System.getInt(calculator.context.getContentResolver(), "accelerometer_rotation", 0) == 0) {
                calculator.setRequestedOrientation(-1);
            } else {
                calculator.setRequestedOrientation(4);
            }
            super.onChange(selfChange);
        }
    }

    /**
     * Empty marker type; the memoryListener instance of it is handed to the formula view after
     * each display restore.
     */
    public interface MemoryOperationsListener {
    }
}
