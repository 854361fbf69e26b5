/*
 * Measures two layouts directly with fixed specs and checks the measured results. The button bar
 * picks a vertical or horizontal orientation depending on whether its buttons fit in one row, and
 * a list menu item caps its measured width at 280dp.
 */
package com.minelin.funtouchui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VButtonBarLayoutTest {

    @Test
    public void buttonsThatDoNotFitSideBySideAreStacked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VButtonBarLayout bar = new VButtonBarLayout(activity, null);
        for (String text : new String[]{"Cancel", "Delete", "Keep"}) {
            Button button = new Button(activity);
            button.setText(text);
            // Each button asks for 200 by 60 pixels, so the three need 600 pixels side by side.
            bar.addView(button, new LinearLayout.LayoutParams(200, 60));
        }

        // 300 pixels is less than the 600 needed, so the bar must stack its buttons vertically.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(LinearLayout.VERTICAL, bar.getOrientation());

        // Remeasuring the same bar with 700 pixels leaves room for all three in a row, so it must
        // switch back to horizontal.
        bar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
    }

    @Test
    public void menuItemIsNoWiderThan280dp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VListMenuItemView item = new VListMenuItemView(activity, null);
        TextView title = new TextView(activity);
        title.setText("A menu item whose title is far too long for a menu");
        item.addView(title, new LinearLayout.LayoutParams(1000, 40));

        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 280dp is converted to pixels and rounded to the nearest whole pixel; at density 2.0, for
        // example, that is 560. A title asking for 1000 pixels under an unspecified spec must be
        // cut down to this cap.
        int cap = (int) (280 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(cap, item.getMeasuredWidth());
    }
}
