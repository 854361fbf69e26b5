package com.vivo.calculator.exchangelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.calculator.ExchangeScreenBase;
import com.vivo.calculator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import currency.data.CurrencyItem;

/** The currency picker, opened from the exchange screen's currency rows. */
public class CountryListTest extends ExchangeScreenBase {

    CountryList open(int row) throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        screen.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        CountryList list = Robolectric.buildActivity(CountryList.class, request.intent).setup().get();
        pickerRequest = request;
        return list;
    }

    ShadowActivity.IntentForResult pickerRequest;

    void pick(CountryList list, String code) throws Exception {
        ListView view = list.findViewById(R.id.currency_list);
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (code.equals(((CurrencyItem) adapter.getItem(i)).getCurrencyCode())) {
                view.performItemClick(null, i, i);
            }
        }
        returnTo(list);
    }

    void returnTo(Activity list) throws Exception {
        shadowOf(screen).receiveResult(pickerRequest.intent, shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        settle();
    }

    String label(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingEuroForTheOtherSideConvertsWithTheEuroRate() throws Exception {
        CountryList list = open(R.id.keypad_layout);
        pick(list, "EUR");
        assertEquals("EUR", label(R.id.other_code));
        waitFor(() -> "7.72".equals(text(R.id.local_input_edt)));
    }

    @Test
    public void pickingForTheLocalSide() throws Exception {
        CountryList list = open(R.id.currency_local_layout);
        pick(list, "JPY");
        assertEquals("JPY", label(R.id.local_code));
        waitFor(() -> "150".equals(text(R.id.local_input_edt)));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        CountryList list = open(R.id.keypad_layout);
        ((EditText) list.findViewById(R.id.currency_search)).setText("eu");
        ListAdapter adapter = ((ListView) list.findViewById(R.id.currency_list)).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("EUR", ((CurrencyItem) adapter.getItem(0)).getCurrencyCode());
    }

    @Test
    public void backWithoutPickingChangesNothing() throws Exception {
        CountryList list = open(R.id.keypad_layout);
        list.onBackPressed();
        returnTo(list);
        assertEquals("USD", label(R.id.other_code));
        assertEquals("7.1", text(R.id.local_input_edt));
    }
}
