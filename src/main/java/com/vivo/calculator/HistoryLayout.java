/*
 * Hosts the calculator's slide-in history panel: a list of past calculations, an empty-state view,
 * a clear-all footer and the toggle button that opens and closes them. The host calls initHistory
 * to wire the outside buttons and build the animators, initListView to set up the list, and then
 * initViews, which hangs listeners on that list. Opening and closing each run an AnimatorSet: a
 * fade-out of the toggle (and the memory key in narrow layouts), then a horizontal slide of the
 * panel with a fade-in. historyListOpen flips when that fade-out ends. New entries that arrive
 * while the panel is open, and a confirmed clear-all, are applied only when the close set
 * finishes. HistoryAdapter shows a private copy of the list with the last stored entry first, and
 * shows a date line only where the date changes.
 */
package com.vivo.calculator;

import app.calculator.report.StatisticsReporter;

import app.calculator.ui.FastClickListener;
import app.calculator.ui.HistoryManager;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.DateUtils;
import app.calculator.util.ReflectUtils;
import app.calculator.util.TalkBackUtils;

import app.vclick.VClickDrawable;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.calculator.keybord.ColorButton;
import com.vivo.calculator.keybord.ColorSelectButton;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import vivo.util.VLog;

public class HistoryLayout extends RelativeLayout {
    private final static String TAG = "BBKCalculator/HistoryLayout";
    /**
     * Set by bindContext from the constructor's Context, so the inflating context must be a
     * Calculator or the cast throws.
     */
    private Calculator activity = null;

    private LinearLayout historyPanel;
    private LinearLayout listContainer;
    private ValueAnimator slideOutAnimator;
    private ValueAnimator slideInAnimator;
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator fadeInAnimator;
    private AnimatorSet openAnimatorSet;
    private AnimatorSet closeAnimatorSet;

    private LinearLayout footerContainer; // 包含 Clear All 按钮
    private LinearLayout emptyView;       // 无记录文本
    /**
     * True while the panel counts as open; it changes at the end of the fade-out phase, not when
     * an animation starts.
     */
    private boolean historyListOpen = false;
    /**
     * Most recent list from HistoryManager; null until reloadData runs, and every visibility check
     * below treats null as "unknown" and leaves views as they are.
     */
    private ArrayList historyData;
    private ListView historyList;
    private Button clearButton;
    private com.torviria.widget.dialog.VDialog clearDialog;
    private VButton toggleButton;
    private ColorSelectButton mrView;
    private ColorButton delButton;
    /**
     * Shows its own clone of historyData, so reloadData must be called for new entries to appear.
     */
    private HistoryAdapter adapter = new HistoryAdapter();
    private String lastDateTime;
    private Map pendingData;
    /**
     * Entries received while the panel is open; the close set's end listener stores them all and
     * then empties this list.
     */
    private ArrayList pendingItems = new ArrayList();
    private Calculator calculator;
    /**
     * Set by scheduleReload and consumed by the close set's end listener: reloadWithData true
     * means the history is cleared, false means pendingItems are stored.
     */
    private boolean reloadScheduled = false;
    private boolean reloadWithData = false;
    /**
     * Measured size from onMeasure; 0 before the first measure, which makes the slide offset 0 and
     * drives the padding formulas to their clamp.
     */
    private int panelWidth;
    private int panelHeight;

    public boolean wasExpanded = false;

