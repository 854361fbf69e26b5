/*
 * Fades a pressed-state overlay in and out by animating its alpha between 0 and the owner's press
 * alpha, then paints the owner's bounds with that alpha as a plain rectangle or a rounded path.
 * show() records the start time, cancels every tracked animator and starts a fade-in; hide() adds
 * a fade-out whose start is delayed by getRemainingDelay(). Each animation frame goes through the
 * OPACITY property, which stores the value and invalidates the owner. The animators list is the
 * shared state: draw calls prune stopped entries, reset() ends and clears them all, and the
 * fade-out's end listener sets finished and prunes.
 */
package app.vclick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import java.util.ArrayList;

import app.display.util.LogUtils;
import util.PathUtils;

public class OpacitySelectorDrawable extends RippleEffect {
    private static final PathInterpolator SHOW_INTERPOLATOR;
    private static final PathInterpolator HIDE_INTERPOLATOR;
    /**
     * Current overlay alpha, written only through OPACITY and used by both draw paths.
     */
    private int opacity = 0;

    /**
     * A value above 0 takes precedence over showDuration and hideDuration in configureAnimator.
     */
    private int customType;
    private int showDuration;
    private PathInterpolator customShowInterpolator;

    private int hideDuration;
    private PathInterpolator customHideInterpolator;
    /**
     * Holds every animator started here until it stops running and is pruned.
     */
    private ArrayList animators;

