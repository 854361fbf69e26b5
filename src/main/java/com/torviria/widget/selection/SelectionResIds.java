package com.torviria.widget.selection;

import com.vivo.calculator.R;

/**
 * Drawable ids of the selection state tables: normal on, normal off, animated on and animated
 * off images of each check box type and of the radio button styles. The picture types and the
 * compact radio style have no art of their own and share the plain images.
 */
public abstract class SelectionResIds {
    /**
     * Many names here share one drawable, e.g. hoverOuter, hoverMixed, disabledHover and
     * indeterminateHover. Editing that file changes every one of them.
     */
    public static final int checkedOuter = R.drawable.selection_checkbox_on;
    public static final int checkedInner = R.drawable.selection_checkbox_off;
    public static final int hoverOuter = R.drawable.selection_checkbox_anim_on;
    public static final int defaultOuter = R.drawable.selection_checkbox_anim_off;
    /**
     * mixedOuter and indeterminateOuter are the same partial image.
     */
    public static final int mixedOuter = R.drawable.selection_checkbox_partial;
    public static final int hoverMixed = R.drawable.selection_checkbox_anim_on;
    public static final int pressedOuter = R.drawable.selection_checkbox_anim_partial;
    public static final int hoverInner = R.drawable.selection_checkbox_anim_partial;
    public static final int pressedInner = R.drawable.selection_checkbox_anim_off;
    public static final int disabledOuter = R.drawable.selection_checkbox_on;
    public static final int disabledInner = R.drawable.selection_checkbox_off;
    public static final int disabledHover = R.drawable.selection_checkbox_anim_on;
    public static final int disabledPressed = R.drawable.selection_checkbox_anim_off;
    public static final int indeterminateOuter = R.drawable.selection_checkbox_partial;
    public static final int indeterminateHover = R.drawable.selection_checkbox_anim_on;
    public static final int indeterminatePressed = R.drawable.selection_checkbox_anim_partial;
    public static final int indeterminateDisabled = R.drawable.selection_checkbox_anim_partial;
    public static final int indeterminateDisabledPressed = R.drawable.selection_checkbox_anim_off;
    /**
     * The compact and mid radio groups point at the same four radio images, so they look alike.
     */
    public static final int compactCheckedOuter = R.drawable.selection_radio_on;
    public static final int compactCheckedInner = R.drawable.selection_radio_off;
    public static final int compactHoverOuter = R.drawable.selection_radio_anim_on;
    public static final int compactDefaultOuter = R.drawable.selection_radio_anim_off;
    public static final int midCheckedOuter = R.drawable.selection_radio_on;
    public static final int midCheckedInner = R.drawable.selection_radio_off;
    public static final int midHoverOuter = R.drawable.selection_radio_anim_on;
    public static final int midDefaultOuter = R.drawable.selection_radio_anim_off;
}
