/*
 * Abstract ViewGroup base for a list row that holds the title, subtitle, summary, icon, badge,
 * loading and trailing widget views. Subclasses create and place those views through initLayout,
 * ensureSummaryView, refreshContentLayout and applyFollowSystemColor. The constructor resolves the
 * context, reads dimensions and the night-mode bits, and only then calls initLayout, so the
 * subclass views exist before any setter runs. The trailing slot holds one of four kinds chosen by
 * switchWidgetView: none, arrow, switch or custom. Only the chosen view is made visible, and
 * getWidgetWidth reports its measured width plus spacing for layout. Enabled state is pushed down
 * to every child view that has been created, and a night-mode change recolors the visible texts
 * and the arrow.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.resmap.ResMapManager;

import app.display.util.LogUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;

/**
 * @Description 列表抽象类，负责布局和管理
 */
public abstract class BaseListItemView extends ViewGroup implements ListItemActions {

    /**
     * These are static and shared by all instances, and every constructor overwrites both from
     * resources, so they hold the values read by the most recently built item.
     */
    public static int listPaddingSmall;
    public static int listPaddingLarge;
    protected static final boolean DEBUG = LogUtils.debugEnabled;
    /**
     * Static, so every constructor recomputes it and all items read one value. It is true only
     * when the merged ROM version is above 5.0 and the ROM name equals "vos", ignoring case.
     */
    protected static boolean isVosRom = false;
    /**
     * 图标View
     */
    protected ImageView iconView;

    /**
     * 标题的View
     */
    protected TextView titleView;

    /**
     * 副标题的View
     */
    protected TextView subtitleView;

    /**
     * 徽章View
     */
    protected ImageView badgeView;

    /**
     * Never created in this class; setEnabled only dims it once a subclass has assigned it.
     */
    protected ProgressBar loadingView;
    /**
     * 摘要/内容的View
     */
    protected TextView summaryView;
    /**
     * 列表Item右侧的自定义widget view
     */
    protected View customWidgetView;
    /**
     * Assigned by subclasses. switchWidgetView shows it only for type 2, and refreshTextColors
     * reloads its drawable from arrowDrawableRes.
     */
    protected ImageView arrowView;
    /**
     * Stays null until ensureSwitchView creates it the first time type 3 is chosen.
     */
    protected View switchView;
    // 右侧控件类型：1 无，2 箭头，3 开关，4 自定义
    protected int widgetType = 1;
    /**
     * The context returned by ResMapManager.byRomVer in the constructor; every resource lookup in
     * this class goes through it.
     */
    protected Context context;
    /**
     * The last text passed to setSummary, stored whether or not any view exists.
     */
    protected CharSequence summaryText;
    protected int offset = 0;
    protected int widgetSpacing;// 与右侧控件间距
    protected int marginStart;
    protected int marginEnd;
    protected int iconSpacing;// 与图标间距
    protected int arrowDrawableRes;
    protected int gapSize;
    protected int titleColorResId;
    protected int subtitleColorResId;
    protected int summaryColorResId;
    /**
     * Holds only the night-mode bits of the configuration's uiMode, and is -1 until the
     * constructor reads them. onConfigurationChanged compares against it to detect a day/night
     * switch.
     */
    protected int uiMode = -1;
    /**
     * Defaults to whether system colors are supported. setFollowSystemColor changes it and
     * forwards it to subclasses and to the switch.
     */
    protected boolean followSystemColor = VThemeIconUtils.isSystemColorSupported();

    protected int defaultPadding;
    /**
     * When true, setEnabled and switchWidgetView also fade the custom widget with the disabled
     * alpha; when false, only its enabled flag changes.
     */
    protected boolean dimCustomWidget = true;
    private final int baseHeight = ListDrawableRes.baseHeight;
    private final int baseWidth = ListDrawableRes.baseWidth;
    /**
     * When true, onConfigurationChanged still records the new mode but skips refreshTextColors.
     */
    private boolean suppressColorRefresh = false;

    /**
     * Inflates the layout resource and installs the result as the custom widget (type 4); if
     * inflation yields null, nothing changes.
     */
    public void setCustomWidgetView(int res) {
        inflateCustomWidget(4, res);
    }

    /**
     * 自定义右侧控件，要求必须提供一个View
     *
     * @param view 自定义控件
     */
    public void setCustomWidgetView(View view) {
        // Passing a null view throws IllegalArgumentException inside switchWidgetView.
        switchWidgetView(4, view);
    }

