package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import app.display.util.LogUtils;
import res.Styleable;
import scroller.SpringOverScroller;
import scroll.ScrollOffsetListener;

/**
 * Container that adds pull-to-refresh and load-more to a nested scrolling content child,
 * laid out either vertically or horizontally.
 */
public class NestedScrollRefreshLoadMoreLayout extends LinearLayout {
    /**
     * Internal loading status constants.
     */
    public abstract static class LayoutStatus {
        /**
         * Idle / default status.
         */
        public static final int STATUS_DEFAULT = 0;
        /**
         * Swiping to refresh direction.
         */
        public static final int STATUS_SWIPING_TO_REFRESH = -1;
        /**
         * Release to refresh (threshold reached).
         */
        public static final int STATUS_RELEASE_TO_REFRESH = -2;
        /**
         * Refreshing.
         */
        public static final int STATUS_REFRESHING = -3;
        /**
         * Post-refresh rebound in progress.
         */
        public static final int STATUS_REFRESH_RETURNING = -4;
        /**
         * Swiping to load more direction.
         */
        public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        /**
         * Release to load more (threshold reached).
         */
        public static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        /**
         * Loading more.
         */
        public static final int STATUS_LOADING_MORE = 3;
        /**
         * Post-load rebound in progress.
         */
        public static final int STATUS_LOAD_MORE_RETURNING = 4;

        /**
         * Whether current status represents "swiping to refresh".
         *
         * @param status Current status code.
         * @return {@code true} when status is negative (refresh region).
         */
        public static boolean isSwipingToRefresh(int status) {
            // Refresh statuses are all negative and load-more statuses all positive, with 0 as
            // default, so this is true for every refresh-side status, including refreshing and
            // returning, not only for swiping.
            return status < 0;
        }

        /**
         * Whether current status represents "release to refresh".
         */
        public static boolean isReleaseToRefresh(int status) {
            return status == STATUS_RELEASE_TO_REFRESH;
        }

        /**
         * Whether current status is actively refreshing.
         */
        public static boolean isRefreshingStatus(int status) {
            return status == STATUS_REFRESHING;
        }

        /**
         * Whether current status represents "swiping to load more".
         */
        public static boolean isSwipingToLoadMore(int status) {
            // Mirrors isSwipingToRefresh: true for every positive status, including loading and
            // returning.
            return status > 0;
        }

        /**
         * Whether current status is actively loading more.
         */
        public static boolean isLoadingMoreStatus(int status) {
            return status == STATUS_LOADING_MORE;
        }

        /**
         * Whether current status is "release to load more".
         */
        public static boolean isReleaseToLoadMore(int status) {
            return status == STATUS_RELEASE_TO_LOAD_MORE;
        }

        /**
         * Whether current status equals default.
         */
        public static boolean isStatusDefaultValue(int status) {
            return status == STATUS_DEFAULT;
        }

        /**
         * Return readable status name for logs / debugging.
         *
         * @param status Status code.
         * @return Status name string.
         */
        public static String getStatusName(int status) {
            String statusName;
            switch (status) {
                case STATUS_DEFAULT:
                    statusName = "status_default";
                    break;
                case STATUS_SWIPING_TO_REFRESH:
                    statusName = "status_swiping_to_refresh";
                    break;
                case STATUS_RELEASE_TO_REFRESH:
                    statusName = "status_release_to_refresh";
                    break;
                case STATUS_REFRESHING:
                    statusName = "status_refreshing";
                    break;
                case STATUS_REFRESH_RETURNING:
                    statusName = "status_refresh_returning";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    statusName = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    statusName = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    statusName = "status_loading_more";
                    break;
                case STATUS_LOAD_MORE_RETURNING:
                    statusName = "status_load_more_returning";
                    break;
                default:
                    statusName = "status_illegal!";
            }
            return statusName;
        }
    }

    /**
     * Callback wrapper for refresh header interactions.
     */
    abstract static class RefreshCallbacks implements IndicatorCallback, RefreshHeader {
    }

    /**
     * Callback wrapper for load-more footer interactions.
     */
    abstract static class LoadMoreCallbacks implements IndicatorCallback, LoadMoreFooter {
    }

    /**
     * Over-scroll directions.
     */
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    private static final String TAG = "NestedScrollRefreshLoadMoreLayout";

    /**
     * Set when a down event lands outside the content child; this layout then drives the scroll itself.
     */
    boolean touchOutsideParent = false;

    /**
     * Laid-out header position along the scroll axis.
     */
    private float headerRestPosition;

    /**
     * Laid-out footer position along the scroll axis.
     */
    private float footerRestPosition;

    /**
     * Reset duration in milliseconds, only exposed through its getter.
     */
    private long resetContentViewDuration = 100;

    /**
     * Current translation of the content view.
     */
    protected float moveDistance;

    /**
     * Previous value of moveDistance.
     */
    protected float lastMoveDistance = 0;
    /**
     * Internal flag: overscroller is in action.
     */
    private boolean isOverScrolling = false;
    /**
     * Vertical flag: refresh view pull is enabled.
     */
    private boolean refreshEnabledVertical = true;
    /**
     * Vertical flag: load more footer pull is enabled.
     */
    private boolean loadMoreEnabledVertical = true;
    /**
     * Horizontal flag: refresh view pull is enabled.
     */
    private boolean refreshEnabledHorizontal = true;
    /**
     * Horizontal flag: load more footer pull is enabled.
     */
    private boolean loadMoreEnabledHorizontal = true;

    /**
     * The refresh header child, or null when there is none.
     */
    protected View refreshHeader;

    /**
     * The content view that drives nested scroll callbacks.
     */
    protected View contentView;

    /**
     * The load-more footer child, or null when there is none.
     */
    protected View loadMoreFooter;

    private float downX = 0;
    private float downY = 0;

    /**
     * Set after a few move events; stops further parent-intercept updates for the gesture.
     */
    private boolean directionLocked = false;
    /**
     * Threshold count before locking direction.
     */
    private int moveCount = 0;

    /**
     * Set when refreshing was requested programmatically.
     */
    private boolean refreshRequested = false;
    /**
     * External flag: master switch for refresh callbacks.
     */
    private boolean refreshEnabled = false;
    /**
     * External flag: master switch for load-more callbacks.
     */
    private boolean loadMoreEnabled = false;
    /**
     * Current layout loading status.
     */
    private int status = LayoutStatus.STATUS_DEFAULT;
    /**
     * Header height when vertical, width when horizontal.
     */
    private float refreshHeaderLength = 0f;
    /**
     * Callback for scroll offset changes.
     */
    private ScrollOffsetListener offsetListener;
    /**
     * Maximum drag distance allowed for header.
     */
    private float refreshHeaderMaxOffset = 0f;
    /**
     * Maximum drag distance allowed for footer, stored as a negative offset.
     */
    private float loadMoreFooterMaxOffset = 0f;
    /**
     * If false, footer alpha animation is disabled.
     */
    private boolean needFooterAlphaAnim = true;
    /**
     * Pending footer disable request; applied after settle.
     */
    private boolean loadMoreDisablePending = false;
    /**
     * If false, footer callbacks are disabled.
     */
    private boolean footerCallbackEnabled = true;
    /**
     * Footer height when vertical, width when horizontal.
     */
    private float loadMoreFooterLength = 0f;
    /**
     * Starts loading more as soon as the footer is pulled.
     */
    private boolean autoLoadMore = false;
    /**
     * Listener notified when refreshing starts.
     */
    protected RefreshListener refreshListener;

    /**
     * If false, header alpha animation is disabled.
     */
    private boolean needHeaderAlphaAnim = true;

    /**
     * Last measured content view height (vertical) or width (horizontal).
     */
    protected int contentLength;
    /**
     * Always rebound header to rest position even when refreshing or loading.
     */
    private boolean alwaysSpringBack = false;

    /**
     * Guard flag that blocks scrolling back while refreshing.
     */
    private boolean preFlingGuard = false;
    /**
     * Resets the status to default when the footer completes.
     */
    private boolean resetStatusPending = false;
    /**
     * Fades the footer out and resets the content view.
     */
    private ValueAnimator footerAlphaAnimator;

    /**
     * Finger deltas from the down position at the previous move event.
     */
    private float lastDeltaX = 0;
    private float lastDeltaY = 0;
    private int lastScrollX;
    private int lastScrollY;

    /**
     * Dispatches nested scrolling to ancestors.
     */
    private final NestedScrollingChildHelper childHelper;

    /**
     * Tracks nested scrolling accepted from children.
     */
    private final NestedScrollingParentHelper parentHelper;

    /**
     * Last touched direction of over-scroll.
     */
    private int overScrollDirection = -1;

    /**
     * Fling flag; cleared on touch and when scrolling finishes.
     */
    private boolean fromFling = false;

    /**
     * Whether nested scrolling is dispatched to ancestors.
     */
    private boolean nestedScrollEnabled = false;

    /**
     * Maximum pull distance for refresh/load more.
     */
    private float maxPullDistance = 600f;

    /**
     * Offset of this layout in the parent window.
     */
    protected int[] parentOffsetInWindow = new int[2];

    /**
     * Result of last scroll by nested scrolling parent.
     */
    protected int[] scrollConsumed = {0, 0};

    /**
     * When false, all touch events are swallowed.
     */
    private boolean touchEnabled = true;

    /**
     * Whether to request parent containers not to intercept touch events during a drag.
     */
    private boolean parentInterceptEnabled = false;

    /**
     * Divisor applied to offsets beyond the header or footer max offset.
     */
    private float dampingFactor = 2f;

