/*
 * Builds a VBlankTextView whose text colour comes from an attribute set and then overrides that
 * colour at runtime. It then dispatches configurations to check that only a change of night mode
 * puts the attribute colour back. An unchanged configuration leaves the override in place.
 */
package com.torviria.widget.blank;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;

import com.vivo.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VBlankTextViewTest {

    @Test
    public void nightModeChangeRestoresTheTextColourOfItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VBlankTextView view = new VBlankTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@color/index_bar_active").build());
        activity.setContentView(view);
        int colour = activity.getColor(R.color.index_bar_active);
        assertEquals(colour, view.getCurrentTextColor());
        view.setTextColor(Color.RED);

        // This is copied from the current configuration, so dispatching it changes nothing the
        // view could react to.
        Configuration same = new Configuration(activity.getResources().getConfiguration());
        view.dispatchConfigurationChanged(same);
        assertEquals(Color.RED, view.getCurrentTextColor());

        Configuration night = new Configuration(same);
        // Only the night bits differ from the previous configuration, so this is the change that
        // must restore the attribute colour.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        view.dispatchConfigurationChanged(night);
        assertEquals(colour, view.getCurrentTextColor());
    }
}
