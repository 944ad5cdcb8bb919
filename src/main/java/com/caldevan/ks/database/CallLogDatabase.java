/*
 * Wraps one SQLite table of call records behind a fixed order of calls: construct, open for a
 * writable database, then insert, update or query, then close and release. CallHandler objects are
 * mapped to and from rows by position in COLUMNS. SQLite assigns _id on insert, and _id serves as
 * the key for updates and as the newest-first order for reads. Each instance is single-use,
 * because release drops the helper.
 */
package com.caldevan.ks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldevan.ks.model.CallHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The call log, one row per call. Callers open, use, close and release it.
 */
public class CallLogDatabase {
    private static final String TABLE = "call_log";
    /**
     * The order matters: query reads by these indexes and toValues writes by them, so a new column
     * has to be added at the end in both places.
     */
    private static final String[] COLUMNS = {"_id", "number", "dialed_number", "contact_name",
            "timestamp", "date", "call_type", "call_status", "duration"};
    /**
     * Null after release.
     */
    private Helper helper;
    /**
     * Null until open and again after close; every data method needs it open.
     */
    private SQLiteDatabase db;

    public CallLogDatabase(Context context) {
        helper = new Helper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Call after close; the instance cannot be opened again afterwards.
     */
    public void release() {
        helper.close();
        helper = null;
    }

    /**
     * Returns the row as stored, with its new id.
     */
    public CallHandler insertCallLog(CallHandler callHandler) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value then
        // becomes the handler's id.
        callHandler.setId(db.insert(TABLE, null, toValues(callHandler)));
        return callHandler;
    }

    public void updateCallLog(CallHandler callHandler) {
        // Every column except _id is rewritten from the handler, not only the ones that changed.
        db.update(TABLE, toValues(callHandler), "_id = ?", new String[]{String.valueOf(callHandler.getId())});
    }

    /**
     * The newest row, or null when no call is logged.
     */
    public CallHandler getLastCallLog() {
        // Limit "1" with the _id DESC order returns the row with the highest id, which is the
        // latest insert.
        List<CallHandler> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * All rows, newest first.
     */
    public List<CallHandler> getAllCallLogs() {
        return query(null);
    }

    private List<CallHandler> query(String limit) {
        List<CallHandler> rows = new ArrayList<>();
        // Newest first means by id, not by the timestamp column.
        Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "_id DESC", limit);
        while (cursor.moveToNext()) {
            CallHandler row = new CallHandler();
            row.setId(cursor.getLong(0));
            row.setNumber(cursor.getString(1));
            row.setDialedNumber(cursor.getString(2));
            row.setContactName(cursor.getString(3));
            row.setTimestamp(cursor.getLong(4));
            row.setDate(cursor.getString(5));
            row.setCallType(cursor.getInt(6));
            row.setCallStatus(cursor.getInt(7));
            row.setDuration(cursor.getLong(8));
            rows.add(row);
        }
        // The rows are copied out in full, so the cursor can be closed before they are returned.
        cursor.close();
        return rows;
    }

    private static ContentValues toValues(CallHandler callHandler) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], callHandler.getNumber());
        values.put(COLUMNS[2], callHandler.getDialedNumber());
        values.put(COLUMNS[3], callHandler.getContactName());
        values.put(COLUMNS[4], callHandler.getTimestamp());
        values.put(COLUMNS[5], callHandler.getDate());
        values.put(COLUMNS[6], callHandler.getCallType());
        values.put(COLUMNS[7], callHandler.getCallStatus());
        values.put(COLUMNS[8], callHandler.getDuration());
        return values;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // The database file is at schema version 1; onCreate runs only when the file does not
            // exist yet.
            super(context, "calllogs.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids from being reused after rows are deleted, which keeps the
            // highest id the newest row.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " dialed_number TEXT, contact_name TEXT, timestamp INTEGER, date TEXT,"
                    + " call_type INTEGER, call_status INTEGER, duration INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
