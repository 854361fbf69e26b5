/*
 * Drives DialogSlideHelper with synthetic touches on a bottom-aligned dialog. It checks the window
 * offset while dragging, the cancel after release and the offset reset afterwards. The fixed mdpi
 * screen makes pixels equal dp.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class DialogSlideHelperTest {

    private static void touch(DialogSlideHelper helper, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // All events use x 50 and are fed straight to onTouch rather than dispatched through
        // views.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        helper.onTouch(event);
        event.recycle();
    }

    @Test
    public void swipingABottomDialogDownFlingsItAwayAndCancelsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        View content = new View(activity);
        // Gives the dialog a real height to slide.
        content.setMinimumHeight(500);
        dialog.setContentView(content);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        AtomicInteger cancels = new AtomicInteger();
        dialog.setOnCancelListener(d -> cancels.incrementAndGet());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        DialogSlideHelper helper = new DialogSlideHelper(dialog, dialog.getWindow(), activity);
        helper.attach();
        // Attach, enable and swipe-to-dismiss are all set before the first touch.
        helper.enableSlide();
        helper.setSwipeToDismiss(true);

        touch(helper, MotionEvent.ACTION_DOWN, 10);
        touch(helper, MotionEvent.ACTION_MOVE, 310);
        // With bottom gravity the window's y grows upward, so the 300-pixel downward drag, from 10
        // to 310, reads as -300.
        assertEquals(-300, dialog.getWindow().getAttributes().y);
        touch(helper, MotionEvent.ACTION_UP, 310);
        // Three seconds of looper time lets the release animation run to its end before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, cancels.get());
        assertFalse(dialog.isShowing());
        // The resting position is written back for a dialog shown again.
        assertEquals(0, dialog.getWindow().getAttributes().y);
    }
}
