package com.vivo.springkit.nestedScroll.nestedrefresh;

/** The pull-to-refresh header of NestedScrollRefreshLoadMoreLayout. */
public interface RefreshHeader {

    /**
     * Called on the header when a pull starts a refresh.
     */
    void onRefresh();
}
