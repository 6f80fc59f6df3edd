/*
 * Holds the values of one feed element, keyed by tag name. The parser adds trimmed text or nested
 * holders through addValue. A nested holder with a uuid is saved first and then referenced by that
 * uuid. save copies every value into a provider insert, and setValues fills a holder back from a
 * store row. Both the feed and the store use one time text format, which
 * parseDatabaseTimeToCalendar turns into a Calendar.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One element of the feed: its values are kept by tag name. A class with a table saves itself by
 * uuid when its element closes inside another one.
 */
public class CommonHolder {
    /** The one time format of the feed and of the store, read in the default time zone. */
    public static final String DATABASE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Tag or column name to text; a later value for the same tag overwrites the earlier one.
     */
    protected final HashMap<String, String> values = new HashMap<String, String>();

    public void addValue(String tag, String value, Context context, String raw) {
        // Surrounding whitespace is trimmed, so "  L1\n" is kept as "L1".
        values.put(tag, value.trim());
    }

    /**
     * A nested holder with a uuid is saved and referenced by that uuid; one that holds only its
     * own text, such as {@code <location>L1</location>}, hands that text on.
     */
    public void addValue(String tag, CommonHolder holder, Context context, String raw) {
        String uuid = holder.getValue("uuid");
        if (uuid != null) {
            // The child is saved before its uuid is recorded, so the reference points to a stored
            // row.
            holder.save(context);
            values.put(tag, uuid);
        } else if (holder.values.size() == 1 && holder.values.containsKey(tag)) {
            values.put(tag, holder.getValue(tag));
        }
    }

    /** The table this holder is stored in, or null for holders that are only read from the feed. */
    protected Uri getContentUri() {
        return null;
    }

    /**
     * Nothing is written for holders whose getContentUri is null; tags that are not columns are
     * dropped later by the provider.
     */
    public void save(Context context) {
        if (getContentUri() != null) {
            ContentValues cv = new ContentValues();
            for (java.util.Map.Entry<String, String> e : values.entrySet()) {
                cv.put(e.getKey(), e.getValue());
            }
            context.getContentResolver().insert(getContentUri(), cv);
        }
    }

    /**
     * Every column, including _id, is copied as text; the cursor must already be on a row.
     */
    public void setValues(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public String getValue(String tag) {
        return values.get(tag);
    }

    public String getUuid() {
        return getValue("uuid");
    }

    public String getTitle() {
        return getValue("title");
    }

    public static Calendar parseDatabaseTimeToCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A new SimpleDateFormat is made on every call because that class cannot be shared
            // safely between threads.
            calendar.setTime(new SimpleDateFormat(DATABASE_TIME_FORMAT).parse(time));
        } catch (ParseException e) {
            // A value that does not match the format, such as a bare yyyy-MM-dd date, fails here
            // with an unchecked exception.
            throw new IllegalArgumentException("not a time: " + time, e);
        }
        return calendar;
    }
}
