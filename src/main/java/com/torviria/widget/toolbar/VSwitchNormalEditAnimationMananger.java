/*
 * Cross-fades a normal layout and an edit layout using two pairs of alpha ValueAnimators, one pair
 * per direction. Each pair holds one fade-in and one fade-out. The animators have no target
 * object, so their "alpha" values reach the views only through the VAnimatorListenerAdapter
 * callbacks registered from the shared VSwitchAnimatiorInfo. That info object also supplies the
 * delays, durations and interpolators. When a switch interrupts the opposite direction mid-flight,
 * the current alpha is read from the old animator before it is cancelled, so the fade reverses
 * from where it stands instead of jumping to fully opaque or fully transparent.
 */
package com.torviria.widget.toolbar;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/**
 * @描述: 用于切换普通和编辑模式的动画处理
 */
public class VSwitchNormalEditAnimationMananger {
    // 普通模式动画
    private ValueAnimator mNormalModeAnimator_hideEdit;
    private ValueAnimator mNormalModeAnimator_showNormal;
    // 编辑模式动画
    private ValueAnimator mEditModeAnimator_showEdit;
    private ValueAnimator mEditModeAnimator_hideNormal;
    private final VSwitchAnimatiorInfo mVSwitchAnimatiorInfo;

    /**
     * Uses both configured delays and durations. With the defaults, the normal layout fades out
     * over 0–150 ms and the edit layout fades in over 100–250 ms.
     */
    public void switchEditModeAnim(){
        switchEditModeAnim(true, true, true);
    }

    /**
     * Applies both configured delays. Durations are always the configured ones, since this
     * direction has no duration flag.
     */
    public void switchNormalMode(){
        switchNormalMode(true, true);
    }


    /**
     * When useDuration is false, both durations become 0, so the animators jump straight to their
     * end alpha. The delay flags zero only their own start delay.
     */
    public void switchEditModeAnim(boolean useShowEditDelay, boolean useHideNormalDelay, boolean useDuration) {
        // Both edit animators are created together, so checking one covers both. Their
        // interpolators are read only here, so an interpolator changed in the info after the first
        // edit switch is never applied.
        if (mEditModeAnimator_showEdit == null) {
            mEditModeAnimator_showEdit = new ValueAnimator();
            mEditModeAnimator_showEdit.setInterpolator(mVSwitchAnimatiorInfo.mEditMode_showEditInterPolator);

            mEditModeAnimator_hideNormal = new ValueAnimator();
            mEditModeAnimator_hideNormal.setInterpolator(mVSwitchAnimatiorInfo.mEditMode_hideNormalInterPolator);
        }
        mEditModeAnimator_showEdit.setStartDelay(useShowEditDelay ? mVSwitchAnimatiorInfo.mEditMode_ShowEditDelay : 0);
        mEditModeAnimator_showEdit.setDuration(useDuration ? mVSwitchAnimatiorInfo.mEditMode_ShowEditDuration : 0);

        // Listeners are re-registered on every switch, so a listener set on the info between
        // switches takes effect at the next call.
        addVAnimationListener(mEditModeAnimator_showEdit, mVSwitchAnimatiorInfo.mEditMode_showEditListener);
        mEditModeAnimator_hideNormal.setStartDelay(useHideNormalDelay ? mVSwitchAnimatiorInfo.mEditMode_HideNormalDelay : 0);
        mEditModeAnimator_hideNormal.setDuration(useDuration ? mVSwitchAnimatiorInfo.mEditMode_hideNormalDuration : 0);
        addVAnimationListener(mEditModeAnimator_hideNormal, mVSwitchAnimatiorInfo.mEditMode_hideNormalListener);

        float edit_alpha_start = 0;//进布局全透明
        float edit_alpha_end = 1.0f;
        // Example: a switch to normal is fading the edit alpha from 1 to 0 and has reached 0.4.
        // The show-edit fade then runs 0.4 → 1 rather than 0 → 1.
        if (mNormalModeAnimator_hideEdit != null && mNormalModeAnimator_hideEdit.isRunning()) {
            //打断获取当前透明值
            edit_alpha_start = (float) mNormalModeAnimator_hideEdit.getAnimatedValue("alpha");
            // Cancelling the interrupted animator delivers its cancel and end callbacks to its
            // listeners before the new fade starts.
            mNormalModeAnimator_hideEdit.cancel();
        }
        // setValues replaces the previous call's holder, so the start value is fresh on every
        // switch.
        mEditModeAnimator_showEdit.setValues(PropertyValuesHolder.ofFloat("alpha", edit_alpha_start, edit_alpha_end));
        mEditModeAnimator_showEdit.start();
        float normal_alpha_start = 1.0f;//进布局普通不透明
        float normal_alpha_end = 0;
        if (mNormalModeAnimator_showNormal != null && mNormalModeAnimator_showNormal.isStarted()) {
            //打断获取当前透明值
            normal_alpha_start = (float) mNormalModeAnimator_showNormal.getAnimatedValue("alpha");
            mNormalModeAnimator_showNormal.cancel();
        }
        mEditModeAnimator_hideNormal.setValues(PropertyValuesHolder.ofFloat("alpha", normal_alpha_start, normal_alpha_end));
        mEditModeAnimator_hideNormal.start();
    }


