/*
 * Shows a radio button whose indicator is built from vector drawables that are recolored at
 * runtime with a background color and a frame color. The constructor runs initAttributes, which
 * resolves the default colors from attributes, resources and VThemeIconUtils, picks a state table
 * and loads the background vectors. It then calls refreshColors, which tints those vectors and
 * wraps them in an AnimatedStateListDrawable. The animated frame vectors are loaded later by
 * loadAnimRes, from setChecked or getDrawableWithFollowSystem, and add check and uncheck
 * transitions to that drawable. Theme callbacks replace mCurrentBackgroundColor and
 * mCurrentFrameColor and rerun refreshColors, while onDraw and onMeasure place the indicator
 * beside multi-line text or shrink the view to it.
 */
package com.torviria.widget.selection;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;

import com.torviria.core.utils.VThemeIconUtils;

import app.display.util.AccessibilityUtils;
import app.display.util.DensityUtils;
import app.display.util.LogUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;
import app.display.util.SvgColorUtil;
import app.display.util.ViewCompatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用主题色着色矢量图标的单选按钮
 */
public class VRadioButton extends RadioButton implements VThemeIconUtils.ISystemColorRom14
{
    private static final boolean DEBUG = LogUtils.debugEnabled;
    /**
     * Type kept when the radioButtonType attribute is absent; initStyle treats it like any value
     * other than SPECIAL_STYLE.
     */
    public static int DEFAULT_STYLE = -1;
    public static int SPECIAL_STYLE = 10; // Type字段类型 更紧凑的样式
    public static int EXTRA_STYLE = 20;

    /**
     * Each color exists in three forms. The computed default is what setViewDefaultColor restores.
     * The resource id is kept only for a non-default attribute color, so that resetDefaultColor
     * can reload it. The current value is what the tinting methods write into the vectors.
     */
    private int mDefaultBackgroundColor;// 计算出来的默认背景色
    private int mDefaultBackgroundColorRes;// 背景色资源id
    private int mCurrentBackgroundColor; // 当前的背景色
    private int mDefaultFrameColor;// 计算出来的默认边框色
    private int mDefaultFrameColorRes;// 边框色资源id
    private int mCurrentFrameColor;   // 当前的边框色

    /**
     * Set by the constructor, may be overwritten from the radioButtonType attribute, and read only
     * by initStyle.
     */
    private int mType = DEFAULT_STYLE;

    private Context mContext;
    /**
     * Starts from VThemeIconUtils.e() and can be replaced by the radioButtonFollowSystemColor
     * attribute or by setFollowSystemColor; onVisibilityChanged reapplies colors only while it is
     * true.
     */
    private boolean mFollowSystemColor = VThemeIconUtils.e();
    private int mSysTheme = 0;
    /**
     * Background fill vectors. The two focus variants are alpha-reduced copies made in
     * loadBackgroundDrawables, and all four must be non-null before updateButtonDrawable builds an
     * indicator.
     */
    Drawable mBgDrawableUnchecked = null;
    Drawable mBgDrawableChecked = null;
    Drawable mBgDrawableUncheckedFocus = null;
    Drawable mBgDrawableCheckedFocus = null;

    /**
     * Animated frame vectors, null until loadAnimRes runs; a null mFrameDrawableUnchecked is also
     * the sign that the animations still need loading.
     */
    Drawable mFrameDrawableUnchecked = null;
    Drawable mFrameDrawableChecked = null;
    private boolean mIsSysRadio = false;//初始化后对应的radio是否是系统的
    /**
     * State table chosen in initStyle. Index 0 of its id and flag arrays is used throughout, and
     * it must be set before refreshColors or loadAnimRes read those arrays.
     */
    private DrawableResProvider mStyle;
    private boolean mSkipFocusCheck = false;//是否跳过焦点检验
    private boolean mAllowLoadAnimWithoutFocus = false;//是否无焦点时也允许加载动画

    private StaticLayout mTextLayout;//多行文本垂直居中时用于绘制文本
    private Rect mTextBounds = new Rect();//首行文本的边界
    private CharSequence mLastText;

    private boolean mUseSysStroke = false;

    /**
     * Holds the indicator last built by updateButtonDrawable or the system drawable; onMeasure
     * sizes against it and getDrawableWithFollowSystem returns it.
     */
    private Drawable mSysRadioDrawable;

    /**
     * Set by setVButtonDrawable; while true, onVisibilityChanged skips its VThemeIconUtils.u call.
     */
    private boolean mHasCustomButtonDrawable;//是否已经设置了自定义的ButtonDrawable
    private boolean mHasCustomBackgroundDrawable;//是否已经设置了自定义的BackgroundDrawable

    public VRadioButton(Context context, int type)
    {
        // No AttributeSet is passed, so attribute values come only from the
        // SelectionThemeRes.darkThemeRes style and the theme. mType is assigned before
        // initAttributes, which may still replace it from the attribute.
        super(context, null, 0, SelectionThemeRes.darkThemeRes);
        mType = type;
        TypedArray ta = context.obtainStyledAttributes(null, CheckBoxAttrs.radioButton, 0, SelectionThemeRes.darkThemeRes);
        initAttributes(context, ta);
    }

