/*
 * Stores the app's data in SQLite, one table for each name in TABLES and one content URI per
 * table. Holders insert through the ContentResolver; the provider keeps only the known columns and
 * replaces an existing row that has the same uuid. Queries carry notification URIs, so every
 * insert, update or delete tells open cursors to requery. An import wraps its inserts in a
 * transaction by calling bulkInsert with null twice, once before the inserts and once after them.
 */
package com.meldavo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app's store: one SQLite table per URI path, rows keyed by their unique uuid. A bulkInsert
 * with null values begins a transaction, and the next one commits it.
 */
public class ConfGeniusProvider extends ContentProvider {
    public static final String AUTHORITY = "com.meldavo.provider";

    /** Table name, then its columns: the feed's tag names that the app reads. */
    private static final String[][] TABLES = {
            {"sessions", "title", "description", "start_time", "end_time", "location", "track_uuid",
                    "documents", "row_top", "row_bottom", "table_image", "my_plan", "recommended"},
            {"tracks", "title", "short_title", "color"},
            {"locations", "lower", "lower_short"},
            {"booths", "title", "location", "description", "recommended"},
            {"documents", "title", "description", "file", "filetype", "recommended"},
            {"people", "first_name", "last_name", "full_name", "position", "description"},
            {"events", "name", "session_tips", "booth_tips", "document_tips"},
    };
    /**
     * Built from TABLES in the static block; the LinkedHashMap keeps the declared table order for
     * creating and dropping tables.
     */
    private static final LinkedHashMap<String, List<String>> COLUMNS = new LinkedHashMap<String, List<String>>();

    static {
        for (String[] table : TABLES) {
            // Every name after the table name is a column; for example {"tracks", "title",
            // "short_title", "color"} yields tracks with three columns.
            COLUMNS.put(table[0], Arrays.asList(table).subList(1, table.length));
        }
    }

    public static Uri contentUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "confgenius.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : COLUMNS.keySet()) {
                    StringBuilder sql = new StringBuilder("create table " + table
                            + " (_id integer primary key autoincrement, uuid text unique");
                    for (String column : COLUMNS.get(table)) {
                        sql.append(", ").append(column).append(" text");
                    }
                    db.execSQL(sql.append(")").toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Every table is dropped and rebuilt, so an upgrade discards all stored rows.
                for (String table : COLUMNS.keySet()) {
                    db.execSQL("drop table if exists " + table);
                }
                onCreate(db);
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!COLUMNS.containsKey(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /** Keeps only the values whose tag is a column of the table. */
    private static ContentValues columnsOnly(String table, ContentValues values) {
        ContentValues kept = new ContentValues();
        for (String key : values.keySet()) {
            // uuid is always kept even though it is not listed in TABLES; any other unknown tag is
            // dropped, so the SQL never names a missing column.
            if (key.equals("uuid") || COLUMNS.get(table).contains(key)) {
                kept.put(key, values.getAsString(key));
            }
        }
        return kept;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Ties the cursor to this table's URI, so notifyChange on that URI reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // REPLACE deletes the conflicting row and inserts the new one, so columns absent from the
        // new values, such as my_plan, end up null.
        long id = helper.getWritableDatabase().insertWithOnConflict(table, null, columnsOnly(table, values),
                SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values != null) {
            // With rows given, the default ContentProvider implementation inserts them one at a
            // time through insert.
            return super.bulkInsert(uri, values);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Calls must come in pairs: the first opens the transaction and the second commits it; a
        // third call would open a new one.
        if (!db.inTransaction()) {
            db.beginTransaction();
        } else {
            db.setTransactionSuccessful();
            db.endTransaction();
            // After the commit every table is notified, because the import may have written to any
            // of them.
            for (String table : COLUMNS.keySet()) {
                notifyChange(contentUri(table));
            }
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        // Only known columns are updated; a selection of null updates every row of the table.
        int count = helper.getWritableDatabase().update(table, columnsOnly(table, values), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }
}
