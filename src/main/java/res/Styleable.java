/*
 * Constants that alias the declare-styleable of the refresh layout: one attribute array and the
 * index of each attribute within it.
 */
package res;

import com.vivo.calculator.R;

/** Attribute ids of NestedScrollRefreshLoadMoreLayout, from the declare-styleable of the same name. */
public abstract class Styleable {
    /**
     * Pass this array to obtainStyledAttributes; the int constants below are positions in the
     * resulting TypedArray, not attribute ids, and are valid only with this array.
     */
    public static final int[] NestedScrollRefreshLoadMoreLayout = R.styleable.NestedScrollRefreshLoadMoreLayout;
    public static final int NestedScrollRefreshLoadMoreLayout_nestedScrollEnabled = R.styleable.NestedScrollRefreshLoadMoreLayout_nestedScrollEnabled;
    public static final int NestedScrollRefreshLoadMoreLayout_parentInterceptEnabled = R.styleable.NestedScrollRefreshLoadMoreLayout_parentInterceptEnabled;
    public static final int NestedScrollRefreshLoadMoreLayout_touchEnabled = R.styleable.NestedScrollRefreshLoadMoreLayout_touchEnabled;
    public static final int NestedScrollRefreshLoadMoreLayout_refreshEnabled = R.styleable.NestedScrollRefreshLoadMoreLayout_refreshEnabled;
    public static final int NestedScrollRefreshLoadMoreLayout_refreshHeaderMaxOffset = R.styleable.NestedScrollRefreshLoadMoreLayout_refreshHeaderMaxOffset;
    public static final int NestedScrollRefreshLoadMoreLayout_loadMoreEnabled = R.styleable.NestedScrollRefreshLoadMoreLayout_loadMoreEnabled;
    public static final int NestedScrollRefreshLoadMoreLayout_loadMoreFooterMaxOffset = R.styleable.NestedScrollRefreshLoadMoreLayout_loadMoreFooterMaxOffset;
}