    /**
     * Negative attribute ids mean that state must be absent, as in any Android state set.
     */
    private static final int[] STATE_ENABLE_CHECKED = {android.R.attr.state_enabled, android.R.attr.state_checked};
    private static final int[] STATE_ENABLE_UNCHECK = {android.R.attr.state_enabled, -android.R.attr.state_checked};
    /**
     * Going by their contents, these four sets and the two disable sets all require a disabled
     * view. They differ in the checked state and in whether they require missing window focus or
     * present focus.
     */
    private static final int[] STATE_ENABLE_CHECKED_UNFOCUSED = {-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused};
    private static final int[] STATE_ENABLE_UNCHECKED_UNFOCUSED = {-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused};
    private static final int[] STATE_ENABLE_CHECKED_FOCUSED = {-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused};
    private static final int[] STATE_ENABLE_UNCHECKED_FOCUSED = {-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused};
    private static final int[] STATE_DISABLE_CHECKED = {-android.R.attr.state_enabled, android.R.attr.state_checked};
    private static final int[] STATE_DISABLE_UNCHECKED = {-android.R.attr.state_enabled, -android.R.attr.state_checked};

    /**
     * Builds a state list from four drawables plus optional transitions. A non-empty drawables
     * list needs at least four entries: index 0 shows when enabled and checked, index 1 when
     * enabled and unchecked, index 2 for every disabled checked set and index 3 for every disabled
     * unchecked set. Sets are matched in the order they were added, so a disabled, checked view
     * without window focus hits the first disabled entry before STATE_DISABLE_CHECKED.
     */
    public static AnimatedStateListDrawable buildAnimatedDrawable(ArrayList<Drawable> drawables, ArrayList<Drawable> animations)
    {
        final AnimatedStateListDrawable animatedStateListDrawable = new AnimatedStateListDrawable();
        if (drawables != null && !drawables.isEmpty())
        {
            // The last argument gives the state an id, 1 or 2; the transitions below and in
            // loadAnimRes refer to these ids, and the other sets have none.
            animatedStateListDrawable.addState(STATE_ENABLE_CHECKED, drawables.get(0), 1);//ENABLE_CHECK
            animatedStateListDrawable.addState(STATE_ENABLE_UNCHECK, drawables.get(1), 2);//ENABLE_UNCHECK

            animatedStateListDrawable.addState(STATE_ENABLE_CHECKED_UNFOCUSED, drawables.get(2));
            animatedStateListDrawable.addState(STATE_ENABLE_UNCHECKED_UNFOCUSED, drawables.get(3));

            animatedStateListDrawable.addState(STATE_ENABLE_CHECKED_FOCUSED, drawables.get(2));
            animatedStateListDrawable.addState(STATE_ENABLE_UNCHECKED_FOCUSED, drawables.get(3));
            animatedStateListDrawable.addState(STATE_DISABLE_UNCHECKED, drawables.get(3));
            animatedStateListDrawable.addState(STATE_DISABLE_CHECKED, drawables.get(2));

        }

        // A non-empty animations list needs two AnimatedVectorDrawable entries or the casts fail.
        // Entry 0 plays from id 1 to id 2 and entry 1 plays back, and reversing is off for both.
        if (animations != null && !animations.isEmpty())
        {
            animatedStateListDrawable.addTransition(1, 2, (AnimatedVectorDrawable) animations.get(0), false);
            animatedStateListDrawable.addTransition(2, 1, (AnimatedVectorDrawable) animations.get(1), false);
        }
        return animatedStateListDrawable;
    }

    /**
     * 绘制Button的Drawable图标
     */
    private void drawButtonDrawable(Canvas canvas, Drawable drawable, int buttonIconHeight, int buttonIconWidth, int offset)
    {
        // By default the icon spans from the left edge to the icon width. Vertically it starts at
        // the offset, clamped to 0, and spans buttonIconHeight.
        int desiredWidthStart = 0;
        int desiredWidthEnd = buttonIconWidth;
        int desiredHeightTop = Math.max(offset, 0);
        int desiredHeightBottom = desiredHeightTop + buttonIconHeight;

        // Any gravity value other than exactly CENTER lands here, including combinations such as
        // START with CENTER_VERTICAL. Only RTL moves the icon to the right edge: a 300 px wide
        // view with a 24 px icon gets bounds from 276 to 300.
        if (getGravity() != Gravity.CENTER)
        {
            int layoutDirection = getLayoutDirection();
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
            {
                desiredWidthStart = getWidth() - buttonIconWidth;
            }
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
            {
                desiredWidthEnd = getWidth();
            }
        } else
        {
            // 居中显示
            String text = getText().toString();
            Paint paint = getPaint();
            // Centers the icon and the measured text together as one block. For example, a 300 px
            // view, a 24 px icon and 100 px of text give a start of (300 - 24 - 100) / 2 = 88 and
            // an end of 112.
            desiredWidthStart = (int) (getWidth() - drawable.getIntrinsicWidth() - paint.measureText(text)) / 2;
            desiredWidthEnd = drawable.getIntrinsicWidth() + desiredWidthStart;
        }
        drawable.setBounds(desiredWidthStart, desiredHeightTop, desiredWidthEnd, desiredHeightBottom);
        Drawable bg = getBackground();

        // When a background is set, it is given the same bounds as the icon.
        if (bg != null)
        {
            bg.setBounds(desiredWidthStart, desiredHeightTop, desiredWidthEnd, desiredHeightBottom);
        }
        drawable.draw(canvas);
    }


