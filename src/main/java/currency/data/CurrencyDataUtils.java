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
    private ArrayList items;
    private CurrencyDbHelper dbHelper;

    public CurrencyDataUtils(Context paramContext) {
        // The application context is kept, so the singleton holds no activity.
        dbHelper = CurrencyDbHelper.getInstance(paramContext.getApplicationContext());
    }

    /**
     * Leaves dbHelper null, so queryCurrencyCursor throws if this instance is used.
     */
    public CurrencyDataUtils() {
        VLog.d("ExampleApp/DataBaseUtils", "DataBaseUtils: ");
    }

    public ContentValues buildCurrencyValues(String currencyCode, String countryCode, String currencyName, String currencyPYName) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("curr", currencyCode);
        localContentValues.put("code", countryCode);
        localContentValues.put("currency_name", currencyName);
        localContentValues.put("currency_name_py", currencyPYName);
        return localContentValues;
    }

    public ContentValues buildExchangeValues(String paramString1, String paramString2) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("curr", paramString1);
        localContentValues.put("exchange", paramString2);
        return localContentValues;
    }

    public void insertCurrency(Context paramContext, Uri paramUri, ContentValues paramContentValues) {
        paramContext.getContentResolver().insert(paramUri, paramContentValues);
    }

    /**
     * Returns null when the provider gives no cursor, and an empty list when the cursor is already
     * closed.
     */
    public ArrayList queryCurrencies(Context paramContext, Uri paramUri, String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2) {
        synchronized (this) {
            // A new list per call, so lists returned earlier are not changed by later queries.
            this.items = new ArrayList();
            Cursor localCursor1 = paramContext.getContentResolver().query(paramUri, paramArrayOfString1, paramString1, paramArrayOfString2, paramString2);
            if (localCursor1 != null) {
                if (!localCursor1.isClosed()) {
                    while (localCursor1.moveToNext())
                    {
                        CurrencyItem localCurrencyItem = new CurrencyItem();
                        int i2 = localCursor1.getColumnIndex("curr");
                        // A missing column leaves that field null, and the row may then be
                        // filtered out below.
                        if (i2 != -1)
                            localCurrencyItem.setCurrencyCode(localCursor1.getString(i2));
                        int i3 = localCursor1.getColumnIndex("code");
                        if (i3 != -1)
                            localCurrencyItem.setCountryCode(localCursor1.getString(i3));
                        int i4 = localCursor1.getColumnIndex("currency_name");
                        if (i4 != -1)
                            localCurrencyItem.setCurrencyName(localCursor1.getString(i4));
                        int i5 = localCursor1.getColumnIndex("exchange");
                        if (i5 != -1)
                            localCurrencyItem.setExchange(localCursor1.getString(i5));
                        int i6 = localCursor1.getColumnIndex("currency_name_py");
                        if (i6 != -1)
                            localCurrencyItem.setCurrencyNamePy(localCursor1.getString(i6));
                        String str1 = localCurrencyItem.getCurrencyName();
                        String str2 = localCurrencyItem.getCurrencyCode();
                        String str3 = localCurrencyItem.getCurrencyCode();
                        String str4 = localCurrencyItem.getExchange();
                        // Rows are kept only with a name, a code and a non-zero rate; "0", "0.0"
                        // and empty rates are dropped, while "0.00" passes.
                        if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3)  && ((!"0.0".equalsIgnoreCase(str4)) && (!"0".equalsIgnoreCase(str4)) && (!TextUtils.isEmpty(str4)))) {
                            this.items.add(localCurrencyItem);
                        }

                    }
                    try {
                        localCursor1.close();
                    } catch (Exception e) {
                        VLog.d("ExampleApp/DataBaseUtils", "queryData e " + e);
                    }
                }
                // The field holds the last result, so it is returned from inside the lock.
                return this.items;
            }
            return null;
        }
    }

    public Cursor queryCurrencyCursor(String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2) {
        synchronized (this) {
            // The caller owns the returned cursor and must close it.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("CurrencyBase", paramArrayOfString1, paramString1, paramArrayOfString2,
                    null, null, paramString2);
            return cursor;
        }
    }

    public boolean updateCurrency(Context paramContext, ContentValues paramContentValues, String paramString, String[] paramArrayOfString) {
        // True only when at least one row changed; no match gives false.
        return paramContext.getContentResolver().update(CountryProvide.CONTENT_URI, paramContentValues, paramString, paramArrayOfString) > 0;
    }
}
