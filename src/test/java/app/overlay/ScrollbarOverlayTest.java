/*
 * Tests a ScrollbarOverlay built by OverlayBuilder on a RecyclerView. The thumb's translationY
 * must track the list's scroll position, and dragging the thumb must scroll the list in
 * proportion. list builds a 100-row list with fixed 100-pixel rows, so the content far exceeds the
 * screen. touch sends events through dispatchTouchEvent, so the overlay has to see the list's own
 * touches.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class ScrollbarOverlayTest {

    private static RecyclerView list(Activity activity) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView item = new TextView(parent.getContext());
                // A fixed row height makes the content 100 × 100 = 10000 pixels, keeping the
                // scroll range large and steady.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        return list;
    }

    @Test
    public void thumbFollowsTheScrolledList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = list(activity);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        ScrollbarOverlay overlay = new OverlayBuilder(list).build();
        // Idled again so the overlay can lay out its thumb before it is measured.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0f, overlay.mThumbView.getTranslationY(), 0f);
        // Travel is how far the thumb can move: the list height minus the thumb height.
        float travel = list.getHeight() - overlay.mThumbView.getHeight();
        assertTrue(travel > 0);

        list.scrollBy(0, 2000);
        int offset = list.computeVerticalScrollOffset();
        int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
        // The thumb should sit at the same fraction of its travel as the list sits of its range.
        // Example: travel 500, offset 2000 and range 9400 give about 106 pixels; 1 pixel of slack
        // absorbs rounding.
        assertEquals(travel * offset / range, overlay.mThumbView.getTranslationY(), 1f);

        // Scrolling far past the end clamps at the last row, so the thumb must reach its full
        // travel.
        list.scrollBy(0, 100000);
        assertEquals(travel, overlay.mThumbView.getTranslationY(), 1f);
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheThumbScrollsTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = list(activity);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        ScrollbarOverlay overlay = new OverlayBuilder(list).build();
        float x = list.getWidth() - 2;
        float travel = list.getHeight() - overlay.mThumbView.getHeight();

        touch(list, MotionEvent.ACTION_DOWN, x, 5);
        // Dragging half the travel from the thumb's start at the top should scroll halfway through
        // the range.
        touch(list, MotionEvent.ACTION_MOVE, x, 5 + travel / 2);
        touch(list, MotionEvent.ACTION_UP, x, 5 + travel / 2);

        int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
        // Each check allows 2% slack: range / 50 for the offset and travel / 50 for the thumb.
        assertEquals(range / 2f, list.computeVerticalScrollOffset(), range / 50f);
        assertEquals(travel / 2, overlay.mThumbView.getTranslationY(), travel / 50f);
    }
}
