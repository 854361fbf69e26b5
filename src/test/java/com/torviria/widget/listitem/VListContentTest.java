/*
 * Builds list rows and a heading from attribute sets, measures them at 720 pixels wide and checks
 * which child views show. Each case shows a title and a summary, plus the widget chosen by
 * widgetType. The assertions expect widgetType 3 to give a MoveBoolButton switch and 2 to give an
 * arrow. Rows are also laid out so horizontal positions can be compared, which must put the switch
 * or arrow to the right of the title.
 */
package com.torviria.widget.listitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.torviria.widget.components.switches.MoveBoolButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VListContentTest {

    /**
     * Each test gets its own set-up activity.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void rowShowsTitleSummaryAndSwitch() {
        Activity activity = activity();
        VListContent row = new VListContent(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Key sound")
                .addAttribute(R.attr.summary, "On")
                .addAttribute(R.attr.widgetType, "3")
                .build());
        activity.setContentView(row);
        // An unspecified height lets the row take its natural height, which the following layout
        // call uses. Without layout, getLeft and getRight stay zero and the position checks below
        // would mean nothing.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());

        assertEquals("Key sound", row.titleView.getText().toString());
        assertEquals(View.VISIBLE, row.titleView.getVisibility());
        // A content row shows its summary in the line under the title.
        assertEquals("On", row.subtitleView.getText().toString());
        assertEquals(View.VISIBLE, row.subtitleView.getVisibility());
        assertTrue(row.switchView instanceof MoveBoolButton);
        assertEquals(View.VISIBLE, row.switchView.getVisibility());
        assertTrue(row.switchView.getLeft() > row.titleView.getRight());
    }

    @Test
    public void headingShowsTitleSummaryAndArrow() {
        Activity activity = activity();
        // The heading takes its title from the platform text attribute, not from R.attr.title as
        // VListContent does.
        VListHeading heading = new VListHeading(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Currencies")
                .addAttribute(R.attr.summary, "All")
                .addAttribute(R.attr.widgetType, "2")
                .build());
        activity.setContentView(heading);
        heading.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The heading is only measured, since these checks read text and visibility and no
        // positions.
        assertEquals("Currencies", heading.titleView.getText().toString());
        assertEquals("All", heading.summaryView.getText().toString());
        assertEquals(View.VISIBLE, heading.arrowView.getVisibility());
    }

    @Test
    public void rowShowsItsArrowAfterTheTitle() {
        Activity activity = activity();
        VListContent row = new VListContent(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Currencies")
                .build());
        // Here the widget type is set through the setter rather than the attribute, before the row
        // is attached and measured.
        row.setWidgetType(2);
        activity.setContentView(row);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());

        assertEquals(View.VISIBLE, row.getArrowView().getVisibility());
        // A positive width shows the arrow was actually sized by layout, not just marked visible.
        assertTrue(row.getArrowView().getWidth() > 0);
        assertTrue(row.getArrowView().getLeft() > row.titleView.getRight());
    }
}
