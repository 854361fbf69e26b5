/*
 * Drives a VCustomSeekbar inside a Robolectric activity. Progress set in code and a D-pad key
 * press on the inner SeekBar must both reach the OnCommonSeekBarChangeListener, the key press
 * flagged as coming from the user. Progress set past the maximum must be clamped to it.
 */
package customWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.torviria.widget.vgearseekbar.OnCommonSeekBarChangeListener;
import com.torviria.widget.vgearseekbar.VSeekbarCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VCustomSeekbarTest {

    @Test
    public void progressAndItsChangesReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VCustomSeekbar seekbar = new VCustomSeekbar(activity, null);
        activity.setContentView(seekbar);
        seekbar.setMax(5);
        seekbar.setKeyProgressIncrement(1);
        List<String> told = new ArrayList<>();
        seekbar.setOnSeekBarChangeListener(new OnCommonSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VSeekbarCompat bar, int progress, boolean fromUser) {
                // Records each progress value, marked when the change came from the user, so the
                // list checks both the order and the origin of the calls.
                told.add(progress + (fromUser ? " by user" : ""));
            }

            @Override
            public void onStartTrackingTouch(VSeekbarCompat bar) {
            }

            @Override
            public void onStopTrackingTouch(VSeekbarCompat bar) {
            }
        });
        seekbar.setProgress(2);
        // The key event goes to the platform SeekBar wrapped by the widget's first child, a
        // VSeekbarCompat.
        SeekBar bar = ((VSeekbarCompat) seekbar.getChildAt(0)).getProgressBar();
        bar.requestFocus();
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Runs the main looper until it is idle, so that any listener calls posted to it have
        // happened before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, seekbar.getKeyProgressIncrement());
        // With an increment of 1, one DPAD_RIGHT press moves the progress from 2 to 3.
        assertEquals(3, bar.getProgress());
        assertEquals(Arrays.asList("2", "3 by user"), told);
        // Beyond the last tick the bar stops at it.
        seekbar.setProgress(9);
        assertEquals(5, bar.getProgress());
    }
}
