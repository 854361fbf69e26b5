package scroll;

import android.view.View;

/**
 * Told how far a NestedScrollRefreshLoadMoreLayout is pulled and when its content scrolls.
 */
public interface ScrollOffsetListener {

    /**
     * It has five abstract methods, so a lambda cannot implement it.
     */
    void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void onStart();

    void onEnd();

    void onCancel();

    void onOffsetChanged(float offset);
}
