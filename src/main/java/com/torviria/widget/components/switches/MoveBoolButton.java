/*
 * Draws a two-state toggle switch on top of ImageView and drives it by touch, click, accessibility
 * and setChecked, using one of two rendering paths fixed in the constructor. With the global theme
 * style on, renderMode is 0: the track is the ImageView's own on/off image, and a handle drawable
 * is painted at thumbStartX - thumbPosition and moved by messages on a main-thread Handler.
 * Otherwise drawSwitch paints track and thumb from a 0..1 progress driven by ValueAnimators whose
 * update listeners recompute colors and radius. pendingAnimation blocks programmatic changes while
 * a mode-0 slide runs, and callbackType decides whether OnBBKCheckedChangeListener hears at once
 * or at animation end.
 */
package com.torviria.widget.components.switches;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;

import app.display.util.GlobalThemeUtils;
import app.display.util.InterpolatorUtils;
import app.display.util.LogUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;
import app.display.util.SystemPropertiesUtils;

import res.ColorRes;
import res.DimenRes;
import app.calculator.util.CalculatorUtils;
import app.display.util.ReflectionUtils;

import vivo.util.VLog;

/**
 * Implementing Checkable lets isChecked, setChecked and toggle follow the framework contract, and
 * the ISystemColorRom14 methods setMyDynamicColor, setMyDynamicColorNightMode and
 * setViewDefaultColor receive theme colors from outside.
 */
