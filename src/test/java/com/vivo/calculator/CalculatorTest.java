/*
 * Robolectric tests launch the calculator activity, tap keys through CalculatorRun, and then read
 * back what a user would see or hear: the formula and result views, the history list, dialogs, the
 * clipboard, toasts and the SoundPool behind the key tones. Before each test, freshSingletons
 * clears the static history and engine instances, so state left by an earlier test's application
 * cannot leak in. The type and tap helpers split a space-separated key string and tap each key in
 * turn, and formula reads the formula view. Some tests reach private fields by reflection, such as
 * the tone player's sound pool, to mark sounds as loaded before any key is tapped.
 */
package com.vivo.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.util.StateSet;
import android.view.ActionMode;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.calculator.ui.HistoryManager;
import app.calculator.util.DateUtils;
import app.vclick.VClickDrawable;

// Results are laid out by measured digit widths, which only the native graphics mode gives.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorTest {

    @Before
    public void freshSingletons() throws Exception {
        // The history and engine singletons outlive the application of the previous test.
        field(HistoryManager.class, "sharedInstance").set(null, null);
        // A null receiver is accepted only because both fields are static; an instance field would
        // make Field.set throw here.
        field(CalculatorEngine.class, "instance").set(null, null);
    }

    /**
     * Only fields declared on the class itself are found, not inherited ones, and a wrong name
     * throws NoSuchFieldException, which fails the test before any assertion runs.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Each call launches a new activity before tapping, and the same activity is returned so later
     * taps and assertions act on it.
     */
    private static Activity type(String keys) throws Exception {
        Activity activity = CalculatorRun.launch();
        tap(activity, keys);
        return activity;
    }

    private static void tap(Activity activity, String keys) {
        // Splitting on single spaces keeps multi-character labels such as "AC", "M+", "sin" or
        // "2nd" as one key; two spaces in a row would pass an empty key to CalculatorRun.tap.
        for (String key : keys.split(" ")) {
            CalculatorRun.tap(activity, key);
        }
    }

    private static String formula(Activity activity) {
        return CalculatorRun.shown(activity, R.id.formula);
    }

    @Test
    public void equalsShowsTheResultInTheFormula() throws Exception {
        // 7 × 3 is worked out before the addition, so 12 + 21 gives 33 rather than (12 + 7) × 3 =
        // 57, and after equals the result replaces the formula text.
        assertEquals("33", formula(type("1 2 + 7 × 3 =")));
    }

    @Test
    public void deleteRemovesTheLastCharacter() throws Exception {
        // Only the trailing 7 is removed, and the operator before it stays.
        assertEquals("11+", formula(type("1 1 + 7 DEL")));
    }

    @Test
    public void clearEmptiesFormulaAndResult() throws Exception {
        Activity activity = type("1 2 + 7 AC");
        assertEquals("", formula(activity));
        assertEquals("", CalculatorRun.shown(activity, R.id.result_view));
    }

    @Test
    public void divisionByZeroShowsTheErrorText() throws Exception {
        Activity activity = type("5 ÷ 0 =");
        // The expected text is read from the string resource rather than written as a literal, so
        // the check holds in any locale.
        assertEquals(activity.getString(R.string.error), CalculatorRun.shown(activity, R.id.result_view));
    }

    @Test
    public void aTinyResultSwitchesToScientificNotation() throws Exception {
        Activity activity = type("1 ÷ 3 0 0 0 0 0 0 0 0 0 0");
        // No equals is pressed, so the result view updates while typing: 1 ÷ 30000000000 is about
        // 3.333 × 10^-11, shown as nine significant digits with an exponent.
        assertEquals("3.33333333E-11", CalculatorRun.shown(activity, R.id.result_view));
    }

    @Test
    public void historyListsEachResultRecallsARowAndClearsAfterAsking() throws Exception {
        // AC between the two sums clears the formula but not the history, so both results are
        // recorded.
        Activity activity = type("1 + 2 = AC 3 × 4 =");
        CalculatorRun.click(activity, R.id.history_toggle);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        TextView newest = list.getAdapter().getView(0, null, list).findViewById(R.id.result);
        // Row 0 holds the later sum 3 × 4, so the list runs newest first, and each result row
        // shows a leading equals sign.
        assertEquals("=12", newest.getText().toString());
        // Position 1 is the older row, 1 + 2, and clicking it puts its result 3 into the formula.
        list.performItemClick(null, 1, 1);
        CalculatorRun.settle();
        assertEquals("3", formula(activity));

        CalculatorRun.click(activity, R.id.clear_all_button);
        // Clear-all asks for confirmation first, and the positive button of the latest dialog
        // confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CalculatorRun.settle();
        CalculatorRun.click(activity, R.id.history_toggle);
        // The same list view is read after the toggle, and its adapter is empty while the
        // no-history view is shown.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.no_history).isShown());
    }

    @Test
    public void resultsAddedWhileTheHistoryIsOpenAreAllListedOnClose() throws Exception {
        Activity activity = CalculatorRun.launch();
        CalculatorRun.click(activity, R.id.history_toggle);
        HistoryLayout history = activity.findViewById(R.id.history_ordinary);
        // The rows are passed straight to the open history panel without using the keypad, and the
        // count is checked only after the panel is toggled again.
        for (String[] row : new String[][]{{"1+2", "3"}, {"3×4", "12"}}) {
            Map<String, String> map = new HashMap<>();
            map.put("history", row[0]);
            map.put("result", row[1]);
            map.put("degrad", "");
            map.put("datetime", DateUtils.formatDate(System.currentTimeMillis()));
            history.setHistoryData(map);
        }
        CalculatorRun.click(activity, R.id.history_toggle);
        assertEquals(2, activity.<ListView>findViewById(R.id.list).getAdapter().getCount());
    }

    @Test
    public void eachHistoryRowKeepsItsOwnPressRipple() throws Exception {
        Activity activity = type("1 + 2 = AC 3 × 4 =");
        CalculatorRun.click(activity, R.id.history_toggle);
        ListView list = activity.findViewById(R.id.list);
        VClickDrawable first = (VClickDrawable) list.getAdapter().getView(0, null, list).findViewById(R.id.container).getBackground();
        RippleDrawable firstRipple = (RippleDrawable) first.getDrawable(0);
        VClickDrawable second = (VClickDrawable) list.getAdapter().getView(1, null, list).findViewById(R.id.container).getBackground();
        int secondAlpha = second.getDrawable(0).getAlpha();

        // The press colour's alpha byte becomes the ripple's alpha, so 0x99000000 gives 0x99,
        // while the second row's ripple keeps its alpha, showing that the two rows do not share
        // it.
        first.setPressColor(ColorStateList.valueOf(0x99000000));
        assertEquals(0x99, firstRipple.getAlpha());
        assertEquals(secondAlpha, second.getDrawable(0).getAlpha());

        // A new background colour keeps the ripple, so pressing still reaches it.
        first.setNormalColor(ColorStateList.valueOf(Color.GREEN));
        // Pressed is set together with enabled, and the ripple must still report pressed after the
        // normal colour has changed.
        first.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
        assertTrue(StateSet.stateSetMatches(new int[]{android.R.attr.state_pressed}, firstRipple.getState()));
    }

    @Test
    public void memoryKeysAddSubtractRecallAndClear() throws Exception {
        // 5 M+ stores 5, and 2 M− takes 2 away, leaving 3 in memory with the indicator on.
        Calculator activity = (Calculator) type("5 M+ AC 2 M− AC");
        assertTrue(activity.isMemoryActive());
        tap(activity, "MR");
        assertEquals("3", formula(activity));
        // Equals puts 7 into the formula, but MR still gives 3, so equals does not touch memory.
        tap(activity, "+ 4 = MR");
        assertEquals("3", formula(activity));
        // MC empties memory and turns the indicator off.
        tap(activity, "MC");
        assertFalse(activity.isMemoryActive());
    }

    @Test
    public void resultMenuCopiesTheResultAndCannotCutTheFormula() throws Exception {
        // The formula 12+5 gives a live result of 17 without equals.
        Activity activity = type("1 2 + 5");
        TextView result = activity.findViewById(R.id.result_view);
        ActionMode.Callback menu = result.getCustomSelectionActionModeCallback();
        ActionMode mode = result.startActionMode(menu, ActionMode.TYPE_PRIMARY);
        // The result view's menu offers no cut item.
        assertNull(mode.getMenu().findItem(R.id.action_cut));
        // The whole result is selected before copy, so the clip holds 17 and the formula stays as
        // typed.
        Selection.selectAll((Spannable) result.getText());
        menu.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_copy));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("17", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("12+5", formula(activity));
    }

    @Test
    public void pasteTypesTheClipboardAndRefusesWhatCannotBeTyped() throws Exception {
        Activity activity = type("7 × 8");
        CalculatorFormula formulaView = activity.findViewById(R.id.formula);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        ActionMode.Callback menu = formulaView.getCustomSelectionActionModeCallback();
        ActionMode mode = formulaView.startActionMode(menu, ActionMode.TYPE_PRIMARY);
        // Copy is used with no selection made, and the clip still holds the whole formula.
        menu.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_copy));
        assertEquals("7×8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(activity, "AC");
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "12+3"));
        menu = formulaView.getCustomInsertionActionModeCallback();
        mode = formulaView.startActionMode(menu, ActionMode.TYPE_PRIMARY);
        // The pasted text is typed in as keys, so the result updates to 15 just as it would from
        // tapping.
        menu.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_paste));
        CalculatorRun.settle();
        assertEquals("12+3", formula(activity));
        assertEquals("15", CalculatorRun.shown(activity, R.id.result_view));

        // Text with letters cannot be typed as keys, so the paste is refused with a toast instead.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "12abc"));
        mode = formulaView.startActionMode(menu, ActionMode.TYPE_PRIMARY);
        menu.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_paste));
        assertEquals(activity.getString(R.string.toast_bad_paste), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectOnAnEmptyFormulaKeepsItEmpty() throws Exception {
        Activity activity = CalculatorRun.launch();
        CalculatorFormula formulaView = activity.findViewById(R.id.formula);
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "12"));
        ActionMode.Callback menu = formulaView.getCustomInsertionActionModeCallback();
        ActionMode mode = formulaView.startActionMode(menu, ActionMode.TYPE_PRIMARY);
        // Select on an empty formula neither pastes the clipboard text 12 nor adds anything else.
        menu.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_select));
        assertEquals("", formula(activity));
    }

    @Test
    public void rotateShowsTheScientificKeypadWithInverseAndAngleModes() throws Exception {
        Activity activity = CalculatorRun.launch();
        CalculatorRun.click(activity, R.id.rotate);
        // The rotate key only requests landscape; the landscape layout is then checked by starting
        // a new activity with the land qualifier.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<? extends Activity> controller = CalculatorRun.start();
        activity = controller.get();
        tap(activity, "sin 3 0");
        // Degree mode is in use: sin 30° is 0.5.
        assertEquals("0.5", CalculatorRun.shown(activity, R.id.result_view));
        CalculatorRun.click(activity, R.id.key_mode);
        // After switching to radians, sin(30 rad) is about −0.988, and the mode label shows Rad.
        assertTrue(CalculatorRun.shown(activity, R.id.result_view).startsWith("-0.988"));
        assertTrue(CalculatorRun.shown(activity, R.id.mode).startsWith("Rad"));
        // Two recreations in a row keep the angle mode at Rad.
        CalculatorRun.rotate(controller);
        CalculatorRun.rotate(controller);
        activity = controller.get();
        assertTrue(CalculatorRun.shown(activity, R.id.mode).startsWith("Rad"));

        assertTrue(activity.findViewById(R.id.fun_sin).isShown());
        tap(activity, "2nd");
        // 2nd swaps sin for its inverse key in place.
        assertFalse(activity.findViewById(R.id.fun_sin).isShown());
        assertTrue(activity.findViewById(R.id.fun_asin).isShown());
    }

    @Test
    public void splitScreenUsesItsOwnLayout() throws Exception {
        ActivityController<? extends Activity> controller = CalculatorRun.build();
        // The multi-window flag is set before setup creates the views, so the split-screen layout
        // is the one that gets inflated.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        Activity activity = controller.setup().get();
        CalculatorRun.settle();
        // The split-screen layout has no rotate key, but its insert-dot image does have a
        // drawable.
        assertNull(activity.findViewById(R.id.rotate));
        assertTrue(activity.<ImageView>findViewById(R.id.inner_insert_dot).getDrawable() != null);
        tap(activity, "4 × 5 = M+");
        assertEquals("20", formula(activity));
        assertTrue(((Calculator) activity).isMemoryActive());
    }

    @Test
    public void formulaAndResultComeBackAfterARestart() throws Exception {
        ActivityController<? extends Activity> first = CalculatorRun.start();
        tap(first.get(), "1 2 + 3");
        // The first activity goes through pause, stop and destroy before the second launch.
        first.pause().stop().destroy();
        Activity again = CalculatorRun.launch();
        assertEquals("12+3", formula(again));
        // The formula 12+3 comes back, and so does its result 15.
        assertEquals("15", CalculatorRun.shown(again, R.id.result_view));
    }

    @Test
    public void keysPlayTheirTonesWhenTheSettingIsOn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preferences_button_tone", true).commit();
        Activity activity = CalculatorRun.launch();
        // The reflection chain goes from the activity's tonePlayer, an AnimationHelper, to the
        // SoundPool it keeps in soundPool.
        SoundPool pool = (SoundPool) field(app.sound.AnimationHelper.class, "soundPool")
                .get(field(Calculator.class, "tonePlayer").get(activity));
        // Each tone is reported as loaded so that taps can play it.
        for (int tone : new int[]{R.raw.tone_digit, R.raw.tone_key, R.raw.tone_equal, R.raw.tone_delete, R.raw.tone_clear}) {
            shadowOf(pool).notifyResourceLoaded(tone, true);
        }
        tap(activity, "7 DEL AC");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tone_digit));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tone_delete));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tone_clear));
        // Equals is never tapped, so its tone stays unplayed, showing that each key plays only its
        // own tone.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.tone_equal));
    }

    @Test
    public void keysKeepTheirTonesWhenTheCustomDeleteSoundFailsToLoad() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preferences_button_tone", true).commit();
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "vivo_delete_sound_path", "/sdcard/broken.ogg");
        Activity activity = CalculatorRun.launch();
        SoundPool pool = (SoundPool) field(app.sound.AnimationHelper.class, "soundPool")
                .get(field(Calculator.class, "tonePlayer").get(activity));
        for (int tone : new int[]{R.raw.tone_digit, R.raw.tone_key, R.raw.tone_equal, R.raw.tone_delete, R.raw.tone_clear}) {
            shadowOf(pool).notifyResourceLoaded(tone, true);
        }
        shadowOf(pool).notifyPathLoaded("/sdcard/broken.ogg", false);
        tap(activity, "7");
        // The digit tone still plays after the custom path fails.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tone_digit));
    }
}
