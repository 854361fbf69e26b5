/*
 * Builds, in its constructor, two stacked layers of the same height and side padding: an inner
 * toolbar holding the navigation button, the single-line title and the menu row, and an edit
 * layout laid over it, plus a divider pinned to the bottom. Sizes, colours and paddings come from
 * resource ids chosen by romVersion and the responsive state. setEditMode cross-fades the two
 * layers through an animation manager whose listeners come from fade. The responsive state starts
 * as a phone-sized full window built from the configuration and is replaced whenever
 * onBindResponsive or onResponsiveLayout is called.
 */
package com.torviria.widget.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ActionMenuViewInternal;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.VThemeIconUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.display.util.FontSizeLimitUtils;
import app.display.util.GlobalThemeUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;
import app.display.util.ViewCompatHelper;
import app.menu.MenuItemImpl;
import app.menu.VNavigationView;
import responsive.BaseStateManager;
import responsive.ResponsiveComponent;
import responsive.ResponsiveState;

/**
 * Title bar of a screen: a navigation button, a title (at the start or centred), menu items at the
 * end and a divider along the bottom. Edit mode fades these out for a centre title between a left
 * and a right button (VEditLayout).
 */
public class VToolbar extends FrameLayout implements ResponsiveComponent {
    /** 0 icon, 1 text without background, 2 text in a stroked pill, 3 text in a filled pill. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuViewUIMode {
    }

    /** Same modes as MenuViewUIMode, for the edit buttons. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditButtonViewUIMode {
    }

    /** A check state of VToolbarCheckBox. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VCheckboxSelectType {
    }

    /** Told when the edit title's alpha, text or colour changes. */
    public interface TitleCallBack {
        default void f(float alpha) {
        }

        default void l(CharSequence text) {
        }

        default void m(ColorStateList colors) {
        }
    }

    /**
     * Read once from the context and passed to every romMerge helper below, so the resources
     * chosen for this bar are fixed after construction.
     */
    private final float romVersion;
    /**
     * Bound to this view in the constructor and given each configuration change from
     * onConfigurationChanged.
     */
    private final BaseStateManager stateManager = new BaseStateManager();
    /**
     * Set by the constructor's fallback or by the responsive callbacks; padding, the inner toolbar
     * and the divider height are computed from whatever value is present during construction.
     */
    private ResponsiveState responsiveState;
    private final boolean followSystemColor = VThemeIconUtils.getDefaultFollowSystemColor();
    /**
     * Keeps all three default no-op methods; getTitleCallBack hands out this one instance.
     */
    private final TitleCallBack titleCallBack = new TitleCallBack() {
    };
    private final VToolbarInternal inner;
    private final VNavigationView navigationView;
    private final TextView titleView;
    private final ActionMenuViewInternal menuView;
    private final View divider;
    private final VEditLayout editLayout;
    private final VSwitchNormalEditAnimationMananger editAnimation;
    private final VToolBarHoverMananger hoverManager;
    /**
     * Read when a menu item is clicked, not when it is added, so a listener set later still
     * receives clicks on earlier items.
     */
    private ActionMenuViewInternal.OnMenuItemClickListener menuItemClickListener;
    private boolean showInCenter;
    /**
     * Holds the last requested mode so setEditMode can ignore a repeated request.
     */
    private boolean editMode;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        romVersion = RomVersionUtils.getMergedRomVersion(context);
        // Binding may already deliver a state through onBindResponsive; the null check below only
        // builds one when none arrived.
        stateManager.bind(this);
        if (responsiveState == null) {
            // not in an activity: a full window of the phone's size
            Configuration config = getResources().getConfiguration();
            float density = getResources().getDisplayMetrics().density;
            // Sizes are converted from dp to pixels and rounded, e.g. a 360 dp wide screen at
            // density 3 gives 1080 px.
            responsiveState = new ResponsiveState(ResponsiveState.DEVICE_PHONE, ResponsiveState.STATUS_FULL, ResponsiveState.WINDOW_STATE_NORMAL,
                    Math.round(config.screenWidthDp * density), Math.round(config.screenHeightDp * density), density, config, null);
        }
        // The same height and padding go to the inner toolbar and to the edit layout, so both
        // layers cover the same area and can replace each other by fading.
        int height = ResourceUtils.getDimensionPixelSizeRes(context, VToolbarBaseUtils.romMergeTitleHeightDimenResId(this, false));
        // Holds two resource ids, start then end, which are resolved to pixels on the next two
        // lines.
        int[] padding = VToolbarUtils.romMergePaddingStartEndResId_VToolBar(romVersion, responsiveState, context);

        int paddingStart = ResourceUtils.getDimensionPixelSizeRes(context, padding[0]);
        int paddingEnd = ResourceUtils.getDimensionPixelSizeRes(context, padding[1]);

