/*
 * Builds the list once in onCreate and answers taps from whichever adapter the list shows. Rows
 * come through CurrencyDataUtils from CountryProvide, the one matching the saved "check_position"
 * code goes first, and each edit of the search box swaps the list between the full adapter and a
 * fresh filtered one. A tap reads its row from the adapter in place and ends the activity with
 * that row's extras.
 */
package com.vivo.calculator.exchangelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.vivo.calculator.BBKCalculatorApplication;
import com.vivo.calculator.R;
import com.vivo.calculator.helper.CountryProvide;

import java.util.ArrayList;
import java.util.Locale;

import currency.data.CurrencyDataUtils;
import currency.data.CurrencyItem;
import currency.list.CurrencyListAdapter;
import currency.list.CurrencySearchAdapter;

/**
 * The currency picker of the exchange screen. It lists the stored currencies by their sort key,
 * with the side's current currency checked on top, filters them as the user types, and returns
 * the picked one with result code 1 in the "other_*" extras and "exchange".
 */
public class CountryList extends Activity implements AdapterView.OnItemClickListener {
    /**
     * The only result code this activity sets itself.
     */
    public static final int RESULT_PICKED = 1;

    private ListView listView;
    private CurrencyListAdapter listAdapter;
    /**
     * Full list in display order with the checked currency first; each search filters this list,
     * never an earlier filtered one.
     */
    private ArrayList<CurrencyItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_list);
        listView = findViewById(R.id.currency_list);
        listView.setOnItemClickListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String checked = preferences.getString("check_position", "");
        ArrayList<CurrencyItem> rows = new CurrencyDataUtils(this).queryCurrencies(this, CountryProvide.CONTENT_URI,
                null, null, null, "currency_name_py");
        // A null query result leaves the list empty instead of failing.
        if (rows != null) {
            for (CurrencyItem item : rows) {
                // Each match is inserted at index 0, so if several codes matched, the last one
                // would end up first; other rows keep the query's order.
                if (item.getCurrencyCode().equalsIgnoreCase(checked)) {
                    item.setChecked(true);
                    items.add(0, item);
                } else {
                    items.add(item);
                }
            }
        }
        listAdapter = new CurrencyListAdapter(this, items);
        listView.setAdapter(listAdapter);
        EditText search = findViewById(R.id.currency_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that spaces alone count as an empty search and bring the full list
                // back.
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            // Reuses the first adapter, so the full list and its checked row return without a new
            // query.
            listView.setAdapter(listAdapter);
            return;
        }
        // Name, code and keyword are lowercased with the same default locale, so matching ignores
        // case; for example "us" matches the code "USD".
        String lower = keyword.toLowerCase(Locale.getDefault());
        ArrayList<CurrencyItem> found = new ArrayList<>();
        for (CurrencyItem item : items) {
            if (item.getCurrencyName().toLowerCase(Locale.getDefault()).contains(lower)
                    || item.getCurrencyCode().toLowerCase(Locale.getDefault()).contains(lower)) {
                found.add(item);
            }
        }
        CurrencySearchAdapter searchAdapter = new CurrencySearchAdapter(this, R.layout.currency_list_item, found);
        // Given the keyword as typed, not the lowercased one.
        searchAdapter.setKeyword(keyword);
        listView.setAdapter(searchAdapter);
    }

    /** The picker's list; a bare instance, as the search adapter makes one, gets a new list. */
    public ListView getListView(Context context) {
        if (listView == null) {
            listView = new ListView(context);
        }
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's current adapter is used, so during a search position indexes the filtered
        // rows.
        CurrencyItem item = (CurrencyItem) parent.getItemAtPosition(position);
        Intent data = new Intent()
                .putExtra("other_currency", item.getCurrencyName())
                .putExtra("other_currency_code", item.getCurrencyCode())
                .putExtra("other_country_code", item.getCountryCode())
                .putExtra("exchange", item.getExchange());
        if (isInMultiWindowMode()) {
            BBKCalculatorApplication.setRunningInCalculatorMode(true);
        }
        setResult(RESULT_PICKED, data);
        finish();
    }
}
