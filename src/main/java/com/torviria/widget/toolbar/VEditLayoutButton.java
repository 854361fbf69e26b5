/*
 * A TextView-based toolbar button that shows either text or a single drawable, and can cross-fade
 * between the two. It draws the drawable itself: configureBounds turns the chosen ScaleType into
 * bounds plus an optional matrix once a frame exists, and onDraw applies them after the text.
 * Theme and system-color callbacks from VThemeIconUtils.ISystemColorRom14 are routed through
 * setTextColorByFollowSystemColor, which recolors the text, the lazily built view-mode backgrounds
 * and, via SvgColorUtil, the loading-animation paths; isButtonColorFollowSystemColor gates all of
 * them. Attach state and the last reported visibility are combined into isViewRealVisiable, which
 * forwards visibility to the drawable and pauses or resumes its Animatable. The constructor must
 * run initLoading, initAttr, initImageView and initTextView after the toolbar-derived fields are
 * set, because each reads them.
 */
package com.torviria.widget.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.core.utils.VThemeIconUtils;

import java.util.HashMap;

import drawable.BackgroundDrawable;
import app.display.util.CollectionUtils;
import app.display.util.FontSizeLimitUtils;
import app.display.util.FontUtils;
import app.display.util.GlobalThemeUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.SvgColorUtil;
import app.display.util.ViewCompatHelper;
import app.display.util.ViewVersionTagger;

/**
 * title按钮图标类
 */
