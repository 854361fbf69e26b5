/*
 * Draws and animates a two-state switch as a rounded track with a sliding circular thumb, built on
 * MoveBoolButton's fields and hooks. initDimens fixes sizes, timing and insets; with renderMode 0
 * it hands off to the drawable setup instead. initColorLists and setupColors resolve the six
 * start/end colors, which the dynamic-color methods and setSwitchColors can replace.
 * updateProgressVisuals turns the shared progress value into thumb radius, thumb color and track
 * color, and drawSwitch paints from those cached values, so a color or progress change shows only
 * after updateProgressVisuals runs.
 */
package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewConfiguration;

import com.torviria.core.utils.VThemeIconUtils;

import res.ColorRes;
import res.DimenRes;
import app.display.util.LogUtils;
import app.display.util.InterpolatorUtils;

import vivo.util.VLog;

/**
 * Legacy default style MoveBoolButton.
 *
 */
public class LegacyMoveBoolButton extends MoveBoolButton {
    /**
     * Measured size before padding when renderMode is not 0; defaultHeight also sets both thumb
     * insets.
     */
    private int defaultWidth;
    private int defaultHeight;

    /**
     * Track fill color, set by updateProgressVisuals and read by drawSwitch.
     */
    private int backgroundColor;

    public LegacyMoveBoolButton(Context context) {
        super(context);
    }

    @Override
    protected void drawSwitch(Canvas canvas) {

        trackHeight = getResources().getDimensionPixelSize(DimenRes.track_height);
        trackWidth = getResources().getDimensionPixelOffset(DimenRes.switch_width);
        clampedProgress = (progress < 0 ? 0 : progress > 1 ? 1 : progress);
        int centerYY = getHeight() / 2;
        int halfTrackHeight = trackHeight / 2;

        // The shared paint is reset to FILL here because the thumb step below leaves it in
        // FILL_AND_STROKE.
        trackPaint.setStyle(Paint.Style.FILL);

        trackPaint.setColor(backgroundColor);
        // Corner radius equals half the track height, so the ends are full semicircles centered on
        // the view's vertical middle.
        canvas.drawRoundRect(new RectF(paddingStart,
                        centerYY - halfTrackHeight,
                        paddingStart + trackWidth,
                        centerYY + halfTrackHeight),
                halfTrackHeight, halfTrackHeight,
                trackPaint);

        float minThumbX = paddingStart + thumbStartInset;
        float maxThumbX = paddingStart + trackWidth - thumbEndInset;
        // Thumb x is a linear mix of the two ends by progress: with paddingStart 0, trackWidth 48
        // and both insets 12, the range is 12 to 36 and progress 0.5 gives 12 + 24 * 0.5 = 24.
        float currentThumbX = minThumbX + (maxThumbX - minThumbX) * progress;
        trackPaint.setColor(thumbCurrentColor);
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(currentThumbX, centerYY, thumbRadius, trackPaint);

    }

    @Override
    protected void initDimens(Context context) {
        // Sizes come first because the insets below derive from defaultHeight and onMeasure uses
        // both values.
        defaultWidth = getResources().getDimensionPixelOffset(DimenRes.switch_width);
        defaultHeight = getResources().getDimensionPixelOffset(DimenRes.switch_height);

        animDuration = 350;
        interpolator = InterpolatorUtils.createPathInterpolator(0.28f, 0.4f, 0.20f, 1);

        // Drag threshold is 1.5 times the platform's scaled touch slop, e.g. a scaled slop of 8 px
        // gives 12.
        touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);

        // Screen density, used to turn the dp values below into pixels.
        reservedFloat = getContext().getResources().getDisplayMetrics().density;

        // Render mode 0 draws the switch from drawables
        if (renderMode == 0) {

            // Returning here means padding, stroke widths, insets and animators are not set up on
            // this path, and onMeasure uses the drawable's intrinsic size instead.
            super.initDrawables(context);
            return;
        }

        // 0 dp times density is 0, so all padding is cleared and pushed to the view.
        paddingStart = paddingEnd = (int) (0F * reservedFloat);
        paddingTop = paddingBottom = (int) (0F * reservedFloat);
        setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        trackStrokeWidth = getResources().getDimension(DimenRes.track_stroke_width);
        thumbStrokeWidth = getResources().getDimension(DimenRes.thumb_stroke_width);
        trackInnerHeight = getResources().getDimension(DimenRes.track_inner_height);

        // Both insets are half the default height, putting the thumb center half a height in from
        // each track end; updateProgressVisuals also uses them as the radius range, so the radius
        // stays at defaultHeight / 2.
        thumbStartInset = defaultHeight / 2;
        thumbEndInset = defaultHeight / 2;

        setImageState(new int[]{android.R.attr.state_checked}, true);

