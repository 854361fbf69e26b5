/*
 * Feeds a down, move and up touch sequence to an index bar holding six letters. It checks that the
 * slide listener is told the letter under the finger at each step. The bar is measured, laid out
 * and drawn first, since the rows the touches map onto are placed during drawing. The test then
 * reads contentOffset and itemHeight to aim each touch at the middle of a chosen row.
 */
package com.torviria.widget.components.indexbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractIndexBarViewTest {

    @Test
    public void slideListenerIsToldTheLetterUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AbstractIndexBarView is abstract, so an empty anonymous subclass is enough to exercise
        // its own touch handling.
        AbstractIndexBarView bar = new AbstractIndexBarView(activity, null) {
        };
        bar.setAlphabet(Arrays.asList("A", "B", "C", "D", "E", "F"));
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar, new FrameLayout.LayoutParams(100, 2000));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 100, 2000);
        // Drawing places the rows.
        root.draw(new Canvas(Bitmap.createBitmap(100, 2000, Bitmap.Config.ARGB_8888)));

        List<String> told = new ArrayList<>();
        bar.setSlideListener(new AbstractIndexBarView.SlideListener() {
            @Override
            public void onSlideChanged(View wrapper, int position) {
                // position indexes into getAlphabetBackup, whose entries carry the letter text
                // that is recorded.
                told.add("move " + bar.getAlphabetBackup().get(position).getText());
            }

            @Override
            public void onSlideStart(View wrapper, int position) {
                told.add("down " + bar.getAlphabetBackup().get(position).getText());
            }

            @Override
            public void onSlideEnd(View wrapper) {
                told.add("up");
            }
        });
        // The first row starts below the top padding plus the content offset, and every row is
        // itemHeight tall.
        float top = bar.contentOffset + bar.getPaddingTop();
        float row = bar.itemHeight;
        // 1.5 rows below the first row's top is the middle of the second row, index 1, so the down
        // must report B.
        touch(bar, MotionEvent.ACTION_DOWN, top + row * 1.5f);
        // 4.5 rows down is the middle of the fifth row, index 4, which is E.
        touch(bar, MotionEvent.ACTION_MOVE, top + row * 4.5f);
        touch(bar, MotionEvent.ACTION_UP, top + row * 4.5f);

        assertEquals(Arrays.asList("down B", "move E", "up"), told);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is 50, the middle of the 100-pixel-wide bar. The event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
