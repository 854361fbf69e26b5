package com.vivo.calculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The engine's rows in SQLite: expressions under an index (positive in history, negative
 * otherwise) and one saved slot per kind. The first byte of a serialized expression names its
 * keypad (0 main, 1 exchange local, 2 exchange other), which is the instance the row belongs to.
 */
public class Database {
    private static final String ROWS = "expressions";
    private static final String SAVED = "saved";
    private static final String COLUMNS = "expression BLOB, degree INTEGER, changed INTEGER, kind INTEGER, stamp INTEGER";
    private static final String SELECT = "SELECT expression, degree, changed, kind, stamp FROM ";

    private final SQLiteOpenHelper helper;
    /**
     * The keypad of this instance, learnt from the rows it reads and writes; -1 while unknown.
     */
    private int mode = -1;

    public static class DbRow {
        public final byte[] expression;
        private final boolean degreeMode;
        private final boolean changed;
        public final int kind;
        public long stamp;

        public DbRow(byte[] expression, boolean degreeMode, boolean changed, int kind, long stamp) {
            this.expression = expression;
            this.degreeMode = degreeMode;
            this.changed = changed;
            this.kind = kind;
            this.stamp = stamp;
        }

        public boolean degreeMode() {
            return this.degreeMode;
        }

        public boolean isChanged() {
            return this.changed;
        }

        private ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("expression", this.expression);
            values.put("degree", this.degreeMode ? 1 : 0);
            values.put("changed", this.changed ? 1 : 0);
            values.put("kind", this.kind);
            values.put("stamp", this.stamp);
            return values;
        }

        private static DbRow from(Cursor cursor) {
            // Column positions follow SELECT.
            return new DbRow(cursor.getBlob(0), cursor.getInt(1) != 0, cursor.getInt(2) != 0, cursor.getInt(3), cursor.getLong(4));
        }
    }

    public Database(Context context) {
        this.helper = new SQLiteOpenHelper(context, "calculator_engine.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // INTEGER PRIMARY KEY aliases the rowid, so explicit negative ids are stored as
                // given.
                db.execSQL("CREATE TABLE " + ROWS + " (id INTEGER PRIMARY KEY, mode INTEGER, " + COLUMNS + ")");
                db.execSQL("CREATE TABLE " + SAVED + " (" + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        this.helper.setWriteAheadLoggingEnabled(true);
    }

    private static int modeOf(DbRow row) {
        // An empty expression counts as the main keypad.
        return row.expression.length > 0 ? row.expression[0] : 0;
    }

    /**
     * Stores the row under a fresh index: negative (below -1) when not in history, positive
     * otherwise. The row's stamp becomes the time it was stored.
     */
    public long addRow(boolean notInHistory, DbRow row) {
        // One lock for every instance. The MIN/MAX read and the insert must not interleave, or two
        // writers pick the same id and insertOrThrow fails on the primary key.
        synchronized (Database.class) {
            return addRowLocked(notInHistory, row);
        }
    }

    private long addRowLocked(boolean notInHistory, DbRow row) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        this.mode = modeOf(row);
        long index;
        try (Cursor cursor = db.rawQuery(notInHistory ? "SELECT MIN(id) FROM " + ROWS : "SELECT MAX(id) FROM " + ROWS, null)) {
            cursor.moveToFirst();
            long last = cursor.isNull(0) ? 0 : cursor.getLong(0);
            // An empty table gives last 0, so the first history row gets 1 and the first other row
            // -2; -1 is never handed out. Each new negative index is one below the smallest, e.g.
            // -5 gives -6, so the smallest is the newest.
            index = notInHistory ? Math.min(last, -1) - 1 : Math.max(last, 0) + 1;
        }
        // This also changes the caller's row.
        row.stamp = System.currentTimeMillis();
        ContentValues values = row.toValues();
        values.put("id", index);
        // Kept apart from the blob so that queries can filter on the keypad.
        values.put("mode", this.mode);
        db.insertOrThrow(ROWS, null, values);
        return index;
    }

    public DbRow getRow(long index, int mode) {
        this.mode = mode;
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery(SELECT + ROWS + " WHERE id = ?", new String[]{String.valueOf(index)})) {
            return cursor.moveToFirst() ? DbRow.from(cursor) : null;
        }
    }

    /**
     * The newest history index of this instance's keypad (of any keypad while that is unknown),
     * or 0 if there is none.
     */
    public long getLastIndex() {
        String[] args = this.mode < 0 ? null : new String[]{String.valueOf(this.mode)};
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery("SELECT MAX(id) FROM " + ROWS
                + " WHERE id > 0" + (args == null ? "" : " AND mode = ?"), args)) {
            // MAX over no matching rows still returns one row, holding NULL.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        }
    }

    /**
     * Rewrites the newest row of the same kind of this keypad.
     */
    public void updateRow(boolean inHistory, DbRow row) {
        this.mode = modeOf(row);
        String sign = inHistory ? "id > 0" : "id < 0";
        // MAX finds the newest history row and MIN the newest other one. When no row of that kind
        // and keypad exists, the subquery is NULL and nothing is written. The id and mode columns
        // are not in the values, so they keep their stored contents.
        this.helper.getWritableDatabase().update(ROWS, row.toValues(), "id = (SELECT " + (inHistory ? "MAX" : "MIN")
                + "(id) FROM " + ROWS + " WHERE " + sign + " AND kind = ? AND mode = ?)",
                new String[]{String.valueOf(row.kind), String.valueOf(this.mode)});
    }

    /**
     * Saved slots 2, 3 and 4 belong to the keypads 0, 1 and 2.
     */
    public boolean replaceSaved(DbRow row, int kind) {
        this.mode = kind - 2;
        // False when no row of that kind exists yet; insertSaved adds one.
        return this.helper.getWritableDatabase().update(SAVED, row.toValues(), "kind = ?", new String[]{String.valueOf(kind)}) > 0;
    }

    public void insertSaved(DbRow row) {
        this.helper.getWritableDatabase().insertOrThrow(SAVED, null, row.toValues());
    }

    public DbRow getSavedRow(String kind) {
        // A kind that is not a number throws NumberFormatException here.
        this.mode = Integer.parseInt(kind) - 2;
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery(SELECT + SAVED + " WHERE kind = ?", new String[]{kind})) {
            return cursor.moveToFirst() ? DbRow.from(cursor) : null;
        }
    }

    /**
     * Moves the pending writes of the write-ahead log into the database file.
     */
    public void sync() {
        // A raw query runs only when its cursor is stepped, so moveToFirst is what performs the
        // checkpoint.
        try (Cursor cursor = this.helper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint", null)) {
            cursor.moveToFirst();
        }
    }
}
