/*
 * Static helpers that build the trailing views of a list item: a filled button, a loading switch
 * and a small circular progress bar. It also offers setters that act only when the given view is
 * of the matching widget class and do nothing otherwise. BaseListItemView uses createLoadingSwitch
 * and setLoadingState for its switch slot.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;

import resources.ColorRes;
import app.display.util.DensityUtils;
import app.display.util.ResourceUtils;

// Shared widget creation and utility methods for list item widget factories.
public abstract class ListItemWidgets {
    protected static View createButton(Context context) {
        VButton content = new VButton(context);
        content.setDrawType(1);
        // The text size is set in raw pixels from the dimension resource, so the value is not
        // treated as sp and scaled again.
        content.getButtonTextView().setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(ListDimenRes.buttonTextSize));
        content.setFontWeight(500);
        // The color comes from the theme key, with the buttonTextColor resource passed alongside
        // it.
        content.setTextColor(VThemeIconUtils.getThemeColor(
                context,
                "torviria.button.text_color",
                ResourceUtils.getColorRes(context, ColorRes.buttonTextColor)));
        return content;
    }

    protected static View createLoadingSwitch(Context context) {
        return new VLoadingMoveBoolButton(context);
    }

    protected static ProgressBar createProgressBar(Context context) {
        VProgressBar loadingView = new VProgressBar(context);
        // Sizes are converted from dp with DensityUtils.dpToPxSystem: a 19dp indicator, a 3dp
        // track and 2.5dp padding on each side.
        loadingView.setIndicatorSize(DensityUtils.dpToPxSystem(19.0f));
        loadingView.setTrackThickness(DensityUtils.dpToPxSystem(3.0f));
        int padding = DensityUtils.dpToPxSystem(2.5f);
        loadingView.setPadding(padding, padding, padding, padding);
        return loadingView;
    }

    /**
     * Does nothing for any view that is not a VLoadingMoveBoolButton, so it can be called on
     * whatever view fills the switch slot.
     */
    protected static void setLoadingState(View widget, boolean followSystemColor) {
        if (widget instanceof VLoadingMoveBoolButton) {
            ((VLoadingMoveBoolButton) widget).setFollowSystemColor(followSystemColor);
        }
    }

    /**
     * -1 marks an id as not set; BaseListItemView.setTitleColorResId treats -1 as keeping the
     * current color.
     */
    public static int getUnsetId() {
        return -1;
    }

    public static int getUnsetSize() {
        return -1;
    }

    /**
     * Like setLoadingState, these setters ignore any view that is not a VButton.
     */
    protected static void setButtonText(View widget, String text) {
        if (widget instanceof VButton) {
            ((VButton) widget).setText(text);
        }
    }

    protected static void setButtonTextColor(View widget, ColorStateList colors) {
        if (widget instanceof VButton) {
            ((VButton) widget).setTextColor(colors);
        }
    }
}
