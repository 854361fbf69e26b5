/*
 * Scrolls a VRecyclerView by known amounts and checks that its scrolled totals add up the vertical
 * offsets. The totals must return to zero when the list is scrolled back, and the horizontal total
 * must stay zero throughout.
 */
package com.torviria.widget.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VRecyclerViewTest {

    @Test
    public void scrollingAddsUpTheOffsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VRecyclerView list = new VRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // -1 is MATCH_PARENT width, and each row is 50 pixels tall.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                // 40 rows of 50 pixels make 2000 pixels of content, far more than the 200-pixel
                // viewport, so no scroll below is cut short by the end of the list.
                return 40;
            }
        });
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 200);

        list.scrollBy(0, 120);
        list.scrollBy(0, 30);
        // 120 plus 30 gives 150.
        assertEquals(150, list.getScrolledDy());
        list.scrollBy(0, -150);
        // Scrolling back by 150 returns to the top, so the total falls to 0.
        assertEquals(0, list.getScrolledDy());
        assertEquals(0, list.getScrolledDx());
    }
}