    /**
     * Chooses the compact table for SPECIAL_STYLE, or when the merged ROM version is above 5.0 on
     * the ROM name checked here. Every other case gets MidSelectionStateTable, and the tinting
     * methods test for that type to enable their extra stroke targets.
     */
    private void initStyle()
    {
        float rom = RomVersionUtils.getMergedRomVersion(mContext);
        String className = RomVersionUtils.getRomName();
        if ((rom > 5.0F && "vos".equalsIgnoreCase(className)) || mType == SPECIAL_STYLE)
        {
            mStyle = new CompactSelectionStateTable();
        } else
        {
            mStyle = new MidSelectionStateTable();
        }
    }

    /**
     * Reads the attributes, resolves the default colors, then builds the indicator. Both branches
     * recycle the TypedArray, so every read from ta must stay before the recycle calls.
     */
    private void initAttributes(Context context, TypedArray ta)
    {
        mContext = context;
        mSysTheme = SelectionThemeRes.darkThemeRes;
        // Decides, here and in resetDefaultColor, whether the frame may fall back to the stroke
        // color resource.
        mUseSysStroke = RomVersionUtils.isVosSix(context) && AccessibilityUtils.isSysStrokeEnabled(mContext);

        int type = CheckBoxAttrs.radioButtonType;
        if (ta.hasValue(type))
        {
            mType = ta.getInt(type, DEFAULT_STYLE);
        }

        // mIsSysRadio is fixed here; refreshColors and most public color methods check it before
        // touching colors or drawables.
        mIsSysRadio = isSysRadio();
        if (!mIsSysRadio)
        {
            LogUtils.logDebugTag("VRadioButton_ex", "show VRadioButton_vcheckbox_ex_5.1.1.5");
            initStyle();
            int follow = CheckBoxAttrs.radioButtonFollowSystemColor;
            if (ta.hasValue(follow))
            {
                mFollowSystemColor = ta.getBoolean(follow, mFollowSystemColor);
            }
            // Background default: an attribute color equal to the resource default is replaced by
            // the VThemeIconUtils.l lookup. Any other value is kept together with the resource id
            // from radioButtonBackgroundColorRes, which resetDefaultColor reloads later.
            int currentDefaultColor = ResourceUtils.getColorRes(mContext, ColorResIds.radioBackground);
            int backgroundColor = CheckBoxAttrs.radioButtonBackgroundColor;
            if (ta.hasValue(backgroundColor))
            {
                mDefaultBackgroundColor = ta.getColor(backgroundColor, currentDefaultColor);
            }
            if (mDefaultBackgroundColor == currentDefaultColor)
            {
                mDefaultBackgroundColor = VThemeIconUtils.l(mContext, "torviria.radiobutton.background_color", VThemeIconUtils.n(mContext));
            } else
            {
                mDefaultBackgroundColorRes = ta.getResourceId(CheckBoxAttrs.radioButtonBackgroundColorRes, 0);
            }

            mCurrentBackgroundColor = mDefaultBackgroundColor;
            // The frame default follows the same pattern. If the lookup still yields the resource
            // color and the system stroke is on, the stroke color resource is used instead. Here
            // the kept id comes from the frame color attribute itself.
            int meunDivider = ResourceUtils.getColorRes(context, ColorResIds.radioFrame);
            int bordColor = CheckBoxAttrs.radioButtonFrameColor;
            if (ta.hasValue(bordColor))
            {
                mDefaultFrameColor = ta.getColor(bordColor, meunDivider);
            }
            if (mDefaultFrameColor == meunDivider)
            {
                mDefaultFrameColor = VThemeIconUtils.l(mContext, "torviria.radiobutton.frame_color", meunDivider);
                if (mDefaultFrameColor == meunDivider && mUseSysStroke)
                {
                    mDefaultFrameColor = ResourceUtils.getColorRes(mContext, ColorResIds.radioFrameStroke);
                }
            } else
            {
                mDefaultFrameColorRes = ta.getResourceId(bordColor, 0);
            }
            // Without an explicit start padding, a start padding from resources is applied, but
            // only if the button already has text.
            if (!ta.hasValue(CheckBoxAttrs.radioButtonPaddingStart))
            {
                updatePaddingStart();
            }
            mCurrentFrameColor = mDefaultFrameColor;
            ta.recycle();

            // Order matters here: the style must exist before its ids are read, and the background
            // vectors must be loaded before refreshColors tints them and builds the button
            // drawable.
            loadBackgroundDrawables(mStyle.getColorIds()[0]);

            refreshColors();
            // Hands the follow flag and this view, as the ISystemColorRom14 implementation, to
            // VThemeIconUtils.u once the defaults are in place.
            VThemeIconUtils.u(mContext, mFollowSystemColor, this);
            // Seeds the text key that onDraw compares against to decide whether its StaticLayout
            // must be rebuilt.
            mLastText = getText();

            logColors("initOrFillRadioBtnDrawable");
        } else
        {
            LogUtils.logDebugTag("VRadioButton_ex", "show SysRadioButton_vcheckbox_ex_5.1.1.5");
            ta.recycle();

            // Uses a drawable looked up by name, clears any tint and the background, and keeps the
            // drawable for onMeasure.
            Drawable drawable = getSysRadioDrawable();
            if (drawable != null)
            {
                setButtonDrawable(drawable);
            }
            setButtonTintList(null);
            setBackground(null);
            mSysRadioDrawable = drawable;
        }
        ReflectionUtils.setViewNightModeOf(this, 0);
    }