    private int mode = 1;

    /**
     * Ancestors to forward disallow-intercept requests to.
     */
    private final List parentList = new ArrayList();

    /**
     * Set on ACTION_DOWN; cleared at the first move.
     */
    private boolean touchDown = false;

    /**
     * Set while a finger drag is in progress.
     */
    private boolean touchMoving = false;

    /**
     * Factor applied to damped scroll deltas.
     */
    private float scrollFactor = -1.0f;

    /**
     * Coefficients of the drag resistance curve.
     */
    private float dragFactorA = 2.5f;
    private float dragExponentA = 1f;
    private float dragFactorB = 1f;
    private float dragExponentB = 1.2f;

    /**
     * Whether to cancel Fling on pre-fling
     */
    private boolean forbidPreFling = true;

    /**
     * Cleared on touch down and when scrolling finishes.
     */
    private boolean flingBlocked = false;

    /**
     * Delay before the content springs back after a cancelled refresh.
     */
    private long cancelRefreshLoadMoreDuration = 200;

    /**
     * Multiplier applied to the scroller velocity when over-scrolling.
     */
    private float velocityMultiplier = 1f;

    /**
     * Drag limits per direction, zero when that direction is disabled.
     */
    private int refreshLimitY;
    private int loadMoreLimitY;
    private int refreshLimitX;
    private int loadMoreLimitX;

    /**
     * Drives flings and spring-back animations.
     */
    private SpringOverScroller overScroller;


