package scroller;

import android.content.Context;
import android.widget.OverScroller;

/**
 * The scroller of NestedScrollRefreshLoadMoreLayout: an OverScroller that moves the pulled
 * offset back to a target (springBack) or flings it with an overshoot that settles on a target
 * (overScroll).
 */
public class SpringOverScroller extends OverScroller {
    private static final int SPRING_DURATION = 250;
    private static final int OVERSHOOT = 200;
    private boolean snapEnabled = true;
    private int directionX;
    private int directionY;

    public SpringOverScroller(Context context) {
        super(context);
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Stored because getCurrVelocity gives only a magnitude; a zero velocity gives direction
        // 0.
        directionX = Integer.signum(velocityX);
        directionY = Integer.signum(velocityY);
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    /** The fling's current speed along x, signed by its direction. */
    public float getCurrVelocityX() {
        return directionX * getCurrVelocity();
    }

    /** The fling's current speed along y, signed by its direction. */
    public float getCurrVelocityY() {
        return directionY * getCurrVelocity();
    }

    public void springBackX(int start, int end, int velocity) {
        // Always 250 ms from start to end.
        startScroll(start, 0, end - start, 0, SPRING_DURATION);
    }

    public void springBackY(int start, int end, int velocity) {
        startScroll(0, start, 0, end - start, SPRING_DURATION);
    }

    public void overScrollX(int start, int end, int velocity) {
        // min and max are both end, so the fling settles on end. It may overshoot by 200 px only
        // with snap disabled, and by none otherwise.
        fling(start, 0, velocity, 0, end, end, 0, 0, snapEnabled ? 0 : OVERSHOOT, 0);
    }

    public void overScrollY(int start, int end, int velocity) {
        fling(0, start, 0, velocity, 0, 0, end, end, 0, snapEnabled ? 0 : OVERSHOOT);
    }
}
