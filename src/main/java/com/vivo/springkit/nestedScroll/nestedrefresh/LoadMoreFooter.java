package com.vivo.springkit.nestedScroll.nestedrefresh;

/** The load-more footer of NestedScrollRefreshLoadMoreLayout. */
public interface LoadMoreFooter {

    /**
     * Called when the footer's pull asks for more data.
     */
    void onLoadMore();
}
