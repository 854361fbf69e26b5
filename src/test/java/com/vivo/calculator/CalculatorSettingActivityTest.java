/*
 * Checks that the key-tone switch on the settings screen, reached from the main screen's settings
 * button, turns key sounds on and off for the main screen. toggleKeyTone makes the round trip by
 * hand: it takes the intent the main screen started, stops the main screen, builds the settings
 * activity, clicks the first list row and the toolbar's navigation button, then restarts the main
 * screen. The test reads the shared preference and reaches private fields by reflection, so it can
 * tell the shadow sound pool that each tone has loaded.
 */
package com.vivo.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import app.calculator.ui.CalculatorSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorSettingActivityTest {
    /**
     * Resource ids of the tones the test reports as loaded; isTonePlayerLoaded is asserted true
     * only after all five are reported.
     */
    private static final int[] TONES = {R.raw.tone_digit, R.raw.tone_key, R.raw.tone_equal, R.raw.tone_delete, R.raw.tone_clear};

    /**
     * getDeclaredField looks only at the owner's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Opens the settings from the main screen, clicks the key-tone row and goes back. */
    private static void toggleKeyTone(ActivityController<Calculator> main) {
        main.get().findViewById(R.id.settings).performClick();
        // Robolectric does not launch the settings activity itself; the started intent is read
        // from the shadow and built by hand below.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CalculatorSettingActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused and stopped before the settings screen is set up, so that
        // restart() at the end goes through its restart, start and resume steps, as a return from
        // another screen does.
        main.pause().stop();

        ActivityController<CalculatorSettingActivity> settings = Robolectric.buildActivity(CalculatorSettingActivity.class, intent).setup();
        // Runs pending main-looper work so the preference fragment has built its list before its
        // first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        CalculatorSettingsFragment fragment = (CalculatorSettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.setting_scroll_layout);
        RecyclerView list = fragment.getListView();
        // Child 0 is taken to be the key-tone row, so a change in the order of the settings makes
        // this click a different setting.
        list.getChildAt(0).performClick();
        settings.get().findViewById(com.torviria.widget.toolbar.R.id.torviria_vtoolbar_navigation_view_btn_rom14_0).performClick();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        main.restart().start().resume();
    }

    @Test
    public void keyToneSwitchFromTheMainScreen() throws Exception {
        ActivityController<Calculator> main = Robolectric.buildActivity(Calculator.class).setup();
        Calculator calculator = main.get();
        // An unset preference reads as false, so the first toggle must switch it on.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(calculator).getBoolean("preferences_button_tone", false));

        toggleKeyTone(main);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(calculator).getBoolean("preferences_button_tone", false));
        // the main screen has loaded its tones: let the sound pool finish each load, then press a key
        Object tonePlayer = field(calculator, "tonePlayer");
        ShadowSoundPool pool = shadowOf((SoundPool) field(tonePlayer, "soundPool"));
        for (int tone : TONES) {
            pool.notifyResourceLoaded(tone, true);
        }
        assertTrue(calculator.isTonePlayerLoaded());
        View digit = calculator.findViewById(R.id.inner_insert_7);
        digit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pool.wasResourcePlayed(R.raw.tone_digit));

        toggleKeyTone(main);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(calculator).getBoolean("preferences_button_tone", false));
        assertFalse(calculator.isTonePlayerLoaded());
        // Clears the record of the earlier play, so the check below sees only what happens after
        // the tone was turned off.
        pool.clearPlayed();
        digit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pool.wasResourcePlayed(R.raw.tone_digit));
    }
}