    public HistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindContext(context);
    }

    /**
     * Puts the panel into its closed state at once: in a narrow layout the memory key gets its
     * normal description and its selected state from calculator.isMemoryActive(), then
     * historyListOpen goes false and updateViews hides the panel and footer.
     */
    private void resetState() {
        if (!isWideLayout()) {
            if (mrView != null && mrView.getId() == R.id.memory) {
                mrView.setContentDescription(activity.getResources().getString(R.string.desc_memory_control_text));
                mrView.setSelect(calculator.isMemoryActive());
                mrView.setClearState(false);
                mrView.invalidate();
            }
        }

        this.historyListOpen = false;
        updateViews();
    }

    private void bindContext(Context ctx) {
        activity = (Calculator) ctx;
    }

    /**
     * Builds a 150 ms linear fade that drives the toggle's alpha, and the memory key's alpha on
     * non-foldable narrow layouts.
     */
    private ValueAnimator createAlphaAnimator(float startAlpha, float endAlpha) {
        PathInterpolator pathInterpolator = new PathInterpolator(0f, 0f, 1f, 1f);
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        fadeAnimator.setInterpolator(pathInterpolator);
        fadeAnimator.setDuration(150);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                if (!isWideLayout() && mrView != null && mrView.getId() == R.id.memory && !CalculatorUtils.isFoldableDevice(activity)) {
                    mrView.setAlpha(alpha);
                }
                toggleButton.setAlpha(alpha);
            }
        });
        // Only the fading-out instance (start above end) gets this end listener, so the
        // open/closed state flips once per set, between the fade-out and the slide.
        if(startAlpha > endAlpha){
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Closed when the fade-out ends, so this is an opening: show the "hide" icon
                    // and description, mark the panel open and make it visible before the slide
                    // brings it in.
                    if (!historyListOpen) {
                        toggleButton.setIcon(activity.getResources().getDrawable(R.drawable.btn_history_toggle_down));
                        toggleButton.setContentDescription(activity.getString(R.string.desc_history_toggler_hide));
                        if (!isWideLayout() && mrView != null && mrView.getId() == R.id.memory) {
                            mrView.setContentDescription(activity.getResources().getString(R.string.desc_memory_heap_expand));
                        }
                        historyListOpen = true;
                        updateViews();
                    } else {
                        toggleButton.setIcon(activity.getResources().getDrawable(R.drawable.btn_history_toggle));
                        toggleButton.setContentDescription(activity.getString(R.string.desc_history_toggler));
                        resetState();
                    }
                    cancelAnimations();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        return fadeAnimator;
    }

    /**
     * Slide-out runs 1 to 0 over 350 ms and brings the panel in from the left; slide-in runs 0 to
     * 1 over 250 ms and moves it away. Only the 0 to 1 slide gets the listener that parks the
     * panel off-screen.
     */
    private void createAnimators() {
        slideOutAnimator = createSlideAnimator(1f, 0f, 350, true);
        slideInAnimator = createSlideAnimator(0f, 1f, 250, false);
        fadeOutAnimator = createAlphaAnimator(1.0f, 0.0f);
        fadeInAnimator = createAlphaAnimator(0.0f, 1.0f);
    }

    /**
     * Each set plays its fade-out first, then the slide together with the fade-in. Both sets hold
     * the same fadeInAnimator and fadeOutAnimator instances, so they must never run at the same
     * time; toggleHistoryList and onHistoryAreaClick check isRunning on both for this reason.
     */
    private void createAnimatorSets() {
        openAnimatorSet = new AnimatorSet();
        openAnimatorSet.play(slideOutAnimator).with(fadeInAnimator).after(fadeOutAnimator);
        closeAnimatorSet = new AnimatorSet();
        closeAnimatorSet.play(slideInAnimator).with(fadeInAnimator).after(fadeOutAnimator);
        closeAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A confirmed clear-all waits until the panel has slid away, then empties the
                // stored history and reloads the adapter.
                if (reloadScheduled && reloadWithData) {
                    HistoryManager.getInstance(activity).clearHistory();
                    reloadData();
                }
                // Entries that arrived while the panel was open are stored in arrival order, and
                // one refresh updates the list and empty state.
                if (reloadScheduled && !reloadWithData && pendingData != null) {
                    for (Object item : pendingItems) {
                        HistoryManager.getInstance(activity).addHistory((Map) item);
                    }
                    reloadAndRefresh();
                }
                // The flags and queue are reset on every close, so a later close without new work
                // does nothing here.
                pendingItems.clear();
                reloadScheduled = false;
                reloadWithData = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * On confirm the positive handler plays a tone, schedules a clearing reload and closes the
     * panel with close reason 1, so the history is emptied by the close set's end listener and not
     * while the list is on screen.
     */
    private void createClearDialog() {
        clearDialog = new VDialogBuilder(activity, -10)
                .u(R.string.clean_history_title)
                .z(R.string.dlg_positive, (dialog, which) -> {
                    VLog.d(TAG, "ConfirmDialog click PositiveButton");
                    VLog.d("BBKCalculator/HistoryLayout", "index:" + 5);
                    activity.playTone(5);
                    scheduleReload(true);
                    closeHistoryList(1);
                })
                .x(R.string.dlg_cancel, null)
                .a();
    }

    /**
     * Both directions share this update logic and differ only in curve, duration and the end
     * listener.
     */
    private ValueAnimator createSlideAnimator(float start, float end, int duration, boolean closeAnim) {
        PathInterpolator pathInterpolator ;
        if (closeAnim) {
            pathInterpolator = new PathInterpolator(0.2f, 0.45f, 0.32f, 1f);
        } else {
            pathInterpolator = new PathInterpolator(0.40f, 0.01f, 0.63f, 0.87f);
        }
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(start, end);
        slideAnimator.setInterpolator(pathInterpolator);
        slideAnimator.setDuration(duration);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // x = baseX - panelWidth * position. With panelWidth 1080, position 1 puts the
                // panel 1080 px left of baseX, out of view; position 0 puts it at baseX. The
                // delete key fades inversely and is fully opaque when the panel is fully in.
                float position = (float) animation.getAnimatedValue();
                float baseX = CalculatorUtils.dpToPx(activity, 0);
                historyPanel.setX(baseX - panelWidth * position);
                footerContainer.setX(baseX - panelWidth * position);
                if (delButton != null) {
                    delButton.setAlpha(1 - position);
                }
                invalidate();
            }
        });

        // True only for the closing slide (0 to 1).
        if (start < end) {
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Re-shows the panel for the whole slide-away, because updateViews may already
                    // have hidden it when the fade-out ended.
                    historyPanel.setVisibility(VISIBLE);
                    footerContainer.setVisibility(VISIBLE);
                    if (historyData != null) {
                        if (historyData.isEmpty()) {
                            emptyView.setVisibility(VISIBLE);
                            historyList.setVisibility(GONE);
                            clearButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                            clearButton.setTextAppearance(R.style.Widget_NoClear);
                        }
                    }
                    // historyListOpen is already false at this point in a close, so a non-empty
                    // list shows the list view and an active clear button.
                    if (historyData != null && !historyData.isEmpty() && !historyListOpen) {
                        emptyView.setVisibility(GONE);
                        historyList.setVisibility(VISIBLE);
                        clearButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                        clearButton.setTextAppearance(R.style.Widget_NoClear_Active);
                        updateEmptyTextColor();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Parks the panel and footer two widths to the left so nothing from them stays
                    // on screen once the slide ends.
                    historyPanel.setX(panelWidth * -2.0f);
                    footerContainer.setX(panelWidth * -2.0f);
                    historyPanel.setVisibility(INVISIBLE);
                    cancelAnimations();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        return slideAnimator;
    }

    /**
     * Taps on the result area or on the second result view close an open panel; either argument
     * may be null.
     */
    private void bindClickListeners(LinearLayout resultView, CalculatorResult secondOp) {
        if (resultView != null) {
            resultView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHistoryAreaClick();
                }
            });
        }
        if (secondOp != null) {
            secondOp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHistoryAreaClick();
                }
            });
        }
    }

    /**
     * Sends an accessibility event from the first visible row, if any rows are laid out.
     */
    private void announceFirstItem() {
        if (historyList.getChildCount() > 0 && historyList.getChildAt(0) != null) {
            historyList.getChildAt(0).sendAccessibilityEvent(8);
        }
    }

    /**
     * adapter.setItems ignores null, so a null list leaves the old rows in place. The list is then
     * scrolled back to position 0, which holds the last stored entry.
     */
    private void reloadData() {
        this.historyData = HistoryManager.getInstance(activity).getHistoryList();
        if (this.historyData == null) {
            VLog.d("BBKCalculator/HistoryLayout", "mHistoryData=null");
        }
        adapter.setItems(historyData);
        adapter.notifyDataSetChanged();
        if (historyList != null) {
            historyList.setSelection(0);
        }
    }

    /**
     * When open, shows the panel and footer and switches to the empty view only for an empty list.
     * When closed, hides both and puts the clear button back to its active style, so the next open
     * starts from that style.
     */
    private void updateViews() {
        if (historyListOpen) {
            historyPanel.setVisibility(VISIBLE);
            footerContainer.setVisibility(VISIBLE);
            if (historyData != null) {
                if (historyData.isEmpty()) {
                    emptyView.setVisibility(VISIBLE);
                    historyList.setVisibility(GONE);
                    clearButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    clearButton.setTextAppearance(R.style.Widget_NoClear);
                }
            }
            if (historyData != null && !historyData.isEmpty() && !historyListOpen) {
                emptyView.setVisibility(GONE);
                historyList.setVisibility(VISIBLE);
            }
        } else {
            historyPanel.setVisibility(INVISIBLE);
            footerContainer.setVisibility(INVISIBLE);
            clearButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            clearButton.setTextAppearance(R.style.Widget_NoClear_Active);
            updateEmptyTextColor();
        }
    }

    /**
     * Compares today's formatted date with the value from the previous call and stores today's
     * value. The first call compares against null and so returns true.
     */
    private boolean isDateChanged() {
        String nowDateTime = DateUtils.formatDate(System.currentTimeMillis());
        VLog.d("BBKCalculator/HistoryLayout", "DateTimeIsChanges: preDateTime === " + lastDateTime + ", nowDateTime : " + nowDateTime);
        boolean isChanged = !TextUtils.equals(lastDateTime, nowDateTime);
        lastDateTime = nowDateTime;
        return isChanged;
    }

    /**
     * Only sets flags; the work happens in the close set's end listener.
     */
    private void scheduleReload(boolean hasData) {
        reloadScheduled = true;
        reloadWithData = hasData;
        VLog.d("BBKCalculator/HistoryLayout", "scheduleNotifyHistoryDataChange " + reloadScheduled + " " + reloadWithData);
    }

    /**
     * Applies the disabled text colour to the clear button, using the dynamic-colour variant when
     * CalculatorUtils.isMaterialYouEnabled reports true.
     */
    private void updateEmptyTextColor() {
        if (clearButton != null) {
            if (CalculatorUtils.isMaterialYouEnabled(activity)) {
                clearButton.setTextColor(getResources().getColor(R.color.h_disable_text_color_with_monet));
            } else {
                clearButton.setTextColor(getResources().getColor(R.color.h_disable_text_color));
            }
        }
    }

    /**
     * The left padding is 0 in both orientations. The right padding comes from getPaddingRight in
     * portrait and from getPaddingRightLand in landscape.
     */
    private void updateHistoryPadding() {
        float scale = activity.getResources().getDisplayMetrics().density;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            if (historyPanel != null) {
                historyPanel.setPadding((int) (0.0f * scale), 0, paddingRight, 0);
            }
        } else {
            int paddingRight = getPaddingRightLand();
            if (historyPanel != null) {
                historyPanel.setPadding(0, 0, paddingRight, 0);
            }
        }
    }

    /**
     * Only closes, never opens, and ignores taps while either set is running.
     */
    private void onHistoryAreaClick() {
        if (!openAnimatorSet.isRunning() && !closeAnimatorSet.isRunning()) {
            if (historyListOpen) {
                closeHistoryList(2);
            }
        }
    }

    /**
     * Gives the clear-all footer the same right padding as the panel, so the two line up.
     */
    private void updateFooterPadding() {
        float scale = activity.getResources().getDisplayMetrics().density;
        LinearLayout footerLayout = findViewById(R.id.clear_all_container);
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int paddingRight = getPaddingRight();
            if (footerLayout != null) {
                footerLayout.setPadding((int) (0.0f * scale), 0, paddingRight, 0);
            }
        } else {
            int paddingRight = getPaddingRightLand();
            if (footerLayout != null) {
                footerLayout.setPadding(0, 0, paddingRight, 0);
            }
        }
    }

    /**
     * listContainer is taken by index (second child), not by id, so the child order in the layout
     * must keep it there.
     */
    private void getChildView() {
        historyPanel = findViewById(R.id.history_panel);
        listContainer = (LinearLayout) getChildAt(1);
    }

    /**
     * Landscape padding is (panelWidth - 284 dp) / 7, clamped at 0. With panelWidth 2400 and
     * density 3: (2400 - 852) / 7 = 221 px.
     */
    private int getPaddingRightLand() {
        float scale = activity.getResources().getDisplayMetrics().density;
        int paddingRight = (int) ((panelWidth - 20.0 * scale - 264.0 * scale) / 7.0);

        if (paddingRight < 0) {
            paddingRight = 0;
        }
        // In the layout with id R.id.slide the width-based value is replaced by a column-based
        // one: (screen width - 2 × side margin) divided by the total keypad column count, rounded
        // to 4 places, times the history padding column count. With 2000 px, a 100 px margin, 4 +
        // 2 columns and 1 padding column: 1800 / 6 × 1 = 300.
        if (getId() == R.id.slide) {
            int screenWidth;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            paddingRight = (int) ((float) divideScaled((screenWidth - getResources().getDimension(R.dimen.fold_history_left_right_margin) * 2), (getResources().getInteger(R.integer.main_keypad_span_column_size) + getResources().getInteger(R.integer.op_keypad_span_column_size)), 4) * getResources().getInteger(R.integer.history_padding_span_column_size));
        }
        VLog.d("BBKCalculator/HistoryLayout", "getPaddingRightLand: paddingRight === " + paddingRight);
        return paddingRight;
    }

    /**
     * Ignored while either set is running, so a fast double tap cannot start both sets. Closing
     * reports close reason 1; opening reports a statistics event.
     */
    private void toggleHistoryList() {
        VLog.d("BBKCalculator/HistoryLayout", "togeHistoryList isRunning1 = " + openAnimatorSet.isRunning() + " isRunning2 = " + closeAnimatorSet.isRunning());
        if (!openAnimatorSet.isRunning() && !closeAnimatorSet.isRunning()) {
            VLog.d("BBKCalculator/HistoryLayout", "togeHistoryList mHistoryListOpen = " + historyListOpen);
            if (historyListOpen) {
                closeHistoryList(1);
            } else {
                openHistoryList();
                StatisticsReporter.getInstance().reportEvent(13);
            }
        }
    }

    private void setCalculator(Calculator calculator) {
        this.calculator = calculator;
    }

    /**
     * On a locked keyguard the toggle first asks the system to dismiss it and toggles only if that
     * succeeds; a cancel or an error is only logged.
     */
    private void setHistoryToggleButton(VButton toggleBtn) {
        toggleButton = toggleBtn;
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VLog.d("BBKCalculator/HistoryLayout", "setmHistoryTogeButton onClick : ");
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager.isKeyguardLocked()) {
                    VLog.d("BBKCalculator/HistoryLayout", "requestDismissKeyguard");
                    keyguardManager.requestDismissKeyguard(calculator, new KeyguardManager.KeyguardDismissCallback() {
                        @Override
                        public void onDismissCancelled() {
                            VLog.d("BBKCalculator/HistoryLayout", "onDismissCancelled: ");
                        }

                        @Override
                        public void onDismissError() {
                            VLog.d("BBKCalculator/HistoryLayout", "onDismissError: ");
                        }

                        @Override
                        public void onDismissSucceeded() {
                            VLog.d("BBKCalculator/HistoryLayout", "onDismissSucceeded: ");
                            toggleHistoryList();
                        }
                    });
                } else {
                    toggleHistoryList();
                }
            }
        });
    }

    private void setMrView(ColorSelectButton mrView) {
        this.mrView = mrView;
    }

    /**
     * Cancels and drops all four animators. Once they are null, createAnimators has to run again
     * before the sets are rebuilt for fresh animations.
     */
    public void cancelAnimations() {
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
            slideOutAnimator = null;
        }
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            slideInAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
    }

    /**
     * Does nothing when already closed. The delete key is disabled before the set starts. An index
     * of -1 closes without reporting; any other value is reported as the close reason.
     */
    public void closeHistoryList(int index) {
        VLog.d(TAG, "closeHistoryList mHistoryListOpen " + historyListOpen);
        if (historyListOpen) {
            VLog.d(TAG, "mCloseHistoryAnimationSet.start()");
            if (delButton != null) {
                delButton.setEnabled(false);
            }
            closeAnimatorSet.start();
            if (index != -1) {
                StatisticsReporter.getInstance().reportCloseReason(index);
                StatisticsReporter.getInstance().reportEvent(70);
            }
        }
    }

    /**
     * Closes with no animation: dismisses the clear dialog, moves the list container back to
     * baseX, restores the toggle icon and hides the delete key. resetState then marks the panel
     * closed.
     */
    public void collapseInstantly() {
        if (historyListOpen) {
            if (clearDialog != null && clearDialog.isShowing()) {
                clearDialog.dismiss();
            }
            float startX = CalculatorUtils.dpToPx(activity, 0);
            listContainer.setX(startX);
            toggleButton.setIcon(activity.getResources().getDrawable(R.drawable.btn_history_toggle));
            resetState();
            if (delButton != null) {
                delButton.setEnabled(false);
                delButton.setAlpha(0);
            }
        }
    }

    /**
     * Converting through Double.toString keeps the decimal form, and the quotient is rounded
     * half-up to scale places, so divideScaled(10, 3, 4) gives 3.3333. A b of 0 makes
     * BigDecimal.divide throw ArithmeticException.
     */
    public double divideScaled(double a, double b, int scale) {
        BigDecimal bigDecimalA = new BigDecimal(Double.toString(a));
        BigDecimal bigDecimalB = new BigDecimal(Double.toString(b));
        BigDecimal quotient = bigDecimalA.divide(bigDecimalB, scale, BigDecimal.ROUND_HALF_UP);
        return quotient.doubleValue();
    }

    /**
     * Must run before any toggle, open or close call, because those use the animator sets built in
     * the last two steps.
     */
    public void initHistory(Calculator ctx, VButton toggleBtn, LinearLayout resultView, CalculatorResult secondOp, ColorSelectButton oneOp, ColorButton numberKey) {
        getChildView();
        setCalculator(ctx);
        setDelButton(numberKey);
        setHistoryToggleButton(toggleBtn);
        setMrView(oneOp);
        bindClickListeners(resultView, secondOp);
        createAnimators();
        createAnimatorSets();
    }

    /**
     * historyList must already be set by initListView, because an item listener is attached to it
     * here.
     */
    public void initViews() {
        clearButton = findViewById(R.id.clear_all_button);
        footerContainer = findViewById(R.id.clear_all_container);
        LayoutInflater inflater = LayoutInflater.from(activity);
        createClearDialog();
        clearButton.setOnClickListener(new FastClickListener() {
            @Override
            public void onFastClick(View v) {
                // Reads the stored list fresh instead of historyData, so the check sees entries
                // still queued in HistoryManager. An empty history or a finishing activity shows
                // no dialog.
                ArrayList historyData = HistoryManager.getInstance(activity).getHistoryList();
                if (historyData.isEmpty() || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                if (clearDialog != null && !clearDialog.isShowing()) {
                    clearDialog.show();
                    VLog.d(TAG, "mClearHistoryConfirmDialog.show.");
                } else {
                    createClearDialog();
                    clearDialog.show();
                    VLog.d(TAG, "mClearHistoryConfirmDialog.show.");
                }
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (historyData != null) {
                    if (position < historyData.size()) {
                        // Rows are shown last-entry-first, so row position p maps to index size -
                        // p - 1. With 5 entries, row 0 is index 4.
                        Map historyCurrentItem = (Map) historyData.get(historyData.size() - position - 1);
                        if (historyCurrentItem != null) {
                            String historyItem;
                            if (historyCurrentItem.containsKey("result")) {
                                historyItem = (String) historyCurrentItem.get("result");
                            } else {
                                historyItem = null;
                            }
                            if (historyItem != null) {
                                // Grouping commas are stripped from the result before it is passed
                                // to the calculator as input.
                                historyItem = historyItem.replace(",", "");
                                calculator.insertProcess(historyItem, true);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The list is set up only once; the empty-view lookups and the margin change below run on
     * every call.
     */
    public void initListView() {
        if (this.historyList == null) {
            LinearLayout progressBar = findViewById(R.id.progress_bar);
            ReflectUtils.setNightMode(progressBar, 0);
            historyList = findViewById(R.id.list);
            historyList.setSelector(android.R.color.transparent);
            historyList.setAdapter(adapter);
            historyList.setVerticalScrollBarEnabled(false);

            // Both hidden AbsListView methods are called through reflection. If a method is
            // missing or fails, the failure is logged and the list works without that behaviour.
            try {
                Method setHoldingModeEnabledMethod = AbsListView.class.getDeclaredMethod("setHoldingModeEnabled", boolean.class);
                setHoldingModeEnabledMethod.setAccessible(true);
                setHoldingModeEnabledMethod.invoke(historyList, false);
            } catch (Exception e) {
                VLog.d(TAG, "setHoldingModeEnabled FAIL");
            }

            try {
                Method setSpringEffectMethod = AbsListView.class.getDeclaredMethod("setSpringEffect", boolean.class);
                setSpringEffectMethod.setAccessible(true);
                setSpringEffectMethod.invoke(historyList, true);
            } catch (Exception e) {
                VLog.d(TAG, "setSpringEffect FAIL");
            }
        }

        emptyView = findViewById(R.id.no_history_wrapper);
        TalkBackUtils.removeTwoClickAction(emptyView);
        TextView emptyText = findViewById(R.id.no_history);
        // Zeroes the empty-text margins only on non-foldable devices with a display size above the
        // default, and only if the text is visible.
        if (!CalculatorUtils.isFoldableDevice(activity) && CalculatorUtils.isAboveDefaultDisplaySize() && emptyText != null) {
            if (emptyText.getVisibility() == VISIBLE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyText.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }
        }
    }

    public boolean isClearDialogShowing() {
        if (clearDialog != null) {
            return clearDialog.isShowing();
        }
        return false;
    }

    /**
     * A listContainer with 9 children counts as wide and one with 11 as narrow. Any other count
     * falls back to landscape orientation, and a missing container counts as narrow.
     */
    public boolean isWideLayout() {
        if (listContainer != null) {
            if (listContainer.getChildCount() == 9) {
                return true;
            }
            if (listContainer.getChildCount() == 11) {
                return false;
            }
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return false;
        }
    }

    /**
     * After reloading, an empty list shows the empty view. A non-empty list on a closed panel
     * shows the list and, 1000 ms later, fires the accessibility announcement for its first row.
     */
    public void reloadAndRefresh() {
        reloadData();
        if (historyData != null && historyData.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
            historyList.setVisibility(GONE);
            clearButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            clearButton.setTextAppearance(R.style.Widget_NoClear);
        }
        if (historyData != null && !historyData.isEmpty() && !historyListOpen) {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
                historyList.setVisibility(VISIBLE);
                clearButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                clearButton.setTextAppearance(R.style.Widget_NoClear_Active);
                updateEmptyTextColor();
                historyList.postDelayed(() -> announceFirstItem(), 1000);
            }
        }
    }

    /**
     * Does nothing when already open. A non-empty list is reloaded from storage only on the first
     * open or after the date has changed, because isDateChanged is not called for an empty or null
     * list. Padding and scroll are set before the set starts so the panel slides in already laid
     * out.
     */
    public void openHistoryList() {
        VLog.d(TAG, " openHistoryList");
        if (!historyListOpen) {
            if (delButton != null) {
                delButton.setEnabled(true);
            }
            if (historyData != null && !historyData.isEmpty() && isDateChanged()) {
                HistoryManager.getInstance(activity).loadHistory();
            }
            updateHistoryPadding();
            updateFooterPadding();
            if (historyList != null) {
                historyList.setSelection(0);
            }
            if (openAnimatorSet != null) {
                openAnimatorSet.start();
            }
        }
    }

    /**
     * Dismisses a showing dialog and drops it, so the next clear-all tap rebuilds it.
     */
    public void dismissClearDialog() {
        if (clearDialog != null) {
            if (clearDialog.isShowing()) {
                clearDialog.dismiss();
            }
            clearDialog = null;
        }
    }

    /**
     * While the panel is open, each new entry is held in pendingItems; they are all stored when
     * the close animation finishes.
     */
    public void setHistoryData(Map currentItem) {
        // When the panel is closed the entry is stored at once and the list is refreshed.
        if (historyListOpen) {
            pendingData = currentItem;
            pendingItems.add(currentItem);
            scheduleReload(false);
        } else {
            HistoryManager.getInstance(activity).addHistory(currentItem);
            reloadAndRefresh();
        }
    }

    public boolean getHistoryListOpen() {
        return historyListOpen;
    }

    /**
     * Portrait right padding: wide layouts use panelWidth / 4 - 60 dp, narrow ones panelWidth / 3
     * - 130 dp, clamped at 0. With panelWidth 1080 and density 3, wide gives 270 - 180 = 90 and
     * narrow gives 360 - 390 = -30, which becomes 0. The R.id.slide layout uses the same column
     * formula as getPaddingRightLand.
     */
    @Override
    public int getPaddingRight() {
        float scale = activity.getResources().getDisplayMetrics().density;
        int paddingRight;
        if (isWideLayout()) {
            paddingRight = (int) ((panelWidth - 0.0 * scale) / 4.0 - (60.0 * scale));
        } else {
            paddingRight = (int) ((panelWidth - 0.0 * scale) / 3.0 - (130.0 * scale));
        }
        if (paddingRight < 0) {
            paddingRight = 0;
        }
        if (getId() == R.id.slide) {
            int screenWidth;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            paddingRight = (int) ((float) divideScaled((screenWidth - getResources().getDimension(R.dimen.fold_history_left_right_margin) * 2), (getResources().getInteger(R.integer.main_keypad_span_column_size) + getResources().getInteger(R.integer.op_keypad_span_column_size)), 4) * getResources().getInteger(R.integer.history_padding_span_column_size));
        }
        VLog.d("BBKCalculator/HistoryLayout", "getPaddingRight: paddingRight === " + paddingRight);
        return paddingRight;
    }

    @Override
    public int getPaddingTop() {
        float scale = activity.getResources().getDisplayMetrics().density;
        // panelHeight / 6 - 60 dp, clamped at 0: with 1800 px and density 3, 300 - 180 = 120.
        int paddingTop = (int) ((float) panelHeight / 6.0 - (60.0 * scale));
        if (paddingTop < 0) {
            paddingTop = 0;
        }
        return paddingTop;
    }

    public void showClearDialog() {
        if (clearDialog != null) {
            clearDialog.show();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stores the sizes the parent offered, which the slide offset and padding formulas read
        // later.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        panelWidth = MeasureSpec.getSize(widthMeasureSpec);
        panelHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * The delete key starts disabled; openHistoryList enables it, and closing or collapsing
     * disables it again.
     */
    public void setDelButton(ColorButton delButton) {
        this.delButton = delButton;
        if (delButton != null) {
            delButton.setEnabled(false);
        }
    }

    private class HistoryAdapter extends BaseAdapter {
        private ArrayList items;

        public HistoryAdapter() {
        }

        /**
         * Keeps a shallow copy, so later changes to the manager's list do not reach the rows until
         * setItems is called again; null is ignored.
         */
        public void setItems(ArrayList items) {
            if (items != null) {
                this.items = (ArrayList) items.clone();
            }
        }

        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's ViewHolder when one is given. A new click background is set on every
         * bind.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.history_item, null);
                holder = new ViewHolder();
                holder.historyText = convertView.findViewById(R.id.history);
                holder.resultText = convertView.findViewById(R.id.result);
                holder.degradText = convertView.findViewById(R.id.degrad);
                holder.dateText = convertView.findViewById(R.id.date);
                holder.itemContainer = convertView.findViewById(R.id.container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemContainer.setBackground(new VClickDrawable(activity));
            String contentDescSB = "";
            String itemHistoryDate;
            if (items != null && items.size() > 0) {
                if(position > -1 && position < items.size()){
                    if (items.get(items.size() - 1 - position) != null) {
                        // Row position p reads entry size - 1 - p, the same mapping the item click
                        // uses. The angle-mode line is shown only when "degrad" is non-empty, with
                        // a Rad or Deg label.
                        String degrad = (String) ((Map) items.get(items.size() - 1 - position)).get("degrad");
                        itemHistoryDate = (String) ((Map) items.get(items.size() - 1 - position)).get("datetime");
                        if (degrad != null && !"".equals(degrad)) {
                            holder.degradText.setVisibility(View.VISIBLE);
                            holder.degradText.setText(degrad + " (" + ("Rad".equals(degrad) ? activity.getString(R.string.desc_history_mode_rad) : activity.getString(R.string.desc_history_mode_deg)) + ")");
                            if (CalculatorUtils.isMaterialYouEnabled(activity)) {
                                holder.degradText.setTextColor(activity.getColor(R.color.text_color_primary_with_monet));
                            } else {
                                holder.degradText.setTextColor(activity.getColor(R.color.text_color_primary));
                            }
                        } else {
                            holder.degradText.setVisibility(View.GONE);
                        }
                        holder.historyText.setText(CalculatorUtils.toLocalizedNumber((String) ((Map) items.get(items.size() - 1 - position)).get("history")));
                        holder.resultText.setText("=" + CalculatorUtils.toLocalizedNumber((String) ((Map) items.get(items.size() - 1 - position)).get("result")));
                        // A date equal to DateUtils.getCurrentDate() shows the "today" text, an
                        // empty date shows the placeholder text, and any other date is shown as
                        // stored.
                        if (!TextUtils.isEmpty(itemHistoryDate) && itemHistoryDate.equals(DateUtils.getCurrentDate())) {
                            holder.dateText.setText(getResources().getString(R.string.desc_history_today));
                        } else if (TextUtils.isEmpty(itemHistoryDate)) {
                            holder.dateText.setText(getResources().getString(R.string.date_is_null));
                        } else {
                            holder.dateText.setText(itemHistoryDate);
                        }
                        if (CalculatorUtils.isMaterialYouEnabled(activity)) {
                            holder.historyText.setTextColor(activity.getColor(R.color.text_color_primary_with_monet));
                            holder.resultText.setTextColor(activity.getColor(R.color.text_color_secondary_with_monet));
                            holder.dateText.setTextColor(activity.getColor(R.color.text_color_tertiary_with_monet));
                        } else {
                            holder.historyText.setTextColor(activity.getColor(R.color.text_color_primary));
                            holder.resultText.setTextColor(activity.getColor(R.color.text_color_secondary));
                            holder.dateText.setTextColor(activity.getColor(R.color.h_disable_text_color));
                        }
                        // The date line is shown on the first row and wherever the date differs
                        // from the row above. For row 2 of 5 entries, that row reads index 2 and
                        // the row above reads index 3. An empty date above a non-empty one also
                        // counts as a change.
                        if (position == 0) {
                            holder.dateText.setVisibility(View.VISIBLE);
                        } else {
                            String previousItemHistoryDate = (String) ((Map) items.get(items.size() - 1 - (position - 1))).get("datetime");
                            if (!TextUtils.isEmpty(previousItemHistoryDate) && !previousItemHistoryDate.equals(itemHistoryDate)) {
                                holder.dateText.setVisibility(View.VISIBLE);
                            } else if (TextUtils.isEmpty(previousItemHistoryDate) && !TextUtils.isEmpty(itemHistoryDate)) {
                                holder.dateText.setVisibility(View.VISIBLE);
                            } else {
                                holder.dateText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            if(holder.dateText.getVisibility() == View.VISIBLE){
                contentDescSB = holder.dateText.getText().toString();
            }
            // The spoken description joins the date (only if visible), angle mode, expression and
            // result with full-width commas.
            convertView.setContentDescription(contentDescSB + "，" + holder.degradText.getText().toString() + "，" + holder.historyText.getText().toString() + "，" + holder.resultText.getText().toString());
            return convertView;
        }

        /**
         * Caches the row's views in the row tag so recycled rows skip findViewById.
         */
        final class ViewHolder {
            private TextView degradText;
            private TextView historyText;
            private TextView resultText;
            private TextView dateText;
            private LinearLayout itemContainer;
        }
    }
}
