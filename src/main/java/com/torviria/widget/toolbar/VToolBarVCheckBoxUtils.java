/*
 * Adds a check box as a toolbar menu item stored under the fixed index 65519, and finds it again
 * later. addMenuItemVCheckBox builds a wrapper and check box once, or reuses the one already at
 * that index, then sizes it and routes taps on the whole item through the check box to the
 * toolbar's menu item click listener. getMenuItemVCheckBox finds the check box by view id inside
 * that item, and the type getter and both setters go through it, so they return -1 or do nothing
 * until the item has been added.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ActionMenuViewInternal;

import app.display.util.ResourceUtils;
import app.display.util.ViewCompatHelper;

public class VToolBarVCheckBoxUtils {
    private static final String TAG = "VToolBarVCheckBoxUtils";

    /**
     * Always returns index 65519, whether the item was built, reused or has no check box, so
     * callers can use it as the menu item key.
     */
    public static int addMenuItemVCheckBox(VToolbar vToolbar) {
        int index = 65519;
        View layoutView = vToolbar.getMenuItemView(index);
        FrameLayout layoutCheckBox = null;
        VToolbarCheckBox vCheckBox = null;
        // No view at the index means this is the first call, so the wrapper and check box are
        // built and registered; otherwise the existing check box is found by view id, so repeated
        // calls add no duplicate item.
        if (layoutView == null) {
            Context context = vToolbar.getContext();
            layoutCheckBox = new FrameLayout(context);
            vCheckBox = new VToolbarCheckBox(context, vToolbar);
            // The else branch below and getMenuItemVCheckBox both search for this id, so changing
            // it breaks both lookups.
            vCheckBox.setId(R.id.torviria_vtoolbar_menu_vcheckbox_rom14_0);
            vCheckBox.setMaxLines(1);
            VToolbarCheckBox finalVCheckBox = vCheckBox;
            vCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing toolbar or a missing menu listener ends the click quietly instead
                    // of throwing.
                    if (finalVCheckBox.getVToolbar() == null) {
                        return;
                    }
                    ActionMenuViewInternal.OnMenuItemClickListener listener = finalVCheckBox.getVToolbar().getOnMenuItemClickListener();
                    if (listener == null) {
                        return;
                    }
                    // 转发给MenuItem的点击回调
                    listener.onMenuItemClick(finalVCheckBox.getVToolbar().getMenuItemImpl(index));
                }
            });

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutCheckBox.addView(vCheckBox, layoutParams);
            // Registering under the same index lets later getMenuItemView(index) calls find this
            // wrapper.
            vToolbar.addMenuView(layoutCheckBox, index);
            layoutView = layoutCheckBox;
        } else {
            View view = layoutView.findViewById(R.id.torviria_vtoolbar_menu_vcheckbox_rom14_0);
            if (view instanceof VToolbarCheckBox) {
                vCheckBox = (VToolbarCheckBox) view;
            }
        }
        // Reached only when an existing item view holds no VToolbarCheckBox with that id; the item
        // is then left unsized and without click routing.
        if (vCheckBox == null) {
            return index;
        }
        int iconSize = ResourceUtils.getDimensionPixelSizeRes(vToolbar.getContext(), R.dimen.torviria_vtoolbar_menu_item_iconsize_rom13_5);
        int widthHeight = ResourceUtils.getDimensionPixelSizeRes(vToolbar.getContext(), R.dimen.torviria_vtoolbar_menu_item_width_rom13_5);
        // The check box gets a square of icon size, and the wrapper a square of item size.
        ViewCompatHelper.setLayoutSize(vCheckBox, iconSize, iconSize);
        ViewCompatHelper.setLayoutSize(layoutCheckBox, widthHeight, widthHeight);
        // itemView点击区域，点击时触发checkbox的点击事件
        VToolbarCheckBox finalVCheckBox1 = vCheckBox;
        // This is set again on each call and replaces any earlier listener on the item view; a tap
        // anywhere in the item runs the check box click and so reaches the menu item listener.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalVCheckBox1.performClick();
            }
        });

        return index;
    }

    /**
     * Returns null if nothing is registered at the index, or if the view with the id is not a
     * VToolbarCheckBox.
     */
    public static VToolbarCheckBox getMenuItemVCheckBox(VToolbar vToolbar) {
        int index = 65519;
        View layoutView = vToolbar.getMenuItemView(index);
        if (layoutView == null) {
            return null;
        }
        View view = layoutView.findViewById(R.id.torviria_vtoolbar_menu_vcheckbox_rom14_0);
        if (!(view instanceof VToolbarCheckBox)) {
            return null;
        }

        return (VToolbarCheckBox) view;
    }

    public static int getMenuItemVCheckBoxType(VToolbar vToolbar) {
        VToolbarCheckBox vCheckBox = getMenuItemVCheckBox(vToolbar);
        if (vCheckBox == null) {
            // -1 signals that no check box has been added.
            return -1;
        }
        return vCheckBox.getVCheckBoxSelectType();
    }


    public static void setMenuItemVCheckBoxSelectType(VToolbar vToolbar, @VToolbar.VCheckboxSelectType int type, VToolbarCheckBox.OnCheckTypeChangedListener listener) {
        VToolbarCheckBox vCheckBox = getMenuItemVCheckBox(vToolbar);
        // Does nothing until addMenuItemVCheckBox has added the item.
        if (vCheckBox == null) {
            return;
        }
        vCheckBox.setVCheckBoxSelectType(type, listener);
    }

    public static void setMenuItemVCheckBoxStatusChanged(VToolbar vToolbar, VToolbarCheckBox.OnCheckTypeChangedListener listener) {
        VToolbarCheckBox vCheckBox = getMenuItemVCheckBox(vToolbar);
        // Like the type setter, this does nothing while no check box exists.
        if (vCheckBox == null) {
            return;
        }
        vCheckBox.setCheckTypeChangedListener(listener);
    }

}
