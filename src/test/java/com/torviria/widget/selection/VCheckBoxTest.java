/*
 * Exercises VCheckBox and VRadioButton. Clicks toggle them, and a radio group keeps only one
 * button checked. In native graphics mode, each control must draw opaque pixels when unchecked and
 * at least two opaque colours once checked. It also checks the partial status set through
 * setCheckMultiStatus, which the assertions tie to TYPE_ALL_PART, an unchecked state, a listener
 * value and a state description; after that status is set, clicks stop toggling the box.
 */
package com.torviria.widget.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VCheckBoxTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The fully opaque colours the button draws. */
    private static Set<Integer> opaqueColours(CompoundButton button) {
        // A measure spec of 0 is UNSPECIFIED with size 0, so the button takes its natural size.
        // Laying it out at that size gives the width and height the bitmap is created with.
        button.measure(0, 0);
        button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only pixels with full alpha count, so anti-aliased edges and the transparent
                // background are ignored.
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    colours.add(bitmap.getPixel(x, y));
                }
            }
        }
        return colours;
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boxDrawsItsFrameAndWhenCheckedATickOnTheFill() {
        Activity activity = activity();
        VCheckBox box = new VCheckBox(activity);
        activity.setContentView(box);
        // The NATIVE graphics mode on this test makes the canvas produce real pixels. Unchecked,
        // the drawn frame alone must give at least one opaque colour.
        assertFalse(opaqueColours(box).isEmpty());
        box.setChecked(true);
        // Once checked, the box must draw at least two distinct opaque colours.
        assertTrue(opaqueColours(box).size() >= 2);
    }

    @Test
    public void partialStateSwitchesToThePartialImagesAndTellsTheListener() {
        Activity activity = activity();
        VCheckBox box = new VCheckBox(activity);
        activity.setContentView(box);
        int[] told = {0};
        box.setCheckMultiStatusChangeListener((button, status) -> told[0] = status);
        // The box is checked first, which shows that the partial status clears the checked state.
        box.setChecked(true);

        assertTrue(box.setCheckMultiStatus(20));
        assertEquals(VCheckBox.TYPE_ALL_PART, box.getCurrentTypeId());
        assertFalse(box.isChecked());
        assertEquals(20, told[0]);
        // The state description must be the string of SelectionStyleRes.style.
        assertEquals(activity.getString(SelectionStyleRes.style), box.getStateDescription());

        // A click no longer toggles once the status is driven by setCheckMultiStatus.
        box.performClick();
        assertFalse(box.isChecked());

        // Status 10 makes the box checked again and is also passed on to the listener.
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
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        activity.setContentView(group, new LinearLayout.LayoutParams(-1, -2));
        assertNotNull(first.getButtonDrawable());

        first.performClick();
        assertTrue(first.isChecked());
        second.performClick();
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
        // Checking first in code must still uncheck second, so the group reacts to setChecked as
        // well as to clicks.
        first.setChecked(true);
        assertFalse(second.isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void radioButtonDrawsItsFrameAndWhenCheckedADotOnTheFill() {
        Activity activity = activity();
        VRadioButton radio = new VRadioButton(activity, VRadioButton.DEFAULT_STYLE);
        activity.setContentView(radio);
        assertFalse(opaqueColours(radio).isEmpty());
        radio.setChecked(true);
        assertTrue(opaqueColours(radio).size() >= 2);
    }
}
