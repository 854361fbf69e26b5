/*
 * Lets the user drag a bottom-gravity dialog window up and down, with resistance. On release the
 * window either springs back to its resting y or slides off the bottom edge, fading its dim, and
 * the dialog is cancelled. Call attach() first: it captures the window's layout params, resting y
 * and dim, and creates the handler that updateWindowY needs. After that, call recordDownState()
 * when a press starts and pass every touch event to onTouch. A qualifying down event turns on
 * tracking, and handleTouch then sends move events to handleMove and up or cancel events to
 * handleRelease. The spring back is a rebound Spring stepped from Choreographer frames; the
 * dismissal is an AndroidX SpringAnimation.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SteppingLooper;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

import java.lang.ref.WeakReference;

import app.display.util.DensityUtils;
import app.display.util.LogUtils;
import app.display.util.RomVersionUtils;

public class DialogSlideHelper {
    private DialogInterface dialog;
    private VelocityTracker velocityTracker;
    private Context context;
    private Window window = null;
    /**
     * Gates updateWindowY and applyWindowY; spring frames move the window only while enableSlide()
     * is in effect.
     */
    private boolean slideEnabled = false;
    /**
     * Together with flingAllowed and swipeToDismiss, must be true for a release to dismiss the
     * dialog.
     */
    private boolean slidable = true;
    /**
     * Set on a qualifying down event in onTouch, cleared on up or cancel; while true, every event
     * goes to handleTouch.
     */
    private boolean tracking = false;
    private float touchDownX = 0;
    private float touchDownY = 0;
    private float touchX = 0;
    /**
     * Reference point for the per-move delta in handleMove; it moves forward only under the
     * conditions checked there.
     */
    private float touchY = 0;
    private int windowStartX = 0;
    private int windowStartY = 0;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * The window y to spring back to, and the y restored after a dismissal; refreshed by attach()
     * and recordDownState().
     */
    private int restingY = 0;
    /**
     * Dim amount restored on the shared layout params when the dismiss animation ends.
     */
    private float savedDimAmount = 0f;
    /**
     * Wall-clock millis of the last spring step, so each frame advances the spring by the real
     * elapsed time.
     */
    private long animationStartTime = 0;
    private Choreographer choreographer = null;
    /**
     * Set by any move and cleared only by consumeMovedFlag on up or cancel.
     */
    private boolean wasMoved = false;
    private Handler handler = null;
    private Spring spring;
    /** Steps the spring only when doFrame asks it to. */
    private final BaseSpringSystem springSystem = new BaseSpringSystem(new SteppingLooper());
    /**
     * Stamped by recordDownState; pressHeld and isTouchOutside measure elapsed time from it.
     */
    private long touchStartTime = 0;
    /**
     * Set on a down event that comes more than 600 ms after recordDownState; it lets handleMove
     * push the window below its start.
     */
    private boolean pressHeld = false;
    private boolean flingAllowed = true;
    private boolean swipeToDismiss = false;
    /**
     * Screen height minus 50 dp, set by computeMaxY; while -1, the tall-window guard in handleMove
     * is off.
     */
    private int maxWindowY = -1;
    /**
     * Reset on each down event, then set once the finger has gone more than 10 px above the down
     * point.
     */
    private boolean movedUp = false;
    private int yVelocity = 0;
    private boolean restoreDimOnEnd = true;
    /**
     * Each frame advances the spring by the time since the last frame, and reposts itself until the
     * spring rests or reaches restingY.
     */
    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (DialogSlideHelper.this.spring != null) {
                long nowMillis = System.currentTimeMillis();
                // Using the wall-clock delta since the previous step keeps the spring's speed
                // independent of the frame rate.
                DialogSlideHelper.this.springSystem.loop(nowMillis - DialogSlideHelper.this.animationStartTime);
                DialogSlideHelper.this.animationStartTime = nowMillis;
                int yPos = (int) DialogSlideHelper.this.spring.getCurrentValue();
                if (LogUtils.debugEnabled) {
                    LogUtils.logDebugTag("VDialog/VDialogSlideHelper", "doFrame curY:" + yPos);
                }
                DialogSlideHelper.this.updateWindowY(yPos);
                // Reposting stops once the spring rests or the rounded value equals restingY, so
                // the callback does not run forever.
                if (!DialogSlideHelper.this.spring.isAtRest()) {
                    if (yPos != DialogSlideHelper.this.restingY) {
                        DialogSlideHelper.this.choreographer.postFrameCallback(this);
                    }
                }
            }
        }
    };

    /**
     * Holds the helper only weakly, so queued messages do not keep it alive; a message that
     * arrives after the helper is collected is dropped.
     */
    private static class SlideHandler extends Handler {
        private WeakReference<DialogSlideHelper> helperRef;

        public SlideHandler(DialogSlideHelper dialogSlideHelper) {
            this.helperRef = new WeakReference<>(dialogSlideHelper);
        }

        @Override
        public void handleMessage(Message message) {
            DialogSlideHelper dialogSlideHelperRef = this.helperRef.get();
            if (dialogSlideHelperRef == null) {
                return;
            }
            // arg1 carries the y value that updateWindowY posted from a thread other than the
            // handler's.
            dialogSlideHelperRef.applyWindowY(message.arg1);
            super.handleMessage(message);
        }
    }

    public DialogSlideHelper(DialogInterface dialogInterface, Window window, Context context) {
        this.dialog = dialogInterface;
        this.context = context;
        this.window = window;
    }

    /**
     * A new spring starts only when none exists or the current one is at rest, so a running spring
     * back is never restarted midway. It uses tension 300 and friction 120, starts at startYPos
     * with zero velocity and targets yPos; the first frame callback is posted here.
     */
    private void startSpring(float startYPos, float yPos) {
        Spring spring = this.spring;
        if (spring == null || spring != null && spring.isAtRest()) {
            this.spring = springSystem.createSpring();
            SpringConfig config = new SpringConfig(300.0d, 120.0d);
            this.spring.setSpringConfig(config);
            this.spring.setCurrentValue(startYPos);
            this.spring.setEndValue(yPos);
            this.spring.setVelocity(0.0d);
            this.animationStartTime = System.currentTimeMillis();
            choreographer.postFrameCallback(frameCallback);
        }
    }

    private void handleTouch(MotionEvent event) {
        // Action codes 0, 1, 2 and 3 are MotionEvent DOWN, UP, MOVE and CANCEL.
        switch (event.getAction()) {
            case 0:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                windowStartX = window.getAttributes().x;
                windowStartY = window.getAttributes().y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                movedUp = false;
                // Stops a running spring back, so the finger takes over from the spring at its
                // current position.
                if (spring != null && !spring.isAtRest()) {
                    spring.setAtRest();
                }
                velocityTracker = VelocityTracker.obtain();
                if (System.currentTimeMillis() - touchStartTime > 600) {
                    pressHeld = true;
                    return;
                }
                return;
            case 1:
            case 3:
                touchDownX = 0;
                touchDownY = 0;
                handleRelease(event);
                tracking = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    return;
                }
                return;
            case 2:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Velocity is measured in pixels per second, capped at 1500 in either
                    // direction.
                    velocityTracker.computeCurrentVelocity(1000, 1500);
                }
                handleMove(event);
                return;
            default:
                return;
        }
    }

    // Drag resistance grows with the distance the window has already moved from its start position.
    private int computeDampedDelta(float maxControlHeight, float outerBottom) {
        float t4 = 0.0f;
        float stdControlHeight = window.getAttributes().y - windowStartY;
        if (stdControlHeight == 0) {
            t4 = 1f;
        } else if (Math.abs(stdControlHeight) < 350) {
            t4 = (1 - (Math.abs(stdControlHeight) / 350));
        }
        return (int) (t4 * maxControlHeight * 0.3f);
    }

    // Slides the window off screen while fading the dim, then cancels the dialog.
    private void flingBack(int startControlY) {
        VelocityTracker tracker = velocityTracker;
        this.yVelocity = 0;
        if (tracker != null) {
            this.yVelocity = (int) Math.abs(velocityTracker.getYVelocity());
        }
        // Speeds of 150 px/s or less count as no fling, so a slow release starts the slide from
        // rest.
        if (yVelocity <= 150) {
            yVelocity = 0;
        }
        // Faster releases get a softer, less damped spring. At 1500 px/s the stiffness is 300 -
        // 0.1 × 50 = 295 and the damping ratio is 0.95 - 0.1 × 0.15 = 0.935.
        float stiff = (300.0f - ((Math.abs(yVelocity) * 1F) / 15000f) * 50.0f);
        float dampingRatio = (0.95F - ((Math.abs(yVelocity) * 1F) / 15000f) * 0.15f);
        if (stiff < 160.0f && dampingRatio < 0.5) {
            stiff = 163.0f;
            dampingRatio = 0.54f;
        }
        float dimAmount = window.getAttributes().dimAmount;
        // With bottom gravity, a negative y pushes the window downward; the window's height plus
        // 400 px puts it fully below the screen.
        int targetY = -1 * ((window.getDecorView().getHeight()) + 400);
        SpringAnimation animator = new SpringAnimation(new FloatValueHolder(targetY));
        animator.setStartValue(startControlY);

        SpringForce springForce = new SpringForce(targetY);
        springForce.setDampingRatio(dampingRatio);
        springForce.setStiffness(stiff);
        animator.setSpring(springForce);
        animator.setStartVelocity(yVelocity);
        animator.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // The dim falls linearly from its starting amount to 0 as the value moves from
                // startControlY to targetY. Example: start 0, target -1400, value -700 gives half
                // the starting dim.
                float currentDim = dimAmount - (dimAmount - 0.0f) * (startControlY - value) / (startControlY - targetY);
                if (DialogSlideHelper.this.layoutParams != null) {
                    DialogSlideHelper.this.layoutParams.y = (int) value;
                    DialogSlideHelper.this.layoutParams.dimAmount = currentDim;
                    DialogSlideHelper.this.window.setAttributes(DialogSlideHelper.this.layoutParams);
                }
            }
        });
        animator.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // After cancelling, the y and dim on the shared layout params are restored so a
                // later show starts from the resting state.
                DialogSlideHelper.this.dialog.cancel();
                if (DialogSlideHelper.this.layoutParams != null && DialogSlideHelper.this.restoreDimOnEnd) {
                    DialogSlideHelper.this.layoutParams.y = DialogSlideHelper.this.restingY;
                    DialogSlideHelper.this.layoutParams.dimAmount = DialogSlideHelper.this.savedDimAmount;
                    DialogSlideHelper.this.window.setAttributes(DialogSlideHelper.this.layoutParams);
                }
            }
        });
        animator.start();
        animationStartTime = System.currentTimeMillis();
    }

    private void updateWindowY(int yPos) {
        // Window attributes are changed directly only on the handler's looper thread; from any
        // other thread the y is posted through SlideHandler.
        if (Looper.myLooper() == handler.getLooper()) {
            WindowManager.LayoutParams layoutParams = this.layoutParams;
            if (layoutParams != null && slideEnabled) {
                layoutParams.y = yPos;
                window.setAttributes(layoutParams);
                return;
            }
            return;
        }
        LogUtils.logDebugTag("VDialog/VDialogSlideHelper", "post doFrameCallback to UI thread");
        Message message = Message.obtain();
        message.arg1 = yPos;
        handler.sendMessage(message);
    }

    private boolean isOutsideTouch(MotionEvent event) {
        // True only for a down event, with context and window present, that isTouchOutside does
        // not treat as outside.
        return (context == null || window == null || event.getAction() != 0 || isTouchOutside(context, event)) ? false : true;
    }

    private boolean hasEdgeConflict() {
        // Multi-window state is read from the configuration's string form: from API 33 it looks
        // for "multi-window", before that for either split-screen marker.
        String config = context.getResources().getConfiguration().toString();
        boolean isMultiMode = false;
        if (Build.VERSION.SDK_INT >= 33) {
            isMultiMode = config.contains("multi-window");
        } else if (config.contains("split-screen-primary") || config.contains("split-screen-secondary")) {
            isMultiMode = true;
        }
        int gestureMode = 1;
        int taskHandle = 0;
        try {
            gestureMode = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 1);
            taskHandle = Settings.Secure.getInt(context.getContentResolver(), "pref_task_bar_show_for_others", 0);
        } catch (Exception e) {
            LogUtils.logErrorTag("VDialog/VDialogSlideHelper", "error = " + e.toString());
        }
        // If reading the secure settings fails, the defaults 1 and 0 remain, so the result is
        // false.
        return isMultiMode && (gestureMode == 0 || taskHandle == 1);
    }

    private boolean canSlideWindow() {
        if (window == null || context == null) {
            return false;
        }
        // 80 is Gravity.BOTTOM; only windows anchored to the bottom can slide.
        if (window.getAttributes().gravity != 80) {
            return false;
        }
        // Sliding is refused while the soft keyboard is visible.
        if (window.getDecorView().getRootWindowInsets() != null && window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.ime())) {
            return false;
        }
        return !hasEdgeConflict();
    }

    private void handleRelease(MotionEvent event) {
        int startY = window.getAttributes().y;
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag("VDialog/VDialogSlideHelper", "onBackDownAnimator windowFrom: " + startY + " windowTo:" + restingY);
        }
        if (startY == restingY) {
            return;
        }
        // Dismisses only after a drag of more than 200 px below the resting y. Example: restingY 0
        // and startY -250 give -250 < -200, so the window slides out; startY -150 springs back.
        if (startY - restingY < -200 && !isTouchOutside(context, event) && flingAllowed && swipeToDismiss && slidable) {
            flingBack(startY);
        } else {
            startSpring(startY, restingY);
        }
    }

    private void handleMove(MotionEvent event) {
        float diffY = event.getRawY() - touchDownY;
        // While the window is taller than maxWindowY, upward drags are ignored entirely.
        if (diffY < 0 && maxWindowY > 0 && window.getDecorView().getHeight() > maxWindowY) {
            return;
        }
        float deltaY = event.getRawY() - touchY;
        wasMoved = true;
        if (diffY < -10) {
            movedUp = true;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int flyingHeight = 0;
        // The damped delta is negated so that an upward finger move, whose raw delta is negative,
        // raises the window's y.
        flyingHeight = computeDampedDelta(deltaY, diffY) * -1;
        int keyboardY = layoutParams.y + flyingHeight;
        // Above the start, the window follows the damped rise. At or below the start it moves only
        // when pressHeld is set; otherwise it is held at windowStartY.
        if (keyboardY > windowStartY) {
            layoutParams.y = keyboardY;
        } else if (pressHeld) {
            if (!slidable && RomVersionUtils.getMergedRomVersion(context) >= 14.0f) {
                layoutParams.y = keyboardY;
            } else if (movedUp) {
                layoutParams.y = (int) (layoutParams.y - deltaY);
            } else {
                // Mirrors the finger's total travel since the down event, so dragging down 100 px
                // puts the window 100 px below its start.
                layoutParams.y = (int) (windowStartY - diffY);
            }
            touchY = event.getRawY();
            // 512 is FLAG_LAYOUT_NO_LIMITS, which lets the window extend past the screen edge
            // while it is dragged down.
            window.setFlags(512, 512);
        } else {
            layoutParams.y = windowStartY;
        }
        window.setAttributes(layoutParams);
        if (flyingHeight != 0) {
            // touchY moves forward only for upward moves of more than 3.5 px or any downward move;
            // smaller upward moves add up against the old reference until they pass that
            // threshold.
            if (deltaY < -3.5f || deltaY > 0) {
                touchY = event.getRawY();
            }
        }
    }

    public void setSwipeToDismiss(boolean swipeToDismiss) {
        this.swipeToDismiss = swipeToDismiss;
    }

    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    public void onTouch(MotionEvent event) {
        if (event.getAction() == 0) {
            // maxWindowY is recomputed at the start of every gesture, so a rotation or display
            // change takes effect on the next press.
            computeMaxY();
        }
        if (choreographer == null) {
            choreographer = Choreographer.getInstance();
        }
        if (isOutsideTouch(event) && canSlideWindow()) {
            tracking = true;
        }
        if (tracking) {
            handleTouch(event);
        }
    }

    /**
     * Runs on the handler's thread for y values that updateWindowY posted from elsewhere; it
     * applies the same slideEnabled gate.
     */
    protected void applyWindowY(int i) {
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        if (layoutParams != null && slideEnabled) {
            layoutParams.y = i;
            window.setAttributes(layoutParams);
        }
    }

    public void computeMaxY() {
        Context context = this.context;
        if (context == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 2400 px tall display at density 3 gives 2400 - 150 = 2250.
        this.maxWindowY = displayMetrics.heightPixels - DensityUtils.dpToPxSystem(50.0f);
    }

    public void attach() {
        WindowManager.LayoutParams attributes = this.window.getAttributes();
        this.layoutParams = attributes;
        this.restingY = attributes.y;
        this.savedDimAmount = attributes.dimAmount;
        if (this.choreographer == null) {
            this.choreographer = Choreographer.getInstance();
        }
        // The handler is bound to the looper of the thread calling attach(); updateWindowY
        // dereferences it, so attach() must run before any spring frame.
        this.handler = new SlideHandler(this);
    }

    public boolean isTouchOutside(Context context, MotionEvent event) {
        // For 550 ms after recordDownState every touch counts as inside.
        if (System.currentTimeMillis() - touchStartTime < 550) {
            return false;
        }
        int x4 = (int) event.getX();
        int y4 = (int) event.getY();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        View decor = this.window.getDecorView();
        // Uses the event's coordinates relative to the window and treats a point as outside only
        // when it lies beyond the decor view's bounds by more than the scaled window touch slop.
        return x4 < (-viewConfiguration.getScaledWindowTouchSlop()) || y4 < (-viewConfiguration.getScaledWindowTouchSlop()) || x4 > decor.getWidth() + viewConfiguration.getScaledWindowTouchSlop() || y4 > decor.getHeight() + viewConfiguration.getScaledWindowTouchSlop();
    }

    public boolean consumeMovedFlag(MotionEvent event) {
        // Returns whether the current gesture has moved; an up or cancel event also clears the
        // flag so the next gesture starts false.
        boolean tempIsMove = wasMoved;
        if (event.getAction() == 1 || event.getAction() == 3) {
            wasMoved = false;
        }
        return tempIsMove;
    }

    public void enableSlide() {
        this.slideEnabled = true;
    }

    public void disableSlide() {
        this.slideEnabled = false;
    }

    /**
     * Refreshes the resting y and dim from the window's current attributes and starts the clock
     * used by the 550 ms and 600 ms checks.
     */
    public void recordDownState() {
        if (this.window != null) {
            WindowManager.LayoutParams attributes = this.window.getAttributes();
            this.layoutParams = attributes;
            this.restingY = attributes.y;
            this.savedDimAmount = attributes.dimAmount;
        }
        this.touchStartTime = System.currentTimeMillis();
    }
}
