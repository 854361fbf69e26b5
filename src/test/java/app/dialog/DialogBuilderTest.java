/*
 * Robolectric tests of DialogBuilder and ThemedAlertDialogBuilder. Every listener appends its name
 * joined with the which value to the shared clicks list, so a test checks both which listener ran
 * and the argument it got. click presses a dialog button and idles the main looper so posted work
 * runs before the assertions.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogBuilderTest {
    private final List<String> clicks = new ArrayList<>();

    private DialogInterface.OnClickListener listener(String name) {
        // Example: the positive button passes BUTTON_POSITIVE, which is -1, so the entry is
        // positive-1.
        return (dialog, which) -> clicks.add(name + which);
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Without idling, work the click posted to the main looper may not have run by the time
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void positiveAndNegativeButtonsCallTheirOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new DialogBuilder(activity, -1)
                .setTitle("Clear history")
                .setMessage("All entries are removed.")
                .setPositiveButton("Clear", listener("positive"))
                .setNegativeButton("Cancel", listener("negative"))
                .create();
        dialog.show();

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Shown again so the negative button is pressed on a showing dialog, whatever the first
        // click did to it.
        dialog.show();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);

        // Order matters: the list must hold exactly one entry per click, in click order.
        assertEquals(List.of("positive" + DialogInterface.BUTTON_POSITIVE,
                "negative" + DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void themedBuilderStylesItsButtonsAndWritesBackTheCheckedItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test's own array; the later assertion expects the dialog to write the checks back
        // into it.
        boolean[] checked = {false, true, false};
        AlertDialog dialog = new ThemedAlertDialogBuilder(activity, -3)
                .i(new CharSequence[]{"Sin", "Cos", "Tan"}, checked, (d, which, isChecked) -> clicks.add("item" + which))
                .k("Delete", listener("positive"))
                .j("Cancel", listener("negative"))
                .a();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = dialog.getListView();
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
        assertEquals(true, list.isItemChecked(1));
        // Theme -3 styles the positive button as a delete button.
        assertEquals(activity.getColor(com.vivo.widget.theme.R.color.minelin_alert_dialog_btn_del),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());

        // Clicking item 0 should flip checked[0] to true and call the item listener with which 0,
        // adding item0 before the positive click's entry.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertArrayEquals(new boolean[]{true, true, false}, checked);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("item0", "positive" + DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void choiceListsHandTheirDialogToTheItemListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog single = new DialogBuilder(activity, -1)
                .setSingleChoiceItems(new CharSequence[]{"Degrees", "Radians"}, 0, (d, which) -> d.dismiss())
                .create();
        Dialog multi = new DialogBuilder(activity, -1)
                .setMultiChoiceItems(new CharSequence[]{"Sin", "Cos"}, null, (d, which, isChecked) -> d.dismiss())
                .create();
        for (Dialog dialog : List.of(single, multi)) {
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            // The test takes the list as the first child of the android.R.id.custom container,
            // where these builders are expected to place it.
            ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
            // Each item listener dismisses the dialog it receives, so the dialog no longer showing
            // proves that argument is the dialog itself; a null checked array is accepted.
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertFalse(dialog.isShowing());
        }
    }
}