public class VEditLayoutButton extends TextView implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VEditLayoutButton";
    /**
     * Timing shared by both directions of the text/drawable switch in
     * ensureShowHideAnimationMananger: no start delay and 250 ms per fade.
     */
    private static final long ANIM_START_DELAY = 0;
    private static final long ANIM_SWITCH_DURATION = 250;
    /**
     * Cubic-bezier easing with control points (0.25, 0.1) and (0.25, 1), used for every fade of
     * the switch.
     */
    private static final Interpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Resource id of the text color used only in view mode 3 (solid background); read from the
     * vtextColorViewModeBgSolid attribute in initAttr, with a library color as fallback.
     */
    private int defaultTextColorViewModeBgSolid_ResId;
    /**
     * Text color for every view mode except 3; rebuilt on a night-mode change and replaced by
     * setButtonTextColor while the button follows the system color.
     */
    private ColorStateList mDefaultTextColorViewModeBgNo_value;//默认的白色菜单项字体的颜色
    /**
     * Created lazily on the first setButtonViewUIMode call that changes the mode, then handed to
     * both background factories; setDefaultTextColor reapplies it to both backgrounds.
     */
    private ColorStateList defaultViewModeBgColor_value;//默认的白色菜单项的色值
    private final Context mContext;
    /**
     * Both backgrounds stay null until their mode (3 for solid, 2 for stroke) is first selected,
     * and are reused afterwards.
     */
    private BackgroundDrawable menuItemViewModeBg_solid;//生成的菜单项实色背景
    private BackgroundDrawable menuItemViewModeBg_stroke;//生成的菜单项描边背景
    /**
     * Drawn by onDraw; outside the animated switches, setting non-empty text removes it and
     * setting a drawable clears the text.
     */
    private Drawable mDrawable = null;
    /**
     * When greater than 0, replaces the drawable's intrinsic width in
     * getDrawableIntrinsicWidthHeight; the height field below works the same way.
     */
    private int imageDrawableWidth = 0;
    private int imageDrawableHeight = 0;
    /**
     * True when the app targets an SDK below N; drawable visibility is then taken from
     * getVisibility alone and invokeRealVisiableChange no longer forwards visibility to it.
     */
    private boolean sCompatDrawableVisibilityDispatch = false;
    /**
     * Set by the first setFrame; until then configureBounds returns without work because the view
     * has no size.
     */
    private boolean mHaveFrame = false;
    /**
     * Reused for every scale type; mDrawMatrix either points to this object or is null, and null
     * means the drawable is drawn without a transform.
     */
    private Matrix mMatrix = null;
    private ScaleType mScaleType;
    private Matrix mDrawMatrix = null;
    /**
     * Effective drawable size from getDrawableIntrinsicWidthHeight, or -1 for both when no
     * drawable is set.
     */
    private int mDrawableWidth;
    private int mDrawableHeight;
    /**
     * Scratch rectangles for setRectToRect, kept as fields so layout does not allocate.
     */
    private final RectF mTempSrc = new RectF();
    private final RectF mTempDst = new RectF();
    private final int mAlpha = 255;
    private final boolean mHasAlpha = false;
    private final int mViewAlphaScale = 256;
    private final ColorFilter mColorFilter = null;
    private final boolean mHasColorFilter = false;
    /**
     * Tint state stored by setImageDrawableTint and reapplied by applyImageTint to every drawable
     * installed afterwards.
     */
    private boolean mHasDrawableTint = false;
    private boolean mHasDrawableBlendMode = false;
    private ColorStateList mDrawableTintList = null;
    private PorterDuff.Mode mDrawableBlendMode = null;
    private final int[] mState = null;
    private final boolean mMergeState = false;
    /**
     * Captured in setImageDrawableByAnim before the drawable is hidden; fades scale it and the
     * fade-out end restores it on the removed drawable.
     */
    private int drawableAlphaOrigin = 255;//图片的原始透明度
    private final float mRomversion;//rom版本
    private final VToolbar mVToolbar;
    /**
     * Snapshot of the colors last set through the public setTextColor overloads; fades use its
     * default color and restore it when they finish.
     */
    private ColorStateList textColorOrigin;
    /**
     * When false, every system-color and default-color update returns early; setButtonAppearance
     * clears it and setButtonTextColor sets it.
     */
    private boolean isButtonColorFollowSystemColor = VThemeIconUtils.isFollowSystemColor();//按钮默认颜色是否随着系统颜色变化
    /**
     * Cleared by setButtonBackground, after which setButtonViewUIMode stops swapping in its own
     * backgrounds.
     */
    private boolean isButtonBackgroundDefault = true;//按钮背景是默认的，未设置业务方的。
    private boolean isApplyGlobalTheme = false;
    /**
     * configureBounds, onDraw and onMeasure use its left and right instead of the view's current
     * padding, which setButtonViewUIMode rewrites.
     */
    private final Rect originPaddingRect = new Rect();//原始的四个边的padding，但是left和right值是一样的。
    /**
     * Stored with left and top negated and right and bottom positive, then passed to the
     * background factory.
     */
    private final Rect viewModeBG_layerInset = new Rect();//当前系统菜单项背景的挖空区域。
    private final Rect toSetPaddingTemp = new Rect();//临时的padding对象，作为临时变量使用，赋值给view实际padding的底板。
    /**
     * The two defaults are resolved once in initLoading; the current values below are overwritten
     * by the Rom14 callbacks and reset to the defaults by setViewDefaultColor and
     * setSystemColorRom13AndLess.
     */
    private int mDefaultLoadingCircleColor;//默认的环形loading颜色
    private int mDefaultLoadingPointColor;//默认的点形loading颜色
    private int mLoadingCircleColor;//环形loading颜色
    private int mLoadingPointColor;//点形loading颜色
    @VToolbar.EditButtonViewUIMode
    private int mCurEditButtonViewMode = 1;
    /**
     * Path names used as keys in the color map handed to SvgColorUtil; setCirclePointPathName
     * replaces both.
     */
    private String mCirclePathName = "_R_G_L_1_G_D_0_P_0";
    private String mPointPathName = "_R_G_L_0_G_L_0_G_D_0_P_0";
    /**
     * Night bits of the configuration, kept so onConfigurationChanged only reacts to an actual
     * day/night flip.
     */
    private int mCurrentUiMode_dayNight;
    /**
     * Inputs and result of checkRealVisiable: the view is really visible only while attached and
     * the last recorded visibility is VISIBLE.
     */
    private boolean isAttach = false;
    private int curVisiability = View.GONE;
    private boolean isViewRealVisiable = false;
    /**
     * Set when restartDrawableAnimationRunning starts the drawable and cleared when
     * stopDrawableLoading stops it; invokeRealVisiableChange only pauses or resumes when it is
     * set.
     */
    private boolean isImageDrawableStart = false;


    /**
     * Both overloads record the resulting list in textColorOrigin; the fades call
     * super.setTextColor directly so their partly transparent colors never replace that snapshot.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColorOrigin = getTextColors();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        textColorOrigin = getTextColors();
    }

    /**
     * The toolbar is dereferenced at once, so it must be non-null; its theme flag, rom version and
     * the toolbar itself are stored before the init methods, which read them.
     */
    public VEditLayoutButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbar toolbar) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        isApplyGlobalTheme = toolbar.isApplyGlobalTheme();
        mVToolbar = toolbar;
        mRomversion = toolbar.getRomVersion();
        // Keeps only the night bits so later configuration changes can be compared against them.
        mCurrentUiMode_dayNight = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        // initLoading runs first because it only needs the toolbar fields; initTextView comes last
        // and overrides any text color the style attributes set.
        initLoading();
        initAttr(attrs);
        initImageView();
        initTextView();
        ViewVersionTagger.tagVersion(this, "5.0.2.3");
    }

    /**
     * 初始化图片相关参数
     */
    private void initImageView() {
        mMatrix = new Matrix();
        mScaleType = ScaleType.FIT_CENTER;
        // Chooses between the pre-N rule (visibility follows getVisibility) and the
        // attached-and-shown rule used in updateDrawable and invokeRealVisiableChange.
        sCompatDrawableVisibilityDispatch = (getContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
    }

    /**
     * 初始化loading图片的颜色
     */
    private void initLoading() {
        // Index 0 of the returned array is the circle color and index 1 the point color.
        int[] colors = VToolbarUtils.romMergeLoadingCirclePoint(mContext, mVToolbar.getRomVersion(), mVToolbar.getMaterialUIMode());
        int circleRgb = colors[0];
        int pointRgb = colors[1];
        // Each rgb value is turned into a color resource id, with the global-theme flag passed on
        // to decide how the id is looked up.
        int circleRgbId = GlobalThemeUtils.getResIdOrDefault(mContext, circleRgb, isApplyGlobalTheme, "torviria_progressbar_circle_color_rom14_0", "color", mContext.getPackageName());
        int pointRgbId = GlobalThemeUtils.getResIdOrDefault(mContext, pointRgb, isApplyGlobalTheme, "torviria_progressbar_circle_color_rom14_0", "color", mContext.getPackageName());
        // With a global theme the resource colors are used directly; otherwise the theme keys are
        // looked up with the resource colors as fallback, and in both branches the current loading
        // colors start equal to the defaults.
        if (isApplyGlobalTheme) {
            mDefaultLoadingCircleColor = ResourceUtils.getColorRes(mContext, circleRgbId);
            mDefaultLoadingPointColor = ResourceUtils.getColorRes(mContext, pointRgbId);
            mLoadingCircleColor = mDefaultLoadingCircleColor;
            mLoadingPointColor = mDefaultLoadingPointColor;
        } else {
            mDefaultLoadingCircleColor = VThemeIconUtils.getThemeColor(mContext, "torviria.progressbar.loading_circle_color", ResourceUtils.getColorRes(mContext, circleRgbId));
            mDefaultLoadingPointColor = VThemeIconUtils.getThemeColor(mContext, "torviria.progressbar.loading_point_color", ResourceUtils.getColorRes(mContext, pointRgbId));
            mLoadingCircleColor = mDefaultLoadingCircleColor;
            mLoadingPointColor = mDefaultLoadingPointColor;
        }
    }

    /**
     * 初始化文字颜色
     */
    private void initTextView() {
        // A fontColor of 0 means no global-theme color was found, so the theme key is tried next;
        // a resource that resolves to 0 also falls through to that lookup.
        int textColorId = 0;
        int fontColor = 0;
        if (isApplyGlobalTheme) {
            textColorId = GlobalThemeUtils.getColorIdOrDefault(mContext, -1, true, "title_btn_text_defualt_normal_light");
            fontColor = ResourceUtils.getColorRes(mContext, textColorId);
        }
        if (fontColor == 0) {
            fontColor = VThemeIconUtils.getThemeColor(mContext, "torviria.toolbar.edit_button_text_color", VThemeIconUtils.getThemeMainColor(mContext));
        }
        // Stored as the mode-1/2 default so setDefaultTextColor can restore it later.
        mDefaultTextColorViewModeBgNo_value = ColorStateList.valueOf(fontColor);
        ViewCompatHelper.setTextColorStateList(this, mDefaultTextColorViewModeBgNo_value);
        setGravity(Gravity.CENTER);

        //字体缩放的处理
        FontUtils.applyMediumWeight(this);
    }

    /**
     * 初始化xml属性相关
     *
     * @param attrs 从xml中获取的属性
     */
    private void initAttr(AttributeSet attrs) {
        // Falls back to the vToolBarEditButtonStyle theme attribute for values not given in XML.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.VEditLayoutButton,
                R.attr.vToolBarEditButtonStyle, 0);
        defaultTextColorViewModeBgSolid_ResId = a.getResourceId(R.styleable.VEditLayoutButton_vtextColorViewModeBgSolid, R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);
        // paddingStart is read as a resource id, not a size, then converted to pixels and used for
        // both left and right, with top and bottom 0; for a 12 px value originPaddingRect becomes
        // (12, 0, 12, 0).
        int paddingStartValue = a.getResourceId(R.styleable.VEditLayoutButton_android_paddingStart, R.dimen.torviria_vtoolbar_edit_start_padding_rom13_5);
        int paddingStart = ResourceUtils.getDimensionPixelSizeRes(mContext, paddingStartValue);
        originPaddingRect.set(paddingStart, 0, paddingStart, 0);
        //保存当前系统菜单项背景挖空信息
        int bgLayerInset_left_right = ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_startend_rom14_0);
        int bgLayerInset_top = ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_top_rom14_0);
        int bgLayerInset_bottom = ResourceUtils.getDimensionPixelSizeRes(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_bottom_rom14_0);
        viewModeBG_layerInset.set(-bgLayerInset_left_right, -bgLayerInset_top, bgLayerInset_left_right, bgLayerInset_bottom);
        // Recycled only after every attribute has been read, since the TypedArray cannot be used
        // afterwards.
        a.recycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Acts only when the toolbar opts in and the night bits really changed, so a rotation or
        // font change leaves colors alone.
        if (mVToolbar.isNightModeFollowwConfigurationChange() && mCurrentUiMode_dayNight != uiMode) {
            mCurrentUiMode_dayNight = uiMode;
            // The default text color is rebuilt from the theme only while the button follows the
            // system color; an app-set color survives the flip.
            if (isButtonColorFollowSystemColor) {
                mDefaultTextColorViewModeBgNo_value = ColorStateList.valueOf(VThemeIconUtils.getThemeColor(mContext,
                        "torviria.toolbar.edit_button_text_color", VThemeIconUtils.getThemeMainColor(mContext)));
            }
            // Recolors this button for the new mode through the toolbar's shared refresh helper.
            VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }

    /**
     * Mode 2 installs the stroke background, mode 3 the solid one and any other value a null
     * background; afterwards horizontal padding comes from the background, vertical padding is
     * forced to 0 and the colors are refreshed.
     */
    public void setButtonViewUIMode(@VToolbar.EditButtonViewUIMode int viewMode) {
        if (mCurEditButtonViewMode == viewMode) {//当前模式相同，就不要再设置了。以背景为标准。
            return;
        }
        mCurEditButtonViewMode = viewMode;
        if (defaultViewModeBgColor_value == null) {
            //初始化的白色菜单项色值
            defaultViewModeBgColor_value = ColorStateList.valueOf(VToolbarBaseUtils.getMenuTextColorForBlueMode(mContext, isApplyGlobalTheme));
        }
        BackgroundDrawable bg_menuItemViewModeBg = null;
        // Each background is built once with the current responsive state and inset, then gets
        // originPaddingRect as its content padding.
        if (mCurEditButtonViewMode == 2) {
            if (menuItemViewModeBg_stroke == null) {
                menuItemViewModeBg_stroke = VToolbarBaseUtils.getMenuItemViewModeBg(mContext, mRomversion, isApplyGlobalTheme, mVToolbar.getResponsiveState(), mCurEditButtonViewMode, defaultViewModeBgColor_value, viewModeBG_layerInset);
                menuItemViewModeBg_stroke.setContentPadding(originPaddingRect);//内容区域原始值
            }
            bg_menuItemViewModeBg = menuItemViewModeBg_stroke;
        } else if (mCurEditButtonViewMode == 3) {
            if (menuItemViewModeBg_solid == null) {
                menuItemViewModeBg_solid = VToolbarBaseUtils.getMenuItemViewModeBg(mContext, mRomversion, isApplyGlobalTheme, mVToolbar.getResponsiveState(), mCurEditButtonViewMode, defaultViewModeBgColor_value, viewModeBG_layerInset);
                menuItemViewModeBg_solid.setContentPadding(originPaddingRect);//内容区域原始值
            }
            bg_menuItemViewModeBg = menuItemViewModeBg_solid;
        }
        // An app-supplied background set by setButtonBackground is kept; only the mode is
        // recorded.
        if (isButtonBackgroundDefault) {
            ViewCompatHelper.setBackground(this, bg_menuItemViewModeBg);
        }
        // Read after the background is set, so the padding reflects the background just installed.
        Rect theBackgroundShowRect = getFinalPadding();
        //重新指定padding，top和bottom为0。以绘制区域高度为标准。
        ViewCompatHelper.setRelativePadding(this, theBackgroundShowRect.left, 0, theBackgroundShowRect.right, 0);
        VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
    }

    @VToolbar.EditButtonViewUIMode
    public int getCurEditButtonViewMode() {
        return mCurEditButtonViewMode;
    }

    /**
     * 以背景为标准
     * 获取view当前绘制区域的padding，以内容区域的padding为标准。
     * 当前view的真实padding，可能需要进行重新适配设置。所以需要按照规则重新获取。
     *
     * @return 绘制整个视图内容可见区域的padding，以内容区域的padding为标准。
     */
    public Rect getFinalPadding() {
        // Copied so the background's getPadding can fill the rect without changing
        // originPaddingRect; for any other background, or none, the result equals
        // originPaddingRect.
        Rect toBeGetPadding = new Rect(originPaddingRect);
        Drawable bgDrawable = getBackground();
        if (bgDrawable instanceof BackgroundDrawable) {
            bgDrawable.getPadding(toBeGetPadding);
        }
        return toBeGetPadding;
    }


    /**
     * Mode 3 takes its text color from the solid-background resource; modes 1, 2 and any other
     * value use mDefaultTextColorViewModeBgNo_value.
     */
    private void setDefaultTextColor() {
        if (!isButtonColorFollowSystemColor) {
            return;
        }
        switch (mCurEditButtonViewMode) {
            case 1:
                ViewCompatHelper.setTextColorStateList(this, mDefaultTextColorViewModeBgNo_value);
                break;
            case 2:
                ViewCompatHelper.setTextColorStateList(this, mDefaultTextColorViewModeBgNo_value);
                break;
            case 3:
                ViewCompatHelper.setTextColorStateList(this, ViewCompatHelper.getColorStateList(mContext, defaultTextColorViewModeBgSolid_ResId));
                break;
            default:
                ViewCompatHelper.setTextColorStateList(this, mDefaultTextColorViewModeBgNo_value);
                break;
        }
        // Both backgrounds are recolored even when the current mode shows neither, so a later mode
        // switch shows the current color.
        BackgroundDrawable.applyColor(menuItemViewModeBg_solid, defaultViewModeBgColor_value);
        BackgroundDrawable.applyColor(menuItemViewModeBg_stroke, defaultViewModeBgColor_value);
    }

    /**
     * Mode 3 ignores the passed color for its text and uses the solid-background resource; a mode
     * other than 1 to 3 leaves the text unchanged, while both backgrounds always take the passed
     * color.
     */
    public void setTextColorByFollowSystemColor(ColorStateList colorStateList) {
        if (!isButtonColorFollowSystemColor) {
            return;
        }
        if (mCurEditButtonViewMode == 1) {
            ViewCompatHelper.setTextColorStateList(this, colorStateList);
        } else if (mCurEditButtonViewMode == 2) {
            ViewCompatHelper.setTextColorStateList(this, colorStateList);
        } else if (mCurEditButtonViewMode == 3) {
            ViewCompatHelper.setTextColorStateList(this, ViewCompatHelper.getColorStateList(mContext, defaultTextColorViewModeBgSolid_ResId));
        }
        BackgroundDrawable.applyColor(menuItemViewModeBg_solid, colorStateList);
        BackgroundDrawable.applyColor(menuItemViewModeBg_stroke, colorStateList);
    }

    @Override
    public void setMyDynamicColor() {
        setTextColorByFollowSystemColor(ColorStateList.valueOf(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.DYNAMIC_COLOR_NAME, VThemeIconUtils.DYNAMIC_COLOR_TYPE)));
    }

    /**
     * Besides the text color, puts the loading colors back to their defaults and recolors the
     * current drawable's loading paths.
     */
    @Override
    public void setSystemColorRom13AndLess(float version) {
        setTextColorByFollowSystemColor(ColorStateList.valueOf(VThemeIconUtils.getRom13SystemColor()));
        //更新旧版本loading颜色，14之后的就使用默认的了
        mLoadingCircleColor = mDefaultLoadingCircleColor;
        mLoadingPointColor = mDefaultLoadingPointColor;
        refreshDrawableColor(getImageDrawable());
    }

    @Override
    public void setMyDynamicColorNightMode() {
        setTextColorByFollowSystemColor(ColorStateList.valueOf(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.DYNAMIC_COLOR_NAME, VThemeIconUtils.DYNAMIC_COLOR_TYPE)));
    }

    /**
     * Day palette layout: index 2 gives the text and point color, index 0 the circle color; a
     * missing index yields -1, which as an ARGB int is opaque white.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        setTextColorByFollowSystemColor(ColorStateList.valueOf(CollectionUtils.getIntOrDefault(colors, 2, -1)));
        mLoadingCircleColor = CollectionUtils.getIntOrDefault(colors, 0, -1);
        mLoadingPointColor = CollectionUtils.getIntOrDefault(colors, 2, -1);
        refreshDrawableColor(getImageDrawable());
    }

    /**
     * Night palette layout: index 1 gives the text and point color, index 3 the circle color, with
     * the same -1 fallback.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        setTextColorByFollowSystemColor(ColorStateList.valueOf(CollectionUtils.getIntOrDefault(colors, 1, -1)));
        mLoadingCircleColor = CollectionUtils.getIntOrDefault(colors, 3, -1);
        mLoadingPointColor = CollectionUtils.getIntOrDefault(colors, 1, -1);
        refreshDrawableColor(getImageDrawable());
    }

    /**
     * Restores the default text, background and loading colors, then recolors the current
     * drawable.
     */
    @Override
    public void setViewDefaultColor() {
        setDefaultTextColor();
        //更新旧版本loading颜色，14之后的就使用默认的了
        mLoadingCircleColor = mDefaultLoadingCircleColor;
        mLoadingPointColor = mDefaultLoadingPointColor;
        refreshDrawableColor(getImageDrawable());
    }

    /**
     * The new override is picked up by the next updateDrawable or invalidateDrawable, which
     * re-read the size; the height setter below works the same way.
     */
    public void setImageDrawableWidth(int imageDrawableWidth) {
        if (this.imageDrawableWidth != imageDrawableWidth) {
            this.imageDrawableWidth = imageDrawableWidth;
            requestLayout();
            invalidate();
        }
    }

    public void setImageDrawableHeight(int imageDrawableHeight) {
        if (this.imageDrawableHeight != imageDrawableHeight) {
            this.imageDrawableHeight = imageDrawableHeight;
            requestLayout();
            invalidate();
        }
    }

    /**
     * A null type throws at once rather than breaking configureBounds later; the same type twice
     * does nothing.
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports the button as a Button to accessibility services even though it extends
        // TextView.
        return Button.class.getName();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Overlap is reported only when a background with a current drawable exists, letting the
        // platform skip an offscreen layer otherwise.
        return getBackground() != null && getBackground().getCurrent() != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // TextView measures the text first; the block below only widens an empty-text button.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //没有文字时，保证宽度能容纳图片和左右padding
        if (TextUtils.isEmpty(getText())) {
            // mDrawableWidth is -1 without a drawable, so an empty button with no image keeps the
            // TextView size.
            if (mDrawableWidth > 0) {
                int needWidth = mDrawableWidth + getViewPaddingLeftRight();
                int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int measuredWidth = getMeasuredWidth();
                int targetWidth;
                // Example: drawable 24 px and padding 12 + 12 give needWidth 48; under AT_MOST 40
                // the target is 40, so a measured width of 30 is re-measured as EXACTLY 40, while
                // EXACTLY specs are never overridden.
                if (widthMode == View.MeasureSpec.AT_MOST) {
                    targetWidth = Math.min(widthSize, needWidth);
                } else {
                    targetWidth = needWidth;
                }
                if (widthMode != View.MeasureSpec.EXACTLY && needWidth > 0 && measuredWidth < targetWidth) {
                    super.onMeasure(View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            }
        }
    }

    /**
     * 设置图片
     */
    public void setImageDrawable(@Nullable Drawable drawable) {
        //防止图片引起的文字不可见的情况发生
        if (drawable != null) {
            // The null text goes through the overridden setText, which only clears the drawable
            // for non-empty text, so it does not undo this call.
            setText(null);
        }
        setImageDrawableOnly(drawable);
    }

    /**
     * Setting the same drawable again returns early and leaves its loading animation running.
     */
    private void setImageDrawableOnly(@Nullable Drawable drawable) {
        if (mDrawable == drawable) {
            return;
        }
        // The old drawable's animation is stopped before it is detached.
        stopDrawableLoading();
        int oDrawableWidth = mDrawableWidth;
        int oDrawableHeight = mDrawableHeight;
        updateDrawable(drawable);
        // Layout is requested only on a size change; a redraw is always needed.
        if ((oDrawableWidth != mDrawableWidth) || (oDrawableHeight != mDrawableHeight)) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Recolors the loading paths, saves and zeroes the alpha, installs the drawable without
     * clearing the text, then runs the edit-mode switch: one listener fades the text and
     * background out and clears the text at the end, the other fades the drawable in.
     */
    public void setImageDrawableByAnim(@Nullable Drawable drawable) {
        if (drawable == null) {
            setImageDrawable(null);
            return;
        }
        refreshDrawableColor(drawable);
        drawableAlphaOrigin = drawable.getAlpha();
        drawable.setAlpha(0);//先隐藏
        setImageDrawableOnly(drawable);
        // Listeners are created once and reused by later switches.
        if (editMode_hideNormalListener == null) {
            editMode_hideNormalListener = new VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float alphaValue = (float) animation.getAnimatedValue("alpha");
                    steTextPaintAlpha(alphaValue);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    steTextPaintAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The -1 marker tells steTextPaintAlpha to drop the text and restore its
                    // color.
                    steTextPaintAlpha(-1f);
                }
            };
        }
        if (editMode_showEditListener == null) {
            editMode_showEditListener = new VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float alphaValue = (float) animation.getAnimatedValue("alpha");
                    setDrawableAlpha(alphaValue);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // A zero alpha makes setDrawableAlpha restart the loading animation as the
                    // fade-in begins.
                    setDrawableAlpha(0.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setDrawableAlpha(1f);
                }
            };
        }
        ensureShowHideAnimationMananger();
        mSwitchAnimationMananger.setEditMode_listener(editMode_hideNormalListener, editMode_showEditListener);
        mSwitchAnimationMananger.switchEditModeAnim();
    }

    /**
     * A negative value stops the animation, removes the drawable and puts its saved alpha back so
     * it can be reused; 0 also restarts the animation; other values scale the saved alpha, e.g.
     * 255 × 0.5 = 127.5, truncated to 127.
     */
    private void setDrawableAlpha(float alphaValue) {
        if (mDrawable == null) {
            return;
        }
        if (alphaValue < 0) {
            stopDrawableLoading();
            Drawable lastDrawable = mDrawable;
            setImageDrawable(null);
            lastDrawable.setAlpha(drawableAlphaOrigin);
        } else {
            if (alphaValue == 0) {
                restartDrawableAnimationRunning();
            }
            int alpha = (int) (drawableAlphaOrigin * alphaValue);
            mDrawable.setAlpha(alpha);
        }

    }

    /**
     * A negative value clears the text and restores textColorOrigin, 1 or more restores it, and
     * values in between apply that alpha to its default color; the background alpha follows the
     * same value.
     */
    private void steTextPaintAlpha(float alphaValue) {
        int textColor_def = textColorOrigin.getDefaultColor();
        if (alphaValue < 0) {
            setText(null);
            super.setTextColor(textColorOrigin);
        } else if (alphaValue >= 1) {
            super.setTextColor(textColorOrigin);
        } else {
            ColorStateList newTextColor = ColorStateList.valueOf(ViewCompatHelper.colorWithAlpha(textColor_def, alphaValue));
            super.setTextColor(newTextColor);
        }
        Drawable backgroundDrawable = getBackground();
        ViewCompatHelper.withAlpha(backgroundDrawable, alphaValue);
    }

    /**
     * Non-empty text removes the drawable first; null or empty text leaves a drawable in place.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        //有文字时，不再显示图片
        if (!TextUtils.isEmpty(text)) {
            setImageDrawable(null);
        }
        setTextOnly(text, type);
    }

    /**
     * Sets text without touching the drawable, so the animated switch can keep both on screen
     * during the fade.
     */
    private void setTextOnly(@Nullable CharSequence text, @NonNull TextView.BufferType type) {
        super.setText(text, type);
    }

    /**
     * 动画变幻形式
     *
     * @param text 显示的文字内容
     */
    public void setTextByAnim(CharSequence text) {
        mAnimTargetText = text;
        if (normalMode_showNormalListener == null) {
            normalMode_showNormalListener = new VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float alphaValue = (float) animation.getAnimatedValue("alpha");
                    steTextPaintAlpha(alphaValue);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    steTextPaintAlpha(0.0f);
                    // The text is read when the animation starts, so the last text passed before
                    // the start is the one shown.
                    setTextOnly(mAnimTargetText, BufferType.NORMAL);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    steTextPaintAlpha(1f);
                }
            };
        }
        if (normalMode_hideEditListener == null) {
            normalMode_hideEditListener = new VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float alphaValue = (float) animation.getAnimatedValue("alpha");
                    setDrawableAlpha(alphaValue);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    setDrawableAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setDrawableAlpha(-1f);
                }
            };
        }
        ensureShowHideAnimationMananger();
        mSwitchAnimationMananger.setNormalMode_listener(normalMode_showNormalListener, normalMode_hideEditListener);
        mSwitchAnimationMananger.switchNormalMode();
    }

    /**
     * Built once by ensureShowHideAnimationMananger and shared by both switch directions.
     */
    private VSwitchNormalEditAnimationMananger mSwitchAnimationMananger;
    private CharSequence mAnimTargetText; //动画切换时要显示的文字
    private VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter normalMode_showNormalListener; //正常模式该显示正常状态下的样式的动画监听
    private VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter normalMode_hideEditListener; //正常模式该隐藏编辑模式状态下的样式的动画监听
    private VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter editMode_hideNormalListener;   //编辑模式该隐藏正常模式状态下的样式的动画监听
    private VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter editMode_showEditListener; //编辑模式该显示编辑模式状态下的样式的动画监听

    /**
     * Both directions get the same delays, durations and interpolator, so a switch back and forth
     * takes the same time each way.
     */
    private void ensureShowHideAnimationMananger() {
        if (mSwitchAnimationMananger != null) {
            return;
        }
        VSwitchNormalEditAnimationMananger.VSwitchAnimatiorInfo animatiorInfo = new VSwitchNormalEditAnimationMananger.VSwitchAnimatiorInfo();
        animatiorInfo.appendEditMode_Time(ANIM_START_DELAY, ANIM_START_DELAY, ANIM_SWITCH_DURATION, ANIM_SWITCH_DURATION);
        animatiorInfo.appendEditMode_interpolator(INTERPOLATOR, INTERPOLATOR);
        animatiorInfo.appendNormalMode_Time(ANIM_START_DELAY, ANIM_START_DELAY, ANIM_SWITCH_DURATION, ANIM_SWITCH_DURATION);
        animatiorInfo.appendNormalMode_interpolator(INTERPOLATOR, INTERPOLATOR);
        mSwitchAnimationMananger = new VSwitchNormalEditAnimationMananger(animatiorInfo);
    }

    /**
     * 返回当前显示的Drawable。
     */
    @Nullable
    public Drawable getImageDrawable() {
        return mDrawable;
    }


    /**
     * 让Drawable发生改变
     *
     * @param drawable Drawable.
     */
    private void updateDrawable(@Nullable Drawable drawable) {
        // Detaches the old drawable (callback, scheduled frames and, when attached, visibility),
        // then installs the new one with callback, layout direction, drawable state, visibility,
        // size, tint and bounds in that order.
        boolean isDrawableSameOld = false;
        if (mDrawable != null) {
            isDrawableSameOld = mDrawable == drawable;
            mDrawable.setCallback(null);
            unscheduleDrawable(mDrawable);
            if (!sCompatDrawableVisibilityDispatch && !isDrawableSameOld) {
                if (isAttachedToWindow()) {
                    mDrawable.setVisible(false, false);
                }
            }
        }
        mDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            // Called through reflection with the view's current layout direction.
            ReflectionUtils.invokeMethod(drawable, "setLayoutDirection", new Class<?>[]{int.class}, new Object[]{getLayoutDirection()});
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
            if (!isDrawableSameOld || sCompatDrawableVisibilityDispatch) {
                // Pre-N targets use plain view visibility; otherwise the drawable is visible only
                // when attached, its window is visible and the view is shown.
                drawable.setVisible(sCompatDrawableVisibilityDispatch ? (getVisibility() == View.VISIBLE) :
                        isAttachedToWindow() && getWindowVisibility() == View.VISIBLE && isShown(), true);
            }
            int[] dims = getDrawableIntrinsicWidthHeight(drawable);
            mDrawableWidth = dims[0];
            mDrawableHeight = dims[1];
            // Tint must run before configureBounds because applyImageTint can replace mDrawable
            // with its mutated copy.
            applyImageTint();
            applyColorFilter();
            applyAlpha();
            configureBounds();
        } else {
            // The -1 sizes make onMeasure skip its image-width check.
            mDrawableHeight = -1;
            mDrawableWidth = -1;
        }
    }

    /**
     * Example: with no override and a 24 × 24 drawable the result is {24, 24}; setting
     * imageDrawableWidth to 32 gives {32, 24}.
     */
    private int[] getDrawableIntrinsicWidthHeight(Drawable drawable) {
        int[] dims = new int[2];
        if (imageDrawableWidth > 0) {
            dims[0] = imageDrawableWidth;
        } else {
            dims[0] = drawable.getIntrinsicWidth();
        }
        if (imageDrawableHeight > 0) {
            dims[1] = imageDrawableHeight;
        } else {
            dims[1] = drawable.getIntrinsicHeight();
        }
        return dims;
    }

    /**
     * The current drawable is recolored at once with the new path names.
     */
    public void setCirclePointPathName(String circlePathName, String pointPathName) {
        mCirclePathName = circlePathName;
        mPointPathName = pointPathName;
        refreshDrawableColor(getImageDrawable());
    }

    /**
     * Maps each path name to its loading color; if both names are equal, the point color replaces
     * the circle color because it is put second.
     */
    private void refreshDrawableColor(Drawable drawable) {
        HashMap<String, Integer> refreshValues = new HashMap<>();
        refreshValues.put(mCirclePathName, mLoadingCircleColor);
        refreshValues.put(mPointPathName, mLoadingPointColor);
        SvgColorUtil.applyColorToAnimatedVector(drawable, refreshValues, 1);
    }

    private void applyAlpha() {
    }

    private void applyColorFilter() {
    }

    /**
     * Mutating first keeps the tint from reaching other drawables that share the same constant
     * state; the drawable state is then reapplied to the mutated copy.
     */
    private void applyImageTint() {
        if (mDrawable != null && (mHasDrawableTint || mHasDrawableBlendMode)) {
            mDrawable = mDrawable.mutate();
            setImageDrawableTint(mDrawableTintList, mDrawableBlendMode);
            if (mDrawable.isStateful()) {
                mDrawable.setState(getDrawableState());
            }
        }
    }

    /**
     * Sets both flags, so every drawable installed later is also tinted with this list and mode.
     */
    public void setImageDrawableTint(ColorStateList tint, PorterDuff.Mode mode) {
        mHasDrawableTint = true;
        mHasDrawableBlendMode = true;
        mDrawableTintList = tint;
        mDrawableBlendMode = mode;
        ViewCompatHelper.tintDrawable(mDrawable, tint, mode);
    }

    /**
     * 根据缩放类型计算图片的绘制边界和矩阵
     */
    private void configureBounds() {
        // Does nothing until the first frame exists or while there is no drawable.
        if (mDrawable == null || !mHaveFrame) {
            return;
        }
        int dwidth = mDrawableWidth;
        int dheight = mDrawableHeight;
        // Width subtracts the original horizontal padding while height subtracts the current
        // vertical padding, matching the offsets onDraw translates by.
        int vwidth = getWidth() - (originPaddingRect.left + originPaddingRect.right);
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

        // True when each known dimension equals the content size; a negative size counts as
        // matching.
        boolean fits = (dwidth < 0 || vwidth == dwidth) && (dheight < 0 || vheight == dheight);

        //没有图片或者长宽都是0的图片
        if (dwidth <= 0 || dheight <= 0) {
            // A drawable without a positive size is stretched over the whole content area with no
            // matrix.
            mDrawable.setBounds(0, 0, vwidth, vheight);
            mDrawMatrix = null;
            return;
        }

        if (ScaleType.FIT_XY != mScaleType) {
            mDrawable.setBounds(0, 0, dwidth, dheight);
            if (ScaleType.MATRIX == mScaleType) {
                if (mMatrix.isIdentity()) {
                    mDrawMatrix = null;
                } else {
                    mDrawMatrix = mMatrix;
                }
            } else if (fits) {
                // The bitmap fits exactly, no transform needed.
                mDrawMatrix = null;
            } else if (ScaleType.CENTER_NOSCALE == mScaleType) {
                //center the bitmap in the view, but perform no scaling
                mDrawMatrix = mMatrix;
                // Example: content 40 wide and drawable 24 wide shift the drawable right by
                // round(8.0) = 8.
                mDrawMatrix.setTranslate(Math.round((vwidth - dwidth) * 0.5f), Math.round((vheight - dheight) * 0.5f));
            } else if (ScaleType.CENTER_CROP == mScaleType) {
                mDrawMatrix = mMatrix;
                float scale;
                float dx = 0, dy = 0;
                // Example: drawable 40 × 20 in content 24 × 24: 960 > 480, so scale = 24 / 20 =
                // 1.2 and dx = (24 − 48) / 2 = −12, cropping both sides.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                } else {
                    scale = (float) vwidth / (float) dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                }
                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(Math.round(dx), Math.round(dy));
            } else if (ScaleType.CENTER_INSIDE == mScaleType) {
                mDrawMatrix = mMatrix;
                float scale;
                float dx;
                float dy;
                // Example: drawable 48 × 24 in content 24 × 24: scale = min(0.5, 1) = 0.5, dx = 0
                // and dy = round(6.0) = 6; drawables that already fit stay at scale 1.
                if (dwidth <= vwidth && dheight <= vheight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) vwidth / (float) dwidth, (float) vheight / (float) dheight);
                }

                dx = Math.round((vwidth - dwidth * scale) * 0.5f);
                dy = Math.round((vheight - dheight * scale) * 0.5f);
                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(dx, dy);
            } else {
                mDrawMatrix = mMatrix;
                // Generate the required transform.
                mTempSrc.set(0, 0, dwidth, dheight);
                mTempDst.set(0, 0, vwidth, vheight);
                Matrix.ScaleToFit scaleToFit;
                if (mScaleType == ScaleType.FIT_XY) {
                    scaleToFit = Matrix.ScaleToFit.FILL;
                } else if (mScaleType == ScaleType.FIT_START || mScaleType == ScaleType.FIT_START_CENTER_NOSCALE) {
                    scaleToFit = Matrix.ScaleToFit.START;
                } else if (mScaleType == ScaleType.FIT_CENTER) {
                    scaleToFit = Matrix.ScaleToFit.CENTER;
                } else if (mScaleType == ScaleType.FIT_END || mScaleType == ScaleType.FIT_END_CENTER_NOSCALE) {
                    scaleToFit = Matrix.ScaleToFit.END;
                } else {
                    scaleToFit = Matrix.ScaleToFit.FILL;
                }
                // The two no-scale variants replace the destination with a rect the drawable's own
                // size, vertically centered: with content height 40 and drawable height 24 it runs
                // from 8 to 32.
                if (mScaleType == ScaleType.FIT_START_CENTER_NOSCALE) {
                    mTempDst.set(0, (int) ((vheight - dheight) * 0.5f), dwidth, (int) ((vheight + dheight) * 0.5f));
                } else if (mScaleType == ScaleType.FIT_END_CENTER_NOSCALE) {
                    mTempDst.set(vwidth - dwidth, (int) ((vheight - dheight) * 0.5f), vwidth, (int) ((vheight + dheight) * 0.5f));
                }
                mDrawMatrix.setRectToRect(mTempSrc, mTempDst, scaleToFit);
            }
        } else {
            //fill the entire view
            mDrawable.setBounds(0, 0, vwidth, vheight);
            mDrawMatrix = null;
        }
    }

    /**
     * 绘制图片
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the drawable appears on top of it.
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }
        // A zero-sized drawable is skipped.
        if (mDrawableWidth == 0 || mDrawableHeight == 0) {
            return;     // nothing to draw (empty bounds)
        }
        // The fast path draws at the origin only when there is no matrix and no top or left
        // padding; otherwise the canvas is offset by the original left padding and current top
        // padding, and the matrix is applied after that offset.
        if (mDrawMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            mDrawable.draw(canvas);
        } else {
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.translate(originPaddingRect.left, getPaddingTop());
            if (mDrawMatrix != null) {
                canvas.concat(mDrawMatrix);
            }
            mDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Bounds are recomputed on every frame assignment, not only on size changes.
        boolean changed = super.setFrame(l, t, r, b);
        mHaveFrame = true;
        configureBounds();
        return changed;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mDrawable != null && mDrawable.isStateful()) {
            // A redraw is requested only when setState reports that the drawable's appearance
            // changed.
            if (mDrawable.setState(getDrawableState())) {
                invalidateDrawable(mDrawable);
            }
        }
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        // Other drawables, such as the background, go to TextView's normal handling.
        if (drawable != mDrawable) {
            super.invalidateDrawable(drawable);
            return;
        }
        if (drawable != null) {
            //图片尺寸变化时，重新计算绘制边界
            int[] dims = getDrawableIntrinsicWidthHeight(drawable);
            int width = dims[0];
            int height = dims[1];
            if (width != mDrawableWidth || height != mDrawableHeight) {
                mDrawableWidth = width;
                mDrawableHeight = height;
                configureBounds();
            }
        }
        invalidate();
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        // The touch hotspot is forwarded so ripple-style drawables follow the finger.
        super.drawableHotspotChanged(x, y);
        if (mDrawable != null) {
            mDrawable.setHotspot(x, y);
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (mState == null) {
            return super.onCreateDrawableState(extraSpace);
        } else {
            return mState;
        }
    }

    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        // Each visibility source writes into the same field, so the most recent event decides.
        super.setVisibility(visibility);
        curVisiability = visibility;
        checkRealVisiable();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // changedView can be this view or an ancestor; its visibility is stored either way, and
        // the colors are refreshed on each change.
        super.onVisibilityChanged(changedView, visibility);
        curVisiability = visibility;
        checkRealVisiable();
        if (mVToolbar != null) {
            VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Example: the window going GONE records GONE, so checkRealVisiable reports the view as
        // not visible even if its own visibility is VISIBLE.
        super.onWindowVisibilityChanged(visibility);
        curVisiability = visibility;
        checkRealVisiable();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttach = true;
        checkRealVisiable();
        // Passes 5 to resetFontSize when the font level is at least 6, and 6 otherwise.
        boolean bigFontsSizeNoChangeSame = FontSizeLimitUtils.isFontLevelAtLeast(mContext, 6);
        FontSizeLimitUtils.resetFontSize(mContext, this, bigFontsSizeNoChangeSame ? 5 : 6);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        checkRealVisiable();
    }

    protected void checkRealVisiable() {
        // Only attach state and the last recorded visibility are considered.
        boolean realVisibility = isAttach && curVisiability == View.VISIBLE;
        invokeRealVisiableChange(realVisibility);
    }

    /**
     * Repeated values return early, so the drawable is only notified on real transitions.
     */
    protected synchronized void invokeRealVisiableChange(boolean realVisibility) {
        if (isViewRealVisiable == realVisibility) {
            return;
        }
        isViewRealVisiable = realVisibility;
        Drawable drawable = mDrawable;
        if (drawable != null && !sCompatDrawableVisibilityDispatch) {
            drawable.setVisible(realVisibility, false);
        }
        // Acts only when the drawable was started and is Animatable: becoming visible restarts it
        // and becoming hidden stops it.
        if (isImageDrawableStart && mDrawable instanceof Animatable) {
            if (realVisibility) {
                //如果一开始不是播放的，就不能让其播放。
                restartDrawableAnimationRunning();
            } else {
                stopDrawableLoading();
            }
            // stopDrawableLoading clears the flag, so it is set back to true here, letting the
            // next visible transition resume the animation.
            isImageDrawableStart = true;
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Without this the view would reject invalidations and scheduling from its own drawable,
        // and animated drawables would not advance.
        return mDrawable == who || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        // Skips any running state-change animation of the drawable as well.
        super.jumpDrawablesToCurrentState();
        if (mDrawable != null) {
            mDrawable.jumpToCurrentState();
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (mDrawable != null) {
            ReflectionUtils.invokeMethod(mDrawable, "setLayoutDirection", new Class<?>[]{int.class}, new Object[]{layoutDirection});
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        checkRealVisiable();
    }

    /**
     * Consumed only by configureBounds; the FIT types map onto Matrix.ScaleToFit, and the two
     * NOSCALE fit variants keep the drawable unscaled at one edge, vertically centered.
     */
    public enum ScaleType {
        MATRIX(0),
        FIT_XY(1),
        FIT_START(2),
        FIT_START_CENTER_NOSCALE(3),
        FIT_CENTER(4),
        FIT_END(5),
        FIT_END_CENTER_NOSCALE(6),
        CENTER_NOSCALE(7),
        CENTER_CROP(8),
        CENTER_INSIDE(9);

        final int nativeInt;

        ScaleType(int el) {
            nativeInt = el;
        }
    }

    /**
     * Sum of the original left and right padding, used by onMeasure to size an empty-text button
     * around its image.
     */
    public int getViewPaddingLeftRight() {
        return originPaddingRect.left + originPaddingRect.right;
    }

    public String getCirclePathName() {
        return mCirclePathName;
    }

    public String getPointPathName() {
        return mPointPathName;
    }

    /**
     * Non-Animatable drawables report false; animated vectors are asked through ViewCompatHelper,
     * other Animatables directly.
     */
    public boolean isDrawableAnimationRunning() {
        if (!(mDrawable instanceof Animatable)) {
            return false;
        }
        boolean isRunning;
        if (ViewCompatHelper.isAnimatedVector(mDrawable)){
            isRunning = ViewCompatHelper.isAnimationRunning(this, mDrawable, true);
        }else{
            isRunning = ((Animatable) mDrawable).isRunning();
        }
        return isRunning;
    }

    /**
     * Does nothing when already running or not Animatable; the flag is set before starting so
     * invokeRealVisiableChange can resume it later.
     */
    public void restartDrawableAnimationRunning() {
        if (isDrawableAnimationRunning()) {
            return;
        }
        if (!(mDrawable instanceof Animatable)) {
            return;
        }
        isImageDrawableStart = true;
        if (ViewCompatHelper.isAnimatedVector(mDrawable)){
            ViewCompatHelper.startAnimatable(this, mDrawable, true);
        }else{
            ((Animatable) mDrawable).start();
        }
    }

    /**
     * Does nothing unless running; clearing the flag stops invokeRealVisiableChange from resuming
     * it.
     */
    public void stopDrawableLoading() {
        if (!isDrawableAnimationRunning()) {
            return;
        }
        if (!(mDrawable instanceof Animatable)) {
            return;
        }
        isImageDrawableStart = false;
        if (ViewCompatHelper.isAnimatedVector(mDrawable)){
            ViewCompatHelper.stopAnimatable(this, mDrawable);
        }else{
            ((Animatable) mDrawable).stop();
        }
    }

    /**
     * 设置按钮的字体颜色
     *
     * @param button_text_color_value 存储的字体颜色
     * @param isFollowSystemColor     是否跟随系统色
     */
    public void setButtonTextColor(ColorStateList button_text_color_value, boolean isFollowSystemColor) {
        // Also refreshes textColorOrigin through the setTextColor override; when following the
        // system color the value becomes the default that setDefaultTextColor restores in modes
        // other than 3.
        setTextColor(button_text_color_value);
        isButtonColorFollowSystemColor = isFollowSystemColor;
        if (isFollowSystemColor) {
            mDefaultTextColorViewModeBgNo_value = button_text_color_value;
        }
    }

    /**
     * 设置按钮的外观
     *
     * @param resId 外观属性id
     */
    public void setButtonAppearance(int resId) {
        // Following is turned off first so later system-color callbacks do not overwrite the
        // appearance's colors.
        isButtonColorFollowSystemColor = false;
        setTextAppearance(mContext, resId);
    }

    /**
     * 设置按钮的背景
     *
     * @param resId 按钮背景
     */
    public void setButtonBackground(int resId) {
        // The flag keeps setButtonViewUIMode from replacing this background on later mode changes.
        isButtonBackgroundDefault = false;
        setBackgroundResource(resId);
    }

}