    /**
     * The delay flags choose between the configured delay and 0. With the defaults, the edit
     * layout fades out at once over 150 ms and the normal layout fades in from 100 ms to 250 ms.
     */
    public void switchNormalMode(boolean useHideEditDelay, boolean useShowNormalDelay) {
        // Both normal animators are created together on the first switch to normal, with the
        // interpolators current at that moment.
        if (mNormalModeAnimator_showNormal == null) {
            mNormalModeAnimator_hideEdit = new ValueAnimator();
            mNormalModeAnimator_hideEdit.setInterpolator(mVSwitchAnimatiorInfo.mNormalMode_hideEditInterPolator);

            mNormalModeAnimator_showNormal = new ValueAnimator();
            mNormalModeAnimator_showNormal.setInterpolator(mVSwitchAnimatiorInfo.mNormalMode_showNormalInterPolator);
        }
        mNormalModeAnimator_hideEdit.setStartDelay(useHideEditDelay ? mVSwitchAnimatiorInfo.mNormalMode_HideEditDelay : 0);
        mNormalModeAnimator_hideEdit.setDuration(mVSwitchAnimatiorInfo.mNormalMode_HideEditDuration);
        addVAnimationListener(mNormalModeAnimator_hideEdit, mVSwitchAnimatiorInfo.mNormalMode_hideEditListener);
        mNormalModeAnimator_showNormal.setStartDelay(useShowNormalDelay ? mVSwitchAnimatiorInfo.mNormalMode_ShowNormalDelay : 0);
        mNormalModeAnimator_showNormal.setDuration(mVSwitchAnimatiorInfo.mNormalMode_ShowNormalDuration);
        addVAnimationListener(mNormalModeAnimator_showNormal, mVSwitchAnimatiorInfo.mNormalMode_showNormalListener);

        float edit_alpha_start = 1.0f;//编辑不透明
        float edit_alpha_end = 0;
        // Reads the live alpha of an edit fade-in that is still in progress, so the fade-out
        // begins from that value.
        if (mEditModeAnimator_showEdit != null && mEditModeAnimator_showEdit.isStarted()) {
            //打断获取当前透明值
            edit_alpha_start = (float) mEditModeAnimator_showEdit.getAnimatedValue("alpha");
            mEditModeAnimator_showEdit.cancel();
        }
        mNormalModeAnimator_hideEdit.setValues(PropertyValuesHolder.ofFloat("alpha", edit_alpha_start, edit_alpha_end));
        mNormalModeAnimator_hideEdit.start();
        float normal_alpha_start = 0;//普通全透明
        float normal_alpha_end = 1.0f;
        // Example: the normal layout was halfway through fading out at alpha 0.5. The fade-in then
        // runs 0.5 → 1.
        if (mEditModeAnimator_hideNormal != null && mEditModeAnimator_hideNormal.isRunning()) {
            //打断获取当前透明值
            normal_alpha_start = (float) mEditModeAnimator_hideNormal.getAnimatedValue("alpha");
            mEditModeAnimator_hideNormal.cancel();
        }
        mNormalModeAnimator_showNormal.setValues(PropertyValuesHolder.ofFloat("alpha", normal_alpha_start, normal_alpha_end));
        mNormalModeAnimator_showNormal.start();
    }

    /**
     * The info object is held by reference, so changes made through it or through the listener
     * setters below are seen by later switches.
     */
    public VSwitchNormalEditAnimationMananger(VSwitchAnimatiorInfo vSwitchAnimatiorInfo) {
        this.mVSwitchAnimatiorInfo = vSwitchAnimatiorInfo;
    }

    /**
     * Does nothing if either argument is null. Removing before adding keeps each listener
     * registered once per animator, even though every switch calls this again.
     */
    private void addVAnimationListener(ValueAnimator valueAnimator, VAnimatorListenerAdapter value) {
        if (valueAnimator == null || value == null) {
            return;
        }
        valueAnimator.removeListener(value);
        valueAnimator.removeUpdateListener(value);
        valueAnimator.removePauseListener(value);
        valueAnimator.addListener(value);
        valueAnimator.addUpdateListener(value);
        valueAnimator.addPauseListener(value);
    }

    /**
     * 设置编辑模式监听
     *
     * @param hideNormalListener 隐藏普通监听器
     * @param showEditListener   显示编辑监听器
     */
    public VSwitchAnimatiorInfo setEditMode_listener(VAnimatorListenerAdapter hideNormalListener, VAnimatorListenerAdapter showEditListener) {
        // Writes into the shared info, so the next switchEditModeAnim registers these listeners.
        // The info is returned so callers can keep configuring it.
        mVSwitchAnimatiorInfo.mEditMode_hideNormalListener = hideNormalListener;
        mVSwitchAnimatiorInfo.mEditMode_showEditListener = showEditListener;
        return mVSwitchAnimatiorInfo;
    }

