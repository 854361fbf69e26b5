/*
 * Maps toolbar state to resource ids, pixel sizes and font settings for VToolbar layout and
 * styling. The inputs are the toolbar's custom height type, land style, heading level, theme,
 * responsive window status, system font level, RAM-less support and a ROM check. Every method is
 * static and keeps no state between calls. Id-returning methods leave resolution to the caller,
 * while the px variants resolve through ResourceUtils.getDimensionPixelSizeRes. The font-scale and
 * weight methods write straight onto the given VToolbar or TextView.
 */
package com.torviria.widget.toolbar;

import responsive.ResponsiveState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.TextView;

import app.display.util.DeviceUtils;
import app.display.util.FontSizeLimitUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;
import app.display.util.FontUtils;

@SuppressLint("RestrictedApi")
public class VToolbarUtils extends VToolbarBaseUtils {
    public static final float VOS_14_START = 5f;
    public static final float VOS_15_START = 6f;

    /**
     * Resolves the title-bar height dimen id. Custom height types 84, 60 and 56 each map to their
     * own dimen, and any other type keeps the -1 sentinel. The land-style or default height is
     * used only when ResourceUtils.isValidResId rejects the chosen id. For example, type 60 with
     * landStyle true still returns the 60dp id.
     */
    static int romMergeTitleHeightDimenResIdInternal(VToolbar vToolbar, boolean landStyle) {
        int customHeightResId = -1;
        int toolBarHeightCustomType = vToolbar.getToolBarHeightCustomType();
        if (toolBarHeightCustomType == 84) {
            customHeightResId = R.dimen.torviria_vtoolbar_default_height_rom13_5;
        } else if (toolBarHeightCustomType == 60) {
            customHeightResId = R.dimen.torviria_vtoolbar_default_height_type_60dp_rom14;
        } else if (toolBarHeightCustomType == 56) {
            customHeightResId = R.dimen.torviria_vtoolbar_default_height_type_56dp_rom14;
        }
        // A custom height type takes precedence over the default heights
        if (ResourceUtils.isValidResId(customHeightResId)) {
            return customHeightResId;
        }
        if (landStyle) {
            return R.dimen.torviria_vtoolbar_landstyle_vtoolbar_height_rom13_5;
        }
        return R.dimen.torviria_vtoolbar_default_height_vos5_0;
    }

    /**
     * Returns 14 when landStyle is true and 0 otherwise, whichever way the ROM check answers.
     */
    public static int romMergePaddingStartLandStyle_30dpStep(Context context, float romVersion, boolean landStyle) {
        boolean isVosAboveFive = RomVersionUtils.isVosAboveFive(context);
        if (landStyle) {
            if (isVosAboveFive) {
                return 14;
            }
            return 14;
        }else if (isVosAboveFive) {
            return 0;
        }else {
            return 0;
        }
    }

    /**
     * Index 0 holds the start padding id and index 1 the end padding id. Both are resource ids,
     * not pixels, so callers such as getTitleMarginDimenPx must resolve them. A new array is built
     * on each call.
     */
    public static int[] romMergePaddingStartEndResId_VToolBar(float romVersion, ResponsiveState responsiveState, Context context) {
        int[] paddingResIds = new int[2];
        boolean isVosAboveFive = RomVersionUtils.isVosAboveFive(context);
        if (!isVosAboveFive) {
            paddingResIds[0] = R.dimen.torviria_vtoolbar_padding_start_vos5_0;
            paddingResIds[1] = R.dimen.torviria_vtoolbar_padding_end_vos5_0;
        } else {
            paddingResIds[0] = R.dimen.torviria_vtoolbar_padding_start_vos6_0;
            paddingResIds[1] = R.dimen.torviria_vtoolbar_padding_end_vos6_0;
        }
        return paddingResIds;
    }

    /**
     * Returns the same land-style margin id whatever arguments are passed.
     */
    public static int romMergeMarginStartResId_VToolBarMenuItem(float romVersion, ResponsiveState responsiveState, boolean landStyle) {
        return R.dimen.torviria_vtoolbar_landstyle_menu_item_margin_vos5_0;
    }

    /**
     * Returns pixel sizes as [minimum width, minimum height], resolved against the given context.
     */
    public static int[] romMergeMinWidthHeightPx_VToolBarMenuItem(float romVersion, Context context) {
        return new int[]{ResourceUtils.getDimensionPixelSizeRes(context, R.dimen.torviria_vtoolbar_menu_item_width_vos5_0),
                ResourceUtils.getDimensionPixelSizeRes(context, R.dimen.torviria_vtoolbar_menu_item_height_vos5_0)};
    }

    /**
     * The menu item title size id is the same for every romVersion.
     */
    public static int romMergeTextSizeResId_menuItemTitle(float romVersion) {
        return R.dimen.torviria_vtoolbar_button_text_size_vos6;
    }

