/*
 * Vertical nested-scrolling parent that turns the child's scroll callbacks into listener events.
 * Accept and stop go to the helper and are reported as started and stopped. Each step that moved
 * the content updates a running offset passed to onOffsetChanged. Nothing is consumed before or
 * after the child.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import scroll.NestedScrollListener;

/**
 * A LinearLayout around scrolling content: it takes part in the content's vertical nested scroll
 * (consuming none of it) and tells its listener when a scroll starts and stops and how far the
 * content has scrolled.
 */
public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent3 {
    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    private NestedScrollListener listener;
    /**
     * Running sum of the negated consumed vertical distances; it is never reset, so it carries
     * over between scrolls.
     */
    private float offset;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNestedListener(NestedScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Scrolls without the vertical axis are declined, so no further callbacks arrive for them.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        if (listener != null) {
            listener.onScrollStarted();
        }
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        if (listener != null) {
            listener.onScrollStopped();
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        // Leaves consumed untouched, which tells the child none of its leftover distance was
        // taken.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Steps that moved nothing are skipped. For example, steps consuming 20 and 15 give
        // offsets -20 and -35; a step of -10 back gives -25.
        if (dyConsumed == 0) {
            return;
        }
        offset -= dyConsumed;
        if (listener != null) {
            listener.onOffsetChanged(offset);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }
}