    /**
     * 设置普通模式监听
     *
     * @param showNormalListener 显示普通监听器
     * @param hideEditListener   隐藏编辑监听器
     */
    public VSwitchAnimatiorInfo setNormalMode_listener(VAnimatorListenerAdapter showNormalListener, VAnimatorListenerAdapter hideEditListener) {
        // Same as the edit variant, for the pair used by switchNormalMode.
        mVSwitchAnimatiorInfo.mNormalMode_showNormalListener = showNormalListener;
        mVSwitchAnimatiorInfo.mNormalMode_hideEditListener = hideEditListener;
        return mVSwitchAnimatiorInfo;
    }

    /**
     * Mutable configuration shared with the manager. Times are in milliseconds, as ValueAnimator
     * expects. Interpolators default to null, which ValueAnimator treats as linear.
     */
    public static class VSwitchAnimatiorInfo {

        private Interpolator mEditMode_showEditInterPolator;
        private Interpolator mEditMode_hideNormalInterPolator;
        private long mEditMode_ShowEditDelay = 100;
        private long mEditMode_HideNormalDelay;
        private long mEditMode_ShowEditDuration = 150;
        private long mEditMode_hideNormalDuration = 150;
        private VAnimatorListenerAdapter mEditMode_hideNormalListener;
        private VAnimatorListenerAdapter mEditMode_showEditListener;

        private Interpolator mNormalMode_showNormalInterPolator;
        private Interpolator mNormalMode_hideEditInterPolator;
        private long mNormalMode_HideEditDelay;
        private long mNormalMode_ShowNormalDelay = 100;
        private long mNormalMode_HideEditDuration = 150;
        private long mNormalMode_ShowNormalDuration = 150;
        private VAnimatorListenerAdapter mNormalMode_showNormalListener;
        private VAnimatorListenerAdapter mNormalMode_hideEditListener;

        public VSwitchAnimatiorInfo() {
        }

        /**
         * Parameters are ordered as the two delays, then the two durations.
         */
        public VSwitchAnimatiorInfo appendEditMode_Time(long showEditDelay, long hideNormalDelay, long showEditDuration, long hideNormalDuration) {
            this.mEditMode_ShowEditDelay = showEditDelay;
            this.mEditMode_HideNormalDelay = hideNormalDelay;
            this.mEditMode_ShowEditDuration = showEditDuration;
            this.mEditMode_hideNormalDuration = hideNormalDuration;
            return this;
        }

        /**
         * The parameter order is hide-normal then show-edit, the reverse of the field order.
         */
        public VSwitchAnimatiorInfo appendEditMode_interpolator(Interpolator hideNormalInterPolator, Interpolator showEditInterPolator) {
            this.mEditMode_hideNormalInterPolator = hideNormalInterPolator;
            this.mEditMode_showEditInterPolator = showEditInterPolator;
            return this;
        }

        public VSwitchAnimatiorInfo appendEditMode_listener(VAnimatorListenerAdapter hideNormalListener, VAnimatorListenerAdapter showEditListener) {
            this.mEditMode_hideNormalListener = hideNormalListener;
            this.mEditMode_showEditListener = showEditListener;
            return this;
        }

        public VSwitchAnimatiorInfo appendNormalMode_Time(long hideEditDelay, long showNormalDelay, long hideEditDuration, long showNormalDuration) {
            this.mNormalMode_HideEditDelay = hideEditDelay;
            this.mNormalMode_ShowNormalDelay = showNormalDelay;
            this.mNormalMode_HideEditDuration = hideEditDuration;
            this.mNormalMode_ShowNormalDuration = showNormalDuration;
            return this;
        }

        /**
         * The parameter order is show-normal then hide-edit.
         */
        public VSwitchAnimatiorInfo appendNormalMode_interpolator(Interpolator showNormalInterPolator, Interpolator hideEditInterPolator) {
            this.mNormalMode_showNormalInterPolator = showNormalInterPolator;
            this.mNormalMode_hideEditInterPolator = hideEditInterPolator;
            return this;
        }

        public VSwitchAnimatiorInfo appendNormalMode_listener(VAnimatorListenerAdapter showNormalListener, VAnimatorListenerAdapter hideEditListener) {
            this.mNormalMode_showNormalListener = showNormalListener;
            this.mNormalMode_hideEditListener = hideEditListener;
            return this;
        }
    }

    /**
     * Combines the lifecycle, pause and update listener interfaces with no-op defaults, so one
     * object can be passed to all three registration calls in addVAnimationListener.
     */
    public interface VAnimatorListenerAdapter extends Animator.AnimatorListener, Animator.AnimatorPauseListener, ValueAnimator.AnimatorUpdateListener{
        default void onAnimationUpdate(ValueAnimator animation) {
        }
        default void onAnimationEnd(Animator animation) {
        }
        default void onAnimationCancel(Animator animation) {
        }
        default void onAnimationRepeat(Animator animation) {
        }
        default void onAnimationStart(Animator animation) {
        }
        default void onAnimationPause(Animator animator) {
        }
        default void onAnimationResume(Animator animator) {
        }
    }
}