        inner = new VToolbarInternal(context, romVersion, responsiveState);
        // Zero content insets leave the padding set next as the only gap at the bar's ends.
        inner.setContentInsetsRelative(0, 0);
        inner.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        navigationView = new VNavigationView(context, this);
        // Hidden until setNavigationIcon; updateTitleLayout reads this visibility to choose the
        // title's start margin.
        navigationView.setVisibility(GONE);
        inner.addView(navigationView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSizeRes(context, VToolbarUtils.romMergeTextSizeResId_titleView(this, false)));
        titleView.setTextColor(ResourceUtils.getColorRes(context, VToolbarBaseUtils.romMergeTitle_textcolorResId(context, romVersion, isApplyGlobalTheme(), R.color.torviria_vtoolbar_title_text_color_rom13_5)));
        VToolbarUtils.romMergeTextWeight_titleView(titleView, this);
        inner.addView(titleView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT));
        // Has to follow addView: updateTitleLayout casts the view's layout params to
        // Toolbar.LayoutParams, and before the view is added it has none.
        updateTitleLayout();

        menuView = new ActionMenuViewInternal(context);
        // Full height lets menu items fill the bar vertically while the row stays at the end.
        inner.addView(menuView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        editLayout = new VEditLayout(context, null, 0, 0, this);
        editLayout.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
        addView(editLayout, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        VSwitchNormalEditAnimationMananger.VSwitchAnimatiorInfo info = new VSwitchNormalEditAnimationMananger.VSwitchAnimatiorInfo();
        // Entering edit mode fades the inner toolbar out to INVISIBLE and the edit layout in;
        // returning fades the inner toolbar back and leaves the edit layout GONE.
        info.appendEditMode_listener(fade(inner, INVISIBLE), fade(editLayout, VISIBLE));
        info.appendNormalMode_listener(fade(inner, VISIBLE), fade(editLayout, GONE));
        editAnimation = new VSwitchNormalEditAnimationMananger(info);

        divider = new View(context);
        divider.setBackgroundColor(ResourceUtils.getColorRes(context, VToolbarUtils.romMergeDividerColorResId(context, romVersion, getVToolbarCurThemeResId())));
        // Hidden until setTitleDividerVisibility(true); added last with Gravity.BOTTOM, so it is
        // drawn over both layers along the lower edge.
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, VToolbarUtils.romMergeDividerHeight(context, responsiveState, romVersion), Gravity.BOTTOM));

        int background = VToolbarBaseUtils.romMergeBgDrawableResId(this);
        // Set only when the helper returns a valid id; otherwise the view keeps the background it
        // already had.
        if (ResourceUtils.isValidResId(background)) {
            setBackgroundResource(background);
        }
        VToolbarUtils.romMergeFontScaleLevel_title(this, false);
        // Created after every child view exists; it is given the two view groups only in
        // onAttachedToWindow.
        hoverManager = new VToolBarHoverMananger(this);
    }

    /** Shows the view at the start of an animation, follows its alpha and leaves it at endVisibility. */
    private static VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter fade(final View view, final int endVisibility) {
        return new VSwitchNormalEditAnimationMananger.VAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible first so a view left GONE or INVISIBLE can fade in from the first
                // frame.
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Requires the animator to carry a float value under the name "alpha".
                view.setAlpha((float) animation.getAnimatedValue("alpha"));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the inner toolbar's layout while edit mode shows; GONE takes the
                // edit layout out of layout in normal mode.
                view.setVisibility(endVisibility);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Repeated on every attach, so the hover targets are refreshed after the view is detached
        // and attached again.
        hoverManager.setHoverViewGroup(inner, editLayout);
        hoverManager.updateHoverTargets();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        stateManager.onConfigurationChanged(newConfig);
    }

    @Override
    public Activity getResponsiveSubject() {
        // The activity found from the view's context is given as the subject of this responsive
        // component.
        return ViewCompatHelper.getActivity(getContext());
    }

    @Override
    public void onBindResponsive(ResponsiveState state) {
        responsiveState = state;
    }

    @Override
    public void onResponsiveLayout(Configuration config, ResponsiveState state, boolean gridChanged) {
        responsiveState = state;
        // Unlike onBindResponsive, this also copies the state into the inner toolbar's field.
        inner.responsiveState = state;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Centres the title over the whole bar instead of placing it after the navigation button. */
    public void showInCenter(boolean center) {
        showInCenter = center;
        updateTitleLayout();
    }

    /** A centred title has no margins; otherwise it keeps a gap after the navigation button or the start. */
    private void updateTitleLayout() {
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleView.getLayoutParams();
        // Example: a centred title gets CENTER_HORIZONTAL and start margin 0; a start title gets
        // the navigation gap when the button is VISIBLE, otherwise the inset for a bar without
        // navigation.
        params.gravity = (showInCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL;
        params.setMarginStart(showInCenter ? 0 : navigationView.getVisibility() == VISIBLE
                ? VToolbarUtils.romMergeMarginBetweenTitleAndNavigation(getContext(), romVersion, false)
                : VToolbarUtils.romMergeNoNavigationInsert_TitleView(romVersion, getContext(), false));
        titleView.setLayoutParams(params);
    }

    /** A drawable id, or a built-in icon by menu id or icon code (VToolBarDefaultIcon.ICON_BACK). */
    public void setNavigationIcon(int resId) {
        // A valid id from the built-in table wins; otherwise resId is used as a drawable id.
        // Either way the button is shown and the title margin recomputed.
        int internal = VToolBarDefaultIcon.getInternalResource(resId, getContext(), romVersion);
        navigationView.setNavigationIcon(ResourceUtils.isValidResId(internal) ? internal : resId);
        navigationView.setVisibility(VISIBLE);
        updateTitleLayout();
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }

    public void setTitleDividerVisibility(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Adds a menu item at the end of the bar; its clicks go to the menu-item listener. */
    public MenuItemImpl addMenuItem(int itemId, CharSequence title) {
        final MenuItemImpl item = new MenuItemImpl(getContext());
        // The current child count becomes the item's position, so items are numbered in the order
        // they are added.
        item.createView(itemId, menuView.getChildCount(), title, inner);
        item.setTextGravity(Gravity.CENTER);
        menuView.addView(item.getMenuView());
        // The listener field is read at click time, and nothing happens while it is null.
        item.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(item);
                }
            }
        });
        return item;
    }

    /** Adds a view of the caller's as the menu item itemId. */
    public void addMenuView(View view, int itemId) {
        // The MenuItemImpl is not kept; only the caller's view is added to the menu row.
        new MenuItemImpl(getContext()).bindView(itemId, menuView.getChildCount(), view, null, inner);
        menuView.addView(view);
    }

    public View getMenuItemView(int itemId) {
        return VToolbarBaseUtils.getMenuItemView(this, itemId);
    }

    public MenuItemImpl getMenuItemImpl(int itemId) {
        return VToolbarBaseUtils.getMenuItemImpl(this, itemId);
    }

    public void setOnMenuItemClickListener(ActionMenuViewInternal.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public ActionMenuViewInternal.OnMenuItemClickListener getOnMenuItemClickListener() {
        return menuItemClickListener;
    }

    /** Fades between the normal bar and the edit layout. */
    public void setEditMode(boolean edit) {
        // A repeated request returns here, so an animation under way is not restarted for the same
        // mode.
        if (editMode == edit) {
            return;
        }
        editMode = edit;
        if (edit) {
            editAnimation.switchEditModeAnim();
        } else {
            editAnimation.switchNormalMode();
        }
    }

    public VEditLayout getEditLayout() {
        return editLayout;
    }

    /** Limits the font scale of a title: slot 0 the title, 2 the edit title (1, a subtitle, there is none). */
    public void setFontScaleLevel(int slot, int level) {
        // Any slot other than 0 and 2 resolves to null and is ignored.
        TextView view = slot == 0 ? titleView : slot == 2 ? editLayout.getCenterTitle() : null;
        if (view != null) {
            FontSizeLimitUtils.resetFontSize(getContext(), view, level);
        }
    }

    public TitleCallBack getTitleCallBack() {
        return titleCallBack;
    }

    public float getRomVersion() {
        return romVersion;
    }

    public ResponsiveState getResponsiveState() {
        return responsiveState;
    }

    public int getMaterialUIMode() {
        return 0;
    }

    public boolean isApplyGlobalTheme() {
        return GlobalThemeUtils.isWholeThemeStyle(getContext());
    }

    public boolean isNightModeFollowwConfigurationChange() {
        return true;
    }

    public boolean isFollowSystemColor() {
        return followSystemColor;
    }

    public int getHeadingLevel() {
        return 2;
    }

    public boolean isShowInCenter() {
        return showInCenter;
    }

    public boolean canUseLandStyle() {
        return VToolbarBaseUtils.romMergeLandStyle_canUseLandStyle(this, false);
    }

    public int getCurrentUiMode() {
        // Keeps only the night bits, to be compared with Configuration.UI_MODE_NIGHT_YES or
        // UI_MODE_NIGHT_NO.
        return getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    public int getVToolbarCurThemeResId() {
        return R.style.Torviria_VToolBar;
    }

    public boolean isUseVToolbarOSBackground() {
        return true;
    }

    public boolean isCardStyle() {
        return false;
    }

    public boolean isTitleColorUseDefault() {
        return true;
    }

    /** 0: no extra title margin (the types are 48, 50-55 and 60, see VToolbarUtils.getTitleMarginDimenPx). */
    public int getTitleMarginDimenType() {
        return 0;
    }

    /** 0: the default height (56 and 60 pick other heights). */
    public int getToolBarHeightCustomType() {
        return 0;
    }
}
