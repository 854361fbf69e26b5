/*
 * Adapts a RecyclerView to ScrollbarOverlay.ScrollHost, forwarding scroll metrics, scrolling,
 * touch filtering and scroll notifications to it; the owner argument is ignored. Once setOverlay
 * has attached an overlay, scroll events go to that overlay instead of the runnable given to
 * setScrollEndListener.
 */
package app.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerScrollHost implements ScrollbarOverlay.ScrollHost {

    private final RecyclerView recyclerView;

    private ScrollbarOverlay overlayHost;

    public RecyclerScrollHost(View listView, OverlayOwner owner) {
        // Throws ClassCastException unless the view is a RecyclerView; OverlayBuilder only passes
        // views that pass its RecyclerView name check.
        this.recyclerView = (RecyclerView) listView;
    }

    @Override
    public ViewGroupOverlay getOverlay() {
        // Drawing goes to the nearest NestedScrollLayout at or above the list when one exists,
        // otherwise to the list's own overlay.
        ViewGroup nestedScrollLayout = findNestedScrollLayout(recyclerView);
        if (nestedScrollLayout == null) {
            return recyclerView.getOverlay();
        }
        return nestedScrollLayout.getOverlay();
    }

    @Override
    public void setTouchInterceptor(OverlayFilter filter) {
        // Each call adds another listener without removing earlier ones. A true result from
        // onInterceptTouchEvent makes RecyclerView send the rest of the gesture to onTouchEvent,
        // where the filter sees each event again and its result is ignored.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
                return filter.matches(event);
            }

            @Override
            public void onTouchEvent(RecyclerView view, MotionEvent event) {
                filter.matches(event);
            }
        });
    }

    @Override
    public void scrollBy(int dx, int dy) {
        recyclerView.scrollBy(dx, dy);
    }

    public int getScrollOffset() {
        // Unlike getVerticalOffset, this returns 0 when the RecyclerView or its layout manager is
        // absent.
        return recyclerView != null && recyclerView.getLayoutManager() != null
                ? recyclerView.computeVerticalScrollOffset() : 0;
    }

    @Override
    public int getVerticalOffset() {
        return recyclerView.computeVerticalScrollOffset();
    }

    @Override
    public CharSequence getLabel() {
        recyclerView.getAdapter();
        // The result is always null, whatever the adapter holds.
        return null;
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void setScrollEndListener(Runnable runnable) {
        // Fires on every onScrolled callback, not only when scrolling ends; the runnable runs only
        // while no overlay is attached through setOverlay.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (overlayHost != null) {
                    overlayHost.y(dx, dy);
                } else {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public int getVerticalExtent() {
        return recyclerView.computeVerticalScrollExtent();
    }

    @Override
    public int getHorizontalOffset() {
        return recyclerView.computeHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalExtent() {
        return recyclerView.computeHorizontalScrollExtent();
    }

    @Override
    public int getVerticalRange() {
        return recyclerView.computeVerticalScrollRange();
    }

    @Override
    public int getHorizontalRange() {
        return recyclerView.computeHorizontalScrollRange();
    }

    private static ViewGroup findNestedScrollLayout(View view) {
        // Tests the starting view itself first, then climbs through parents; the walk ends with
        // null once a parent is not a ViewGroup, as at the top of the hierarchy.
        while (view != null) {
            if (!OverlayUtils.isInstanceOfClassName(view, "com.vivo.springkit.nestedScroll.NestedScrollLayout")) {
                ViewParent parent = view != null ? view.getParent() : null;
                view = null;
                if (parent instanceof ViewGroup) {
                    view = (ViewGroup) parent;
                }
            } else {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    public void setOverlay(ScrollbarOverlay overlay) {
        overlayHost = overlay;
    }
}
