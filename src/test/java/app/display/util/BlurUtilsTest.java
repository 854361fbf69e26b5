/*
 * Checks that BlurUtils calls its result callback exactly once per request, here always with
 * false, including for a null view and for customized parameters.
 */
package app.display.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import blur.BlurParams;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlurUtilsTest {

    @Test
    public void blurRequestAnswersItsCallbackOnceWithTheResult() {
        List<Boolean> results = new ArrayList<>();
        View view = new View(RuntimeEnvironment.getApplication());

        // This host has no window blur, so each request is answered false, once.
        BlurUtils.setBlurEffectDefault(view, 6, null, true, true, false, false, 0, results::add);
        // A null view must still get an answer rather than leave the callback uncalled.
        BlurUtils.setBlurEffectDefault(null, 6, null, true, true, false, false, 0, results::add);
        BlurUtils.setBlurEffectCustomized(view, new BlurParams(), true, false, false, results::add);

        // Three entries for three requests rule out both a skipped and a doubled callback.
        assertEquals(List.of(false, false, false), results);
    }
}
