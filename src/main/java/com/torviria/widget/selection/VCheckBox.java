/*
 * Draws a check box whose box, frame and tick are vector drawables recolored at run time and
 * wrapped in an AnimatedStateListDrawable, with animated transitions between checked and
 * unchecked. Construction reads style attributes into default colors, loads the normal drawables
 * for the current type row plus alpha-reduced disabled copies, tints them and installs the
 * selector; the animated vectors are attached later, on a focused checked change or through
 * getDrawable. Colors pass from the mDefault fields to the mCurrent fields only through
 * VThemeIconUtils.applySystemColor, which receives this view as its callback target, and every
 * refresh re-tints all drawables from the current colors. setCheckMultiStatus runs a three-state
 * selection by switching among type ids 0 to 5 and flipping the checked state. onDraw and
 * onMeasure place the button drawable themselves for empty text, bottom gravity and multi-line
 * vertically centered text.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;

import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.display.util.AccessibilityUtils;
import app.display.util.DensityUtils;
import app.display.util.LogUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;
import app.display.util.SvgColorUtil;
import app.display.util.ViewCompatHelper;

/**
 * Implements the system color callback interface so the theme utility can push palette colors or
 * the defaults back into this view through setMyDynamicColor, setMyDynamicColorNightMode and
 * setViewDefaultColor.
 */
public class VCheckBox extends CheckBox implements VThemeIconUtils.ISystemColorRom14, SelectionThemeProvider {
    /**
     * Column indexes within one row of the resource id table: 0 and 1 are the on and off normal
     * vectors, 2 and 3 the on and off animated vectors, matching the literal indexes read by
     * loadNormalDrawablesByIds and loadAnimDrawablesByIds.
     */
    private static final int ANIMAL_OFF_RES_INDEX = 3;
    private static final int ANIMAL_ON_RES_INDEX = 2;
    /**
     * Path target names used as keys in the tint maps; the flag arrays from the resource table
     * decide, by index, which of these names get a color in each map.
     */
    private static final String BACKGROUND_PATH_TARGET_NAME = "CHECK_BOX_BACKGROUND";
    private static final int BACKGROUND_PATH_TARGET_NAME_INDEX = 0;
    /**
     * Alpha given to the disabled copies of the on and off normal drawables when they are loaded.
     */
    public static final int DRAWABLE_DISABLE_ALPHA = 77;
    private static final String FRAME_PATH_TARGET_NAME = "CHECK_BOX_FRAME";
    private static final int FRAME_PATH_TARGET_NAME_INDEX = 1;
    private static final int FRAME_STOKE_PATH_TARGET_NAME_INDEX = 3;
    private static final String FRAME_STROKE_PATH_TARGET_NAME = "CHECK_BOX_FRAME_STROKE";
    private static final String MASK_PATH_NAME = "CHECKBOX_MASK";
    private static final int MASK_PATH_NAME_INDEX = 4;
    private static final int NORMAL_OFF_RES_INDEX = 1;
    private static final int NORMAL_ON_RES_INDEX = 0;
    public static final String TORVIRIA_CHECKBOX_BACKGROUND_COLOR = "torviria.checkbox.background_color";
    public static final String TORVIRIA_CHECKBOX_FRAME_COLOR = "torviria.checkbox.frame_color";
    public static final String TORVIRIA_CHECKBOX_TICK_COLOR = "torviria.checkbox.tick_color";
    private static final String TAG = "VCheckBox_ex";
    private static final String TICK_PATH_TARGET_NAME = "CHECK_BOX_TICK";
    private static final int TICK_PATH_TARGET_NAME_INDEX = 2;
    private static final String TICK_STROKE_PATH_TARGET_NAME = "CHECK_BOX_TICK_STROKE";
    private static final int TICK_STROKE_PATH_TARGET_NAME_INDEX = 3;
    /**
     * Type ids pick a row in every resource and flag table; 3, 4 and 5 are the picture
     * counterparts of 0, 1 and 2, and setCheckMultiStatus maps each picture type to its partner
     * with the same arithmetic. TYPE_ALL_NONE_DIALOG shares id 0, so it selects the same row as
     * TYPE_ALL_NONE.
     */
    public static final int TYPE_ALL_NONE = 0;
    public static final int TYPE_ALL_NONE_DIALOG = 0;
    public static final int TYPE_ALL_NONE_PICTURE = 3;
    public static final int TYPE_ALL_PART = 1;
    public static final int TYPE_ALL_PART_PICTURE = 4;
    public static final int TYPE_PART_NONE = 2;
    public static final int TYPE_PART_NONE_PICTURE = 5;
    private static final int TYPE_UNKNOWN = -1;
    private Context mContext;
    private SelectionThemeProvider.StatusChangeListener mOnCheckedMultiStatusChangeListener;
    private boolean mSkipToggle;
    /**
     * initDrawableRes compares mCompatToRom with COMPAT_LATEST; COMPAT_UNKNOWN remains when
     * neither the constructor nor the style attribute sets a value.
     */
    public static int COMPAT_UNKNOWN = -1;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;
    /**
     * Read once when the class loads; it gates every verbose log call below, including the string
     * building inside them.
     */
    private static final boolean CHECKBOX_DEBUG = LogUtils.debugEnabled;
    /**
     * Row index into the tables of mDrawableRes; a value outside the table's rows makes the
     * loaders throw an array index exception.
     */
    private int mCurrentTypeId = 0;
    /**
     * The default colors are the configured ones; the current colors are those actually painted
     * into the drawables. Each ResId field is non-zero only when the style attribute gave a color
     * different from the library default, so resetDefaultColor can resolve that resource again
     * under another context.
     */
    private int mDefaultCheckBackgroundColor = 0;
    private int mDefaultCheckBackgroundColorResId = 0;
    private int mCurrentCheckBackgroundColor = 0;
    private int mDefaultCheckFrameColor = 0;
    private int mDefaultCheckFrameColorResId = 0;
    private int mCurrentCheckFrameColor = 0;
    private int mDefaultCheckTickColor = 0;
    private int mDefaultCheckTickColorResId = 0;
    private int mCurrentCheckTickColor = 0;
    /**
     * Last selector or system drawable installed as the button; onMeasure uses its intrinsic
     * height, and it stays null if the system lookup found nothing.
     */
    private Drawable mCurrentDrawable = null;
    private boolean mFollowSystemColor = VThemeIconUtils.getDefaultFollowSystemColor();
    private boolean mShowSysCheckBox = false;
    private int mCurrentStyleId = 0;
    private int mCompatToRom = COMPAT_UNKNOWN;
    private boolean mDisableAccessibility = false;
    private boolean mIsApplyGlobalTheme = false;
    private boolean mHasCustomBackground = false;
    private boolean mHasCustomBtnDrawable = false;
    /**
     * The four normal drawables feed the selector; the two animated ones stay null until
     * loadAnimRes and are reset to null by changeCheckBoxType, so a null mCheckOnAnim means the
     * current selector has no transitions attached yet.
     */
    private Drawable mCheckOnNormal = null;
    private Drawable mCheckOffNormal = null;
    private Drawable mCheckOnDisable = null;
    private Drawable mCheckOffDisable = null;
    private Drawable mCheckOnAnim = null;
    private Drawable mCheckOffAnim = null;
    private boolean mAllowLoadAnimWithoutFocus = false;
    /**
     * Last status passed to setCheckMultiStatus, stored even when no branch matched; -1 before the
     * first call.
     */
    private int mCurrentCheckMultiStatus = -1;
    /**
     * Cache for the StaticLayout built in onDraw for multi-line vertically centered text; rebuilt
     * when text, width or text size changes.
     */
    private CharSequence mPrevText = null;
    private float mPrevTextSize = 0.0f;
    private StaticLayout mTextStaticLayout = null;
    /**
     * Reused by onDraw on each pass so drawing does not allocate a Rect.
     */
    private Rect lineBounds = new Rect();
    /**
     * Computed once during initialization; a later change of the accessibility setting is not
     * picked up by this view.
     */
    private boolean isAccessibilityHighTextEnable = false;
    /**
     * Supplies the resource id and tint flag tables; every getter result is indexed by
     * mCurrentTypeId. Only set on the non-system path.
     */
    private DrawableResProvider mDrawableRes = null;

