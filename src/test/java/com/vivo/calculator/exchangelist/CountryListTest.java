/*
 * Tests the currency picker that the exchange screen's currency rows open, and how its answer
 * changes that screen. Before each test the exchange screen is opened and polled until the rate
 * shows. open taps a row and builds the picker from the intent the screen started for a result.
 * pick clicks the wanted row, and giveBack restarts the exchange screen, delivers the picker's
 * result and resumes it. The after-hook turns calculator mode off through its static setter, since
 * one test expects it to be on.
 */
package com.vivo.calculator.exchangelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.calculator.BBKCalculatorApplication;
import com.vivo.calculator.ExchangeScreenBase;
import com.vivo.calculator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import currency.data.CurrencyItem;
import currency.list.CurrencySearchAdapter;

/**
 * The currency picker as the exchange screen opens it (from the main screen's currency button,
 * against the stand-in rate server), its answer fed back to the exchange screen.
 */
public class CountryListTest extends ExchangeScreenBase {
    /**
     * Set by open and read by giveBack, which must answer with the same request intent.
     */
    ShadowActivity.IntentForResult request;
    CountryList picker;

    @Before
    public void openExchangeScreen() throws Exception {
        openFromMainScreen();
        // The default pair shows 1 on the other side as 7.1 locally, so rates are loaded before
        // any picker is opened.
        waitFor(() -> "7.1".equals(text(R.id.local_input_edt)));
    }

    @After
    public void leaveCalculatorMode() {
        BBKCalculatorApplication.setRunningInCalculatorMode(false);
    }

    String label(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a currency row of the exchange screen and opens the picker it asks for. */
    ListView open(int row) {
        screen.findViewById(row).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(request);
        // The exchange screen is paused before the picker is created and stopped after, the order
        // of a real switch between activities.
        controller.pause();
        picker = Robolectric.buildActivity(CountryList.class, request.intent).setup().get();
        controller.stop();
        return picker.findViewById(R.id.currency_list);
    }

    /** Hands the picker's answer back to the exchange screen, as it comes back to the front. */
    void giveBack(int resultCode) {
        // Restart, then the result, then resume: the result arrives after the screen has started
        // and before it resumes, as on a device.
        controller.restart();
        shadowOf(screen).receiveResult(request.intent, resultCode, shadowOf(picker).getResultIntent());
        controller.resume();
    }

    /** Picks the row of the code and gives the picker's answer back. */
    void pick(ListView list, String code) {
        ListAdapter adapter = list.getAdapter();
        // Matches rows by currency code rather than position, so the test does not depend on the
        // list order; every matching row is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (code.equals(((CurrencyItem) adapter.getItem(i)).getCurrencyCode())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // The picker reports a pick with result code 1, not RESULT_OK (-1), and giveBack passes
        // the same code on.
        assertEquals(1, shadowOf(picker).getResultCode());
        giveBack(1);
    }

    @Test
    public void pickedOtherCurrencyConvertsWithItsRate() throws Exception {
        // keypad_layout opens the picker for the other currency, which lists the current one, USD,
        // first and checked.
        ListView list = open(R.id.keypad_layout);
        CurrencyItem header = (CurrencyItem) list.getAdapter().getItem(0);
        assertEquals("USD", header.getCurrencyCode());
        assertTrue(header.isChecked());
        pick(list, "EUR");
        assertEquals("EUR", label(R.id.other_code));
        assertEquals("Euro", label(R.id.other_name));
        // With 1 EUR on the other side, the local side shows EUR's CNY rate, 7.72.
        waitFor(() -> "7.72".equals(text(R.id.local_input_edt)));
        assertEquals("1", text(R.id.other_input_edt));
    }

    @Test
    public void pickedLocalCurrency() throws Exception {
        ListView list = open(R.id.currency_local_layout);
        assertEquals("CNY", ((CurrencyItem) list.getAdapter().getItem(0)).getCurrencyCode());
        pick(list, "JPY");
        assertEquals("JPY", label(R.id.local_code));
        // With JPY local and 1 USD on the other side, the local amount becomes 150.
        waitFor(() -> "150".equals(text(R.id.local_input_edt)));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        ListView list = open(R.id.keypad_layout);
        int all = list.getAdapter().getCount();
        ((EditText) picker.findViewById(R.id.currency_search)).setText("eu");
        assertTrue(list.getAdapter() instanceof CurrencySearchAdapter);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(all > 1);
        pick(list, "EUR");
        assertEquals("EUR", label(R.id.other_code));
    }

    @Test
    public void pickInMultiWindowMarksCalculatorMode() throws Exception {
        ListView list = open(R.id.keypad_layout);
        shadowOf(picker).setInMultiWindowMode(true);
        pick(list, "EUR");
        // A pick made in multi-window mode must switch calculator mode on.
        assertTrue(BBKCalculatorApplication.isRunningInCalculatorMode());
    }

    @Test
    public void backChangesNothing() throws Exception {
        open(R.id.keypad_layout);
        // Back gives RESULT_CANCELED; after it is passed back, the currency row and both amounts
        // must be unchanged.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        giveBack(Activity.RESULT_CANCELED);
        assertEquals("USD", label(R.id.other_code));
        assertEquals("7.1", text(R.id.local_input_edt));
        assertEquals("1", text(R.id.other_input_edt));
    }
}
