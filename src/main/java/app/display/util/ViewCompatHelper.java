/*
 * Static helpers that apply view, drawable, text, layout and accessibility settings after a null
 * check, and that often skip the write when the value is already in place. The larger parts keep
 * per-view state in view tags keyed by ViewTagKeys: the drawable fade animators, the
 * press-feedback animators and flags, and the looping vector-animation handle. Press feedback
 * swaps in one of two shared PressFeedbackListener instances. These drive animatePressDown and
 * animatePressUp and then forward each event to the listener saved earlier. startAnimatable,
 * stopAnimatable and isAnimationRunning work through one VECTOR_ANIMATION tag, where a non-null
 * value means a loop is registered.
 */
package app.display.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import tags.ViewTagKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is abstract and has only static members, so callers use it through the class name and
 * never create an instance.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class ViewCompatHelper {
    /**
     * Interpolator
     */
    private static final Interpolator fastOutSlowInInterpolator = InterpolatorUtils.createPathInterpolator(.25f, .45f, .3f, 1);
    // Used by the 200 ms drawable fade-in and fade-out animators. fastOutSlowInInterpolator above
    // is used by the press-down and press-up animators.
    private static final Interpolator easeInOutInterpolator = InterpolatorUtils.createPathInterpolator(.33f, .1f, .67f, 1);

    /**
     * Press Feedback
     */
    private static final PressFeedbackListener clickableTouchListener = new PressFeedbackListener(true);
    // Every view shares these two instances. setPressFeedback compares a view's current listener
    // against both by reference, so that a wrapper is never saved as the original listener of
    // itself.
    private static final PressFeedbackListener nonClickableTouchListener = new PressFeedbackListener(false);

    // Starts true and becomes false for good after the first NoSuchMethodError from
    // setTransitionAlpha. From then on, every setAlphaCompat call goes straight to setAlpha.
    private static boolean transitionAlphaSupported = true;
    // Cache for hasAnimatedVectorCompat: -1 means not yet checked, 0 means the class is absent and
    // 1 means it is present.
    private static int vectorCompatState = -1;
    private static long pendingTime = 0;

    // Order matters, because ColorStateList uses the first entry whose states match. A view that
    // is both pressed and disabled gets the pressed color, and the empty last set matches any
    // state as the default. createStateListColors pairs colors with these sets by index.
    private static final int[][] tintStateSets = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_selected},
            new int[]{android.R.attr.state_activated},
            new int[]{android.R.attr.state_focused},
            new int[]{-android.R.attr.state_enabled},
            new int[]{}
    };

    /**
     * 如果{@link View#getVisibility()}为{@link View#VISIBLE},
     * 则返回 {@code true}。
     *
     * @param view 需要判断的 view
     * @return view 是否可见
     */
    public static boolean isVisible(View view) {
        // A null view counts as not visible, and INVISIBLE and GONE both give false.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置{@link View#setAccessibilityTraversalAfter(int)}
     *
     * @param origin 属性设置在此 view
     * @param after  {@code origin.setAccessibilityTraversalAfter(after.getId())}
     */
    public static void setTraversalAfter(View origin, View after) {
        if (origin == null || after == null) return;
        // Without a valid id the other view can't be named as a traversal target. In that case
        // nothing changes, including the importance flags below.
        if (!ResourceUtils.isValidResId(after.getId())) return;
        // Both ends are set to IMPORTANT_FOR_ACCESSIBILITY_YES through the helper, which skips the
        // write when the mode already matches.
        setImportantForAccessibility(origin, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setImportantForAccessibility(after, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        origin.setAccessibilityTraversalAfter(after.getId());
    }

    /**
     * 设置{@link View#setAccessibilityTraversalBefore(int)}
     *
     * @param origin 属性设置在此 view
     * @param before {@code origin.setAccessibilityTraversalBefore(before.getId())}
     */
    public static void setTraversalBefore(View origin, View before) {
        if (origin == null || before == null) return;
        // Same guards and steps as setTraversalAfter, but with the traversal order reversed.
        if (!ResourceUtils.isValidResId(before.getId())) return;

        setImportantForAccessibility(origin, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setImportantForAccessibility(before, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        origin.setAccessibilityTraversalBefore(before.getId());
    }

    /**
     * 安全设置view背景
     *
     * @param view       需要设置背景的 view
     * @param background 背景
     */
    public static void setBackground(View view, Drawable background) {
        if (view == null) return;
        view.setBackground(background);
    }

    /**
     * 启用透明度按压反馈
     *
     * @param view 需要设置的 view
     */
    public static void enableDefaultPressFeedback(View view) {
        // 2：透明度反馈
        enablePressFeedback(view, 2, true);
    }

    /**
     * 启用按钮按压反馈效果。
     *
     * @param view               需要设置的 view
     * @param flags              按压反馈标记：1 缩放，2 透明度
     * @param onlyChangedByPress true 时在 view 内抬起会触发 {@link View#performClick()}
     * @see #setPressFeedback(View, int, boolean, View.OnTouchListener)
     */
    public static void enablePressFeedback(View view, int flags, boolean onlyChangedByPress) {
        // Passing null makes setPressFeedback keep the view's current touch listener as the one
        // that events are forwarded to.
        setPressFeedback(view, flags, onlyChangedByPress, null);
    }

    /**
     * 可以设置自定义的{@link View.OnTouchListener}监听器
     *
     * @param view               需要设置的 view
     * @param flags              按压反馈标记：1 缩放，2 透明度
     * @param onlyChangedByPress true 时在 view 内抬起会触发 {@link View#performClick()}
     * @param touchListener      额外设置的 touch 监听，为 null 时沿用 view 当前的监听
     */
    public static void setPressFeedback(View view, int flags, boolean onlyChangedByPress, View.OnTouchListener touchListener) {
        // When no listener is given, the view's current one is read by reflection, so it can be
        // saved and still receive events after the wrapper takes over.
        View.OnTouchListener l = touchListener != null ? touchListener : getOnTouchListener(view);
        // The flags are stored on every call, even when the view is already wrapped, so the
        // feedback style can change without rewrapping. Both press animators read this tag on each
        // press.
        setTagValue(view, ViewTagKeys.PRESS_FLAGS, flags);
        // If the chosen listener is already one of the shared wrappers, the view keeps its wrapper
        // and its saved original listener. Saving a wrapper as the original would make it call
        // itself on every event. A repeat call therefore keeps the existing clickable mode.
        if (view != null && l != clickableTouchListener && l != nonClickableTouchListener) {
            setTagValue(view, ViewTagKeys.ORIGINAL_TOUCH_LISTENER, l);
            // The clickable wrapper calls performClick when the finger lifts inside the view, and
            // it consumes events when no original listener exists. The other wrapper only
            // animates.
            View.OnTouchListener touchWrapper = onlyChangedByPress ? clickableTouchListener : nonClickableTouchListener;
            view.setOnTouchListener(touchWrapper);
        }
    }

    /**
     * 安全设置是否裁剪子 view 和 padding 区域
     *
     * @param viewGroup   ViewGroup
     * @param clipEnabled true 表示裁剪
     */
    public static void setClipEnabled(Object viewGroup, boolean clipEnabled) {
        // Takes Object, and anything that is not a ViewGroup, including null, is ignored.
        if (!(viewGroup instanceof ViewGroup)) return;

        ViewGroup vg = (ViewGroup) viewGroup;
        // clipChildren and clipToPadding are set to the same value, and each is written only when
        // it differs from the current one.
        if (vg.getClipChildren() != clipEnabled) vg.setClipChildren(clipEnabled);
        if (vg.getClipToPadding() != clipEnabled) vg.setClipToPadding(clipEnabled);
    }

    /**
     * 安全设置无障碍描述
     *
     * @param view        view
     * @param description description
     */
    public static void setDescription(View view, CharSequence description) {
        if (view == null) return;
        view.setContentDescription(description);
    }

    /**
     * 安全设置 Drawable 透明度
     *
     * @param drawable Drawable，null 表示直接返回空
     * @param alpha    0 - 1.0f
     * @return Mutate drawable
     */
    public static Drawable withAlpha(Drawable drawable, float alpha) {
        if (drawable == null) return null;

        int colorAlpha = drawable.getAlpha();
        // Alpha is compared on the 0-255 scale after truncation: alpha 0.5f gives (int) 127.5 =
        // 127.
        int newAnimatorAlpha = (int) (255 * alpha);

        // If the drawable already has that alpha, it is returned as it is, without calling mutate.
        if (colorAlpha == newAnimatorAlpha) return drawable;
        // mutate comes before setAlpha so the change stays on this drawable and does not reach
        // others that share its constant state. Callers should use the returned object.
        Drawable mutate = drawable.mutate();
        mutate.setAlpha(newAnimatorAlpha);

        return mutate;
    }

    /**
     * 安全设置 view 可点击、触屏操作
     *
     * @param view    需要设置 enable 的 view
     * @param enabled {@link View#setEnabled(boolean)}
     */
    public static void setEnabledSafe(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
    }

    /**
     * 安全设置 focusable
     *
     * @param view 需要设置的 view
     * @param b    focusable
     */
    public static void setFocusableCompat(View view, boolean b) {
        if (view == null) return;
        if (view.isFocusable() != b) {
            view.setFocusable(b);
        }
    }

    /**
     * 设置布局参数的高
     *
     * @param view           需要设置的 view
     * @param layoutHeightPx 高度值 px
     */
    public static void setLayoutHeight(View view, int layoutHeightPx) {
        if (view == null || view.getLayoutParams() == null) return;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Returning when the height already matches avoids setLayoutParams, which requests a new
        // layout.
        if (layoutParams.height == layoutHeightPx) return;
        layoutParams.height = layoutHeightPx;
        // The params object is set back, not just changed in place, so the view lays out again
        // with the new height.
        view.setLayoutParams(layoutParams);
    }

    /**
     * 安全设置{@link View#setImportantForAccessibility(int)}
     *
     * @param view      view
     * @param important int
     */
    public static void setImportantForAccessibility(Object view, int important) {
        // Null or a non-View returns without effect, and the write is skipped when the mode is
        // already set.
        if (!(view instanceof View)) return;
        View v = (View) view;
        if (v.getImportantForAccessibility() == important) return;
        v.setImportantForAccessibility(important);
    }

    /**
     * 安全设置 marginStart，并按 view 的布局方向解析
     *
     * @param view    view
     * @param startPx marginStart {@link ViewGroup.MarginLayoutParams#getMarginStart()}
     */
    public static void setMarginStart(View view, int startPx) {
        if (view == null) return;
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp.getMarginStart() == startPx) return;
        // resolveLayoutDirection maps the new start margin onto the left or right margin for the
        // view's current direction before the layout request.
        lp.setMarginStart(startPx);
        lp.resolveLayoutDirection(view.getLayoutDirection());
        view.requestLayout();
    }

    /**
     * 设置 marginStart 和 marginEnd，并按 view 的布局方向解析
     *
     * @param view    view
     * @param startPx marginStart {@link ViewGroup.MarginLayoutParams#getMarginStart()}
     * @param endPx   marginEnd {@link ViewGroup.MarginLayoutParams#getMarginEnd()}
     */
    public static void setMarginHorizontal(View view, int startPx, int endPx) {
        if (view == null) return;
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // Unlike setMarginStart, this method has no equality check, so it requests a layout even
        // when both margins are unchanged.
        lp.setMarginStart(startPx);
        lp.setMarginEnd(endPx);
        lp.resolveLayoutDirection(view.getLayoutDirection());

        view.requestLayout();
    }

    /**
     * 安全设置{@link ViewGroup.MarginLayoutParams#topMargin}
     *
     * @param view   view
     * @param margin margin
     */
    public static void setMarginTop(View view, int margin) {
        if (view == null) return;
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp.topMargin == margin) return;

        // setMargins takes all four sides, so the current left, right and bottom are passed back
        // and only top gets the new value.
        lp.setMargins(lp.leftMargin, margin, lp.rightMargin, lp.bottomMargin);
        view.requestLayout();
    }

    /**
     * 安全设置最小高度
     *
     * @param view      view
     * @param heightPx 高度
     */
    public static void setMinimumHeight(View view, int heightPx) {
        if (view == null) return;
        if (view.getMinimumHeight() == heightPx) return;
        view.setMinimumHeight(heightPx);
    }

    /**
     * 安全设置最小宽度
     *
     * @param view      view
     * @param minWidth 宽度
     */
    public static void setMinimumWidth(View view, int minWidth) {
        if (view == null) return;
        if (view.getMinimumWidth() == minWidth) return;
        view.setMinimumWidth(minWidth);
    }

    /**
     * 安全设置最小尺寸
     *
     * @param view      view
     * @param widthPx  宽度
     * @param heightPx 高度
     */
    public static void setMinimumSize(View view, int widthPx, int heightPx) {
        if (view == null) return;
        // Each dimension is written only when it differs from its current minimum.
        if (view.getMinimumHeight() != heightPx) view.setMinimumHeight(heightPx);
        if (view.getMinimumWidth() != widthPx) view.setMinimumWidth(widthPx);
    }

    /**
     * 安全设置事件
     *
     * @param view     事件设置
     * @param listener 事件回调
     */
    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view == null) return;
        view.setOnClickListener(listener);
    }

    /**
     * 安全设置 padding
     *
     * @param view   view
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     */
    public static void setPaddingSafe(View view, int left, int top, int right, int bottom) {
        if (view == null) return;
        // The call is skipped only when all four sides match. Any single difference rewrites all
        // four.
        if (left == view.getPaddingLeft()
                && top == view.getPaddingTop()
                && right == view.getPaddingRight()
                && bottom == view.getPaddingBottom()
        ) return;
        view.setPadding(left, top, right, bottom);
    }

    /**
     * 设置view的padding，如果发生了变更则返回 {@code true}
     *
     * @param view   view，null 值直接返回 {@code false}
     * @param start  start
     * @param top    top
     * @param end    end
     * @param bottom bottom
     * @return padding 是否发生了变更
     */
    public static boolean setRelativePadding(View view, int start, int top, int end, int bottom) {
        if (view == null) return false;
        // Compares start and end, which follow the layout direction. For example, start 8 on a
        // view whose getPaddingStart is 8, with the other sides equal, returns false and leaves
        // the view untouched.
        if (start == view.getPaddingStart()
                && top == view.getPaddingTop()
                && end == view.getPaddingEnd()
                && bottom == view.getPaddingBottom()
        ) return false;
        view.setPaddingRelative(start, top, end, bottom);
        return true;
    }

    /**
     * 安全设置view tag
     *
     * @param view = view
     * @param key  tag key
     * @param obj  tag value
     */
    public static void setTagValue(View view, int key, Object obj) {
        if (view == null) return;
        view.setTag(key, obj);
    }

    /**
     * 安全设置新文字
     *
     * @param textView textView
     * @param text     text
     */
    public static void setTextSafe(TextView textView, CharSequence text) {
        if (textView == null) return;
        textView.setText(text);
    }

    /**
     * 安全设置文字颜色
     *
     * @param textView  textView
     * @param textColor text color
     */
    public static void setTextColorSafe(TextView textView, int textColor) {
        if (textView == null) return;
        textView.setTextColor(textColor);
    }

    /**
     * 执行 drawable alpha 淡入效果
     *
     * @param view       view
     * @param drawable   Drawable
     * @param lisener    动画监听
     * @see #fadeOutDrawable(View, Drawable, AnimatorListenerAdapter)
     */
    public static void fadeInDrawable(View view, final Drawable drawable, final AnimatorListenerAdapter lisener) {
        if (drawable == null || view == null) return;

        // Both animators are read from the view's tags, so a fade-in can start from where a
        // running fade-out is and stop it.
        Object fadeOutAnimatorObj = getTag(view, ViewTagKeys.FADE_OUT_ANIMATOR);
        Object fadeAnimatorObj = getTag(view, ViewTagKeys.FADE_IN_ANIMATOR);

        ValueAnimator fadeOutAnimator = (fadeOutAnimatorObj instanceof ValueAnimator) ? (ValueAnimator) fadeOutAnimatorObj : null;
        ValueAnimator fadeInAnimator = (fadeAnimatorObj instanceof ValueAnimator) ? (ValueAnimator) fadeAnimatorObj : null;

        // Created once per view with a 200 ms duration and stored in a tag, so later fades on this
        // view reuse the same animator.
        if (fadeInAnimator == null) {
            fadeInAnimator = new ValueAnimator();

            fadeInAnimator.setDuration(200);
            fadeInAnimator.setInterpolator(easeInOutInterpolator);
            setTagValue(view, ViewTagKeys.FADE_IN_ANIMATOR, fadeInAnimator);
        }
        ValueAnimator finalAnimator = fadeInAnimator;
        // Update listeners from an earlier call are dropped first. Otherwise an old listener would
        // keep writing alpha to the drawable passed back then.
        finalAnimator.removeAllUpdateListeners();
        finalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The key alpha is the property name of View.ALPHA used in setValues below. The
                // value runs from the start point to 1f.
                float value = (float) animation.getAnimatedValue("alpha");
                // Scales to 0-255 with rounding, so 0.5f gives (int) 128.0 = 128. min caps the
                // result at 255 for any value above 1f.
                int alpha = (int) (value * 255 + 0.5);
                alpha = Math.min(alpha, 255);
                drawable.setAlpha(alpha);
            }
        });
        // The listener from an earlier call is removed first, so only the current caller's
        // callbacks run on this reused animator.
        finalAnimator.removeAllListeners();
        // Wraps the caller's listener so only start and end are passed on. A null listener means
        // nothing is forwarded.
        finalAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (lisener != null) lisener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (lisener != null) lisener.onAnimationEnd(animation);
            }
        });
        // A fresh fade-in starts from fully transparent. If a fade-out is running, its current
        // value becomes the start and it is cancelled: a fade-out at 0.6f turns into a fade-in
        // from 0.6f to 1f. Cancelling it also fires its own end callbacks.
        float from = 0f;
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            from = (float) fadeOutAnimator.getAnimatedValue("alpha");
            fadeOutAnimator.cancel();
        }
        // The duration stays 200 ms even from a partial start value, so a short remaining distance
        // still takes the full time.
        finalAnimator.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, from, 1f));
        finalAnimator.start();
    }

    /**
     * 安全设置{@link TextView#setTextColor(ColorStateList)}
     *
     * @param textView textView
     * @param color    ColorStateList
     */
    public static void setTextColorStateList(TextView textView, ColorStateList color) {
        if (textView == null || color == null) return;
        // The comparison is by reference, so an equal but separate ColorStateList is still
        // applied.
        if (textView.getTextColors() == color) return;
        textView.setTextColor(color);
    }

    /**
     * @return 是否存在 androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat，结果会被缓存
     */
    private static boolean hasAnimatedVectorCompat() {
        if (vectorCompatState == -1) {
            // The lookup by name runs only once, and its result is kept in vectorCompatState. A
            // null from ReflectionUtils.classForName counts as absent.
            vectorCompatState = ReflectionUtils.classForName("androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat") == null ? 0 : 1;
        }
        return vectorCompatState != 0;
    }

    /**
     * 根据主题属性中的尺寸设置 textView 的文字大小
     *
     * @param textView textView
     * @param styleRes 文字大小所在的属性
     */
    public static void setTextSizeFromAttr(TextView textView, int styleRes) {
        if (textView == null) return;
        // An invalid attribute id returns before the theme is read.
        if (!ResourceUtils.isValidResId(styleRes)) return;

        TypedValue typedValue = ResourceUtils.getTypedValue(textView.getContext(), styleRes);
        // ResourceUtils reads both the unit and the number from the resolved value, and both go to
        // setTextSize together.
        textView.setTextSize(ResourceUtils.getComplexUnit(typedValue), ResourceUtils.getTypedFloat(typedValue));
    }

    /**
     * 获取 color alpha 透明度
     *
     * @param color color
     * @param alpha 0 - 1.0f
     * @return alpha 透明度
     */
    public static int multiplyColorAlpha(int color, float alpha) {
        // Scales the color's own alpha instead of replacing it. Alpha 128 with 0.5f gives 64, and
        // red, green and blue stay as they are.
        return Color.argb((int) (alpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 安全设置 textSize
     *
     * @param textView textView
     * @param unit     比如{@link TypedValue#COMPLEX_UNIT_PX}
     * @param size     size
     */
    public static void setTextSize(TextView textView, int unit, float size) {
        // Calls setTextSizeIfChanged and ignores whether anything changed.
        setTextSizeIfChanged(textView, unit, size);
    }

    /**
     * 设置 argb alpha 数值
     *
     * @param color color
     * @param alpha 0 - 1.0f
     * @return alpha 透明度
     */
    public static int colorWithAlpha(int color, float alpha) {
        // Replaces the alpha outright and ignores the color's own value: 0.5f gives (int) 127.5 =
        // 127 for any input color. Compare multiplyColorAlpha, which scales instead.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 安全设置 textSize
     *
     * @param unit 比如{@link TypedValue#COMPLEX_UNIT_PX}
     * @return 不发生任何变更的情况下返回 false
     */
    public static boolean setTextSizeIfChanged(TextView textView, int unit, float size) {
        if (textView == null || size < -1) return false;

        // The shortcut compares the given number with getTextSize, which is in pixels. When they
        // are equal, no call is made and false is returned.
        if (textView.getTextSize() == size) {
            return false;
        }
        textView.setTextSize(unit, size);
        return true;
    }

    /**
     * 执行 drawable alpha 淡出效果
     *
     * @param view       view
     * @param drawable   Drawable
     * @param lisener    动画监听
     * @see #fadeInDrawable(View, Drawable, AnimatorListenerAdapter)
     */
    public static void fadeOutDrawable(View view, final Drawable drawable, final AnimatorListenerAdapter lisener) {
        // Mirrors fadeInDrawable with its own tagged animator. It runs from the current value to
        // 0f, and cancels a running fade-in after reading its value as the start.
        if (drawable == null || view == null) return;

        Object fadeAnimatorOutObj = getTag(view, ViewTagKeys.FADE_OUT_ANIMATOR);
        Object fadeAnimatorInObj = getTag(view, ViewTagKeys.FADE_IN_ANIMATOR);

        ValueAnimator fadeOutAnimator = (fadeAnimatorOutObj instanceof ValueAnimator) ? (ValueAnimator) fadeAnimatorOutObj : null;
        ValueAnimator fadeInAnimator = (fadeAnimatorInObj instanceof ValueAnimator) ? (ValueAnimator) fadeAnimatorInObj : null;

        if (fadeOutAnimator == null) {
            fadeOutAnimator = new ValueAnimator();

            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.setInterpolator(easeInOutInterpolator);
            setTagValue(view, ViewTagKeys.FADE_OUT_ANIMATOR, fadeOutAnimator);
        }
        ValueAnimator finalAnimator = fadeOutAnimator;
        finalAnimator.removeAllUpdateListeners();
        finalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue("alpha");
                // Rounds the same way as the fade-in, and max keeps the result at 0 or above for
                // any value under 0f.
                int alpha = (int) (value * 255 + 0.5);
                alpha = Math.max(alpha, 0);
                drawable.setAlpha(alpha);
            }
        });
        finalAnimator.removeAllListeners();
        finalAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (lisener != null) lisener.onAnimationStart(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (lisener != null) lisener.onAnimationEnd(animator);
            }
        });
        // The default start is fully opaque. A running fade-in at 0.4f instead turns this into a
        // fade from 0.4f to 0f.
        float from = 1f;
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            from = (float) fadeInAnimator.getAnimatedValue("alpha");
            fadeInAnimator.cancel();
        }
        finalAnimator.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, from, 0f));
        finalAnimator.start();
    }

    /**
     * 安全设置透明度，优先使用 transitionAlpha，不支持时退回到 alpha
     *
     * @param view  view
     * @param alpha alpha
     */
    public static void setAlphaCompat(View view, float alpha) {
        if (view == null) return;
        // transitionAlpha is tried first. It is a separate factor on how the view is drawn and
        // leaves the value read by getAlpha unchanged.
        if (transitionAlphaSupported) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                transitionAlphaSupported = false;
            }
        }
        view.setAlpha(alpha);
    }

    /**
     * 获取在 {@link View#setId(int)} 中指定了 View ID 的对应 View
     *
     * @param originView 作为起点的view
     * @param viewId     目标 view id
     * @return 对应的 view，找不到返回 null
     */
    public static View findViewByIdOrNull(View originView, int viewId) {
        // A null origin gives null without searching.
        return originView == null ? null : originView.findViewById(viewId);
    }

    /**
     * view setAlpha
     * 如果旧值和新值相等，则不重新设置alpha值
     *
     * @param alpha alpha
     * @see #setAlphaCompat(View, float)
     */
    public static void setAlphaIfChanged(View view, float alpha) {
        if (view != null && view.getAlpha() != alpha) view.setAlpha(alpha);
    }

    /**
     * 生成{@link ColorStateList}，按下、选中和激活状态使用 pressedColor
     */
    public static ColorStateList createColorStateList(int pressedColor, int disabledColor, int defaultColor) {
        // The argument order sends defaultColor to the focused slot and pressedColor to the
        // pressed, selected and activated slots. For createColorStateList(P, D, X), the list is
        // pressed P, selected P, activated P, focused X, disabled D and default X.
        return createStateListColors(defaultColor, disabledColor, pressedColor, pressedColor, defaultColor);
    }

    /**
     * 安全设置 view visibility
     *
     * @param view       view
     * @param visibility {@link View#setVisibility(int)}
     */
    public static void setVisibilityValue(View view, int visibility) {
        if (view == null) return;
        view.setVisibility(visibility);
    }

    /**
     * 生成{@link ColorStateList}，状态顺序为按下、选中、激活、获得焦点、禁用、默认
     */
    public static ColorStateList createStateListColors(int hoverColor, int disabledColor, int pressedColor, int selectedColor, int defaultColor) {
        // Colors are filled index by index to match tintStateSets: 0 pressed, 1 and 2 selected and
        // activated, 3 focused, 4 not enabled, 5 default. The parameter order differs from the
        // state order, so check it when calling.
        int[] stateColors = new int[tintStateSets.length];
        for (int i = 0; i < tintStateSets.length; i++) {
            if (i == 0) {
                stateColors[i] = pressedColor;
            } else if (i == 1 || i == 2) {
                stateColors[i] = selectedColor;
            } else if (i == 3) {
                // The focused state takes the color passed as hoverColor.
                stateColors[i] = hoverColor;
            } else if (i == 4) {
                stateColors[i] = disabledColor;
            } else {
                stateColors[i] = defaultColor;
            }
        }
        return new ColorStateList(tintStateSets, stateColors);
    }

    /**
     * 设置布局参数的宽
     *
     * @param view          需要设置的 view
     * @param layoutWidthPx 宽度值 px
     */
    public static void setLayoutWidth(View view, int layoutWidthPx) {
        if (view == null || view.getLayoutParams() == null) return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Returns early when the width already matches, so no relayout is requested.
        if (layoutParams.width == layoutWidthPx) return;
        layoutParams.width = layoutWidthPx;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 生成按下、选中和禁用状态透明度降为 0.3 倍的{@link ColorStateList}
     *
     * @param color 默认颜色
     * @return colorStateList
     */
    public static ColorStateList createDisabledTint(int color) {
        float disabledAlpha = 0.3f;
        // Uses the scaled form, like multiplyColorAlpha. An opaque color with alpha 255 becomes
        // (int) 76.5 = 76.
        int disabledColor = Color.argb((int) (disabledAlpha * Color.alpha(color)),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
        // The faded color goes to pressed, selected, activated and disabled, while focused and
        // default keep the original color.
        return createColorStateList(disabledColor, disabledColor, color);
    }

    /**
     * 设置布局参数的宽高
     *
     * @param view           需要设置的 view
     * @param layoutWidthPx  宽度值 px
     * @param layoutHeightPx 高度值 px
     */
    public static void setLayoutSize(View view, int layoutWidthPx, int layoutHeightPx) {
        if (view == null || view.getLayoutParams() == null) return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The call is skipped only when both width and height match. Otherwise both are written
        // and a single setLayoutParams call requests the relayout.
        if (layoutParams.width == layoutWidthPx && layoutParams.height == layoutHeightPx) return;
        layoutParams.width = layoutWidthPx;
        layoutParams.height = layoutHeightPx;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 根据 attr 中 color 获取{@link ColorStateList}
     *
     * @param context      context
     * @param colorAttrRes color res
     * @return 默认状态为 colorAttr，按下、选中和禁用状态为 0.3 倍透明度的 colorAttr；无效 id 返回 null
     */
    public static ColorStateList getColorStateList(Context context, int colorAttrRes) {
        // An invalid attribute id gives null instead of a list, so callers must handle null.
        if (!ResourceUtils.isValidResId(colorAttrRes)) return null;
        return createDisabledTint(ResourceUtils.getColorRes(context, colorAttrRes));
    }

    /**
     * 安全开始动画
     *
     * @param view       view
     * @param drawable   Drawable
     * @param needRepeat 是否循环
     * @see #stopAnimatable(View, Drawable)
     * @see #isAnimationRunning(View, Drawable, boolean)
     */
    public static void startAnimatable(final View view, Drawable drawable, boolean needRepeat) {
        // Only the two animated vector types are handled. Any other drawable, or a null view, does
        // nothing.
        if (!isAnimatedVector(drawable)) return;
        if (view == null) return;

        final Animatable animatable = (Animatable) drawable;
        // Single run: the drawable starts once and the tag is cleared. Any loop set up earlier
        // then stops restarting at its next end, because its end callback finds the tag null.
        // Safe-mode isAnimationRunning also reports false.
        if (!needRepeat) {
            animatable.start();
            setTagValue(view, ViewTagKeys.VECTOR_ANIMATION, null);
            return;
        }

        if (drawable instanceof AnimatedVectorDrawable) {
            Object lastCallbackObj = getTag(view, ViewTagKeys.VECTOR_ANIMATION);
            // A tagged callback is still registered, so starting again is enough and no second
            // callback is added.
            if (lastCallbackObj instanceof Animatable2.AnimationCallback) {
                animatable.start();
                return;
            }
            // Restarts the drawable each time it ends, for as long as the tag is non-null.
            // stopAnimatable or a single-run start clears the tag to end the loop.
            Animatable2.AnimationCallback callback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    if (getTag(view, ViewTagKeys.VECTOR_ANIMATION) == null) return;
                    animatable.start();
                }
            };
            ((AnimatedVectorDrawable) animatable).registerAnimationCallback(callback);
            setTagValue(view, ViewTagKeys.VECTOR_ANIMATION, callback);
            animatable.start();
        } else {
            Object lastAnimatorObj = getTag(view, ViewTagKeys.VECTOR_ANIMATION);
            // Compat path: an AnimatorSet tagged by an earlier looping call is started again
            // rather than built again.
            if (lastAnimatorObj instanceof AnimatorSet) {
                ((AnimatorSet) lastAnimatorObj).start();
                return;

            }

            // 通过反射取出兼容版矢量动画内部的 Animator 列表，组合成可循环的 AnimatorSet
            Object animatedVectorStateObj = ReflectionUtils.getFieldValue(animatable, "mAnimatedVectorState");
            // If the reflected state or its animator field is missing, or the field is not a List,
            // the method returns without starting anything.
            if (animatedVectorStateObj == null) return;
            Object mAnimatorsObj = ReflectionUtils.getFieldValue(animatedVectorStateObj, "mAnimators");
            if (!(mAnimatorsObj instanceof List)) return;

            // All internal animators play together in one set, so the set ends only after its
            // longest member ends, and that is where the loop restarts.
            final AnimatorSet set = new AnimatorSet();
            @SuppressWarnings("unchecked")
            ArrayList<Animator> mAnimators = (ArrayList<Animator>) mAnimatorsObj;
            set.playTogether(mAnimators);

            // Starting the set also starts the drawable itself. Each end starts the set again
            // while the tag is non-null, which makes the loop repeat.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animatable.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getTag(view, ViewTagKeys.VECTOR_ANIMATION) == null) return;
                    set.start();
                }
            });
            setTagValue(view, ViewTagKeys.VECTOR_ANIMATION, set);
            set.start();
        }
    }

    /**
     * @return context 所属的 Activity，找不到返回 null
     */
    public static Activity getActivity(Context context) {
        // Walks the chain of base contexts, unwrapping each ContextWrapper that is not an
        // Activity. It returns the first Activity it finds, and null once it reaches a context
        // that is not a wrapper or a null context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 安全停止动画
     *
     * @param view     view
     * @param drawable Drawable
     * @see #startAnimatable(View, Drawable, boolean)
     * @see #isAnimationRunning(View, Drawable, boolean)
     */
    public static void stopAnimatable(View view, Drawable drawable) {
        if (!isAnimatedVector(drawable)) return;
        if (view == null) return;

        Animatable animatable = (Animatable) drawable;
        Object lastCallbackObj = getTag(view, ViewTagKeys.VECTOR_ANIMATION);
        // No tag means this helper set up no loop here, so a plain stop is enough.
        if (lastCallbackObj == null) {
            animatable.stop();
            return;
        }

        // The tag is cleared before stopping, so any loop callback that runs during the stop sees
        // null and does not restart.
        setTagValue(view, ViewTagKeys.VECTOR_ANIMATION, null);

        if (drawable instanceof AnimatedVectorDrawable) {
            if (!(lastCallbackObj instanceof Animatable2.AnimationCallback)) {
                animatable.stop();
                return;
            }
            ((AnimatedVectorDrawable) animatable).unregisterAnimationCallback((Animatable2.AnimationCallback) lastCallbackObj);
            animatable.stop();
        } else {
            if (!(lastCallbackObj instanceof AnimatorSet)) {
                animatable.stop();
                return;
            }
            ((AnimatorSet) lastCallbackObj).pause();
        }
    }

    /**
     * @param view view
     * @return view alpha 透明度
     */
    public static float getViewAlpha(View view) {
        // A null view reads as fully transparent, 0f.
        return view == null ? 0f : view.getAlpha();
    }

    /**
     * 将{@link ColorStateList}应用到 Drawable 中。
     *
     * @param drawable  目标 Drawable
     * @param tintColor tint
     * @param mode      PorterDuff.Mode
     * @return 渲染后的 Drawable
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList tintColor, PorterDuff.Mode mode) {
        if (drawable == null) return null;

        // Unlike withAlpha, there is no early return, so tinting always calls mutate. The tint
        // list and the mode are both passed to the drawable as given.
        Drawable mutate = drawable.mutate();
        mutate.setTintList(tintColor);
        mutate.setTintMode(mode);

        return mutate;
    }

    /**
     * 安全获取 tag
     *
     * @param view view
     * @param key  tag key
     * @return tag
     */
    @SuppressWarnings("SameParameterValue")
    public static Object getTag(View view, int key) {
        if (view == null) return null;
        // Null is the default here, so a missing tag and a missing view give the same result.
        return getTagOrDefault(view, key, null);
    }

    /**
     * 安全获取 tag 值，获取失败会返回默认值
     *
     * @param view         view
     * @param key          tag key
     * @param defaultValue null 值返回默认值
     * @return tag 值
     */
    public static Object getTagOrDefault(View view, int key, Object defaultValue) {
        if (view == null) return defaultValue;
        Object tag = view.getTag(key);
        // A stored null and a missing key give the same result, defaultValue.
        if (tag == null) return defaultValue;
        return tag;
    }

    /**
     * 获取描述内容
     *
     * @see View#setContentDescription(CharSequence)
     * @see TextView#getText()
     */
    public static CharSequence getDescriptionOrText(View view) {
        if (view == null) return null;
        // 优先直接填充的 ContentDescription
        CharSequence description = view.getContentDescription();
        // A description that is not blank is returned at once. Otherwise the text of a TextView is
        // tried.
        if (!ValueUtils.isBlank(description + "")) return description;

        // 获取文字描述
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // The text replaces the description only when the text is not blank. Otherwise the
            // original description, possibly blank or null, is returned.
            if (!ValueUtils.isBlank(text + "")) description = text;
        }
        return description;
    }

    /**
     * 通过反射获取当前已经设置的{@link View.OnTouchListener}
     *
     * @param view View
     * @return touch listener
     */
    public static View.OnTouchListener getOnTouchListener(View view) {
        if (view == null) return null;
        // Reads View's internal listener holder by reflection, by the names shown. A field value
        // that is not an OnTouchListener, including null, gives null.
        Object listenerInfo = ReflectionUtils.invokeMethod(view, "getListenerInfo", new Class[0], new Object[0]);
        Object mTouchListener = ReflectionUtils.getFieldValue(listenerInfo, "mOnTouchListener");
        if (!(mTouchListener instanceof View.OnTouchListener)) return null;
        return (View.OnTouchListener) mTouchListener;
    }

    /**
     * 执行按下动画
     *
     * @param view view
     * @see #animatePressUp(View)
     * @see #enablePressFeedback(View, int, boolean)
     */
    public static void animatePressDown(final View view) {
        // Disabled or non-clickable views get no press-down animation. animatePressUp still runs
        // for them, but with zero duration, so they jump straight back to rest.
        if (!isEnabledAndClickable(view)) return;

        Object downObj = getTag(view, ViewTagKeys.PRESS_DOWN_ANIMATOR);
        Object upObj = getTag(view, ViewTagKeys.PRESS_UP_ANIMATOR);
        Object flagsObj = getTag(view, ViewTagKeys.PRESS_FLAGS);
        Object scaleObj = getTag(view, ViewTagKeys.PRESS_SCALE);
        Object alphaObj = getTag(view, ViewTagKeys.PRESS_ALPHA);

        ValueAnimator downAnimator = (downObj instanceof ValueAnimator) ? (ValueAnimator) downObj : null;
        ValueAnimator upAnimator = (upObj instanceof ValueAnimator) ? (ValueAnimator) upObj : null;
        // 1：缩放反馈，2：透明度反馈
        final int flags = (flagsObj instanceof Integer) ? (int) flagsObj : 2;
        // Defaults when a tag is missing or has the wrong type: scale 0.9f, alpha 0.3f, and flags
        // 2 from the line above.
        float scale = (scaleObj instanceof Float) ? (float) scaleObj : 0.9f;
        float alpha = (alphaObj instanceof Float) ? (float) alphaObj : 0.3f;
        // Normally runs from rest, scale 1 and alpha 1, to the pressed values.
        float fromScaleX = 1f, fromScaleY = 1f, toScaleX = scale, toScaleY = scale;
        float fromAlpha = 1f, toAlpha = alpha;

        // A running down animation is cancelled and its listeners are removed, so an old update
        // listener can't keep writing once the new one is added.
        if (downAnimator != null) {
            if (downAnimator.isRunning()) downAnimator.cancel();
            downAnimator.removeAllUpdateListeners();
            downAnimator.removeAllListeners();
        }


        // If the release animation is partway through, its current values become the new start and
        // the re-press turns around smoothly. An up animation at scale 0.95 and alpha 0.65 makes
        // the down run from those values to 0.9 and 0.3.
        if (upAnimator != null) {
            if (upAnimator.isRunning()) {
                fromScaleX = (float) upAnimator.getAnimatedValue("scaleX");
                fromScaleY = (float) upAnimator.getAnimatedValue("scaleY");
                fromAlpha = (float) upAnimator.getAnimatedValue("alpha");
                upAnimator.cancel();
            }
            upAnimator.removeAllUpdateListeners();
            upAnimator.removeAllListeners();
        }

        // Created once per view and kept in a tag, so later presses reuse the same animator.
        if (downAnimator == null) {
            final ValueAnimator animator = new ValueAnimator();
            animator.setInterpolator(fastOutSlowInInterpolator);
            setTagValue(view, ViewTagKeys.PRESS_DOWN_ANIMATOR, animator);
            downAnimator = animator;
        }

        // Press-down always takes 200 ms. Press-up takes its duration from the PRESS_DURATION tag
        // instead.
        downAnimator.setDuration(200);
        downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Flag bit 1 scales around the center. The pivot is set from the current size on
                // each frame using a shift, so width 201 gives pivot 100.
                if ((flags & 1) != 0) {
                    view.setPivotX(view.getWidth() >> 1);
                    view.setPivotY(view.getHeight() >> 1);
                    view.setScaleX((float) animation.getAnimatedValue("scaleX"));
                    view.setScaleY((float) animation.getAnimatedValue("scaleY"));
                }
                if ((flags & 2) != 0) {
                    // Bit 2 fades through setAlphaCompat, which uses transitionAlpha where it is
                    // supported. Flags 3 do both.
                    setAlphaCompat(view, (float) animation.getAnimatedValue("alpha"));
                }
            }
        });
        // All three properties are always animated, but the update listener writes only the ones
        // whose bit is set.
        downAnimator.setValues(
                PropertyValuesHolder.ofFloat(View.SCALE_X, fromScaleX, toScaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScaleY, toScaleY),
                PropertyValuesHolder.ofFloat(View.ALPHA, fromAlpha, toAlpha)
        );
        downAnimator.start();
    }

    /**
     * 执行抬起动画
     *
     * @param view view
     * @see #animatePressDown(View)
     * @see #enablePressFeedback(View, int, boolean)
     */
    public static void animatePressUp(final View view) {
        long animDuration = 0L;
        if (isEnabledAndClickable(view)) {
            // Enabled, clickable views use the PRESS_DURATION tag converted by ValueUtils, with
            // 250 as the fallback. Other views keep zero.
            animDuration = ValueUtils.toIntOrDefault(getTag(view, ViewTagKeys.PRESS_DURATION), 250);
        }

        Object downObj = getTag(view, ViewTagKeys.PRESS_DOWN_ANIMATOR);
        Object upObj = getTag(view, ViewTagKeys.PRESS_UP_ANIMATOR);
        Object flagsObj = getTag(view, ViewTagKeys.PRESS_FLAGS);
        Object scaleObj = getTag(view, ViewTagKeys.PRESS_SCALE);
        Object alphaObj = getTag(view, ViewTagKeys.PRESS_ALPHA);

        ValueAnimator downAnimator = (downObj instanceof ValueAnimator) ? (ValueAnimator) downObj : null;
        ValueAnimator upAnimator = (upObj instanceof ValueAnimator) ? (ValueAnimator) upObj : null;
        // 1：缩放反馈，2：透明度反馈
        final int flags = (flagsObj instanceof Integer) ? (int) flagsObj : 2;
        float scale = (scaleObj instanceof Float) ? (float) scaleObj : 0.9f;
        float alpha = (alphaObj instanceof Float) ? (float) alphaObj : 0.3f;
        // Normally runs from the pressed values back to rest. A running press-down instead
        // supplies its current values and is then cancelled.
        float fromScaleX = scale, fromScaleY = scale, toScaleX = 1f, toScaleY = 1f;
        float fromAlpha = alpha, toAlpha = 1f;

        if (downAnimator != null) {
            if (downAnimator.isRunning()) {
                fromScaleX = (float) downAnimator.getAnimatedValue("scaleX");
                fromScaleY = (float) downAnimator.getAnimatedValue("scaleY");
                fromAlpha = (float) downAnimator.getAnimatedValue("alpha");
                downAnimator.cancel();
            }
            downAnimator.removeAllUpdateListeners();
            downAnimator.removeAllListeners();
        }

        if (upAnimator != null) {
            if (upAnimator.isRunning()) upAnimator.cancel();
            upAnimator.removeAllUpdateListeners();
            upAnimator.removeAllListeners();
        }

        if (upAnimator == null) {
            final ValueAnimator animator = new ValueAnimator();
            animator.setInterpolator(fastOutSlowInInterpolator);
            setTagValue(view, ViewTagKeys.PRESS_UP_ANIMATOR, animator);
            upAnimator = animator;
        }

        // A zero duration makes the animator land on the end values at once, which is how disabled
        // views reset.
        upAnimator.setDuration(animDuration);
        upAnimator.removeAllUpdateListeners();

        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if ((flags & 1) != 0) {
                    view.setPivotX(view.getWidth() >> 1);
                    view.setPivotY(view.getHeight() >> 1);
                    view.setScaleX((float) animation.getAnimatedValue("scaleX"));
                    view.setScaleY((float) animation.getAnimatedValue("scaleY"));
                }
                if ((flags & 2) != 0) {
                    setAlphaCompat(view, (float) animation.getAnimatedValue("alpha"));
                }
            }
        });
        upAnimator.setValues(
                PropertyValuesHolder.ofFloat(View.SCALE_X, fromScaleX, toScaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScaleY, toScaleY),
                PropertyValuesHolder.ofFloat(View.ALPHA, fromAlpha, toAlpha)
        );
        upAnimator.start();
    }

    /**
     * activity 是否有效
     */
    public static boolean isActivityAlive(Activity activity) {
        // Null, a finishing activity and an already destroyed activity all count as not alive.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 判断 drawable 的动画是否依然在运行
     *
     * @param view       view
     * @param drawable   Drawable
     * @param isSafeMode true 时以是否登记了循环动画判断，false 时以{@link Animatable#isRunning()}判断
     * @return 动画是否依然在播放
     * @see #startAnimatable(View, Drawable, boolean)
     * @see #stopAnimatable(View, Drawable)
     */
    public static boolean isAnimationRunning(View view, Drawable drawable, boolean isSafeMode) {
        if (!isAnimatedVector(drawable) || view == null) return false;

        Animatable animatable = (Animatable) drawable;
        Object animCallbackOrDrawable = getTag(view, ViewTagKeys.VECTOR_ANIMATION);
        // Safe mode checks only the VECTOR_ANIMATION tag, so it reports a loop from
        // startAnimatable even while the drawable is idle between runs. Otherwise the drawable's
        // own isRunning decides.
        return !isSafeMode ? animatable.isRunning() : animCallbackOrDrawable != null;
    }

    /**
     * @param drawable Drawable
     * @return 是否动画 Drawable
     * @see #isVectorDrawable(Drawable)
     */
    public static boolean isAnimatedVector(Drawable drawable) {
        if (drawable instanceof AnimatedVectorDrawable) {
            return true;
        }
        // The compat class is checked by name before the instanceof test. When it is absent, only
        // the platform type can match.
        if (!hasAnimatedVectorCompat()) return false;
        return drawable instanceof AnimatedVectorDrawableCompat;
    }

    /**
     * 判断触摸事件是否在 View 内
     *
     * @param view  view
     * @param event {@link MotionEvent}
     * @return touch 在 view 内
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        if (event == null) return false;
        // getX and getY are relative to the view that receives the event, which matches the
        // view-local rectangle in isPointInside.
        return isPointInside(view, new float[]{event.getX(), event.getY()});
    }

    /**
     * 判断点是否在 view 内
     *
     * @param view  view
     * @param point point 是基于 view 的坐标系的
     * @return touch 在 view 内
     */
    public static boolean isPointInside(View view, float[] point) {
        if (point == null || point.length < 2) return false;
        // The rectangle runs from 0,0 to width,height in the view's own coordinates. The point is
        // rounded first, and Rect.contains includes the left and top edges but not the right and
        // bottom. On a 100-wide view, x 99.6 rounds to 100 and is outside.
        Rect viewRect = new Rect(0, 0, view.getWidth(), view.getHeight());
        return viewRect.contains(Math.round(point[0]), Math.round(point[1]));
    }

    /**
     * 是否矢量图，兼容两种类型{@link VectorDrawableCompat}和{@link VectorDrawable}
     *
     * @param drawable Drawable
     * @return 是否矢量图
     * @see #isAnimatedVector(Drawable)
     */
    public static boolean isVectorDrawable(Drawable drawable) {
        if (drawable instanceof VectorDrawable) {
            return true;
        }
        // The cached check for the animated compat class also decides whether the plain compat
        // type is tested.
        if (!hasAnimatedVectorCompat()) return false;
        return drawable instanceof VectorDrawableCompat;
    }

    /**
     * 是否响应触屏
     *
     * @param view View
     */
    public static boolean isViewEnabled(View view) {
        return view != null && view.isEnabled();
    }

    /**
     * 是否可响应触屏事件
     *
     * @param view View
     */
    public static boolean isEnabledAndClickable(View view) {
        // A null view is false through isViewEnabled before isClickable is reached.
        return isViewEnabled(view) && view.isClickable();
    }

    // Shared touch wrapper: it plays the press animations, may perform the click, then forwards
    // the event to the listener saved by setPressFeedback.
    private static final class PressFeedbackListener implements View.OnTouchListener {

        /**
         * Set at construction, true for one shared instance and false for the other.
         */
        private boolean clickable = false;

        private PressFeedbackListener(boolean clickable) {
            this.clickable = clickable;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only down, up and cancel start animations. Moves go straight to forwarding, so
            // sliding off the view keeps the pressed look until release or cancel.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    animatePressDown(view);
                    break;
                case MotionEvent.ACTION_UP:
                    // A click needs the release point inside the view bounds, and it happens
                    // before the up animation starts.
                    if (isTouchInside(view, event) && clickable) {
                        view.performClick();
                    }
                    animatePressUp(view);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    animatePressUp(view);
                    break;
            }
            // Every event, including moves, reaches the saved original listener, and its return
            // value decides whether the event is consumed.
            Object tag = getTag(view, ViewTagKeys.ORIGINAL_TOUCH_LISTENER);
            if (tag instanceof View.OnTouchListener) {
                return ((View.OnTouchListener) tag).onTouch(view, event);
            }
            // 没有原始监听时，clickable 模式消费该事件
            return clickable;
        }
    }
}