    /**
     * The Rect carries padding, not bounds. Left and right share the horizontal padding, and top
     * and bottom share the vertical padding.
     */
    public static Rect romMergePaddingPx_VToolBarMenuItem(float romVersion, Context context) {
        Rect rect = new Rect();
        int horizontalPadding = ResourceUtils.getDimensionPixelSizeRes(context,
                R.dimen.torviria_vtoolbar_menu_item_text_padding_start_end_rom13_5);
        rect.right = horizontalPadding;
        rect.left = horizontalPadding;
        int verticalPadding = ResourceUtils.getDimensionPixelSizeRes(context,
                R.dimen.torviria_vtoolbar_menu_item_text_padding_top_bottom_rom13_5);
        rect.top = verticalPadding;
        rect.bottom = verticalPadding;
        return rect;
    }

    /**
     * Chooses the vos6_0 or vos5_0 gap from the ROM check and returns it in pixels.
     */
    public static int romMergeMarginBetweenTitleAndNavigation(Context context, float romVersion, boolean landStyle) {
        return ResourceUtils.getDimensionPixelSizeRes(context, RomVersionUtils.isVosAboveFive(context) ? R.dimen.torviria_vtoolbar_margin_between_navigation_and_title_vos6_0 : R.dimen.torviria_vtoolbar_margin_between_navigation_and_title_vos5_0);
    }

    /**
     * Start inset in pixels for a title with no navigation icon, chosen by the same ROM check.
     */
    public static int romMergeNoNavigationInsert_TitleView(float romVersion, Context context, boolean landStyle) {
        return ResourceUtils.getDimensionPixelSizeRes(context, RomVersionUtils.isVosAboveFive(context) ? R.dimen.torviria_vtoolbar_titleview_nonavigation_inset_start_vos6_0 : R.dimen.torviria_vtoolbar_titleview_nonavigation_inset_start_vos5_0);
    }

    /**
     * On RAM-less devices only four title and menu colour ids are swapped for their ramless
     * counterparts. An invalid id, any other colour or an unsupported device returns the input
     * unchanged. For example, menu_text_color_rom13_5 becomes menu_text_color_ramless_rom13_5.
     */
    public static int romMergeRamLess_TextColor(int colorResId) {
        if (DeviceUtils.isRamlessSupported() && ResourceUtils.isValidResId(colorResId)) {
            if (colorResId == R.color.torviria_vtoolbar_title_text_color_rom13_5) {
                return R.color.torviria_vtoolbar_title_text_color_ramless_rom13_5;
            } else if (colorResId == R.color.torviria_vtoolbar_title_text_color_black_style_nonight_rom13_5) {
                return R.color.torviria_vtoolbar_title_text_color_ramless_black_style_nonight_rom13_5;
            } else if (colorResId == R.color.torviria_vtoolbar_menu_text_color_rom13_5) {
                return R.color.torviria_vtoolbar_menu_text_color_ramless_rom13_5;
            } else {
                if (colorResId == R.color.torviria_vtoolbar_menu_text_color_black_style_nonight_rom13_5) {
                    return R.color.torviria_vtoolbar_menu_text_color_ramless_black_style_nonight_rom13_5;
                }
            }
        }
        return colorResId;
    }

    /**
     * Text button size id, fixed for every toolbar.
     */
    public static int romMergeTextSizeResId_textBtn(VToolbar vToolbar) {
        return R.dimen.torviria_vtoolbar_button_text_size_rom13_5;
    }

    /**
     * Reports the title as not centred for every combination of arguments.
     */
    public static boolean romMergeTitleCenter(float romVersion, int type, boolean landStyle, ResponsiveState responsiveState) {
        return false;
    }

    /**
     * Vertical title offset in pixels, picked between the vos6 and vos5 dimens by the ROM check.
     */
    public static int romMergeTitleDeltaTop(Context context, float romVersion, boolean landStyle) {
        return ResourceUtils.getDimensionPixelSizeRes(context,
                RomVersionUtils.isVosAboveFive(context) ?
                        R.dimen.torviria_vtoolbar_titieview_delta_veroffset_vos6 :
                        R.dimen.torviria_vtoolbar_titieview_delta_veroffset_vos5);
    }