        // Runs last, after every dimension on this path is set.
        initAnimators();
    }

    @Override
    protected void initColorLists() {
        // Each list wraps a single resource color, so it yields that color in every drawable
        // state; useDefaultColors true lets setupColors swap in theme defaults.
        bgStartColorList = ColorStateList.valueOf(mContext.getResources().getColor(ColorRes.bg_begin_color));
        bgEndColorList = ColorStateList.valueOf(mContext.getResources().getColor(ColorRes.bg_end_color));
        thumbStartColorList = ColorStateList.valueOf(mContext.getResources().getColor(ColorRes.thumb_begin_color));
        thumbEndColorList = ColorStateList.valueOf(mContext.getResources().getColor(ColorRes.thumb_end_color));
        ringStartColorList = ColorStateList.valueOf(mContext.getResources().getColor(ColorRes.ring_begin_color));
        ringEndColorList = ColorStateList.valueOf(mContext.getResources().getColor(ColorRes.ring_end_color));
        useDefaultColors = true;
    }

    @Override
    protected void setupColors() {
        // Resolves each list against the current drawable state, falling back to 0 (fully
        // transparent) when a list has no match.
        bgStartColor = bgStartColorList.getColorForState(getDrawableState(), 0);
        bgEndColor = bgEndColorList.getColorForState(getDrawableState(), 0);
        thumbStartColor = thumbStartColorList.getColorForState(getDrawableState(), 0);
        thumbEndColor = thumbEndColorList.getColorForState(getDrawableState(), 0);
        ringStartColor = ringStartColorList.getColorForState(getDrawableState(), 0);
        ringEndColor = ringEndColorList.getColorForState(getDrawableState(), 0);
        LogUtils.logDebugTag("VOS5MoveBoolButton", "-->setupColors(), (1): mDefaultColor=" + useDefaultColors + " bg_beginColor=" + Integer.toHexString(bgStartColor) + " bg_endColor=" + Integer.toHexString(bgEndColor)
                + " thumb_beginColor=" + Integer.toHexString(thumbStartColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor) + " ring_beginColor=" + Integer.toHexString(ringStartColor) + " ring_endColor=" + Integer.toHexString(ringEndColor));
        // Colors that came from setSwitchColors, which clears useDefaultColors, are kept as
        // resolved above.
        if (!useDefaultColors) {
            return;
        }
        // Default colors, overridable by the theme
        defaultBgStartColor = VThemeIconUtils.m("torviria.moveboolbutton.bg_beginColor", defaultBgStartColor = mContext.getResources().getColor(ColorRes.bg_begin_color));
        defaultBgEndColor = VThemeIconUtils.m("torviria.moveboolbutton.bg_endColor", defaultBgEndColor = mContext.getResources().getColor(ColorRes.bg_end_color));
        // The thumb start default is looked up under the ring_beginColor key, the same key as the
        // ring start default.
        defaultThumbStartColor = VThemeIconUtils.m("torviria.moveboolbutton.ring_beginColor", defaultThumbStartColor = mContext.getResources().getColor(ColorRes.thumb_begin_color));
        defaultThumbEndColor = mContext.getResources().getColor(ColorRes.thumb_end_color);
        // Thumb and ring end defaults go through VThemeIconUtils.l with the context, unlike the
        // other four.
        defaultThumbEndColor = VThemeIconUtils.l(mContext, "torviria.moveboolbutton.ring_endColor", defaultThumbEndColor);
        defaultRingStartColor = VThemeIconUtils.m("torviria.moveboolbutton.ring_beginColor", defaultRingStartColor = mContext.getResources().getColor(ColorRes.ring_begin_color));
        defaultRingEndColor = mContext.getResources().getColor(ColorRes.ring_end_color);
        defaultRingEndColor = VThemeIconUtils.l(mContext, "torviria.moveboolbutton.ring_endColor", defaultRingEndColor);
        // The theme-based defaults overwrite the state-list colors resolved at the top.
        bgStartColor = defaultBgStartColor;
        bgEndColor = defaultBgEndColor;
        thumbStartColor = defaultThumbStartColor;
        thumbEndColor = defaultThumbEndColor;
        ringStartColor = defaultRingStartColor;
        ringEndColor = defaultRingEndColor;
        LogUtils.logDebugTag("VOS5MoveBoolButton", "-->setupColors(), (2): bg_beginColor=" + Integer.toHexString(bgStartColor) + " bg_endColor=" + Integer.toHexString(bgEndColor) + " thumb_beginColor="
                + Integer.toHexString(thumbStartColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor) + " ring_beginColor=" + Integer.toHexString(ringStartColor)
                + " ring_endColor=" + Integer.toHexString(ringEndColor));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure specs are ignored: the size is the default or, in renderMode 0, the on-track
        // drawable's intrinsic size, plus padding; e.g. 48 x 24 with zero padding measures 48 x
        // 24.
        int computedWidth = defaultWidth;
        int computedHeight = defaultHeight;

        if (renderMode == 0) {
            computedWidth = onTrackDrawable.getIntrinsicWidth();
            computedHeight = onTrackDrawable.getIntrinsicHeight();
        }

        computedWidth += paddingStart + paddingEnd;
        computedHeight += paddingTop + paddingBottom;

        setMeasuredDimension(computedWidth, computedHeight);

        // Progress snaps to the checked state on every measure, so a layout pass ends any partial
        // thumb position.
        if (checked) {
            this.progress = 1.0f;
        } else {
            this.progress = 0.0f;
        }

        // Recomputes colors and radius for the snapped progress only when drawCustom is set.
        if (drawCustom) {
            updateProgressVisuals();
        }

        // Layout direction is cached here, so it changes only when the view is measured again.
        rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

    }

    @Override
    public void setMyDynamicColor() {
        thumbEndColor = (VThemeIconUtils.g(mContext, VThemeIconUtils.x, VThemeIconUtils.G));
        // Track end color is the thumb end color with its alpha scaled to 20%, e.g. 0xFF3366CC
        // gives alpha 255 * 0.2 = 51, so 0x333366CC.
        bgEndColor = (int) (Color.alpha(thumbEndColor) * 0.2f) << 24 | (thumbEndColor & 0xFFFFFF);
        thumbStartColor = (VThemeIconUtils.g(mContext, VThemeIconUtils.B, VThemeIconUtils.L));
        bgStartColor = (VThemeIconUtils.g(mContext, VThemeIconUtils.B, VThemeIconUtils.J));
        // Repaints at once, since new colors reach the drawn values only through
        // updateProgressVisuals.
        updateProgressVisuals();
    }

    @Override
    public void setMyDynamicColorNightMode() {
        thumbEndColor = (VThemeIconUtils.g(mContext, VThemeIconUtils.x, VThemeIconUtils.K));
        // Night mode keeps 40% alpha instead, e.g. 255 * 0.4 = 102, so 0xFF3366CC becomes
        // 0x663366CC.
        bgEndColor = (int) (Color.alpha(thumbEndColor) * 0.4f) << 24 | (thumbEndColor & 0xFFFFFF);
        thumbStartColor = (VThemeIconUtils.g(mContext, VThemeIconUtils.B, VThemeIconUtils.L));
        bgStartColor = (VThemeIconUtils.g(mContext, VThemeIconUtils.B, VThemeIconUtils.J));
        updateProgressVisuals();
    }

    @Override
    public void setSwitchColors(ColorStateList... colorStateLists) {
        // Does nothing at all unless useDrawableMode is set.
        if (!useDrawableMode) {
            return;
        }
        // Only a six-entry array replaces lists, and a null entry keeps the current list; the ring
        // lists follow the thumb lists at indices 2 and 3, so indices 4 and 5 are not read.
        if (colorStateLists.length == 6) {
            ColorStateList colorStateList = colorStateLists[0];
            if (colorStateList != null) {
                bgStartColorList = colorStateList;
            }
            ColorStateList colorStateList2 = colorStateLists[1];
            if (colorStateList2 != null) {
                bgEndColorList = colorStateList2;
            }
            ColorStateList colorStateList3 = colorStateLists[2];
            if (colorStateList3 != null) {
                thumbStartColorList = colorStateList3;
            }
            ColorStateList colorStateList4 = colorStateLists[3];
            if (colorStateList4 != null) {
                thumbEndColorList = colorStateList4;
            }
            if (colorStateList3 != null) {
                ringStartColorList = colorStateList3;
            }
            if (colorStateList4 != null) {
                ringEndColorList = colorStateList4;
            }
        }

        // Any other length still clears useDefaultColors and refreshes, keeping the current lists.
        useDefaultColors = false;
        VLog.d("VOS5MoveBoolButton", "-->setSwitchColors(), mDefaultColor=" + useDefaultColors + " colorsLength=" + colorStateLists.length);
        refreshColors();
    }

    @Override
    public void setViewDefaultColor() {
        LogUtils.logDebugTag("VOS5MoveBoolButton", "-->setViewDefaultColor()");
        // Only refreshes; useDefaultColors keeps whatever value setSwitchColors or initColorLists
        // left.
        refreshColors();
    }

    @Override
    protected void updateProgressVisuals() {
        // blendColor gets the raw progress, while the radius below clamps it to 0..1.
        ringCurrentColor = blendColor(progress, ringStartColor, ringEndColor);

        float minRadius = thumbStartInset;
        float maxRadius = thumbEndInset;
        thumbRadius = minRadius + (maxRadius - minRadius) * (progress < 0 ? 0 : progress > 1 ? 1 : progress);
        thumbCurrentColor = blendColor(progress, thumbStartColor, thumbEndColor);
        backgroundColor = blendColor(progress, bgStartColor, bgEndColor);
        // Schedules a redraw so drawSwitch paints the new values.
        invalidate();
    }

}