    /**
     * Hook applied to every frame color the three color callbacks store in
     * mCurrentCheckFrameColor; it returns the value unchanged here, so a subclass can alter the
     * painted frame color without touching the default.
     */
    protected int getCurrentCheckFrameColor(int value) {
        return value;
    }

    public boolean isShowSysCheckBox() {
        return this.mShowSysCheckBox;
    }

    /**
     * Storing the follow flag reapplies system colors, and the transitions are attached when
     * missing, so the returned drawable has them even when the view never had window focus. On the
     * system path it only returns what was installed, possibly null.
     */
    public Drawable getDrawable(boolean isFollowSystemColor) {
        if (!this.mShowSysCheckBox) {
            setFollowSystemColor(isFollowSystemColor);
            if (this.mCheckOnAnim == null) {
                loadAnimRes();
            }
        }
        return this.mCurrentDrawable;
    }

    /**
     * The button variant records the custom flag that stops onVisibilityChanged from reapplying
     * system colors; a null drawable counts as not custom.
     */
    public void setVBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        this.mHasCustomBackground = background != null;
    }

    /**
     * These overloads let the caller set the custom flag independently of whether the drawable is
     * null.
     */
    public void setVBackgroundDrawable(Drawable background, boolean hasCustomBackground) {
        super.setBackgroundDrawable(background);
        this.mHasCustomBackground = hasCustomBackground;
    }

    public void setVButtonDrawable(Drawable buttondrawable) {
        super.setButtonDrawable(buttondrawable);
        this.mHasCustomBtnDrawable = buttondrawable != null;
    }

    public void setVButtonDrawable(Drawable buttondrawable, boolean hasCustomBtnDrawable) {
        super.setButtonDrawable(buttondrawable);
        this.mHasCustomBtnDrawable = hasCustomBtnDrawable;
    }

    public VCheckBox(Context context) {
        this(context, null);
    }

    public VCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, SelectionThemeRes.lightThemeRes);
    }

    /**
     * Main constructor: the type attribute defaults to 0, and the obtained TypedArray is handed to
     * initFromAttributes, which recycles it on both of its branches.
     */
    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, CheckBoxAttrs.STYLEABLE, defStyleAttr, defStyleRes);
        int attrTypeId = a.getInt(CheckBoxAttrs.TYPE, 0);
        initFromAttributes(context, attrTypeId, defStyleRes, a);
    }

    /**
     * Programmatic constructor: the type id is given directly and mCompatToRom is set before
     * initialization so initDrawableRes sees it, although a compat attribute in the default style
     * still overrides it.
     */
    public VCheckBox(Context context, int attrTypeId, int compatToRom) {
        super(context, null, 0, SelectionThemeRes.lightThemeRes);
        this.mCompatToRom = compatToRom;
        TypedArray a = context.obtainStyledAttributes(null, CheckBoxAttrs.STYLEABLE, 0, SelectionThemeRes.lightThemeRes);
        initFromAttributes(context, attrTypeId, SelectionThemeRes.lightThemeRes, a);
    }

    /**
     * Order matters here: the style id and type id must be stored before any drawable loads, the
     * resource table before loadNormalDrawables, and the colors before refreshDrawables tints
     * anything.
     */
    private void initFromAttributes(Context context, int attrTypeId, int defStyleRes, TypedArray a) {
        this.mContext = context;
        int i = 0;
        this.mCurrentStyleId = defStyleRes;
        this.mCurrentTypeId = attrTypeId;
        // Computed before the colors because the frame color choice and every later tint with the
        // mask flag read it.
        this.isAccessibilityHighTextEnable = RomVersionUtils.isVosSix(context) && AccessibilityUtils.isHighTextEnabled(this.mContext);
        if (a.hasValue(CheckBoxAttrs.COMPAT_TO_ROM)) {
            this.mCompatToRom = a.getInt(CheckBoxAttrs.COMPAT_TO_ROM, COMPAT_UNKNOWN);
        }
        boolean shouldShowSysCheckBox = shouldShowSysCheckBox();
        this.mShowSysCheckBox = shouldShowSysCheckBox;
        if (!shouldShowSysCheckBox) {
            LogUtils.logDebugTag(TAG, "show VCheckBox_vcheckbox_ex_5.1.1.5");
            initDrawableRes();
            if (a.hasValue(CheckBoxAttrs.FOLLOW_SYSTEM_COLOR)) {
                this.mFollowSystemColor = a.getBoolean(CheckBoxAttrs.FOLLOW_SYSTEM_COLOR, this.mFollowSystemColor);
            }
            // The three colors follow one rule: when the resolved value equals the library default
            // it is replaced by a theme color looked up by key (background falling back to the
            // theme main color, frame and tick to the library default) and no resource id is kept;
            // otherwise the attribute's resource id is stored for resetDefaultColor.
            int def = ResourceUtils.getColorRes(this.mContext, ColorResIds.checkboxBackground);
            if (a.hasValue(CheckBoxAttrs.BACKGROUND_COLOR)) {
                this.mDefaultCheckBackgroundColor = a.getColor(CheckBoxAttrs.BACKGROUND_COLOR, def);
            }
            if (this.mDefaultCheckBackgroundColor == def) {
                int l = VThemeIconUtils.getThemeColor(this.mContext, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(this.mContext));
                this.mDefaultCheckBackgroundColor = l;
            } else {
                this.mDefaultCheckBackgroundColorResId = a.getResourceId(CheckBoxAttrs.BACKGROUND_COLOR, 0);
            }
            this.mCurrentCheckBackgroundColor = this.mDefaultCheckBackgroundColor;
            int def2 = ResourceUtils.getColorRes(this.mContext, ColorResIds.checkboxFrame);
            if (a.hasValue(CheckBoxAttrs.FRAME_COLOR)) {
                this.mDefaultCheckFrameColor = a.getColor(CheckBoxAttrs.FRAME_COLOR, def2);
            }
            if (this.mDefaultCheckFrameColor == def2) {
                int l2 = VThemeIconUtils.getThemeColor(this.mContext, TORVIRIA_CHECKBOX_FRAME_COLOR, def2);
                this.mDefaultCheckFrameColor = l2;
                // Only when neither the attribute nor the theme changed the frame color and high
                // text is on does the frame switch to the high-text frame resource.
                if (l2 == def2 && this.isAccessibilityHighTextEnable) {
                    this.mDefaultCheckFrameColor = ResourceUtils.getColorRes(this.mContext, ColorResIds.checkboxFrameHighText);
                }
            } else {
                this.mDefaultCheckFrameColorResId = a.getResourceId(CheckBoxAttrs.FRAME_COLOR, 0);
            }
            this.mCurrentCheckFrameColor = this.mDefaultCheckFrameColor;
            int def3 = ResourceUtils.getColorRes(this.mContext, ColorResIds.checkboxTick);
            if (a.hasValue(CheckBoxAttrs.TICK_COLOR)) {
                this.mDefaultCheckTickColor = a.getColor(CheckBoxAttrs.TICK_COLOR, def3);
            }
            if (this.mDefaultCheckTickColor == def3) {
                int l3 = VThemeIconUtils.getThemeColor(this.mContext, TORVIRIA_CHECKBOX_TICK_COLOR, def3);
                this.mDefaultCheckTickColor = l3;
            } else {
                this.mDefaultCheckTickColorResId = a.getResourceId(CheckBoxAttrs.TICK_COLOR, 0);
            }
            this.mCurrentCheckTickColor = this.mDefaultCheckTickColor;
            // Start padding is added only when the style sets no text padding, and
            // applyTextPadding itself does nothing when the text is empty.
            if (!a.hasValue(CheckBoxAttrs.TEXT_PADDING)) {
                applyTextPadding();
            }
            // Recycled after the last attribute read; nothing below may touch the array.
            a.recycle();
            // Load, then tint, then install: refreshDrawables needs the normal drawables, and
            // applySystemColor may afterwards replace the current colors through the callbacks,
            // each of which refreshes again.
            loadNormalDrawables();
            refreshDrawables();
            VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
            // Seeds the text cache so the first multi-line draw compares against the initial text.
            this.mPrevText = getText();
            logColors("after initOrFillCheckBoxDrawable");
        } else {
            LogUtils.logDebugTag(TAG, "ShowSysCheckBox_vcheckbox_ex_5.1.1.5");
            // System path: no colors, types or tints are managed; the button drawable is kept when
            // the lookup fails, and the tint list is cleared so the drawable shows its own colors.
            a.recycle();
            Drawable sysCheckBox = getSysCheckDrawable();
            if (sysCheckBox != null) {
                setButtonDrawable(sysCheckBox);
            }
            setButtonTintList(null);
            this.mCurrentDrawable = sysCheckBox;
        }
        ReflectionUtils.setViewNightModeOf(this, i);
    }

    /**
     * Replaces only the start padding; top, end and bottom keep their current values.
     */
    private void applyTextPadding() {
        if (!TextUtils.isEmpty(getText())) {
            int leftPadding = ResourceUtils.getDimensionPixelSizeRes(this.mContext, SelectionColorRes.defaultColor);
            setPaddingRelative(leftPadding, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        }
    }

    private boolean shouldShowSysCheckBox() {
        return false;
    }

    private void initDrawableRes() {
        float version = RomVersionUtils.getMergedRomVersion(this.mContext);
        String rom = RomVersionUtils.getRomName();
        if ((version > 5.0f && "vos".equalsIgnoreCase(rom)) || this.mCompatToRom == COMPAT_LATEST) {
            this.mDrawableRes = new FullSelectionStateTable();
        } else {
            this.mDrawableRes = new FullSelectionStateTable();
        }
    }

    /**
     * Loads the normal drawables from the row of the current type.
     */
    private void loadNormalDrawables() {
        int[][] resIds = this.mDrawableRes.getColorIds();
        loadNormalDrawablesByIds(resIds[this.mCurrentTypeId]);
    }

    /**
     * Both vectors load with the current style id as their theme; the disabled copies are derived
     * from the freshly loaded normals, so each reload replaces all four together.
     */
    private void loadNormalDrawablesByIds(int[] resIds) {
        Drawable checkOnNormal = SvgColorUtil.loadVectorDrawable(this.mContext, this.mCurrentStyleId, resIds[0]);
        this.mCheckOnNormal = checkOnNormal;
        this.mCheckOnDisable = SvgColorUtil.withAlpha(checkOnNormal, DRAWABLE_DISABLE_ALPHA);
        Drawable checkOffNormal = SvgColorUtil.loadVectorDrawable(this.mContext, this.mCurrentStyleId, resIds[1]);
        this.mCheckOffNormal = checkOffNormal;
        this.mCheckOffDisable = SvgColorUtil.withAlpha(checkOffNormal, DRAWABLE_DISABLE_ALPHA);
    }

    /**
     * Runs only when the button drawable is an AnimatedStateListDrawable and the animations are
     * not loaded yet; it loads the two animated vectors, tints them with the current colors and
     * adds transitions onto the installed selector instead of building a new one. Ids 1 and 2 are
     * the keyframe ids CreateAnimatedSelector gives the on-normal and off-normal drawables, so 2
     * to 1 plays the on animation and 1 to 2 the off animation.
     */
    private void loadAnimRes() {
        if (!this.mShowSysCheckBox) {
            if ((getButtonDrawable() instanceof AnimatedStateListDrawable) && this.mCheckOnAnim == null) {
                int[][] resIds = this.mDrawableRes.getColorIds();
                int i = this.mCurrentTypeId;
                loadAnimDrawablesByIds(resIds[i]);
                // The hovered and disabled flag rows tint the on animation (single and paired
                // colors), the focused and pressed rows the off animation, the same assignment
                // refreshDrawables uses.
                boolean[][] onFlags = this.mDrawableRes.getHoveredFlags();
                int i2 = this.mCurrentTypeId;
                boolean[] onTints = onFlags[i2];
                boolean[][] onPairFlags = this.mDrawableRes.getDisabledFlags();
                boolean[] onPairTints = onPairFlags[i2];
                boolean[][] offFlags = this.mDrawableRes.getFocusedFlags();
                int i3 = this.mCurrentTypeId;
                boolean[] offTints = offFlags[i3];
                boolean[][] offPairFlags = this.mDrawableRes.getPressedFlags();
                applyAnimTintMasks(onTints, onPairTints, offTints, offPairFlags[i3]);
                AnimatedStateListDrawable newDrawable = (AnimatedStateListDrawable) getButtonDrawable();
                // The casts throw if the table's ids in columns 2 and 3 are not animated vectors.
                newDrawable.addTransition(2, 1, (AnimatedVectorDrawable) this.mCheckOnAnim, false);
                newDrawable.addTransition(1, 2, (AnimatedVectorDrawable) this.mCheckOffAnim, false);
            }
            if (CHECKBOX_DEBUG) {
                LogUtils.logInfoTag(TAG, "loadAnimRes end type id:" + this.mCurrentTypeId);
            }
        }
    }

    private void loadAnimDrawablesByIds(int[] resIds) {
        this.mCheckOnAnim = SvgColorUtil.loadAnimatedVectorDrawable(this.mContext, this.mCurrentStyleId, resIds[2]);
        this.mCheckOffAnim = SvgColorUtil.loadAnimatedVectorDrawable(this.mContext, this.mCurrentStyleId, resIds[3]);
    }

    /**
     * Each of the four passes is skipped when its flags or its drawable is null, so this is
     * harmless before loadAnimRes has run, as refreshDrawables relies on.
     */
    private void applyAnimTintMasks(boolean[] onFlags, boolean[] onPairFlags, boolean[] offFlags, boolean[] offPairFlags) {
        if (onFlags != null && this.mCheckOnAnim != null) {
            applyAnimTint(this.mCheckOnAnim, onFlags);
        }
        if (onPairFlags != null && this.mCheckOnAnim != null) {
            applyAnimPairTint(this.mCheckOnAnim, onPairFlags);
        }
        if (offFlags != null && this.mCheckOffAnim != null) {
            applyAnimTint(this.mCheckOffAnim, offFlags);
        }
        if (offPairFlags != null && this.mCheckOffAnim != null) {
            applyAnimPairTint(this.mCheckOffAnim, offPairFlags);
        }
    }

    /**
     * Builds a name-to-color map from the flags: 0 background, 1 frame, 2 tick, 3 the tick stroke
     * with the tick color. Index 4 is read only with high text on and exactly five entries, so
     * four-entry rows never throw; rows shorter than four do. Example: flags {true, false, true,
     * false} give a map with the background and tick names only.
     */
    private void applyAnimTint(Drawable drawable, boolean[] tintsFlag) {
        if (tintsFlag == null) {
            return;
        }
        HashMap<String, Integer> colorTwo = new HashMap<>();
        if (tintsFlag[0]) {
            colorTwo.put(BACKGROUND_PATH_TARGET_NAME, Integer.valueOf(this.mCurrentCheckBackgroundColor));
        }
        if (tintsFlag[1]) {
            colorTwo.put(FRAME_PATH_TARGET_NAME, Integer.valueOf(this.mCurrentCheckFrameColor));
        }
        if (tintsFlag[2]) {
            colorTwo.put(TICK_PATH_TARGET_NAME, Integer.valueOf(this.mCurrentCheckTickColor));
        }
        if (tintsFlag[3]) {
            colorTwo.put(TICK_STROKE_PATH_TARGET_NAME, Integer.valueOf(this.mCurrentCheckTickColor));
        }
        if (this.isAccessibilityHighTextEnable && tintsFlag.length == 5 && tintsFlag[4]) {
            colorTwo.put(MASK_PATH_NAME, Integer.valueOf(ResourceUtils.getColorRes(this.mContext, ColorResIds.checkboxMask)));
        }
        SvgColorUtil.applyFillColorAnimated(drawable, colorTwo);
        colorTwo.clear();
    }

    /**
     * Gives each chosen target a pair of colors: background gets (background, frame), frame gets
     * (frame, background) and tick gets (tick, tick). Only the first three flags are read, and the
     * callers null-check the array first.
     */
    private void applyAnimPairTint(Drawable drawable, boolean[] tintsFlag) {
        HashMap<String, Pair<Integer, Integer>> colors2 = new HashMap<>();
        if (tintsFlag[0]) {
            colors2.put(BACKGROUND_PATH_TARGET_NAME, new Pair<>(Integer.valueOf(this.mCurrentCheckBackgroundColor), Integer.valueOf(this.mCurrentCheckFrameColor)));
        }
        if (tintsFlag[1]) {
            colors2.put(FRAME_PATH_TARGET_NAME, new Pair<>(Integer.valueOf(this.mCurrentCheckFrameColor), Integer.valueOf(this.mCurrentCheckBackgroundColor)));
        }
        if (tintsFlag[2]) {
            colors2.put(TICK_PATH_TARGET_NAME, new Pair<>(Integer.valueOf(this.mCurrentCheckTickColor), Integer.valueOf(this.mCurrentCheckTickColor)));
        }
        SvgColorUtil.applyColorToAnimatefVectorTargets(drawable, colors2);
        colors2.clear();
    }

    /**
     * The disabled copies receive the same flags as their normal drawable; each pair is skipped
     * when its normal drawable is null.
     */
    private void applyNormalTints(boolean[] onFlags, boolean[] offFlags) {
        if (onFlags != null) {
            Drawable drawable = this.mCheckOnNormal;
            if (drawable != null) {
                applyNormalTint(drawable, onFlags);
                applyNormalTint(this.mCheckOnDisable, onFlags);
            }
        }
        if (offFlags != null) {
            Drawable drawable2 = this.mCheckOffNormal;
            if (drawable2 != null) {
                applyNormalTint(drawable2, offFlags);
                applyNormalTint(this.mCheckOffDisable, offFlags);
            }
        }
    }

    /**
     * Same mapping as applyAnimTint except that index 3 targets the frame stroke with the frame
     * color, and the map goes through the static vector apply instead of the animated one.
     */
    private void applyNormalTint(Drawable drawable, boolean[] tintsFlag) {
        HashMap<String, Integer> map2tint = new HashMap<>();
        if (tintsFlag[0]) {
            map2tint.put(BACKGROUND_PATH_TARGET_NAME, Integer.valueOf(this.mCurrentCheckBackgroundColor));
        }
        if (tintsFlag[1]) {
            map2tint.put(FRAME_PATH_TARGET_NAME, Integer.valueOf(this.mCurrentCheckFrameColor));
        }
        if (tintsFlag[2]) {
            map2tint.put(TICK_PATH_TARGET_NAME, Integer.valueOf(this.mCurrentCheckTickColor));
        }
        if (tintsFlag[3]) {
            map2tint.put(FRAME_STROKE_PATH_TARGET_NAME, Integer.valueOf(this.mCurrentCheckFrameColor));
        }
        if (this.isAccessibilityHighTextEnable && tintsFlag.length == 5 && tintsFlag[4]) {
            map2tint.put(MASK_PATH_NAME, Integer.valueOf(ResourceUtils.getColorRes(this.mContext, ColorResIds.checkboxMask)));
        }
        SvgColorUtil.applyFillColorVector(drawable, map2tint);
        map2tint.clear();
    }

    /**
     * Re-tints the normal drawables and any loaded animations from the current colors, then
     * rebuilds the selector; when the animations are null the new selector has no transitions
     * until the next loadAnimRes.
     */
    private void refreshDrawables() {
        if (!this.mShowSysCheckBox) {
            boolean[][] onFlags = this.mDrawableRes.getCheckedFlags();
            int i = this.mCurrentTypeId;
            boolean[] normalOnTints = onFlags[i];
            boolean[][] offFlags = this.mDrawableRes.getIndeterminateFlags();
            applyNormalTints(normalOnTints, offFlags[i]);
            boolean[][] onFlags2 = this.mDrawableRes.getHoveredFlags();
            int i2 = this.mCurrentTypeId;
            boolean[] animOnTints = onFlags2[i2];
            boolean[][] onPairFlags = this.mDrawableRes.getDisabledFlags();
            boolean[] animOnPairTints = onPairFlags[i2];
            boolean[][] offFlags2 = this.mDrawableRes.getFocusedFlags();
            int i3 = this.mCurrentTypeId;
            boolean[] animOffTints = offFlags2[i3];
            boolean[][] offPairFlags = this.mDrawableRes.getPressedFlags();
            applyAnimTintMasks(animOnTints, animOnPairTints, animOffTints, offPairFlags[i3]);
            refreshCheckDrawable(this.mCurrentTypeId);
        }
    }

    /**
     * Hands the six cached drawables to setCheckDrawable, which builds and installs a fresh
     * selector.
     */
    private void refreshCheckDrawable(int typeId) {
        setCheckDrawable(this.mCheckOnNormal, this.mCheckOffNormal, this.mCheckOnDisable, this.mCheckOffDisable, this.mCheckOnAnim, this.mCheckOffAnim);
    }

    /**
     * Recomputes only the selected default colors under the given context, preferring a stored
     * resource id over the theme key lookup; the current colors change only through the
     * applySystemColor callbacks, which run with this view's own context. The text color reset is
     * independent of the rest.
     */
    public void resetDefaultColor(Context mContext2, boolean resetCheckBackground, boolean resetCheckFrame, boolean resetCheckTick, boolean resetText) {
        if (CHECKBOX_DEBUG && Build.VERSION.SDK_INT >= 30) {
            LogUtils.logInfoTag(TAG, "resetDefaultColor uiMode:" + mContext2.getResources().getConfiguration().uiMode + " night: " + mContext2.getResources().getConfiguration().isNightModeActive());
        }
        if (resetCheckBackground) {
            if (this.mDefaultCheckBackgroundColorResId != 0) {
                this.mDefaultCheckBackgroundColor = ResourceUtils.getColorRes(mContext2, this.mDefaultCheckBackgroundColorResId);
            } else {
                int l = VThemeIconUtils.getThemeColor(mContext2, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(mContext2));
                this.mDefaultCheckBackgroundColor = l;
            }
        }
        if (resetCheckFrame) {
            if (this.mDefaultCheckFrameColorResId != 0) {
                this.mDefaultCheckFrameColor = ResourceUtils.getColorRes(mContext2, this.mDefaultCheckFrameColorResId);
            } else {
                // With high text on, the fallback resource is the high-text frame color instead of
                // the normal one.
                int def = this.isAccessibilityHighTextEnable ? ColorResIds.checkboxFrameHighText : ColorResIds.checkboxFrame;
                this.mDefaultCheckFrameColor = VThemeIconUtils.getThemeColor(mContext2, TORVIRIA_CHECKBOX_FRAME_COLOR, ResourceUtils.getColorRes(mContext2, def));
            }
        }
        if (resetCheckTick) {
            if (this.mDefaultCheckTickColorResId != 0) {
                this.mDefaultCheckTickColor = ResourceUtils.getColorRes(mContext2, this.mDefaultCheckTickColorResId);
            } else {
                int l2 = VThemeIconUtils.getThemeColor(mContext2, TORVIRIA_CHECKBOX_TICK_COLOR, ResourceUtils.getColorRes(mContext2, ColorResIds.checkboxTick));
                this.mDefaultCheckTickColor = l2;
            }
        }
        if (resetText) {
            setTextColor(ResourceUtils.getColorRes(mContext2, ColorResIds.checkboxText));
        }
        VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
    }

    /**
     * Returns -1 on the system path, where no type row is in use.
     */
    public int getCurrentTypeId() {
        if (this.mShowSysCheckBox) {
            return -1;
        }
        return this.mCurrentTypeId;
    }

    /**
     * On API 30 and later, status 20 announces a library string, 10 the platform "checked" string
     * and 30 the platform "not_checked" string; any other status leaves the description unchanged,
     * with -1 marking that no string was found.
     */
    private void updateStateDescription(int checkStatus) {
        if (Build.VERSION.SDK_INT >= 30) {
            int id = -1;
            if (checkStatus == 20) {
                id = SelectionStyleRes.style;
            } else if (checkStatus == 10) {
                id = ResourceUtils.getIdentifierId(this.mContext, "checked", "string", "android");
            } else if (checkStatus == 30) {
                id = ResourceUtils.getIdentifierId(this.mContext, "not_checked", "string", "android");
            }
            if (id != -1) {
                String stateDescription = this.mContext.getResources().getString(id);
                setStateDescription(stateDescription);
            }
        }
    }

    /**
     * Chooses among three cases by the vertical gravity bits (mask 112): 80, 16, or anything else.
     * With text, apart from the multi-line case under 16, drawing is left to super.onDraw; without
     * text only the button drawable is drawn at the computed top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Night mode value 0 is set on the canvas before anything is drawn.
        ReflectionUtils.setCanvasNightMode(canvas, 0);
        Drawable buttonDrawable = getButtonDrawable();
        if (buttonDrawable != null) {
            int verticalGravity = getGravity() & 112;
            int buttonHeight = buttonDrawable.getIntrinsicHeight();
            int buttonWidth = buttonDrawable.getIntrinsicWidth();
            // Bottom placement: top is height minus button height, for example 60 - 48 = 12.
            if (verticalGravity == 80) {
                int drawableTop = getHeight() - buttonHeight;
                if (!TextUtils.isEmpty(getText())) {
                    super.onDraw(canvas);
                    return;
                }
                drawButtonDrawable(canvas, buttonDrawable, buttonHeight, buttonWidth, drawableTop);
                return;
            }
            if (verticalGravity == 16) {
                CharSequence textData = getText();
                // The manual path needs non-empty text, a view taller than the button and more
                // than one laid-out line.
                if (!TextUtils.isEmpty(textData) && getHeight() > buttonHeight && getLineCount() > 1) {
                    // Multi-line text: draw the button aligned with the first line and lay out the text manually
                    TextPaint textPaint = getPaint();
                    getLineBounds(0, this.lineBounds);
                    // The button is centered on the first line: line bottom 60 and button 48 give
                    // 6, then paddingTop and 1 dp are added; line bottom 40 gives -4, clamped to
                    // 0, and the top then comes from the font's ascent minus top plus paddingTop.
                    int offsetY = (this.lineBounds.bottom - buttonHeight) / 2;
                    int drawableTop2 = Math.max(offsetY, 0);
                    if (drawableTop2 == 0) {
                        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                        drawableTop2 = (fontMetrics.ascent - fontMetrics.top) + getPaddingTop();
                    } else {
                        drawableTop2 = drawableTop2 + getPaddingTop() + DensityUtils.dpToPxSystem(1.0f);
                    }
                    drawButtonDrawable(canvas, buttonDrawable, buttonHeight, buttonWidth, drawableTop2);
                    // Text width is what remains after paddings and the button, clamped at 0:
                    // width 400, paddings 16 and 16, button 48 give 320.
                    int layoutWidth = (getWidth() - getPaddingStart()) - getPaddingEnd();
                    int maxWidth = Math.max(layoutWidth - buttonWidth, 0);
                    StaticLayout staticLayout1 = this.mTextStaticLayout;
                    // The layout is rebuilt when the text, the available width or the text size
                    // changes.
                    if (staticLayout1 == null || !getText().equals(this.mPrevText) || staticLayout1.getWidth() != maxWidth || textPaint.getTextSize() != this.mPrevTextSize) {
                        CharSequence textToDraw = getText();
                        StaticLayout.Builder builder = StaticLayout.Builder.obtain(textToDraw, 0, getText().length(), textPaint, maxWidth);
                        StaticLayout layout = builder.setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier()).setIncludePad(getIncludeFontPadding()).setUseLineSpacingFromFallbacks(isFallbackLineSpacing()).setBreakStrategy(getBreakStrategy()).setHyphenationFrequency(getHyphenationFrequency()).setJustificationMode(getJustificationMode()).setMaxLines(getMaxLines()).build();
                        this.mTextStaticLayout = layout;
                        this.mPrevText = getText();
                        this.mPrevTextSize = textPaint.getTextSize();
                    }
                    // The paint color and size are copied from the view before drawing the cached
                    // layout.
                    if (this.mTextStaticLayout != null) {
                        textPaint.setColor(getCurrentTextColor());
                        textPaint.setTextSize(getTextSize());
                        int textStartX = buttonWidth;
                        // With layout direction 1 the text starts at paddingEnd, since the button
                        // sits at the right edge; otherwise it starts after the button and the
                        // start padding.
                        if (getLayoutDirection() == 1) {
                            textStartX = getPaddingEnd();
                        } else {
                            textStartX += getPaddingStart();
                        }
                        canvas.save();
                        canvas.translate(textStartX, 0.0f);
                        this.mTextStaticLayout.draw(canvas);
                        canvas.restore();
                        return;
                    }
                    return;
                }
                // Single-line or short text under gravity 16: the button is centered vertically,
                // for example (60 - 48) / 2 = 6.
                int drawableTop3 = (getHeight() - buttonHeight) / 2;
                if (!TextUtils.isEmpty(getText())) {
                    super.onDraw(canvas);
                    return;
                } else {
                    drawButtonDrawable(canvas, buttonDrawable, buttonHeight, buttonWidth, drawableTop3);
                    return;
                }
            }
            // Other gravities put the button at top 0 when there is no text.
            if (!TextUtils.isEmpty(getText())) {
                super.onDraw(canvas);
            } else {
                drawButtonDrawable(canvas, buttonDrawable, buttonHeight, buttonWidth, 0);
            }
        }
    }

    /**
     * The top is clamped at 0 and the bottom follows from the height. Only a gravity exactly equal
     * to 17 centers the button and text block horizontally: width 300, drawable 48 and text 100
     * give (300 - 48 - 100) / 2 = 76, so the drawable spans 76 to 124. The background receives the
     * same rectangle as the drawable.
     */
    private void drawButtonDrawable(Canvas canvas, Drawable drawable, int drawableHeight, int drawableWidth, int drawableTop) {
        int drawableFinalTop = Math.max(drawableTop, 0);
        int drawableFinalBottom = drawableHeight + drawableFinalTop;
        int drawableLeft = 0;
        int drawableRight = drawableWidth;
        if (getGravity() == 17) {
            float textWidth = getPaint().measureText(getText().toString());
            int paddingLR = (int) ((getWidth() - drawable.getIntrinsicWidth()) - textWidth);
            drawableLeft = paddingLR / 2;
            drawableRight = drawable.getIntrinsicWidth() + drawableLeft;
        } else {
            // With layout direction 1 the drawable sits against the right edge; otherwise it
            // starts at 0.
            int layoutDirection = getLayoutDirection();
            if (layoutDirection == 1) {
                drawableLeft = getWidth() - drawableWidth;
            } else {
                drawableLeft = 0;
            }
            if (layoutDirection == 1) {
                drawableRight = getWidth();
            } else {
                drawableRight = drawableWidth;
            }
        }
        drawable.setBounds(drawableLeft, drawableFinalTop, drawableRight, drawableFinalBottom);
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(drawableLeft, drawableFinalTop, drawableRight, drawableFinalBottom);
        }
        drawable.draw(canvas);
    }

    /**
     * When any of the four normal drawables is null, nothing is installed and mCurrentDrawable
     * keeps its old value; the animations are used only when both are non-null. The lists are
     * cleared afterwards because the selector received the drawables individually.
     */
    @SuppressLint({"RestrictedApi"})
    public void setCheckDrawable(Drawable checkOnNormal, Drawable checkOffNormal, Drawable checkOnDisable, Drawable checkOffDisable, Drawable checkOnAnim, Drawable checkOffAnim) {
        ArrayList<Drawable> drawables;
        ArrayList<Drawable> drawables2;
        AnimatedStateListDrawable animDrawable;
        ArrayList<Drawable> drawables3 = new ArrayList<>();
        ArrayList<Drawable> arrayList = new ArrayList<>();
        if (checkOffAnim != null && checkOnAnim != null) {
            arrayList.add(checkOffAnim);
            arrayList.add(checkOnAnim);
        }
        if (checkOnNormal == null || checkOffNormal == null || checkOnDisable == null || checkOffDisable == null) {
            drawables = drawables3;
            drawables2 = arrayList;
            animDrawable = null;
        } else {
            drawables3.add(checkOnNormal);
            drawables3.add(checkOffNormal);
            drawables3.add(checkOnDisable);
            drawables3.add(checkOffDisable);
            if (arrayList.isEmpty()) {
                drawables = drawables3;
                drawables2 = arrayList;
                animDrawable = CreateAnimatedSelector(drawables3, null);
            } else {
                drawables = drawables3;
                drawables2 = arrayList;
                animDrawable = CreateAnimatedSelector(drawables3, arrayList);
            }
        }
        if (animDrawable != null) {
            setButtonDrawable(animDrawable);
            setButtonTintList(null);
            this.mCurrentDrawable = animDrawable;
        }
        drawables.clear();
        drawables2.clear();
    }

    @SuppressLint({"RestrictedApi"})
    public static AnimatedStateListDrawable CreateAnimatedSelector(ArrayList<Drawable> normalDrawable, ArrayList<Drawable> animDrawable) {
        AnimatedStateListDrawable stateListDrawable = new AnimatedStateListDrawable();
        if (normalDrawable != null && !normalDrawable.isEmpty()) {
            stateListDrawable.addState(new int[]{16842910, 16842912}, normalDrawable.get(0), 1);
            stateListDrawable.addState(new int[]{16842910, -16842912}, normalDrawable.get(1), 2);
            stateListDrawable.addState(new int[]{-16842910, 16842912, -16843623}, normalDrawable.get(2));
            stateListDrawable.addState(new int[]{-16842910, -16842912, -16843623}, normalDrawable.get(3));
            stateListDrawable.addState(new int[]{-16842910, 16842912, 16842908}, normalDrawable.get(2));
            stateListDrawable.addState(new int[]{-16842910, -16842912, 16842908}, normalDrawable.get(3));
            stateListDrawable.addState(new int[]{-16842910, -16842912}, normalDrawable.get(3));
            stateListDrawable.addState(new int[]{-16842910, 16842912}, normalDrawable.get(2));
        }
        if (animDrawable != null && !animDrawable.isEmpty()) {
            stateListDrawable.addTransition(1, 2, (AnimatedVectorDrawable) animDrawable.get(0), false);
            stateListDrawable.addTransition(2, 1, (AnimatedVectorDrawable) animDrawable.get(1), false);
        }
        return stateListDrawable;
    }

    /**
     * Looks up a drawable by name in another package, trying the first name and then a fallback;
     * an identifier of 0 means not found, and the method returns null when neither resolves.
     */
    private Drawable getSysCheckDrawable() {
        int checkId = 0;
        Resources res = this.mContext.getResources();
        int resId = res.getIdentifier("minelin_btn_check_light", "drawable", "vivo");
        if (resId == 0) {
            resId = res.getIdentifier("btn_check", "drawable", "vivo");
        }
        if (resId > 0) {
            checkId = resId;
        }
        if (checkId > 0) {
            return this.mContext.getDrawable(checkId);
        }
        return null;
    }

    public int getCurrentCheckMultiStatus() {
        return this.mCurrentCheckMultiStatus;
    }

    /**
     * When neither dimension is exact (1073741824), the text is empty, no background is set and
     * the measured height exceeds the drawable's intrinsic height, the height shrinks to that
     * intrinsic value, for example 60 down to 48; the width is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode != 1073741824 && widthSpecMode != 1073741824 && this.mCurrentDrawable != null) {
            int h = this.mCurrentDrawable.getIntrinsicHeight();
            if (TextUtils.isEmpty(getText()) && getBackground() == null && getMeasuredHeight() > h) {
                setMeasuredDimension(getMeasuredWidth(), this.mCurrentDrawable.getIntrinsicHeight());
            }
        }
    }

    /**
     * Each time the view's visibility becomes 0 while it follows system color and has no custom
     * button drawable, system colors are reapplied with following forced on.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logColors("onVisibilityChanged visibility:" + visibility);
        if (!this.mShowSysCheckBox && visibility == 0 && this.mFollowSystemColor && !this.mHasCustomBtnDrawable) {
            VThemeIconUtils.applySystemColor(this.mContext, true, this);
        }
    }

    @Deprecated
    public void showDrawableSize() {
    }

    /**
     * Moves between the three-state types according to the current type, the checked state and the
     * requested status, and returns whether a combination matched; the listener is notified only
     * on a match. The status and state description are stored in every case, and toggle is
     * disabled from the first call. Types outside 0 to 5 match no case and return false.
     */
    public boolean setCheckMultiStatus(int checkStatus) {
        boolean success;
        success = false;
        this.mCurrentCheckMultiStatus = checkStatus;
        this.mSkipToggle = true;
        updateStateDescription(checkStatus);
        if (CHECKBOX_DEBUG) {
            LogUtils.logInfoTag(TAG, "setCheckMultiStatus mCurrentTypeId:" + this.mCurrentTypeId + " ischeck:" + isChecked() + " checkStatus:" + checkStatus);
        }
        switch (this.mCurrentTypeId) {
            // Example: type 0 checked with status 20 switches to type 1 and unchecks; type 0
            // unchecked with status 20 switches to type 2 and checks. Type 3 follows the same path
            // to 4 or 5.
            case 0:
            case 3:
                if (isChecked()) {
                    if (checkStatus == 20) {
                        changeCheckBoxType(this.mCurrentTypeId == 0 ? 1 : 4);
                        setChecked(false);
                        success = true;
                    } else if (checkStatus == 30) {
                        setChecked(false);
                        success = true;
                    }
                } else if (checkStatus == 10) {
                    setChecked(true);
                    success = true;
                } else if (checkStatus == 20) {
                    changeCheckBoxType(this.mCurrentTypeId == 0 ? 2 : 5);
                    setChecked(true);
                    success = true;
                }
                break;
            case 1:
            case 4:
                if (isChecked()) {
                    if (checkStatus == 20) {
                        setChecked(false);
                        success = true;
                    } else if (checkStatus == 30) {
                        changeCheckBoxType(this.mCurrentTypeId == 1 ? 0 : 3);
                        setChecked(false);
                        success = true;
                    }
                } else if (checkStatus == 10) {
                    setChecked(true);
                    success = true;
                } else if (checkStatus == 30) {
                    // After the type switch the box is checked and then unchecked, ending
                    // unchecked and firing two checked-change notifications.
                    changeCheckBoxType(this.mCurrentTypeId == 1 ? 2 : 5);
                    setChecked(true);
                    setChecked(false);
                    success = true;
                }
                break;
            case 2:
            case 5:
                if (isChecked()) {
                    if (checkStatus == 10) {
                        // After the type switch the box is unchecked and then checked, ending
                        // checked with two checked-change notifications.
                        changeCheckBoxType(this.mCurrentTypeId == 2 ? 1 : 4);
                        setChecked(false);
                        setChecked(true);
                        success = true;
                    } else if (checkStatus == 30) {
                        setChecked(false);
                        success = true;
                    }
                } else if (checkStatus == 10) {
                    changeCheckBoxType(this.mCurrentTypeId == 2 ? 0 : 3);
                    setChecked(true);
                    success = true;
                } else if (checkStatus == 20) {
                    setChecked(true);
                    success = true;
                }
                break;
        }
        if (this.mOnCheckedMultiStatusChangeListener != null && success) {
            this.mOnCheckedMultiStatusChangeListener.onStatusChanged(this, this.mCurrentCheckMultiStatus);
        }
        return success;
    }

    /**
     * Animations are attached before super.setChecked so the transition exists when the state
     * actually changes. mContext stays null until initFromAttributes runs, so calls made earlier,
     * such as from the superclass constructor, skip the load.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.mContext != null && this.mCurrentStyleId != 0 && isEnabled() && hasWindowFocus()) {
            loadAnimRes();
        }
        if (CHECKBOX_DEBUG) {
            LogUtils.logInfoTag(TAG, "setChecked:" + checked + " type:" + this.mCurrentTypeId + " text:" + ((Object) getText()) + " hasWindowFocus():" + hasWindowFocus() + " hash: " + hashCode() + " windowVisible:" + getWindowVisibility() + " visbile:" + getVisibility() + " mAllowLoadAnimWithoutFocus:" + this.mAllowLoadAnimWithoutFocus + " mCurrentCheckFrameColor:" + Integer.toHexString(this.mCurrentCheckFrameColor) + "  mDefaultCheckFrameColor:" + Integer.toHexString(this.mDefaultCheckFrameColor));
        }
        super.setChecked(checked);
    }

    /**
     * Registering a listener also disables toggle, so the checked state then changes only through
     * setChecked or setCheckMultiStatus.
     */
    public void setCheckMultiStatusChangeListener(SelectionThemeProvider.StatusChangeListener listener) {
        this.mSkipToggle = true;
        this.mOnCheckedMultiStatusChangeListener = listener;
    }

    /**
     * Nothing in this class sets mSkipToggle back to false, so once a multi-status call or
     * listener registration has happened, toggle never flips the state again.
     */
    @Override
    public void toggle() {
        if (!this.mSkipToggle) {
            super.toggle();
        }
    }

    public void allowLoadAnimWithoutFocus(boolean allow) {
        this.mAllowLoadAnimWithoutFocus = allow;
    }

    /**
     * Every caller, the platform included, sees true while loading without focus is allowed.
     */
    @Override
    public boolean hasWindowFocus() {
        return super.hasWindowFocus() || this.mAllowLoadAnimWithoutFocus;
    }

    /**
     * Stores the flag and reapplies system colors; does nothing on the system path.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        logColors("setFollowSystemColor");
        if (!this.mShowSysCheckBox) {
            this.mFollowSystemColor = followSystemColor;
            VThemeIconUtils.applySystemColor(this.mContext, followSystemColor, this);
        }
    }

    /**
     * Background and tick come from the primary palette's light tones, the frame from the neutral
     * light tone at 0.4 alpha passed through the frame hook; the drawables are re-tinted only when
     * a compared color differs.
     */
    @Override
    public void setMyDynamicColor() {
        logColors("setMyDynamicColor");
        int colorThemeBackground = VThemeIconUtils.getSystemColor(this.mContext, VThemeIconUtils.SYSTEM_PALETTE_PRIMARY, VThemeIconUtils.PRIMARY_LIGHT_TONE);
        int colorThemeTick = VThemeIconUtils.getSystemColor(this.mContext, VThemeIconUtils.SYSTEM_PALETTE_PRIMARY, VThemeIconUtils.ON_PRIMARY_LIGHT_TONE);
        int colorThemeFrame = ViewCompatHelper.colorWithAlpha(VThemeIconUtils.getSystemColor(this.mContext, VThemeIconUtils.SYSTEM_PALETTE_NEUTRAL, VThemeIconUtils.NEUTRAL_LIGHT_TONE), 0.4f);
        if (this.mCurrentCheckBackgroundColor != colorThemeBackground || this.mCurrentCheckFrameColor != colorThemeFrame || colorThemeTick != this.mDefaultCheckTickColor) {
            this.mCurrentCheckBackgroundColor = colorThemeBackground;
            this.mCurrentCheckFrameColor = getCurrentCheckFrameColor(colorThemeFrame);
            this.mCurrentCheckTickColor = colorThemeTick;
            refreshDrawables();
        }
    }

    /**
     * Same as the light variant but with the dark tones of each palette.
     */
    @Override
    public void setMyDynamicColorNightMode() {
        logColors("setMyDynamicColorNightMode");
        int colorThemeBackground = VThemeIconUtils.getSystemColor(this.mContext, VThemeIconUtils.SYSTEM_PALETTE_PRIMARY, VThemeIconUtils.PRIMARY_DARK_TONE);
        int colorThemeTick = VThemeIconUtils.getSystemColor(this.mContext, VThemeIconUtils.SYSTEM_PALETTE_PRIMARY, VThemeIconUtils.ON_PRIMARY_DARK_TONE);
        int colorThemeFrame = ViewCompatHelper.colorWithAlpha(VThemeIconUtils.getSystemColor(this.mContext, VThemeIconUtils.SYSTEM_PALETTE_NEUTRAL, VThemeIconUtils.NEUTRAL_DARK_TONE), 0.4f);
        if (this.mCurrentCheckBackgroundColor != colorThemeBackground || this.mCurrentCheckFrameColor != colorThemeFrame || colorThemeTick != this.mDefaultCheckTickColor) {
            this.mCurrentCheckBackgroundColor = colorThemeBackground;
            this.mCurrentCheckFrameColor = getCurrentCheckFrameColor(colorThemeFrame);
            this.mCurrentCheckTickColor = colorThemeTick;
            refreshDrawables();
        }
    }

    /**
     * Copies the default colors into the current ones and re-tints only when at least one of the
     * three differs.
     */
    @Override
    public void setViewDefaultColor() {
        logColors("setViewDefaultColor");
        if (this.mCurrentCheckBackgroundColor != this.mDefaultCheckBackgroundColor || this.mCurrentCheckFrameColor != this.mDefaultCheckFrameColor || this.mCurrentCheckTickColor != this.mDefaultCheckTickColor) {
            this.mCurrentCheckBackgroundColor = this.mDefaultCheckBackgroundColor;
            this.mCurrentCheckFrameColor = getCurrentCheckFrameColor(this.mDefaultCheckFrameColor);
            this.mCurrentCheckTickColor = this.mDefaultCheckTickColor;
            refreshDrawables();
        }
    }

    /**
     * These setters change only the default colors; the painted colors follow through the
     * applySystemColor callbacks. They do nothing on the system path.
     */
    public void setCheckFrameColor(int frameColor) {
        if (!this.mShowSysCheckBox) {
            this.mDefaultCheckFrameColor = frameColor;
            VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
        }
    }

    public void setCheckBackgroundColor(int backgroundColor) {
        logColors("setCheckBackgroundColor");
        if (!this.mShowSysCheckBox) {
            this.mDefaultCheckBackgroundColor = backgroundColor;
            VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
        }
    }

    public void setCheckTickColor(int tickColor) {
        if (!this.mShowSysCheckBox) {
            this.mDefaultCheckTickColor = tickColor;
            VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
        }
    }

    public void setCheckBackgroundAndFrameColor(int backgroundColor, int frameColor) {
        logColors("setCheckBackgroundAndFrameColor");
        if (!this.mShowSysCheckBox) {
            this.mDefaultCheckBackgroundColor = backgroundColor;
            this.mDefaultCheckFrameColor = frameColor;
            VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
        }
    }

    public void setCheckBackgroundAndTickColor(int backgroundColor, int tickColor) {
        logColors("setCheckBackgroundAndTickColor");
        if (!this.mShowSysCheckBox) {
            this.mDefaultCheckBackgroundColor = backgroundColor;
            this.mDefaultCheckTickColor = tickColor;
            VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
        }
    }

    public void setCheckBackgroundFrameTickColor(int backgroundColor, int frameColor, int tickColor) {
        logColors("setCheckBackgroundFrameTickColor");
        if (!this.mShowSysCheckBox) {
            this.mDefaultCheckBackgroundColor = backgroundColor;
            this.mDefaultCheckFrameColor = frameColor;
            this.mDefaultCheckTickColor = tickColor;
            VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
        }
    }

    /**
     * Reads the three colors from the given theme; any attribute the theme lacks keeps its
     * existing default, and the result is applied through applySystemColor like the other setters.
     */
    @Deprecated
    @SuppressLint({"RestrictedApi"})
    public void changeCheckBoxColor(Context context, int themeid, int checkBoxStyleId) {
        if (!this.mShowSysCheckBox) {
            TypedArray a = context.obtainStyledAttributes(null, CheckBoxAttrs.STYLEABLE, 0, themeid);
            if (a.hasValue(CheckBoxAttrs.BACKGROUND_COLOR)) {
                this.mDefaultCheckBackgroundColor = a.getColor(CheckBoxAttrs.BACKGROUND_COLOR, this.mDefaultCheckBackgroundColor);
            }
            if (a.hasValue(CheckBoxAttrs.FRAME_COLOR)) {
                this.mDefaultCheckFrameColor = a.getColor(CheckBoxAttrs.FRAME_COLOR, this.mDefaultCheckFrameColor);
            }
            if (a.hasValue(CheckBoxAttrs.TICK_COLOR)) {
                this.mDefaultCheckTickColor = a.getColor(CheckBoxAttrs.TICK_COLOR, this.mDefaultCheckTickColor);
            }
            a.recycle();
            VThemeIconUtils.applySystemColor(this.mContext, this.mFollowSystemColor, this);
        }
    }

    /**
     * Does nothing for the same type. Otherwise it reloads the normal drawables for the new row
     * and drops the animations so loadAnimRes reloads them from that row, then rebuilds a selector
     * without transitions.
     */
    public void changeCheckBoxType(int typeId) {
        if (!this.mShowSysCheckBox && this.mCurrentTypeId != typeId) {
            this.mCurrentTypeId = typeId;
            loadNormalDrawables();
            this.mCheckOnAnim = null;
            this.mCheckOffAnim = null;
            refreshDrawables();
        }
    }

    public void disableAccessibilityNodeInfo(boolean disable) {
        this.mDisableAccessibility = disable;
    }

    /**
     * Logs all current and default colors in hex with the text and type id, only when debug
     * logging is on.
     */
    private void logColors(String method) {
        if (CHECKBOX_DEBUG) {
            LogUtils.logInfoTag(TAG, method + " mCurrentCheckBackgroundColor:" + Integer.toHexString(this.mCurrentCheckBackgroundColor) + " mDefaultCheckBackgroundColor:" + Integer.toHexString(this.mDefaultCheckBackgroundColor) + " mCurrentCheckFrameColor:" + Integer.toHexString(this.mCurrentCheckFrameColor) + " mDefaultCheckFrameColor:" + Integer.toHexString(this.mDefaultCheckFrameColor) + " mCurrentCheckTickColor:" + Integer.toHexString(this.mCurrentCheckTickColor) + " mDefaultCheckTickColor:" + Integer.toHexString(this.mDefaultCheckTickColor) + " mFollowSystemColor:" + this.mFollowSystemColor + " text:" + ((Object) getText()) + " hash:" + hashCode() + " typeId:" + this.mCurrentTypeId);
        }
    }
}
