/*
 * Reads and writes currency rows in two ways: through a content resolver and directly through the
 * shared SQLite helper. The build methods pack column values into ContentValues, which
 * insertCurrency or updateCurrency then pass to the resolver. queryCurrencies turns resolver rows
 * into CurrencyItem objects and keeps only rows that have a name, a code and a nonzero rate.
 * queryCurrencyCursor instead returns a raw cursor on the CurrencyBase table. Both query methods
 * lock on the instance, and queryCurrencyCursor needs the Context constructor, because the
 * no-argument one leaves the helper unset.
 */
package currency.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.calculator.helper.CountryProvide;

import java.util.ArrayList;

import vivo.util.VLog;

public class CurrencyDataUtils {
    /**
     * Replaced by a fresh list on each queryCurrencies call, under the instance lock, and that
     * same list is what the caller receives.
     */
    private ArrayList items;
    private CurrencyDbHelper dbHelper;

    public CurrencyDataUtils(Context context) {
        // Passes the application context, so the shared helper keeps no reference to the caller's
        // own context; the helper is built from whichever context reaches getInstance first.
        dbHelper = CurrencyDbHelper.getInstance(context.getApplicationContext());
    }

    /**
     * Leaves dbHelper unset, so only the methods that go through a Context's content resolver can
     * be used on such an instance.
     */
    public CurrencyDataUtils() {
        VLog.d("ExampleApp/DataBaseUtils", "DataBaseUtils: ");
    }

    /**
     * The keys are the CurrencyBase column names created by CurrencyDbHelper; the exchange rate is
     * not included and is set separately through buildExchangeValues.
     */
    public ContentValues buildCurrencyValues(String currencyCode, String countryCode, String currencyName, String currencyPYName) {
        ContentValues values = new ContentValues();
        values.put("curr", currencyCode);
        values.put("code", countryCode);
        values.put("currency_name", currencyName);
        values.put("currency_name_py", currencyPYName);
        return values;
    }

    /**
     * Holds only curr and exchange, so an update with these values changes the rate of matching
     * rows and leaves the names as they are.
     */
    public ContentValues buildExchangeValues(String currencyCode, String exchange) {
        ContentValues values = new ContentValues();
        values.put("curr", currencyCode);
        values.put("exchange", exchange);
        return values;
    }

    public void insertCurrency(Context context, Uri uri, ContentValues values) {
        context.getContentResolver().insert(uri, values);
    }

    /**
     * Returns null when the resolver gives no cursor, and an empty list when the cursor is already
     * closed or has no rows. Any column missing from the projection leaves that field null.
     */
    public ArrayList queryCurrencies(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (this) {
            this.items = new ArrayList();
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    while (cursor.moveToNext())
                    {
                        CurrencyItem item = new CurrencyItem();
                        int currencyCodeIndex = cursor.getColumnIndex("curr");
                        if (currencyCodeIndex != -1)
                            item.setCurrencyCode(cursor.getString(currencyCodeIndex));
                        int countryCodeIndex = cursor.getColumnIndex("code");
                        if (countryCodeIndex != -1)
                            item.setCountryCode(cursor.getString(countryCodeIndex));
                        int currencyNameIndex = cursor.getColumnIndex("currency_name");
                        if (currencyNameIndex != -1)
                            item.setCurrencyName(cursor.getString(currencyNameIndex));
                        int exchangeIndex = cursor.getColumnIndex("exchange");
                        if (exchangeIndex != -1)
                            item.setExchange(cursor.getString(exchangeIndex));
                        int currencyNamePyIndex = cursor.getColumnIndex("currency_name_py");
                        if (currencyNamePyIndex != -1)
                            item.setCurrencyNamePy(cursor.getString(currencyNamePyIndex));
                        String currencyName = item.getCurrencyName();
                        String currencyCode = item.getCurrencyCode();
                        String currencyCodeAgain = item.getCurrencyCode();
                        String exchange = item.getExchange();
                        // A row is kept only if it has a name, a currency code and an exchange
                        // that is not empty, "0" or "0.0". The check compares strings, not
                        // numbers: exchange "0.0" drops the row, while "0.00" keeps it.
                        if (!TextUtils.isEmpty(currencyName) && !TextUtils.isEmpty(currencyCode) && !TextUtils.isEmpty(currencyCodeAgain)  && ((!"0.0".equalsIgnoreCase(exchange)) && (!"0".equalsIgnoreCase(exchange)) && (!TextUtils.isEmpty(exchange)))) {
                            this.items.add(item);
                        }

                    }
                    // A failure to close the cursor is only logged, and the collected list is
                    // still returned.
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        VLog.d("ExampleApp/DataBaseUtils", "queryData e " + e);
                    }
                }
                return this.items;
            }
            return null;
        }
    }

    public Cursor queryCurrencyCursor(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Queries the table directly, with no grouping or having clause; the caller owns the
            // returned cursor and must close it.
            Cursor cursor = db.query("CurrencyBase", columns, selection, selectionArgs,
                    null, null, orderBy);
            return cursor;
        }
    }

    public boolean updateCurrency(Context context, ContentValues values, String selection, String[] selectionArgs) {
        // Always updates through CountryProvide.CONTENT_URI, whatever URI was used for inserts,
        // and reports true when at least one row changed.
        return context.getContentResolver().update(CountryProvide.CONTENT_URI, values, selection, selectionArgs) > 0;
    }
}