public class MoveBoolButton extends ImageView implements Checkable, VThemeIconUtils.ISystemColorRom14 {
    // Whether the device supports the LRA vibrator.
    private static boolean lraSupported = "1".equals(SystemPropertiesUtils.getString("persist.vivo.support.lra", "0"));
    /**
     * Color lists for the custom-drawn path; setupColors resolves each one against the current
     * drawable state into the matching int fields, where "start" colors show at progress 0 (off)
     * and "end" colors at progress 1 (on).
     */
    protected ColorStateList bgStartColorList;
    protected ColorStateList bgEndColorList;
    private int trackDrawableHeight;
    protected ColorStateList thumbStartColorList;
    private int handleDrawableHeight;
    protected ColorStateList thumbEndColorList;
    protected ColorStateList ringStartColorList;
    protected ColorStateList ringEndColorList;
    /**
     * Both are recomputed by updateProgressVisuals from progress and read by drawSwitch on the
     * next draw.
     */
    protected int ringCurrentColor;
    protected int thumbCurrentColor;
    /**
     * Interpolated by updateProgressVisuals from thumbStartInset at progress 0 to thumbEndInset at
     * progress 1.
     */
    protected float thumbRadius;
    /**
     * Used twice in drawSwitch: as the thumb radius when off and as the distance of the thumb
     * center from the track start, so the thumb touches the track edge; thumbEndInset does the
     * same at the far end.
     */
    protected float thumbStartInset;
    protected float thumbEndInset;
    /**
     * Progress clamped to 0..1 for the track layers only; the thumb position uses the raw
     * progress, so an overshooting interpolator can push the thumb past either end.
     */
    protected float clampedProgress;
    protected float trackStrokeWidth;
    protected float thumbStrokeWidth;
    protected float trackInnerHeight;
    protected int bgStartColor;
    protected int bgEndColor;
    protected int thumbStartColor;
    protected int thumbEndColor;
    /**
     * Horizontal drag distance in pixels that maps to a full dragFraction of 1 in the custom-drawn
     * drag branch.
     */
    protected float dragThreshold;
    protected int defaultBgStartColor;
    protected int defaultBgEndColor;
    /**
     * Endpoints of the press-feedback animators: restValue and pressedValue for the unchecked
     * side, uncheckedValue and checkedValue for the checked side; currentRestValue and
     * currentCheckedValue hold the live animated values.
     */
    protected float restValue;
    protected int defaultThumbStartColor;
    protected float checkedValue;
    protected int defaultThumbEndColor;
    private OnBBKCheckedChangeListener checkedChangeListener;
    protected float currentRestValue;
    protected int defaultRingStartColor;
    protected int paddingStart;
    protected float currentCheckedValue;
    protected int defaultRingEndColor;
    protected int paddingEnd;
    protected float pressedValue;
    protected int paddingTop;
    protected float uncheckedValue;
    protected int paddingBottom;
    protected int ringStartColor;
    /**
     * 0 is idle, 1 is pressed but not yet moved beyond touchSlop, 2 is dragging; finishAnimation,
     * toggleChecked and the up and cancel paths return it to 0.
     */
    private int touchState;
    protected int ringEndColor;
    private Paint ringPaint;
    /**
     * Set in initDimens to 1.5 times the system touch slop, so a small wobble during a tap is not
     * taken as a drag.
     */
    protected int touchSlop;
    protected int trackHeight;
    /**
     * Last x seen while pressed or dragging; each move computes its delta from it and then
     * overwrites it.
     */
    private float lastTouchX;
    protected int trackWidth;
    protected Drawable onTrackDrawable;
    protected ValueAnimator onToOffAnimator;
    protected Drawable offTrackDrawable;
    protected ValueAnimator offToOnAnimator;
    private Drawable handleDrawable;
    protected ValueAnimator restToPressedAnimator;
    private Drawable handleLeftDrawable;
    protected ValueAnimator checkedToUncheckedAnimator;
    private Drawable handleRightDrawable;
    protected ValueAnimator pressedToRestAnimator;
    private Drawable handleDisabledDrawable;
    protected ValueAnimator uncheckedToCheckedAnimator;
    private Drawable handleLeftDisabledDrawable;
    private Drawable handleDisabledAltDrawable;
    protected float reservedFloat;
    /**
     * True between start and end or cancel of any animator carrying offToOnListener or
     * onToOffListener; checkedToUncheckedAnimator and restToPressedAnimator carry no such listener
     * and never touch it.
     */
    protected boolean animating;
    /**
     * Created lazily by ensureAnimator and never started here; handler message 0 only reads its
     * interpolator to shape the timed slide.
     */
    private ValueAnimator positionAnimator;
    /**
     * Tells the end listeners whether to call finishAnimation; touch paths set it to the inverse
     * of accessibility being enabled, setChecked sets it from checkedCallbackEnabled.
     */
    protected boolean needCallback;
    private PathInterpolator pathInterpolator;
    protected boolean rtl;
    /**
     * Mode-0 handle offset in pixels: 0 means checked and thumbTravel means unchecked, and the
     * handle's left edge is drawn at thumbStartX - thumbPosition.
     */
    private int thumbPosition;
    /**
     * Trails thumbPosition during the timed slide by 0.27 of the 250 ms duration and is snapped to
     * it in finishAnimation.
     */
    private int thumbSettlePosition;
    /**
     * Horizontal distance the mode-0 handle can move, computed in initDrawables; drag positions
     * are clamped to 0..thumbTravel.
     */
    private int thumbTravel;
    /**
     * Custom-drawn switch position, 0 for off and 1 for on; the progress animators write it and
     * onMeasure resets it from checked.
     */
    protected float progress;
    private int thumbStartX;
    /**
     * How far a drag has moved towards "on", 0..1, measured from dragStartX rather than from the
     * last move.
     */
    protected float dragFraction;
    /**
     * Endpoints of a mode-0 slide; the halving slide overwrites thumbFromPosition at every step,
     * while the timed slide keeps both fixed.
     */
    private int thumbFromPosition;
    private float dragStartX;
    private int thumbToPosition;
    /**
     * elapsedRealtime in milliseconds at the start of a timed slide; handler message 0 measures
     * elapsed time from it.
     */
    long animStartTime;
    /**
     * Starts true, matching the state_checked image state that initDimens and initDrawables set.
     */
    protected boolean checked = true;
    /**
     * True from the start of a mode-0 slide until finishAnimation; while set, setChecked,
     * setCheckedDirectly and startLoading return early and loading frames do nothing.
     */
    private boolean pendingAnimation = false;
    /**
     * When 1, loading swaps the ImageView drawable through setLoadingState, taps report through
     * finishAnimation instead of sliding, and visibility changes start or stop loading.
     */
    private int loadingMode = 0;
    private boolean loadingPending = false;
    /**
     * Fade phases of the loading dots: entering raises ringPaint alpha each frame, exiting lowers
     * it; handler message 3 clears both when a fade completes.
     */
    private boolean enteringLoading = false;
    private boolean exitingLoading = false;
    private boolean loadingActive = false;
    /**
     * getStatus divides these by 256 to report fade progress; startLoading copies statusEndPos
     * into statusStartPos.
     */
    private int statusStartPos = 0;
    private int statusEndPos = 0;
    /**
     * Four drawables setLoadingState picks from by checked state and by whether loading is
     * starting or ending.
     */
    private Drawable uncheckedIdleDrawable = null;
    private Drawable checkedIdleDrawable = null;
    private Drawable uncheckedLoadingDrawable = null;
    private Drawable checkedLoadingDrawable = null;
    /**
     * The animated drawable that loadingCallback is registered on, kept so stopLoading and
     * onDetachedFromWindow can unregister it.
     */
    AnimatedVectorDrawableCompat loadingAnimatedDrawable = null;
    // Restarts the loading drawable so that it keeps looping.
    Animatable2Compat.AnimationCallback loadingCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationEnd(Drawable drawable) {
            super.onAnimationEnd(drawable);
            AnimatedVectorDrawableCompat animatedDrawable = MoveBoolButton.this.loadingAnimatedDrawable;
            if (animatedDrawable != null) {
                animatedDrawable.start();
            }
        }
    };
    /**
     * Gates listener calls from setChecked and setChecked_globaltheme; touch and click paths
     * ignore it.
     */
    private boolean checkedCallbackEnabled = false;
    /**
     * Passed to VThemeIconUtils by applySystemColor; onVisibilityChanged reapplies theme colors
     * only while it is true.
     */
    private boolean followSystemColor = true;
    /**
     * Dynamic theme colors, -1 until setMyDynamicColor or setMyDynamicColorNightMode fills them;
     * updateSwitchColors copies them into the ring and track colors.
     */
    private int endPrimaryColor = -1;
    private int endSecondaryColor = -1;
    private int beginPrimaryColor = -1;
    private int beginSecondaryColor = -1;
    private boolean announceStatus = true;
    /**
     * Set in onAttachedToWindow and onLayout, cleared in onDetachedFromWindow; setChecked animates
     * only when this and isAttachedToWindow are both true.
     */
    private boolean attached = false;
    private boolean adaptNightMode = false;
    /**
     * Mirrors the whole-theme check; with a ROM version of exactly 6.0 it makes applyRomColorFix
     * swap in alternate colors.
     */
    private boolean romNeedsFix = false;
    protected Interpolator interpolator = InterpolatorUtils.createPathInterpolator(0.2f, 0.4f, 0.2f, 1.0f);
    /**
     * Used instead of interpolator while dragging when RomVersionUtils.shouldOvershoot says so;
     * both end listeners put the normal interpolator back.
     */
    private OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.8f);
    protected int animDuration = 250;
    // ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG
    Paint trackPaint = new Paint(3);
    /**
     * Returned from ACTION_DOWN; when false the view does not claim the gesture, so the framework
     * sends it no further events of that gesture.
     */
    protected boolean touchIntercept = true;
    /**
     * Shared by offToOnAnimator and uncheckedToCheckedAnimator, so ending either one can run
     * finishAnimation.
     */
    protected Animator.AnimatorListener offToOnListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animator) {
            MoveBoolButton.this.animating = false;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            MoveBoolButton.this.animating = false;
            // The drag branch may have swapped in the overshoot interpolator; restoring it here
            // keeps taps and setChecked on the normal curve.
            MoveBoolButton.this.offToOnAnimator.setInterpolator(MoveBoolButton.this.interpolator);
            VLog.d("VMoveBoolButton", "-->ratio_off_on_listener: accessibility=" + CalculatorUtils.isAccessibilityEnabled(MoveBoolButton.this.context) + " needCallback=" + MoveBoolButton.this.needCallback + " mCallBackType=" + MoveBoolButton.this.callbackType);
            // finishAnimation runs only if needCallback is set and either accessibility is on or
            // callbackType is 1. Touch paths set needCallback to "accessibility off", so from
            // touch this fires only for callbackType 1; from setChecked it depends on
            // checkedCallbackEnabled.
            if (!CalculatorUtils.isAccessibilityEnabled(MoveBoolButton.this.context) || !MoveBoolButton.this.needCallback) {
                if (!MoveBoolButton.this.needCallback || MoveBoolButton.this.callbackType != 1) {
                    return;
                }
            }
            MoveBoolButton.this.finishAnimation();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
            MoveBoolButton.this.animating = true;
            // Resets the press-size value so a press animation interrupted by the toggle does not
            // leave it mid-way.
            MoveBoolButton.this.currentCheckedValue = MoveBoolButton.this.checkedValue;
        }
    };
    /**
     * Shared by onToOffAnimator and pressedToRestAnimator, with the same end-of-animation rule as
     * offToOnListener.
     */
    protected Animator.AnimatorListener onToOffListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animator) {
            MoveBoolButton.this.animating = false;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            MoveBoolButton.this.animating = false;
            MoveBoolButton.this.onToOffAnimator.setInterpolator(MoveBoolButton.this.interpolator);
            VLog.d("VMoveBoolButton", "-->ratio_on_off_listener: accessibility=" + CalculatorUtils.isAccessibilityEnabled(MoveBoolButton.this.context) + " needCallback=" + MoveBoolButton.this.needCallback + " mCallBackType=" + MoveBoolButton.this.callbackType);
            if (!CalculatorUtils.isAccessibilityEnabled(MoveBoolButton.this.context) || !MoveBoolButton.this.needCallback) {
                if (!MoveBoolButton.this.needCallback || MoveBoolButton.this.callbackType != 1) {
                    return;
                }
            }
            MoveBoolButton.this.finishAnimation();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
            MoveBoolButton.this.animating = true;
            MoveBoolButton.this.currentRestValue = MoveBoolButton.this.restValue;
        }
    };
    /**
     * The three update listeners only store the animated value and, in the custom-drawn path,
     * recompute colors and radius and invalidate.
     */
    protected ValueAnimator.AnimatorUpdateListener restUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            MoveBoolButton.this.currentRestValue = (Float) animator.getAnimatedValue();
            if (MoveBoolButton.this.drawCustom) {
                MoveBoolButton.this.updateProgressVisuals();
            }
        }
    };
    protected ValueAnimator.AnimatorUpdateListener checkedUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            MoveBoolButton.this.currentCheckedValue = (Float) animator.getAnimatedValue();
            if (MoveBoolButton.this.drawCustom) {
                MoveBoolButton.this.updateProgressVisuals();
            }
        }
    };
    protected ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            MoveBoolButton.this.progress = (Float) animator.getAnimatedValue();
            if (MoveBoolButton.this.drawCustom) {
                MoveBoolButton.this.updateProgressVisuals();
            }
        }
    };
    // 0: timed thumb slide, 1: halving thumb slide, 3: loading dots frame, 4: end of animation
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main looper. Messages 0 and 1 act only with renderMode 0 and
            // useDrawableMode off; message 3 keeps re-posting itself only in renderMode 0.
            int what = message.what;
            if (what != 0) {
                if (what != 1) {
                    if (what != 3) {
                        if (what == 4) {
                            MoveBoolButton.this.finishAnimation();
                        }
                    } else if (MoveBoolButton.this.loadingActive && !MoveBoolButton.this.pendingAnimation) {
                        if (MoveBoolButton.this.renderMode == 0) {
                            // Each 16 ms frame turns the dots by 4.27 degrees, about 267 degrees a
                            // second; the check below restarts the angle at 0 before float
                            // addition stops changing it.
                            MoveBoolButton.this.loadingAngle += MoveBoolButton.this.loadingSpeed;
                            if (MoveBoolButton.this.loadingAngle >= Float.MAX_VALUE - MoveBoolButton.this.loadingSpeed) {
                                MoveBoolButton.this.loadingAngle = 0.0f;
                            }
                            if (MoveBoolButton.this.exitingLoading) {
                                // Fade-out drops alpha by 15 a frame, so 255 reaches 0 in 17
                                // frames; clearing loadingActive makes the next frame fall into
                                // the removeMessages branch and the loop stops.
                                int alpha = Math.max(MoveBoolButton.this.ringPaint.getAlpha() - 15, 0);
                                MoveBoolButton.this.ringPaint.setAlpha(alpha);
                                if (alpha == 0) {
                                    MoveBoolButton.this.loadingActive = false;
                                    MoveBoolButton.this.enteringLoading = false;
                                    MoveBoolButton.this.exitingLoading = false;
                                }
                            } else if (MoveBoolButton.this.enteringLoading) {
                                // Fade-in raises alpha by 20 a frame: 0, 20, ... 240, then clamped
                                // to 255 on the 13th frame.
                                int alpha = Math.min(MoveBoolButton.this.ringPaint.getAlpha() + 20, 255);
                                MoveBoolButton.this.ringPaint.setAlpha(alpha);
                                if (alpha == 255) {
                                    MoveBoolButton.this.enteringLoading = false;
                                    MoveBoolButton.this.exitingLoading = false;
                                }
                            }
                            MoveBoolButton.this.postInvalidate();
                            MoveBoolButton.this.handler.sendEmptyMessageDelayed(3, 16L);
                        }
                    } else {
                        // Loading is off or a slide is pending, so any queued frame is dropped;
                        // the loop restarts only when startLoading or stopLoading posts message 3
                        // again.
                        MoveBoolButton.this.handler.removeMessages(3);
                    }
                } else if (!MoveBoolButton.this.useDrawableMode && MoveBoolButton.this.renderMode == 0) {
                    // Halving slide, one step every 20 ms: from 60 to 0 it goes 30, 15, 8, 4, 2,
                    // then snaps to 0, and the next message finds the ends equal and finishes.
                    if (MoveBoolButton.this.thumbFromPosition != MoveBoolButton.this.thumbToPosition) {
                        if (Math.abs(MoveBoolButton.this.thumbFromPosition - MoveBoolButton.this.thumbToPosition) <= 2) {
                            // Snapping within 2 px lets the integer halving end: from 1 to 0 the
                            // step (0 - 1) / 2 is 0 and the position would never move.
                            MoveBoolButton.this.thumbFromPosition = MoveBoolButton.this.thumbToPosition;
                        } else {
                            MoveBoolButton.this.thumbFromPosition = MoveBoolButton.this.thumbFromPosition + (MoveBoolButton.this.thumbToPosition - MoveBoolButton.this.thumbFromPosition) / 2;
                        }
                        MoveBoolButton.this.thumbPosition = MoveBoolButton.this.thumbFromPosition;
                        MoveBoolButton.this.invalidate();
                        MoveBoolButton.this.handler.sendEmptyMessageDelayed(1, 20L);
                    } else {
                        MoveBoolButton.this.finishAnimation();
                        MoveBoolButton.this.invalidate();
                    }
                }
            } else if (!MoveBoolButton.this.useDrawableMode && MoveBoolButton.this.renderMode == 0) {
                // Elapsed time as a fraction of 250 ms; it is left unclamped so the trailing
                // settle position can run 0.27 beyond the end.
                float elapsed = (SystemClock.elapsedRealtime() - MoveBoolButton.this.animStartTime) / 250.0f;
                float fraction = Math.max(Math.min(elapsed, 1.0f), 0.0f);
                float interpolation = MoveBoolButton.this.positionAnimator.getInterpolator().getInterpolation(fraction);
                // Example: from 40 to 0 with the interpolator at 0.5 gives 40 + (int)(-40 * 0.5) =
                // 20.
                MoveBoolButton.this.thumbPosition = MoveBoolButton.this.thumbFromPosition + (int) ((MoveBoolButton.this.thumbToPosition - MoveBoolButton.this.thumbFromPosition) * interpolation);
                // The settle position starts 0.27 of the duration (67.5 ms) later and follows the
                // same curve.
                if (elapsed > 0.27f) {
                    float delayedFraction = Math.max(Math.min(elapsed - 0.27f, 1.0f), 0.0f);
                    float delayedInterpolation = MoveBoolButton.this.positionAnimator.getInterpolator().getInterpolation(delayedFraction);
                    MoveBoolButton.this.thumbSettlePosition = MoveBoolButton.this.thumbFromPosition + (int) ((MoveBoolButton.this.thumbToPosition - MoveBoolButton.this.thumbFromPosition) * delayedInterpolation);
                }
                // The loop continues until elapsed reaches 1.27, about 318 ms, so the settle
                // position also reaches the target; each step re-posts with no delay.
                boolean running = elapsed - 0.27f < 1.0f;
                MoveBoolButton.this.invalidate();
                if (running) {
                    MoveBoolButton.this.handler.sendEmptyMessage(0);
                } else if (!((AccessibilityManager) MoveBoolButton.this.context.getSystemService("accessibility")).isEnabled()) {
                    MoveBoolButton.this.handler.sendEmptyMessageDelayed(4, 20L);
                } else {
                    MoveBoolButton.this.handler.sendEmptyMessageDelayed(4, 200L);
                }
            }
        }
    };
    private boolean waitEnabled = true;
    private int callbackType = 0;
    protected boolean useDefaultColors = true;
    private boolean vibrateEnabled = true;
    private float loadingAngle = 0.0f;
    private float loadingSpeed = 4.27f;
    protected int renderMode = -1;
    private boolean loadingAllowed = false;
    private boolean loadingFlag = false;
    protected float romVersion;
    private int uiMode;
    protected boolean drawCustom;
    protected boolean useDrawableMode;
    protected Context context;
    private boolean lastChecked;
    private CharSequence onDescription;
    private CharSequence offDescription;
    private Vibrator vibrator;

    public MoveBoolButton(Context context) {
        this(context, null);
    }

    public MoveBoolButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Picks the rendering path before initDimens, which branches on renderMode: the global theme
     * style selects the drawable handle path (renderMode 0, drawCustom and useDrawableMode off),
     * anything else the painted path. The on and off descriptions are framework strings looked up
     * by name and spoken by performAccessibilityAction; the accessibility delegate reports the
     * view as a checkable Switch.
     */
    public MoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read by applyRomColorFix, which acts only when this equals exactly 6.0.
        this.romVersion = RomVersionUtils.getMergedRomVersion(context);
        this.uiMode = context.getResources().getConfiguration().uiMode;
        this.drawCustom = true;
        this.useDrawableMode = true;
        if (GlobalThemeUtils.isWholeThemeStyle(context)) {
            this.drawCustom = false;
            this.useDrawableMode = false;
            this.renderMode = 0;
        } else {
            this.renderMode = -1;
        }
        VLog.d("VMoveBoolButton", "mRomVersion=" + this.romVersion + " mMaxHandWidth=" + this.renderMode);
        this.context = context;
        this.lastChecked = isChecked();
        ReflectionUtils.setViewNightModeOf(this, 0);
        this.onDescription = ResourceUtils.getStringRes(context, ResourceUtils.getIdentifierId(this.context, "accessibility_shortcut_menu_item_status_on", "string", "android"));
        this.offDescription = ResourceUtils.getStringRes(context, ResourceUtils.getIdentifierId(this.context, "accessibility_shortcut_menu_item_status_off", "string", "android"));
        initDimens(context);
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                MoveBoolButton.this.setAccessibilityNodeInfo(info);
            }
        });
        this.vibrator = getContext().getSystemService(Vibrator.class);
        refreshRomFlag();
        setFocusable(true);
    }

    /**
     * Draws six 3 px dots on a circle around the handle center, rotated by angle degrees. The
     * circle radius is a quarter of the handle width: a 40 px handle gives width 20 and radius 10.
     * When loading is inactive, alpha is forced to 0 so the next fade-in starts from zero.
     */
    private void drawLoadingDots(Canvas canvas, Rect rect, float angle) {
        if (!this.loadingActive) {
            if (this.ringPaint.getAlpha() != 0) {
                this.ringPaint.setAlpha(0);
            }
            return;
        }
        // Center coordinates come from integer division, so odd sizes round down by half a pixel.
        float[] center = {(rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2};
        canvas.save();
        canvas.rotate(angle, center[0], center[1]);
        int width = rect.width() / 2;
        float[][] points = new float[6][];
        for (int i = 0; i < 6; i++) {
            // six dots, 60 degrees apart
            points[i] = offsetPoint(width / 2, 1.0471976f * i, center);
        }
        for (int i = 0; i < 6; i++) {
            float[] point = points[i];
            canvas.drawCircle(point[0], point[1], 3.0f, this.ringPaint);
        }
        canvas.restore();
    }

    /**
     * Ends a slide or toggle: clears pendingAnimation so setChecked and startLoading work again,
     * reports the current checked state to the listener even if it did not change, aligns the
     * settle position and returns touch handling to idle. Reached from handler messages 1 and 4,
     * the end listeners and handleTapToggle.
     */
    private void finishAnimation() {
        this.pendingAnimation = false;
        VLog.d("VMoveBoolButton", "-->endOfAnimation: mChecked=" + this.checked + " mOnBBKCheckedChangeListener != null ?" + (this.checkedChangeListener != null));
        OnBBKCheckedChangeListener onBBKCheckedChangeListener = this.checkedChangeListener;
        if (onBBKCheckedChangeListener != null) {
            onBBKCheckedChangeListener.onCheckedChanged(this, this.checked);
        }
        this.thumbSettlePosition = this.thumbPosition;
        this.touchState = 0;
    }

    /**
     * Turns a polar offset into a point around center; used to place each loading dot.
     */
    private float[] offsetPoint(float radius, float angle, float[] center) {
        float[] point = polarToXY(radius, angle);
        point[0] = point[0] + center[0];
        point[1] = point[1] + center[1];
        return point;
    }

    /**
     * Standard polar to Cartesian conversion: radius and angle in radians.
     */
    private float[] polarToXY(float radius, float angle) {
        return new float[]{(float) (radius * Math.cos(angle)), (float) (Math.sin(angle) * radius)};
    }

    private void refreshRomFlag() {
        this.romNeedsFix = GlobalThemeUtils.isWholeThemeStyle(this.context);
    }

    /**
     * Exact float comparison, so only a version of precisely 6.0 matches.
     */
    private boolean isVersion6(float version) {
        return version == 6.0f;
    }

    /**
     * Mirrors the canvas for right-to-left layouts so thumbPosition keeps the same meaning both
     * ways. The handle is drawn at thumbStartX - thumbPosition and vertically centered, using the
     * disabled image when the view is disabled; the loading dots are drawn on the same mirrored
     * canvas over the handle.
     */
    private void drawHandle(Canvas canvas) {
        canvas.save();
        if (getLayoutDirection() == 1) {
            canvas.translate(getWidth(), 0.0f);
            canvas.scale(-1.0f, 1.0f);
        }
        Drawable drawable = this.handleDrawable;
        if (!isEnabled()) {
            drawable = this.handleDisabledDrawable;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (this.renderMode == 0) {
            Rect rect = new Rect(this.thumbStartX - this.thumbPosition, (getHeight() - intrinsicHeight) / 2, (this.thumbStartX - this.thumbPosition) + intrinsicWidth, ((getHeight() - intrinsicHeight) / 2) + intrinsicHeight);
            if (!this.useDrawableMode) {
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
            drawLoadingDots(canvas, rect, this.loadingAngle);
        }
        canvas.restore();
    }

    /**
     * During a mode-0 drag, swaps the track image at two thirds of the travel: with thumbTravel
     * 60, positions 40 to 60 show the off image and unchecked state, positions below 40 the on
     * image and checked state.
     */
    private void updateImageForPosition(int position) {
        if (!this.useDrawableMode) {
            if (position >= (this.thumbTravel * 2) / 3) {
                if (this.renderMode == 0 || this.loadingMode != 1 || this.loadingFlag) {
                    setImageDrawable(this.offTrackDrawable);
                    setImageState(new int[]{-android.R.attr.state_checked}, true);
                }
                return;
            }
            if (!this.useDrawableMode) {
                setImageDrawable(this.onTrackDrawable);
            }
            setImageState(new int[]{android.R.attr.state_checked}, true);
        }
    }

    /**
     * ACTION_UP handler for mode 0 when waiting is enabled. After a drag it settles the handle and
     * vibrates only if the settled state differs from lastChecked; after a tap it flips checked,
     * vibrates, swaps the track image at once and then slides the handle.
     */
    private void handleTapToggle() {
        if (this.touchState == 2) {
            settleAfterDrag();
            if (this.lastChecked != this.checked && lraSupported) {
                performHaptic();
            }
            this.lastChecked = this.checked;
            // Gives the parent back the interception that the drag took when it crossed the touch
            // slop.
            getParent().requestDisallowInterceptTouchEvent(false);
            return;
        }
        boolean newChecked = !this.checked;
        this.checked = newChecked;
        if (lraSupported) {
            performHaptic();
        }
        this.lastChecked = this.checked;
        // With loadingMode 1 the thumb does not slide; the change is reported at once through
        // finishAnimation.
        if (this.loadingMode == 1) {
            finishAnimation();
        } else if (this.checked) {
            setImageDrawable(this.onTrackDrawable);
            setImageState(new int[]{android.R.attr.state_checked}, true);
        } else {
            setImageDrawable(this.offTrackDrawable);
            setImageState(new int[]{-android.R.attr.state_checked}, true);
        }
        if (this.loadingMode != 1) {
            animateThumbToState(this.checked);
        }
    }

    /**
     * Click-driven toggle for mode 0, called by performClick: like handleTapToggle but with no
     * haptics and no lastChecked update, and it always returns touch handling to idle.
     */
    private void toggleChecked() {
        if (this.touchState == 2) {
            settleAfterDrag();
        } else {
            boolean newChecked = !this.checked;
            this.checked = newChecked;
            if (newChecked) {
                setImageDrawable(this.onTrackDrawable);
                setImageState(new int[]{android.R.attr.state_checked}, true);
            } else {
                setImageDrawable(this.offTrackDrawable);
                setImageState(new int[]{-android.R.attr.state_checked}, true);
            }
            animateThumbToState(this.checked);
        }
        this.touchState = 0;
    }

    /**
     * Overrides only the ring start and track start colors with alternate resources; setupColors
     * calls it last, so it wins over the defaults.
     */
    private void applyRomColorFix() {
        if (!this.romNeedsFix || !isVersion6(this.romVersion)) {
            return;
        }
        this.ringStartColor = this.context.getResources().getColor(ColorRes.ringBeginColorAlt);
        this.bgStartColor = this.context.getResources().getColor(ColorRes.bgBeginColorAlt);
    }

    /**
     * Picks the final state after a mode-0 drag: a checked switch dragged at least 20% of the
     * travel becomes unchecked, an unchecked one dragged to 80% or less becomes checked. With
     * thumbTravel 60, checked at position 12 turns off and unchecked at 48 turns on; otherwise the
     * handle slides back.
     */
    private void settleAfterDrag() {
        if (!this.useDrawableMode && (this.renderMode == 0 || this.loadingMode != 1 || !this.loadingFlag)) {
            boolean wasChecked = this.checked;
            if (wasChecked && this.thumbPosition >= this.thumbTravel * 0.2d) {
                animateCheckedState(false);
            } else if (!wasChecked && this.thumbPosition <= this.thumbTravel * 0.8d) {
                animateCheckedState(true);
            } else {
                animateCheckedState(wasChecked);
            }
        }
    }

    /**
     * Replaces the ring and track colors with the dynamic colors and redraws; thumb colors are
     * left as they were.
     */
    private void updateSwitchColors() {
        this.ringEndColor = this.endPrimaryColor;
        this.bgEndColor = this.endSecondaryColor;
        this.ringStartColor = this.beginPrimaryColor;
        this.bgStartColor = this.beginSecondaryColor;
        VLog.d("VMoveBoolButton", "-->updateSwitchColor_OS4(),  bg_beginColor=" + Integer.toHexString(this.bgStartColor) + " bg_endColor=" + Integer.toHexString(this.bgEndColor) + " thumb_beginColor=" + Integer.toHexString(this.thumbStartColor) + " thumb_endColor=" + Integer.toHexString(this.thumbEndColor) + " ring_beginColor=" + Integer.toHexString(this.ringStartColor) + " ring_endColor=" + Integer.toHexString(this.ringEndColor));
        updateProgressVisuals();
    }

    /**
     * Mode-0 state change without animation: the handle jumps to 0 or thumbTravel and the track
     * image and state follow. Nothing happens when the state is unchanged, and the listener hears
     * only if setCheckedCallBack enabled it.
     */
    private void setChecked_globaltheme(boolean newChecked) {
        if (this.checked != newChecked) {
            this.checked = newChecked;
            this.lastChecked = newChecked;
            if (newChecked) {
                this.thumbSettlePosition = 0;
                this.thumbPosition = 0;
                if (this.renderMode == 0 || isEnabled()) {
                    setImageDrawable(this.onTrackDrawable);
                }
                setImageState(new int[]{android.R.attr.state_checked}, true);
            } else {
                int travel = this.thumbTravel;
                this.thumbSettlePosition = travel;
                this.thumbPosition = travel;
                if (this.renderMode == 0 || isEnabled()) {
                    setImageDrawable(this.offTrackDrawable);
                }
                setImageState(new int[]{-android.R.attr.state_checked}, true);
            }
            if (this.checkedCallbackEnabled && this.checkedChangeListener != null) {
                this.checkedChangeListener.onCheckedChanged(this, this.checked);
            }
            invalidate();
        }
    }

    /**
     * Shows a loading drawable and starts it: an AnimatedVectorDrawableCompat gets
     * loadingCallback, which restarts it each time it ends, while an AnimationDrawable is simply
     * started.
     */
    private void setLoadingAnimatedDrawable(Drawable drawable) {
        setImageDrawable(drawable);
        Drawable currentDrawable = getDrawable();
        if (currentDrawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat animatedDrawable = (AnimatedVectorDrawableCompat) currentDrawable;
            this.loadingAnimatedDrawable = animatedDrawable;
            if (animatedDrawable != null && this.loadingCallback != null) {
                animatedDrawable.registerAnimationCallback(this.loadingCallback);
                this.loadingAnimatedDrawable.start();
            }
        } else if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void setLoadingState(boolean loading) {
        if (loading) {
            setLoadingAnimatedDrawable(this.checked ? this.checkedLoadingDrawable : this.uncheckedLoadingDrawable);
        } else {
            setLoadingAnimatedDrawable(this.checked ? this.checkedIdleDrawable : this.uncheckedIdleDrawable);
        }
    }

    /**
     * Starts a halving slide towards the new state. checked and the image state change before the
     * slide begins, so a caller comparing checked with lastChecked right after sees the new value.
     */
    private void animateCheckedState(boolean newChecked) {
        this.checked = newChecked;
        setImageState(new int[]{newChecked ? android.R.attr.state_checked : -android.R.attr.state_checked}, true);
        int targetPosition = newChecked ? 0 : this.thumbTravel;
        playSoundEffect(0);
        this.pendingAnimation = true;
        this.thumbFromPosition = this.thumbPosition;
        this.thumbToPosition = targetPosition;
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Starts a timed slide towards the target, but only when useDrawableMode is off and either
     * renderMode is 0 or loading is allowed; ensureAnimator must run first because message 0 reads
     * the position animator's interpolator.
     */
    private void animateThumbToState(boolean targetChecked) {
        if (!this.useDrawableMode && (this.renderMode == 0 || this.loadingAllowed)) {
            int targetPosition = targetChecked ? 0 : this.thumbTravel;
            playSoundEffect(0);
            this.pendingAnimation = true;
            ensureAnimator();
            this.thumbFromPosition = this.thumbPosition;
            this.thumbToPosition = targetPosition;
            this.animStartTime = SystemClock.elapsedRealtime();
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Only the interpolator and the 250 ms duration matter; the timed slide uses the same 250 ms.
     */
    private void createPositionAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(this.pathInterpolator);
        this.positionAnimator = animator.setDuration(250L);
    }

    /**
     * Paints the custom switch in four layers: a filled track from the start edge to max(0.5, p)
     * of the width in the end color, with alpha scaled by 2p below half; an outline from min(0.5,
     * p) of the width to the far end in the start color at alpha 1 - p; then the thumb fill and
     * its ring. At p = 0.25 the fill covers the first half at half alpha and the outline starts a
     * quarter in at 75% alpha.
     */
    protected void drawSwitch(Canvas canvas) {
        float clamped = this.progress;
        if (clamped < 0.0f) {
            clamped = 0.0f;
        } else if (clamped > 1.0f) {
            clamped = 1.0f;
        }
        this.clampedProgress = clamped;
        float centerY = getHeight() / 2;
        float innerHalfHeight = this.trackInnerHeight / 2.0f;
        float trackHalfHeight = this.trackHeight / 2;
        this.trackPaint.setStyle(Paint.Style.FILL);
        this.trackPaint.setColor(this.clampedProgress < 0.5f ? withAlpha(this.bgEndColor, this.clampedProgress * 2.0f) : this.bgEndColor);
        canvas.drawRoundRect(new RectF(this.paddingStart, centerY - trackHalfHeight, this.paddingStart + ((this.clampedProgress < 0.5f ? 0.5f : this.clampedProgress) * this.trackWidth), centerY + trackHalfHeight), trackHalfHeight, trackHalfHeight, this.trackPaint);
        this.trackPaint.setColor(withAlpha(this.bgStartColor, 1.0f - this.clampedProgress));
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.trackStrokeWidth);
        canvas.drawRoundRect(new RectF(this.paddingStart + ((this.clampedProgress > 0.5d ? 0.5f : this.clampedProgress) * this.trackWidth), centerY - innerHalfHeight, this.paddingStart + this.trackWidth, centerY + innerHalfHeight), innerHalfHeight, innerHalfHeight, this.trackPaint);
        // With thumbStartInset 8, thumbEndInset 10, trackWidth 100 and no padding: p = 0 puts the
        // center at 8 and p = 1 at 8 + 82 = 90, 10 from the far end.
        float thumbX = this.paddingStart + this.thumbStartInset + (this.progress * (this.trackWidth - this.thumbStartInset - this.thumbEndInset));
        this.trackPaint.setColor(this.thumbCurrentColor);
        this.trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The same circle is drawn twice, first filled in the thumb color, then stroked in the
        // ring color with the thumb stroke width.
        canvas.drawCircle(thumbX, centerY, this.thumbRadius, this.trackPaint);
        this.trackPaint.setStrokeWidth(this.thumbStrokeWidth);
        this.trackPaint.setColor(this.ringCurrentColor);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(thumbX, centerY, this.thumbRadius, this.trackPaint);
    }

    /**
     * Ignored in renderMode 0, and does nothing when the value is unchanged, so theme colors are
     * reapplied only on a real change.
     */
    public void applyFollowSystemColor(boolean follow) {
        if (this.renderMode == 0) {
            return;
        }
        if (this.followSystemColor == follow) {
            return;
        }
        this.followSystemColor = follow;
        applySystemColor();
    }

    /**
     * Returns false when not loading. In the custom path it ends loading at once, clears the image
     * and unregisters the loop callback; in both paths it marks the fade-out and posts a frame, so
     * in mode 0 the dots fade out before loadingActive clears.
     */
    public boolean stopLoading() {
        if (!this.loadingActive) {
            return false;
        }
        if (this.useDrawableMode) {
            this.loadingActive = false;
            this.loadingPending = false;
            setImageDrawable(null);
            Animatable2Compat.AnimationCallback callback = this.loadingCallback;
            if (callback != null) {
                AnimatedVectorDrawableCompat animatedDrawable = this.loadingAnimatedDrawable;
                if (animatedDrawable != null) {
                    animatedDrawable.unregisterAnimationCallback(callback);
                }
            }
            invalidate();
        }
        this.exitingLoading = true;
        this.enteringLoading = false;
        this.statusStartPos = this.statusStartPos;
        this.handler.sendEmptyMessageDelayed(3, 16L);
        return true;
    }

    protected void ensureAnimator() {
        if (this.positionAnimator == null) {
            createPositionAnimator();
        }
    }

    /**
     * Keeps the RGB bits and scales the existing alpha: 0xFF336699 at 0.5 gives alpha 127, so
     * 0x7F336699.
     */
    protected int withAlpha(int color, float fraction) {
        return (color & 16777215) | (((int) (Color.alpha(color) * fraction)) << 24);
    }

    /**
     * The custom path reads padding, stroke and inset dimensions, applies the padding and builds
     * the animators; renderMode 0 loads the drawables instead.
     */
    protected void initDimens(Context context) {
        this.touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);
        if (this.renderMode != 0) {
            this.paddingStart = this.paddingEnd = getResources().getDimensionPixelSize(DimenRes.paddingHorizontal);
            int verticalPadding = getResources().getDimensionPixelSize(DimenRes.paddingVertical);
            this.paddingBottom = verticalPadding;
            this.paddingTop = verticalPadding;
            setPadding(this.paddingStart, verticalPadding, this.paddingEnd, verticalPadding);
            this.trackStrokeWidth = getResources().getDimension(DimenRes.trackStrokeWidth);
            this.thumbStrokeWidth = getResources().getDimension(DimenRes.ringStrokeWidth);
            this.trackInnerHeight = getResources().getDimension(DimenRes.trackInnerHeight);
            this.thumbStartInset = getResources().getDimension(DimenRes.thumbStartRadius);
            this.thumbEndInset = getResources().getDimension(DimenRes.thumbEndRadius);
            setImageState(new int[]{android.R.attr.state_checked}, true);
            initAnimators();
            return;
        }
        initDrawables(context);
    }

    /**
     * Wraps each default resource color in a single-color list and sets useDefaultColors again, so
     * the next setupColors replaces any lists given through setSwitchColors with the defaults.
     */
    protected void initColorLists() {
        this.bgStartColorList = ColorStateList.valueOf(this.context.getResources().getColor(ColorRes.bgBeginColor));
        this.bgEndColorList = ColorStateList.valueOf(this.context.getResources().getColor(ColorRes.bgEndColor));
        this.thumbStartColorList = ColorStateList.valueOf(this.context.getResources().getColor(ColorRes.thumbBeginColor));
        this.thumbEndColorList = ColorStateList.valueOf(this.context.getResources().getColor(ColorRes.thumbEndColor));
        this.ringStartColorList = ColorStateList.valueOf(this.context.getResources().getColor(ColorRes.ringBeginColor));
        this.ringEndColorList = ColorStateList.valueOf(this.context.getResources().getColor(ColorRes.ringEndColor));
        this.useDefaultColors = true;
    }

    /**
     * Reads the track and press dimensions, resolves colors, then builds six animators of
     * animDuration each. The progress pair (on to off, off to on) moves the switch; the two
     * checked-side and two rest-side animators only change the press-size values.
     */
    protected void initAnimators() {
        this.trackWidth = getResources().getDimensionPixelSize(DimenRes.trackWidth);
        this.dragThreshold = getResources().getDimensionPixelSize(DimenRes.dragThreshold);
        this.trackHeight = getResources().getDimensionPixelSize(DimenRes.trackHeight);
        int restWidth = getResources().getDimensionPixelSize(DimenRes.restWidth);
        this.restValue = restWidth;
        this.currentRestValue = this.restValue;
        int checkedWidth = getResources().getDimensionPixelSize(DimenRes.checkedWidth);
        this.checkedValue = checkedWidth;
        this.currentCheckedValue = this.checkedValue;
        this.pressedValue = getResources().getDimensionPixelSize(DimenRes.pressedWidth);
        this.uncheckedValue = getResources().getDimensionPixelSize(DimenRes.uncheckedWidth);
        initColorLists();
        setupColors();
        ValueAnimator onToOff = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.onToOffAnimator = onToOff;
        onToOff.setInterpolator(this.interpolator);
        this.onToOffAnimator.setDuration(this.animDuration);
        this.onToOffAnimator.addUpdateListener(this.progressUpdateListener);
        this.onToOffAnimator.addListener(this.onToOffListener);
        ValueAnimator offToOn = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.offToOnAnimator = offToOn;
        offToOn.setInterpolator(this.interpolator);
        this.offToOnAnimator.setDuration(this.animDuration);
        this.offToOnAnimator.addUpdateListener(this.progressUpdateListener);
        this.offToOnAnimator.addListener(this.offToOnListener);
        // Of the press animators, uncheckedToChecked and pressedToRest get the shared lifecycle
        // listeners; checkedToUnchecked and restToPressed, started on ACTION_DOWN, get none.
        ValueAnimator uncheckedToChecked = ValueAnimator.ofFloat(this.uncheckedValue, this.checkedValue);
        this.uncheckedToCheckedAnimator = uncheckedToChecked;
        uncheckedToChecked.setInterpolator(this.interpolator);
        this.uncheckedToCheckedAnimator.setDuration(this.animDuration);
        this.uncheckedToCheckedAnimator.addUpdateListener(this.checkedUpdateListener);
        this.uncheckedToCheckedAnimator.addListener(this.offToOnListener);
        ValueAnimator checkedToUnchecked = ValueAnimator.ofFloat(this.checkedValue, this.uncheckedValue);
        this.checkedToUncheckedAnimator = checkedToUnchecked;
        checkedToUnchecked.setInterpolator(this.interpolator);
        this.checkedToUncheckedAnimator.setDuration(this.animDuration);
        this.checkedToUncheckedAnimator.addUpdateListener(this.checkedUpdateListener);
        ValueAnimator pressedToRest = ValueAnimator.ofFloat(this.pressedValue, this.restValue);
        this.pressedToRestAnimator = pressedToRest;
        pressedToRest.setInterpolator(this.interpolator);
        this.pressedToRestAnimator.setDuration(this.animDuration);
        this.pressedToRestAnimator.addUpdateListener(this.restUpdateListener);
        this.pressedToRestAnimator.addListener(this.onToOffListener);
        ValueAnimator restToPressed = ValueAnimator.ofFloat(this.restValue, this.pressedValue);
        this.restToPressedAnimator = restToPressed;
        restToPressed.setInterpolator(this.interpolator);
        this.restToPressedAnimator.setDuration(this.animDuration);
        this.restToPressedAnimator.addUpdateListener(this.restUpdateListener);
    }

    /**
     * Loads the track and handle images by resource name from a system package, each only if not
     * already set, then derives the handle geometry and the paint used for loading dots.
     */
    protected void initDrawables(Context context) {
        this.paddingTop = getResources().getDimensionPixelSize(DimenRes.legacyPaddingTop);
        this.paddingBottom = getResources().getDimensionPixelSize(DimenRes.legacyPaddingBottom);
        this.pathInterpolator = new PathInterpolator(0.2f, 0.4f, 0.2f, 1.0f);
        if (this.onTrackDrawable == null) {
            this.onTrackDrawable = getResources().getDrawable(getResources().getIdentifier("minelin_bool_btn_bg_on_light", "drawable", "vivo"));
        }
        if (this.offTrackDrawable == null) {
            this.offTrackDrawable = getResources().getDrawable(getResources().getIdentifier("minelin_bool_btn_bg_off_light", "drawable", "vivo"));
        }
        if (this.handleDrawable == null) {
            this.handleDrawable = getResources().getDrawable(getResources().getIdentifier("minelin_bool_btn_hand_normal_light", "drawable", "vivo"));
        }
        if (this.handleDisabledDrawable == null) {
            this.handleDisabledDrawable = getResources().getDrawable(getResources().getIdentifier("minelin_bool_btn_hand_disabled_light", "drawable", "vivo"));
        }
        if (this.handleLeftDrawable == null) {
            this.handleLeftDrawable = getResources().getDrawable(getResources().getIdentifier("minelin_bool_btn_handleft_normal_light", "drawable", "vivo"));
        }
        if (this.handleRightDrawable == null) {
            this.handleRightDrawable = getResources().getDrawable(getResources().getIdentifier("minelin_bool_btn_handright_normal_light", "drawable", "vivo"));
        }
        if (this.handleLeftDisabledDrawable == null) {
            this.handleLeftDisabledDrawable = getResources().getDrawable(getResources().getIdentifier("minelin_bool_btn_handleft_disabled_light", "drawable", "vivo"));
        }
        if (this.handleDisabledAltDrawable == null) {
            this.handleDisabledAltDrawable = getResources().getDrawable(getResources().getIdentifier("minelin_bool_btn_handleft_disabled_light", "drawable", "vivo"));
        }
        this.trackDrawableHeight = this.onTrackDrawable.getIntrinsicHeight();
        this.handleDrawableHeight = this.handleDrawable.getIntrinsicHeight();
        // The handle leaves the same margin on every side: a 80x40 track with a 36x36 handle has a
        // 2 px margin, so thumbStartX is 80 - 36 - 2 = 42, thumbTravel is 80 - 36 - 4 = 40, and
        // the unchecked handle sits at 42 - 40 = 2.
        this.thumbStartX = this.paddingStart + this.onTrackDrawable.getIntrinsicWidth() - this.handleDrawable.getIntrinsicWidth() - (this.trackDrawableHeight - this.handleDrawableHeight) / 2;
        this.thumbTravel = this.onTrackDrawable.getIntrinsicWidth() - this.handleDrawable.getIntrinsicWidth() - (this.trackDrawableHeight - this.handleDrawableHeight);
        Paint paint = new Paint();
        this.ringPaint = paint;
        paint.setColor(context.getResources().getColor(ColorRes.loadingDotColor));
        this.ringPaint.setStyle(Paint.Style.FILL);
        // Dots start invisible; the fade-in in handler message 3 raises this alpha.
        this.ringPaint.setAlpha(0);
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setStrokeWidth(2.0f);
        if (!this.useDrawableMode) {
            setImageDrawable(this.onTrackDrawable);
        }
        setImageState(new int[]{android.R.attr.state_checked}, true);
    }

    public boolean isLoading() {
        return this.loadingActive;
    }

    public boolean isNotWait() {
        return this.waitEnabled;
    }

    public boolean isAnimating() {
        return this.animating;
    }

    /**
     * Resolves colors again and, in the custom path, redraws with them.
     */
    protected void refreshColors() {
        setupColors();
        if (this.drawCustom) {
            updateProgressVisuals();
        }
    }

    /**
     * Theme colors are ignored in renderMode 0; otherwise this view is handed to VThemeIconUtils
     * as the ISystemColorRom14 receiver.
     */
    public void applySystemColor() {
        if (this.renderMode == 0) {
            return;
        }
        VThemeIconUtils.u(this.context, this.followSystemColor, this);
    }

    /**
     * First resolves all six colors from the lists for the current drawable state. When
     * useDefaultColors is set they are all replaced by resource defaults passed through
     * VThemeIconUtils lookups, then the ROM fix; setSwitchColors clears that flag so its lists
     * survive.
     */
    protected void setupColors() {
        this.bgStartColor = this.bgStartColorList.getColorForState(getDrawableState(), 0);
        this.bgEndColor = this.bgEndColorList.getColorForState(getDrawableState(), 0);
        this.thumbStartColor = this.thumbStartColorList.getColorForState(getDrawableState(), 0);
        this.thumbEndColor = this.thumbEndColorList.getColorForState(getDrawableState(), 0);
        this.ringStartColor = this.ringStartColorList.getColorForState(getDrawableState(), 0);
        this.ringEndColor = this.ringEndColorList.getColorForState(getDrawableState(), 0);
        VLog.d("VMoveBoolButton", "-->setupColors(), (1): mDefaultColor=" + this.useDefaultColors + " mRomVersion=" + this.romVersion + " bg_beginColor=" + Integer.toHexString(this.bgStartColor) + " bg_endColor=" + Integer.toHexString(this.bgEndColor) + " thumb_beginColor=" + Integer.toHexString(this.thumbStartColor) + " thumb_endColor=" + Integer.toHexString(this.thumbEndColor) + " ring_beginColor=" + Integer.toHexString(this.ringStartColor) + " ring_endColor=" + Integer.toHexString(this.ringEndColor));
        if (!this.useDefaultColors) {
            return;
        }
        this.defaultBgStartColor = this.context.getResources().getColor(ColorRes.bgBeginColor);
        this.defaultBgStartColor = VThemeIconUtils.m("torviria.moveboolbutton.bg_beginColor", this.defaultBgStartColor);
        this.defaultBgEndColor = this.context.getResources().getColor(ColorRes.bgEndColor);
        this.defaultBgEndColor = VThemeIconUtils.m("torviria.moveboolbutton.bg_endColor", this.defaultBgEndColor);
        this.defaultThumbStartColor = this.context.getResources().getColor(ColorRes.thumbBeginColor);
        this.defaultThumbStartColor = VThemeIconUtils.m("torviria.moveboolbutton.thumb_beginColor", this.defaultThumbStartColor);
        this.defaultThumbEndColor = this.context.getResources().getColor(ColorRes.thumbEndColor);
        this.defaultThumbEndColor = VThemeIconUtils.m("torviria.moveboolbutton.thumb_endColor", this.defaultThumbEndColor);
        this.defaultRingStartColor = this.context.getResources().getColor(ColorRes.ringBeginColor);
        this.defaultRingStartColor = VThemeIconUtils.m("torviria.moveboolbutton.ring_beginColor", this.defaultRingStartColor);
        this.defaultRingEndColor = this.context.getResources().getColor(ColorRes.ringEndColor);
        this.defaultRingEndColor = VThemeIconUtils.l(this.context, "torviria.moveboolbutton.ring_endColor", this.defaultRingEndColor);
        this.bgStartColor = this.defaultBgStartColor;
        this.bgEndColor = this.defaultBgEndColor;
        this.thumbStartColor = this.defaultThumbStartColor;
        this.thumbEndColor = this.defaultThumbEndColor;
        this.ringStartColor = this.defaultRingStartColor;
        this.ringEndColor = this.defaultRingEndColor;
        applyRomColorFix();
        VLog.d("VMoveBoolButton", "-->setupColors(), (2): bg_beginColor=" + Integer.toHexString(this.bgStartColor) + " bg_endColor=" + Integer.toHexString(this.bgEndColor) + " thumb_beginColor=" + Integer.toHexString(this.thumbStartColor) + " thumb_endColor=" + Integer.toHexString(this.thumbEndColor) + " ring_beginColor=" + Integer.toHexString(this.ringStartColor) + " ring_endColor=" + Integer.toHexString(this.ringEndColor));
    }

    public void cancelLoadingMessages() {
        this.handler.removeMessages(3);
    }

    /**
     * Refuses with false while a mode-0 slide is pending and returns true without restarting when
     * already loading. Otherwise it marks loading, begins the fade-in and posts the first dot
     * frame; with loadingMode 1 it also swaps in the loading drawable.
     */
    public boolean startLoading() {
        if (this.pendingAnimation) {
            return false;
        }
        if (this.loadingActive) {
            return true;
        }
        if (this.loadingMode == 1) {
            this.loadingPending = true;
            setLoadingState(true);
        }
        this.loadingActive = true;
        this.enteringLoading = true;
        this.exitingLoading = false;
        this.statusStartPos = this.statusEndPos;
        this.handler.sendEmptyMessage(3);
        return true;
    }

    /**
     * Skips when there is no vibrator, vibration was turned off through setVibrate, or the system
     * haptic setting is 0 (a missing setting counts as on). The vibrator method is looked up by
     * reflection each time and any failure is logged, not thrown.
     */
    public void performHaptic() {
        if (this.vibrator == null || !this.vibrateEnabled || Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled", 1) == 0) {
            return;
        }
        Class<?> vibratorClass = this.vibrator.getClass();
        try {
            Method declaredMethod = vibratorClass.getDeclaredMethod("vibratorPro", Integer.TYPE, Long.TYPE, Integer.TYPE);
            if (declaredMethod != null) {
                declaredMethod.invoke(this.vibrator, 113, -1, -1);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * State codes: 0 fading in, 1 loading, 2 fading out, 3 idle. Reading the status also removes
     * pending loading frames, which halts the dot animation and any fade in progress.
     */
    public Status getStatus() {
        Status status = new Status();
        if (this.enteringLoading) {
            status.state = 0;
            status.progress = (this.statusStartPos * 1.0f) / 256.0f;
        } else if (this.exitingLoading) {
            status.state = 2;
            status.progress = 1.0f - ((this.statusEndPos * 1.0f) / 256.0f);
        } else if (this.loadingActive) {
            status.state = 1;
        } else {
            status.state = 3;
        }
        cancelLoadingMessages();
        return status;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    /**
     * Acts only when uiMode changes and setAdaptNightMode(true) was called; rebuilding the color
     * lists drops colors given through setSwitchColors.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.uiMode == configuration.uiMode) {
            return;
        }
        this.uiMode = configuration.uiMode;
        if (!this.adaptNightMode) {
            return;
        }
        initColorLists();
        applySystemColor();
    }

    /**
     * In mode 0 pending loading frames are removed; in the custom path the loop callback is
     * detached so the drawable no longer restarts itself.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
        if (this.renderMode == 0) {
            cancelLoadingMessages();
            return;
        }
        Animatable2Compat.AnimationCallback callback = this.loadingCallback;
        if (callback != null) {
            AnimatedVectorDrawableCompat animatedDrawable = this.loadingAnimatedDrawable;
            if (animatedDrawable != null) {
                animatedDrawable.unregisterAnimationCallback(callback);
            }
        }
    }

    /**
     * super.onDraw draws the ImageView image: the track in mode 0, a loading drawable in the
     * custom path. The painted switch is skipped while loading with a non-zero loadingMode and not
     * fading out, so the loading drawable shows alone.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ReflectionUtils.setCanvasNightMode(canvas, 0);
        if (this.renderMode == 0) {
            drawHandle(canvas);
            return;
        }
        canvas.save();
        if (this.exitingLoading || !this.loadingActive || this.loadingMode == 0) {
            if (this.rtl) {
                canvas.translate(getWidth(), 0.0f);
                canvas.scale(-1.0f, 1.0f);
            }
            if (this.drawCustom) {
                drawSwitch(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A view that has been laid out counts as attached, so setChecked animates from then on.
        this.attached = true;
    }

    /**
     * Size comes from fixed dimensions, or from the on-track image in mode 0, plus padding.
     * progress is reset to 0 or 1 from checked on every measure, and the layout direction is
     * captured for drawing and dragging.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getResources().getDimensionPixelSize(DimenRes.visualWidth);
        int height = getResources().getDimensionPixelSize(DimenRes.visualHeight);
        if (this.renderMode == 0) {
            width = this.onTrackDrawable.getIntrinsicWidth();
            height = this.onTrackDrawable.getIntrinsicHeight();
        }
        setMeasuredDimension(this.paddingStart + width + this.paddingEnd, this.paddingTop + height + this.paddingBottom);
        LogUtils.logDebugTag("VMoveBoolButton", "onMeasure: width=" + width + " height=" + height);
        if (this.checked) {
            this.progress = 1.0f;
        } else {
            this.progress = 0.0f;
        }
        if (this.drawCustom) {
            updateProgressVisuals();
        }
        this.rtl = getLayoutDirection() == 1;
    }

    /**
     * Nothing is handled while disabled or loading, and super is not called either, so no click
     * results. Down starts press feedback, move turns into a drag after the touch slop, and up or
     * cancel either settle a drag or toggle on tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || this.loadingActive) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            this.needCallback = false;
            // Press feedback in the custom path: a checked switch shrinks through
            // checkedToUnchecked, an unchecked one grows through restToPressed; up and cancel
            // reverse them.
            if (this.useDrawableMode) {
                if (this.checked) {
                    this.currentRestValue = this.restValue;
                    this.checkedToUncheckedAnimator.start();
                } else {
                    this.currentCheckedValue = this.checkedValue;
                    this.restToPressedAnimator.start();
                }
            }
            float x = event.getX();
            if (isEnabled()) {
                this.touchState = 1;
                this.lastTouchX = x;
                return this.touchIntercept;
            }
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            // Mode 0 returns without calling super, so a touch never triggers performClick here; a
            // tap toggles through handleTapToggle, or only vibrates when waiting is disabled.
            if (this.renderMode == 0) {
                if (this.waitEnabled) {
                    handleTapToggle();
                } else if (lraSupported) {
                    performHaptic();
                }
                this.touchState = 0;
                return true;
            }
            if (this.touchState == 2) {
                if (this.useDrawableMode && this.waitEnabled) {
                    this.restToPressedAnimator.cancel();
                    this.checkedToUncheckedAnimator.cancel();
                    if (!this.onToOffAnimator.isRunning() && !this.offToOnAnimator.isRunning()) {
                        // The press is reversed only when no progress animator runs and progress
                        // sits exactly at an end, i.e. the drag did not flip the switch.
                        if (this.progress == 0.0f) {
                            // The reverse animator resumes where the press got to: with rest 20,
                            // pressed 26 and current 23 it skips 250 * 3 / 6 = 125 ms.
                            this.pressedToRestAnimator.setCurrentPlayTime((long) (this.animDuration * (this.pressedValue - this.currentRestValue) / (this.pressedValue - this.restValue)));
                            this.pressedToRestAnimator.start();
                            this.checked = false;
                        } else if (this.progress == 1.0f) {
                            this.uncheckedToCheckedAnimator.setCurrentPlayTime((long) (this.animDuration * (this.currentCheckedValue - this.uncheckedValue) / (this.currentCheckedValue - this.checkedValue)));
                            this.uncheckedToCheckedAnimator.start();
                            this.checked = true;
                        }
                    }
                    VLog.d("VMoveBoolButton", "-->ACTION_UP(1): mChecked=" + this.checked + " mLastStat=" + this.lastChecked + " needCallback=" + (!CalculatorUtils.isAccessibilityEnabled(this.context)) + " mOnBBKCheckedChangeListener != null ?" + (this.checkedChangeListener != null) + " mCallBackType=" + this.callbackType);
                    // The drag may have flipped checked; comparing with lastChecked reports each
                    // real change once, at once for callbackType 0, otherwise at animation end.
                    if (this.checked != this.lastChecked) {
                        this.needCallback = !CalculatorUtils.isAccessibilityEnabled(this.context);
                        OnBBKCheckedChangeListener onBBKCheckedChangeListener = this.checkedChangeListener;
                        if (onBBKCheckedChangeListener != null && this.callbackType == 0) {
                            onBBKCheckedChangeListener.onCheckedChanged(this, this.checked);
                        }
                    }
                    if (this.lastChecked != this.checked && lraSupported) {
                        performHaptic();
                    }
                } else if (lraSupported) {
                    performHaptic();
                }
                playSoundEffect(0);
                this.lastChecked = this.checked;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            // Tap without drag in the custom path: flips the state and keeps lastChecked in step,
            // so no second report happens on a later up.
            if (this.useDrawableMode && this.waitEnabled) {
                if (this.checked) {
                    this.offToOnAnimator.cancel();
                    this.restToPressedAnimator.cancel();
                    this.checkedToUncheckedAnimator.cancel();
                    // Starting the reverse animator part-way avoids a jump: from progress 0.3 on a
                    // checked switch it skips (1 - 0.3) * 250 = 175 ms.
                    this.onToOffAnimator.setCurrentPlayTime((long) ((1.0f - this.progress) * this.animDuration));
                    this.onToOffAnimator.start();
                    this.checked = false;
                    this.lastChecked = false;
                } else {
                    this.onToOffAnimator.cancel();
                    this.restToPressedAnimator.cancel();
                    this.checkedToUncheckedAnimator.cancel();
                    this.offToOnAnimator.setCurrentPlayTime((long) (this.progress * this.animDuration));
                    this.offToOnAnimator.start();
                    this.checked = true;
                    this.lastChecked = true;
                }
                VLog.d("VMoveBoolButton", "-->ACTION_UP(2): mChecked=" + this.checked + " mLastStat=" + this.lastChecked + " needCallback=" + (!CalculatorUtils.isAccessibilityEnabled(this.context)) + " mOnBBKCheckedChangeListener != null ?" + (this.checkedChangeListener != null) + " mCallBackType=" + this.callbackType);
                this.needCallback = !CalculatorUtils.isAccessibilityEnabled(this.context);
                OnBBKCheckedChangeListener onBBKCheckedChangeListener = this.checkedChangeListener;
                if (onBBKCheckedChangeListener != null && this.callbackType == 0) {
                    onBBKCheckedChangeListener.onCheckedChanged(this, this.checked);
                }
            }
            // Haptics and the click sound play on every up that is not a drag, even when waiting
            // is disabled and nothing toggled.
            if (lraSupported) {
                performHaptic();
            }
            playSoundEffect(0);
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            int state = this.touchState;
            if (state == 1) {
                float x = event.getX();
                // Crossing the slop turns the press into a drag and stops the parent from
                // intercepting, so a scrolling container does not steal the gesture.
                if (Math.abs(x - this.lastTouchX) > this.touchSlop) {
                    this.touchState = 2;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    this.lastTouchX = x;
                    this.dragStartX = x;
                    return true;
                }
            } else if (state == 2) {
                float x = event.getX();
                // Moving right (left in RTL) lowers the position, towards checked at 0. Position
                // is clamped to 0..thumbTravel.
                int delta = (int) (getLayoutDirection() == 1 ? x - this.lastTouchX : this.lastTouchX - x);
                // Example: thumbPosition 50, thumbTravel 60 and a delta of 15 clamps to 60.
                int position = Math.max(0, Math.min(this.thumbPosition + delta, this.thumbTravel));
                this.lastTouchX = x;
                // Mode 0 follows the finger directly; the track image flips at two thirds of the
                // travel.
                if (this.renderMode == 0 && this.waitEnabled) {
                    this.thumbPosition = position;
                    updateImageForPosition(position);
                    invalidate();
                    return true;
                }
                if (this.useDrawableMode && this.waitEnabled) {
                    // drag distance towards the "on" side, mirrored for RTL
                    float distance = (this.rtl ? 1 : -1) * (this.dragStartX - event.getX());
                    // Distance is measured from where the drag began, positive towards "on". With
                    // dragThreshold 40: unchecked and 20 px gives 0.5; checked and -20 px gives 1
                    // - 0.5 = 0.5; beyond 40 either way clamps to 1 or 0.
                    if (distance >= 0.0f && distance <= this.dragThreshold) {
                        this.dragFraction = this.checked ? 1.0f : distance / this.dragThreshold;
                    } else if (distance < 0.0f && distance >= -this.dragThreshold) {
                        this.dragFraction = this.checked ? (float) (distance / this.dragThreshold + 1.0) : 0.0f;
                    } else if (distance > this.dragThreshold) {
                        this.dragFraction = 1.0f;
                    } else {
                        this.dragFraction = 0.0f;
                    }
                    boolean wasChecked = this.checked;
                    // Separate thresholds (below 0.6 turns off, above 0.4 turns on) keep a finger
                    // near the middle from flipping the switch back and forth; each flip restarts
                    // the progress animator from the current progress.
                    if (wasChecked && this.dragFraction < 0.6) {
                        this.offToOnAnimator.cancel();
                        this.onToOffAnimator.setInterpolator(RomVersionUtils.shouldOvershoot(this.context) ? this.overshootInterpolator : this.interpolator);
                        this.onToOffAnimator.setCurrentPlayTime((long) ((1.0f - this.progress) * this.animDuration));
                        this.onToOffAnimator.start();
                        this.checked = false;
                    } else if (!wasChecked && this.dragFraction > 0.4) {
                        this.onToOffAnimator.cancel();
                        this.offToOnAnimator.setInterpolator(RomVersionUtils.shouldOvershoot(this.context) ? this.overshootInterpolator : this.interpolator);
                        this.offToOnAnimator.setCurrentPlayTime((long) (this.progress * this.animDuration));
                        this.offToOnAnimator.start();
                        this.checked = true;
                    }
                }
                invalidate();
                return true;
            }
        } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
            // A cancelled drag settles like a released one; in the custom path settleAfterDrag
            // does nothing, so the animators already started by the drag decide the result.
            if (this.touchState == 2) {
                settleAfterDrag();
                return true;
            }
            if (this.useDrawableMode) {
                this.restToPressedAnimator.cancel();
                this.checkedToUncheckedAnimator.cancel();
                if (!this.onToOffAnimator.isRunning() && !this.offToOnAnimator.isRunning()) {
                    if (this.progress == 0.0f) {
                        this.pressedToRestAnimator.setCurrentPlayTime((long) (this.animDuration * (this.pressedValue - this.currentRestValue) / (this.pressedValue - this.restValue)));
                        this.pressedToRestAnimator.start();
                        this.checked = false;
                    } else if (this.progress == 1.0f) {
                        this.uncheckedToCheckedAnimator.setCurrentPlayTime((long) (this.animDuration * (this.currentCheckedValue - this.uncheckedValue) / (this.currentCheckedValue - this.checkedValue)));
                        this.uncheckedToCheckedAnimator.start();
                        this.checked = true;
                    }
                }
                VLog.d("VMoveBoolButton", "-->ACTION_CANCEL: mChecked=" + this.checked + " mLastStat=" + this.lastChecked + " needCallback=" + (!CalculatorUtils.isAccessibilityEnabled(this.context)) + " mOnBBKCheckedChangeListener != null ?" + (this.checkedChangeListener != null) + " mCallBackType=" + this.callbackType);
                if (this.checked != this.lastChecked) {
                    this.needCallback = !CalculatorUtils.isAccessibilityEnabled(this.context);
                    OnBBKCheckedChangeListener onBBKCheckedChangeListener = this.checkedChangeListener;
                    if (onBBKCheckedChangeListener != null && this.callbackType == 0) {
                        onBBKCheckedChangeListener.onCheckedChanged(this, this.checked);
                    }
                }
            }
            this.touchState = 0;
        }
        // Reached on down when disabled and on up, cancel and unhandled moves, so the base class
        // can still see the gesture.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility 0 is View.VISIBLE: becoming visible refreshes the theme flag and colors, and
        // with loadingMode 1 loading runs only while visible.
        if (visibility == 0 && this.followSystemColor) {
            refreshRomFlag();
            applySystemColor();
        }
        if (visibility == 0 && this.loadingMode == 1) {
            startLoading();
        } else if (visibility != 0 && this.loadingMode == 1) {
            stopLoading();
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // 16 is AccessibilityNodeInfo.ACTION_CLICK; the click toggles first, so the announcement
        // speaks the new state, and nothing is announced while loading.
        if (action != 16) {
            return super.performAccessibilityAction(action, arguments);
        }
        performClick();
        if (this.announceStatus && !this.loadingActive) {
            if (this.checked) {
                announceForAccessibility(this.onDescription);
            } else {
                announceForAccessibility(this.offDescription);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Mode 0 toggles through toggleChecked and calls super so click listeners run. The custom
        // path animates the toggle and reports it itself but returns true without super, so click
        // listeners are not called there unless the view is disabled.
        if (this.renderMode == 0) {
            if (this.waitEnabled) {
                toggleChecked();
            }
            this.touchState = 0;
            return super.performClick();
        }
        if (this.useDrawableMode && this.waitEnabled) {
            if (!isEnabled()) {
                return super.performClick();
            }
            if (this.checked) {
                this.offToOnAnimator.cancel();
                this.onToOffAnimator.setCurrentPlayTime((long) ((1.0f - this.progress) * this.animDuration));
                this.onToOffAnimator.start();
                this.checked = false;
                this.lastChecked = false;
            } else {
                this.onToOffAnimator.cancel();
                this.offToOnAnimator.setCurrentPlayTime((long) (this.progress * this.animDuration));
                this.offToOnAnimator.start();
                this.checked = true;
                this.lastChecked = true;
            }
            VLog.d("VMoveBoolButton", "-->performClick(): mChecked=" + this.checked + " mLastStat=" + this.lastChecked + " needCallback=" + (!CalculatorUtils.isAccessibilityEnabled(this.context)) + " mOnBBKCheckedChangeListener != null ?" + (this.checkedChangeListener != null) + " mCallBackType=" + this.callbackType);
            this.needCallback = !CalculatorUtils.isAccessibilityEnabled(this.context);
            OnBBKCheckedChangeListener onBBKCheckedChangeListener = this.checkedChangeListener;
            if (onBBKCheckedChangeListener != null && this.callbackType == 0) {
                onBBKCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
        }
        return true;
    }

    /**
     * Reporting the Switch class name and checked state makes accessibility services present this
     * view as an on/off switch.
     */
    public void setAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        info.setCheckable(true);
        info.setChecked(this.checked);
        info.setClassName(Switch.class.getName());
        info.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
    }

    public void setAdaptNightMode(boolean adapt) {
        this.adaptNightMode = adapt;
    }

    public void setAnnounceStatusForAccessibility(boolean announce) {
        this.announceStatus = announce;
    }

    public void setCallbackType(int type) {
        this.callbackType = type;
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignored while a mode-0 slide runs; mode 0 jumps without animation, the custom path
        // animates only when attached, otherwise it sets progress directly.
        if (this.pendingAnimation) {
            return;
        }
        if (this.renderMode == 0) {
            setChecked_globaltheme(checked);
            return;
        }
        if (this.useDrawableMode) {
            if (this.checked == checked) {
                return;
            }
            // Both branches cancel the opposite progress animator and the press animators, then
            // resume from the current progress so an interrupted animation does not jump.
            if (isAttachedToWindow() && this.attached) {
                if (this.checked) {
                    this.offToOnAnimator.cancel();
                    this.restToPressedAnimator.cancel();
                    this.checkedToUncheckedAnimator.cancel();
                    this.onToOffAnimator.setCurrentPlayTime((long) ((1.0f - this.progress) * this.animDuration));
                    this.onToOffAnimator.start();
                    this.checked = checked;
                    this.lastChecked = checked;
                } else {
                    this.onToOffAnimator.cancel();
                    this.restToPressedAnimator.cancel();
                    this.checkedToUncheckedAnimator.cancel();
                    this.offToOnAnimator.setCurrentPlayTime((long) (this.progress * this.animDuration));
                    this.offToOnAnimator.start();
                    this.checked = checked;
                    this.lastChecked = checked;
                }
                // The animated path reports only if setCheckedCallBack enabled it: at once for
                // callbackType 0 without accessibility, otherwise at the animator end.
                this.needCallback = this.checkedCallbackEnabled;
                if (this.needCallback && this.callbackType == 0 && !CalculatorUtils.isAccessibilityEnabled(this.context) && this.checkedChangeListener != null) {
                    this.checkedChangeListener.onCheckedChanged(this, checked);
                }
            } else {
                if (checked) {
                    this.progress = 1.0f;
                } else {
                    this.progress = 0.0f;
                }
                this.currentRestValue = this.restValue;
                this.currentCheckedValue = this.checkedValue;
                if (this.drawCustom) {
                    updateProgressVisuals();
                }
                this.checked = checked;
                this.lastChecked = checked;
                // The unattached path reports at once whenever setCheckedCallBack enabled it,
                // whatever callbackType is.
                if (this.checkedCallbackEnabled) {
                    OnBBKCheckedChangeListener onBBKCheckedChangeListener = this.checkedChangeListener;
                    if (onBBKCheckedChangeListener != null) {
                        onBBKCheckedChangeListener.onCheckedChanged(this, checked);
                    }
                }
            }
        }
    }

    public void setCheckedCallBack(boolean enabled) {
        this.checkedCallbackEnabled = enabled;
    }

    /**
     * Like setChecked but never animates and, in the custom path, never reports; mode 0 still goes
     * through setChecked_globaltheme, which may report.
     */
    public void setCheckedDirectly(boolean checked) {
        if (this.pendingAnimation) {
            return;
        }
        if (this.renderMode == 0) {
            setChecked_globaltheme(checked);
            return;
        }
        if (this.useDrawableMode) {
            if (checked) {
                this.progress = 1.0f;
            } else {
                this.progress = 0.0f;
            }
            this.currentRestValue = this.restValue;
            this.currentCheckedValue = this.checkedValue;
            if (this.drawCustom) {
                updateProgressVisuals();
            }
            this.checked = checked;
            this.lastChecked = checked;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Theme colors depend on the enabled state, so they are applied again.
        applySystemColor();
    }

    public void setFollowSystemColor(boolean follow) {
        applyFollowSystemColor(follow);
    }

    /**
     * Only sets the flags; no frame is posted, so in mode 0 the dots stay still until another call
     * posts message 3.
     */
    public void setLoadingStatu(boolean loading) {
        this.loadingActive = loading;
        this.enteringLoading = loading;
    }

    /**
     * Secondary colors are the primary colors at reduced alpha: an end color 0xFF3366FF becomes
     * 0x3F3366FF (255 * 0.25 = 63.75, truncated to 63), and the begin color keeps 40% alpha.
     */
    @Override
    public void setMyDynamicColor() {
        int endColor = VThemeIconUtils.g(this.context, VThemeIconUtils.x, VThemeIconUtils.G);
        int beginColor = VThemeIconUtils.g(this.context, VThemeIconUtils.B, VThemeIconUtils.J);
        this.endPrimaryColor = endColor;
        this.endSecondaryColor = ((endColor & 16777215) | (((int) (Color.alpha(endColor) * 0.25f)) << 24));
        this.beginPrimaryColor = beginColor;
        this.beginSecondaryColor = (beginColor & 16777215) | (((int) (Color.alpha(beginColor) * 0.4f)) << 24);
        VLog.d("VMoveBoolButton", "-->setMyDynamicColor(),  mEndPrimaryColor=" + Integer.toHexString(this.endPrimaryColor) + " mEndSecondaryColor=" + Integer.toHexString(this.endSecondaryColor) + " mBeginPrimaryColor=" + Integer.toHexString(this.beginPrimaryColor) + " mBeginSecondaryColor=" + Integer.toHexString(this.beginSecondaryColor) + " thumb_beginColor=" + Integer.toHexString(this.thumbStartColor) + " thumb_endColor=" + Integer.toHexString(this.thumbEndColor));
        updateSwitchColors();
    }

    /**
     * Same as setMyDynamicColor with other theme colors, and the end secondary color keeps 30%
     * alpha instead of 25%.
     */
    @Override
    public void setMyDynamicColorNightMode() {
        int endColor = VThemeIconUtils.g(this.context, VThemeIconUtils.x, VThemeIconUtils.K);
        int beginColor = VThemeIconUtils.g(this.context, VThemeIconUtils.B, VThemeIconUtils.H);
        this.endPrimaryColor = endColor;
        this.endSecondaryColor = ((endColor & 16777215) | (((int) (Color.alpha(endColor) * 0.3f)) << 24));
        this.beginPrimaryColor = beginColor;
        this.beginSecondaryColor = (beginColor & 16777215) | (((int) (Color.alpha(beginColor) * 0.4f)) << 24);
        VLog.d("VMoveBoolButton", "-->setMyDynamicColorNightMode(),  mEndPrimaryColor=" + Integer.toHexString(this.endPrimaryColor) + " mEndSecondaryColor=" + Integer.toHexString(this.endSecondaryColor) + " mBeginPrimaryColor=" + Integer.toHexString(this.beginPrimaryColor) + " mBeginSecondaryColor=" + Integer.toHexString(this.beginSecondaryColor) + " thumb_beginColor=" + Integer.toHexString(this.thumbStartColor) + " thumb_endColor=" + Integer.toHexString(this.thumbEndColor));
        updateSwitchColors();
    }

    /**
     * When false, taps and drags no longer toggle: mode 0 only vibrates, the custom path only
     * vibrates and plays the click sound.
     */
    public void setNotWait(boolean notWait) {
        this.waitEnabled = notWait;
    }

    public void setOnBBKCheckedChangeListener(OnBBKCheckedChangeListener onBBKCheckedChangeListener) {
        this.checkedChangeListener = onBBKCheckedChangeListener;
    }

    public void setOnWaitListener(OnWaitListener onWaitListener) {
    }

    /**
     * Only the custom path accepts colors. With exactly six lists the order is track start, track
     * end, ring start, ring end, thumb start, thumb end, and null entries keep the old list; any
     * other count changes no list but still turns off the defaults.
     */
    public void setSwitchColors(ColorStateList... lists) {
        if (!this.useDrawableMode) {
            return;
        }
        if (lists.length == 6) {
            if (lists[0] != null) {
                this.bgStartColorList = lists[0];
            }
            if (lists[1] != null) {
                this.bgEndColorList = lists[1];
            }
            if (lists[4] != null) {
                this.thumbStartColorList = lists[4];
            }
            if (lists[5] != null) {
                this.thumbEndColorList = lists[5];
            }
            if (lists[2] != null) {
                this.ringStartColorList = lists[2];
            }
            if (lists[3] != null) {
                this.ringEndColorList = lists[3];
            }
        }
        this.useDefaultColors = false;
        VLog.d("VMoveBoolButton", "-->setSwitchColors(), mDefaultColor=" + this.useDefaultColors + " colorsLength=" + lists.length);
        refreshColors();
    }

    public void setThumbDrawale(Drawable drawable) {
    }

    public void setTouchIntercept(boolean intercept) {
        this.touchIntercept = intercept;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrateEnabled = vibrate;
    }

    @Override
    public void setViewDefaultColor() {
        VLog.d("VMoveBoolButton", "-->setViewDefaultColor()");
        refreshColors();
    }

    /**
     * Goes through setChecked, so it animates when attached and is ignored during a mode-0 slide.
     */
    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    /**
     * Interpolates each ARGB channel linearly with rounding after clamping the fraction to 0..1:
     * halfway from 0xFF000000 to 0xFFFFFFFF each color channel is 127.5, rounded to 128, giving
     * 0xFF808080.
     */
    protected int blendColor(float fraction, int fromColor, int toColor) {
        if (fraction < 0.0f) {
            fraction = 0.0f;
        }
        if (fraction > 1.0f) {
            fraction = 1.0f;
        }
        float fromAlpha = (fromColor >> 24) & 255;
        float fromRed = (fromColor >> 16) & 255;
        float fromGreen = (fromColor >> 8) & 255;
        float fromBlue = fromColor & 255;
        return (Math.round(fromAlpha + ((((toColor >> 24) & 255) - fromAlpha) * fraction)) << 24) | (Math.round(fromRed + (((toColor >> 16) & 255) - fromRed) * fraction) << 16) | (Math.round(fromGreen + (((toColor >> 8) & 255) - fromGreen) * fraction) << 8) | Math.round(fromBlue + ((toColor & 255) - fromBlue) * fraction);
    }

    /**
     * Recomputes ring color, thumb radius and thumb color from progress and invalidates; with
     * insets 8 and 10 a progress of 0.5 gives radius 9, and values outside 0..1 are clamped for
     * all three.
     */
    protected void updateProgressVisuals() {
        this.ringCurrentColor = blendColor(this.progress, this.ringStartColor, this.ringEndColor);
        float start = this.thumbStartInset;
        float range = this.thumbEndInset - start;
        float rawProgress = this.progress;
        float clamped = 0.0f;
        if (!(rawProgress < 0.0f)) {
            clamped = 1.0f;
            if (!(rawProgress > 1.0f)) {
                clamped = rawProgress;
            }
        }
        this.thumbRadius = start + range * clamped;
        this.thumbCurrentColor = blendColor(rawProgress, this.thumbStartColor, this.thumbEndColor);
        invalidate();
    }

    /**
     * Receives each reported state change, either right after a touch, click or setChecked, or
     * from finishAnimation at the end of an animation.
     */
    public interface OnBBKCheckedChangeListener {
        void onCheckedChanged(MoveBoolButton button, boolean checked);
    }

    public interface OnWaitListener {
    }

    /**
     * Snapshot returned by getStatus: state 0 to 3 as described there, and a fade progress only
     * for states 0 and 2.
     */
    public static class Status {
        float progress;
        int state;
    }
}
