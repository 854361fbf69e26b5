package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * Told by NestedScrollRefreshLoadMoreLayout how far its header or footer is pulled and when the
 * pull is released, refreshed, completed or cancelled.
 */
public interface IndicatorCallback {

    void onPrepare();

    /**
     * distance is how far the header or footer is pulled at this move.
     */
    void onMove(int distance, boolean upOrLeft, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();

    void onCancel();
}
