/*
 * TextView that colors its ClickableSpans and animates a pressed highlight. On touch down it finds
 * the span under the finger and fades its color to 30 percent alpha; on up or cancel it fades back
 * to full. dispatchTouchEvent turns a finger leaving the view bounds into a single ACTION_CANCEL,
 * which releases the highlight. The span color starts from the theme main color and is resolved
 * again on every visibility change. setSpanColor then lays a ForegroundColorSpan over every
 * ClickableSpan. The press and release animators are reused, and each one starts from the other's
 * current alpha when it interrupts it.
 */
package com.torviria.widget.listitem;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;

/**
 * <p>
 * 功能：
 * 1.TextView的Span响应点击事件，点按富文本后产生高亮效果，颜色带一个渐变变化
 * 2.通过setSpanColor方法给span设置颜色，通过setDefaultColor方法设置不跟随系统色时使用的颜色
 * 3.点按时，按压高亮颜色为setSpanColor方法设置的颜色的30%
 * 4.滑出TextView区域后高亮取消
 * 5.触摸区域的判定按TextView的大小，而不是文字的宽度
 * </p>
 */
public class SpanHighlightTextView extends TextView {
    private ForegroundColorSpan highlightSpan;
    /**
     * 颜色
     */
    private int defaultColor;
    /**
     * Full-opacity span color; the animators derive their translucent frames from it through
     * applyAlpha.
     */
    private int spanColor;
    private ValueAnimator pressAnimator;
    private ValueAnimator releaseAnimator;

    /**
     * Set once a cancel has been sent for a touch that left the bounds, so further outside moves
     * send nothing until the finger returns.
     */
    private boolean touchOutside;// 是否触摸到外边界

    /**
     * Spans found at the ACTION_DOWN offset, reused by the following UP or CANCEL of the same
     * gesture.
     */
    private ClickableSpan[] pressedSpans;// 按压时的所有span

    final Interpolator pressInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    final Interpolator releaseInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    /**
     * Passed to applySystemColor together with system-color support in getSystemColor, and so read
     * only on a visibility change.
     */
    private boolean followSystemColor = true;  //是否跟随系统高亮

    public SpanHighlightTextView(Context context) {
        this(context, null);
    }

