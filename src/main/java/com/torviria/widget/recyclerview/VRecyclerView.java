/*
 * Extends RecyclerView with a running scroll offset, per-axis translation switches, grid and card
 * styling, and a way to work out the default highlight color. onScrolled adds each dx and dy to
 * the offsets that getScrolledDx and getScrolledDy report, and snaps totals near zero to 0. Each
 * setTranslation override applies its value only when that axis is enabled, then passes the value
 * to notifyTranslationListeners. Grid-indent, card-style and configuration calls go to a
 * GridIndentDelegate built in the constructor. getDefaultHightColor shares the highlightColor
 * field with an anonymous theme callback that writes it.
 */
package com.torviria.widget.recyclerview;

import app.display.util.GlobalThemeUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;
import app.display.util.ViewVersionTagger;
import responsive.GridContainer;
import responsive.GridIndentDelegate;
import responsive.OverlayOwner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torviria.core.utils.VThemeIconUtils;

import java.util.HashSet;
import java.util.Set;

public class VRecyclerView extends RecyclerView implements GridContainer {
    /**
     * Running sum of the dx values passed to onScrolled, reset to 0 whenever it lands within one
     * pixel of zero.
     */
    private int scrollOffsetX;
    private int scrollOffsetY;
    private long mainAnimDuration = 600;
    private long fadeInDuration = 350;
    private long fadeOutDuration = 350;
    private Drawable backgroundDrawable = null;
    /**
     * Written by the theme callbacks in getDefaultHightColor, which returns it on the overseas
     * path.
     */
    private int highlightColor;
    private int highlightOffsetX = 0;
    private int highlightOffsetY = 0;
    private ColorDrawable highlightDrawable = null;
    private View overlayView = null;
    private Set translationListeners = new HashSet();
    /**
     * All three axis switches default to true; when one is false, the matching setTranslation call
     * leaves the view's own translation unchanged.
     */
    private boolean translationXEnabled = true;
    private boolean translationYEnabled = true;
    private boolean translationZEnabled = true;
    private boolean animationsEnabled = true;
    private boolean overscrollEnabled = true;
    private Interpolator springInterpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);
    private boolean springEffectEnabled;
    /**
     * Fixed at construction; when true, getDefaultHightColor first looks up a theme color by
     * resource name.
     */
    private final boolean themeSupported;
    /**
     * Built once in the constructor from the same attrs, defStyle and default style resource that
     * the view itself receives.
     */
    private GridIndentDelegate gridContainer;

    public VRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewVersionTagger.tagVersion(this, "5.1.0.0");
        // Read once, before the delegate is built, and never recomputed, because the field is
        // final.
        this.themeSupported = GlobalThemeUtils.isWholeThemeStyle(context);
        this.gridContainer = new GridIndentDelegate(this, context, attrs, defStyle, VRecyclerStyleRes.defaultStyleRes);
    }

    // Forwards the translation to registered listeners for axis 1 (X), 2 (Y) or 3 (Z).
    private void notifyTranslationListeners(float value, int axis) {
        if (!isInvalidTranslationAxis(axis)) {
            Set listeners = this.translationListeners;
            if (listeners != null && !listeners.isEmpty()) {
                for (Object listener : this.translationListeners) {
                    java.util.Objects.requireNonNull(listener);
                    if (axis == 1) {
                        throw null;
                    }
                    if (axis == 2) {
                        throw null;
                    }
                    if (axis == 3) {
                        throw null;
                    }
                }
            }
        }
    }

    /**
     * Returns true for any axis other than 1, 2 or 3, so a call with 0 or 4 notifies no one.
     */
    private static boolean isInvalidTranslationAxis(int axis) {
        return (axis == 1 || axis == 2 || axis == 3) ? false : true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The sum is taken before snapping: with dy 3 then -2 the total is 1, which is reset to 0,
        // so a following dy of 3 gives 3, not 4.
        this.scrollOffsetX += dx;
        this.scrollOffsetY += dy;
        // Offsets within one pixel of zero are reset to zero.
        int offsetX = this.scrollOffsetX;
        if (offsetX < -1 || offsetX > 1) {
            this.scrollOffsetX = offsetX;
        } else {
            this.scrollOffsetX = 0;
        }
        int offsetY = this.scrollOffsetY;
        if (offsetY < -1 || offsetY > 1) {
            this.scrollOffsetY = offsetY;
        } else {
            this.scrollOffsetY = 0;
        }
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, index, layoutParams);
    }

    @Override
    public boolean isGridStyleEnabled() {
        // Reads through the overridable getGridContainer rather than the field.
        return getGridContainer().isGridIndent();
    }

    /**
     * Works out the default list highlight color in one of two ways: overseas builds get a system
     * color through VThemeIconUtils callbacks, and other builds try a named theme color, then a
     * bundled resource chosen by ROM version.
     */
    protected int getDefaultHightColor() {
        if (ReflectionUtils.isOverSeas()) {
            // Whichever callback runs sets highlightColor, and the method returns whatever the
            // field holds once setSystemColorRom14 returns.
            VThemeIconUtils.setSystemColorRom14(getContext(), true, new VThemeIconUtils.ISystemColorRom14() {
                @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
                public void setMyDynamicColor() {
                    VRecyclerView.this.highlightColor = VThemeIconUtils.getSystemColor(VRecyclerView.this.getContext(), VThemeIconUtils.systemColorSet, VThemeIconUtils.dayColorLevel);
                    // Keeps the RGB bits through the 0xFFFFFF mask and sets alpha to 15% of the
                    // original: an opaque alpha of 255 becomes (int) 38.25 = 38.
                    VRecyclerView.this.highlightColor = (((int) (Color.alpha(VRecyclerView.this.highlightColor) * 0.15f)) << 24) | (16777215 & VRecyclerView.this.highlightColor);
                }

                @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
                public void setMyDynamicColorNightMode() {
                    VRecyclerView.this.highlightColor = VThemeIconUtils.getSystemColor(VRecyclerView.this.getContext(), VThemeIconUtils.systemColorSet, VThemeIconUtils.nightColorLevel);
                    // Night mode scales alpha by 20% instead, so 255 becomes 51 and the highlight
                    // is stronger than in day mode.
                    VRecyclerView.this.highlightColor = (((int) (Color.alpha(VRecyclerView.this.highlightColor) * 0.2f)) << 24) | (16777215 & VRecyclerView.this.highlightColor);
                }

                @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
                public void setViewDefaultColor() {
                    VRecyclerView vRecyclerView = VRecyclerView.this;
                    // The default-color callback takes the bundled default highlight resource as
                    // it is, with no alpha scaling.
                    vRecyclerView.highlightColor = ResourceUtils.getColorRes(vRecyclerView.getContext(), VRecyclerColors.defaultHighlightColor);
                }
            });
            return this.highlightColor;
        }
        // Stays 0 unless the theme lookup runs, and isValidResId checks whatever it holds before
        // it is used.
        int identifierId = 0;
        if (this.themeSupported) {
            identifierId = ResourceUtils.getIdentifierId(getContext(), "color_list_item_background_highlight", "color", "vivo");
        }
        if (!ResourceUtils.isValidResId(identifierId)) {
            // Fallback by merged ROM version: 15.0 or above picks fallbackHighlightColor, while
            // 14.5, for example, gives defaultHighlightColor.
            identifierId = RomVersionUtils.getMergedRomVersion(getContext()) >= 15.0f ? VRecyclerColors.fallbackHighlightColor : VRecyclerColors.defaultHighlightColor;
        }
        return ResourceUtils.getColorRes(getContext(), identifierId);
    }

    @Override
    public OverlayOwner getGridContainer() {
        return this.gridContainer;
    }

    protected boolean getReverseLayout() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Also matches subclasses of LinearLayoutManager such as GridLayoutManager; any other
        // manager, or none, gives false.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getReverseLayout();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        }
        return false;
    }

    /**
     * Returns the snapped sum of scroll deltas, not the view's scrollX.
     */
    public int getScrolledDx() {
        return this.scrollOffsetX;
    }

    public int getScrolledDy() {
        return this.scrollOffsetY;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Passes the new configuration to the delegate after the superclass has handled it.
        this.gridContainer.onConfigurationChanged(configuration);
    }

    @Override
    public void setCardStyle(boolean cardStyle) {
        getGridContainer().setCardStyle(cardStyle);
    }

    @Override
    public void setGridIndent(boolean gridIndent) {
        getGridContainer().setGridIndent(gridIndent);
    }

    public void setIsSpringEffect(boolean springEffect) {
        this.springEffectEnabled = springEffect;
    }

    @Override
    public void setTranslationX(float translationX) {
        // When the axis is disabled the view does not move, yet the requested value is still
        // passed on to notifyTranslationListeners.
        if (this.translationXEnabled) {
            super.setTranslationX(translationX);
        }
        notifyTranslationListeners(translationX, 1);
    }

    public void setTranslationXEnable(boolean enabled) {
        this.translationXEnabled = enabled;
    }

    @Override
    public void setTranslationY(float translationY) {
        if (this.translationYEnabled) {
            super.setTranslationY(translationY);
        }
        notifyTranslationListeners(translationY, 2);
    }

    public void setTranslationYEnable(boolean enabled) {
        this.translationYEnabled = enabled;
    }

    @Override
    public void setTranslationZ(float translationZ) {
        if (this.translationZEnabled) {
            super.setTranslationZ(translationZ);
        }
        notifyTranslationListeners(translationZ, 3);
    }

    public void setTranslationZEnable(boolean enabled) {
        this.translationZEnabled = enabled;
    }
}