    /**
     * Loads the animated frame vectors once and attaches them as transitions to the current button
     * drawable. It does nothing if the button drawable is not an AnimatedStateListDrawable, for
     * example after setVButtonDrawable.
     */
    private void loadAnimRes()
    {
        if (!mIsSysRadio)
        {
            if (getButtonDrawable() instanceof AnimatedStateListDrawable)
            {
                AnimatedStateListDrawable animatedDrawable = (AnimatedStateListDrawable) getButtonDrawable();
                if (mFrameDrawableUnchecked == null)
                {
                    loadFrameDrawables(mStyle.getColorIds()[0]);
                    // The new frames are tinted with the current colors before they are attached,
                    // because earlier refreshColors calls skipped them while they were null.
                    applyDrawableStates(mStyle.getHoveredFlags()[0], mStyle.getDisabledFlags()[0], mStyle.getFocusedFlags()[0], mStyle.getPressedFlags()[0]);

                    // The transition from id 2 to id 1 plays the unchecked frame animation and the
                    // transition back plays the checked one, the same pairing updateButtonDrawable
                    // passes to buildAnimatedDrawable.
                    animatedDrawable.addTransition(2, 1, ((AnimatedVectorDrawable) mFrameDrawableUnchecked), false);
                    animatedDrawable.addTransition(1, 2, ((AnimatedVectorDrawable) mFrameDrawableChecked), false);
                }
            }
            if (DEBUG)
            {
                LogUtils.logInfoTag("VRadioButton_ex", "loadAnimRes radio end");
            }
        }
    }

    /**
     * Debug-only dump of the current and default colors in hex; nothing is built when DEBUG is
     * off.
     */
    private void logColors(String tag)
    {
        if (DEBUG)
        {
            LogUtils.logInfoTag("VRadioButton_ex", tag
                    + " mCurrentRadioBackgroundColor:"
                    + Integer.toHexString(mCurrentBackgroundColor)
                    + " mDefaultRadioBackgroundColor:"
                    + Integer.toHexString(mDefaultBackgroundColor)
                    + " mCurrentRadioFrameColor:"
                    + Integer.toHexString(mCurrentFrameColor)
                    + " mDefaultRadioFrameColor:"
                    + Integer.toHexString(mDefaultFrameColor)
                    + " mFollowSystemColor:"
                    + mFollowSystemColor
                    + " text:"
                    + getText()
                    + " hash:"
                    + hashCode());
        }
    }

    // 获取系统侧的drawable，并检查兜底的drawableId是否正常。
    private Drawable getSysRadioDrawable()
    {
        // getIdentifier returns 0 for an unknown name, so a second name is tried, and null is
        // returned when neither exists.
        int drawableId = mContext.getResources().getIdentifier("minelin_btn_radio_light", "drawable", "vivo");
        if (drawableId == 0)
        {
            drawableId = mContext.getResources().getIdentifier("btn_radio", "drawable", "vivo");
        }

        Drawable drawable = null;
        if (drawableId > 0)
        {
            drawable = mContext.getDrawable(drawableId);
        }
        return drawable;
    }

    // 加载动画图
    private void loadFrameDrawables(int[] ids)
    {
        // Index 2 of the style's ids is the unchecked frame animation and index 3 the checked one;
        // indexes 0 and 1 belong to loadBackgroundDrawables.
        mFrameDrawableUnchecked = SvgColorUtil.loadAnimatedVectorDrawable(mContext, mSysTheme, ids[2]);
        mFrameDrawableChecked = SvgColorUtil.loadAnimatedVectorDrawable(mContext, mSysTheme, ids[3]);
    }


    //加载背景填充图
    private void loadBackgroundDrawables(int[] ids)
    {
        mBgDrawableUnchecked = SvgColorUtil.loadVectorDrawable(mContext, mSysTheme, ids[0]);
        // The focus variants are the same vectors at alpha 77 of 255, about 30 percent. Because
        // they are separate drawables, later tinting must reach each copy, as applyBoxStates does.
        mBgDrawableUncheckedFocus = SvgColorUtil.withAlpha(mBgDrawableUnchecked, 77); // 30-FoucsMaxAlpha

        mBgDrawableChecked = SvgColorUtil.loadVectorDrawable(mContext, mSysTheme, ids[1]);
        mBgDrawableCheckedFocus = SvgColorUtil.withAlpha(mBgDrawableChecked, 77); // 30-FoucsMaxAlpha
    }

