/*
 * Exercises the CountryProvide content provider through a Robolectric ContentResolver. Rows of
 * code, currency_name and currency_name_py are inserted, one is updated and one deleted by code,
 * and the rest are read back sorted by currency_name_py. A URI with the right authority but a path
 * the provider does not match must be refused with IllegalArgumentException, on both query and
 * insert. Each test registers the provider afresh through resolver() before it makes any call.
 */
package com.vivo.calculator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryProvideTest {
    private static final String AUTHORITY = "com.vivo.calculator.CountryProvide";

    private ContentResolver resolver() {
        // Registers the provider under AUTHORITY so the application's resolver routes content URIs
        // of that authority to it; this has to happen before any resolver call.
        Robolectric.setupContentProvider(CountryProvide.class, AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues row(String code, String name, String py) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("currency_name", name);
        values.put("currency_name_py", py);
        return values;
    }

    @Test
    public void insertQueryUpdateDelete() {
        ContentResolver resolver = resolver();
        resolver.insert(CountryProvide.CONTENT_URI, row("USD", "US Dollar", "meiyuan"));
        resolver.insert(CountryProvide.CONTENT_URI, row("EUR", "Euro", "ouyuan"));
        resolver.insert(CountryProvide.CONTENT_URI, row("CNY", "Renminbi", "renminbi"));

        assertEquals(1, resolver.update(CountryProvide.CONTENT_URI, row("EUR", "Euro", "aouyuan"),
                "code=?", new String[]{"EUR"}));
        assertEquals(1, resolver.delete(CountryProvide.CONTENT_URI, "code=?", new String[]{"CNY"}));

        // EUR comes first only because the update changed its pinyin from "ouyuan" to "aouyuan",
        // which sorts before "meiyuan". CNY was deleted, so two rows remain.
        try (Cursor cursor = resolver.query(CountryProvide.CONTENT_URI, new String[]{"code"}, null, null,
                "currency_name_py")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("EUR", cursor.getString(0));
            cursor.moveToNext();
            assertEquals("USD", cursor.getString(0));
        }
    }

    @Test
    public void unknownUriIsRefused() {
        ContentResolver resolver = resolver();
        // The authority matches, but "/Other" is not a path the provider matches.
        Uri other = Uri.parse("content://" + AUTHORITY + "/Other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, row("X", "X", "x")));
    }
}
