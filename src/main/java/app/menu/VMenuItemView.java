/*
 * Shows one toolbar menu item as a button that displays either an icon or its title text, sized
 * and padded for the host toolbar's ROM version. The constructor reads style attributes and
 * dimension resources into fields. The color paths (updateIconTint, updateTextColor and the
 * ISystemColorRom14 callbacks) combine those fields with viewMode to pick text, icon and
 * background colors, and several methods go through VToolbarBaseUtils.refreshSystemColor with this
 * view as the callback target. Icons are scaled to iconSize, landscapeIconSize or a custom size
 * capped at minSize. Attach state, the last recorded visibility and the animationEnabled flag
 * together decide whether an Animatable icon runs.
 */
package app.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.VToolbarInternal;

import app.display.util.CollectionUtils;
import app.display.util.FontSizeLimitUtils;
import app.display.util.GlobalThemeUtils;
import app.display.util.LogUtils;
import app.display.util.ResourceUtils;
import app.display.util.ViewCompatHelper;
import app.display.util.ViewVersionTagger;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolBarDefaultIcon;
import com.torviria.widget.toolbar.VToolBarLottieDrawableUtils;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarBaseUtils;
import com.torviria.widget.toolbar.VToolbarUtils;

import drawable.BackgroundDrawable;

/**
 * Implements the ISystemColorRom14 callbacks so the color helpers can push day, night, dynamic or
 * legacy system colors into this view.
 */
public class VMenuItemView extends Button implements VThemeIconUtils.ISystemColorRom14 {

    private final Context context;
    /**
     * Menu item shown by this view, read for title, icon, tint and text color; updateTitle,
     * onMeasure, applyIconTint and setIcon dereference it without a null check.
     */
    private MenuItemImpl itemData;
    /**
     * Supplies the ROM version and responsiveState, and its parent is looked up lazily as the
     * VToolbar.
     */
    private VToolbarInternal menuItemHost;
    /**
     * Fixed at construction from the global theme check and passed to every color lookup.
     */
    private final boolean nightModeFollowing;
    /**
     * When true, setTextColorByFollowSystemColor ignores the item's own text color list.
     */
    private boolean followSystemColor;
    /**
     * Holds only the night-mode bits of the last configuration seen, compared in
     * onConfigurationChanged.
     */
    private int uiMode;
    private final float romVersion;

    private Drawable icon;
    private int minWidth;
    private int minHeight;
    /**
     * 图标尺寸的硬限制
     */
    private int minSize;
    /**
     * Integer.MAX_VALUE means no custom size; any other value has already been capped at minSize
     * by setMenuCustomIconSize.
     */
    private int customIconSize = Integer.MAX_VALUE;
    private int iconSize;
    private int landscapeIconSize;
    /**
     * Reused by onMeasure as the padding to apply, not as drawable bounds.
     */
    private final Rect iconBounds = new Rect();
    /**
     * Modes 0 and 1 draw no background, 2 a stroke background and 3 a solid background, as chosen
     * in setCurMenuViewUIMode.
     */
    private int viewMode = 0;
    /**
     * Holds a color resource id, not a color value; updateIconTint turns it into a ColorStateList.
     */
    private int tintColor;
    /**
     * Resource ids for the text color in no-background and solid-background modes.
     */
    private int textColorNoBg;
    private int textColorSolidBg;

    /**
     * Created once on the first mode change and shared by both backgrounds.
     */
    private ColorStateList textColorList;
    /**
     * Built lazily and cached, so switching modes back and forth reuses the same drawable.
     */
    private BackgroundDrawable strokeBackground;
    private BackgroundDrawable solidBackground;

    /**
     * Content padding from the ROM-specific helper, used when the title is shown.
     */
    private final Rect paddingRect = new Rect();
    /**
     * Negative left and top, positive right and bottom: how far the background reaches past the
     * content, e.g. horizontal 8 and top 4 give (-8, -4, 8, bottom).
     */
    private final Rect paddingMarginRect = new Rect();
    /**
     * Cached by getVToolBar after the first successful lookup.
     */
    private VToolbar vToolBar;
    private boolean attachedToWindow = false;
    /**
     * Starts as GONE so no animation runs before a visibility callback arrives.
     */
    private int windowVisibility = View.GONE;
    /**
     * Last state applied by setAnimationRunning, used to skip repeated calls.
     */
    private boolean animationActive = false;
    /**
     * Set by startAnimation and stopAnimation; setAnimationRunning drives the icon only while this
     * is true.
     */
    private boolean animationEnabled = false;

