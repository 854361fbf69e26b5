package com.torviria.widget.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCheckBoxTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void clickChecksAndUnchecksTheBox() {
        Activity activity = activity();
        VCheckBox box = new VCheckBox(activity);
        box.setText("Sound");
        activity.setContentView(box);
        assertNotNull(box.getButtonDrawable());

        box.performClick();
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(box.isChecked());
    }

    @Test
    public void partialStateSwitchesToThePartialImagesAndTellsTheListener() {
        Activity activity = activity();
        VCheckBox box = new VCheckBox(activity);
        activity.setContentView(box);
        int[] told = {0};
        box.setCheckMultiStatusChangeListener((button, status) -> told[0] = status);
        box.setChecked(true);

        assertTrue(box.setCheckMultiStatus(20));
        assertEquals(VCheckBox.TYPE_ALL_PART, box.getCurrentTypeId());
        assertFalse(box.isChecked());
        assertEquals(20, told[0]);
        assertEquals(activity.getString(SelectionStyleRes.style), box.getStateDescription());

        // A click no longer toggles once the status is driven by setCheckMultiStatus.
        box.performClick();
        assertFalse(box.isChecked());

        assertTrue(box.setCheckMultiStatus(10));
        assertTrue(box.isChecked());
        assertEquals(10, told[0]);
    }

    @Test
    public void radioButtonsInAGroupCheckOneAtATime() {
        Activity activity = activity();
        RadioGroup group = new RadioGroup(activity);
        VRadioButton first = new VRadioButton(activity, VRadioButton.DEFAULT_STYLE);
        VRadioButton second = new VRadioButton(activity, VRadioButton.DEFAULT_STYLE);
        first.setText("Degrees");
        second.setText("Radians");
        group.addView(first);
        group.addView(second);
        activity.setContentView(group, new LinearLayout.LayoutParams(-1, -2));
        assertNotNull(first.getButtonDrawable());

        first.performClick();
        assertTrue(first.isChecked());
        second.performClick();
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
        first.setChecked(true);
        assertFalse(second.isChecked());
    }
}
