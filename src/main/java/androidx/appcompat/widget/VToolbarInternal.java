/*
 * Extends Toolbar with a ROM version and a responsive state, both passed in at construction, and
 * adds lookups over its own children: the navigation button, the logo image view and the menu row.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import responsive.ResponsiveState;

/**
 * The inner toolbar of a VToolbar: holds the navigation view, the title and the menu row (ActionMenuViewInternal).
 */
public class VToolbarInternal extends Toolbar {
    public ResponsiveState responsiveState;
    /**
     * Final and set only by the constructor, whereas responsiveState is public and can be replaced
     * later.
     */
    private final float romVersion;

    public VToolbarInternal(Context context, float romVersion, ResponsiveState responsiveState) {
        super(context);
        this.romVersion = romVersion;
        this.responsiveState = responsiveState;
    }

    public float getRomVersion() {
        return romVersion;
    }

    /** Toolbar's own navigation button (package-private there). */
    @Override
    public View getNavButtonView() {
        return super.getNavButtonView();
    }

    public View getLogoView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Finds the logo by drawable identity, so a child matches only while getLogo() returns
            // the very instance the ImageView shows; with no logo set, null is returned.
            if (getLogo() != null && child instanceof ImageView && ((ImageView) child).getDrawable() == getLogo()) {
                return child;
            }
        }
        return null;
    }

    public ViewGroup getMenuLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            // The first ActionMenuViewInternal child wins; null until such a row has been added.
            if (getChildAt(i) instanceof ActionMenuViewInternal) {
                return (ActionMenuViewInternal) getChildAt(i);
            }
        }
        return null;
    }
}
