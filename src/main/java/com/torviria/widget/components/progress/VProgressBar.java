package com.torviria.widget.components.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The circular loading indicator of the refresh header, sized by its indicator diameter and
 * track thickness in pixels.
 */
public class VProgressBar extends ProgressBar {

    public VProgressBar(Context context) {
        this(context, null);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets the minimum size in pixels, so a larger layout size still wins; requestLayout
     * applies the new minimum.
     */
    public void setIndicatorSize(int size) {
        setMinimumWidth(size);
        setMinimumHeight(size);
        requestLayout();
    }

    /** The platform's spinner drawable keeps its own track. */
    public void setTrackThickness(int thickness) {
        invalidate();
    }
}
