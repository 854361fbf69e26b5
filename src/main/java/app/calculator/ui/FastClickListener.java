/*
 * Drops repeat clicks on one view that arrive within 500 ms of its last accepted click, and hands
 * every other click to onFastClick.
 */
package app.calculator.ui;

import android.view.View;

import vivo.util.VLog;

public abstract class FastClickListener implements View.OnClickListener {
    private static final String TAG = "FastClickProofListener";

    private long mLastClickTime = 0;

    private View mLastClickView;

    public abstract void onFastClick(View view);

    public boolean isFastClick(View view) {
        boolean fastClick;
        long currentTime = System.currentTimeMillis();
        View lastView = this.mLastClickView;
        // Only accepted clicks update the stored time, so clicks at 1000, 1300 and 1600 ms give
        // accept, reject, accept; a click on another view is always accepted.
        if (lastView == null || lastView != view || Math.abs(currentTime - this.mLastClickTime) >= 500) {
            this.mLastClickView = view;
            this.mLastClickTime = currentTime;
            fastClick = false;
        } else {
            VLog.d(TAG, "isFastClick");
            fastClick = true;
        }
        return fastClick;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (isFastClick(view)) {
            VLog.d(TAG, "isFastClick： true");
        } else {
            onFastClick(view);
        }
    }
}
