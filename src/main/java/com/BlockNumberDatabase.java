/*
 * SQLite storage for blocked numbers and the log of blocked calls, in a single process-wide
 * helper. Callers check a number with contains and add one with insert. Both open the same
 * database file lazily through the helper's readable and writable handles.
 */
package com;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Blocked numbers (BlockNumber) and the log of blocked calls (BlockLog). Times are stored as
 * "yyyy-MM-dd HH:mm:ss" text, so ordering by them is ordering by time.
 */
public final class BlockNumberDatabase extends SQLiteOpenHelper {

    /**
     * Holds the application context rather than an activity, so this process-wide instance does
     * not keep a screen alive.
     */
    private static BlockNumberDatabase instance;

    private BlockNumberDatabase(Context context) {
        super(context, "block_number.db", null, 1);
    }

    public static synchronized BlockNumberDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BlockNumberDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet. With version 1, onUpgrade is never
     * reached.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table BlockNumber(name text, number text, block_time text);");
        db.execSQL("create table BlockLog(name text, number text, call_time text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The match is exact on the stored text, so "+15551234567" and "5551234567" count as different
     * numbers. "limit 1" stops at the first hit, and moveToFirst is true only if a row came back.
     */
    public boolean contains(String number) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "select 1 from BlockNumber where number = ? limit 1;", new String[]{number});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Nothing checks for an existing row, so inserting the same number twice leaves two rows.
     * contains still answers true either way.
     */
    public void insert(String name, String number, String blockTime) {
        getWritableDatabase().execSQL("insert into BlockNumber(name, number, block_time) values(?, ?, ?);",
                new Object[]{name, number, blockTime});
    }
}
