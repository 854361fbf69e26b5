/*
 * Robolectric tests check that GridIndentDelegate pads a ListView on the left and right by the
 * window's grid margin, changes that margin when it is handed a landscape configuration, and
 * restores the list's own padding when the indent is turned off. Each test forces the ROM version
 * through a system property and resets the two cached static version values before and after it
 * runs, so the override is read fresh and does not leak into other tests.
 */
package responsive;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import app.display.util.DensityUtils;
import app.display.util.ReflectionUtils;
import app.display.util.RomVersionUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
public class GridIndentDelegateTest {

    /** The ROM version is read once per process; the test needs a ROM that indents (15.0). */
    private static void resetRomVersion() throws Exception {
        // Both caches are reset together, because clearing only one could leave the other holding
        // a version read earlier.
        setStatic(ReflectionUtils.class, "romVersion", -1f);
        setStatic(RomVersionUtils.class, "sMergedRomVersion", -1f);
    }

    /**
     * setFloat needs a float field, and null works as the receiver only for a static one.
     */
    private static void setStatic(Class<?> cls, String name, float value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.setFloat(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // The property override is set before the caches are cleared, so the next read sees it.
        ShadowSystemProperties.override("ro.vivo.os.version", "PD_15.0");
        resetRomVersion();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing again afterwards stops later tests in the same process from reusing this test's
        // version.
        resetRomVersion();
    }

    @Test
    public void indentsAListByTheWindowsGridAndAgainOnRotation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        GridIndentDelegate delegate = new GridIndentDelegate(list, activity, null, 0, 0);

        // Padding is checked only after the list has been placed in the activity.
        activity.setContentView(list);

        // A phone in portrait indents by the grid's page margin, 24dp.
        int margin = DensityUtils.dpToPxWithContext(activity, 24);
        assertEquals(margin, list.getPaddingLeft());
        assertEquals(margin, list.getPaddingRight());

        RuntimeEnvironment.setQualifiers("+land");
        // Changing qualifiers does not reach the delegate on its own, so the new configuration is
        // passed to it directly.
        delegate.onConfigurationChanged(activity.getResources().getConfiguration());

        // In landscape the phone indents by 30dp.
        assertEquals(DensityUtils.dpToPxWithContext(activity, 30), list.getPaddingLeft());
        assertEquals(16, delegate.getResponsiveState().getWindowStatus());
    }

    @Test
    public void turningTheGridIndentOffRestoresThePadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // The left and right values differ, so a mix-up between the two sides on restore would
        // show.
        list.setPadding(5, 0, 7, 0);
        GridIndentDelegate delegate = new GridIndentDelegate(list, activity, null, 0, 0);
        activity.setContentView(list);
        // While the indent is on, the grid margin replaces the list's own padding.
        assertEquals(DensityUtils.dpToPxWithContext(activity, 24), list.getPaddingLeft());

        delegate.setGridIndent(false);

        assertEquals(5, list.getPaddingLeft());
        assertEquals(7, list.getPaddingRight());
    }
}