    /**
     * Forwards refresh events to the header and the listener.
     */
    private RefreshCallbacks refreshCallback = new RefreshCallbacks() {
        @Override
        public void onRefresh() {
            if (canRefresh()) {
                if (LayoutStatus.isRefreshingStatus(status)) {
                    if (refreshHeader instanceof RefreshHeader) {
                        ((RefreshHeader) refreshHeader).onRefresh();
                    }

                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        }

        @Override
        public void onMove(int distance, boolean upOrLeft, boolean isComplete, boolean automatic) {
            if (canRefresh()) {
                if (refreshHeader instanceof IndicatorCallback) {
                    ((IndicatorCallback) refreshHeader).onMove(distance, upOrLeft, isComplete, automatic);
                }
            }
        }

        @Override
        public void onCancel() {
            if (canRefresh()) {
                if (refreshHeader instanceof IndicatorCallback) {
                    ((IndicatorCallback) refreshHeader).onCancel();
                }
            }
        }

        @Override
        public void onPrepare() {
            if (canRefresh()) {
                if (refreshHeader instanceof IndicatorCallback && LayoutStatus.isStatusDefaultValue(status)) {
                    ((IndicatorCallback) refreshHeader).onPrepare();
                }
            }
        }

        @Override
        public void onReset() {
            if (canRefresh()) {
                if (refreshHeader instanceof IndicatorCallback && LayoutStatus.isStatusDefaultValue(status)) {
                    ((IndicatorCallback) refreshHeader).onReset();
                }
            }
        }

        @Override
        public void onComplete() {
            if (canRefresh()) {
                if (refreshHeader instanceof IndicatorCallback) {
                    ((IndicatorCallback) refreshHeader).onComplete();
                }
            }
        }

        @Override
        public void onRelease() {
            if (canRefresh()) {
                if (refreshHeader instanceof IndicatorCallback && LayoutStatus.isReleaseToRefresh(status)) {
                    ((IndicatorCallback) refreshHeader).onRelease();
                }
            }
        }

    };

    /**
     * Forwards load-more events to the footer.
     */
    private LoadMoreCallbacks loadMoreCallback = new LoadMoreCallbacks() {
        @Override
        public void onLoadMore() {
            if (canLoadMore()) {
                if (LayoutStatus.isLoadingMoreStatus(status)) {
                    if (loadMoreFooter instanceof LoadMoreFooter) {
                        ((LoadMoreFooter) loadMoreFooter).onLoadMore();
                    }
                }
            }
        }

        @Override
        public void onMove(int distance, boolean upOrLeft, boolean isComplete, boolean automatic) {
            if (canLoadMore()) {
                if (loadMoreFooter instanceof IndicatorCallback) {
                    ((IndicatorCallback) loadMoreFooter).onMove(distance, upOrLeft, isComplete, automatic);
                }
            }
        }

        @Override
        public void onCancel() {
            if (canLoadMore()) {
                if (loadMoreFooter instanceof IndicatorCallback) {
                    ((IndicatorCallback) loadMoreFooter).onCancel();
                }
            }
        }

        @Override
        public void onPrepare() {
            if (canLoadMore()) {
                if (loadMoreFooter instanceof IndicatorCallback && LayoutStatus.isStatusDefaultValue(status)) {
                    ((IndicatorCallback) loadMoreFooter).onPrepare();
                }
            }
        }

        @Override
        public void onReset() {
            if (canLoadMore()) {
                if (loadMoreFooter instanceof IndicatorCallback && LayoutStatus.isStatusDefaultValue(status)) {
                    ((IndicatorCallback) loadMoreFooter).onReset();
                }
            }
        }

        @Override
        public void onComplete() {
            if (canLoadMore()) {
                if (loadMoreFooter instanceof IndicatorCallback) {
                    if (resetStatusPending) {
                        // A pending reset is applied before the footer's onComplete, so the footer
                        // sees the default status.
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        resetStatusPending = false;
                    }
                    ((IndicatorCallback) loadMoreFooter).onComplete();
                }
            }
        }

        @Override
        public void onRelease() {
            if (canLoadMore()) {
                if (loadMoreFooter instanceof IndicatorCallback && LayoutStatus.isReleaseToLoadMore(status)) {
                    ((IndicatorCallback) loadMoreFooter).onRelease();
                }
            }
        }

    };

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.NestedScrollRefreshLoadMoreLayout,
                defStyleAttr, 0);
        try {
            int indexCount = array.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = array.getIndex(i);
                if (index == Styleable.NestedScrollRefreshLoadMoreLayout_nestedScrollEnabled) {
                    nestedScrollEnabled = array.getBoolean(index, false);
                } else if (index == Styleable.NestedScrollRefreshLoadMoreLayout_parentInterceptEnabled) {
                    setParentInterceptEnabled(array.getBoolean(index, false));
                } else if (index == Styleable.NestedScrollRefreshLoadMoreLayout_touchEnabled) {
                    setTouchEnabled(array.getBoolean(index, true));
                } else if (index == Styleable.NestedScrollRefreshLoadMoreLayout_refreshEnabled) {
                    setRefreshEnabled(array.getBoolean(index, false));
                } else if (index == Styleable.NestedScrollRefreshLoadMoreLayout_refreshHeaderMaxOffset) {
                    float dimension = array.getDimension(index, 0f);
                    // The header offset is kept positive.
                    if (dimension < 0) {
                        refreshHeaderMaxOffset = -dimension;
                    } else {
                        refreshHeaderMaxOffset = dimension;
                    }
                } else if (index == Styleable.NestedScrollRefreshLoadMoreLayout_loadMoreEnabled) {
                    setLoadMoreEnabled(array.getBoolean(index, false));
                } else if (index == Styleable.NestedScrollRefreshLoadMoreLayout_loadMoreFooterMaxOffset) {
                    float dimension = array.getDimension(index, 0f);
                    // The footer offset is kept negative.
                    if (dimension > 0) {
                        loadMoreFooterMaxOffset = -dimension;
                    } else {
                        loadMoreFooterMaxOffset = dimension;
                    }
                }
            }
        } finally {
            array.recycle();
        }
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        childHelper.setNestedScrollingEnabled(nestedScrollEnabled);
        footerAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        footerAlphaAnimator.setInterpolator(new LinearInterpolator());
        footerAlphaAnimator.setDuration(100);
        footerAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (canLoadMore()) {
                    float value = (Float) animation.getAnimatedValue();
                    float alpha = 1.0f - value;
                    if (alpha < 0) {
                        alpha = 0;
                    } else if (alpha > 1) {
                        alpha = 1;
                    }
                    if (needFooterAlphaAnim) {
                        loadMoreFooter.setAlpha(alpha);
                    }
                    // Once the fade passes 80 %, the content's translation is folded into its
                    // scroll position. This can run on several frames; later calls move nothing.
                    if (alpha < 0.2f) {
                        resetContentView();
                    }
                }
            }
        });
        footerAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (canLoadMore()) {
                    if (isVertical()) {
                        loadMoreFooter.setTranslationY(0);
                    } else {
                        loadMoreFooter.setTranslationX(0);
                    }
                }
            }
        });
    }

    /**
     * Handles a scroll delta that the content did not consume.
     *
     * @param distance The undamped scroll delta
     */
    private void handleScroll(float distance) {
        if (distance == 0) {
            return;
        }
        if (preFlingGuard && canRefresh() && distance < 0 && isRefreshing()) {
            LogUtils.logDebugTag(TAG, "onScroll: return");
            return;
        }
        // scrollFactor is -1 by default, which flips the sign of the damped delta. Unconsumed
        // upward scroll at the top (distance -30, moveDistance 0) becomes +30 and pulls the
        // header. Unconsumed downward scroll at the bottom becomes negative and pulls the footer.
        float finalDistance = moveDistance + applyDamping(distance) * scrollFactor;
        // A direction is chosen only from the default status. After that, the status sign decides
        // whether the header or the footer moves until the status returns to default.
        if (LayoutStatus.isStatusDefaultValue(status)) {
            if (canRefresh() && finalDistance > 0) {
                LogUtils.logDebugTag(TAG, "distance > 0 onScroll mStatus:" + status
                        + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");
                // onPrepare must run while the status is still default, because the callback only
                // forwards it in that status. Keep it before setStatus.
                refreshCallback.onPrepare();
                setStatus(LayoutStatus.STATUS_SWIPING_TO_REFRESH);
            } else if (canLoadMore() && finalDistance < 0) {
                LogUtils.logDebugTag(TAG, "distance < 0 onScroll mStatus:" + status
                        + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");
                if (footerCallbackEnabled) {
                    // The same ordering applies here: the footer's onPrepare is only forwarded
                    // while the status is still default.
                    loadMoreCallback.onPrepare();
                }
                setStatus(LayoutStatus.STATUS_SWIPING_TO_LOAD_MORE);
            }
        }
        if (canRefresh() && LayoutStatus.isSwipingToRefresh(status)) {
            // Once release-to-refresh is reached it stays latched for the rest of the drag, even
            // if the offset falls back below the threshold.
            if (!LayoutStatus.isReleaseToRefresh(status)) {
                // refreshHeaderMaxOffset is both the release threshold and, after layout, at least
                // the header length.
                if (finalDistance >= refreshHeaderMaxOffset) {
                    LogUtils.logDebugTag(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(LayoutStatus.STATUS_RELEASE_TO_REFRESH);
                } else {
                    LogUtils.logDebugTag(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(LayoutStatus.STATUS_SWIPING_TO_REFRESH);
                }
            }
            translateHeader(finalDistance);
        } else if (canLoadMore() && LayoutStatus.isSwipingToLoadMore(status)) {
            if (!LayoutStatus.isReleaseToLoadMore(status)) {
                // While auto load more is already loading, the status must stay loading so the
                // running load is not reset to swiping.
                if (autoLoadMore && isLoadingMore()) {
                    LogUtils.logDebugTag(TAG, "onScroll mStatus:" + status + ", AutoLoadMore not change status");
                } else if (finalDistance <= loadMoreFooterMaxOffset) {
                    LogUtils.logDebugTag(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                    setStatus(LayoutStatus.STATUS_RELEASE_TO_LOAD_MORE);
                } else {
                    LogUtils.logDebugTag(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                    setStatus(LayoutStatus.STATUS_SWIPING_TO_LOAD_MORE);
                }
            }
            translateFooter(finalDistance);
        }
        // The header and footer are updated before the content, so translateContent sees the same
        // finalDistance.
        onMoveChanged(finalDistance);
        translateContent(finalDistance);
    }

    /**
     * Processes over-scroll offsets from the touched direction.
     *
     * @param finalOffset The total offset absorbed by touching the direction
     */
    private void updateOffsetFromScroll(float finalOffset) {
        switch (overScrollDirection) {
            case TOP:
            case LEFT:
                translateHeaderByFling(finalOffset);
                break;
            case BOTTOM:
            case RIGHT:
                translateFooterByFling(finalOffset);
                break;
            default:
        }
        translateContent(finalOffset);
    }

    /**
     * Starts the overall offset procedure for the over-scroll animation.
     *
     * @param velocity    The scroll delta that triggered the over-scroll
     * @param orientation The orientation of the touched direction
     */
    private void startOverScroll(int velocity, int orientation) {
        isOverScrolling = true;
        overScrollDirection = orientation;
        performOverScroll(orientation, velocity);
    }

    /**
     * Asks the recorded ancestors not to intercept touch events.
     *
     * @param disallow Whether to disallow parent to intercept touch events or not.
     */
    private void requestDisallowIntercept(boolean disallow) {
        for (Object parent : parentList) {
            if (parent != null) {
                ((ViewParent) parent).requestDisallowInterceptTouchEvent(disallow);
            }
        }
    }

    /**
     * Handles pre-fling progress from nested scrolling parent.
     *
     * @param velocityX Horizontal acceleration.
     * @param velocityY Vertical acceleration.
     * @return Whether to consume this pre fling event.
     */
    private boolean handlePreFling(float velocityX, float velocityY) {
        LogUtils.logDebugTag(TAG, "onNestedPreFling, velocityX = "
                + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
        if (moveDistance == 0) {
            if (isVertical()) {
                if (!refreshEnabledVertical && velocityY < 0) {
                    return false;
                }
                if (!loadMoreEnabledVertical && velocityY > 0) {
                    return false;
                }
            } else {
                if (!loadMoreEnabledHorizontal && velocityX < 0) {
                    return false;
                }
                if (!refreshEnabledHorizontal && velocityX > 0) {
                    return false;
                }
            }
        }
        // While refreshing under the guard, a fling that would hide the header is consumed.
        if (preFlingGuard && canRefresh() && velocityY < 0 && isRefreshing()) {
            return true;
        }
        // While an over-scroll or spring runs, pre-flings are consumed so they do not restart the
        // scroller.
        if (isOverScrolling) {
            LogUtils.logDebugTag(TAG, "PreFling forbidden, Is over scrolling!");
            return true;
        }
        if (isVertical()) {
            if ((velocityY > 0 && moveDistance > 0) || (velocityY < 0 && moveDistance < 0)) {
                // A fling back toward rest while pulled is swallowed by default. Otherwise the
                // running spring is stopped and the fling proceeds.
                if (forbidPreFling) {
                    LogUtils.logDebugTag(TAG, "PreFling forbidden!");
                    return true;
                } else {
                    stopOverScroller();
                }
            }
        } else {
            if ((velocityX > 0 && moveDistance > 0) || (velocityX < 0 && moveDistance < 0)) {
                if (forbidPreFling) {
                    LogUtils.logDebugTag(TAG, "PreFling forbidden!");
                    return true;
                } else {
                    stopOverScroller();
                }
            }
        }
        // Returning false after starting a local fling still lets the content fling itself.
        startFling(velocityX, velocityY);
        return false;
    }

    /**
     * Updates footer alpha based on the pull distance, which is negative when pulling up or left.
     */
    private void updateFooterAlpha(float distances) {
        if (distances == 0) {
            if (loadMoreFooter.getAlpha() != 0) {
                loadMoreFooter.setAlpha(0);
            }
            LogUtils.logDebugTag(TAG, "footer alpha: " + 0);
        } else if (distances < 0) {
            // Both values are negative here. Beyond the max offset the footer is fully opaque.
            if (distances < loadMoreFooterMaxOffset) {
                if (loadMoreFooter.getAlpha() != 1.0f) {
                    loadMoreFooter.setAlpha(1.0f);
                }
            } else {
                // Negative over negative gives a positive ratio. For example, -50 / -200 = 0.25
                // alpha.
                float alpha = distances / loadMoreFooterMaxOffset;
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 1) {
                    alpha = 1;
                }
                loadMoreFooter.setAlpha(alpha);
                LogUtils.logDebugTag(TAG, "footer alpha: " + alpha);
            }
        }
    }

    /**
     * Updates header alpha based on the pull distance, which is positive when pulling down or right.
     */
    private void updateHeaderAlpha(float distances) {
        if (distances == 0) {
            if (refreshHeader.getAlpha() != 0) {
                refreshHeader.setAlpha(0);
            }
            LogUtils.logDebugTag(TAG, "header alpha: " + 0);
        } else if (distances > 0) {
            if (distances > refreshHeaderMaxOffset) {
                if (refreshHeader.getAlpha() != 1.0f) {
                    refreshHeader.setAlpha(1.0f);
                }
            } else {
                // The alpha grows linearly up to the header max offset. For example, 50 / 200 =
                // 0.25. The clamp guards against a max offset smaller than the distance.
                float alpha = distances / refreshHeaderMaxOffset;
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 1) {
                    alpha = 1;
                }
                refreshHeader.setAlpha(alpha);
                LogUtils.logDebugTag(TAG, "header alpha: " + alpha);
            }
        }
    }

    /**
     * Springs the content to the header or footer max offset while refreshing or loading more.
     */
    private void springBack() {
        isOverScrolling = true;
        if (isVertical()) {
            if (LayoutStatus.isRefreshingStatus(status)) {
                overScroller.springBackY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
            } else if (LayoutStatus.isLoadingMoreStatus(status)) {
                overScroller.springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
            }
        } else {
            if (LayoutStatus.isRefreshingStatus(status)) {
                overScroller.springBackX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
            } else if (LayoutStatus.isLoadingMoreStatus(status)) {
                overScroller.springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * Main way to drag the layout.
     *
     * @param distance The drag distance
     */
    private void translateContent(float distance) {
        // Pulls toward a side disabled for either orientation are dropped here, so the content
        // does not move that way.
        if (!refreshEnabledHorizontal || !refreshEnabledVertical) {
            if (distance > 0) {
                return;
            }
        }

        if (!loadMoreEnabledHorizontal || !loadMoreEnabledVertical) {
            if (distance < 0) {
                return;
            }
        }

        if (isVertical()) {
            // Offsets larger than the bigger of the two limits are ignored. The limits are
            // screen-sized, or 0 when the direction is disabled in onFinishInflate.
            if (Math.abs(distance) > Math.max(refreshLimitY, loadMoreLimitY)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(refreshLimitX, loadMoreLimitX)) {
                return;
            }
        }


        LogUtils.logDebugTag(TAG, "transContent:" + distance);

        // lastMoveDistance keeps the previous offset. computeScroll uses its sign to decide
        // whether the header or the footer completed when settling.
        lastMoveDistance = moveDistance;
        moveDistance = distance;
        if (contentView != null) {
            if (isVertical()) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }
            // The listener is only notified when a content view exists.
            if (this.offsetListener != null) {
                this.offsetListener.onOffsetChanged(moveDistance);
            }
        }
    }

    /**
     * Hook called with each new scroll distance; does nothing.
     *
     * @param distance The new distance
     */
    private void onMoveChanged(float distance) {
    }

    /**
     * Updates the footer status when pull up or left.
     *
     * @param distances The drag distance
     */
    private void translateFooter(float distances) {

        if (!canLoadMore()) {
            return;
        }

        if (distances > 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distances) > Math.max(refreshLimitY, loadMoreLimitY)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(refreshLimitX, loadMoreLimitX)) {
                return;
            }
        }


        if (needFooterAlphaAnim) {
            updateFooterAlpha(distances);
        }
        if (distances > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distances);
            } else {
                loadMoreFooter.setTranslationX(distances);
            }

            if (footerCallbackEnabled) {
                // Auto load more starts loading as soon as the footer is pulled in any non-default
                // status that is not already loading. The status is set before onLoadMore because
                // the callback only forwards in the loading status.
                if (this.autoLoadMore && !isLoadingMore() && !isStatusDefault()) {
                    LogUtils.logDebugTag(TAG, "transFooter onAutoLoadMore distances = " + distances);
                    setStatus(LayoutStatus.STATUS_LOADING_MORE);
                    loadMoreCallback.onLoadMore();
                } else {
                    loadMoreCallback.onMove((int) distances, false, false, !refreshRequested);
                }
            }
        } else {
            // Past the footer max offset, the footer moves by the damped offset, not the raw one.
            distances = dampOffset(distances);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distances);
            } else {
                loadMoreFooter.setTranslationX(distances);
            }
            if (footerCallbackEnabled) {
                if (this.autoLoadMore && !isLoadingMore() && !isStatusDefault()) {
                    LogUtils.logDebugTag(TAG, "transFooter onAutoLoadMore MaxOffset");
                    setStatus(LayoutStatus.STATUS_LOADING_MORE);
                    loadMoreCallback.onLoadMore();
                } else {
                    loadMoreCallback.onMove((int) distances, true, false, !refreshRequested);
                }
            }
        }
    }

    /**
     * Moves the footer while the over scroller is flinging.
     *
     * @param distances The fling distance
     */
    private void translateFooterByFling(float distances) {

        if (!canLoadMore()) {
            return;
        }

        if (distances > 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distances) > Math.max(refreshLimitY, loadMoreLimitY)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(refreshLimitX, loadMoreLimitX)) {
                return;
            }
        }

        if (needFooterAlphaAnim) {
            updateFooterAlpha(distances);
        }
        if (distances > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distances);
            } else {
                loadMoreFooter.setTranslationX(distances);
            }

            if (footerCallbackEnabled) {
                LogUtils.logDebugTag(TAG, "transFooterByFling(): onMove distance = " + distances);
                loadMoreCallback.onMove((int) distances, false, true, !refreshRequested);
            }
        } else if (LayoutStatus.isStatusDefaultValue(status)) {
            distances = dampOffset(distances);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distances);
            } else {
                loadMoreFooter.setTranslationX(distances);
            }
            // Loading status must be set before onLoadMore, which only forwards while loading.
            setStatus(LayoutStatus.STATUS_LOADING_MORE);

            if (footerCallbackEnabled) {
                LogUtils.logDebugTag(TAG, "transFooterByFling(): onLoadMore");
                loadMoreCallback.onMove((int) distances, true, true, !refreshRequested);
                loadMoreCallback.onLoadMore();
            }
        }
    }

    /**
     * Updates the header status when pull down.
     *
     * @param distances The drag distance
     */
    private void translateHeader(float distances) {

        if (!canRefresh()) {
            return;
        }

        if (distances < 0) {
            return;
        }


        if (isVertical()) {
            if (Math.abs(distances) > Math.max(refreshLimitY, loadMoreLimitY)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(refreshLimitX, loadMoreLimitX)) {
                return;
            }
        }

        if (needHeaderAlphaAnim) {
            updateHeaderAlpha(distances);
        }

        // Below the threshold the raw distance is used; at or above it the damped distance is
        // used. In both cases the header is translated by the value reported to onMove.
        if (distances < refreshHeaderMaxOffset) {
            refreshCallback.onMove((int) distances, false, refreshRequested, !refreshRequested);
        } else {
            distances = dampOffset(distances);
            refreshCallback.onMove((int) distances, true, refreshRequested, !refreshRequested);
        }
        if (isVertical()) {
            refreshHeader.setTranslationY(distances);
        } else {
            refreshHeader.setTranslationX(distances);
        }
    }

    /**
     * Moves the header while the over scroller is flinging.
     *
     * @param distances The fling distance
     */
    private void translateHeaderByFling(float distances) {

        if (!canRefresh()) {
            return;
        }

        if (distances < 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distances) > Math.max(refreshLimitY, loadMoreLimitY)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(refreshLimitX, loadMoreLimitX)) {
                return;
            }
        }

        if (needHeaderAlphaAnim) {
            updateHeaderAlpha(distances);
        }

        if (distances < refreshHeaderMaxOffset) {
            refreshCallback.onMove((int) distances, false, true, !refreshRequested);
        } else {
            distances = dampOffset(distances);
            refreshCallback.onMove((int) distances, true, true, !refreshRequested);
        }
        if (isVertical()) {
            refreshHeader.setTranslationY(distances);
        } else {
            refreshHeader.setTranslationX(distances);
        }
    }

    /**
     * Damps a scroll delta more strongly the further the content is already moved.
     *
     * @param distances The drag distance
     * @return The damped distance
     */
    private float applyDamping(float distances) {
        // If the limit for the chosen side is 0, the delta is returned undamped.
        float remainingDistance = 0;
        if (isVertical()) {
            if (distances > 0) {
                remainingDistance = loadMoreLimitY;
            } else {
                remainingDistance = refreshLimitY;
            }
        } else {
            if (distances > 0) {
                remainingDistance = refreshLimitX;
            } else {
                remainingDistance = loadMoreLimitX;
            }
        }

        if (remainingDistance == 0) {
            return distances;
        }

        // factor is how far the content is already moved relative to the limit. For example,
        // moveDistance 300 with a limit of 2000 gives 0.15.
        final float factor = Math.abs(moveDistance) / remainingDistance;
        final float factorA = dragFactorA;
        final float factorB = dragFactorB;
        final float exponentA = dragExponentA;
        final float exponentB = dragExponentB;

        // With the default coefficients, newFactor = 2.5 * factor + (1 + factor)^1.2. At factor 0
        // this is 1, so there is no damping at rest. At 0.15 it is about 0.375 + 1.183 = 1.558, so
        // a 30 px delta becomes 19.
        final float radian = (float) Math.pow(1 + factor, exponentB);
        final float newFactor = factorA * (float) Math.pow(factor, exponentA) + factorB * radian;
        // The cast to int truncates toward zero. Deltas smaller than newFactor therefore become 0,
        // and handleScroll then adds nothing.
        final int result = (int) (distances / newFactor);

        return result;
    }

    /**
     * Damps an offset beyond the header or footer max offset.
     */
    private float dampOffset(final float offset) {
        float damped = offset;
        if (offset == 0) {
            return damped;
        }
        // Offsets beyond the threshold are moved halfway back toward it with dampingFactor 2. With
        // a header max of 200, an offset of 260 becomes (260 + 200) / 2 = 230. At exactly 200 it
        // stays 200, so the motion is continuous at the threshold.
        if (offset > 0) {
            damped = (offset + refreshHeaderMaxOffset) / dampingFactor;
        } else {
            // The footer max is negative, so this is symmetric. With a footer max of -200, an
            // offset of -260 becomes -230.
            damped = (offset + loadMoreFooterMaxOffset) / dampingFactor;
        }
        return damped;
    }

    /**
     * Performs the over scroll animation in the given direction.
     */
    private void performOverScroll(int orientation, float distance) {
        if (isVertical()) {
            // The velocity is read from the running fling, scaled, and negated so the over-scroll
            // continues in the fling's direction.
            int velocity = (int) (overScroller.getCurrVelocityY() * velocityMultiplier);
            LogUtils.logDebugTag(TAG, "overScroll offset= " + distance + " velocity= "
                    + velocity + ", orientation= " + orientation);
            switch (orientation) {
                case TOP:
                    refreshCallback.onPrepare();
                    overScroller.overScrollY(0, 0, -velocity);
                    break;
                case BOTTOM:
                    if (canLoadMore()) {
                        if (footerCallbackEnabled) {
                            loadMoreCallback.onPrepare();
                        }
                        // A bottom over-scroll with load more enabled rests at the footer max
                        // offset instead of 0.
                        overScroller.overScrollY(0, (int) loadMoreFooterMaxOffset, -velocity);
                    } else {
                        overScroller.overScrollY(0, 0, -velocity);
                    }
                    break;
            }

        } else {
            int velocity = (int) (overScroller.getCurrVelocityX() * velocityMultiplier);
            LogUtils.logDebugTag(TAG, "overScroll offset= " + distance + " velocity= "
                    + velocity + ", orientation= " + orientation);
            switch (orientation) {
                case LEFT:
                    refreshCallback.onPrepare();
                    overScroller.overScrollX(0, 0, -velocity);
                    break;
                case RIGHT:
                    if (canLoadMore()) {
                        if (footerCallbackEnabled) {
                            loadMoreCallback.onPrepare();
                        }
                        overScroller.overScrollX(0, (int) loadMoreFooterMaxOffset, -velocity);
                    } else {
                        overScroller.overScrollX(0, 0, -velocity);
                    }
                    break;
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * Checks if the point lies on the first child view.
     *
     * @param x The x coordinate in the layout's coordinate system
     * @param y The y coordinate in the layout's coordinate system
     * @return Whether the first child's bounds cover the point
     */
    private boolean isPointInChildView(int x, int y) {
        if (getChildCount() > 0) {
            // The child's bounds are shifted by this layout's own scrollY, so the hit test matches
            // what is drawn.
            int offset = getScrollY();
            View child = getChildAt(0);

            int top = child.getTop() - offset;
            int bottom = child.getBottom() - offset;
            if (y >= top && y < bottom && x >= child.getLeft() && x < child.getRight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the over scroller once.
     */
    private void initOverScroller() {
        // Called from onFinishInflate; repeated calls keep the first scroller.
        if (overScroller != null) {
            return;
        }
        overScroller = new SpringOverScroller(getContext());
        // Snapping is turned off so spring-backs end at the exact target offset.
        overScroller.setSnapEnabled(false);
    }

    /**
     * Initializes child views of the layout. Will assign each of the child views
     * to their semantic names, i.e. header, body, footer.
     */
    private void initChildViews() {
        int count = getChildCount();
        if (count > 0) {
            // Supported child layouts are: 1 child = content; 2 children = header+content or
            // content+footer; 3 children = header, content, footer.
            if (count > 3) {
                throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
            } else if (count == 1) {
                contentView = getChildAt(0);
            } else if (count == 2) {
                View view1 = getChildAt(0);
                // With two children, the first is taken as the header only if it implements
                // RefreshHeader. Otherwise it is the content and the second may be a footer.
                if (view1 instanceof RefreshHeader) {
                    refreshHeader = view1;
                    contentView = getChildAt(1);
                } else {
                    contentView = view1;
                    View view2 = getChildAt(1);
                    if (view2 instanceof LoadMoreFooter) {
                        loadMoreFooter = view2;
                    }
                }
            } else if (count == 3) {
                refreshHeader = getChildAt(0);
                contentView = getChildAt(1);
                loadMoreFooter = getChildAt(2);

                // A child in the header or footer slot that lacks the interface is dropped, and
                // that side stays disabled through canRefresh or canLoadMore.
                if (!(refreshHeader instanceof RefreshHeader)) {
                    refreshHeader = null;
                }
                if (!(loadMoreFooter instanceof LoadMoreFooter)) {
                    loadMoreFooter = null;
                }
            }
            // The content must be a plain scrolling view. A child implementing an indicator
            // interface there is rejected.
            if (contentView == null || (contentView instanceof IndicatorCallback)
                    || (contentView instanceof RefreshHeader) || (contentView instanceof LoadMoreFooter)) {
                throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
            }
            if (refreshHeader == null || !(refreshHeader instanceof RefreshHeader)) {
                LogUtils.logDebugTag(TAG, "refresh header is null, refresh disabled!");
            }
            if (loadMoreFooter == null || !(loadMoreFooter instanceof LoadMoreFooter)) {
                LogUtils.logDebugTag(TAG, "load more header is null, load more disabled!");
            }

            if (contentView != null) {
                // The content's own scroll changes are forwarded to the same offset listener as
                // the translation offsets.
                contentView.setOnScrollChangeListener(new OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (NestedScrollRefreshLoadMoreLayout.this.offsetListener != null) {
                            NestedScrollRefreshLoadMoreLayout.this.offsetListener.onScrollChanged(v, scrollX, scrollY,
                                    oldScrollX, oldScrollY);
                        }
                    }
                });
            }
        } else {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        }
    }

    /**
     * Determines whether the load-more footer is at its laid-out position.
     *
     * @return Whether the footer is at its original offset
     */
    private boolean isLoadMoreAtRest() {
        if (isVertical()) {
            return canLoadMore() && loadMoreFooter.getY() == footerRestPosition;
        } else {
            return canLoadMore() && loadMoreFooter.getX() == footerRestPosition;
        }
    }

    /**
     * Determines whether the load-more footer has moved or a refresh was requested.
     *
     * @return Whether the footer is pulled from its original offset
     */
    private boolean isLoadMoreOffset() {
        if (isVertical()) {
            // A programmatic refresh counts as offset even before the footer moves, so fling and
            // rebound updates still reach it.
            return canLoadMore() && (loadMoreFooter.getY() != footerRestPosition || refreshRequested);
        } else {
            return canLoadMore() && (loadMoreFooter.getX() != footerRestPosition || refreshRequested);
        }
    }

    /**
     * Determines whether the refresh view is in the initial state.
     *
     * @return Whether the refresh view is at its original offset
     */
    private boolean isRefreshAtRest() {
        if (isVertical()) {
            return canRefresh() && refreshHeader.getY() == headerRestPosition;
        } else {
            return canRefresh() && refreshHeader.getX() == headerRestPosition;
        }
    }

    /**
     * Determines whether the refresh view has moved or a refresh was requested.
     *
     * @return Whether the refresh view is pulled from its original offset
     */
    private boolean isRefreshOffset() {
        if (isVertical()) {
            return canRefresh() && (refreshHeader.getY() != headerRestPosition || refreshRequested);
        } else {
            return canRefresh() && (refreshHeader.getX() != headerRestPosition || refreshRequested);
        }
    }

    /**
     * Lays out header, content and footer.
     */
    private void layoutChildren() {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        if (refreshHeader != null) {
            final View child = refreshHeader;
            if (isVertical()) {
                refreshHeaderLength = child.getMeasuredHeight();
            } else {
                refreshHeaderLength = child.getMeasuredWidth();
            }
            LogUtils.logDebugTag(TAG, "mRefreshHeaderLength: " + refreshHeaderLength);
            // The header max offset is never less than the header's measured length, so releasing
            // always reveals the whole header.
            if (refreshHeaderMaxOffset < refreshHeaderLength) {
                refreshHeaderMaxOffset = refreshHeaderLength;
            }
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childLeft;
            int childTop;
            if (isVertical()) {
                childLeft = paddingLeft + lp.leftMargin;
                // The header is laid out one header length before the top or left edge, hidden
                // until translated into view.
                childTop = (int) (paddingTop + lp.topMargin - refreshHeaderLength);
            } else {
                childLeft = (int) (paddingLeft + lp.leftMargin - refreshHeaderLength);
                childTop = paddingTop + lp.topMargin;
            }
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            final int childRight = childLeft + childWidth;
            final int childBottom = childTop + childHeight;

            // The rest position is recorded so isRefreshAtRest can compare against getY or getX
            // later.
            headerRestPosition = isVertical() ? childTop : childLeft;

            child.layout(childLeft, childTop, childRight, childBottom);
        }

        if (contentView != null) {
            // Content child (target) section
            View child = contentView;
            if (isVertical()) {
                contentLength  = child.getMeasuredHeight();
            } else {
                contentLength  = child.getMeasuredWidth();
            }
            LogUtils.logDebugTag(TAG, "mContentViewLength: " + contentLength);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            int childLeft = paddingLeft + lp.leftMargin;
            int childTop = paddingTop + lp.topMargin;

            // Place the target on top of all the children.
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            // The content is drawn above the header and footer, which are uncovered only by
            // translating the content.
            contentView.bringToFront();
        }

        if (loadMoreFooter != null) {
            // Footer Refresh Area
            View child = loadMoreFooter;
            if (isVertical()) {
                loadMoreFooterLength = child.getMeasuredHeight();
            } else {
                loadMoreFooterLength = child.getMeasuredWidth();
            }
            LogUtils.logDebugTag(TAG, "mLoadMoreFooterLength: " + loadMoreFooterLength);
            // The footer max offset reaches at least the footer length.
            if (loadMoreFooterMaxOffset > -loadMoreFooterLength) {
                loadMoreFooterMaxOffset = -loadMoreFooterLength;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            // The footer sits just past the far edge of the layout.
            int childRight;
            int childBottom;

            if (isVertical()) {
                childRight = width - paddingRight - lp.rightMargin;
                // The footer is laid out one footer length past the bottom or right edge.
                childBottom = (int) (height - paddingBottom - lp.bottomMargin + loadMoreFooterLength);
            } else {
                childRight = (int) (width - paddingRight - lp.rightMargin + loadMoreFooterLength);
                childBottom = height - paddingBottom - lp.bottomMargin;
            }
            final int childLeft = childRight - child.getMeasuredWidth();
            final int childTop = childBottom - child.getMeasuredHeight();

            footerRestPosition = isVertical() ? childTop : childLeft;

            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Starts a fling on the over scroller.
     *
     * @param velocityX X-axis component of the fling velocity
     * @param velocityY Y-axis component of the fling velocity
     */
    private void startFling(float velocityX, float velocityY) {
        if (isVertical()) {
            // Flings start at 0, and lastScrollY is reset so computeScroll's first delta is
            // measured from the fling start.
            lastScrollY = 0;
            // The bounds are unbounded, so the fling runs on its own velocity, and computeScroll
            // detects the edge from the content's scrollability.
            overScroller.fling(0, 0, 0,
                    (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            overScroller.fling(0, 0, (int) velocityX, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Handles scrolling during nested scrolling progress.
     *
     * @param dx       Horizontal scrolling offset
     * @param dy       Vertical scrolling offset
     * @param consumed An array to store the scrolled offsets
     */
    private void handlePreScroll(int dx, int dy, int[] consumed) {
        if (isVertical()) {
            // dy > 0 while the header is pulled means the gesture is pushing the header back. This
            // layout consumes the scroll before the content does.
            if (dy > 0 && moveDistance > 0) {
                // When dy overshoots the remaining pull, only moveDistance is consumed, the header
                // resets to 0, and the rest goes to the ancestors. For example, moveDistance 40
                // and dy 60 consume 40 and dispatch 20.
                if (dy > moveDistance) {
                    consumed[1] += moveDistance;
                    int remaining = (int) (dy - moveDistance);
                    if (canRefresh()) {
                        translateHeader(0);
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        refreshCallback.onReset();
                    }
                    translateContent(0);

                    // Here we have to continue the parent nested scroll.
                    if (childHelper.dispatchNestedPreScroll(dx, remaining, scrollConsumed,
                            parentOffsetInWindow)) {
                        consumed[0] += scrollConsumed[0];
                        consumed[1] += scrollConsumed[1];
                    }
                } else {
                    // A partial push-back is consumed entirely. The status is then recomputed from
                    // the new offset moveDistance - dy.
                    consumed[1] += dy;
                    if (canRefresh()) {
                        translateHeader(moveDistance - dy);
                        if (moveDistance - dy > refreshHeaderMaxOffset) {
                            setStatus(LayoutStatus.STATUS_RELEASE_TO_REFRESH);
                        } else if (moveDistance - dy > 0) {
                            setStatus(LayoutStatus.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            setStatus(LayoutStatus.STATUS_DEFAULT);
                            refreshCallback.onReset();
                        }
                    }
                    translateContent(moveDistance - dy);

                    // Only the cross-axis part is offered to the ancestors, because this layout
                    // used all of dy.
                    if (childHelper.dispatchNestedPreScroll(dx, 0, scrollConsumed, parentOffsetInWindow)) {
                        consumed[0] += scrollConsumed[0];
                    }
                }
            } else if (dy < 0 && moveDistance < 0) {
                // The footer side mirrors the header side with negative values. For example,
                // moveDistance -40 and dy -60 consume -40 and dispatch -20.
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    int remaining = (int) (dy - moveDistance);
                    if (canLoadMore()) {
                        translateFooter(0);
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        if (footerCallbackEnabled) {
                            loadMoreCallback.onReset();
                        }
                    }
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll(dx, remaining, scrollConsumed,
                            parentOffsetInWindow)) {
                        consumed[0] += scrollConsumed[0];
                        consumed[1] += scrollConsumed[1];
                    }
                } else {
                    consumed[1] += dy;
                    if (canLoadMore()) {
                        translateFooter(moveDistance - dy);

                        // A running auto load keeps its loading status while the footer is pushed
                        // back.
                        if (this.autoLoadMore && isLoadingMore()) {
                            LogUtils.logDebugTag(TAG, "onPreScroll mStatus:" + status
                                    + ", AutoLoadMore not change status");
                        } else {
                            if (moveDistance - dy < loadMoreFooterMaxOffset) {
                                setStatus(LayoutStatus.STATUS_RELEASE_TO_LOAD_MORE);
                            } else if (moveDistance - dy < 0) {
                                setStatus(LayoutStatus.STATUS_SWIPING_TO_LOAD_MORE);
                            } else {
                                setStatus(LayoutStatus.STATUS_DEFAULT);
                                if (footerCallbackEnabled) {
                                    loadMoreCallback.onReset();
                                }
                            }
                        }
                    }
                    translateContent(moveDistance - dy);
                    if (childHelper.dispatchNestedPreScroll(dx, 0, scrollConsumed, parentOffsetInWindow)) {
                        consumed[0] += scrollConsumed[0];
                    }
                }
            } else if (nestedScrollEnabled) {
                // Ancestors are offered the pre-scroll only during a finger drag and only in the
                // positive direction, when no pull is active.
                if (touchMoving && dy > 0
                        && childHelper.dispatchNestedPreScroll(dx, dy, scrollConsumed, parentOffsetInWindow)) {
                    consumed[0] += scrollConsumed[0];
                    consumed[1] += scrollConsumed[1];
                }
            }
        } else {
            // The horizontal branch mirrors the vertical one, with dx and consumed[0].
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    int remaining = (int) (dx - moveDistance);
                    if (canRefresh()) {
                        translateHeader(0);
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        refreshCallback.onReset();
                    }
                    translateContent(0);
                    // Here we have to continue the parent nested scroll.
                    if (childHelper.dispatchNestedPreScroll(remaining, dy, scrollConsumed,
                            parentOffsetInWindow)) {
                        consumed[0] += scrollConsumed[0];
                        consumed[1] += scrollConsumed[1];
                    }
                } else {
                    consumed[0] += dx;
                    if (canRefresh()) {
                        translateHeader(moveDistance - dx);
                        if (moveDistance - dx > refreshHeaderMaxOffset) {
                            setStatus(LayoutStatus.STATUS_RELEASE_TO_REFRESH);
                        } else if (moveDistance - dx > 0) {
                            setStatus(LayoutStatus.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            setStatus(LayoutStatus.STATUS_DEFAULT);
                            refreshCallback.onReset();
                        }
                    }
                    translateContent(moveDistance - dx);

                    if (childHelper.dispatchNestedPreScroll(0, dy, scrollConsumed, parentOffsetInWindow)) {
                        consumed[1] += scrollConsumed[1];
                    }
                }
            } else if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    int remaining = (int) (dx - moveDistance);
                    if (canLoadMore()) {
                        translateFooter(0);
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        if (footerCallbackEnabled) {
                            loadMoreCallback.onReset();
                        }
                    }
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll(remaining, dy, scrollConsumed,
                            parentOffsetInWindow)) {
                        consumed[0] += scrollConsumed[0];
                        consumed[1] += scrollConsumed[1];
                    }
                } else {
                    consumed[0] += dx;
                    if (canLoadMore()) {
                        translateFooter(moveDistance - dx);
                        if (this.autoLoadMore && isLoadingMore()) {
                            LogUtils.logDebugTag(TAG, "onPreScroll mStatus:" + status
                                    + ", AutoLoadMore not change status");
                        } else {
                            if (moveDistance - dx < loadMoreFooterMaxOffset) {
                                setStatus(LayoutStatus.STATUS_RELEASE_TO_LOAD_MORE);
                            } else if (moveDistance - dx < 0) {
                                setStatus(LayoutStatus.STATUS_SWIPING_TO_LOAD_MORE);
                            } else {
                                setStatus(LayoutStatus.STATUS_DEFAULT);
                                if (footerCallbackEnabled) {
                                    loadMoreCallback.onReset();
                                }
                            }
                        }
                    }
                    translateContent(moveDistance - dx);

                    if (childHelper.dispatchNestedPreScroll(0, dy, scrollConsumed, parentOffsetInWindow)) {
                        consumed[1] += scrollConsumed[1];
                    }
                }
            } else if (nestedScrollEnabled) {
                if (touchMoving && dx > 0
                        && childHelper.dispatchNestedPreScroll(dx, dy, scrollConsumed, parentOffsetInWindow)) {
                    consumed[0] += scrollConsumed[0];
                    consumed[1] += scrollConsumed[1];
                }
            }
        }
    }

    /**
     * Stops the scroller and clears the down flag.
     */
    protected void endTouch() {
        // Any running fling or spring is cut so the finger takes over.
        stopOverScroller();
        touchDown = false;
    }

    /**
     * Programmatically starts or cancels refreshing.
     *
     * @param status {@code true} to start refreshing, {@code false} to cancel it
     */
    public void setRefreshing(boolean status) {
        this.requestRefreshing(status, false);
    }

    /**
     * Programmatically starts or cancels refreshing.
     *
     * @param status    {@code true} to start refreshing, {@code false} to cancel it
     * @param immediate Whether to apply the request regardless of the current status
     */
    public void requestRefreshing(boolean status, boolean immediate) {
        if (!canRefresh()) {
            LogUtils.logErrorTag(TAG, "refresh失败，可能是开关未开启或刷新头布局为空");
            return;
        }
        LogUtils.logDebugTag(TAG, "requestRefreshing:" + status + ", mStatus:"
                + LayoutStatus.getStatusName(this.status) + ", mRefreshHeaderMaxOffset: " + refreshHeaderMaxOffset);
        if (status) {
            // Without immediate, a programmatic refresh starts only from the default status.
            if (immediate || LayoutStatus.isStatusDefaultValue(this.status)) {
                refreshCallback.onPrepare();
                stopOverScroller();
                refreshRequested = true;
                // The status must be refreshing before onRefresh, because the callback forwards
                // only in that status. springBack also reads the status to choose its target.
                setStatus(LayoutStatus.STATUS_REFRESHING);
                refreshCallback.onRefresh();
                springBack();
            }
        } else {
            // Cancelling applies to any refresh-side status, since every negative status counts as
            // swiping to refresh.
            if (immediate || LayoutStatus.isSwipingToRefresh(this.status)) {
                stopOverScroller();
                refreshCallback.onCancel();
                // The spring back and the return to default wait cancelRefreshLoadMoreDuration
                // (200 ms by default) after onCancel, leaving the header time to show the cancel.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelRefresh();
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                    }
                }, cancelRefreshLoadMoreDuration);
            }
        }
    }

    /**
     * Moves the content translation into its scroll position.
     */
    protected void resetContentView() {
        if (isVertical()) {
            // The translation is moved into the content's scroll. For example, moveDistance -80
            // scrolls the content by +80 and clears the translation, so nothing moves on screen.
            contentView.scrollBy(0, (int) -moveDistance);
            contentView.setTranslationY(0);
        } else {
            contentView.scrollBy((int) -moveDistance, 0);
            contentView.setTranslationX(0);
        }
        // After the first call moveDistance is 0, so further calls from the alpha animator scroll
        // by 0.
        lastMoveDistance = moveDistance;
        moveDistance = 0;
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(0);
        }
    }

    /**
     * Springs the content back to its initial position.
     */
    public void cancelRefresh() {
        isOverScrolling = true;
        if (isVertical()) {
            overScroller.springBackY((int) moveDistance, 0, 0);
        } else {
            overScroller.springBackX((int) moveDistance, 0, 0);
        }
        postInvalidateOnAnimation();
    }

    /**
     * Set the parent intercept event trait.
     * @param interceptEnabled parent intercept event or not
     * @return NestedScrollRefreshLoadMoreLayout
     */
    public NestedScrollRefreshLoadMoreLayout setParentInterceptEnabled(boolean interceptEnabled) {
        parentInterceptEnabled = interceptEnabled;
        return this;
    }

    /**
     * Set the footer enabled or not.
     * @param enabled footer enabled or not
     * @return this NestedScrollRefreshLoadMoreLayout
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // Enabling load more discards any pending disable that computeScroll would otherwise apply
        // after settling.
        if (enabled) {
            loadMoreDisablePending = false;
        }
        return this;
    }

    /**
     * Set the scroll distance change callback.
     * @param offsetListener scroll distance change callback
     * @return this NestedScrollRefreshLoadMoreLayout
     */
    public NestedScrollRefreshLoadMoreLayout setOffsetListener(ScrollOffsetListener offsetListener) {
        this.offsetListener = offsetListener;
        return this;
    }

    /**
     * Set the RefreshListener.
     * @param refreshListener RefreshListener
     * @return this NestedScrollRefreshLoadMoreLayout
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        LogUtils.logDebugTag(TAG, "mRefreshListener: " + this.refreshListener);
        return this;
    }

    /**
     * Set the header enabled or not.
     * @param enabled header enabled or not
     * @return this NestedScrollRefreshLoadMoreLayout
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        return this;
    }

    /**
     * Set the NestedScrollRefreshLoadMoreLayout touch enabled.
     * @param touchEnabled touch enabled or not
     * @return this NestedScrollRefreshLoadMoreLayout
     */
    public NestedScrollRefreshLoadMoreLayout setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    /**
     * Forces an already scheduled scroll to be stopped.
     */
    protected void stopOverScroller() {
        if (this.overScroller != null && !this.overScroller.isFinished()) {
            this.overScroller.abortAnimation();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is only called when the scroller is unfinished. A finished scroller
        // goes straight to the settle branch below.
        if (overScroller != null && !overScroller.isFinished() && overScroller.computeScrollOffset()) {
            if (isVertical()) {
                int currentScrollY = overScroller.getCurrY();
                int dy = currentScrollY - lastScrollY;
                lastScrollY = currentScrollY;

                // A negative delta at the top edge, when the content cannot scroll up and the
                // layout is not pulled toward the footer, turns the fling into a header
                // over-scroll.
                if (!isOverScrolling && dy < 0 && moveDistance >= 0
                        && !contentView.canScrollVertically(-1)) {
                    // Over Scroll for top.
                    startOverScroll(dy, TOP);
                } else if (!isOverScrolling && dy > 0 && moveDistance <= 0
                        && !contentView.canScrollVertically(1)) {
                    // Over Scroll for bottom.
                    startOverScroll(dy, BOTTOM);
                } else if (fromFling) {
                    // On Fling.
                    if (isLoadMoreOffset()) {
                        // During a fling only the footer is updated, and only if it is already
                        // offset or a refresh was requested.
                        translateFooter(currentScrollY);
                    }
                } else if (isOverScrolling) {
                    // Rebounding the target view.
                    if (isRefreshOffset()) {
                        translateHeader(currentScrollY);
                    } else if (isLoadMoreOffset()) {
                        translateFooter(currentScrollY);
                    }
                    // During a rebound currY is the absolute offset, because springBack starts
                    // from moveDistance. It is applied directly rather than as a delta.
                    updateOffsetFromScroll(currentScrollY);
                }
            } else {
                int currentScrollX = overScroller.getCurrX();
                int dx = currentScrollX - lastScrollX;
                lastScrollX = currentScrollX;

                if (!isOverScrolling && dx < 0 && moveDistance >= 0
                        && !contentView.canScrollHorizontally(-1)) {
                    // Over Scroll for left.
                    startOverScroll(dx, LEFT);
                } else if (!isOverScrolling && dx > 0 && moveDistance <= 0
                        && !contentView.canScrollHorizontally(1)) {
                    // Over Scroll for right.
                    startOverScroll(dx, RIGHT);
                } else if (fromFling) {
                    // On Fling.
                    if (isLoadMoreOffset()) {
                        translateFooter(currentScrollX);
                    }
                } else if (isOverScrolling) {
                    // Rebounding the target view.
                    if (isRefreshOffset()) {
                        translateHeader(currentScrollX);
                    } else if (isLoadMoreOffset()) {
                        translateFooter(currentScrollX);
                    }
                    updateOffsetFromScroll(currentScrollX);
                }
            }
            invalidate();
        } else {
            LogUtils.logDebugTag(TAG, "computeScroll finish! moveDistance: "
                    + moveDistance + ", lastMoveDistance: " + lastMoveDistance);
            // Completion callbacks fire only after an animation, when the indicator is back at
            // rest. The sign of the last offset decides whether the header or the footer
            // completed.
            if (isOverScrolling || fromFling) {
                if (this.isRefreshAtRest() && lastMoveDistance > 0) {
                    this.refreshCallback.onComplete();
                }

                if (this.isLoadMoreAtRest() && footerCallbackEnabled && lastMoveDistance < 0) {
                    this.loadMoreCallback.onComplete();
                }
            }

            // These flags are cleared on every idle computeScroll, so they only live while the
            // scroller runs.
            refreshRequested = false;
            isOverScrolling = false;
            fromFling = false;
            flingBlocked = false;

            // A load-more disable requested during motion takes effect only once scrolling has
            // settled.
            if (loadMoreDisablePending) {
                setLoadMoreEnabled(false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            // When touch is disabled, every event is consumed here and never reaches the children.
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                moveCount = 0;
                directionLocked = false;
                overScrollDirection = -1;
                downX = ev.getRawX();
                downY = ev.getRawY();
                lastDeltaX = 0;
                lastDeltaY = 0;
                // A stale status is reset on a new touch only when the content is at rest.
                if (moveDistance == 0f) {
                    if (!LayoutStatus.isStatusDefaultValue(status)) {
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                    }
                    flingBlocked = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchMoving = false;

                if (parentInterceptEnabled) {
                    // Release the intercept requests after lifting up the touch.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestDisallowIntercept(false);
                }

                // Both release callbacks are gated on footerCallbackEnabled, including the
                // header's.
                if (isRefreshOffset() && footerCallbackEnabled) {
                    refreshCallback.onRelease();
                }
                if (isLoadMoreOffset() && footerCallbackEnabled) {
                    loadMoreCallback.onRelease();
                }

                // A drag that started outside the content never produced a nested stop, so the
                // spring back is triggered here.
                if (touchOutsideParent) {
                    onStopNestedScroll(contentView);
                    touchOutsideParent = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // touchDown is cleared by endTouch, so this setup runs only on the first move
                // after a down.
                if (touchDown) {
                    //Dragging events.
                    touchMoving = true;
                    fromFling = false;
                    isOverScrolling = false;
                    endTouch();
                }

                float deltaX = ev.getRawX() - downX;
                float deltaY = ev.getRawY() - downY;

                if (touchOutsideParent) {
                    if (isVertical()) {
                        // The distance is the change since the previous move, taken as previous
                        // minus current. A finger moving down 15 px gives -15, which scrollFactor
                        // turns into a header pull.
                        handleScroll(lastDeltaY - deltaY);
                    } else {
                        handleScroll(lastDeltaX - deltaX);
                    }
                }

                lastDeltaX = deltaX;
                lastDeltaY = deltaY;

                // Keep the parents from intercepting while the drag follows the layout's orientation.
                if (!directionLocked) {
                    if (parentInterceptEnabled) {
                        ViewParent parent = getParent();
                        if (isVertical()) {
                            // In a vertical layout, parents are blocked only while the drag is
                            // more vertical than horizontal. The horizontal layout does the
                            // reverse, with ties going to this layout.
                            parent.requestDisallowInterceptTouchEvent(Math.abs(deltaX) < Math.abs(deltaY));
                            requestDisallowIntercept(Math.abs(deltaX) < Math.abs(deltaY));
                        } else {
                            parent.requestDisallowInterceptTouchEvent(Math.abs(deltaX) >= Math.abs(deltaY));
                            requestDisallowIntercept(Math.abs(deltaX) >= Math.abs(deltaY));
                        }
                    }
                }

                // The intercept decision is revised on the first three moves only, then frozen for
                // the rest of the gesture.
                if (++moveCount > 2) {
                    directionLocked = true;
                }
                break;
        }


        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gets the delay used before cancelRefresh() when a refresh is cancelled.
     */
    public long getCancelRefreshLoadMoreDuration() {
        return cancelRefreshLoadMoreDuration;
    }

    /**
     * Gets the name of the current status.
     */
    public String getCurrentStatus() {
        return LayoutStatus.getStatusName(this.status);
    }

    /**
     * Gets the maximum offset of footer view when pulled up.
     */
    public float getLoadMoreFooterMaxOffset() {
        return loadMoreFooterMaxOffset;
    }

    /**
     * Gets the over scroller used by the layout.
     * @return over scroller instance
     */
    public SpringOverScroller getOverScroller() {
        return overScroller;
    }

    /**
     * Gets the maximum offset of header view when pulled down.
     */
    public float getRefreshHeaderMaxOffset() {
        return refreshHeaderMaxOffset;
    }

    /**
     * Gets the reset duration.
     */
    public long getResetContentViewDuration() {
        return resetContentViewDuration;
    }

    /**
     * Gets the factor applied to scroll deltas.
     */
    public float getScrollFactor() {
        return this.scrollFactor;
    }

    /**
     * Gets the over scroll velocity factor.
     */
    public float getVelocityMultiplier() {
        return velocityMultiplier;
    }

    /**
     * Gets whether the header/footer status is at default.
     */
    public boolean isStatusDefault() {
        return LayoutStatus.isStatusDefaultValue(this.status);
    }

    /**
     * Gets whether load more is enabled for the current orientation and a footer exists.
     */
    public boolean canLoadMore() {
        if (isVertical()) {
            return loadMoreEnabled && loadMoreFooter != null && loadMoreEnabledVertical;
        } else {
            return loadMoreEnabled && loadMoreFooter != null && loadMoreEnabledHorizontal;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopOverScroller();
        this.refreshListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildViews();
        initOverScroller();
        // Drag limits are the screen size. A disabled direction gets 0, which also turns off its
        // damping in applyDamping.
        int linitY = getResources().getDisplayMetrics().heightPixels;
        int linitX = getResources().getDisplayMetrics().widthPixels;
        refreshLimitY = refreshEnabledVertical ? linitY : 0;
        loadMoreLimitY = loadMoreEnabledVertical ? linitY : 0;
        refreshLimitX = loadMoreEnabledHorizontal ? linitX : 0;
        loadMoreLimitX = refreshEnabledHorizontal ? linitX : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutChildren();
        LogUtils.logDebugTag(TAG, "header length: " + refreshHeaderLength + ", header max offset: "
                + refreshHeaderMaxOffset + " --- footer length: " + loadMoreFooterLength
                + ", footer max offset: " + loadMoreFooterMaxOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        LogUtils.logDebugTag(TAG, "onMeasure child count: " + count);
        // Measures the child views.
        for (int i = 0; i < count; i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Ancestors are asked only if this layout did not consume the pre-fling.
        return handlePreFling(velocityX, velocityY) || childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }



    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils.logDebugTag(TAG, "onNestedPreScroll: " + dx + ", " + dy
                + ", moveDistance: " + moveDistance);
        handlePreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        LogUtils.logDebugTag(TAG, "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed
                + ", Unconsumed = " + dxUnconsumed + ", " + dyUnconsumed
                + ", moveDistance: " + moveDistance);
        boolean dispatched = childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                parentOffsetInWindow);
        LogUtils.logDebugTag(TAG, "scrolled: " + dispatched + ", mParentOffsetInWindow: "
                + parentOffsetInWindow[0] + ", " + parentOffsetInWindow[1]);
        // When no ancestor took the unconsumed scroll, the direct parent is asked not to
        // intercept, so this layout keeps the gesture.
        if (!dispatched) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (isVertical()) {
            // The window offset change from ancestors that scrolled is added to the unconsumed
            // delta before it is handled.
            handleScroll(dyUnconsumed
                    + parentOffsetInWindow[1]);
        } else {
            handleScroll(dxUnconsumed
                    + parentOffsetInWindow[0]);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
        // Only the vertical axis bit is passed to the ancestors when starting their nested scroll.
        childHelper.startNestedScroll(nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if (isVertical()) {
            // Only nested scrolls along this layout's orientation are accepted.
            return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        LogUtils.logDebugTag(TAG, "onStopNestedScroll mMoveDistance: " + moveDistance + ", Status: "
                + LayoutStatus.getStatusName(status));
        parentHelper.onStopNestedScroll(target);

        // Nothing is animated when the content is already at rest.
        if (moveDistance != 0) {
            isOverScrolling = true;
            // Spring back to the header/footer max offset or to zero.
            if (isVertical()) {
                if (canRefresh() && LayoutStatus.isReleaseToRefresh(status)) {
                    // Released past the header threshold: start refreshing.
                    overScroller.springBackY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    // The status is set before onRefresh, because the callback forwards only while
                    // refreshing.
                    setStatus(LayoutStatus.STATUS_REFRESHING);
                    refreshCallback.onRefresh();
                } else if (canLoadMore() && LayoutStatus.isReleaseToLoadMore(status)) {
                    // Released past the footer threshold: start loading more.
                    overScroller.springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(LayoutStatus.STATUS_LOADING_MORE);
                    if (footerCallbackEnabled) {
                        loadMoreCallback.onLoadMore();
                    }
                } else if (canLoadMore() && this.autoLoadMore && isLoadingMore()) {
                    // Auto load more keeps the footer where it is unless pulled beyond the max offset.
                    if (moveDistance < this.loadMoreFooterMaxOffset) {
                        LogUtils.logDebugTag(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.springBackY((int) moveDistance, (int) this.loadMoreFooterMaxOffset, 0);
                    } else {
                        LogUtils.logDebugTag(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else if (!LayoutStatus.isRefreshingStatus(status) && !LayoutStatus.isLoadingMoreStatus(status)) {
                    overScroller.springBackY((int) moveDistance, 0, 0);
                } else if (alwaysSpringBack) {
                    overScroller.springBackY((int) moveDistance, 0, 0);
                }
            } else {
                if (canRefresh() && LayoutStatus.isReleaseToRefresh(status)) {
                    // Released past the header threshold: start refreshing.
                    overScroller.springBackX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(LayoutStatus.STATUS_REFRESHING);
                    refreshCallback.onRefresh();
                } else if (canLoadMore() && LayoutStatus.isReleaseToLoadMore(status)) {
                    // Released past the footer threshold: start loading more.
                    overScroller.springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(LayoutStatus.STATUS_LOADING_MORE);
                    if (footerCallbackEnabled) {
                        loadMoreCallback.onLoadMore();
                    }
                } else if (canLoadMore() && this.autoLoadMore && isLoadingMore()) {
                    // Auto load more keeps the footer where it is unless pulled beyond the max offset.
                    if (moveDistance < this.loadMoreFooterMaxOffset) {
                        LogUtils.logDebugTag(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.springBackX((int) moveDistance, (int) this.loadMoreFooterMaxOffset, 0);
                    } else {
                        LogUtils.logDebugTag(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else if (!LayoutStatus.isRefreshingStatus(status) && !LayoutStatus.isLoadingMoreStatus(status)) {
                    overScroller.springBackX((int) moveDistance, 0, 0);
                } else if (alwaysSpringBack) {
                    overScroller.springBackX((int) moveDistance, 0, 0);
                }
            }
            postInvalidateOnAnimation();
        }
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event outside the content child lets this layout drive the scroll itself.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int y = (int) event.getY();
            int x = (int) event.getX();
            // A down outside the content child makes this layout take the gesture: onTouchEvent
            // returns true and later moves drive handleScroll.
            if (!isPointInChildView(x, y)) {
                LogUtils.logDebugTag(TAG, "touch in parent");
                touchOutsideParent = true;
            }
        }
        // Events are consumed only after a down outside the content; the flag is cleared on up or
        // cancel.
        return touchOutsideParent;
    }


    /**
     * Gets whether the layout is loading more.
     */
    public boolean isLoadingMore() {
        return LayoutStatus.isLoadingMoreStatus(status);
    }


    /**
     * Gets whether refresh is enabled for the current orientation and a header exists.
     */
    public boolean canRefresh() {
        if (isVertical()) {
            return refreshEnabled && refreshHeader != null && refreshEnabledVertical;
        } else {
            return refreshEnabled && refreshHeader != null && refreshEnabledHorizontal;
        }
    }

    /**
     * Change the footer alpha animation change effect
     * @param needFooterAlphaAnim needAlphaAnim
     */
    public void setNeedFooterAlphaAnim(boolean needFooterAlphaAnim) {
        this.needFooterAlphaAnim = needFooterAlphaAnim;
    }

    /**
     * Set whether PRE-FLING should be forbidden with nested scroll parent
     * @param forbiddenPreFling forbiddenPreFling or not
     */
    public void setNeedForbiddenPreFling(boolean forbiddenPreFling) {
        this.forbidPreFling = forbiddenPreFling;
    }

    /**
     * Change the header alpha animation change effect
     * @param needHeaderAlphaAnim needAlphaAnim
     */
    public void setNeedHeaderAlphaAnim(boolean needHeaderAlphaAnim) {
        this.needHeaderAlphaAnim = needHeaderAlphaAnim;
    }

    /**
     * Sets the refreshing status.
     *
     * @param status The current status for refresh-header/footer
     */
    protected void setStatus(int status) {
        LogUtils.logDebugTag(TAG, "setStatus from:"
                + LayoutStatus.getStatusName(this.status)
                + " to:" + LayoutStatus.getStatusName(status));
        this.status = status;
    }

    /**
     * Gets whether the layout is refreshing.
     */
    public boolean isRefreshing() {
        return LayoutStatus.isRefreshingStatus(status);
    }

    /**
     * Gets whether the layout orientation is vertical.
     */
    protected boolean isVertical() {
        return getOrientation() == LinearLayout.VERTICAL;
    }
}