    /**
     * Sets only the start padding from the resource dimension and keeps the other three; empty
     * text leaves the padding unchanged.
     */
    private void updatePaddingStart()
    {
        if (!TextUtils.isEmpty(getText()))
        {
            setPaddingRelative(ResourceUtils.getDimensionPixelSizeRes(mContext, SelectionColorRes.defaultColor), getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        }
    }

    /**
     * Rebuilds the indicator from the current vectors. Nothing is replaced unless all four
     * background drawables exist, and the frame animations are included only when both are loaded,
     * so before loadAnimRes the indicator has no transitions. The tint is cleared so the colors
     * written into the vectors show unchanged.
     */
    private void updateButtonDrawable()
    {
        ArrayList<Drawable> drawables = new ArrayList<>();
        ArrayList<Drawable> animations = new ArrayList<>();
        if (mFrameDrawableChecked != null && mFrameDrawableUnchecked != null)
        {
            animations.add(mFrameDrawableChecked);
            animations.add(mFrameDrawableUnchecked);
        }
        Drawable unchecked = mBgDrawableUnchecked;
        Drawable checked = mBgDrawableChecked;
        Drawable uncheckedFocused = mBgDrawableUncheckedFocus;
        Drawable checkedFocused = mBgDrawableCheckedFocus;
        AnimatedStateListDrawable bgDrawable = null;
        if (unchecked != null && checked != null && uncheckedFocused != null && checkedFocused != null)
        {
            drawables.add(unchecked);
            drawables.add(checked);
            drawables.add(uncheckedFocused);
            drawables.add(checkedFocused);
            if (!animations.isEmpty())
            {
                bgDrawable = buildAnimatedDrawable(drawables, animations);
            } else
            {
                bgDrawable = buildAnimatedDrawable(drawables, null);
            }
        }
        if (bgDrawable != null)
        {
            setButtonDrawable(bgDrawable);
            setButtonTintList(null);
            mSysRadioDrawable = bgDrawable;
        }
        // This only drops the local references; the state list drawable already holds the
        // drawables.
        drawables.clear();
        animations.clear();
    }

    private boolean isSysRadio()
    {
        return false;
    }

    /**
     * Tints the two frame vectors. The first and third flag arrays go through applySingleColors
     * and the second and fourth through applyPairColors, on the unchecked and checked frames
     * respectively. A null array, or a frame that is not loaded yet, is skipped.
     */
    private void applyDrawableStates(boolean[] mUncheckedHoverFlags, boolean[] mUncheckedFocusFlags, boolean[] mCheckedHoverFlags, boolean[] mCheckedFocusFlags)
    {
        if (mUncheckedHoverFlags != null && mFrameDrawableUnchecked != null)
        {
            applySingleColors(mFrameDrawableUnchecked, mUncheckedHoverFlags);
        }
        if (mUncheckedFocusFlags != null && mFrameDrawableUnchecked != null)
        {
            applyPairColors(mFrameDrawableUnchecked, mUncheckedFocusFlags);
        }
        if (mCheckedHoverFlags != null && mFrameDrawableChecked != null)
        {
            applySingleColors(mFrameDrawableChecked, mCheckedHoverFlags);
        }
        if (mCheckedFocusFlags != null && mFrameDrawableChecked != null)
        {
            applyPairColors(mFrameDrawableChecked, mCheckedFocusFlags);
        }
    }

    /**
     * Writes single fill colors into named targets of an animated vector: flag 0 sets the
     * background, flag 1 the frame and flag 3 the frame stroke. Flag 3 is read only for
     * MidSelectionStateTable, so the other table needs just two entries.
     */
    private void applySingleColors(Drawable uncheckedDrawable, boolean[] mUncheckedHoverFlags)
    {
        if (mUncheckedHoverFlags == null)
        {
            return;
        }
        HashMap<String, Integer> map = new HashMap<>();
        if (mUncheckedHoverFlags[0])
        {
            map.put("RADIO_BOX_BACKGROUND", mCurrentBackgroundColor);
        }
        if (mUncheckedHoverFlags[1])
        {
            map.put("RADIO_BOX_FRAME", mCurrentFrameColor);
        }
        if (mStyle instanceof MidSelectionStateTable && mUncheckedHoverFlags[3])
        {
            map.put("RADIO_BOX_FRAME_STROKE", mCurrentFrameColor);
        }
        SvgColorUtil.applyFillColorAnimated(uncheckedDrawable, map);
        map.clear();
    }

    /**
     * Writes color pairs into animated targets: background targets get (background, frame) and
     * frame targets get (frame, background). Flags 0 and 1 are always read; flags 2 to 4 add
     * stroke and extra frame targets only for MidSelectionStateTable, which therefore needs five
     * entries.
     */
    private void applyPairColors(Drawable uncheckedDrawable, boolean[] mUncheckedFocusFlags)
    {
        HashMap<String, Pair<Integer, Integer>> map = new HashMap<>();
        if (mUncheckedFocusFlags[0])
        {
            map.put("RADIO_BOX_BACKGROUND", new Pair<>(mCurrentBackgroundColor, mCurrentFrameColor));
        }
        if (mStyle instanceof MidSelectionStateTable && mUncheckedFocusFlags[2])
        {
            map.put("RADIO_BOX_BACKGROUND_STROKE", new Pair<>(mCurrentBackgroundColor, mCurrentFrameColor));
        }
        if (mUncheckedFocusFlags[1])
        {
            map.put("RADIO_BOX_FRAME", new Pair<>(mCurrentFrameColor, mCurrentBackgroundColor));
        }
        if (mStyle instanceof MidSelectionStateTable && mUncheckedFocusFlags[3])
        {
            map.put("RADIO_BOX_FRAME_STROKE", new Pair<>(mCurrentFrameColor, mCurrentBackgroundColor));
        }
        if (mStyle instanceof MidSelectionStateTable && mUncheckedFocusFlags[4])
        {
            map.put("RADIO_BOX_FRAME_1", new Pair<>(mCurrentFrameColor, mCurrentBackgroundColor));
        }
        SvgColorUtil.applyColorToAnimatefVectorTargets(uncheckedDrawable, map);
        map.clear();
    }

    /**
     * Same single-color scheme for the static background vectors, with flag 2 adding the
     * background stroke target for MidSelectionStateTable.
     */
    private void applyFrameColors(Drawable drawable, boolean[] mCheckedHoverFlags)
    {
        HashMap<String, Integer> map = new HashMap<>();
        if (mCheckedHoverFlags[0])
        {
            map.put("RADIO_BOX_BACKGROUND", mCurrentBackgroundColor);
        }
        if (mCheckedHoverFlags[1])
        {
            map.put("RADIO_BOX_FRAME", mCurrentFrameColor);
        }
        if (mStyle instanceof MidSelectionStateTable && mCheckedHoverFlags[2])
        {
            map.put("RADIO_BOX_BACKGROUND_STROKE", mCurrentBackgroundColor);
        }
        SvgColorUtil.applyFillColorVector(drawable, map);
        map.clear();
    }

    /**
     * Reapplies the current colors in this order: background vectors, then frame vectors, then a
     * freshly built button drawable that picks up both.
     */
    private void refreshColors()
    {
        if (!mIsSysRadio)
        {
            applyBoxStates(mStyle.getCheckedFlags()[0], mStyle.getIndeterminateFlags()[0]);
            applyDrawableStates(mStyle.getHoveredFlags()[0], mStyle.getDisabledFlags()[0], mStyle.getFocusedFlags()[0], mStyle.getPressedFlags()[0]);
            updateButtonDrawable();
        }
    }

    /**
     * Tints each background vector together with its focus copy: the checked flags go to the
     * unchecked pair and the indeterminate flags to the checked pair.
     */
    private void applyBoxStates(boolean[] mCheckedFlags, boolean[] mIndeterminateFlags)
    {
        if (mCheckedFlags != null && mBgDrawableUnchecked != null)
        {
            applyFrameColors(mBgDrawableUnchecked, mCheckedFlags);
            applyFrameColors(mBgDrawableUncheckedFocus, mCheckedFlags);
        }
        if (mIndeterminateFlags != null && mBgDrawableChecked != null)
        {
            applyFrameColors(mBgDrawableChecked, mIndeterminateFlags);
            applyFrameColors(mBgDrawableCheckedFocus, mIndeterminateFlags);
        }
    }

    /**
     * Applies the follow flag, loads the frame animations if they are still missing, and returns
     * mSysRadioDrawable, which is null until a drawable has been built or found.
     */
    public Drawable getDrawableWithFollowSystem(boolean followSystem)
    {
        if (!mIsSysRadio)
        {
            setFollowSystemColor(followSystem);
            if (mFrameDrawableUnchecked == null)
            {
                loadAnimRes();
            }
        }
        return mSysRadioDrawable;
    }

    /**
     * setChecked relies on this, so setting mAllowLoadAnimWithoutFocus also lets the animations
     * load on an unfocused window.
     */
    @Override
    public boolean hasWindowFocus()
    {
        return super.hasWindowFocus() || mAllowLoadAnimWithoutFocus;
    }

    /**
     * 重新获取默认颜色值
     */
    public void resetDefaultColor(Context context, boolean isBgColorChanged, boolean isFrameColorChanged, boolean isTextColorChanged)
    {
        if (DEBUG)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                Configuration configuration = context.getResources().getConfiguration();
                LogUtils.logInfoTag("VRadioButton_ex", "resetDefaultColor uiMode:"
                        + configuration.uiMode + " night: " + configuration.isNightModeActive());
            }
        }

