/*
 * Drives the text-input time picker through its real child views. Clicking PM and typing an hour
 * and a minute must each reach the listener as a field code and a value. An out-of-range minute
 * must show the error view, hide the minute label and report a clamped value.
 */
package com.galsanex.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.TimePickerIds;

@RunWith(RobolectricTestRunner.class)
public class VTextInputTimePickerViewTest {

    @Test
    public void typedHourAndMinuteReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VTextInputTimePickerView picker = new VTextInputTimePickerView(activity, null);
        activity.setContentView(picker);
        List<String> told = new ArrayList<>();
        // Each callback is recorded as "field=value" so the order of reports can be compared as
        // one list.
        picker.setListener((field, value) -> told.add(field + "=" + value));
        EditText hour = picker.findViewById(TimePickerIds.hourInput);
        EditText minute = picker.findViewById(TimePickerIds.minuteInput);

        picker.findViewById(TimePickerIds.pmButton).performClick();
        hour.setText("7");
        minute.setText("30");
        // PM is reported first. The typed hour 7 arrives as 19, which is 7 plus 12 once PM is
        // chosen, and the minute arrives as typed.
        assertEquals(Arrays.asList("2=1", "0=19", "1=30"), told);
        assertEquals(View.GONE, picker.findViewById(TimePickerIds.errorView).getVisibility());

        // An out-of-range minute shows the error in place of the labels and is clamped.
        minute.setText("75");
        assertEquals(View.VISIBLE, picker.findViewById(TimePickerIds.errorView).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(TimePickerIds.minuteLabel).getVisibility());
        // 75 is above the largest minute, so the last report carries 59.
        assertEquals("1=59", told.get(told.size() - 1));
    }
}
