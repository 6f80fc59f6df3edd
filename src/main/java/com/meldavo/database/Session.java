/*
 * A stored session, saved to and read from the sessions table, with typed getters over its stored
 * values. It parses its start and end times into calendars. It can carry a Track object that a
 * caller sets in memory, since getTrack itself returns only the stored track uuid. The resource
 * flag chosen in getOrderBy decides whether session lists sort by title or by start time.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldavo.R;

import java.util.Calendar;

public class Session extends CommonHolder {

    public static final class SessionMetaData {
        public static final Uri CONTENT_URI = ConfGeniusProvider.contentUri("sessions");
    }

    /**
     * Never loaded from the store; stays null until setTrackObject is called.
     */
    private Track track;

    public static String getOrderBy(Context context) {
        // The flag is read from the resources on each call, so the order follows the current
        // configuration.
        return context.getResources().getBoolean(R.bool.configSessionsOrderByTitle)
                ? "title ASC" : "start_time ASC";
    }

    @Override
    protected Uri getContentUri() {
        return SessionMetaData.CONTENT_URI;
    }

    /** A list row shows the same values as the session itself. */
    public void setListItemValues(Cursor cursor) {
        setValues(cursor);
    }

    public String getStartTime() {
        return getValue("start_time");
    }

    public String getEndTime() {
        return getValue("end_time");
    }

    /**
     * Throws IllegalArgumentException when start_time is not in DATABASE_TIME_FORMAT.
     */
    public Calendar getStartTimeCalendar() {
        return parseDatabaseTimeToCalendar(getStartTime());
    }

    public Calendar getEndTimeCalendar() {
        return parseDatabaseTimeToCalendar(getEndTime());
    }

    public String getLocation() {
        return getValue("location");
    }

    /**
     * Returns the track's uuid; use getTrackObject or Track.getTrackForUuidAllValues for the track
     * itself.
     */
    public String getTrack() {
        return getValue("track_uuid");
    }

    public String getDocuments() {
        return getValue("documents");
    }

    public String getRowTop() {
        return getValue("row_top");
    }

    public String getRowBottom() {
        return getValue("row_bottom");
    }

    public String getTableImage() {
        return getValue("table_image");
    }

    public boolean isMyPlan() {
        // Only the exact text "1" counts as in the plan; null, "0" or "true" do not.
        return "1".equals(getValue("my_plan"));
    }

    public void setTrackObject(Track track) {
        this.track = track;
    }

    public Track getTrackObject() {
        return track;
    }
}