        // 重新获取相关颜色值
        if (isBgColorChanged)
        {
            // Only the defaults flagged as changed are recomputed, from the given context: a kept
            // resource id is reloaded, otherwise the VThemeIconUtils.l lookup is repeated. The
            // current colors are not touched here.
            if (mDefaultBackgroundColorRes != 0)
            {
                mDefaultBackgroundColor = ResourceUtils.getColorRes(context, mDefaultBackgroundColorRes);
            } else
            {
                mDefaultBackgroundColor = VThemeIconUtils.l(context, "torviria.radiobutton.background_color", VThemeIconUtils.n(context));
            }
        }

        if (isFrameColorChanged)
        {
            if (mDefaultFrameColorRes != 0)
            {
                mDefaultFrameColor = ResourceUtils.getColorRes(context, mDefaultFrameColorRes);
            } else
            {
                // Without a kept id, the frame's base color is the stroke resource when the system
                // stroke is on and the plain frame resource otherwise.
                int primaryColor = ResourceUtils.getColorRes(context, mUseSysStroke ? ColorResIds.radioFrameStroke : ColorResIds.radioFrame);
                mDefaultFrameColor = VThemeIconUtils.l(context, "torviria.radiobutton.frame_color", primaryColor);
            }
        }
        if (isTextColorChanged)
        {
            setTextColor(ResourceUtils.getColorRes(context, ColorResIds.radioText));
        }
        // 重新处理颜色值
        VThemeIconUtils.u(mContext, mFollowSystemColor, this);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // 强制白天模式
        ReflectionUtils.setCanvasNightMode(canvas, 0);
        // Without a button drawable nothing is drawn at all, not even the text.
        Drawable buttonDrawable = getButtonDrawable();
        if (buttonDrawable == null)
        {
            return;
        }
        // Only BOTTOM and CENTER_VERTICAL are handled specially; any other vertical gravity leaves
        // the icon top at 0.
        final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int buttonIconTop = 0;//buttonIcon的Top值
        int buttonIconHeight = buttonDrawable.getIntrinsicHeight();
        int buttonIconWidth = buttonDrawable.getIntrinsicWidth();
        switch (verticalGravity)
        {
            case Gravity.BOTTOM:
                buttonIconTop = getHeight() - buttonIconHeight;
                break;
            case Gravity.CENTER_VERTICAL:
                // The custom path runs only for text of more than one line in a view taller than
                // the icon. It draws the icon beside the first line, draws the text itself and
                // returns without calling super.onDraw.
                if (!TextUtils.isEmpty(getText()) && getHeight() > buttonIconHeight && getLineCount() > 1)
                {
                    int desiredHeightTop;
                    TextPaint textPaint = getPaint();
                    getLineBounds(0, mTextBounds);
                    // Centers the icon on the first line's bottom edge. A bottom of 60 px and a 24
                    // px icon give (60 - 24) / 2 = 18, and padding plus 1 dp is added. A result of
                    // 0 or less, such as 20 px against 24 px, falls back to the font metrics.
                    int heightOffset = (mTextBounds.bottom - buttonIconHeight) / 2;
                    int offset = Math.max(heightOffset, 0);
                    if (offset == 0)
                    {
                        // 当小于0时，即文字高度小于时，参考系统逻辑，居中显示
                        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                        desiredHeightTop = fm.ascent - fm.top + getPaddingTop();
                    } else
                    {
                        // 均是相对控件中轴居中绘制，此处调整值需要根据和系统效果处理出来
                        desiredHeightTop = offset + getPaddingTop() + DensityUtils.dpToPxSystem(1.0F);

                    }
                    drawButtonDrawable(canvas, buttonDrawable, buttonIconHeight, buttonIconWidth, desiredHeightTop);
                    // 绘制文字，使用textView的text
                    int textViewWidth = getWidth() - getPaddingStart() - getPaddingEnd() - buttonIconWidth;
                    // The cached layout is keyed only on the text content, compared with
                    // mLastText.
                    if (mTextLayout == null || (!getText().equals(mLastText)))
                    {
                        // Copies this TextView's spacing, padding, break, hyphenation,
                        // justification and max-line settings into the layout.
                        mTextLayout = StaticLayout.Builder
                                .obtain(getText(), 0, getText().length(), textPaint, Math.max(textViewWidth, 0))
                                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                                .setIncludePad(getIncludeFontPadding())
                                .setUseLineSpacingFromFallbacks(isFallbackLineSpacing())
                                .setBreakStrategy(getBreakStrategy())
                                .setHyphenationFrequency(getHyphenationFrequency())
                                .setJustificationMode(getJustificationMode())
                                .setMaxLines(getMaxLines())
                                .build();
                        mLastText = getText();
                    }

                    if (mTextLayout != null)
                    {
                        // Color and size are set on the shared paint at each draw, so a reused
                        // layout still shows the current text color.
                        textPaint.setColor(getCurrentTextColor());
                        textPaint.setTextSize(getTextSize());
                        // In LTR the text starts after the icon and the start padding, so a 24 px
                        // icon and 8 px of padding give 32 px. In RTL it is shifted only by the
                        // end padding, and it is never shifted vertically.
                        int h = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? getPaddingEnd() : (buttonIconWidth + getPaddingStart()));
                        canvas.save();
                        canvas.translate(h, 0.0F);
                        mTextLayout.draw(canvas);
                        canvas.restore();
                    }
                    return;
                } else
                {
                    // 居中样式,或Button下方无文字时,buttonDrawable的正常居中显示
                    buttonIconTop = (getHeight() - buttonIconHeight) / 2;
                    break;
                }
        }
        // With text, the superclass draws both icon and text; without text the icon is drawn here
        // at the computed top, for example 12 px for a 48 px view and a 24 px icon.
        if (!TextUtils.isEmpty(getText()))
        {
            super.onDraw(canvas);
        } else
        {
            drawButtonDrawable(canvas, buttonDrawable, buttonIconHeight, buttonIconWidth, buttonIconTop);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only when neither dimension is EXACTLY, and there is no text and no background, is a
        // measured height taller than the indicator's intrinsic height cut down to it; the width
        // is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY)
        {
            if (mSysRadioDrawable != null)
            {
                int buttonHeight = mSysRadioDrawable.getIntrinsicHeight();
                if (TextUtils.isEmpty(getText()) && getBackground() == null && getMeasuredHeight() > buttonHeight)
                {
                    setMeasuredDimension(getMeasuredWidth(), mSysRadioDrawable.getIntrinsicHeight());
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        logColors("onVisibilityChanged");
        // Reapplies theme colors each time the view becomes visible while following the system
        // color, unless a custom button drawable was set.
        if (!mIsSysRadio && visibility == View.VISIBLE && mFollowSystemColor && !mHasCustomButtonDrawable)
        {
            VThemeIconUtils.u(mContext, true, this);
        }
    }

    @Override
    public void setChecked(boolean checked)
    {
        // mContext is still null when the superclass constructor calls setChecked, so this guard
        // keeps loadAnimRes from running before initAttributes. After that, the animations load
        // only for an enabled view that counts as window-focused.
        if (mContext != null && mSysTheme != 0 && isEnabled() && hasWindowFocus())
        {
            loadAnimRes();
        }
        if (DEBUG)
        {
            LogUtils.logInfoTag("VRadioButton_ex", "setChecked:"
                    + checked
                    + " text:"
                    + getText()
                    + " hasWindowFocus():"
                    + hasWindowFocus()
                    + " hash: "
                    + hashCode()
                    + " windowVisible:"
                    + getWindowVisibility()
                    + " visbile:"
                    + getVisibility()
                    + " mAllowLoadAnimWithoutFocus:"
                    + mAllowLoadAnimWithoutFocus);
        }
        super.setChecked(checked);
    }

    /**
     * Ignored when mIsSysRadio is set; otherwise the flag is stored and passed with this view to
     * VThemeIconUtils.u.
     */
    public void setFollowSystemColor(boolean followSystemColor)
    {
        if (!mIsSysRadio)
        {
            mFollowSystemColor = followSystemColor;
            VThemeIconUtils.u(mContext, followSystemColor, this);
        }
    }

    @Override
    public void setMyDynamicColor()
    {
        logColors("setMyDynamicColor");
        // The frame color is set to 40 percent alpha. The drawables are rebuilt only when either
        // current color actually changes.
        int radioBackgroundColor = VThemeIconUtils.g(mContext, VThemeIconUtils.x, VThemeIconUtils.G);
        int radioFrameColor = ViewCompatHelper.colorWithAlpha(VThemeIconUtils.g(mContext, VThemeIconUtils.B, VThemeIconUtils.J), 0.4f);
        if (mCurrentBackgroundColor != radioBackgroundColor || mCurrentFrameColor != radioFrameColor)
        {
            mCurrentBackgroundColor = radioBackgroundColor;
            mCurrentFrameColor = radioFrameColor;
            refreshColors();
        }
    }

    @Override
    public void setMyDynamicColorNightMode()
    {
        logColors("setMyDynamicColorNightMode");
        // Same steps as setMyDynamicColor, using the night-mode pair of VThemeIconUtils constants.
        int radioBackgroundColor = VThemeIconUtils.g(mContext, VThemeIconUtils.x, VThemeIconUtils.K);
        int radioFrameColor = ViewCompatHelper.colorWithAlpha(VThemeIconUtils.g(mContext, VThemeIconUtils.B, VThemeIconUtils.I), 0.4f);
        if (mCurrentBackgroundColor != radioBackgroundColor || mCurrentFrameColor != radioFrameColor)
        {
            mCurrentBackgroundColor = radioBackgroundColor;
            mCurrentFrameColor = radioFrameColor;
            refreshColors();
        }
    }

    /**
     * 设置VRadioButton的默认背景颜色,并根据”是否跟随系统”属性,调用VThemeIconUtils.u()方法,回调出实际颜色值<br />
     * ，如果此项不设置默认值为xml中或style中设置的 radio_background_color的颜色值
     *
     * @param backgroundColor : 0xff4d94ff ARGB形式的背景颜色
     */
    public void setRadioBackgroundColor(int backgroundColor)
    {
        logColors("setRadioBackgroundColor");
        if (!mIsSysRadio)
        {
            // Only the default changes here. mCurrentBackgroundColor stays as it is until
            // setViewDefaultColor or another color callback replaces it.
            mDefaultBackgroundColor = backgroundColor;
            VThemeIconUtils.u(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 设置VRadioButton的默认描边框颜色,并根据”是否跟随系统”属性,调用VThemeIconUtils.u()方法,回调出实际颜色值<br />
     * ，如果此项不设置默认值为xml中或style中设置的 frame_color的颜色值
     *
     * @param frameColor : 0xff4d94ff ARGB形式的颜色
     */
    public void setRadioFrameColor(int frameColor)
    {
        if (!mIsSysRadio)
        {
            // As with the background, only the default frame color is replaced before the
            // VThemeIconUtils.u call.
            mDefaultFrameColor = frameColor;
            VThemeIconUtils.u(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 联动专用方法，不要使用
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] isConfigurationChanged)
    {
        // These ROM callbacks only log and change no colors.
        logColors("setSystemColorByDayModeRom14");
    }

    /**
     * 联动专用方法，不要使用
     */
    @Override
    public void setSystemColorNightModeRom14(int[] isConfigurationChanged)
    {
        logColors("setSystemColorNightModeRom14");
    }

    /**
     * 联动专用方法，不要使用
     */
    @Override
    public void setSystemColorRom13AndLess(float isConfigurationChanged)
    {
        logColors("setSystemColorRom13AndLess");
    }

    public void setVBackgroundDrawable(Drawable drawable)
    {
        super.setBackgroundDrawable(drawable);
        mHasCustomBackgroundDrawable = drawable != null;
    }

    public void setVButtonDrawable(Drawable drawable)
    {
        super.setButtonDrawable(drawable);
        // onVisibilityChanged reads this flag; passing null clears it again.
        mHasCustomButtonDrawable = drawable != null;
    }

    /**
     * 设置View的背景背景颜色恢复默认值
     */
    @Override
    public void setViewDefaultColor()
    {
        logColors("setViewDefaultColor");
        // Copies the defaults into the current colors and rebuilds only when one of them differs,
        // so repeated calls do not recreate the button drawable.
        if (mCurrentBackgroundColor != mDefaultBackgroundColor || mCurrentFrameColor != mDefaultFrameColor)
        {
            mCurrentBackgroundColor = mDefaultBackgroundColor;
            mCurrentFrameColor = mDefaultFrameColor;
            refreshColors();
        }
    }
}
