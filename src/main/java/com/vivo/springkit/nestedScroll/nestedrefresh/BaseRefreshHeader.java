package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of a refresh header: a view that NestedScrollRefreshLoadMoreLayout recognises as its
 * header. It shows while pulled and hides again when the refresh is reset.
 */
public class BaseRefreshHeader extends FrameLayout implements RefreshHeader, IndicatorCallback {

    public BaseRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPrepare() {
        // Made visible as each pull begins. The other callbacks here are empty, so hiding is left
        // to subclasses.
        setVisibility(VISIBLE);
    }

    @Override
    public void onMove(int distance, boolean upOrLeft, boolean isComplete, boolean automatic) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onCancel() {
    }
}
