/*
 * Checks that clicking the switch wrapped by SwitchDelegate toggles it and reports each new state
 * to the checked-change listener. The main looper is drained after each step, so anything the
 * switch posts to the main thread runs before the state is checked.
 */
package com.torviria.widget.components.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchDelegateTest {

    @Test
    public void clickTogglesTheSwitchAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchDelegate delegate = SwitchDelegate.create(activity, 0f, false);
        delegate.init(activity);
        activity.setContentView(delegate.getView());
        List<Boolean> told = new ArrayList<>();
        delegate.setOnCheckedChangeListener((button, checked) -> told.add(checked));
        // Forcing the switch unchecked and idling gives a known starting state. Clearing the list
        // afterwards drops any report this caused, so only the two clicks are counted.
        delegate.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        told.clear();

        assertTrue(delegate.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delegate.isChecked());
        delegate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(delegate.isChecked());
        // The first click must report true and the second false, in that order.
        assertEquals(Arrays.asList(true, false), told);
    }
}
