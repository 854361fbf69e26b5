/*
 * Exposes the CurrencyBase table of the CurrencyDbHelper database to other components through a
 * ContentProvider. Query, insert, update and delete each ask the static UriMatcher whether the Uri
 * is the one registered CurrencyBase path (code 0). If it is not, they throw
 * IllegalArgumentException; if it is, they pass the caller's selection, arguments, values and sort
 * order straight to SQLiteDatabase. The framework calls onCreate before these methods, which is
 * where dbHelper gets set. Only update notifies content observers of a change.
 */
package com.vivo.calculator.helper;

import currency.data.CurrencyDbHelper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CountryProvide extends ContentProvider {
    private CurrencyDbHelper dbHelper;
    /**
     * An unmatched Uri resolves to -1, which falls to the default branch and throws in every
     * operation.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    public static final Uri CONTENT_URI = Uri.parse("content://com.vivo.calculator.CountryProvide/CurrencyBase");

    static {
        URI_MATCHER.addURI("com.vivo.calculator.CountryProvide", "CurrencyBase", 0);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                return writableDatabase.delete("CurrencyBase", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long rowId;
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                rowId = writableDatabase.insert("CurrencyBase", null, contentValues);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is stored here, so opening the database waits until the first query or
        // write.
        dbHelper = CurrencyDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                // Group-by and having are passed as null, so callers can filter and sort but not
                // aggregate; the returned Cursor belongs to the caller to close.
                return readableDatabase.query("CurrencyBase", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                int update = writableDatabase.update("CurrencyBase", contentValues, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(uri, null);
                return update;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }
}
