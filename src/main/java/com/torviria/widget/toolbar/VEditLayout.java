/*
 * Builds and runs the edit-mode row of a VToolbar: a centered title TextView between a start
 * button and an end VEditLayoutButton, all created by this class. Construction hides the layout,
 * resolves the title color resource from styled attributes and then creates the three children, in
 * that order. On each layout pass both buttons are measured and pinned to the edges, and the title
 * then gets the width left between two gutters as wide as the wider button. Public setters forward
 * to the children, and the theme callbacks re-apply the title color through one method that also
 * notifies the toolbar's title callback. refreshTalkback decides whether this layout or the title
 * itself is the accessibility focus target.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;

import app.display.util.DeviceUtils;
import app.display.util.DensityUtils;
import app.display.util.FontSizeLimitUtils;
import app.display.util.FontUtils;
import app.display.util.GlobalThemeUtils;
import app.display.util.OrientationUtils;
import app.display.util.ResourceUtils;
import app.display.util.ValueUtils;
import app.display.util.ViewCompatHelper;

public class VEditLayout extends ViewGroup implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VEditLayout";
    /**
     * Owning toolbar; supplies the global-theme flag, the title text size resource, the title
     * callback and the default-color policy.
     */
    private final VToolbar mVToolbar;
    private TextView mCenterTitle;
    /**
     * Stays 0 until loadThemeColorFromAttrs runs; read when the title is created and by every
     * theme callback that resolves the default title color.
     */
    private int mTitleTextColorResId = 0;
    private VEditLayoutButton mLeftButton;
    private VEditLayoutButton mRightButton;
    private final Context mContext;
    /**
     * Copied once from the toolbar at construction and passed to the global-theme lookup in
     * loadThemeColorFromAttrs.
     */
    private boolean isApplyGlobalTheme = false;
    /**
     * Holds only the night-mode bits of uiMode, so onConfigurationChanged reacts to day/night
     * switches and not to other uiMode changes.
     */
    private int mCurrentUiMode;
    private final boolean showHighlightLine = false;
    private Paint mPaint;
    /**
     * Alpha of the last color given to updateSecondTitleHorLineColor; setSecondTitleHorLineAlpha
     * scales this value rather than the current one, so repeated fades do not compound.
     */
    private int mOriginAlphaSecondTitleHorLine;
    /**
     * Starts from a boolean resource and is toggled by setSecondTitleHorLineVisibility.
     */
    private boolean drawInEdit;
    private int mSecondTitleHorLineColor;
    private int mCurAlphaSecondTitleHorLine;
    private int mSecondTitleHorLineHeight;
    private int mDeltaTopTitle;
    /**
     * Extra downward offset, in pixels, added to the vertically centered top of both buttons in
     * layoutChildLeft and layoutChildRight.
     */
    private int mDeltaTopBtn;

    /**
     * The order of the three init calls matters: initDefStyle sets mTitleTextColorResId before
     * ensureChildViews_initStep0 reads it to color the new title.
     */
    public VEditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbar toolbar) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        this.isApplyGlobalTheme = toolbar.isApplyGlobalTheme();
        this.mVToolbar = toolbar;
        // Masking keeps only the night bits; the same mask is applied in onConfigurationChanged so
        // both values compare like for like.
        this.mCurrentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        initEditlayoutParams();
        initDefStyle(attrs);
        ensureChildViews_initStep0();
    }

    /**
     * Creates the title, the start button and the end button and adds them in that order, so child
     * indexes 0, 1 and 2 follow that order.
     */
    private void ensureChildViews_initStep0() {
        int titleTopBottomPadding = ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_edit_center_margin_topbottom_rom13_5);

        mCenterTitle = new TextView(mContext, null, R.attr.vToolBarEditCenterTitleStyle);
        mCenterTitle.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        mCenterTitle.setGravity(Gravity.CENTER);
        ViewCompatHelper.setTextSize(mCenterTitle, TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSizeRes(mContext, VToolbarUtils.romMergeTextSizeResId_editTitleView(mVToolbar)));
        ViewCompatHelper.setTextColorSafe(mCenterTitle, ResourceUtils.getColorRes(mContext, mTitleTextColorResId));
        // Top and bottom padding come from one dimen; the left padding keeps the TextView's own
        // value and the right padding takes this layout's right padding.
        mCenterTitle.setPadding(mCenterTitle.getPaddingLeft(), titleTopBottomPadding, getPaddingRight(), titleTopBottomPadding);
        mCenterTitle.setMaxLines(ResourceUtils.getIntegerRes(mContext, R.integer.torviria_vtoolbar_title_maxlines_rom13_5));
        // The custom ellipsize is still null here, so the digit-based rule picks the truncation
        // mode.
        refreshCenterTitleEllpsized();
        mCenterTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mCenterTitle);

        mLeftButton = new VEditLayoutButton(mContext, null, R.attr.vToolBarEditButtonStyle, 0, mVToolbar);
        mLeftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        mLeftButton.setScaleType(VEditLayoutButton.ScaleType.FIT_START_CENTER_NOSCALE);
        mLeftButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mLeftButton);

        mRightButton = new VEditLayoutButton(mContext, null, R.attr.vToolBarEditButtonStyle, 0, mVToolbar);
        mRightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        // Width and height of the loading drawable come from the same dimen, so it is square.
        mRightButton.setImageDrawableWidth(ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_editmode_rightbutton_loadingdrawable_widthheight_rom14_0));
        mRightButton.setImageDrawableHeight(ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_editmode_rightbutton_loadingdrawable_widthheight_rom14_0));
        mRightButton.setScaleType(VEditLayoutButton.ScaleType.FIT_END_CENTER_NOSCALE);
        mRightButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mRightButton);
    }

    /**
     * Sets up the hairline defaults and the paint, then resolves the title color resource from the
     * title style.
     */
    private void initDefStyle(AttributeSet attrs) {
        drawInEdit = ResourceUtils.getBooleanRes(mContext, R.bool.torviria_vtoolbar_drawInEdit_rom13_5);

        mSecondTitleHorLineHeight = ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);

        // The default style attribute is the same one the title TextView is created with, so the
        // color resolved here matches that style.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
        // Passing false skips the system color refresh while the children do not exist yet.
        loadThemeColorFromAttrs(a, false);
        // Recycled here because the array was obtained here; loadThemeColorFromAttrs only recycles
        // arrays it obtains itself.
        a.recycle();
    }

    private void initEditlayoutParams() {
        mDeltaTopTitle = ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_edittitle_delta_veroffset_rom13_5);
        // Tablets and other devices read different dimens for the button vertical offset.
        mDeltaTopBtn = ResourceUtils.getDimensionPixelSizeRes(mContext, DeviceUtils.isTablet() ? R.dimen.torviria_vtoolbar_padtablet_editbtn_delta_veroffset_rom13_5 : R.dimen.torviria_vtoolbar_editbtn_delta_veroffset_rom13_5);
        // Starts GONE; showing it later goes through onVisibilityChanged, which refreshes the
        // system colors.
        setVisibility(GONE);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A ViewGroup skips onDraw by default; clearing the flag lets onDraw run.
        setWillNotDraw(false);
        setId(R.id.torviria_vtoolbar_veditlayout_container_rom14_0);
        setBackground(null);
    }

    /**
     * Places the title at x = left with a width capped by widthUsed: if the measured width fits it
     * is used, raised to the title's min width, otherwise widthUsed is used. Example: widthUsed
     * 560, measured 400, min 120 gives 400; measured 700 gives 560.
     */
    private void layoutChildCenter(TextView child, int widthUsed, int left, int right, int height) {
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        // Centers within the full height, ignoring padding, and then shifts down by the title
        // offset dimen.
        final int childTop = (height - childHeight) / 2;
        final int minWidth = child.getMinWidth();
        int useWidth = widthUsed;
        if (childWidth <= widthUsed) {
            useWidth = childWidth < minWidth ? minWidth : childWidth;
        }
        int deltaVerOffset = ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_edittitle_delta_veroffset_rom13_5);
        mCenterTitle.layout(left, childTop + deltaVerOffset, left + useWidth, childTop + childHeight + deltaVerOffset);
    }

    private void drawTitleTextLine(Canvas canvas) {
    }

    public TextView getCenterTitle() {
        return mCenterTitle;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reads padding into start and end edges; both buttons are measured against the padded
        // size before any of them is placed.
        final int width = getWidth();
        final int height = getHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int ltr = paddingLeft;
        final int rtl = width - paddingRight;
        final int availaableWidth = width - paddingLeft - paddingRight;
        final int availaableHeight = height - paddingTop - paddingBottom;
        measureBtnMargins(availaableWidth, availaableHeight);
        boolean isRTL = OrientationUtils.isRtlLayout(mContext);
        // In RTL the end button is placed in the physical left slot and the start button in the
        // right slot.
        int leftWidthUsed = layoutChildLeft(isRTL ? mRightButton : mLeftButton, ltr, rtl, height);
        int rightWidthUsed = layoutChildRight(isRTL ? mLeftButton : mRightButton, ltr, rtl, height);
        // The title's space is the width minus twice the wider button, so the gutters stay
        // symmetric and the title stays centered. Example: width 1080, buttons 200 and 260 give
        // widthUsed 260 and a title limit of 1080 - 520 = 560.
        final int widthUsed = Math.max(leftWidthUsed, rightWidthUsed);
        final int tempCenterTitleWidth = getWidth() - (widthUsed << 1);
        measureCenterTitleMargins(tempCenterTitleWidth, availaableWidth, availaableHeight);
        int centerTitleWidth = mCenterTitle.getMeasuredWidth();
        // The title is centered on its measured width: with width 1080 and title 400, left = (1080
        // - 400) / 2 = 340.
        int langcapLeft = (width - centerTitleWidth) / 2;
        int langcapRight = (width + centerTitleWidth) / 2;
        layoutChildCenter(mCenterTitle, tempCenterTitleWidth, langcapLeft, langcapRight, height);
    }

    /**
     * Wraps the limits in EXACTLY specs and lets getChildMeasureSpec adapt them to the title's
     * layout params; with WRAP_CONTENT this becomes AT_MOST the given width and height.
     */
    private void measureCenterTitleMargins(int currentMaxWidth, int widthSize, int heightSize) {
        LayoutParams centerTitleLP = mCenterTitle.getLayoutParams();
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(currentMaxWidth, MeasureSpec.EXACTLY);
        // Despite its name this spec carries the height.
        int childWidthMeasureSpec2 = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        int childWidthMeasureSpec3 = getChildMeasureSpec(childWidthMeasureSpec, 0, centerTitleLP.width);
        int childHeightMeasureSpec = getChildMeasureSpec(childWidthMeasureSpec2, 0, centerTitleLP.height);
        mCenterTitle.measure(childWidthMeasureSpec3, childHeightMeasureSpec);
    }

    /**
     * Each button may take half of the width left after reserving the title's min width. Example:
     * 1000 available, min width 200 gives 400 per button; with WRAP_CONTENT and 40 px of button
     * padding the spec becomes AT_MOST 360.
     */
    private void measureBtnMargins(int availaablecurrentWidth, int availaabeheight) {
        int itemWidthSize = (availaablecurrentWidth - mCenterTitle.getMinWidth()) / 2;
        ViewGroup.LayoutParams leftBtnLP = mLeftButton.getLayoutParams();
        int mMeasureSpecHeight = View.MeasureSpec.makeMeasureSpec(availaabeheight, View.MeasureSpec.EXACTLY);
        int mMeasureSpecWidth1 = View.MeasureSpec.makeMeasureSpec(itemWidthSize, View.MeasureSpec.EXACTLY);
        // Both buttons share this height spec, derived from the available height and the start
        // button's height param.
        int heightSize = ViewGroup.getChildMeasureSpec(mMeasureSpecHeight, 0, leftBtnLP.height);
        int widthPaddingLeftRight = mLeftButton.getViewPaddingLeftRight();
        int widthSize = ViewGroup.getChildMeasureSpec(mMeasureSpecWidth1, widthPaddingLeftRight, leftBtnLP.width);
        mLeftButton.measure(widthSize, heightSize);

        // The right button is measured with the left button's layout params
        int mMeasureSpecWidth2 = View.MeasureSpec.makeMeasureSpec(itemWidthSize, View.MeasureSpec.EXACTLY);
        int widthPaddingLeftRight2 = mRightButton.getViewPaddingLeftRight();
        widthSize = ViewGroup.getChildMeasureSpec(mMeasureSpecWidth2, widthPaddingLeftRight2, leftBtnLP.width);
        mRightButton.measure(widthSize, heightSize);
    }

    /**
     * Pins the child's right edge to parentRight, centers it vertically plus mDeltaTopBtn, and
     * returns its width so onLayout can size the title gutters.
     */
    private int layoutChildRight(TextView child, int left, int parentRight,
                                 int parentHeight) {
        final int childHeight = child.getMeasuredHeight();
        final int childWidth = child.getMeasuredWidth();
        final int childTop = (parentHeight - childHeight) / 2 + mDeltaTopBtn;
        child.layout(parentRight - childWidth, childTop, parentRight, childTop
                + childHeight);
        return childWidth;
    }

    /**
     * Pins the child's left edge to left, centers it vertically plus mDeltaTopBtn, and returns its
     * width for the gutter computation.
     */
    private int layoutChildLeft(TextView child, int left, int parentRight,
                                int parentHeight) {
        final int childHeight = child.getMeasuredHeight();
        final int childWidth = child.getMeasuredWidth();
        final int childTop = (parentHeight - childHeight) / 2 + mDeltaTopBtn;
        child.layout(left, childTop, left + childWidth, childTop + childHeight);
        return childWidth;
    }

    /**
     * With a null array it obtains the default title style attributes itself and recycles them; an
     * array passed in stays owned by the caller.
     */
    public void loadThemeColorFromAttrs(TypedArray a, boolean isRefreshSystemColorVivo) {
        boolean customTypeArray = false;
        if (a == null) {
            customTypeArray = true;
            a = mContext.obtainStyledAttributes(null, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
        }

        // Falls back to the default title color resource when the style sets no text color.
        mTitleTextColorResId = a.getResourceId(R.styleable.VToolbarTitleView_android_textColor, R.color.torviria_vtoolbar_title_text_color_rom13_5);
        // GlobalThemeUtils gets the resolved id, the global-theme flag and a named color resource,
        // and returns the id to keep.
        mTitleTextColorResId = GlobalThemeUtils.getResIdOrDefault(mContext, mTitleTextColorResId, isApplyGlobalTheme, "window_Title_Color_light", "color", "vivo");

        if (customTypeArray) {
            a.recycle();
        }

        // With true, the toolbar utilities push the current system colors back into this layout
        // through its ISystemColorRom14 callbacks.
        if (isRefreshSystemColorVivo) {
            VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }

    @VToolbar.EditButtonViewUIMode
    public int getLeftButtonViewUIMode() {
        return mLeftButton.getCurEditButtonViewMode();
    }

    public TextView getLeftButton() {
        return mLeftButton;
    }

    @VToolbar.EditButtonViewUIMode
    public int getRightButtonViewUIMode() {
        return mRightButton.getCurEditButtonViewMode();
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public CharSequence getRightButtonText() {
        return mRightButton.getText();
    }

    /**
     * An unchanged color returns early, so no redraw is requested.
     */
    public void setSecondTitleHorLineColor(int mSecondTitleHorLineColor) {
        if (this.mSecondTitleHorLineColor == mSecondTitleHorLineColor) {
            return;
        }
        this.mSecondTitleHorLineColor = mSecondTitleHorLineColor;
        invalidate();
    }

    /**
     * Values outside 0 to 1 are ignored. The result is the origin alpha scaled and rounded: origin
     * 200 with alpha 0.5 gives 100; an unchanged result skips invalidate.
     */
    public void setSecondTitleHorLineAlpha(float alpha) {
        if (alpha < 0 || alpha > 1) {
            return;
        }
        int curAlphaSecondTitleHorLine = Math.round(mOriginAlphaSecondTitleHorLine * alpha);
        if (mCurAlphaSecondTitleHorLine == curAlphaSecondTitleHorLine) {
            return;
        }
        this.mCurAlphaSecondTitleHorLine = curAlphaSecondTitleHorLine;
        invalidate();
    }

    /**
     * Only a real change of drawInEdit triggers a redraw.
     */
    public void setSecondTitleHorLineVisibility(boolean visibility) {
        if (this.drawInEdit == visibility) {
            return;
        }
        this.drawInEdit = visibility;
        invalidate();
    }

    /**
     * Resets both the origin and the current alpha to the color's own alpha (0x80 gives 128); it
     * does not invalidate, so the change shows on the next draw.
     */
    public void updateSecondTitleHorLineColor(int color) {
        mSecondTitleHorLineColor = color;
        mCurAlphaSecondTitleHorLine = mOriginAlphaSecondTitleHorLine = Color.alpha(color);
    }

    public void setLeftButtonText(CharSequence text) {
        setBtnText(mLeftButton, text);
    }

    public CharSequence getLeftButtonText() {
        return mLeftButton.getText();
    }

    /**
     * Wraps the int color into a state list with a disabled tint and leaves pressed monitoring
     * off.
     */
    public void setLeftButtonTextColor(int color) {
        setLeftButtonTextColor(ViewCompatHelper.createDisabledTint(color), false);
    }

    public void setLeftButtonTextColor(ColorStateList colors, boolean isPressedMonitor) {
        mLeftButton.setButtonTextColor(colors, isPressedMonitor);
    }

    public void setLeftButtonTextAppearance(int resid) {
        mLeftButton.setButtonAppearance(resid);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public void setLeftButtonViewUIMode(@VToolbar.EditButtonViewUIMode int mode) {
        mLeftButton.setButtonViewUIMode(mode);
    }

    public void setLeftButtonBackground(int resid) {
        mLeftButton.setButtonBackground(resid);
    }

    public void setLeftButtonAlpha(float alpha) {
        mLeftButton.setAlpha(alpha);
    }

    public void setLeftButtonEnable(boolean enableState) {
        mLeftButton.setEnabled(enableState);
    }

    public void setLeftButtonClickListener(OnClickListener l) {
        mLeftButton.setOnClickListener(l);
    }

    public void setLeftButtonContentDescription(String contentDescription) {
        mLeftButton.setContentDescription(contentDescription);
    }

    /**
     * A width, height or offset below 0 leaves that property untouched. The min width or height is
     * first lowered to at most the requested size so a larger minimum cannot override setWidth or
     * setHeight.
     */
    public void setLeftButtonStyle(int backgroundResId, int widthDp, int heightDp, int offsetDp) {
        mLeftButton.setButtonBackground(backgroundResId);
        mLeftButton.setGravity(Gravity.CENTER);
        mLeftButton.setPaddingRelative(0, 0, 0, 0);
        if (widthDp > -1) {
            ViewCompatHelper.setMinimumWidth(mLeftButton, Math.min(mLeftButton.getMinimumWidth(), DensityUtils.dpToPxSystem(widthDp)));
            mLeftButton.setWidth(DensityUtils.dpToPxSystem(widthDp));
        }
        if (heightDp > -1) {
            ViewCompatHelper.setMinimumHeight(mLeftButton, Math.min(mLeftButton.getMinimumHeight(), DensityUtils.dpToPxSystem(heightDp)));
            mLeftButton.setHeight(DensityUtils.dpToPxSystem(heightDp));
        }
        // An offset of 0 still clears this layout's start padding.
        if (offsetDp > -1) {
            // The start padding is dropped and the button is shifted by the offset instead
            setPaddingRelative(0, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            mLeftButton.setTranslationX(DensityUtils.dpToPxSystem(offsetDp));
        }
    }


    public void finishRightButtonLoading(CharSequence text) {
        mRightButton.setTextByAnim(text);
    }

    public void restartRightButtonLoading() {
        mRightButton.restartDrawableAnimationRunning();
    }

    public void stopRightButtonLoading() {
        mRightButton.stopDrawableLoading();
    }

    /**
     * The same drawable restarts the animation after clearing the text; if both the current and
     * the given drawable are null nothing happens; a different drawable is swapped in through
     * setImageDrawableByAnim.
     */
    public void startRightButtonLoading(Drawable drawable) {
        if (mRightButton.getImageDrawable() == drawable) {
            if (drawable == null) return;
            mRightButton.setText("");
            restartRightButtonLoading();
        } else {
            mRightButton.setImageDrawableByAnim(drawable);
        }
    }

    public boolean isRightButtonLoading() {
        return mRightButton.isDrawableAnimationRunning();
    }

    public void setRightButtonLoadingDrawableHeight(int drawableLoadingDrawableHeight) {
        mRightButton.setImageDrawableHeight(drawableLoadingDrawableHeight);
    }

    public void setRightButtonLoadingDrawableWidth(int drawableLoadingDrawableWidth) {
        mRightButton.setImageDrawableWidth(drawableLoadingDrawableWidth);
    }

    public void setRightButtonLoadingScaleType(VEditLayoutButton.ScaleType loadingScaleType) {
        mRightButton.setScaleType(loadingScaleType);
    }

    public CharSequence getCenterTitleViewText() {
        return mCenterTitle.getText();
    }


    /**
     * refreshTalkback(true) copies the title's description onto this layout, which then becomes
     * the focus target.
     */
    public void setCenterTitleContentDescription(String contentDescription) {
        mCenterTitle.setContentDescription(contentDescription);
        refreshTalkback(true);
    }

    public void setRightButtonText(CharSequence text) {
        setBtnText(mRightButton, text);
    }

    public void setRightButtonTextAppearance(int resid) {
        mRightButton.setButtonAppearance(resid);
    }


    public void setRightButtonTextColor(int color) {
        setRightButtonTextColor(ViewCompatHelper.createDisabledTint(color), false);
    }


    public void setRightButtonTextColor(ColorStateList colors, boolean isPressedMonitor) {
        mRightButton.setButtonTextColor(colors, isPressedMonitor);
    }


    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setRightButtonViewUIMode(@VToolbar.EditButtonViewUIMode int mode) {
        mRightButton.setButtonViewUIMode(mode);
    }


    public void setRightButtonBackground(int resid) {
        mRightButton.setButtonBackground(resid);
    }

    public void setRightButtonAlpha(float alpha) {
        mRightButton.setAlpha(alpha);
    }


    public void setRightButtonEnable(boolean enableState) {
        mRightButton.setEnabled(enableState);
    }


    public void setRightButtonClickListener(OnClickListener l) {
        mRightButton.setOnClickListener(l);
    }


    public void setRightButtonContentDescription(String contentDescription) {
        mRightButton.setContentDescription(contentDescription);
    }

    /**
     * Mirror of setLeftButtonStyle for the end side; here the end padding is dropped and the
     * translation is negated.
     */
    public void setRightButtonStyle(int backgroundResId, int widthDp, int heightDp, int offsetDp) {
        mRightButton.setButtonBackground(backgroundResId);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setPaddingRelative(0, 0, 0, 0);
        if (widthDp > -1) {
            ViewCompatHelper.setMinimumWidth(mRightButton, Math.min(mRightButton.getMinimumWidth(), DensityUtils.dpToPxSystem(widthDp)));
            mRightButton.setWidth(DensityUtils.dpToPxSystem(widthDp));
        }
        if (heightDp > -1) {
            ViewCompatHelper.setMinimumHeight(mRightButton, Math.min(mRightButton.getMinimumHeight(), DensityUtils.dpToPxSystem(heightDp)));
            mRightButton.setHeight(DensityUtils.dpToPxSystem(heightDp));
        }
        if (offsetDp > -1) {
            // The end padding is dropped and the button is shifted by the offset instead
            setPaddingRelative(getPaddingStart(), getPaddingTop(), 0, getPaddingBottom());
            mRightButton.setTranslationX(-DensityUtils.dpToPxSystem(offsetDp));
        }
    }


    /**
     * Applies the alpha only when it changed, then forwards the same value to the toolbar's title
     * callback.
     */
    public void setCenterTitleViewAplha(float alpha) {
        ViewCompatHelper.setAlphaIfChanged(mCenterTitle, alpha);
        mVToolbar.getTitleCallBack().f(alpha);
    }


    public void setCenterTitleTextAppearance(int resId) {
        mCenterTitle.setTextAppearance(mContext, resId);
    }


    /**
     * Visibility is set before the font step because ensureCenterTitle_initStep1 acts only on a
     * visible title; the ellipsize refresh runs after setText because it depends on the new text.
     */
    public void setCenterTitleText(CharSequence text) {
        ViewCompatHelper.setVisibilityValue(mCenterTitle, ValueUtils.isBlank(String.valueOf(text)) ? GONE : VISIBLE);
        ensureCenterTitle_initStep1(mCenterTitle);
        mCenterTitle.setText(text);
        refreshCenterTitleEllpsized();
        refreshTalkback(true);
        mVToolbar.getTitleCallBack().l(text);
    }


    public void setCenterTitleTextColor(int color) {
        // A single color becomes a one-state ColorStateList, so the title has the same color in
        // every state.
        setCenterTitleTextColorFinal(ColorStateList.valueOf(color));
    }


    /**
     * Blank text hides the button with GONE, so it takes no space in measurement; non-blank text
     * shows it.
     */
    private static void setBtnText(TextView textView, CharSequence text) {
        boolean isBlankText = ValueUtils.isBlank(String.valueOf(text));
        ViewCompatHelper.setVisibilityValue(textView, isBlankText ? View.GONE : View.VISIBLE);
        textView.setText(text);
    }


    private static void ensureCenterTitle_initStep1(TextView centerTitle) {
        // The font adjustment runs only once per view, marked by a view tag
        if (ViewCompatHelper.isVisible(centerTitle)) {
            // A missing tag counts as false, so the first visible call applies the semi-bold
            // weight and sets the tag.
            boolean isAlreadyOptimized = ValueUtils.toBooleanOrDefault(ViewCompatHelper.getTag(centerTitle, R.id.torviria_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0), false);
            if (!isAlreadyOptimized) {
                ViewCompatHelper.setTagValue(centerTitle, R.id.torviria_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0, true);
                FontUtils.applySemiBoldWeight(centerTitle);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VToolbarUtils.romMergeFontScaleLevel_edit(mVToolbar);
        // Lets children draw outside this layout's bounds, as they can when moved by translation
        // or by the vertical offsets.
        setClipChildren(false);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int AVRomTitleEditView) {
        super.onVisibilityChanged(changedView, AVRomTitleEditView);
        VToolbar toolbar = mVToolbar;
        if (toolbar != null) {
            VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshCenterTitleEllpsized();

        int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mVToolbar.isNightModeFollowwConfigurationChange() && (mCurrentUiMode != newUiMode)) {
            mCurrentUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
        VToolbarUtils.romMergeFontScaleLevel_edit(mVToolbar);
    }

    /**
     * The title moves by half the offset: an offset of 40 px moves the start button 40 and the
     * title 20.
     */
    public void translateXForLeftSide(float offset) {
        mLeftButton.setTranslationX(offset);
        mCenterTitle.setTranslationX(offset / 2);
    }


    /**
     * After 200 ms, sends a hover-enter event to the first visible target with non-blank text or
     * description. With title priority the order is title, start button, end button; otherwise
     * start button, title, end button. A chosen title is represented by this layout itself.
     */
    public void setTalkbackAutoFoucusDefaultView(boolean isTitlePriority) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                View autoFouucsView = null;
                boolean isHasDescription;
                if (isTitlePriority) {
                    // Appending an empty string turns the CharSequence, including null, into a
                    // String for the blank check.
                    isHasDescription = ViewCompatHelper.isVisible(getCenterTitle()) && !ValueUtils.isBlank(getCenterTitle().getText() + "");
                    if (isHasDescription) {
                        autoFouucsView = VEditLayout.this;
                    } else {
                        isHasDescription = ViewCompatHelper.isVisible(getLeftButton()) && !ValueUtils.isBlank(ViewCompatHelper.getDescriptionOrText(getLeftButton()) + "");
                        if (isHasDescription) {
                            autoFouucsView = getLeftButton();
                        } else {
                            isHasDescription = ViewCompatHelper.isVisible(getRightButton()) && !ValueUtils.isBlank(ViewCompatHelper.getDescriptionOrText(getRightButton()) + "");
                            if (isHasDescription) {
                                autoFouucsView = getRightButton();
                            }
                        }
                    }
                } else {
                    isHasDescription = ViewCompatHelper.isVisible(getLeftButton()) && !ValueUtils.isBlank(ViewCompatHelper.getDescriptionOrText(getLeftButton()) + "");
                    if (isHasDescription) {
                        autoFouucsView = getLeftButton();
                    } else {
                        isHasDescription = ViewCompatHelper.isVisible(getCenterTitle()) && !ValueUtils.isBlank(getCenterTitle().getText() + "");
                        if (isHasDescription) {
                            autoFouucsView = VEditLayout.this;
                        } else {
                            isHasDescription = ViewCompatHelper.isVisible(getRightButton()) && !ValueUtils.isBlank(ViewCompatHelper.getDescriptionOrText(getRightButton()) + "");
                            if (isHasDescription) {
                                autoFouucsView = getRightButton();
                            }
                        }
                    }
                }
                // If no candidate qualifies, no focus event is sent and focusability is left
                // unchanged.
                if (autoFouucsView == null) {
                    return;
                }
                // Only a title-priority pick of this layout makes the layout the focus target;
                // every other pick hands focusability back to the title.
                refreshTalkback(isTitlePriority && autoFouucsView == VEditLayout.this);
                autoFouucsView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 200);
    }

    /**
     * Titles containing a digit truncate in the middle, which keeps both ends; others truncate at
     * the end. A custom mode set through setCenterTitleEllpsizedCustom suppresses this rule.
     */
    private void refreshCenterTitleEllpsized() {
        if (mCenterTitle != null && centerTitleEllpsizedCustom == null) {
            if (ValueUtils.containsDigit(mCenterTitle.getText())) {
                mCenterTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                mCenterTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Null means the automatic digit-based rule applies.
     */
    private TextUtils.TruncateAt centerTitleEllpsizedCustom;

    /**
     * Passing null restores the automatic rule right away; a non-null mode is applied directly.
     */
    public void setCenterTitleEllpsizedCustom(TextUtils.TruncateAt centerTitleEllpsizedCustom) {
        this.centerTitleEllpsizedCustom = centerTitleEllpsizedCustom;
        if (mCenterTitle == null) {
            return;
        }
        if (centerTitleEllpsizedCustom == null) {
            refreshCenterTitleEllpsized();
        } else {
            mCenterTitle.setEllipsize(centerTitleEllpsizedCustom);
        }
    }

    /**
     * Zero or negative values are ignored, leaving the current max lines.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            mCenterTitle.setMaxLines(maxLines);
        }
    }

    public void setMaxEms(int maxEms) {
        mCenterTitle.setMaxEms(maxEms);
    }

    /**
     * True makes this layout focusable with the title's description while the title is unfocusable
     * and hidden from accessibility; false reverses that and clears this layout's description.
     */
    private void refreshTalkback(boolean isTitlePriority) {
        ViewCompatHelper.setFocusableCompat(this, isTitlePriority);
        ViewCompatHelper.setFocusableCompat(mCenterTitle, !isTitlePriority);
        ViewCompatHelper.setImportantForAccessibility(mCenterTitle, isTitlePriority ? IMPORTANT_FOR_ACCESSIBILITY_NO : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        ViewCompatHelper.setDescription(this, isTitlePriority ? ViewCompatHelper.getDescriptionOrText(mCenterTitle) : null);
    }

    public void setCenterTitleShadowLayer(float radius, float dx, float dy, int color) {
        mCenterTitle.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawTitleTextLine draws nothing, so this draws only what the superclass draws.
        super.onDraw(canvas);
        drawTitleTextLine(canvas);
    }

    @Override
    public void setSystemColorRom13AndLess(float radio) {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceUtils.getColorRes(mContext, mTitleTextColorResId)));
        }
    }

    /**
     * Every title color change funnels through here, so the toolbar's title callback always
     * receives the resulting ColorStateList.
     */
    private void setCenterTitleTextColorFinal(ColorStateList colorStateList) {
        mCenterTitle.setTextColor(colorStateList);
        mVToolbar.getTitleCallBack().m(mCenterTitle.getTextColors());
    }

    @Override
    public void setMyDynamicColor() {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(VThemeIconUtils.g(mContext, VThemeIconUtils.A, VThemeIconUtils.D)));
    }

    @Override
    public void setMyDynamicColorNightMode() {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceUtils.getColorRes(mContext, mTitleTextColorResId)));
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceUtils.getColorRes(mContext, mTitleTextColorResId)));
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceUtils.getColorRes(mContext, mTitleTextColorResId)));
        }
    }

    @Override
    public void setViewDefaultColor() {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceUtils.getColorRes(mContext, mTitleTextColorResId)));
        }
    }

    /**
     * Each of these three methods resets font size for one child, so the title and both buttons
     * can take different levels.
     */
    public void setFontScaleLevel_CenterTitle(int level) {
        FontSizeLimitUtils.resetFontSize(mContext, mCenterTitle, level);
    }

    public void setFontScaleLevel_LeftButton(int level) {
        FontSizeLimitUtils.resetFontSize(mContext, mLeftButton, level);
    }

    public void setFontScaleLevel_RightButton(int level) {
        FontSizeLimitUtils.resetFontSize(mContext, mRightButton, level);
    }
}