    /**
     * Returns [start, end] title margins in pixels. A view that is not a VToolbar, or a margin
     * type outside the listed values, yields [0, 0].
     */
    public static int[] getTitleMarginDimenPx(ViewGroup viewGroup) {
        int[] margins = new int[2];
        if (!(viewGroup instanceof VToolbar)) {
            return margins;
        }
        VToolbar vToolbar = (VToolbar) viewGroup;
        Context context = vToolbar.getContext();
        int titleMarginDimenType = vToolbar.getTitleMarginDimenType();
        if (titleMarginDimenType == 60) {
            // Toolbar start/end padding plus a fixed 16dp
            int[] paddingResIds = VToolbarUtils.romMergePaddingStartEndResId_VToolBar(vToolbar.getRomVersion(), vToolbar.getResponsiveState(), viewGroup.getContext());
            // For example, if the start padding resolves to 24 and dpToPxInt(16) returns 48,
            // margins[0] is 72.
            margins[0] = ResourceUtils.getDimensionPixelSizeRes(context, paddingResIds[0]) + ResourceUtils.dpToPxInt(16);
            margins[1] = ResourceUtils.getDimensionPixelSizeRes(context, paddingResIds[1]) + ResourceUtils.dpToPxInt(16);
        } else if (titleMarginDimenType == 48) {
            margins[0] = ResourceUtils.dpToPxInt(16);
            margins[1] = ResourceUtils.dpToPxInt(16);
        } else if (titleMarginDimenType == 50) {
            margins[0] = ResourceUtils.dpToPxInt(24);
            margins[1] = ResourceUtils.dpToPxInt(24);
        } else if (titleMarginDimenType == 51) {
            margins[0] = ResourceUtils.dpToPxInt(28);
            margins[1] = ResourceUtils.dpToPxInt(28);
        } else if (titleMarginDimenType == 52) {
            margins[0] = ResourceUtils.dpToPxInt(30);
            margins[1] = ResourceUtils.dpToPxInt(30);
        } else if (titleMarginDimenType == 53) {
            margins[0] = ResourceUtils.dpToPxInt(32);
            margins[1] = ResourceUtils.dpToPxInt(32);
        } else if (titleMarginDimenType == 54) {
            margins[0] = ResourceUtils.dpToPxInt(38);
            margins[1] = ResourceUtils.dpToPxInt(38);
        } else if (titleMarginDimenType == 55) {
            margins[0] = ResourceUtils.dpToPxInt(40);
            margins[1] = ResourceUtils.dpToPxInt(40);
        }
        return margins;
    }

    /**
     * Heading level 1 is checked first, so it gets the first-title size even in land style.
     * Otherwise land style picks its own pair, and hasSubtitle chooses the with-subtitle variant
     * in either pair.
     */
    public static int romMergeTextSizeResId_titleView(VToolbar vToolbar, boolean hasSubtitle) {
        vToolbar.getRomVersion();
        if (vToolbar.getHeadingLevel() == 1) {
            return R.dimen.torviria_vtoolbar_first_title_text_size_vos5_0;
        }
        if (vToolbar.canUseLandStyle()) {
            return hasSubtitle ? R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_with_subtitle_vos5_0 :
                    R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_vos5_0;
        }
        return hasSubtitle ? R.dimen.torviria_vtoolbar_second_title_text_size_with_subtitle_vos5_0 :
                R.dimen.torviria_vtoolbar_second_title_text_size_vos5_0;
    }

    /**
     * Subtitle size id, the same on every call.
     */
    public static int romMergeTextSize_subTitle() {
        return R.dimen.torviria_vtoolbar_subtitle_text_size_rom13_5_vos;
    }

    /**
     * Sets font scale levels in slots 0 and 1 from window status, system font level, heading level
     * and whether an edit title is present.
     */
    public static void romMergeFontScaleLevel_title(VToolbar vToolbar, boolean hasEditTitle) {
        // Window status 2 overrides every other rule: level 4 with an edit title, 7 without.
        if (vToolbar.getResponsiveState().windowStatus == 2) {
            if (hasEditTitle) {
                vToolbar.setFontScaleLevel(0, 4);
                vToolbar.setFontScaleLevel(1, 4);
            } else {
                vToolbar.setFontScaleLevel(0, 7);
                vToolbar.setFontScaleLevel(1, 7);
            }
            // Returning here keeps the font-level rules below from overwriting the window-status
            // levels.
            return;
        }
        vToolbar.getRomVersion();
        int headingLevel = vToolbar.getHeadingLevel();
        // The two font-level branches differ only for heading levels other than 1. At font level 6
        // or above such titles get 5 in both slots, and below it they get 6.
        if (FontSizeLimitUtils.isFontLevelAtLeast(vToolbar.getContext(), 6)) {
            if (headingLevel == 1) {
                if (hasEditTitle) {
                    vToolbar.setFontScaleLevel(0, 5);
                    vToolbar.setFontScaleLevel(1, 5);
                } else {
                    // Only slot 0 is set here, so slot 1 keeps whatever level it held before.
                    vToolbar.setFontScaleLevel(0, 7);
                }
            } else {
                vToolbar.setFontScaleLevel(0, 5);
                vToolbar.setFontScaleLevel(1, 5);
            }
        } else if (headingLevel == 1) {
            if (hasEditTitle) {
                vToolbar.setFontScaleLevel(0, 5);
                vToolbar.setFontScaleLevel(1, 5);
            } else {
                vToolbar.setFontScaleLevel(0, 7);
            }
        } else {
            vToolbar.setFontScaleLevel(0, 6);
            vToolbar.setFontScaleLevel(1, 6);
        }
    }

