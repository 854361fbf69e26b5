package com.vivo.springkit.nestedScroll.nestedrefresh;

/** Told when the user pulls NestedScrollRefreshLoadMoreLayout far enough to refresh. */
public interface RefreshListener {

    /**
     * Called when the pull is far enough to refresh; start loading here.
     */
    void onRefresh();
}
