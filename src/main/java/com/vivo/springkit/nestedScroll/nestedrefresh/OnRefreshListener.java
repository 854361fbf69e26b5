package com.vivo.springkit.nestedScroll.nestedrefresh;

/** The name the exchange screen uses for RefreshListener. */
public interface OnRefreshListener extends RefreshListener {
}
