/*
 * Checks VToolbar behaviour through its real view tree after idling the main looper. It covers the
 * title position with and without centring, navigation icons and clicks, the title divider and
 * menu item clicks. It also covers the edit mode that swaps in VEditLayout and a check-box menu
 * item toggled from the menu listener. setUp builds each toolbar under the calculator settings
 * theme and records menu clicks in the shared clicked list; one test replaces that listener with
 * its own.
 */
package com.torviria.widget.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuViewInternal;
import androidx.appcompat.widget.VToolbarInternal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.menu.MenuItemImpl;

@RunWith(RobolectricTestRunner.class)
public class VToolbarTest {
    private VToolbar toolbar;
    /**
     * This list is filled by the menu item listener. It starts empty in each test because JUnit
     * creates a new instance for every test method.
     */
    private final List<MenuItem> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the toolbar is constructed, so its styled attributes resolve
        // against it.
        activity.setTheme(com.vivo.calculator.R.style.CalculatorSettingsTheme);
        toolbar = new VToolbar(activity);
        activity.setContentView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toolbar.setOnMenuItemClickListener(new ActionMenuViewInternal.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                clicked.add(item);
                return true;
            }
        });
    }

    private void idle(long millis) {
        // Advances the main looper clock by millis and runs what falls due, so layout and timed
        // transitions can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static TextView findText(View view, CharSequence text) {
        // Depth-first search that returns the first TextView whose text equals text, or null when
        // none does. Tests dereference the result, so a missing view fails with a
        // NullPointerException.
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private VToolbarInternal inner() {
        // The inner toolbar is expected to be the toolbar's first child.
        return (VToolbarInternal) toolbar.getChildAt(0);
    }

    @Test
    public void titleShowsAtStartAndCentredWhenAsked() {
        toolbar.setTitle("Settings");
        toolbar.setNavigationIcon(VToolBarDefaultIcon.ICON_BACK);
        idle(10);
        TextView title = findText(toolbar, "Settings");
        assertTrue(title.isShown());
        int centre = toolbar.getWidth() / 2;
        // Placed at the start after the back icon, the title must end left of the centre line.
        assertTrue(title.getRight() < centre);

        toolbar.showInCenter(true);
        idle(10);
        // Once centred, the title's midpoint must lie within 2 pixels of the toolbar's centre.
        assertEquals(centre, (title.getLeft() + title.getRight()) / 2, 2);
    }

    @Test
    public void backIconCodesShowTheBackArrowAndClickGoesBack() {
        final int[] clicks = {0};
        toolbar.setNavigationOnClickListener(v -> clicks[0]++);
        // Each code must show the same back drawable. Each click on the button counts once, giving
        // 2.
        for (int code : new int[]{3859, 3909}) {
            toolbar.setNavigationIcon(code);
            ImageButton button = toolbar.findViewById(R.id.torviria_vtoolbar_navigation_view_btn_rom14_0);
            assertTrue(button.isShown());
            assertEquals(R.drawable.torviria_toolbar_icon_back_vos6, shadowOf(button.getDrawable()).getCreatedFromResId());
            button.performClick();
        }
        assertEquals(2, clicks[0]);
    }

    @Test
    public void dividerShowsAndHides() {
        // The divider is expected to be the last child, and it starts GONE.
        View divider = toolbar.getChildAt(toolbar.getChildCount() - 1);
        assertEquals(View.GONE, divider.getVisibility());
        toolbar.setTitleDividerVisibility(true);
        idle(10);
        assertTrue(divider.isShown());
        // When shown, the divider sits on the toolbar's bottom edge.
        assertEquals(toolbar.getHeight(), divider.getBottom());
        toolbar.setTitleDividerVisibility(false);
        assertEquals(View.GONE, divider.getVisibility());
    }

    @Test
    public void menuItemClickReachesTheMenuItemListener() {
        // The returned item must be the same object that getMenuItemImpl finds by id 7 and that
        // the listener later receives.
        MenuItemImpl item = toolbar.addMenuItem(7, "Edit");
        idle(10);
        View view = toolbar.getMenuItemView(7);
        assertTrue(view.isShown());
        assertEquals("Edit", ((TextView) view).getText().toString());
        assertSame(item, toolbar.getMenuItemImpl(7));
        view.performClick();
        assertEquals(1, clicked.size());
        assertSame(item, clicked.get(0));
    }

    @Test
    public void editModeShowsButtonsAndCentreTitle() {
        toolbar.setTitle("Settings");
        VEditLayout edit = toolbar.getEditLayout();
        edit.setLeftButtonText("Cancel");
        edit.setRightButtonText("Done");
        edit.setCenterTitleText("2 selected");
        final int[] done = {0};
        edit.setRightButtonClickListener(v -> done[0]++);

        toolbar.setEditMode(true);
        // 500 ms lets the switch into edit mode finish before anything is checked.
        idle(500);
        assertTrue(edit.isShown());
        // The inner toolbar becomes INVISIBLE rather than GONE, and the toolbar keeps the inner
        // toolbar's height.
        assertEquals(View.INVISIBLE, inner().getVisibility());
        assertEquals(inner().getHeight(), toolbar.getHeight());
        TextView title = findText(edit, "2 selected");
        assertEquals(toolbar.getWidth() / 2, (title.getLeft() + title.getRight()) / 2, 2);
        assertTrue(findText(edit, "Cancel").isShown());
        findText(edit, "Done").performClick();
        assertEquals(1, done[0]);

        toolbar.setEditMode(false);
        // Leaving edit mode must hide the edit layout completely and show the inner toolbar again.
        idle(500);
        assertEquals(View.GONE, edit.getVisibility());
        assertTrue(inner().isShown());
    }

    @Test
    public void checkBoxMenuItemToggles() {
        int itemId = VToolBarVCheckBoxUtils.addMenuItemVCheckBox(toolbar);
        // This replaces the listener from setUp. Each click flips the type between 10 and 30. The
        // first click gives 10, so the type must not be 10 before it.
        toolbar.setOnMenuItemClickListener(item -> {
            clicked.add(item);
            int next = VToolBarVCheckBoxUtils.getMenuItemVCheckBoxType(toolbar) == 10 ? 30 : 10;
            VToolBarVCheckBoxUtils.setMenuItemVCheckBoxSelectType(toolbar, next, null);
            return true;
        });
        VToolbarCheckBox box = VToolBarVCheckBoxUtils.getMenuItemVCheckBox(toolbar);
        View itemView = toolbar.getMenuItemView(itemId);

        itemView.performClick();
        idle(300);
        // The assertions tie type 10 to a checked box and type 30 to an unchecked one.
        assertTrue(box.isChecked());
        assertEquals(10, VToolBarVCheckBoxUtils.getMenuItemVCheckBoxType(toolbar));
        assertSame(toolbar.getMenuItemImpl(itemId), clicked.get(0));

        itemView.performClick();
        idle(300);
        assertEquals(false, box.isChecked());
        assertEquals(30, VToolBarVCheckBoxUtils.getMenuItemVCheckBoxType(toolbar));
    }
}
