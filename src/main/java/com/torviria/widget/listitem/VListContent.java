/*
 * Lays out one list row: an optional icon at the start, a title with an optional subtitle stacked
 * under it, and at the end an optional summary followed by an arrow, switch or custom widget.
 * onMeasure measures the visible children and works out how much width is left for text.
 * distributeTextWidth splits that width between the start text column and the summary, and
 * updateMinHeight then derives the vertical padding and a minimum height. onLayout places the
 * end-side views first, so the subtitle can be clamped against their final edges. The icon and
 * subtitle are created on demand, this class creates no badge or summary view, and text colors
 * follow the system theme through applyFollowSystemColor.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;

import app.display.util.FontUtils;
import app.display.util.LogUtils;
import app.display.util.ResourceUtils;
import app.vclick.VClickDrawable;

public class VListContent extends BaseListItemView {
    /**
     * Kept after setClickBackground so onConfigurationChanged can register it again for color
     * updates; null until a click background is enabled.
     */
    private VClickDrawable backgroundDrawable;
    /**
     * When true, onMeasure compares the measured height with fixItemHeight instead of leaving the
     * height as measured.
     */
    private boolean disableHeightAdjust = false;//禁止调整高度
    /**
     * The target height onMeasure uses while disableHeightAdjust is set.
     */
    private int fixItemHeight = 0;//固定高度
    /**
     * When true, updateMinHeight still computes a minimum height but leaves the view's top and
     * bottom padding as they are.
     */
    private boolean fixedPadding = false; //是否固定 padding
    /**
     * When true, updateMinHeight computes its candidate heights but never passes them to
     * setMinimumHeight.
     */
    private boolean disableMinHeight = false;//禁用最小高度规则
    /**
     * Field initializers run only after the superclass constructor returns, so these three pixel
     * sizes come from the inherited context field. Large is used for two-line or multi-line rows,
     * medium for single-line rows.
     */
    private int paddingLarge = context.getResources().getDimensionPixelSize(ListDimenRes.paddingLarge);
    private int paddingMedium = context.getResources().getDimensionPixelSize(ListDimenRes.paddingMedium);
    private int paddingSmall = context.getResources().getDimensionPixelSize(ListDimenRes.paddingSmall);
    /**
     * The minimum-height floor for a row that shows both a title and a subtitle. It is the same
     * value as paddingSmall.
     */
    private int paddingOneLine = paddingSmall;

    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * defStyleRes goes to the superclass, but the attributes here are read with 0 as the default
     * style resource. Attributes that are absent leave the lazily created views untouched.
     */
    public VListContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, ListStyleable.attrs, defStyleAttr, 0);
        if (a.hasValue(ListStyleable.icon)) {
            int iconRes = a.getResourceId(ListStyleable.icon, 0);
            setIcon(ResourceUtils.getDrawableRes(this.context, iconRes));
        }
        if (a.hasValue(ListStyleable.iconSize)) {
            // The size is read as a plain int in dp. Values of zero or below are ignored, so the
            // icon keeps its default layout params.
            int iconSize = a.getInt(ListStyleable.iconSize, -1);
            if (iconSize > 0) {
                setIconSize(iconSize);
            }
        }
        if (a.hasValue(ListStyleable.title)) {
            setTitle(a.getText(ListStyleable.title));
        }
        if (a.hasValue(ListStyleable.subtitle)) {
            setSubtitle(a.getText(ListStyleable.subtitle));
        }
        // setBadgeVisible is overridden below as a no-op, so the badge attribute is read but has
        // no effect on this view.
        setBadgeVisible(a.getBoolean(ListStyleable.badge, false));
        if (a.hasValue(ListStyleable.summary)) {
            // setSubtitle reads summaryText at the moment it is called, and the summary attribute
            // is applied only after it.
            setSummary(a.getText(ListStyleable.summary));
        }
        if (a.hasValue(ListStyleable.widgetType)) {
            int type = a.getInt(ListStyleable.widgetType, 1);
            // Type 4 takes a layout resource and inflates it as the custom widget, and nothing
            // happens if widgetLayout is missing. Every other type goes to setWidgetType. The
            // fallback 1 is never used, because hasValue was already checked.
            if (type == 4) {
                if (a.hasValue(ListStyleable.widgetLayout)) {
                    int rid = a.getResourceId(ListStyleable.widgetLayout, 0);
                    inflateCustomWidget(type, rid);
                }
            } else {
                setWidgetType(type);
            }
        }
        // Both this and the color below can run. The colored drawable from the second call then
        // replaces the default one made here.
        if (a.hasValue(ListStyleable.clickable) && a.getBoolean(ListStyleable.clickable, false)) {
            enableClickBackground();
        }
        if (a.hasValue(ListStyleable.clickBackgroundColor)) {
            // Color.WHITE is the int -1, and setClickBackground treats -1 as "use the default
            // drawable". A white attribute therefore produces the same result as plain clickable.
            setClickBackground(a.getColor(ListStyleable.clickBackgroundColor, Color.WHITE));
        }
        a.recycle();
    }

    /**
     * Chooses the row's vertical padding and minimum height from the heights measured in
     * distributeTextWidth, so it must run after that method. The minimum height is the largest of
     * a floor and each visible child's measured height plus padding on both sides. Example: with
     * title 50 px, subtitle 40 px and padding 24 px, the title-plus-subtitle candidate is 50 + 40
     * + 24 + 24 = 138.
     */
    private void updateMinHeight(int availableWidth, int leftTextWidth, int summaryWidth, int titleViewWidth) {
        int defMinHeight = 0;
        int paddingTopBottom;
        boolean hasMultiLine;
        // A title with a subtitle always gets the large padding, because the stacked pair counts
        // as a two-line row.
        if (subtitleView != null && subtitleView.getVisibility() == View.VISIBLE && titleView.getVisibility() == View.VISIBLE) {
            //判断副标题是否可见，以及标题是否也可见
            defMinHeight = paddingOneLine;
            paddingTopBottom = paddingLarge;
        } else {
            defMinHeight = paddingSmall;
            // A line counts as wrapped when its full text width exceeds the max width that
            // distributeTextWidth just gave it. For example, a 700 px title capped at 500 px wraps
            // and gets paddingLarge. The title width here excludes the badge.
            hasMultiLine = titleViewWidth > titleView.getMaxWidth() || (summaryView != null && summaryWidth > summaryView.getMaxWidth());
            if (DEBUG) {
                LogUtils.logInfoTag("vlistitem_ex_5.0.1.4", "titleWidth:" + titleViewWidth + " title max:" + titleView.getMaxWidth() + " summaryWidth:" + summaryWidth + " summary max:" + (summaryView == null ? 0 : summaryView.getMaxWidth()) + " hasMultiLine:" + hasMultiLine);
            }
            if (hasMultiLine) {
                paddingTopBottom = paddingLarge;
            } else {
                paddingTopBottom = paddingMedium;
            }
        }
        if (!fixedPadding) {
            // Only the top and bottom are changed. The start and end padding are passed back
            // unchanged.
            setPaddingRelative(getPaddingStart(), paddingTopBottom, getPaddingEnd(), paddingTopBottom);
        }
        if (titleView.getVisibility() != View.GONE) {
            // The title alone is counted only when there is no subtitle. Otherwise the stacked
            // title and subtitle block below covers it.
            if (subtitleView == null || subtitleView.getVisibility() == View.GONE) {
                int miniHeight = titleView.getMeasuredHeight() + paddingTopBottom + paddingTopBottom;
                if (defMinHeight < miniHeight) {
                    defMinHeight = miniHeight;
                }
            }
        }
        if (subtitleView != null && subtitleView.getVisibility() != View.GONE) {
            int miniHeight = 0;
            // When the title is shown, the subtitle sits under it, so both heights add up. Without
            // a title, the subtitle is measured on its own.
            if (titleView.getVisibility() != View.GONE) {
                miniHeight = titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight() + paddingTopBottom + paddingTopBottom;
                if (defMinHeight < miniHeight) {
                    defMinHeight = miniHeight;
                }
            } else {
                miniHeight = subtitleView.getMeasuredHeight() + paddingTopBottom + paddingTopBottom;
                if (defMinHeight < miniHeight) {
                    defMinHeight = miniHeight;
                }
            }
        }


        if (summaryView != null && summaryView.getVisibility() != View.GONE) {
            int miniHeight = summaryView.getMeasuredHeight() + paddingTopBottom + paddingTopBottom;
            if (defMinHeight < miniHeight) {
                defMinHeight = miniHeight;
            }
        }

        // The icon and the custom widget are centered vertically in onLayout, so each of them also
        // needs its own height plus padding above and below.
        if (iconView != null && iconView.getVisibility() != View.GONE) {
            int miniHeight = iconView.getMeasuredHeight() + paddingTopBottom + paddingTopBottom;
            if (defMinHeight < miniHeight) {
                defMinHeight = miniHeight;
            }
        }

        if (customWidgetView != null && customWidgetView.getVisibility() != View.GONE) {
            int miniHeight = customWidgetView.getMeasuredHeight() + paddingTopBottom + paddingTopBottom;
            if (defMinHeight < miniHeight) {
                defMinHeight = miniHeight;
            }
        }
        if (!disableMinHeight) {
            setMinimumHeight(defMinHeight);
        }
    }

    /**
     * 文本分布宽度，优先展示长的文本，其他的文本展示2行
     */
    private void distributeTextWidth(int availableWidth, int leftTextWidth, int summaryWidth) {
        int maxLength = 0;
        int mod;
        // 35% of the available width is the cap given to the shorter side when the longer side
        // would need more than two lines. For example, 1000 px gives 350.
        int twoLineMaxWidth = Math.round(0.35f * availableWidth);
        // This branch runs when the texts do not fit side by side and at least one of them alone
        // is as wide as the whole space. Otherwise the else branch below splits around the halfway
        // point.
        if ((leftTextWidth + summaryWidth > availableWidth) && (leftTextWidth >= availableWidth || summaryWidth >= availableWidth)) {
            int maxWidth = 0;
            int maxLength1 = 0;
            if (leftTextWidth >= availableWidth && summaryWidth >= availableWidth) {
                // Both texts are too wide, so the title column and the summary each get half. For
                // example, 1000 px gives each of them 500 and lets both wrap.
                maxLength = Math.round(0.5f * availableWidth);
                maxWidth = maxLength;
                titleView.setMaxWidth(maxWidth);
                measureTextAtMost(titleView, maxWidth);
                if (subtitleView != null) {
                    subtitleView.setMaxWidth(maxWidth);
                    measureTextAtMost(subtitleView, maxWidth);
                }
                if (summaryView != null) {
                    summaryView.setMaxWidth(maxWidth);
                    measureTextAtMost(summaryView, maxWidth);
                }

                if (DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "divide equally:" + maxWidth + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText());
                }
            } else if (leftTextWidth >= availableWidth) {
                // The title column would get whatever the summary leaves. The quotient and
                // remainder tell how many lines of that width the title text fills.
                maxLength = availableWidth - summaryWidth;
                maxLength1 = leftTextWidth / maxLength;
                mod = leftTextWidth % maxLength;
                // This test is true when the title fits in at most two lines, with exactly two
                // only if the remainder is zero. In that case the summary keeps its full width.
                // Example: available 1000, title 1400, summary 300 gives 1400 / 700 = 2 remainder
                // 0, so it fits.
                if (maxLength1 <= 2 && (maxLength1 != 2 || mod == 0)) {
                    maxWidth = summaryWidth;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(maxWidth);
                        measureTextAtMost(summaryView, maxWidth);
                    }
                } else if (summaryWidth > twoLineMaxWidth) {
                    maxWidth = twoLineMaxWidth;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(maxWidth);
                        measureTextAtMost(summaryView, maxWidth);
                    }
                    maxLength = availableWidth - maxWidth;
                } else {
                    maxWidth = summaryWidth;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(maxWidth);
                        measureTextAtMost(summaryView, maxWidth);
                    }
                }
                // The title and subtitle share one column width, because they are stacked and
                // aligned at the same start edge.
                titleView.setMaxWidth(maxLength);
                measureTextAtMost(titleView, maxLength);
                if (subtitleView != null) {
                    subtitleView.setMaxWidth(maxLength);
                    measureTextAtMost(subtitleView, maxLength);
                }

                if (DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "leftTextWidth >= availableWidth line:" + maxLength1 + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + twoLineMaxWidth + " maxWidth" + ":" + maxLength + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText());
                }
            } else {
                // This is the mirror case: the summary alone fills the space, so the title column
                // keeps its width if the summary then fits in two lines, and otherwise it is
                // capped at 35%.
                maxWidth = availableWidth - leftTextWidth;
                maxLength1 = summaryWidth / maxWidth;
                mod = summaryWidth % maxWidth;
                if (maxLength1 <= 2 && (maxLength1 != 2 || mod == 0)) {
                    maxLength = leftTextWidth;
                    titleView.setMaxWidth(maxLength);
                    measureTextAtMost(titleView, maxLength);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(maxLength);
                        measureTextAtMost(subtitleView, maxLength);
                    }
                } else if (leftTextWidth > twoLineMaxWidth) {
                    maxLength = twoLineMaxWidth;
                    titleView.setMaxWidth(maxLength);
                    measureTextAtMost(titleView, maxLength);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(maxLength);
                        measureTextAtMost(subtitleView, maxLength);
                    }
                    maxWidth = availableWidth - twoLineMaxWidth;
                } else {
                    maxLength = leftTextWidth;
                    titleView.setMaxWidth(maxLength);
                    measureTextAtMost(titleView, maxLength);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(maxLength);
                        measureTextAtMost(subtitleView, maxLength);
                    }
                }
                if (summaryView != null) {
                    summaryView.setMaxWidth(maxWidth);
                    measureTextAtMost(summaryView, maxWidth);
                }
                if (DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "summaryWidth >= availableWidth line:" + maxLength1 + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + twoLineMaxWidth + " maxWidth" + ":" + maxWidth + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText());
                }
            }


        } else {
            // The texts fit or neither one fills the space alone. The longer side keeps its
            // natural width if that is under half, and the other side gets the rest.
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            int maxWidth = 0;
            int maxLength1 = 0;
            maxLength = Math.round(0.5f * availableWidth);
            if (isTitleLayoutLonger) {
                // Example: available 1000, title 800, summary 600. The summary is capped at 500
                // and the title gets 500. With a 200 px summary, the title would get 800.
                if (summaryWidth >= maxLength) {
                    maxWidth = maxLength;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(maxWidth);
                        measureTextAtMost(summaryView, maxWidth);
                    }
                    maxLength1 = availableWidth - maxWidth;
                } else {
                    maxWidth = summaryWidth;
                    maxLength1 = availableWidth - maxWidth;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(maxWidth);
                        measureTextAtMost(summaryView, maxWidth);
                    }
                }
                titleView.setMaxWidth(maxLength1);
                measureTextAtMost(titleView, maxLength1);
                if (subtitleView != null) {
                    subtitleView.setMaxWidth(maxLength1);
                    measureTextAtMost(subtitleView, maxLength1);
                }
                if (DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + maxLength1 + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText());
                }
            } else {
                // The summary is longer here, so the title column is capped at half and the
                // summary gets the remainder. For example, 1000 px with a 700 px title gives both
                // of them 500.
                if (leftTextWidth > maxLength) {
                    maxWidth = maxLength;
                    titleView.setMaxWidth(maxWidth);
                    measureTextAtMost(titleView, maxWidth);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(maxWidth);
                        measureTextAtMost(subtitleView, maxWidth);
                    }
                    maxLength1 = availableWidth - maxWidth;
                } else {
                    maxWidth = leftTextWidth;
                    maxLength1 = availableWidth - maxWidth;
                    titleView.setMaxWidth(maxWidth);
                    measureTextAtMost(titleView, maxWidth);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(maxWidth);
                        measureTextAtMost(subtitleView, maxWidth);
                    }
                }
                if (summaryView != null) {
                    summaryView.setMaxWidth(maxLength1);
                    measureTextAtMost(summaryView, maxLength1);
                }
                if (DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + maxLength + " maxWidth:" + maxLength1 + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText());
                }
            }
        }
    }

    /**
     * Returns the width left for text after subtracting the row's measured width, the icon with
     * its start margin, the gap before the title, the widget, the summary end margin, an end
     * spacing and both paddings. Example: width 1080, icon 96 + marginStart 48, defaultPadding 36,
     * no widget, summary margin 48, iconSpacing 24 and zero padding leave 1080 - 252 = 828. The
     * result is not clamped and can be zero or negative.
     */
    private int getAvailableWidth() {
        int endSpacing = iconSpacing;
        int iconWidth = 0;
        // Only a VISIBLE icon takes up width, but below an INVISIBLE icon still switches the title
        // gap to defaultPadding.
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            iconWidth = iconView.getMeasuredWidth() + marginStart;
        }
        int actualTitleMarginStart;
        if (iconView != null && iconView.getVisibility() != View.GONE) {
            actualTitleMarginStart = defaultPadding;
        } else {
            actualTitleMarginStart = marginStart;
        }

        int widgetWidth = getWidgetWidth();
        // 计算右侧区域宽度
        int summaryMarginEnd = 0;
        if (summaryView != null && summaryView.getVisibility() == View.VISIBLE) {
            // With widgetType 1 the summary is followed by marginEnd, and with any other type by
            // offset.
            summaryMarginEnd = widgetType == 1 ? marginEnd : offset;
        } else if (widgetType == 1) {
            // 无摘要时，末尾间距使用 marginEnd
            endSpacing = marginEnd;
        }
        int listContentWidth = iconWidth + actualTitleMarginStart + widgetWidth + summaryMarginEnd + endSpacing;
        // getMeasuredWidth is the width stored by super.onMeasure, so this must be called after
        // it.
        int availableWidth = getMeasuredWidth() - listContentWidth - getPaddingStart() - getPaddingEnd();
        if (DEBUG) {
            LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "iconWidth:" + iconWidth + " titleMarginStart:" + actualTitleMarginStart + " widgetWidth:" + widgetWidth + " summaryMarginEnd:" + summaryMarginEnd + " listContentWidth:" + getMeasuredWidth() + " availableWidth:" + availableWidth + " text:" + titleView.getText());
        }
        return availableWidth;
    }

    /**
     * Places the arrow at the end edge, inset by the end padding plus marginEnd, and centers it
     * vertically. In RTL the end side is the left, which is why getPaddingEnd is used as the left
     * offset.
     */
    private void layoutWidget() {
        if (isLayoutRtl()) {
            int l = getPaddingEnd() + marginEnd;
            layoutView(arrowView, l, l + arrowView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int r = getWidth() - getPaddingEnd() - marginEnd;
            layoutView(arrowView, r - arrowView.getMeasuredWidth(), r, getMeasuredHeight());
        }
    }

    /**
     * Puts the badge just past the title's end edge, separated by badgeSpacing and centered on the
     * title's height. It uses the badge's layout params instead of its measured size. Nothing is
     * placed when the title is gone.
     */
    private void layoutBadgeView() {
        if (isLayoutRtl()) {
            ViewGroup.LayoutParams params = badgeView.getLayoutParams();
            if (titleView != null && titleView.getVisibility() != View.GONE) {
                int layoutRight = titleView.getLeft() - ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.badgeSpacing);
                int y = titleView.getTop() + (titleView.getMeasuredHeight() - params.height) / 2;
                badgeView.layout(layoutRight - params.width, y, layoutRight, y + params.height);
            }
        } else {
            ViewGroup.LayoutParams params = badgeView.getLayoutParams();
            if (titleView != null && titleView.getVisibility() != View.GONE) {
                int layoutLeft = titleView.getRight() + ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.badgeSpacing);
                int y = titleView.getTop() + (titleView.getMeasuredHeight() - params.height) / 2;
                badgeView.layout(layoutLeft, y, layoutLeft + params.width, y + params.height);
            }
        }
    }

    /**
     * Lays a child out between start and end and returns its measured width. By default the child
     * is centered in the full height passed in. For example, height 200 and child 60 give top 70.
     */
    private int layoutView(View view, int start, int end, int viewContentHeight) {
        int measuredHeight = view.getMeasuredHeight();
        int measuredWidth = view.getMeasuredWidth();
        int top_ = (viewContentHeight - measuredHeight) / 2;
        if (view == customWidgetView) {
            // A MATCH_PARENT custom widget is stretched to fill the space between the top and
            // bottom padding instead of being centered.
            if (view.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                top_ = getPaddingTop();
                measuredHeight = viewContentHeight - getPaddingTop() - getPaddingBottom();
            }
        } else if (view == iconView) {
            // An icon at least iconMinSize in either dimension is aligned to the top padding when
            // the visible title plus subtitle is taller than it. A short icon next to two text
            // lines then lines up with the top of the text.
            if (measuredHeight >= ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.iconMinSize) || measuredWidth >= ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.iconMinSize)) {
                int minContentHeight = 0;
                if ((titleView != null && titleView.getVisibility() == View.VISIBLE)) {
                    minContentHeight = minContentHeight + titleView.getMeasuredHeight();
                }
                if ((subtitleView != null && subtitleView.getVisibility() == View.VISIBLE)) {
                    minContentHeight = minContentHeight + subtitleView.getMeasuredHeight();
                }
                if (minContentHeight > measuredHeight) {
                    top_ = getPaddingTop();
                }
            }
        }
        view.layout(start, top_, end, top_ + measuredHeight);
        return measuredWidth;
    }

    /**
     * Places the custom widget at the end edge with the same insets as the arrow. When both are
     * shown they overlap in the same slot.
     */
    private void layoutAccessory() {
        if (isLayoutRtl()) {
            int l = getPaddingEnd() + marginEnd;
            layoutView(customWidgetView, l, l + customWidgetView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int r = getWidth() - getPaddingEnd() - marginEnd;
            layoutView(customWidgetView, r - customWidgetView.getMeasuredWidth(), r, getMeasuredHeight());
        }
    }

    /**
     * Places the icon at the start edge, inset by the start padding plus marginStart, which is the
     * right side in RTL.
     */
    private void layoutIcon() {
        if (isLayoutRtl()) {
            int l = getWidth() - getPaddingStart() - marginStart;
            layoutView(iconView, l - iconView.getMeasuredWidth(), l, getMeasuredHeight());
        } else {
            int l = getPaddingStart() + marginStart;
            layoutView(iconView, l, l + iconView.getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Must run after the title, summary and end-side views are laid out, because it reads their
     * final edges. With a title it moves the title up so that title and subtitle are centered as
     * one block. Example: height 200, title 50, subtitle 40 gives title top 55 and subtitle top
     * 105.
     */
    private void layoutSubtitle() {
        if (isLayoutRtl()) {
            int left = getPaddingEnd() + marginEnd;
            int titleTop;
            int subtitleLayoutLeft = 0;
            if (titleView != null && titleView.getVisibility() != View.GONE) {
                // In RTL the subtitle shares the title's right edge, which is its start. Its left
                // edge then grows toward the end, limited by the views found there.
                subtitleLayoutLeft = titleView.getRight();
                titleTop = (getMeasuredHeight() - titleView.getMeasuredHeight() - subtitleView.getMeasuredHeight()) / 2;
                titleView.layout(titleView.getLeft(), titleTop, subtitleLayoutLeft, titleTop + titleView.getMeasuredHeight());
                titleTop = titleView.getBottom();
            } else {
                int layoutWidth = getWidth() - getPaddingStart();
                int marginStartTmp = marginStart;
                if (iconView != null && iconView.getVisibility() != View.GONE) {
                    layoutWidth = iconView.getLeft();
                    marginStartTmp = defaultPadding;
                }
                // Without a title, the subtitle starts where the title would: after the icon plus
                // defaultPadding, or after the start padding plus marginStart.
                subtitleLayoutLeft = layoutWidth - marginStartTmp;
                titleTop = (getMeasuredHeight() - subtitleView.getMeasuredHeight()) / 2;
            }
            int layoutLeft = subtitleLayoutLeft - subtitleView.getMeasuredWidth();
            // Each visible end-side view pushes the subtitle's left edge so that iconSpacing stays
            // clear of it. The last check keeps the subtitle within the end padding plus
            // marginEnd.
            if (arrowView != null && arrowView.getVisibility() != View.GONE) {
                int arrowRightPlusIconSpacing = arrowView.getRight() + iconSpacing;
                if (layoutLeft < arrowRightPlusIconSpacing) {
                    layoutLeft = arrowRightPlusIconSpacing;
                }
            }
            if (customWidgetView != null && customWidgetView.getVisibility() != View.GONE) {
                int customRightPlusIconSpacing = customWidgetView.getRight() + iconSpacing;
                if (layoutLeft < customRightPlusIconSpacing) {
                    layoutLeft = customRightPlusIconSpacing;
                }
            }
            if (summaryView != null && summaryView.getVisibility() != View.GONE) {
                int summaryRightPlusIconSpacing = summaryView.getRight() + iconSpacing;
                if (layoutLeft < summaryRightPlusIconSpacing) {
                    layoutLeft = summaryRightPlusIconSpacing;
                }
            }
            if (switchView != null && switchView.getVisibility() != View.GONE) {
                int switchRightPlusIconSpacing = switchView.getRight() + iconSpacing;
                if (layoutLeft < switchRightPlusIconSpacing) {
                    layoutLeft = switchRightPlusIconSpacing;
                }
            }
            if (layoutLeft < left) {
                layoutLeft = left;
            }
            subtitleView.layout(layoutLeft, titleTop, subtitleLayoutLeft, titleTop + subtitleView.getMeasuredHeight());
        } else {
            // Despite its name, this is the end inset (padding plus marginEnd). In LTR it limits
            // the subtitle's right edge from the view's width.
            int left = getPaddingEnd() + marginEnd;
            int subtitleLayoutRight;
            int titleTop;
            int titleLayoutLeft = 0;
            if (titleView != null && titleView.getVisibility() != View.GONE) {
                titleLayoutLeft = titleView.getLeft();
                titleTop = (getMeasuredHeight() - titleView.getMeasuredHeight() - subtitleView.getMeasuredHeight()) / 2;
                titleView.layout(titleLayoutLeft, titleTop, titleView.getRight(), titleTop + titleView.getMeasuredHeight());
                titleTop = titleView.getBottom();
            } else {
                titleLayoutLeft = getPaddingStart();
                int marginStartTmp = marginStart;
                if (iconView != null && iconView.getVisibility() != View.GONE) {
                    titleLayoutLeft = iconView.getRight();
                    marginStartTmp = defaultPadding;
                }
                titleLayoutLeft += marginStartTmp;
                titleTop = (getMeasuredHeight() - subtitleView.getMeasuredHeight()) / 2;
            }

            // The subtitle starts at its full measured width and is then shortened to stay
            // iconSpacing clear of the arrow, custom widget, summary and switch.
            subtitleLayoutRight = titleLayoutLeft + subtitleView.getMeasuredWidth();
            if (arrowView != null && arrowView.getVisibility() != View.GONE) {
                int arrowLeftMinusIconSpacing = arrowView.getLeft() - iconSpacing;
                if (subtitleLayoutRight > arrowLeftMinusIconSpacing) {
                    subtitleLayoutRight = arrowLeftMinusIconSpacing;
                }
            }
            if (customWidgetView != null && customWidgetView.getVisibility() != View.GONE) {
                int customLeftMinusIconSpacing = customWidgetView.getLeft() - iconSpacing;
                if (subtitleLayoutRight > customLeftMinusIconSpacing) {
                    subtitleLayoutRight = customLeftMinusIconSpacing;
                }
            }
            if (summaryView != null && summaryView.getVisibility() != View.GONE) {
                int summaryLeftMinusIconSpacing = summaryView.getLeft() - iconSpacing;
                if (subtitleLayoutRight > summaryLeftMinusIconSpacing) {
                    subtitleLayoutRight = summaryLeftMinusIconSpacing;
                }
            }
            if (switchView != null && switchView.getVisibility() != View.GONE) {
                int switchLeftMinusIconSpacing = switchView.getLeft() - iconSpacing;
                if (subtitleLayoutRight > switchLeftMinusIconSpacing) {
                    subtitleLayoutRight = switchLeftMinusIconSpacing;
                }
            }
            if (subtitleLayoutRight > getWidth() - left) {
                subtitleLayoutRight = getWidth() - left;
            }
            subtitleView.layout(titleLayoutLeft, titleTop, subtitleLayoutRight, titleTop + subtitleView.getMeasuredHeight());
        }
    }

    /**
     * Puts the summary against the first visible view among the arrow, custom widget and switch,
     * checked in that order, with an offset gap. With none of them visible, it goes against the
     * end padding with marginEnd.
     */
    private void layoutSummary() {
        if (isLayoutRtl()) {
            int left = getPaddingEnd();
            int margin = marginEnd;
            if (arrowView != null && arrowView.getVisibility() != View.GONE) {
                left = arrowView.getRight();
                margin = offset;
            } else if (customWidgetView != null && customWidgetView.getVisibility() != View.GONE) {
                left = customWidgetView.getRight();
                margin = offset;
            } else if (switchView != null && switchView.getVisibility() != View.GONE) {
                left = switchView.getRight();
                margin = offset;
            }
            left = left + margin;
            layoutView(summaryView, left, left + summaryView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd();
            int margin = marginEnd;
            if (arrowView != null && arrowView.getVisibility() != View.GONE) {
                right = arrowView.getLeft();
                margin = offset;
            } else if (customWidgetView != null && customWidgetView.getVisibility() != View.GONE) {
                right = customWidgetView.getLeft();
                margin = offset;
            } else if (switchView != null && switchView.getVisibility() != View.GONE) {
                right = switchView.getLeft();
                margin = offset;
            }
            right = right - margin;
            layoutView(summaryView, right - summaryView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * Places the switch at the end edge, inset by widgetSpacing instead of marginEnd.
     */
    private void layoutTrailing() {
        if (isLayoutRtl()) {
            int l = getPaddingEnd() + widgetSpacing;
            layoutView(switchView, l, l + switchView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int r = getWidth() - getPaddingEnd() - widgetSpacing;
            layoutView(switchView, r - switchView.getMeasuredWidth(), r, getMeasuredHeight());
        }
    }

    /**
     * Places the title after the icon with defaultPadding, or after the start padding with
     * marginStart. Its width is the measured width, which distributeTextWidth has already capped.
     */
    private void layoutTitle() {
        if (isLayoutRtl()) {
            int right = getWidth() - getPaddingStart();
            int marginStartTmp = marginStart;
            if (iconView != null && iconView.getVisibility() != View.GONE) {
                right = iconView.getLeft();
                marginStartTmp = defaultPadding;
            }
            right = right - marginStartTmp;
            layoutView(titleView, right - titleView.getMeasuredWidth(), right, getMeasuredHeight());
        } else {
            int left = getPaddingStart();
            int marginStartTmp = marginStart;
            if (iconView != null && iconView.getVisibility() != View.GONE) {
                left = iconView.getRight();
                marginStartTmp = defaultPadding;
            }
            left = left + marginStartTmp;
            layoutView(titleView, left, left + titleView.getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Gives each VISIBLE child a first measurement, so the text widths and icon height are
     * available to onMeasure. INVISIBLE children are skipped and keep whatever size they were last
     * measured at.
     */
    private void measureVisibleChildren(int widthMeasureSpec, int heightMeasureSpec) {
        if (summaryView != null && summaryView.getVisibility() == View.VISIBLE) {
            measureChildView(summaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (arrowView != null && arrowView.getVisibility() == View.VISIBLE) {
            measureChildView(arrowView, widthMeasureSpec, heightMeasureSpec);
        }
        if (switchView != null && switchView.getVisibility() == View.VISIBLE) {
            measureChildView(switchView, widthMeasureSpec, heightMeasureSpec);
        }
        if (customWidgetView != null && customWidgetView.getVisibility() == View.VISIBLE) {
            measureChildView(customWidgetView, widthMeasureSpec, heightMeasureSpec);
        }
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            measureChildView(iconView, widthMeasureSpec, heightMeasureSpec);
        }
        if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
            measureChildView(badgeView, widthMeasureSpec, heightMeasureSpec);
        }
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            measureChildView(titleView, widthMeasureSpec, heightMeasureSpec);
        }
        if (subtitleView != null && subtitleView.getVisibility() == View.VISIBLE) {
            measureChildView(subtitleView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Creates the arrow hidden, takes the disabled state from this row, and adds it as a child. It
     * stays GONE until something makes it visible.
     */
    private void initExtraViews() {
        arrowView = new ImageView(context);
        arrowView.setId(R.id.arrowId);
        arrowView.setVisibility(View.GONE);
        if (!isEnabled()) {
            setViewEnabled(arrowView, false);
        }
        arrowDrawableRes = R.drawable.ARROW_RES;
        arrowView.setImageDrawable(context.getDrawable(arrowDrawableRes));
        addView(arrowView, generateDefaultLayoutParams());
    }

    /**
     * Intentionally empty. This class creates no badge view.
     */
    @Override
    protected void ensureBadgeView() {
        // 默认不启用角标
    }

    @Override
    public View getSwitchView() {
        return switchView;
    }

    /**
     * Creates the title the first time it is needed, as a GONE 17sp text view of weight 400. Later
     * calls leave the existing view untouched.
     */
    private void ensureTitleView() {
        if (titleView == null) {
            SpanHighlightTextView tempTitle = new SpanHighlightTextView(context);
            titleView = tempTitle;
            titleView.setId(ListIdRes.title);
            titleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(titleView, false);
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // The resource id is stored so that setViewDefaultColor can restore this color after a
            // dynamic theme color was applied.
            titleColorResId = ListColorRes.title;
            titleView.setTextColor(context.getResources().getColor(titleColorResId));
            FontUtils.setTypefaceWeight(titleView, 400);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            ViewGroup.LayoutParams titleLayoutParams = generateDefaultLayoutParams();
            addView(titleView, titleLayoutParams);
        }
    }

    /**
     * -1 selects the VClickDrawable constructor without a color.
     */
    public void enableClickBackground() {
        setClickBackground(-1);
    }

    /**
     * Also makes the row clickable. Each call builds a new drawable, so only the latest one is
     * kept and re-registered on configuration changes.
     */
    public void setClickBackground(int normalDrawableColor) {
        setClickable(true);
        if (normalDrawableColor == -1) {
            backgroundDrawable = new VClickDrawable(context);
        } else {
            backgroundDrawable = new VClickDrawable(context, normalDrawableColor);
        }
        setBackground(backgroundDrawable);
    }

    /**
     * Creates the icon only once, hidden, and added with default layout params. setIconSize later
     * changes those params in place.
     */
    @Override
    protected void ensureIconView() {
        if (iconView == null) {
            ImageView tempIcon = new ImageView(context);
            iconView = tempIcon;
            iconView.setId(android.R.id.icon);
            iconView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(iconView, false);
            }
            ViewGroup.LayoutParams iconLayoutParams = generateDefaultLayoutParams();
            addView(iconView, iconLayoutParams);
        }
    }

    /**
     * Created only when there is subtitle text, as a GONE 15sp view using its own color resource.
     */
    @Override
    protected void ensureSubtitleView() {
        if (subtitleView == null) {
            SpanHighlightTextView tempSubtitle = new SpanHighlightTextView(context);
            subtitleView = tempSubtitle;
            subtitleView.setId(ListIdRes.subtitle);
            subtitleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(subtitleView, false);
            }
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            subtitleColorResId = ListColorRes.subtitle;
            subtitleView.setTextColor(context.getResources().getColor(subtitleColorResId));
            FontUtils.setTypefaceWeight(subtitleView, 400);
            subtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            subtitleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            // When isVosRom is true, no extra line spacing is added.
            if (!isVosRom) {
                subtitleView.setLineSpacing(ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.lineSpacing), 1);
            }
            ViewGroup.LayoutParams subtitleLayoutParams = generateDefaultLayoutParams();
            addView(subtitleView, subtitleLayoutParams);
        }
    }

    /**
     * Creates no view. Every summary path in this class checks summaryView for null first.
     */
    @Override
    protected void ensureSummaryView() {
    }

    /**
     * Only the title and the hidden arrow are created up front. The icon and subtitle are created
     * on first use.
     */
    @Override
    protected void initLayout() {
        // The title is added as a child before the arrow.
        ensureTitleView();
        initExtraViews();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only rows with a click background need this. Otherwise backgroundDrawable is null.
        if (backgroundDrawable != null) {
            backgroundDrawable.registerColorListener(context);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The order matters: the end-side views are placed first, then the summary (which is
        // measured against them), then the title, and then the subtitle, which reads all of their
        // edges and may move the title.
        if (iconView != null && iconView.getVisibility() != View.GONE) {
            layoutIcon();
        }

        if (arrowView != null && arrowView.getVisibility() != View.GONE) {
            layoutWidget();
        }

        if (customWidgetView != null && customWidgetView.getVisibility() != View.GONE) {
            layoutAccessory();
        }

        if (switchView != null && switchView.getVisibility() != View.GONE) {
            layoutTrailing();
        }
        if (summaryView != null && summaryView.getVisibility() != View.GONE) {
            layoutSummary();
        }
        if (titleView != null && titleView.getVisibility() != View.GONE) {
            layoutTitle();
        }
        if (subtitleView != null && subtitleView.getVisibility() != View.GONE) {
            layoutSubtitle();
        }
        if (badgeView != null && badgeView.getVisibility() != View.GONE) {
            layoutBadgeView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure pass stores a width that getAvailableWidth reads.
        // measureVisibleChildren then supplies the unconstrained text widths that the width split
        // is based on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureVisibleChildren(widthMeasureSpec, heightMeasureSpec);
        int titleWidth = 0;
        int titleAndBadgeWidth = 0;
        int subtitleWidth = 0;
        int summaryWidth = 0;
        int badgeWidth = 0;
        if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
            badgeWidth = badgeView.getMeasuredWidth() + ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.badgeSpacing);
        }
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            titleWidth = (int) getTextWidthWithDrawables(titleView);
            titleAndBadgeWidth = titleWidth + badgeWidth;
        }
        if (subtitleView != null && subtitleView.getVisibility() == View.VISIBLE) {
            subtitleWidth = (int) getTextWidthWithDrawables(subtitleView);
        }
        if (summaryView != null && summaryView.getVisibility() == View.VISIBLE) {
            summaryWidth = (int) getTextWidthWithDrawables(summaryView);
        }
        // The title (with the badge) and the subtitle share one column, so the wider of the two
        // sets the column's demand. For example, a title of 300 + badge 40 and a subtitle of 320
        // give 340.
        int leftTextWidth = Math.max(titleAndBadgeWidth, subtitleWidth);
        if (DEBUG) {
            LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "badgeWidth:" + badgeWidth + " titleAndBadgeWidth:" + titleAndBadgeWidth + " subtitleWidth:" + subtitleWidth + " summaryWidth:" + summaryWidth + " leftTextWidth:" + leftTextWidth + " text:" + titleView.getText());
        }

        int availableWidth = getAvailableWidth();
        // distributeTextWidth re-measures the text views with width caps, and updateMinHeight then
        // reads those new heights, so these two calls must stay in this order.
        distributeTextWidth(availableWidth, leftTextWidth, summaryWidth);
        updateMinHeight(availableWidth, leftTextWidth, summaryWidth, titleWidth);
        int heightMeasureSpec_ = 0;
        if (disableHeightAdjust) {
            int height = getMeasuredHeight();
            // The override applies only when the height differs from fixItemHeight. Otherwise
            // heightMeasureSpec_ stays 0 and the default branch below is used.
            if (height != fixItemHeight) {
                heightMeasureSpec_ = MeasureSpec.makeMeasureSpec(fixItemHeight, MeasureSpec.EXACTLY);
            }
            if (DEBUG) {
                LogUtils.logInfoTag("vlistitem_ex_5.0.1.4", "getminHeight:" + getMinimumHeight() + " mDisableHeightAdjust:" + disableHeightAdjust + " fixItemHeight:" + fixItemHeight + " currentHeight:" + height + " title:" + titleView.getText());
            }
        }
        // In the default case the height goes through getDefaultSize starting from
        // getSuggestedMinimumHeight, which includes the minimum height just set by
        // updateMinHeight.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), heightMeasureSpec_ == 0 ? getDefaultSize(getSuggestedMinimumHeight(), -2) : heightMeasureSpec_);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Colors are applied again each time the row becomes visible.
            applyFollowSystemColor();
        }
    }

    /**
     * Intentionally empty. Badge visibility cannot be turned on for this row.
     */
    @Override
    public void setBadgeVisible(boolean badgeVisible) {
        // 默认不启用角标
    }

    @Override
    public void setCustomIconView(ImageView customIconView) {
        // ensureIconView makes sure an icon exists so that there is always a view to remove. The
        // replacement gets default layout params, so any params already on customIconView are not
        // used.
        ensureIconView();
        if (iconView != null) {
            removeView(iconView);
            iconView = customIconView;
            // View.NO_ID is -1. A view without an id gets android.R.id.icon, and an existing id is
            // kept.
            iconView.setId(iconView.getId() == -1 ? android.R.id.icon : iconView.getId());
            iconView.setVisibility(View.VISIBLE);
            if (!isVosRom) {
                setMarginStart(listPaddingSmall);
            }
            ViewGroup.LayoutParams iconLayoutParams = generateDefaultLayoutParams();
            addView(iconView, iconLayoutParams);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        ensureIconView();
        // A null drawable hides the icon. marginStart is changed only for a non-null drawable, so
        // it is not reset when the icon is removed.
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        iconView.setImageDrawable(icon);
        if (!isVosRom && icon != null) {
            setMarginStart(listPaddingSmall);
        }
    }

    @Override
    public void setIconSize(int size) {
        ensureIconView();
        if (iconView != null) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            // The size is in dp and is converted to pixels. The icon is made square, and
            // FIT_CENTER scales the drawable to fit inside it.
            layoutParams.height = layoutParams.width = ResourceUtils.dpToPxInt(size);
            iconView.setLayoutParams(layoutParams);
            iconView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitleText) {
        // The subtitle view is created only for non-empty text. Clearing text on a row that never
        // had a subtitle creates nothing.
        if (!TextUtils.isEmpty(subtitleText)) {
            ensureSubtitleView();
        }
        if (subtitleView != null) {
            // A non-empty summaryText takes the subtitle's place and keeps the view visible even
            // when subtitleText is empty. Example: subtitle "" with summaryText "A" shows "A".
            subtitleView.setVisibility(TextUtils.isEmpty(subtitleText) && TextUtils.isEmpty(summaryText) ? View.GONE : View.VISIBLE);
            subtitleView.setText(!TextUtils.isEmpty(summaryText) ? summaryText : subtitleText);
            refreshContentLayout();
        }
    }

    @Override
    public void setTitleViewEllipsize(TextUtils.TruncateAt ellipsize) {
        if (titleView != null) {
            // Ellipsizing is applied on a single line, so the title is limited to one line
            // whenever this is called.
            titleView.setMaxLines(1);
            titleView.setEllipsize(ellipsize);
        }
    }

    @Override
    protected void applyFollowSystemColor() {
        // The callbacks below cover three cases: a dynamic color, a dynamic night-mode color, and
        // the row's default resource colors. Which of them runs is decided by VThemeIconUtils.u.
        VThemeIconUtils.u(context, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setMyDynamicColor() {
                if (titleView != null) {
                    titleView.setTextColor(VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.D));
                }
                if (subtitleView != null) {
                    subtitleView.setTextColor(VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.J));
                }
            }

            @Override
            public void setMyDynamicColorNightMode() {
                if (titleView != null) {
                    titleView.setTextColor(VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.L));
                }
                if (subtitleView != null) {
                    subtitleView.setTextColor(VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.H));
                }
            }

            @Override
            public void setViewDefaultColor() {
                // -1 means no default color resource is stored, so the current color is kept.
                if (titleView != null && titleColorResId != -1) {
                    titleView.setTextColor(context.getResources().getColor(titleColorResId));
                }
                if (subtitleView != null && subtitleColorResId != -1) {
                    subtitleView.setTextColor(context.getResources().getColor(subtitleColorResId));
                }
            }
        });
    }

    @Override
    protected void refreshContentLayout() {
        // Sets the title's own padding depending on whether a subtitle is shown under it. A hidden
        // title keeps whatever padding it had before.
        if (titleView != null) {
            int textPadding = ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.titlePadding);
            if (subtitleView != null) {
                if (titleView.getVisibility() == View.VISIBLE && subtitleView.getVisibility() == View.VISIBLE) {
                    // In the stacked case the top padding is removed and only titleBottomPadding
                    // separates the title from the subtitle.
                    titleView.setIncludeFontPadding(false);
                    titleView.setPadding(0, 0, 0, ResourceUtils.getDimensionPixelSizeRes(context, ListDimenRes.titleBottomPadding));
                } else if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setIncludeFontPadding(false);
                    // A title on its own gets equal top and bottom titlePadding. The same rule
                    // applies below when no subtitle view exists yet.
                    titleView.setPadding(0, textPadding, 0, textPadding);
                }
            } else if (titleView.getVisibility() == View.VISIBLE) {
                titleView.setIncludeFontPadding(false);
                titleView.setPadding(0, textPadding, 0, textPadding);
            }
        }
    }


}
