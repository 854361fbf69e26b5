/*
 * ScrollHost used for ListView parents that supports nothing: both constructor arguments are
 * ignored, the two setters do nothing, and getOverlay, scrollBy and every getter throw a
 * NullPointerException through throw null, so any query on this host fails.
 */
package app.overlay;

import android.view.ViewGroupOverlay;

class NullScrollHost implements ScrollbarOverlay.ScrollHost {

    public NullScrollHost(BaseListView list, OverlayOwner owner) {
    }

    @Override
    public ViewGroupOverlay getOverlay() {
        throw null;
    }

    @Override
    public void setTouchInterceptor(OverlayFilter filter) {
    }

    @Override
    public void scrollBy(int dx, int dy) {
        throw null;
    }

    @Override
    public int getVerticalOffset() {
        throw null;
    }

    @Override
    public CharSequence getLabel() {
        throw null;
    }

    @Override
    public void setScrollEndListener(Runnable runnable) {
    }

    @Override
    public int getVerticalExtent() {
        throw null;
    }

    @Override
    public int getHorizontalOffset() {
        throw null;
    }

    @Override
    public int getHorizontalExtent() {
        throw null;
    }

    @Override
    public int getVerticalRange() {
        throw null;
    }

    @Override
    public int getHorizontalRange() {
        throw null;
    }
}
