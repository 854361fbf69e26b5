/*
 * Keeps calculation history both in an in-memory list for the UI and in a SQLite table, each
 * capped at 1000 entries. Public calls change historyList at once on the caller's thread, while
 * database reads and writes run as tasks on the application's executor, which track the row count
 * in historyCount. loadHistory reads every row on the executor, trims the excess from both stores,
 * then posts a copy to the history layout, so setHistoryLayout must be called first. Each entry is
 * a map keyed history, result, degrad and datetime.
 */
package app.calculator.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.calculator.BBKCalculatorApplication;
import com.vivo.calculator.HistoryLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vivo.util.VLog;

public final class HistoryManager {
    private static final String HISTORY_DATA_BASE_NAME = "history.db3";
    private static final String LOG_TAG = "BBKCalculator/History";
    private HistoryLayout historyLayout;
    private HistoryDatabaseHelper dbHelper;
    private final static int DB_VERSION = 2;

    /**
     * Number of table rows as counted by the executor tasks; only those tasks change it, and
     * loadHistory recounts it from zero.
     */
    private int historyCount = 0;
    private static int maxHistorySize = 1000;

    private static HistoryManager sharedInstance;
    /**
     * Handed out as is by getHistoryList, so callers see every later add, trim and clear made
     * here.
     */
    private ArrayList historyList = new ArrayList();
    // Filled only on executor threads, then copied into historyList on the UI thread.
    private final ArrayList loadedHistoryList = new ArrayList();

    private HistoryManager(Context context) {
        dbHelper = new HistoryDatabaseHelper(context, HISTORY_DATA_BASE_NAME, null, DB_VERSION);
    }

