package scroll;

import android.view.View;

/** Told how a NestedScrollLayout's content scrolls. */
public interface NestedScrollListener {
    /**
     * There are no default methods: every implementation must supply all five.
     */
    void onScrollStarted();

    void onScrollStopped();

    void onScrollCanceled();

    /** How far the content has scrolled: 0 at its top, negative once it moved up. */
    void onOffsetChanged(float offset);

    void onViewScrolled(View who, int errorCode, int absOffset, int relOffset, int finalOffset);
}