    /**
     * Uses the vActionButtonStyle theme attribute and no explicit style resource.
     */
    public VMenuItemView(Context context, VToolbarInternal menuItemHost, MenuItemImpl itemData) {
        this(context, null, R.attr.vActionButtonStyle, 0, menuItemHost, itemData);
    }

    /**
     * Order matters: romVersion is read from the host before the style and size helpers use it,
     * and minWidth and minHeight are set before minSize is derived from them.
     */
    public VMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbarInternal menuItemHost, MenuItemImpl itemData) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.itemData = itemData;
        this.context = context;
        this.menuItemHost = menuItemHost;
        this.romVersion = menuItemHost.getRomVersion();
        nightModeFollowing = GlobalThemeUtils.isWholeThemeStyle(context);
        // Masks to the night bits so later comparisons ignore other uiMode changes.
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VActionMenuItemView, defStyleAttr, defStyleRes);
        // Passes false because initViews refreshes system colors once at the end.
        loadStyleAttributes(array, false);
        int[] iconMinWidthHeightPx = VToolbarUtils.romMergeMinWidthHeightPx_VToolBarMenuItem(romVersion, context);
        minWidth = iconMinWidthHeightPx[0];
        minHeight = iconMinWidthHeightPx[1];
        setMinWidth(minWidth);
        setMinHeight(minHeight);
        // E.g. a minimum width of 48 and height of 40 give minSize 40, the ceiling for custom icon
        // sizes.
        minSize = Math.min(minWidth, minHeight);
        iconSize = ResourceUtils.getDimensionPixelSizeRes(getContext(), R.dimen.torviria_vtoolbar_menu_item_iconsize_rom13_5);
        landscapeIconSize = ResourceUtils.getDimensionPixelSizeRes(getContext(), R.dimen.torviria_vtoolbar_menu_item_iconsize_landstyle_rom13_5);
        int horizontalPadding = ResourceUtils.getDimensionPixelSizeRes(context, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_startend_rom14_0);
        int topPadding = ResourceUtils.getDimensionPixelSizeRes(context, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_top_rom14_0);
        int bottomPadding = ResourceUtils.getDimensionPixelSizeRes(context, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_bottom_rom14_0);
        paddingMarginRect.set(-horizontalPadding, -topPadding, horizontalPadding, bottomPadding);
        paddingRect.set(VToolbarUtils.romMergePaddingPx_VToolBarMenuItem(romVersion, context));
        // The array is recycled here, after loadStyleAttributes has read it, because the
        // constructor obtained it.
        array.recycle();
        ViewCompatHelper.setTextSizeFromAttr(this, VToolbarUtils.romMergeTextSizeResId_menuItemTitle(menuItemHost.getRomVersion()));
        VToolbarUtils.romMergeTextWeight_MenuText(this, romVersion);
        // With font padding off, vertical text placement depends only on the padding set in
        // onMeasure.
        setIncludeFontPadding(false);
        setVerticalScrollBarEnabled(false);
        initViews();
        ViewVersionTagger.setVersionTag(this, "5.0.2.3");
    }

    /**
     * Disables saved state, limits font scaling and applies system colors.
     */
    private void initViews() {
        setSaveEnabled(false);
        boolean isMaxThanLevel6 = FontSizeLimitUtils.isFontLevelAtLeast(context, 6);
        // Passes 5 to resetFontSize when the font level is at least 6, otherwise 6.
        int textSize = isMaxThanLevel6 ? 5 : 6;
        FontSizeLimitUtils.resetFontSize(context, this, textSize);
        // Runs last so all the color fields from loadStyleAttributes are set before the callbacks
        // come back into this view.
        VToolbarBaseUtils.refreshSystemColor(context, getVToolBar(), this);
    }

    /**
     * Defaults to true when no VToolbar parent is found, so a night-mode change still refreshes
     * colors.
     */
    private boolean isNightModeFollowing() {
        VToolbar vToolBar = getVToolBar();
        if (vToolBar == null) {
            return true;
        }
        return vToolBar.isNightModeFollowwConfigurationChange();
    }

    /**
     * Caches only a successful lookup; while the host has no VToolbar parent this returns null and
     * tries again on the next call.
     */
    private VToolbar getVToolBar() {
        if (vToolBar != null) {
            return vToolBar;
        }
        if (menuItemHost != null && menuItemHost.getParent() instanceof VToolbar) {
            vToolBar = (VToolbar) menuItemHost.getParent();
        }
        return vToolBar;
    }

    private boolean hasCustomIconSize() {
        return customIconSize != Integer.MAX_VALUE;
    }

    /**
     * True only when the item's icon resource maps to a non-null internal default icon for this
     * ROM version; false when there is no itemData.
     */
    private boolean hasIconResource() {
        return itemData == null ? false : VToolBarDefaultIcon.getInternalResource(itemData.getIconResId(), context, romVersion) != Resources.ID_NULL;
    }

    /**
     * Text shows only when the title is non-empty and the item has no icon. An explicit
     * description always wins; otherwise the title becomes the content description only when it is
     * not shown as text.
     */
    private void updateTitle() {
        final CharSequence title = itemData.getTitle();
        final boolean textVisible = !TextUtils.isEmpty(title) & itemData.getIcon() == null;
        setText(textVisible ? title : null);
        final CharSequence description = itemData.getDescription();
        if (TextUtils.isEmpty(description)) {
            setContentDescription(textVisible ? null : itemData.getTitle());
        } else {
            setContentDescription(description);
        }
    }

    /**
     * Applies the system color only to internal default icons, and only when the item sets neither
     * a tint list nor a tint mode.
     */
    private void setMenuIconSystemColor(ColorStateList iconColor) {
        if (!hasIconResource()) {
            return;
        }
        if (itemData.getIconTintList() == null && itemData.getIconTintMode() == null) {
            applyIconTint(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The animation runs only while attached and the last recorded visibility is VISIBLE.
     */
    protected void updateAnimationState() {
        setAnimationRunning(attachedToWindow && windowVisibility == VISIBLE);
    }

    /**
     * w and h are not read: a custom size wins, then landscapeIconSize when onlyIcon is true, else
     * iconSize.
     */
    public int getIconSize(boolean onlyIcon, int w, int h) {
        return hasCustomIconSize() ? customIconSize : onlyIcon ? landscapeIconSize : iconSize;
    }

    /**
     * Synchronized and guarded by animationActive so only a real state change touches the
     * drawable; the flag still updates when animation is disabled or the icon is not Animatable.
     */
    protected synchronized void setAnimationRunning(boolean shouldRun) {
        if (animationActive == shouldRun) {
            return;
        }
        animationActive = shouldRun;
        if (animationEnabled && icon instanceof Animatable) {
            Animatable animatable = (Animatable) icon;
            if (shouldRun) {
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            } else {
                if (animatable.isRunning()) {
                    animatable.stop();
                }
            }
        }
    }

    /**
     * Reports the drawable's own running state, independent of animationActive.
     */
    public boolean isAnimationRunning() {
        return !(icon instanceof Animatable) ? false : ((Animatable) icon).isRunning();
    }

    @VToolbar.MenuViewUIMode
    public int getCurMenuViewMode() {
        return viewMode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public MenuItemImpl getItemData() {
        return itemData;
    }

    /**
     * A null array makes this read the default style itself and recycle it; an array the caller
     * supplies is left for the caller to recycle.
     */
    public void loadStyleAttributes(TypedArray ta, boolean updateColor) {
        boolean needRecycle = false;
        if (ta == null) {
            needRecycle = true;
            ta = context.obtainStyledAttributes(null, R.styleable.VActionMenuItemView, R.attr.vActionButtonStyle, 0);
        }
        tintColor = VToolbarBaseUtils.romMergeNavigationIcon_Menuicon_colorResId(context, romVersion, ta.getResourceId(R.styleable.VActionMenuItemView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5));
        // tintColor stays a resource id; it is only passed through the global theme helper along
        // with nightModeFollowing.
        tintColor = GlobalThemeUtils.getResIdOrDefault(context, tintColor, nightModeFollowing, "window_Title_Color_light", "color", "vivo");
        int textColorNoBgResId = ta.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgNo, R.color.torviria_vtoolbar_menu_text_color_rom13_5);
        textColorNoBg = VToolbarUtils.romMergeRamLess_TextColor(textColorNoBgResId);
        textColorSolidBg = ta.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgSolid, R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);
        if (needRecycle) ta.recycle();
        if (updateColor) {
            VToolbarBaseUtils.refreshSystemColor(context, getVToolBar(), this);
        }
    }

    /**
     * A text color list on the item wins. Otherwise viewMode picks the color, with modes 0 and 1
     * sharing the no-background color, and a disabled-state tint is derived from it.
     */
    public void updateTextColor() {
        ColorStateList color = itemData != null ? itemData.getTextColorList() : null;
        ColorStateList itemColor = itemData != null ? itemData.getTextColorList() : null;
        if (itemColor != null) {
            color = itemColor;
        }
        if (color == null) {
            if (viewMode == 1) {
                color = ViewCompatHelper.createDisabledTint(VToolbarBaseUtils.romMergeTextColorValue_MenuItem_BgNo(context, romVersion, nightModeFollowing, menuItemHost.responsiveState, textColorNoBg));
            } else if (viewMode == 2) {
                color = ViewCompatHelper.createDisabledTint(VToolbarBaseUtils.romMergeTextColorValue_MenuItem_BgStroke(context, romVersion, nightModeFollowing, menuItemHost.responsiveState));
            } else if (viewMode == 3) {
                color = ViewCompatHelper.createDisabledTint(VToolbarBaseUtils.romMergeTextColorValue_MenuItem_BgSolid(context, romVersion, nightModeFollowing, menuItemHost.responsiveState, textColorSolidBg));
            } else {
                color = ViewCompatHelper.createDisabledTint(VToolbarBaseUtils.romMergeTextColorValue_MenuItem_BgNo(context, romVersion, nightModeFollowing, menuItemHost.responsiveState, textColorNoBg));
            }
        }
        ViewCompatHelper.setTextColorStateList(this, color);
        BackgroundDrawable.applyColor(solidBackground, textColorList);
        BackgroundDrawable.applyColor(strokeBackground, textColorList);
    }

    /**
     * Returns early when the same drawable arrives with an unchanged intrinsic size;
     * setMenuCustomIconSize clears this.icon first to force a rescale.
     */
    public void setIconInternal(Drawable icon, boolean onlyIcon) {
        int drawableWidth = VToolbarBaseUtils.getDrawableWidth(icon);
        int drawableHeight = VToolbarBaseUtils.getDrawableHeight(icon);
        int oldWidth = VToolbarBaseUtils.getDrawableWidth(this.icon);
        int oldHeight = VToolbarBaseUtils.getDrawableHeight(this.icon);
        if (icon == this.icon && drawableWidth == oldWidth && drawableHeight == oldHeight) {
            return;
        }
        if (icon == null) {
            setCompoundDrawablesRelative(icon, null, null, null);
            this.icon = icon;
            return;
        }
        int desiredSize = getIconSize(onlyIcon, drawableWidth, drawableHeight);
        // Width is scaled first: a 96x64 icon with desiredSize 48 becomes 48x32. A custom size
        // also scales smaller icons up, because the ratio can exceed 1.
        if (drawableWidth > desiredSize || hasCustomIconSize()) {
            float scale = (float) desiredSize / (float) drawableWidth;
            drawableWidth = desiredSize;
            drawableHeight *= scale;
        }
        // Height is capped next: 64x96 with 48 first becomes 48x72, then 32x48. The int compound
        // assignments truncate fractions.
        if (drawableHeight > desiredSize) {
            float scale = (float) desiredSize / (float) drawableHeight;
            drawableWidth *= scale;
            drawableHeight = desiredSize;
        }
        icon.setBounds(0, 0, drawableWidth, drawableHeight);
        // Padding is reset here, and onMeasure sets the real padding.
        setPaddingRelative(0, 0, 0, 0);
        setCompoundDrawablesRelative(icon, null, null, null);
        this.icon = icon;
    }

    public void setLottieIcon(String lottieUrl, boolean isOnlyIcon) {
        VToolBarLottieDrawableUtils.setLottieDrawable(this, lottieUrl, isOnlyIcon);
    }

    /**
     * Tints the item's own drawable and then routes it through setIcon, which rescales it and sets
     * it as the start drawable.
     */
    public void applyIconTint(ColorStateList colorStateList, PorterDuff.Mode mode) {
        Drawable icon = itemData.getIcon();
        if (icon == null) {
            return;
        }
        ViewCompatHelper.tintDrawable(icon, colorStateList, mode);
        setIcon(icon);
    }

    /**
     * Icons that are not internal defaults are reloaded from their resource without tint. Internal
     * icons get a tint, with SRC_IN passed in every case.
     */
    public void updateIconTint() {
        if (itemData == null) {
            return;
        }
        if (!hasIconResource()) {
            if (ResourceUtils.isValidResId(itemData.getIconResId())) {
                setIcon(ResourceUtils.getDrawableOrNull(context, itemData.getIconResId(), true));
            }
            return;
        }
        ColorStateList effectiveColorStateList = itemData.getIconTintList();
        PorterDuff.Mode effectiveTintMode = itemData.getIconTintMode();
        // The item's tint list is used only when both the list and the mode are set; otherwise
        // tintColor is resolved.
        if ((effectiveColorStateList == null || effectiveTintMode == null)) {
            effectiveColorStateList = ViewCompatHelper.getColorStateList(context, tintColor);
        }
        applyIconTint(effectiveColorStateList, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        updateAnimationState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTitle();
        int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode != newUiMode) {
            uiMode = newUiMode;
            if (isNightModeFollowing()) {
                VToolbarBaseUtils.refreshSystemColor(context, getVToolBar(), this);
            }
        } else {
            VToolbarBaseUtils.refreshSystemColor(context, getVToolBar(), this);
        }
        LogUtils.logInfoTag("VMenuItemView", "onConfigurationChanged: " + getText());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        updateAnimationState();
    }

    @Override
    protected void onMeasure(int originalWidthMeasureSpec, int originalHeightMeasureSpec) {
        final boolean textVisible = !TextUtils.isEmpty(itemData.getTitle());
        int widthMeasureSpec = originalWidthMeasureSpec;
        super.onMeasure(widthMeasureSpec, originalHeightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int oldMeasuredWidth = getMeasuredWidth();
        // Under AT_MOST the target is capped by the available size, e.g. AT_MOST 40 with minWidth
        // 48 gives 40.
        int targetWidth = (widthMode == MeasureSpec.AT_MOST) ? Math.min(widthSize, minWidth) : minWidth;
        // Skipped for EXACTLY specs, whose width the parent has already fixed.
        if (widthMode != MeasureSpec.EXACTLY && minWidth > 0 && oldMeasuredWidth < targetWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, originalHeightMeasureSpec);
        }
        // Icon-only items get padding that places the icon in the middle of the measured width.
        // Items with no title and no icon keep the previous iconBounds.
        if (!textVisible && itemData.getIcon() != null) {
            int w = getMeasuredWidth();
            int h = getMeasuredWidth();
            int iconWidth = itemData.getIcon().getBounds().width();
            int iconHeight = itemData.getIcon().getBounds().height();
            int x = (w - iconWidth) / 2;
            int y = (h - iconHeight) / 2;
            iconBounds.set(x, y, x, y);
        } else if (textVisible) {
            Drawable background = getBackground();
            if (background instanceof BackgroundDrawable) {
                BackgroundDrawable backgroundDrawable = (BackgroundDrawable) background;
                backgroundDrawable.setBoundsOffset(paddingMarginRect);
                backgroundDrawable.setContentPadding(paddingRect);
                // Subtracting the negative left and top offsets and adding the positive right and
                // bottom ones widens each side by the overhang, e.g. a left of 12 with an offset
                // of -8 gives 20.
                iconBounds.set(paddingRect.left - paddingMarginRect.left, paddingRect.top - paddingMarginRect.top, paddingRect.right + paddingMarginRect.right, paddingRect.bottom + paddingMarginRect.bottom);
            } else {
                iconBounds.set(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
            }
        }
        // Measures again only when setRelativePadding reports a change, so unchanged padding costs
        // no extra pass.
        if (ViewCompatHelper.setRelativePadding(this, iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom)) {
            super.onMeasure(originalWidthMeasureSpec, originalHeightMeasureSpec);
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        updateAnimationState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Stores the view's own visibility in the same field as window visibility, so the most
        // recent callback decides.
        windowVisibility = visibility;
        updateAnimationState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisibility = visibility;
        updateAnimationState();
    }

    /**
     * Enables animation for later state changes. An icon that is already running is stopped and
     * left stopped; otherwise it starts at once.
     */
    public void startAnimation() {
        animationEnabled = true;
        if (!(icon instanceof Animatable)) {
            return;
        }
        Animatable animatable = (Animatable) icon;
        if (animatable.isRunning()) {
            animatable.stop();
            return;
        }
        animatable.start();
    }

    /**
     * Disables animation so later attach or visibility changes do not restart the icon.
     */
    public void stopAnimation() {
        animationEnabled = false;
        if (!(icon instanceof Animatable)) {
            return;
        }
        Animatable animatable = (Animatable) icon;
        if (!animatable.isRunning()) {
            return;
        }
        animatable.stop();
    }

    /**
     * Each background is created once per mode and cached. The shared textColorList is made before
     * either background so both use it.
     */
    public void setCurMenuViewUIMode(@VToolbar.MenuViewUIMode int mode) {
        if (viewMode == mode) {
            return;
        }
        viewMode = mode;
        if (textColorList == null) {
            textColorList = ViewCompatHelper.createDisabledTint(VToolbarBaseUtils.getMenuTextColorForBlueMode(context, nightModeFollowing));
        }
        if (viewMode == 2) {
            if (strokeBackground == null) {
                strokeBackground = VToolbarBaseUtils.getMenuItemViewModeBg(context, romVersion, nightModeFollowing, menuItemHost.responsiveState, viewMode, textColorList, paddingMarginRect);
            }
            ViewCompatHelper.setBackground(this, strokeBackground);
        } else if (viewMode == 3) {
            if (solidBackground == null) {
                solidBackground = VToolbarBaseUtils.getMenuItemViewModeBg(context, romVersion, nightModeFollowing, menuItemHost.responsiveState, viewMode, textColorList, paddingMarginRect);
            }
            ViewCompatHelper.setBackground(this, solidBackground);
        } else {
            ViewCompatHelper.setBackground(this, null);
        }
        // Colors are refreshed after the background changes so the new mode's text color applies.
        VToolbarBaseUtils.refreshSystemColor(context, getVToolBar(), this);
    }

    public void setCustomMenuTextColorFolllowSystemColor(boolean isFollow) {
        followSystemColor = isFollow;
        VToolbarBaseUtils.refreshSystemColor(context, getVToolBar(), this);
    }

    /**
     * Uses the item's adaptive flag as onlyIcon, which selects landscapeIconSize when true.
     */
    public void setIcon(Drawable drawable) {
        setIconInternal(drawable, itemData.isIconAdaptive());
    }

    /**
     * Caps the size at minSize, e.g. 64 with minSize 40 stores 40, while MAX_VALUE clears the
     * custom size. Nulling icon gets past setIconInternal's same-icon check so the current
     * drawable is rescaled.
     */
    public void setMenuCustomIconSize(int iconSize) {
        customIconSize = iconSize == Integer.MAX_VALUE ? iconSize : Math.min(iconSize, minSize);
        Drawable current = icon;
        this.icon = null;
        setIcon(current);
    }

    @Override
    public void setMyDynamicColor() {
        // Text and icon get separate theme colors; a zero result leaves that part unchanged.
        int deepColor = VThemeIconUtils.g(context, VThemeIconUtils.x, VThemeIconUtils.G);
        int mainColor = VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.D);
        StringBuilder sb = new StringBuilder();
        if (deepColor != 0) {
            setTextColorByFollowSystemColor(ViewCompatHelper.createDisabledTint(deepColor));
        }
        if (mainColor != 0) {
            setMenuIconSystemColor(ViewCompatHelper.createDisabledTint(mainColor));
        }
        sb.append("neutral_N10  = " + Integer.toHexString(mainColor) + ";");
        sb.append("primary_N40  = " + Integer.toHexString(deepColor) + ";");
        LogUtils.logErrorTag("VMenuItemView", "setMyDynamicColor: sb = " + sb.toString());
    }

    @Override
    public void setMyDynamicColorNightMode() {
        // Falls back to the default tint and text color, the same as setViewDefaultColor.
        updateIconTint();
        updateTextColor();
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colorArr) {
        updateIconTint();
        // Reads index 2 of the day palette, with 0xffffffff as the default; the icon keeps its
        // default tint.
        int primaryColor = CollectionUtils.getIntOrDefault(colorArr, 2, 0xffffffff);
        if (primaryColor != 0) {
            setTextColorByFollowSystemColor(ViewCompatHelper.createDisabledTint(primaryColor));
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colorArr) {
        updateIconTint();
        // Same as the day variant but reads index 1.
        int primaryColor = CollectionUtils.getIntOrDefault(colorArr, 1, 0xffffffff);
        if (primaryColor != 0) {
            setTextColorByFollowSystemColor(ViewCompatHelper.createDisabledTint(primaryColor));
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        // Both -1 and 0 from the legacy lookup mean there is no system color, and nothing is
        // changed.
        int systemColorRom13AndLess = VThemeIconUtils.k();
        if (systemColorRom13AndLess != -1 && systemColorRom13AndLess != 0) {
            updateIconTint();
            setTextColorByFollowSystemColor(ViewCompatHelper.createDisabledTint(systemColorRom13AndLess));
        }
    }

    /**
     * The followSystemColor flag drops the item's own color. Mode 1 takes the system color only
     * when the blue-mode check passes, mode 2 always takes it and mode 3 keeps its
     * solid-background color. Both cached backgrounds always get the system color.
     */
    public void setTextColorByFollowSystemColor(ColorStateList followSystemColor) {
        ColorStateList textColor = itemData != null ? itemData.getTextColorList() : null;
        if (this.followSystemColor && textColor != null) {
            textColor = null;
        }
        if (textColor == null) {
            if (viewMode == 1) {
                if (VToolbarBaseUtils.isMenuTextColorForBlueMode(romVersion, menuItemHost.responsiveState)) {
                    textColor = followSystemColor;
                } else {
                    textColor = ViewCompatHelper.createDisabledTint(VToolbarBaseUtils.romMergeTextColorValue_MenuItem_BgNo(context, romVersion, nightModeFollowing, menuItemHost.responsiveState, textColorNoBg));
                }
            } else if (viewMode == 2) {
                textColor = followSystemColor;
            } else if (viewMode == 3) {
                textColor = ViewCompatHelper.createDisabledTint(VToolbarBaseUtils.romMergeTextColorValue_MenuItem_BgSolid(context, romVersion, nightModeFollowing, menuItemHost.responsiveState, textColorSolidBg));
            }
        }
        ViewCompatHelper.setTextColorStateList(this, textColor);
        BackgroundDrawable.applyColor(solidBackground, followSystemColor);
        BackgroundDrawable.applyColor(strokeBackground, followSystemColor);
    }

    @Override
    public void setViewDefaultColor() {
        updateIconTint();
        updateTextColor();
    }

    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        // Records the new visibility before the animation state is checked again, as the other
        // visibility callbacks do.
        super.setVisibility(visibility);
        windowVisibility = visibility;
        this.updateAnimationState();
    }
}
