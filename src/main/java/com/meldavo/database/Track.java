/*
 * A stored track, saved to and read from the tracks table. It can be built from the current row of
 * a cursor, or looked up by uuid, and the lookup always closes its own cursor. Getters give the
 * short title, also on a single line, and a colour parsed from the stored text, with 0 or white
 * where none is usable.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

public class Track extends CommonHolder {

    public static final class TrackMetaData {
        public static final Uri CONTENT_URI = ConfGeniusProvider.contentUri("tracks");
    }

    /**
     * An empty track for the parser to fill through addValue.
     */
    public Track() {
    }

    /** Reads the cursor's current row; closes the cursor when asked to. */
    public Track(Cursor cursor, boolean close) {
        // The cursor must already be positioned on a row.
        setValues(cursor);
        if (close) {
            cursor.close();
        }
    }

    /** The stored track with that uuid, or null. */
    public static Track getTrackForUuidAllValues(Context context, String uuid) {
        if (uuid == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(TrackMetaData.CONTENT_URI, null, "uuid=?",
                new String[] {uuid}, null);
        if (cursor.moveToFirst()) {
            // Closes the cursor after reading the first match; a miss closes it below.
            return new Track(cursor, true);
        }
        cursor.close();
        return null;
    }

    @Override
    protected Uri getContentUri() {
        return TrackMetaData.CONTENT_URI;
    }

    public String getShortTitle() {
        return getValue("short_title");
    }

    public String getShortTitleSingleLine() {
        // For example, "Mobile\nApps" becomes "Mobile Apps".
        return getShortTitle() == null ? null : getShortTitle().replace('\n', ' ');
    }

    /** The colour given as #rrggbb, or 0 where there is none. */
    public int getColor() {
        String color = getValue("color");
        try {
            // Color.parseColor accepts forms such as #rrggbb and #aarrggbb; invalid text throws
            // and falls through to 0 below.
            return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public int getColorOrWhiteIfZero() {
        // A colour that parses to 0, fully transparent black, is also shown as white.
        return getColor() == 0 ? Color.WHITE : getColor();
    }
}