    private final AnimatorListenerAdapter animationEndListener;
    private static final IntProperty OPACITY;
    public OpacitySelectorDrawable(VClickDrawable vClickDrawable, boolean z) {
        super(vClickDrawable);
        this.showDuration = 0;
        this.hideDuration = 0;
        this.customType = 0;
        this.animators = new ArrayList();
        // Attached only to fade-out animators, so finished is set only when a hide completes.
        this.animationEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                OpacitySelectorDrawable.this.finished = true;
                OpacitySelectorDrawable.this.removeFinishedAnimators();
            }
        };
    }
    private void startShowAnimation() {
        for (int i = 0; i < this.animators.size(); ++i) {
            ((Animator) this.animators.get(i)).cancel();
        }

        (this.animators).clear();
        // The fade-in always starts from 0, whatever the current opacity is.
        ObjectAnimator animations = ObjectAnimator.ofInt(this, OPACITY, 0, this.owner.getPressAlpha());
        this.configureAnimator(animations, this.customType, this.showDuration, this.customShowInterpolator, true);
        animations.start();
        this.animators.add(animations);
    }

    private void startHideAnimation() {
        // The fade-out starts from the full press alpha rather than the current opacity, and it
        // does not cancel a fade-in that is still running.
        ObjectAnimator animations = ObjectAnimator.ofInt(this, OPACITY, this.owner.getPressAlpha(), 0);
        this.configureAnimator(animations, this.customType, this.hideDuration, this.customHideInterpolator, false);
        animations.addListener(this.animationEndListener);
        animations.setStartDelay(this.getRemainingDelay());
        animations.start();
        this.animators.add(animations);
    }
    private void invalidateState() {
        this.invalidateOwner();
    }
    // Delays the fade-out so the pressed state stays visible for at least 100 ms after show().
    private long getRemainingDelay() {
        long l = AnimationUtils.currentAnimationTimeMillis() - this.startTime;
        // For example, if hide() comes 30 ms after show(), l is 30 and the delay is 70 ms; at
        // exactly 0 ms or at 100 ms or later, the delay is 0.
        return l > 0L && l < 100L ? 100L - l : 0L;
    }

    private void drawRectangle(Canvas canvas, Paint p) {
        p.setAlpha(this.opacity);
        canvas.drawRect(this.owner.getBounds(), p);
    }
    private void drawPathShape(int shape, int size, Canvas canvas, Paint p) {
        p.setAlpha(this.opacity);
        Path path;
        RectF rectF = new RectF(this.owner.getBounds());
        // Shape 1 sets all four corner flags and adds a circle of radius size centred at half the
        // width and height; shape 2 sets only the first two flags, shape 3 only the last two, and
        // any other value sets none.
        if (shape == 1) {
            path = PathUtils.createRoundRectPath((Path)null, rectF.left, rectF.top, rectF.right, rectF.bottom, (float)size, true, true, true, true);
            path.addCircle(rectF.width() / (float)2, rectF.height() / (float)2, (float)size, Path.Direction.CW);
        } else if (shape == 2) {
            path = PathUtils.createRoundRectPath((Path)null, rectF.left, rectF.top, rectF.right, rectF.bottom, (float)size, true, true, false, false);
        } else if (shape == 3) {
            path = PathUtils.createRoundRectPath((Path)null, rectF.left, rectF.top, rectF.right, rectF.bottom, (float)size, false, false, true, true);
        } else {
            path = PathUtils.createRoundRectPath((Path)null, rectF.left, rectF.top, rectF.right, rectF.bottom, (float)size, false, false, false, false);
        }
        LogUtils.logInfo("path " + path);
        canvas.drawPath(path, p);
    }

    private void invalidateOpacity() {
        this.invalidateOwner();
    }
    private void removeFinishedAnimators() {
        if (!this.animators.isEmpty()) {
            // Walks backwards so that removing an entry does not shift the indices still to be
            // checked.
            for(int i = this.animators.size() - 1; i >= 0; --i) {
                if (!((Animator)this.animators.get(i)).isRunning()) {
                    this.animators.remove(i);
                }
            }
        }

    }

    /**
     * A fade-in defaults to 60 ms and a fade-out to 300 ms.
     */
    private void setDefaultDuration(ObjectAnimator anim, boolean z) {
        if (z) {
            anim.setDuration(60L);
        } else {
            anim.setDuration(300L);
        }

    }

    /**
     * Type 1 uses the defaults, type 2 uses 150 ms in both directions, and any other positive type
     * only logs, leaving the animator's own duration. With type 0 and a duration of 200, the
     * animation runs 200 ms. A custom interpolator overrides SHOW_INTERPOLATOR and
     * HIDE_INTERPOLATOR.
     */
    private void configureAnimator(ObjectAnimator anim, int type, int duration, PathInterpolator interpolator, boolean mode) {
        LogUtils.logDebugTag("VivoSelectorOpacity", "customType = " + type + ";customDuration = " + duration + ";mode = " + mode);
        if (type > 0) {
            switch(type) {
                case 1:
                    this.setDefaultDuration(anim, mode);
                    break;
                case 2:
                    anim.setDuration(150L);
                    break;
                default:
                    LogUtils.logDebugTag("VivoSelectorOpacity", "模块type传参错误");
            }
        } else if (duration > 0) {
            anim.setDuration((long)duration);
        } else {
            this.setDefaultDuration(anim, mode);
        }

        if (interpolator != null) {
            LogUtils.logDebugTag("VivoSelectorOpacity", "customInterpolator");
            anim.setInterpolator(interpolator);
        } else if (mode) {
            anim.setInterpolator(SHOW_INTERPOLATOR);
        } else {
            anim.setInterpolator(HIDE_INTERPOLATOR);
        }
    }
    @Override
    public void draw(Canvas canvas, Paint p) {
        // Pruning happens before painting, so the list shrinks on each frame after animators stop.
        this.removeFinishedAnimators();
        this.drawRectangle(canvas, p);
    }
    @Override
    public void drawSized(int shape, int size, Canvas canvas, Paint p) {
        this.removeFinishedAnimators();
        this.drawPathShape(shape, size, canvas, p);
    }

    @Override
    public void reset() {
        // Uses end() rather than cancel(), so each animator jumps to its final opacity before the
        // list is cleared.
        for (int i = 0; i < this.animators.size(); ++i) {
            ((Animator) this.animators.get(i)).end();
        }
        (this.animators).clear();
    }

    @Override
    protected void onUpdate() {
        this.invalidateState();
    }

    public void show() {
        // hide() measures its delay against this time, so show() must come before hide().
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startShowAnimation();
    }

    public void hide() {
        this.startHideAnimation();
    }

    public void setCustomType(int type) {
        this.customType = type;
    }

    public void setShowDuration(int value) {
        this.showDuration = value;
    }

    public void setShowInterpolator(PathInterpolator interpolator) {
        this.customShowInterpolator = interpolator;
    }

    public void setHideDuration(int value) {
        this.hideDuration = value;
    }

    public void setHideInterpolator(PathInterpolator interpolator) {
        this.customHideInterpolator = interpolator;
    }

    static {
        // Both curves use the same control points.
        SHOW_INTERPOLATOR = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
        HIDE_INTERPOLATOR = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
        // ObjectAnimator calls setIntValue on each frame, which stores the value and triggers a
        // redraw.
        OPACITY = new IntProperty("opacity") {
            public void applyOpacity(OpacitySelectorDrawable drawable, int value) {
                drawable.opacity = value;
                drawable.invalidateOpacity();
            }

            public Integer getValue(OpacitySelectorDrawable drawable) {
                return drawable.opacity;
            }

            @Override
            public void setIntValue(Object object, int value) {
                applyOpacity((OpacitySelectorDrawable)object, value);
            }

            @Override
            public Object get(Object object) {
                return getValue((OpacitySelectorDrawable)object);
            }
        };
    }
}