    /**
     * Slot 2 gets level 5 when the system font level is at least 6, and 6 otherwise.
     */
    public static void romMergeFontScaleLevel_edit(VToolbar vToolbar) {
        if (FontSizeLimitUtils.isFontLevelAtLeast(vToolbar.getContext(), 6)) {
            vToolbar.setFontScaleLevel(2, 5);
        } else {
            vToolbar.setFontScaleLevel(2, 6);
        }
    }

    /**
     * Edit title size id, the same for every toolbar.
     */
    public static int romMergeTextSizeResId_editTitleView(VToolbar vToolbar) {
        vToolbar.getRomVersion();
        return R.dimen.torviria_vtoolbar_second_title_text_size_rom13_5;
    }

    /**
     * Heading level 2 gets weight 500, and every other level, including 1, gets 400.
     */
    public static void romMergeTextWeight_titleView(TextView textView, VToolbar vToolbar) {
        if (vToolbar.getHeadingLevel() == 2) {
            FontUtils.setTypefaceWeight(textView, 500);
            return;
        }
        FontUtils.setTypefaceWeight(textView, 400);
    }

    /**
     * Menu text weight is 500 for every romVersion.
     */
    public static void romMergeTextWeight_MenuText(TextView textView, float romVersion) {
        FontUtils.setTypefaceWeight(textView, 500);
    }

    /**
     * The landscape level-2 subtitle gets weight 400; every other subtitle gets 300.
     */
    public static void romMergeTextWeight_subTitle(TextView textView, VToolbar vToolbar) {
        if (vToolbar.getHeadingLevel() == 2 && vToolbar.canUseLandStyle()) {
            FontUtils.setTypefaceWeight(textView, 400);
        } else {
            FontUtils.setTypefaceWeight(textView, 300);
        }
    }

    /**
     * Starts from the plain divider colour for the ROM check, then lets the theme override it. The
     * BlackStyle and plain themes re-select that same default. Unrecognised themes keep it.
     */
    public static int romMergeDividerColorResId(Context context, float romVersion,int theme) {
        boolean notVosAboveFive = !RomVersionUtils.isVosAboveFive(context);
        int dividerColorResId = notVosAboveFive ?
                R.color.torviria_vtoolbar_divider_color_vos5_0 :
                R.color.torviria_vtoolbar_divider_color_vos6_0;
        if (theme == R.style.Torviria_VToolBar_BlackStyle ||
                theme == R.style.Torviria_VToolBar) {
            dividerColorResId = notVosAboveFive ?
                    R.color.torviria_vtoolbar_divider_color_vos5_0 :
                    R.color.torviria_vtoolbar_divider_color_vos6_0;
        } else if (theme == R.style.Torviria_VToolBar_BlackStyle_NoNight) {
            dividerColorResId = notVosAboveFive ?
                    R.color.torviria_vtoolbar_divider_color_black_style_nonight_vos5_0 :
                    R.color.torviria_vtoolbar_divider_color_black_style_nonight_vos6_0;
        } else if (theme == R.style.Torviria_VToolBar_WhiteStyle) {
            dividerColorResId = notVosAboveFive ?
                    R.color.torviria_vtoolbar_divider_color_white_style_vos5_0 :
                    R.color.torviria_vtoolbar_divider_color_white_style_vos6_0;
        } else if (theme == R.style.Torviria_VToolBar_WhiteStyle_NoNight) {
            dividerColorResId = notVosAboveFive ?
                    R.color.torviria_vtoolbar_divider_color_white_style_nonight_vos5_0 :
                    R.color.torviria_vtoolbar_divider_color_white_style_nonight_vos6_0;
        }
        return dividerColorResId;
    }

    /**
     * Returns [circle colour id, point colour id], the same black-style pair for any theme.
     */
    public static int[] romMergeLoadingCirclePoint(Context context, float romVersion, int theme) {
        return  new int[]{R.color.torviria_vtoolbar_circle_color_black_style_rom15_0, R.color.torviria_vtoolbar_point_color_black_style_rom15_0};
    }

    /**
     * Divider height in pixels from a single dimen, regardless of responsive state.
     */
    public static int romMergeDividerHeight(Context context, ResponsiveState responsiveState, float romVersion) {
        return ResourceUtils.getDimensionPixelSizeRes(context,  R.dimen.torviria_vtoolbar_horizontal_divider_height_vos5_0);
    }


}