    /**
     * Appends every stored row, oldest first, to loadedHistoryList; any failure is logged and the list
     * keeps what was read so far.
     */
    private void loadHistoryFromDatabase() {
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            try {
                try {
                    // Columns are read by position, which relies on the order history, result,
                    // degrad, datetime that onCreate and the ALTER in onUpgrade produce.
                    cursor = readableDatabase.rawQuery("select * from history_table ORDER BY datetime ASC ", null);
                    if (cursor != null && cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            HashMap map = new HashMap();
                            map.put("history", cursor.getString(0));
                            map.put("result", cursor.getString(1));
                            map.put("degrad", cursor.getString(2));
                            map.put("datetime", cursor.getString(3));
                            loadedHistoryList.add(map);
                            historyCount++;
                            VLog.d(LOG_TAG, "query Data " + cursor.getString(0) + "=" + cursor.getString(1) + " mHistoryDataCountInDB=" + historyCount);
                        }
                    }
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            VLog.e(LOG_TAG, "queryHistoryData,exception2:" + e);
                        }
                    }
                } catch (Exception e) {
                    // A failed query or row read is logged and the loop stops, keeping the rows
                    // already added.
                    VLog.e(LOG_TAG, "queryHistoryData,exception1:" + e);
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception closeException) {
                            VLog.e(LOG_TAG, "queryHistoryData,exception2:" + closeException);
                        }
                    }
                }
                readableDatabase.close();
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception closeException) {
                        VLog.e(LOG_TAG, "queryHistoryData,exception2:" + closeException);
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            VLog.e(LOG_TAG, "queryHistoryData,exception3:" + e);
        }
    }

    private void clearHistoryList() {
        if (!historyList.isEmpty()) {
            historyList.clear();
        }
    }

    private void insertRecord(String history, String result, String degrad, String datetime) {
        VLog.d(LOG_TAG, "insert Data " + history + "=" + result + "(" + degrad + ")" + "datetime:" + datetime);
        SQLiteDatabase writeableDatabase = dbHelper.getWritableDatabase();
        // The four values are bound as arguments in table column order rather than joined into the
        // SQL text.
        writeableDatabase.execSQL("insert into history_table values( ? ,?,?,?)", new String[]{history, result, degrad, datetime});
        writeableDatabase.close();
    }

    private void deleteOldestRecord() {
        SQLiteDatabase writeableDatabase = dbHelper.getWritableDatabase();
        // Removes the one row with the lowest rowid; on an empty table the subquery yields NULL
        // and nothing is deleted.
        writeableDatabase.execSQL("delete from history_table where rowid = (select min(rowid) from history_table)");
        writeableDatabase.close();
    }

    private void clearDatabase() {
        SQLiteDatabase writeableDatabase = dbHelper.getWritableDatabase();
        writeableDatabase.execSQL("delete from history_table");
        writeableDatabase.close();
    }

    /**
     * Only the first call uses its context, keeping the application context so the singleton holds
     * no Activity; later calls ignore the argument.
     */
    public static HistoryManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new HistoryManager(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public void clearHistory() {
        // The list empties at once for the UI, while the table is emptied later on the executor.
        clearHistoryList();
        BBKCalculatorApplication.getInstance().getExecutorService().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                HistoryManager.this.clearDatabase();
                HistoryManager.this.historyCount = 0;
            }
        });
    }

    public ArrayList getHistoryList() {
        return this.historyList;
    }

    public void loadHistory() {
        VLog.d(LOG_TAG, "initHistoryData start");
        BBKCalculatorApplication.getInstance().getExecutorService().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // loadHistoryFromDatabase adds one per row and appends to the list, so both are
                // reset before each load.
                HistoryManager.this.historyCount = 0;
                HistoryManager.this.loadedHistoryList.clear();
                HistoryManager.this.loadHistoryFromDatabase();
                if (HistoryManager.this.historyCount > maxHistorySize) {
                    // Trims the list front and the table in step: 1003 rows loop three times,
                    // removing three list entries and three lowest-rowid rows and leaving
                    // historyCount at 1000.
                    while (HistoryManager.this.historyCount > maxHistorySize) {
                        HistoryManager.this.loadedHistoryList.remove(0);
                        HistoryManager.this.deleteOldestRecord();
                        HistoryManager.this.historyCount--;
                    }
                }
                // The posted task gets a copy, so a later load clearing loadedHistoryList on the
                // executor cannot change what the UI adds.
                final ArrayList loaded = new ArrayList(HistoryManager.this.loadedHistoryList);
                HistoryManager.this.historyLayout.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // Clearing first makes a load replace the shown list instead of appending
                        // to it.
                        HistoryManager.this.clearHistoryList();
                        HistoryManager.this.historyList.addAll(loaded);
                        HistoryManager.this.historyLayout.reloadAndRefresh();
                        VLog.d(LOG_TAG, "initHistoryData end");
                    }
                });
            }
        });
    }

    public void addHistory(final Map map) {
        if (map == null) {
            return;
        }
        this.historyList.add(map);
        // One add followed by at most one removal keeps a list of up to 1000 entries within the
        // cap, dropping its first entry.
        if (this.historyList.size() > maxHistorySize) {
            this.historyList.remove(0);
        }
        BBKCalculatorApplication.getInstance().getExecutorService().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    HistoryManager.this.insertRecord((String) map.get("history"), (String) map.get("result"), (String) map.get("degrad"), (String) map.get("datetime"));
                    // The count rises only after the insert succeeds; a failed insert skips the
                    // count and the trim and is only logged.
                    HistoryManager.this.historyCount++;
                    if (HistoryManager.this.historyCount > maxHistorySize) {
                        HistoryManager.this.deleteOldestRecord();
                        HistoryManager.this.historyCount--;
                    }
                } catch (Exception e) {
                    VLog.e(LOG_TAG, "putMapToHistoryData e" + e);
                }
            }
        });
    }

    /**
     * Creates, upgrades and downgrades history_table; SQLiteOpenHelper calls these hooks when the
     * database is missing or its stored version differs from the requested one.
     */
    public class HistoryDatabaseHelper extends SQLiteOpenHelper {
        public HistoryDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
                                     int version) {
            super(context, name, cursorFactory, version);
        }

        private void bootstrapDatabase(SQLiteDatabase db, String sql, int version) {
            VLog.v(LOG_TAG, "bootstrap DB from version " + version);
            try {
                // Errors are logged rather than thrown, so a failed create does not abort the
                // downgrade.
                db.execSQL(sql);
            } catch (Exception e) {
                VLog.e(LOG_TAG, e.getMessage());
            }
        }

        private void dropHistoryTable(SQLiteDatabase db, int version) {
            VLog.v(LOG_TAG, "dropTable DB from version " + version);
            db.execSQL("DROP TABLE IF EXISTS history_table;");
        }

        @Override // SQLiteOpenHelper
        public void onCreate(SQLiteDatabase db) {
            // A new database gets the version 1 table and then the 1 to 2 upgrade, so fresh and
            // upgraded databases end with the same columns in the same order.
            db.execSQL("create table history_table(history text, result text,degrad text )");
            onUpgrade(db, 1, 2);
        }

        @Override // SQLiteOpenHelper
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            VLog.v(LOG_TAG, "onDowngrade DB from version " + oldVersion + " to " + newVersion);
            // Downgrading drops the table and all history, then recreates the target version's
            // schema; targets other than 1 and 2 change nothing.
            if (newVersion == 1) {
                dropHistoryTable(db, newVersion);
                bootstrapDatabase(db, "create table history_table(history text, result text,degrad text )", newVersion);
            } else if (newVersion == 2) {
                dropHistoryTable(db, newVersion);
                bootstrapDatabase(db, "create table history_table(history text, result text,degrad text,datetime text)", newVersion);
            }
        }

        @Override // SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies one step per version, and only the step from 1 adds datetime, so opening a
            // version 1 database at version 2 adds the column once.
            while (oldVersion < newVersion) {
                if (oldVersion == 1) {
                    db.execSQL("ALTER TABLE history_table ADD COLUMN datetime VARCHAR");
                }
                oldVersion++;
            }
        }
    }

    public void setHistoryLayout(HistoryLayout historyLayout) {
        this.historyLayout = historyLayout;
    }

}
