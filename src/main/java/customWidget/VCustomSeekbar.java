/*
 * Wraps a VSeekbarCompat as the view of a BaseSeekbar: createView builds and configures it and
 * stores it in the inherited view field, and each public method forwards to it. Every forwarding
 * method checks the view's type first, so before createView runs, or if the view is something
 * else, the setters do nothing and getKeyProgressIncrement returns 0.
 */
package customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.widget.vgearseekbar.OnCommonSeekBarChangeListener;
import com.torviria.widget.vgearseekbar.VSeekbarCompat;

import app.display.util.DensityUtils;
import seekbar.BaseSeekbar;

public class VCustomSeekbar extends BaseSeekbar {

    public VCustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VCustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View createView() {
        // Configured without tick marks, following the system color, with stick and vibration
        // enabled, and with 11dp left and 10dp right padding on the progress bar.
        view = new VSeekbarCompat(context);
        ((VSeekbarCompat)view).init(true, true, -1, -2);
        ((VSeekbarCompat)view).getProgressBar().setPadding(DensityUtils.dpToPxSystem(11.0F), 0, DensityUtils.dpToPxSystem(10.0F), 0);
        ((VSeekbarCompat)view).setShowTickMark(false);
        ((VSeekbarCompat)view).setFollowSystemColor(true);
        ((VSeekbarCompat)view).enableStick(true);
        ((VSeekbarCompat)view).enableVibrator(true);
        return view;
    }

    public int getKeyProgressIncrement() {
        if (view instanceof VSeekbarCompat)
            return ((VSeekbarCompat)view).getKeyProgressIncrement();
        return 0;
    }

    public void setGearSeekbar(boolean gearSeekbar) {
        // Padding is set again after switching mode, using the same values as createView.
        if (view instanceof VSeekbarCompat) {
            ((VSeekbarCompat)view).setGearSeekbar(gearSeekbar);
            ((VSeekbarCompat)view).getProgressBar().setPadding(DensityUtils.dpToPxSystem(11.0F), 0, DensityUtils.dpToPxSystem(10.0F), 0);
        }
    }

    public void setKeyProgressIncrement(int keyProgressIncrement) {
        if (view instanceof VSeekbarCompat)
            ((VSeekbarCompat)view).setKeyProgressIncrement(keyProgressIncrement);
    }

    public void setMax(int max) {
        // Forwarded as the tick count rather than as a progress maximum.
        if (view instanceof VSeekbarCompat)
            ((VSeekbarCompat)view).setTickCount(max);
    }

    public void setOnSeekBarChangeListener(OnCommonSeekBarChangeListener onSeekBarChangeListener) {
        if (view instanceof VSeekbarCompat)
            ((VSeekbarCompat)view).setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    public void setProgress(int progress) {
        if (view instanceof VSeekbarCompat)
            ((VSeekbarCompat)view).setProgress(progress);
    }
}
