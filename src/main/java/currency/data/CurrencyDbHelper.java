/*
 * Opens the CountryBase.db SQLite database, which holds a single CurrencyBase table whose columns,
 * apart from _id, are declared without types. getInstance hands out one shared helper. onCreate
 * builds the table on first open, and onUpgrade drops and rebuilds it, which discards all stored
 * rows. Errors from these SQL statements are logged, not thrown.
 */
package currency.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import vivo.util.VLog;

public class CurrencyDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "CountryBase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "ExampleApp/CountryDataBaseHelper";
    /**
     * Set once by getInstance, under the class lock.
     */
    private static CurrencyDbHelper instance;

    /**
     * The constructor is public, so helpers can still be made apart from the shared instance.
     */
    public CurrencyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void createTable(SQLiteDatabase database) {
        VLog.d(TAG, "createTablecreate table CurrencyBase(_id integer primary key autoincrement, id,curr,code,currency_name,exchange,currency_name_py)");
        try {
            // Same statement as onCreate; it runs after dropTable, so the table is gone by then.
            database.execSQL("create table CurrencyBase(_id integer primary key autoincrement, id,curr,code,currency_name,exchange,currency_name_py)");
        } catch (Exception e) {
            VLog.e(TAG, "onUpgrade createTable  err," + e.getMessage());
        }
    }

    private void dropTable(SQLiteDatabase database) {
        VLog.d(TAG, "dropTable TABLE_NAME == CurrencyBase");
        VLog.d(TAG, "dropTable db == " + database);
        try {
            database.execSQL("DROP TABLE IF EXISTS CurrencyBase");
        } catch (Exception e) {
            VLog.e(TAG, "dropTable  err," + e.getMessage());
        }
    }

    /**
     * Synchronized on the class so that two threads can't each create a helper; later calls ignore
     * their context argument.
     */
    public static synchronized CurrencyDbHelper getInstance(Context context) {
        if (instance == null) {
            VLog.d(TAG, "getInstance: ");
            instance = new CurrencyDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        VLog.d(TAG, "onCreate: create table CurrencyBase(_id integer primary key autoincrement, id,curr,code,currency_name,exchange,currency_name_py)");
        try {
            database.execSQL("create table CurrencyBase(_id integer primary key autoincrement, id,curr,code,currency_name,exchange,currency_name_py)");
        } catch (Exception e) {
            VLog.e(TAG, "create Table  err," + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop must come first; otherwise the create statement fails on the existing table,
        // and that error is only logged.
        dropTable(database);
        createTable(database);
    }
}
