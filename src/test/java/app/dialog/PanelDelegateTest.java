/*
 * Checks that PanelDelegate.create gives a VCustomScrollView a ScrollbarOverlay panel whose thumb,
 * dragged through onTouchEvent, scrolls the view to its end.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torviria.widget.dialog.VCustomScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.overlay.ScrollbarOverlay;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class PanelDelegateTest {

    private static boolean touch(PanelDelegate panel, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = panel.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Test
    public void draggingThePanelsThumbScrollsTheScrollView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VCustomScrollView scrollView = new VCustomScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(3000);
        scrollView.addView(content);
        activity.setContentView(scrollView);
        // Runs layout so the scroll view has a size and 3000 pixels of content to scroll.
        shadowOf(Looper.getMainLooper()).idle();

        PanelDelegate panel = PanelDelegate.create(scrollView);
        assertTrue(panel.getPanel() instanceof ScrollbarOverlay);
        // Two pixels in from the right edge, where the thumb sits; y 5 is near the top, where the
        // thumb rests at scroll 0.
        float x = scrollView.getWidth() - 2;

        // A touch on the thumb must be consumed.
        assertTrue(touch(panel, MotionEvent.ACTION_DOWN, x, 5));
        // Moving to twice the view's height passes the end of the track, so the scroll clamps at
        // its maximum: content height minus view height, e.g. 2400 for a 600-pixel view.
        touch(panel, MotionEvent.ACTION_MOVE, x, scrollView.getHeight() * 2);
        touch(panel, MotionEvent.ACTION_UP, x, scrollView.getHeight() * 2);

        assertEquals(3000 - scrollView.getHeight(), scrollView.getScrollY());
    }
}
