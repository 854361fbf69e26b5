/*
 * Optional per-item operations a list item type may support, covering icon, badge, loading
 * progress, text widget, subtitle, switch, card style and divider. Every method has an empty
 * default body and getSwitchView returns null, so an implementing class overrides only what its
 * layout supports and calls to the rest do nothing.
 */
package com.torviria.widget.listitem;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

public interface ListItemActions {
    default void setIcon(Drawable drawable) {
    }

    default void setIconSize(int widthDp) {
    }

    default void setIconResId(int resId) {
    }

    default void setBadgeVisible(boolean isVisible) {
    }

    default void setLoadingVisible(boolean isVisible) {
    }

    default void setLoadingProgress(int current, int max, boolean showOutAnim) {
    }

    default void setTextWidgetStr(String str) {
    }

    default void setTextWidgetColor(ColorStateList colorStateList) {
    }

    default void setArrowBlueWidgetColor(ColorStateList colorStateList) {
    }

    default void setSubtitle(CharSequence subtitle) {
    }

    default void setSubtitleColor(int color) {
    }

    default void setTitleViewEllipsize(TextUtils.TruncateAt where) {
    }

    /**
     * Returns null by default, so callers must handle items that have no switch.
     */
    default View getSwitchView() {
        return null;
    }

    default void setSwitchState(boolean isChecked, boolean shouldAnimate) {
    }

    default void setCardStyle(int cardStyle) {
    }

    default void setDividerLineColor(int color) {
    }

    /**
     * Carries alpha, enabled, clickable and animation flags together; the default ignores all of
     * them.
     */
    default void updateIconState(float alpha, boolean enabled, boolean clickable,
                                 boolean applyEnabledState, boolean animate) {
    }

    default void setFollowFillet(boolean followFillet) {
    }

    default void setCustomIconView(ImageView imageView) {
    }
}