    public SpanHighlightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpanHighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    /**
     * applySystemColor calls back one of the listener methods, each of which writes spanColor, and
     * the field is read back afterwards. Day mode takes entry 2 of the color array. Night mode
     * takes entry 3 when useAlternateNightColor says so and entry 2 otherwise. The default path
     * takes defaultColor.
     */
    private int getSystemColor() {
        //主题适配，获取系统色
        VThemeIconUtils.applySystemColor(getContext(), VThemeIconUtils.isSystemColorSupported() && followSystemColor,
                new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setSystemColorRom13AndLess(float romVersion) {
                        spanColor = VThemeIconUtils.getLegacySystemColor();
                    }

                    @Override
                    public void setSystemColorByDayModeRom14(int[] colorArray) {
                        spanColor = colorArray[2];
                    }

                    @Override
                    public void setSystemColorNightModeRom14(int[] colorArray) {
                        if (VThemeIconUtils.useAlternateNightColor(colorArray)) {
                            spanColor = colorArray[3];
                        } else {
                            spanColor = colorArray[2];
                        }
                    }

                    @Override
                    public void setViewDefaultColor() {
                        spanColor = defaultColor;
                    }
                });
        return spanColor;
    }

    /**
     * Scales the color's existing alpha rather than replacing it. Example: alpha 0xFF with factor
     * 0.3 gives (int)76.5 = 76 (0x4C); the RGB bits are kept and 76 is written to the top byte.
     */
    private int applyAlpha(int color, float alpha) {
        int alphaColor = (int) (alpha * Color.alpha(color));
        color &= 0xffffff;
        color |= alphaColor << 24;
        return color;
    }

    private void initColors() {
        setFocusable(false);
        // A transparent highlight color hides the selection background drawn around a tapped link,
        // leaving only the animated span color.
        setHighlightColor(Color.TRANSPARENT);

        int highlightColor = VThemeIconUtils.getThemeMainColor(getContext());
        defaultColor = highlightColor;
        spanColor = highlightColor;
        // The theme main color seeds both defaultColor and spanColor. setSpanColor has no effect
        // here unless the text is already Spanned.
        setSpanColor(highlightColor);
    }

    /**
     * 触点在边界内
     */
    private boolean isPointInside(MotionEvent event) {
        // Tests against the whole view box rather than the text extent; a point exactly on an edge
        // counts as outside.
        final int l = getWidth();
        final int h = getHeight();
        return event.getX() > 0 && event.getX() < l
                && event.getY() > 0 && event.getY() < h;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events inside the bounds pass through normally. The first event outside is replaced by a
        // copy turned into ACTION_CANCEL, so onTouchEvent releases the highlight. Later outside
        // events are dropped and return false.
        boolean isInside = isPointInside(event);
        if (isInside) {
            touchOutside = false;
            return super.dispatchTouchEvent(event);
        } else if (!touchOutside) {
            MotionEvent outsideEvent = MotionEvent.obtain(event);
            outsideEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(outsideEvent);
            touchOutside = true;
        }
        return false;
    }

    /**
     * The update listener is rebound on every call because the target text and span range change
     * with each press; each frame sets a span whose color is spanColor scaled by the animated
     * alpha. If the release fade is still running, the press starts from its current alpha so the
     * color does not jump; otherwise it starts at 1.0. It ends at 0.3 after 200 ms.
     */
    public void animateToPressed(final Spannable text, int spanStart, int spanEnd) {
        if (pressAnimator == null) {
            pressAnimator = new ValueAnimator();
            pressAnimator.setDuration(200L);
            pressAnimator.setInterpolator(pressInterpolator);
            pressAnimator.removeAllUpdateListeners();
            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, (float) animation.getAnimatedValue("alpha")));
                    text.setSpan(highlightSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            pressAnimator.removeAllUpdateListeners();
            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, (float) animation.getAnimatedValue("alpha")));
                    text.setSpan(highlightSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }
        float startAlpha;
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            startAlpha = (float) releaseAnimator.getAnimatedValue("alpha");
            releaseAnimator.cancel();
        } else {
            startAlpha = 1.0f;
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", startAlpha, 0.3f);
        pressAnimator.setValues(holder);
        pressAnimator.start();
    }

    /**
     * Mirrors animateToPressed: it runs 250 ms from the press animator's current alpha, or from
     * 0.3, back to 1.0.
     */
    public void animateToReleased(final Spannable text, int spanStart, int spanEnd) {
        if (releaseAnimator == null) {
            releaseAnimator = new ValueAnimator();
            releaseAnimator.setDuration(250L);
            releaseAnimator.setInterpolator(releaseInterpolator);
            releaseAnimator.removeAllUpdateListeners();
            releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, (float) animation.getAnimatedValue("alpha")));
                    text.setSpan(highlightSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            releaseAnimator.removeAllUpdateListeners();
            releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, (float) animation.getAnimatedValue("alpha")));
                    text.setSpan(highlightSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }
        float startAlpha;
        if (pressAnimator != null && pressAnimator.isRunning()) {
            startAlpha = (float) pressAnimator.getAnimatedValue("alpha");
            pressAnimator.cancel();
        } else {
            startAlpha = 0.3f;
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", startAlpha, 1.0f);
        releaseAnimator.setValues(holder);
        releaseAnimator.start();
    }

    /**
     * 计算span的点击范围，响应点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so the movement method still handles the tap and the span's click. The
        // return value below only reports whether a span is being tracked.
        super.onTouchEvent(event);
        int action = event.getAction();
        if (!(getText() instanceof Spannable)) {
            return false;
        }
        Spannable text = (Spannable) getText();

        if (action == MotionEvent.ACTION_DOWN) {
            // The touch point is moved into layout coordinates by removing the total padding and
            // adding the scroll offset, then mapped to a line and a character offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();
            x += getScrollX();
            y += getScrollY();
            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // For a past-the-end offset, if stepping back by one text-size width gives the same
            // offset, the touch lies beyond the last character and is ignored.
            if (off >= getText().length()) {
                int lastCharOff = layout.getOffsetForHorizontal(line, x - getTextSize());
                if (off == lastCharOff) {
                    return false;
                }
            }
            // Querying the zero-width range off..off returns the spans that cover or touch that
            // offset.
            pressedSpans = text.getSpans(off, off, ClickableSpan.class);
        }

        // UP and CANCEL reuse pressedSpans from DOWN, and only the first span of the array is
        // highlighted.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            if (pressedSpans != null && pressedSpans.length > 0) {
                ClickableSpan pressedSpan = pressedSpans[0];
                int spanStart = text.getSpanStart(pressedSpan);
                int spanEnd = text.getSpanEnd(pressedSpan);
                // getSpanStart and getSpanEnd return -1 for a span that is no longer attached to
                // the text, so such a span is skipped.
                if (spanStart < 0 || spanEnd < 0 || spanEnd < spanStart) {
                    return false;
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, 0.3f));
                    animateToPressed(text, spanStart, spanEnd);

                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    highlightSpan = new ForegroundColorSpan(spanColor);
                    animateToReleased(text, spanStart, spanEnd);
                }
            }
            // Returning true while a span is tracked keeps later events of the gesture coming to
            // this view.
            return !(pressedSpans == null || pressedSpans.length == 0);
        } else {
            return false;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The color is resolved again on every visibility change, so a changed theme or system
        // color applies the next time the view is shown.
        super.onVisibilityChanged(changedView, visibility);
        //设置系统色
        setSpanColor(getSystemColor());
    }

    /**
     * 设置不跟随系统色时使用的默认颜色
     */
    public void setDefaultColor(int color) {
        // Takes effect only through getSystemColor, at the next visibility change.
        defaultColor = color;
    }

    /**
     * 设置是否跟随系统色
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        // Like setDefaultColor, this is read only at the next visibility change.
        this.followSystemColor = followSystemColor;
    }

    /**
     * 设置span点击颜色
     */
    public void setSpanColor(int highlightColor) {
        // Only Spanned text is recolored; the cast below to Spannable relies on the
        // text set by the movement method being spannable. Plain text leaves the color unchanged.
        if (!(getText() instanceof Spanned)) {
            return;
        }
        // LinkMovementMethod is what routes taps to ClickableSpan.onClick, so setting it here
        // makes every span in the text respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());

        spanColor = highlightColor;
        highlightSpan = new ForegroundColorSpan(spanColor);

        Spannable text = (Spannable) getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        for (ClickableSpan span : spans) {
            // A new ForegroundColorSpan in spanColor is added over each clickable span's range;
            // two links, for example, receive two new color spans.
            text.setSpan(new ForegroundColorSpan(spanColor), // 新建字体颜色的span
                    text.getSpanStart(span), text.getSpanEnd(span), // 指定字体颜色的范围
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
}
