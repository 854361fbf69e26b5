/*
 * Draws a list heading row with a title, an optional summary, an end widget (arrow, icon or
 * button) and a loading spinner, measuring and placing each child by hand. The constructor applies
 * XML attributes through the public setters, while initLayout loads the dimensions and creates the
 * hidden title and arrow; the summary, loading and widget views are created only when first
 * needed. onMeasure splits the width left after fixed parts between title and summary, and
 * onLayout places the end views first, then summary, title and loading, since each later step
 * reads the bounds of an earlier one. The shared fields marginEnd and the top padding keep
 * whatever ensureWidgetView, createWidgetView or setLoadingVisible wrote last.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.core.utils.VThemeIconUtils;

import app.display.util.FontUtils;
import app.display.util.LogUtils;
import app.display.util.ResourceUtils;

public class VListHeading extends BaseListItemView {
    /**
     * Last type given to createWidgetView, stored even when no view was built for it;
     * layoutEndView reads it to choose the end inset.
     */
    private int widgetType2;
    /**
     * Button built by createWidgetView for type 19, kept so it can be handed to switchWidgetView.
     */
    private View customWidget;//自定义Widget控件
    /**
     * Pixel sizes read in initLayout; minItemHeight is the floor that setTitle restores, and
     * topPadding, basePaddingTop and loadingPaddingTop are the top paddings for the plain, icon
     * and loading states.
     */
    private int minItemHeight, topPadding, basePaddingTop, loadingPaddingTop;
    /**
     * Space added above and below the title's measured height when onMeasure raises the minimum
     * height.
     */
    private int contentSpacingTop, contentSpacingBottom;

    public VListHeading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // minItemHeight is assigned only in initLayout, so this floor is nonzero only if that has
        // already run by this point.
        setMinimumHeight(minItemHeight);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VListHeading,
                defStyleAttr, 0);

        if (typedArray.hasValue(R.styleable.VListHeading_android_text)) {
            setTitle(typedArray.getString(R.styleable.VListHeading_android_text));
        }

        if (typedArray.hasValue(R.styleable.VListHeading_vLoadingVisible)) {
            setLoadingVisible(typedArray.getBoolean(R.styleable.VListHeading_vLoadingVisible, false));
        }

        if (typedArray.hasValue(R.styleable.VListHeading_summary)) {
            setSummary(typedArray.getString(R.styleable.VListHeading_summary));
        }

        // Types 17, 18 and 19 get a view built here and go into slot 4; type 4 without a built
        // view inflates the layout named by widgetResId, and any other type goes straight to the
        // base setWidgetType, skipping this class's override.
        if (typedArray.hasValue(R.styleable.VListHeading_widgetType)) {
            int type = typedArray.getInt(R.styleable.VListHeading_widgetType, 1);
            View widgetView = createWidgetView(type, typedArray);
            if (widgetView != null) {
                super.switchWidgetView(4, widgetView);
            } else if (type == 4) {
                if (typedArray.hasValue(R.styleable.VListHeading_widgetResId)) {
                    super.inflateCustomWidget(type, typedArray.getResourceId(R.styleable.VListHeading_widgetResId, 0));
                }
            } else {
                super.setWidgetType(type);
            }
        }
        // The attribute array must be recycled once every value has been read, so it stays after
        // all the setters above.
        typedArray.recycle();
    }

    /**
     * Builds the title view once and adds it hidden; later calls do nothing while titleView is
     * set.
     */
    private void ensureTitleView() {
        if (titleView == null) {
            titleView = new SpanHighlightTextView(this.context);
            titleView.setId(R.id.titleId);
            titleView.setVisibility(View.GONE);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimensionPixelSize(R.dimen.titleTextSizeRes));
            if (!this.isEnabled()) {
                this.setViewEnabled(titleView, false);
            }
            // Assigned before the color callback below, since its default-color method reads this
            // field when it runs.
            titleColorResId = R.color.titleColorRes;
            titleView.setIncludeFontPadding(false);
            titleView.setPadding(titleView.getPaddingStart(), titleView.getPaddingTop(), titleView.getPaddingRight(), ResourceUtils.getDimensionPixelSizeRes(this.context, R.dimen.titlePaddingBottomRes));
            // The callback's three methods color the title from titleColorResId or from
            // VThemeIconUtils.g values; VThemeIconUtils.u decides which of them runs.
            VThemeIconUtils.u(this.context, VThemeIconUtils.e(), new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setViewDefaultColor() {
                    titleView.setTextColor(context.getResources().getColor(titleColorResId));
                }

                @Override
                public void setMyDynamicColor() {
                    titleView.setTextColor(VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.J));
                }

                @Override
                public void setMyDynamicColorNightMode() {
                    titleView.setTextColor(VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.H));
                }
            });
            FontUtils.setTypefaceWeight(titleView, 400);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            // Width 0 in the params; the real width comes from measureChildView and the caps set
            // later in onMeasure.
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            params.width = 0;
            addView(titleView, params);
        }
    }

    /**
     * Returns a new view for types 17, 18 and 19 and null for any other type; lp is shared by
     * nothing else, so each call makes fresh params.
     */
    private View createWidgetView(int type, TypedArray typedArray) {
        View widgetView = null;
        ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
        // Stored before the switch, so an unsupported type still replaces the previous value used
        // by layoutEndView.
        widgetType2 = type;
        switch (type) {
            case 17:
                ImageView arrowIconView = new ImageView(this.context);
                arrowIconView.setImageResource(R.drawable.arrowIconRes);
                arrowIconView.setClickable(true);
                arrowIconView.setScaleType(ImageView.ScaleType.CENTER);
                arrowIconView.setLayoutParams(lp);
                arrowIconView.setFocusableInTouchMode(false);
                arrowIconView.setFocusable(false);
                arrowIconView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                // Icon types reset the top padding to basePaddingTop and overwrite the shared
                // marginEnd, replacing what initLayout or ensureWidgetView set.
                setPaddingRelative(getPaddingStart(), basePaddingTop, getPaddingEnd(), getPaddingBottom());
                marginEnd = this.context.getResources().getDimensionPixelOffset(R.dimen.iconMarginEndRes);
                widgetView = arrowIconView;
                break;
            case 18:
                ImageView iconView = new ImageView(this.context);
                iconView.setClickable(true);
                iconView.setScaleType(ImageView.ScaleType.CENTER);
                iconView.setImageDrawable(this.context.getDrawable(R.drawable.iconDrawableRes));
                iconView.setFocusableInTouchMode(false);
                iconView.setFocusable(false);
                iconView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                iconView.setLayoutParams(lp);
                setPaddingRelative(getPaddingStart(), basePaddingTop, getPaddingEnd(), getPaddingBottom());
                marginEnd = this.context.getResources().getDimensionPixelOffset(R.dimen.iconMarginEndRes);
                widgetView = iconView;
                break;
            case 19:
                // Type 19 builds a button whose height fills the row below the top padding, e.g. a
                // minItemHeight of 64 and a topPadding of 12 give a 52 px button.
                customWidget = ListItemWidgets.createButton(this.context);
                customWidget.setClickable(true);
                // typedArray is null when called from setWidgetType, so a button created that way
                // has no text until setTextWidgetStr is called.
                if (typedArray != null && typedArray.hasValue(R.styleable.VListHeading_widgetText)) {
                    ListItemWidgets.setButtonText(customWidget, typedArray.getString(R.styleable.VListHeading_widgetText));
                }
                lp.height = minItemHeight - topPadding;
                customWidget.setLayoutParams(lp);
                widgetView = customWidget;
                break;
        }
        return widgetView;
    }

    //绘制箭头图标
    private void layoutIconView() {
        // In RTL the arrow sits at the left edge, inset by paddingEnd plus marginEnd; in LTR its
        // right edge is the width minus that same inset.
        if (isLayoutRtl()) {
            int left = getPaddingEnd() + marginEnd;
            layoutChild(arrowView, left, left + arrowView.getMeasuredWidth(), getMeasuredHeight() - getPaddingTop());
        } else {
            int right = getWidth() - getPaddingEnd() - marginEnd;
            layoutChild(arrowView, right - arrowView.getMeasuredWidth(), right, getMeasuredHeight() - getPaddingTop());
        }
    }

    //在给定区域内垂直居中放置子View
    private int layoutChild(View v, int left, int right, int height) {
        final int vHeight = v.getMeasuredHeight();
        final int vWidth = v.getMeasuredWidth();
        // Callers pass getMeasuredHeight() - getPaddingTop() as height, so the bottom padding is
        // not subtracted and the band reaches the row's bottom.
        final int childTop = getPaddingTop() + ((height - vHeight) / 2);
        v.layout(left, childTop, right, childTop + vHeight);
        return vWidth;
    }

    //绘制customWidgetView
    private void layoutEndView() {
        if (isLayoutRtl()) {
            int left = getPaddingEnd() + marginEnd;
            // For widget types 16, 17 and 18 a negative marginEnd is treated as 0, e.g. marginEnd
            // -8 places the widget right at paddingEnd; other types use marginEnd as it is.
            left = widgetType2 == 16 ? getPaddingEnd() + Math.max(0, marginEnd) : left;
            left = widgetType2 == 18 ? getPaddingEnd() + Math.max(0, marginEnd) : left;
            left = widgetType2 == 17 ? getPaddingEnd() + Math.max(0, marginEnd) : left;
            layoutChild(customWidgetView, left, left + customWidgetView.getMeasuredWidth(), getMeasuredHeight() - getPaddingTop());
        } else {
            int right = getWidth() - getPaddingEnd() - marginEnd;
            right = widgetType2 == 16 ? getWidth() - getPaddingEnd() - Math.max(0, marginEnd) : right;
            right = widgetType2 == 18 ? getWidth() - getPaddingEnd() - Math.max(0, marginEnd) : right;
            right = widgetType2 == 17 ? getWidth() - getPaddingEnd() - Math.max(0, marginEnd) : right;
            layoutChild(customWidgetView, right - customWidgetView.getMeasuredWidth(), right, getMeasuredHeight() - getPaddingTop());
        }
    }

    //绘制loadingView
    private void layoutLoadingView() {
        if (isLayoutRtl()) {//rtl
            // Outside isVosRom the spinner follows the title at gapSize, which reads the title's
            // bounds, so it must be laid out after layoutTitleView; on isVosRom it takes the end
            // slot at marginEnd instead.
            if (!isVosRom) {
                int right = titleView.getLeft() - gapSize;
                layoutChild(loadingView, right - loadingView.getMeasuredWidth(), right, getMeasuredHeight() - getPaddingTop());
            } else {
                final int left = getPaddingEnd() + marginEnd;
                layoutChild(loadingView, left, left + loadingView.getMeasuredWidth(), getMeasuredHeight() - getPaddingTop());
            }
        } else {
            if (!isVosRom) {
                int right = titleView.getRight() + gapSize;
                layoutChild(loadingView, right, right + loadingView.getMeasuredWidth(), getMeasuredHeight() - getPaddingTop());
            } else {
                final int right = getWidth() - getPaddingEnd() - marginEnd;
                layoutChild(loadingView, right - loadingView.getMeasuredWidth(), right, getMeasuredHeight() - getPaddingTop());
            }
        }
    }

    /**
     * Places the summary before whichever end view is visible, reading that view's bounds set
     * earlier in onLayout; the arrow takes precedence over the custom widget.
     */
    private void layoutSummaryView() {
        if (isLayoutRtl()) {//rtl
            int left = getPaddingEnd();
            // With no visible end view the gap is marginEnd from the padding edge, otherwise
            // offset from the end view; e.g. LTR width 1000, paddingEnd 20, marginEnd 24 puts the
            // summary's right edge at 956.
            int off = marginEnd;
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                left = arrowView.getRight();
                off = offset;
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                left = customWidgetView.getRight();
                off = offset;
            }
            layoutChild(summaryView, left + off, left + off + summaryView.getMeasuredWidth(), getMeasuredHeight() - getPaddingTop());
        } else {
            int right = getWidth() - getPaddingEnd();
            int off = marginEnd;
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                right = arrowView.getLeft();
                off = offset;
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                right = customWidgetView.getLeft();
                off = offset;
            }
            layoutChild(summaryView, right - off - summaryView.getMeasuredWidth(), right - off, getMeasuredHeight() - getPaddingTop());
        }
    }

    /**
     * The title starts at the start edge plus marginStart and keeps its measured width unless that
     * would reach the summary, or the custom widget when no summary is shown.
     */
    private void layoutTitleView() {
        if (isLayoutRtl()) {//rtl
            int right = getWidth() - getPaddingStart() - marginStart;
            int left = right - titleView.getMeasuredWidth();
            if (summaryView != null && summaryView.getVisibility() != GONE) {
                int minLeft = summaryView.getRight() + iconSpacing;
                if (left < minLeft) {
                    left = minLeft;
                }
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                int minLeft = customWidgetView.getRight() + defaultPadding;
                if (left < minLeft) {
                    left = minLeft;
                }
            }
            layoutChild(titleView, left, right, getMeasuredHeight() - getPaddingTop());
        } else {
            int left = getPaddingStart() + marginStart;
            int right = left + titleView.getMeasuredWidth();
            // The end edge is cut back to leave iconSpacing before the summary, e.g. left 40,
            // width 700, summary left 600, iconSpacing 16 gives right 584.
            if (summaryView != null && summaryView.getVisibility() != GONE) {
                int maxRight = summaryView.getLeft() - iconSpacing;
                if (right > maxRight) {
                    right = maxRight;
                }
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                // Without a visible summary the gap to the custom widget is defaultPadding
                // instead; the arrow is not checked here.
                int maxRight = customWidgetView.getLeft() - defaultPadding;
                if (right > maxRight) {
                    right = maxRight;
                }
            }
            layoutChild(titleView, left, right, getMeasuredHeight() - getPaddingTop());
        }
    }

    /**
     * Builds the arrow once and adds it hidden; a call from initLayout also sets marginEnd to the
     * arrow margin, which createWidgetView later may overwrite.
     */
    private void ensureWidgetView() {//初始化箭头View
        if (arrowView == null) {
            arrowView = new ImageView(this.context);
            arrowView.setId(R.id.arrowId);
            arrowView.setVisibility(View.GONE);
            if (!this.isEnabled()) {
                setViewEnabled(arrowView, false);
            }
            arrowDrawableRes = R.drawable.ARROW_RES;
            arrowView.setImageDrawable(this.context.getDrawable(arrowDrawableRes));
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            addView(arrowView, params);
            marginEnd = this.context.getResources().getDimensionPixelOffset(R.dimen.arrowMarginEndRes);
        }
    }

    /**
     * The spinner is square, both sides taken from loadingSizeRes, and starts hidden until
     * setLoadingVisible(true).
     */
    private void ensureLoadingView() {
        if (loadingView == null) {
            loadingView = ListItemWidgets.createProgressBar(this.context);
            loadingView.setId(R.id.loadingId);
            loadingView.setVisibility(View.GONE);
            if (!this.isEnabled()) {
                setViewEnabled(loadingView, false);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ResourceUtils.getDimensionPixelSizeRes(this.context, R.dimen.loadingSizeRes),
                    ResourceUtils.getDimensionPixelSizeRes(this.context, R.dimen.loadingSizeRes));
            addView(loadingView, params);
        }
    }

    /**
     * Creates the summary on first use, hidden, at 14sp and right-aligned text.
     */
    @Override
    protected void ensureSummaryView() {
        if (summaryView == null) {
            summaryView = new SpanHighlightTextView(this.context);
            summaryView.setId(R.id.summaryId);
            summaryView.setVisibility(View.GONE);
            if (!this.isEnabled()) {
                setViewEnabled(summaryView, false);
            }
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            summaryColorResId = R.color.summaryColorRes;
            summaryView.setTextColor(this.context.getResources().getColor(summaryColorResId));

            FontUtils.setTypefaceWeight(summaryView, 500);
            summaryView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            // This resource cap only holds until the first onMeasure, since every branch there
            // calls setMaxWidth on the summary when it exists.
            summaryView.setMaxWidth(ResourceUtils.getDimensionPixelSizeRes(this.context, R.dimen.summaryMaxWidthRes));
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            addView(summaryView, params);
        }
    }

    /**
     * Loads every dimension the layout code reads, then creates the title and arrow so those two
     * exist before any measure or layout pass.
     */
    @Override
    protected void initLayout() {
        minItemHeight = context.getResources().getDimensionPixelOffset(R.dimen.minItemHeightRes);
        topPadding = context.getResources().getDimensionPixelOffset(R.dimen.topPaddingRes);
        basePaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.basePaddingTopRes);
        loadingPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.loadingPaddingTopRes);
        // Default top padding; createWidgetView and setLoadingVisible replace it with
        // basePaddingTop or loadingPaddingTop.
        setPaddingRelative(getPaddingStart(), topPadding, getPaddingEnd(), getPaddingBottom());

        offset = context.getResources().getDimensionPixelOffset(R.dimen.offsetRes);
        contentSpacingTop = context.getResources().getDimensionPixelOffset(R.dimen.contentSpacingTopRes);
        contentSpacingBottom = context.getResources().getDimensionPixelOffset(R.dimen.contentSpacingBottomRes);

        // init title
        ensureTitleView();
        ensureWidgetView();//初始化箭头的View
    }

    /**
     * The order is required: summary placement reads the arrow or widget bounds, the title reads
     * the summary or widget bounds, and the spinner reads the title bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (arrowView != null && arrowView.getVisibility() != GONE) {
            layoutIconView();
        }
        if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
            layoutEndView();
        }
        if (summaryView != null && summaryView.getVisibility() != GONE) {
            layoutSummaryView();
        }
        if (titleView != null && titleView.getVisibility() != GONE) {
            layoutTitleView();
        }
        if (loadingView != null && loadingView.getVisibility() != GONE) {
            layoutLoadingView();
        }
    }

    /**
     * Measures the visible children, computes the width left for title and summary, caps both with
     * setMaxWidth and re-measures them, then raises the minimum height to fit the title.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Summary and arrow are measured only when VISIBLE, so an INVISIBLE one keeps its old
        // size; the other children are measured whenever not GONE.
        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            measureChildView(summaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (arrowView != null && arrowView.getVisibility() == VISIBLE) {
            measureChildView(arrowView, widthMeasureSpec, heightMeasureSpec);
        }
        if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
            measureChildView(customWidgetView, widthMeasureSpec, heightMeasureSpec);
        }
        if (loadingView != null && loadingView.getVisibility() != GONE) {
            measureChildView(loadingView, widthMeasureSpec, heightMeasureSpec);
        }

        if (titleView != null && titleView.getVisibility() != GONE) {
            measureChildView(titleView, widthMeasureSpec, heightMeasureSpec);
        }

        // Natural text widths, including compound drawables, are taken after measuring; they
        // decide which branch below splits the space.
        int leftTextWidth = titleView != null && titleView.getVisibility() != View.GONE ? (int) getTextWidthWithDrawables(titleView) : 0;
        int summaryWidth = summaryView != null && summaryView.getVisibility() != View.GONE ? (int) getTextWidthWithDrawables(summaryView) : 0;

        if (BaseListItemView.DEBUG) {
            LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", " leftTextWidth:" + leftTextWidth
                    + " summaryWidth:" + summaryWidth
                    + " text:" + titleView.getText()
            );
        }

        // The spinner's share is its width plus gapSize, or plus marginEnd on isVosRom, matching
        // how layoutLoadingView places it.
        int loadingWidth = 0;
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            if (!isVosRom) {
                loadingWidth = loadingView.getMeasuredWidth() + gapSize;
            } else {
                loadingWidth = loadingView.getMeasuredWidth() + marginEnd;
            }
        }
        // e.g. measured width 1080, no spinner, marginStart 48, widget width 72, a visible summary
        // with widgetType not 1 and offset 16, iconSpacing 24 give usedWidth 160 and usableWidth
        // 920.
        int usedWidth = loadingWidth + marginStart + getWidgetWidth();
        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            if (widgetType == 1) {
                usedWidth += marginEnd;
            } else {
                usedWidth += offset;
            }
        }
        usedWidth += iconSpacing;
        int usableWidth = getMeasuredWidth() - usedWidth;

        if (BaseListItemView.DEBUG) {
            LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "usedWidth:" + usedWidth
                    + " listContentWidth:" + getMeasuredWidth()
                    + " availableWidth:" + usableWidth
                    + " text:" + titleView.getText()
            );
        }
        // A 35 percent cap, e.g. round(920 * 0.35) = 322, used only when one text alone is at
        // least as wide as usableWidth.
        int maxLength35 = Math.round(usableWidth * 0.35f);
        // Four overflow cases follow: each text fits alone, both are too wide, only the title is
        // too wide, or only the summary is too wide; when the sum fits, the last else applies.
        if (leftTextWidth + summaryWidth > usableWidth) {
            if (leftTextWidth < usableWidth && summaryWidth < usableWidth) {

                // Each text fits alone, so the longer one gets what the shorter leaves, with the
                // shorter capped at half; e.g. usable 920, title 600, summary 500 give summary 460
                // and title 460.
                boolean isTitleLayoutLonger = (leftTextWidth >= summaryWidth);
                int maxLength = Math.round(usableWidth * 0.5f);
                int targetWidth = 0;
                if (isTitleLayoutLonger) {
                    if (summaryWidth > maxLength) {
                        targetWidth = usableWidth - maxLength;
                        if (summaryView != null) {
                            summaryView.setMaxWidth(maxLength);
                            measureTextAtMost(summaryView, maxLength);
                        }
                    } else {
                        targetWidth = usableWidth - summaryWidth;// title获取更多的空间
                        if (summaryView != null) {
                            summaryView.setMaxWidth(summaryWidth);
                            measureTextAtMost(summaryView, summaryWidth);
                        }
                    }
                    titleView.setMaxWidth(targetWidth);
                    measureTextAtMost(titleView, targetWidth);
                    if (BaseListItemView.DEBUG) {
                        LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "isTitleLayoutLonger"
                                + " summaryWidth:" + summaryWidth
                                + " maxLength:" + maxLength
                                + " maxWidth:" + targetWidth
                                + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0)
                                + " text:" + titleView.getText()
                        );
                    }
                } else {
                    // Shorter title here, e.g. title 300, summary 700, usable 920: 300 is under
                    // half (460), so the title keeps 300 and the summary gets 620.
                    if (leftTextWidth > maxLength) {
                        targetWidth = usableWidth - maxLength;
                        titleView.setMaxWidth(maxLength);
                        measureTextAtMost(titleView, maxLength);
                    } else {
                        targetWidth = usableWidth - leftTextWidth;// summary获取更多的空间
                        titleView.setMaxWidth(leftTextWidth);
                        measureTextAtMost(titleView, leftTextWidth);
                    }

                    if (summaryView != null) {
                        summaryView.setMaxWidth(targetWidth);
                        measureTextAtMost(summaryView, targetWidth);
                    }
                    if (BaseListItemView.DEBUG) {
                        LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "TitleLayoutLess"
                                + " leftTextWidth:" + leftTextWidth
                                + " maxLength:" + maxLength
                                + " maxWidth:" + targetWidth
                                + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0)
                                + " text:" + titleView.getText()
                                + " titleWidth:" + titleView.getMeasuredWidth()
                        );
                    }
                }
            } else if (leftTextWidth >= usableWidth && summaryWidth >= usableWidth) {
                // 两者都超出可用宽度时平分
                int halfWidth = Math.round(usableWidth * 0.5f);
                titleView.setMaxWidth(halfWidth);
                measureTextAtMost(titleView, halfWidth);
                if (summaryView != null) {
                    summaryView.setMaxWidth(halfWidth);
                    measureTextAtMost(summaryView, halfWidth);
                }
                if (BaseListItemView.DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "divide equally:" + halfWidth
                            + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0)
                            + " text:" + titleView.getText()
                    );
                }
            } else if (leftTextWidth >= usableWidth) {

                // Here summaryWidth is below usableWidth, so diffWidth is at least 1 and the
                // divisions below cannot divide by zero.
                int diffWidth = usableWidth - summaryWidth;// 可剩余间隔的宽度差值
                int line = leftTextWidth / diffWidth;//间隔的行数
                int mod = leftTextWidth % diffWidth;//不满一行间隔的部分

                if (line <= 2 && (line != 2 || mod == 0)) {
                    if (summaryView != null) {
                        summaryView.setMaxWidth(summaryWidth);
                        measureTextAtMost(summaryView, summaryWidth);
                    }
                } else if (summaryWidth > maxLength35) {//line > 2 || line == 2 && mod != 0
                    diffWidth = usableWidth - maxLength35;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(maxLength35);
                        measureTextAtMost(summaryView, maxLength35);
                    }
                } else {
                    if (summaryView != null) {
                        summaryView.setMaxWidth(summaryWidth);
                        measureTextAtMost(summaryView, summaryWidth);
                    }
                }

                // The title width is always diffWidth from this branch, either the space beside
                // the full summary or beside the 35 percent summary.
                titleView.setMaxWidth(diffWidth);
                measureTextAtMost(titleView, diffWidth);
                if (BaseListItemView.DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "leftTextWidth >= availableWidth"
                            + " line:" + line
                            + " mod:" + mod

                            + " summaryWidth:" + summaryWidth
                            + " maxLength:" + maxLength35
                            + " maxWidth:" + diffWidth
                            + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0)
                            + " text:" + titleView.getText()
                    );
                }
            } else {
                // Mirror of the branch above with the roles swapped; title is below usableWidth,
                // so rightDiffWidth is at least 1.
                int rightDiffWidth = usableWidth - leftTextWidth;// 可剩余间隔的宽度差值
                int rightLine = summaryWidth / rightDiffWidth;//间隔的行数
                int rightMod = summaryWidth % rightDiffWidth;//不满一行间隔的部分

                // The title keeps its width unless the summary would take more than two full lines
                // of rightDiffWidth and the title exceeds 35 percent of the usable width.
                if (rightLine <= 2 && (rightLine != 2 || rightMod == 0)) {
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextAtMost(titleView, leftTextWidth);
                } else if (leftTextWidth > maxLength35) {//rightLine > 2 || rightLine == 2 && rightMod != 0
                    rightDiffWidth = usableWidth - maxLength35;
                    titleView.setMaxWidth(maxLength35);
                    measureTextAtMost(titleView, maxLength35);
                } else {
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextAtMost(titleView, leftTextWidth);
                }

                if (summaryView != null) {
                    summaryView.setMaxWidth(rightDiffWidth);
                    measureTextAtMost(summaryView, rightDiffWidth);
                }

                if (BaseListItemView.DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "summaryWidth >= availableWidth"
                            + " line:" + rightLine
                            + " mod:" + rightMod

                            + " summaryWidth:" + summaryWidth
                            + " maxLength:" + maxLength35
                            + " maxWidth:" + rightDiffWidth
                            + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0)
                            + " text:" + titleView.getText()
                    );
                }
            }
        } else {
            // Both texts fit together, so this is the same split as the first overflow case; e.g.
            // usable 920, title 300, summary 200 cap the summary at 200 and the title at 720.
            boolean isTitleLayoutLonger = (leftTextWidth >= summaryWidth);
            int maxLength = Math.round(usableWidth * 0.5f);
            int targetWidth = 0;
            if (isTitleLayoutLonger) {
                if (summaryWidth > maxLength) {
                    targetWidth = usableWidth - maxLength;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(maxLength);
                        measureTextAtMost(summaryView, maxLength);
                    }
                } else {
                    targetWidth = usableWidth - summaryWidth;// title获取更多的空间
                    if (summaryView != null) {
                        summaryView.setMaxWidth(summaryWidth);
                        measureTextAtMost(summaryView, summaryWidth);
                    }
                }
                titleView.setMaxWidth(targetWidth);
                measureTextAtMost(titleView, targetWidth);
                if (BaseListItemView.DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "isTitleLayoutLonger"
                            + " summaryWidth:" + summaryWidth
                            + " maxLength:" + maxLength
                            + " maxWidth:" + targetWidth
                            + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0)
                            + " text:" + titleView.getText()
                    );
                }
            } else {
                if (leftTextWidth > maxLength) {
                    targetWidth = usableWidth - maxLength;
                    titleView.setMaxWidth(maxLength);
                    measureTextAtMost(titleView, maxLength);
                } else {
                    targetWidth = usableWidth - leftTextWidth;// summary获取更多的空间
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextAtMost(titleView, leftTextWidth);
                }

                if (summaryView != null) {
                    summaryView.setMaxWidth(targetWidth);
                    measureTextAtMost(summaryView, targetWidth);
                }
                if (BaseListItemView.DEBUG) {
                    LogUtils.logDebugTag("vlistitem_ex_5.0.1.4", "TitleLayoutLess"
                            + " leftTextWidth:" + leftTextWidth
                            + " maxLength:" + maxLength
                            + " maxWidth:" + targetWidth
                            + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0)
                            + " text:" + titleView.getText()
                            + " titleWidth:" + titleView.getMeasuredWidth()
                    );
                }
            }
        }
        // Only raises the minimum height; setTitle lowers it back to minItemHeight, so a shorter
        // new title does not keep a taller old floor.
        if (titleView.getVisibility() != View.GONE) {
            int titleHeight = titleView.getMeasuredHeight() + contentSpacingTop + contentSpacingBottom;
            if (getMinimumHeight() < titleHeight) {
                setMinimumHeight(titleHeight);
            }
        }
        // A spec of -2 has no mode that getDefaultSize handles, so it returns its first argument
        // and the height is always the suggested minimum height, whatever the parent's height
        // spec.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), -2)
        );
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {//组件可见性变化时生效
        super.onVisibilityChanged(changedView, visibility);
        // Colors are reapplied each time the view becomes visible.
        if (visibility == View.VISIBLE) {
            applyFollowSystemColor();
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // Showing the spinner creates it if needed and switches the top padding to
        // loadingPaddingTop; hiding only changes its visibility and leaves the padding as it is.
        if (visible) {
            ensureLoadingView();
            setPaddingRelative(getPaddingStart(), loadingPaddingTop, getPaddingEnd(), getPaddingBottom());
        }
        // When hiding before any spinner was created there is nothing to change, so the null check
        // makes this call do nothing.
        if (loadingView != null) {
            loadingView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void setArrowBlueWidgetColor(ColorStateList color) {
    }

    /**
     * Acts only when a custom widget is present and treats it as the button made by
     * ListItemWidgets.
     */
    @Override
    public void setTextWidgetColor(ColorStateList color) {
        if (customWidgetView != null) {
            ListItemWidgets.setButtonTextColor(customWidgetView, color);
        }
    }

    @Override
    public void setTextWidgetStr(String textStr) {
        if (customWidgetView != null) {
            ListItemWidgets.setButtonText(customWidgetView, textStr);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        setMinimumHeight(minItemHeight);
    }

    /**
     * Types 17, 18 and 19 become a new view in slot 4 with no button text; any other type is
     * passed to the base setWidgetType, and widgetType2 is updated either way.
     */
    @Override
    public void setWidgetType(int type) {
        View widgetView = createWidgetView(type, null);
        if (widgetView != null) {
            super.switchWidgetView(4, widgetView);
        } else {
            super.setWidgetType(type);
        }
    }

    @Override
    public void switchWidgetView(int location, View widgetView) {
        super.switchWidgetView(location, widgetView);
    }

    @Override
    protected void refreshContentLayout() {
    }

    @Override
    protected void applyFollowSystemColor() {
    }
}
