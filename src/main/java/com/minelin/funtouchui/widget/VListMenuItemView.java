/*
 * A menu row that caps its width at 280dp: after the normal measure, a row wider than the cap is
 * measured again with exactly the cap width.
 */
package com.minelin.funtouchui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.view.menu.ListMenuItemView;

@SuppressLint({"RestrictedApi"})
public class VListMenuItemView extends ListMenuItemView {
    // Cap in pixels, replaced in the constructor with 280dp converted by the system density.
    private int mMaxWidth = 280;

    public VListMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMaxWidth = dpToPx(280);
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 280 at density 2.75 is 770.0,
        // giving 770.
        return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }

    @Override // androidx.appcompat.view.menu.ListMenuItemView
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > this.mMaxWidth) {
            // measure() runs onMeasure again with an exact width equal to the cap, so the second
            // pass does not exceed it and does not recurse further.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mMaxWidth, 1073741824);
            measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