    /**
     * Order matters here. The resolved context must be stored before any resource read, and
     * loadDimens runs before initLayout, so the margins and spacing are already filled when the
     * subclass builds its views.
     */
    public BaseListItemView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = ResMapManager.byRomVer(context);

        // Masking keeps only the night bits, so later comparisons ignore every other uiMode
        // change.
        uiMode = this.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        defaultPadding = ResourceUtils.getDimensionPixelSizeRes(this.context, ListDimenRes.defaultPadding);
        listPaddingSmall = ResourceUtils.getDimensionPixelSizeRes(this.context, ListDimenRes.listPaddingSmall);
        listPaddingLarge = ResourceUtils.getDimensionPixelSizeRes(this.context, ListDimenRes.listPaddingLarge);
        float romVersion = RomVersionUtils.getMergedRomVersion(this.context);
        String rom_name = RomVersionUtils.getRomName();
        if (romVersion > 5.0f && "vos".equalsIgnoreCase(rom_name)) {
            isVosRom = true;
        } else {
            isVosRom = false;
        }
        offset = 0;
        iconSpacing = ResourceUtils.getDimensionPixelSizeRes(this.context, ListDimenRes.iconSpacing);
        gapSize = ResourceUtils.getDimensionPixelSizeRes(this.context, ListDimenRes.gapSize);
        loadDimens();
        initLayout();
        ReflectionUtils.setViewNightModeOf(this, 0);
        LogUtils.logDebugTag("VListBase", "vlistitem_ex_5.0.1.4");
    }

    /**
     * 贴上自定义 {@link #customWidgetView}
     */
    private void attachCustomView(int id) {
        // The view is first detached from any current parent, because addView rejects a child that
        // already has one. It keeps its own layout params when present and falls back to default
        // ones otherwise.
        if (customWidgetView == null) return;
        if (customWidgetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customWidgetView.getParent()).removeView(customWidgetView);
        }

        customWidgetView.setId(id);
        final ViewGroup.LayoutParams lp = customWidgetView.getLayoutParams() != null
                ? customWidgetView.getLayoutParams()
                : generateDefaultLayoutParams();
        addView(customWidgetView, lp);
    }

    /**
     * 确认切换按钮，只在需要的时候初始化（懒加载）
     */
    private void ensureSwitchView() {
        // The switch is created once. It copies this item's disabled state and color mode and
        // starts GONE, leaving switchWidgetView to make it visible.
        if (switchView == null) {
            switchView = ListItemWidgets.createLoadingSwitch(context);
            if (!isEnabled()) {
                switchView.setEnabled(false);
            }
            ListItemWidgets.setLoadingState(switchView, followSystemColor);
            switchView.setId(ListIdRes.switchWidget);
            switchView.setVisibility(GONE);
            final ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(switchView, lp);
        }
    }


    /**
     * Returns false for any context.
     */
    public static boolean isStyleSupported(Context context) {
        return false;
    }

    /**
     * Reads the three margins directly from resources; setMarginStart, setMarginEnd and
     * setMarginStartAndEnd later override them.
     */
    private void loadDimens() {
        marginStart = context.getResources().getDimensionPixelOffset(ListDimenRes.marginStart);
        marginEnd = context.getResources().getDimensionPixelOffset(ListDimenRes.marginEnd);
        widgetSpacing = context.getResources().getDimensionPixelOffset(ListDimenRes.widgetSpacing);
    }

    /**
     * Reapplies the stored color ids and the arrow drawable, resolving them again through the
     * context. Views that are null or not VISIBLE are skipped.
     */
    private void refreshTextColors() {
        if (titleView != null && titleView.getVisibility() == VISIBLE)
            titleView.setTextColor(ResourceUtils.getColorRes(context, titleColorResId));
        if (subtitleView != null && subtitleView.getVisibility() == VISIBLE)
            subtitleView.setTextColor(ResourceUtils.getColorRes(context, subtitleColorResId));
        if (summaryView != null && summaryView.getVisibility() == VISIBLE)
            summaryView.setTextColor(ResourceUtils.getColorRes(context, summaryColorResId));
        if (arrowView != null && arrowView.getVisibility() == VISIBLE)
            arrowView.setImageDrawable(ResourceUtils.getDrawableRes(context, arrowDrawableRes));
    }

    /**
     * A disabled view gets alpha 0.4 in night mode and 0.3 in day mode; an enabled view is fully
     * opaque in both.
     */
    private void applyEnabledAlpha(View view, boolean enabled) {
        view.setAlpha(VThemeIconUtils.isNightMode(context) ? (enabled ? 1.0f : 0.4f) : (enabled ? 1.0f : 0.3f));
    }

    /**
     * 懒加载图片View
     */
    protected void ensureBadgeView() {
    }

    public ImageView getArrowView() {
        return arrowView;
    }

    /**
     * The subclass hook runs first so it can create the badge; with the empty default hook, the
     * result may be null.
     */
    public ImageView getBadgeView() {
        ensureBadgeView();
        return badgeView;
    }

    public View getCustomWidget() {
        return customWidgetView;
    }

    /**
     * Same lazy pattern as getBadgeView: the hook runs first and may leave the view null.
     */
    public ImageView getIconView() {
        ensureIconView();
        return iconView;
    }

    public TextView getSubtitleView() {
        ensureSubtitleView();
        return subtitleView;
    }

    public TextView getSummaryView() {
        ensureSummaryView();
        return summaryView;
    }

    /**
     * No lazy hook here; returns whatever initLayout assigned.
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Gives the width the trailing widget takes from the content area. An arrow or custom view
     * adds marginEnd to its measured width, and the switch adds widgetSpacing. A widget that is
     * none, missing or GONE counts as 0. Example: a 48px switch with widgetSpacing 16 reports 64.
     * The result is only meaningful after the widget has been measured.
     */
    protected int getWidgetWidth() {
        switch (widgetType) {
            case 2:
                return arrowView == null || arrowView.getVisibility() == View.GONE ? 0
                        : arrowView.getMeasuredWidth() + marginEnd;
            case 4:
                return customWidgetView == null || customWidgetView.getVisibility() == View.GONE ? 0
                        : customWidgetView.getMeasuredWidth() + marginEnd;
            case 3:
                return switchView == null || switchView.getVisibility() == View.GONE ? 0
                        : switchView.getMeasuredWidth() + widgetSpacing;
            case 1:
            default:
                return 0;
        }
    }

    /**
     * 懒加载图标
     */
    protected void ensureIconView() {
    }

    /**
     * 懒加载副标题
     */
    protected void ensureSubtitleView() {
    }

    /**
     * 懒加载摘要/内容
     */
    protected abstract void ensureSummaryView();

    public boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * 测量child，child的宽高为match_parent时按本View已测量的尺寸计算
     */
    protected void measureChildView(View child, int parentWidthMeasureSpec,
                                    int parentHeightMeasureSpec) {
        // Unlike plain measureChild, MATCH_PARENT resolves against this view's own measured size
        // minus padding. This view's measured dimension must therefore be set first; otherwise the
        // previous or zero size is used.
        final ViewGroup.LayoutParams lp = child.getLayoutParams();

        int childWidthMeasureSpec;
        int childHeightMeasureSpec;

        // Example: a measured width of 360 with 16px padding on each side gives an EXACTLY spec of
        // 328. The max keeps large padding from producing a negative size.
        if (lp.width == LayoutParams.MATCH_PARENT) {
            final int width =
                    Math.max(0, getMeasuredWidth() - getPaddingLeft()
                            - getPaddingRight());

            childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            // Every other width follows the normal ViewGroup rules against the parent spec minus
            // horizontal padding.
            childWidthMeasureSpec =
                    getChildMeasureSpec(parentWidthMeasureSpec,
                            getPaddingLeft() + getPaddingRight(), lp.width);
        }

        if (lp.height == LayoutParams.MATCH_PARENT) {
            final int height =
                    Math.max(0, getMeasuredHeight() - getPaddingTop()
                            - getPaddingBottom());

            // A zero height falls back to UNSPECIFIED, so the child picks its own height instead
            // of being forced to 0.
            childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(height,
                            height == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        } else {
            childHeightMeasureSpec =
                    getChildMeasureSpec(parentHeightMeasureSpec,
                            getPaddingTop() + getPaddingBottom(), lp.height);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * 初始化Layout
     */
    protected abstract void initLayout();

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bits are compared, so other configuration changes trigger no recolor.
        int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // 只在夜间模式变化时刷新颜色
        if (uiMode != newUiMode) {
            uiMode = newUiMode;
            if (!suppressColorRefresh) {
                refreshTextColors();
            }
        }
    }

    /**
     * Caps the width at the given value but leaves the height unconstrained, so wrapped text
     * reports its full height.
     */
    protected void measureTextAtMost(TextView textView, int width) {
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
    }

    /**
     * Estimates the needed width as the raw text advance plus the left and right compound
     * drawables, each with the drawable padding. Top and bottom drawables and the view padding are
     * not counted. Example: 100px of text, a 24px left icon and padding 8 give 132.
     */
    protected float getTextWidthWithDrawables(TextView textView) {
        Paint paint = textView.getPaint();
        float widthSize = paint.measureText(textView.getText().toString());
        Drawable[] drawables = textView.getCompoundDrawables();
        int drawablePadding = textView.getCompoundDrawablePadding();
        if (drawables[0] != null) {
            widthSize += drawables[0].getIntrinsicWidth() + drawablePadding;
        }
        if (drawables[2] != null) {
            widthSize += drawables[2].getIntrinsicWidth() + drawablePadding;
        }
        return widthSize;
    }

    /**
     * 设置指定View的启用状态，并同步更新透明度
     *
     * @param view    目标View
     * @param enabled 是否启用
     */
    protected void setViewEnabled(View view, boolean enabled) {
        // Null views are skipped, so this can be called on views a subclass never created.
        if (view != null) {
            applyEnabledAlpha(view, enabled);
            view.setEnabled(enabled);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The switch only has its enabled flag toggled and gets no alpha change. The custom widget
        // is faded only when dimCustomWidget is true.
        super.setEnabled(enabled);
        // 对列表项各组成部分分别设置enabled
        setViewEnabled(titleView, enabled);
        setViewEnabled(subtitleView, enabled);
        setViewEnabled(summaryView, enabled);
        setViewEnabled(iconView, enabled);
        setViewEnabled(badgeView, enabled);
        setViewEnabled(loadingView, enabled);
        setViewEnabled(arrowView, enabled);
        if (switchView != null) {
            switchView.setEnabled(enabled);
        }
        if (customWidgetView != null) {
            if (dimCustomWidget) {
                applyEnabledAlpha(customWidgetView, enabled);
            }
            customWidgetView.setEnabled(enabled);
        }
    }


    /**
     * Acts only on a real change. Subclasses recolor through applyFollowSystemColor and an
     * existing switch receives the new mode; a switch created later reads the field in
     * ensureSwitchView.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (this.followSystemColor != followSystemColor) {
            this.followSystemColor = followSystemColor;
            applyFollowSystemColor();
            if (switchView != null) {
                ListItemWidgets.setLoadingState(switchView, this.followSystemColor);
            }
        }
    }

    /**
     * 设置文本设置系统颜色
     */
    protected abstract void applyFollowSystemColor();

    /**
     * 设置列表普通显示状态的边距
     *
     * @param marginEnd 右Margin
     */
    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
        // widgetSpacing is derived as the new margin minus the widgetEndInset dimension, so the
        // switch gap follows the end margin. requestLayout then re-runs measurement with the new
        // values.
        this.widgetSpacing = marginEnd - ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.widgetEndInset);
        requestLayout();
    }

    /**
     * 设置列表普通显示状态的边距
     *
     * @param marginStart 左Margin
     */
    public void setMarginStart(int marginStart) {
        this.marginStart = marginStart;
        requestLayout();
    }

    /**
     * 设置列表普通显示状态的边距
     *
     * @param margin 左右Margin
     */
    public void setMarginStartAndEnd(int margin) {
        this.marginStart = margin;
        this.marginEnd = margin;
        // Uses the same widgetSpacing derivation as setMarginEnd.
        this.widgetSpacing = margin - ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.widgetEndInset);
        requestLayout();
    }

    public void setSubTitleColorResId(int resId) {
        // When the subtitle view has not been created, the call only logs in debug builds and the
        // id is not stored, so refreshTextColors keeps the old one.
        if (subtitleView == null) {
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "setSubTitleColorResId mSubtitleView is null");
            }
            return;
        }
        this.subtitleColorResId = resId;
        subtitleView.setTextColor(ResourceUtils.getColorStateListRes(context, resId));
    }

    /**
     * A non-empty summary first creates the summary and subtitle views through the subclass hooks.
     * An empty or null summary hides an existing summary view and leaves the subtitle untouched.
     * When the summary is non-empty and a subtitle view exists, the same text is also written to
     * the subtitle and refreshContentLayout runs.
     */
    public void setSummary(CharSequence summary) {
        if (!TextUtils.isEmpty(summary)) {
            ensureSummaryView();
        }
        if (!TextUtils.isEmpty(summary)) {
            ensureSubtitleView();
        }
        if (summaryView != null) {
            summaryView.setVisibility(TextUtils.isEmpty(summary)
                    ? GONE
                    : VISIBLE);
            summaryView.setText(summary);
        }
        summaryText = summary;
        if (subtitleView != null && !TextUtils.isEmpty(summary)) {
            subtitleView.setVisibility(TextUtils.isEmpty(summaryText)
                    ? GONE
                    : VISIBLE);
            subtitleView.setText(summaryText);
            refreshContentLayout();
        }
    }

    public void setSummaryColorResId(int resId) {
        if (summaryView != null) {
            summaryColorResId = resId;
            summaryView.setTextColor(ResourceUtils.getColorStateListRes(context, resId));
        } else {
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "setSummaryColorResId mSummaryView is null");
            }
        }
    }

    /**
     * Relies on initLayout having created titleView. An empty or null title hides it, and
     * refreshContentLayout then lets the subclass re-place content.
     */
    public void setTitle(CharSequence title) {
        titleView.setVisibility(TextUtils.isEmpty(title)
                ? GONE
                : VISIBLE);
        titleView.setText(title);
        refreshContentLayout();
    }

    public void setTitleColorResId(int resId) {
        if (titleView != null) {
            this.titleColorResId = resId;
            // An id of -1, the value ListItemWidgets.getUnsetId returns, is stored but leaves the
            // current color in place.
            if (resId != -1) {
                titleView.setTextColor(ResourceUtils.getColorStateListRes(context, resId));
            }
        } else {
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "setTitleColorResId mTitleView is null");
            }
        }

    }

    /**
     * 设置列表的右侧widget样式
     *
     * @param widgetType 样式类型：1 无，2 箭头，3 开关
     */
    public void setWidgetType(int widgetType) {
        // Type 4 is rejected because this path has no view to attach; setCustomWidgetView supplies
        // one.
        if (widgetType == 4) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }
        switchWidgetView(widgetType, null);
    }

    public void inflateCustomWidget(int type, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because it is inflated without a parent, no layout params are generated from the XML
        // root, so attachCustomView uses default params.
        View customView = inflater.inflate(layoutId, null);
        if (customView == null) return;
        switchWidgetView(type, customView);

    }

    /**
     * 切换控件View，同时可以定义
     *
     * @param widgetType 类型：1 无，2 箭头，3 开关，4 自定义
     * @param customView 类型为4时必须提供
     */
    public void switchWidgetView(int widgetType, View customView) {
        // Switches the trailing slot to the given type, attaching the custom view for type 4, then
        // shows only that type's view and hides the rest.
        if (widgetType == 4 && customView == null) {
            throw new IllegalArgumentException("custom view can't be null");
        }

        // Re-selecting the same built-in type does nothing, but type 4 always runs so that a new
        // custom view can replace the old one.
        if (this.widgetType == widgetType && widgetType != 4) return;
        this.widgetType = widgetType;

        // Everything starts GONE and only the chosen type's view becomes VISIBLE below, so at most
        // one trailing widget shows.
        int switchVisibility = View.GONE;
        int arrowVisibility = View.GONE;
        int customVisibility = View.GONE;
        switch (widgetType) {
            case 1: {
                break;
            }
            case 2: {
                arrowVisibility = View.VISIBLE;
                break;
            }
            case 3: {
                ensureSwitchView();
                switchVisibility = View.VISIBLE;
                break;
            }
            case 4: {
                customVisibility = View.VISIBLE;
                // The previous custom view is removed from its parent before the reference is
                // replaced, so it does not stay attached unreferenced.
                if (this.customWidgetView != null && this.customWidgetView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.customWidgetView.getParent()).removeView(this.customWidgetView);
                }
                this.customWidgetView = customView;
                // A newly supplied view takes on this item's disabled state, because setEnabled
                // only reached the views that existed at that time.
                if (!isEnabled()) {
                    if (dimCustomWidget) {
                        applyEnabledAlpha(this.customWidgetView, false);
                    }
                    this.customWidgetView.setEnabled(false);
                }
                // Keeps the view's own id if it has one; otherwise it assigns the shared
                // customWidget id.
                attachCustomView(this.customWidgetView.getId() != View.NO_ID
                        ? this.customWidgetView.getId()
                        : ListIdRes.customWidget);
                break;
            }
            default:
                break;
        }
        // Each view changes visibility only if it exists, so choosing type 2 with no arrow view
        // shows nothing.
        if (switchView != null) {
            switchView.setVisibility(switchVisibility);
        }
        if (arrowView != null) {
            arrowView.setVisibility(arrowVisibility);
        }
        if (customWidgetView != null) {
            customWidgetView.setVisibility(customVisibility);
        }
    }

    /**
     * 由子类实现，在标题或摘要变更后调用，
     * 用于需要在内容变更后刷新布局的情况
     */
    protected abstract void refreshContentLayout();
}
