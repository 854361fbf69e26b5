/*
 * Exposes the view's protected scroll-bar measurements as public getters that return exactly what
 * the platform computes.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose scroll offset, range and extent can be read from outside, for the dialog's
 * scroll bar.
 */
public class VCustomScrollView extends ScrollView {

    public VCustomScrollView(Context context) {
        super(context);
    }

    public VCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VCustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Offset, range and extent share one pixel scale. For example, a bar 400 high with range 2000,
     * extent 500 and offset 750 gets a thumb 100 long that starts 150 down.
     */
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    /**
     * Pairs with the horizontal offset and range getters above.
     */
    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }
}
