/*
 * Builds session detail pages: the base adapter fills title, the row_bottom column and
 * description, and this class adds the time span and the track title.
 */
package com.meldavo.fragment.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.Session;
import com.meldavo.database.Track;

/** One page per session: title, day and time, location, track, description. */
public class SessionDetailCursorAdapter extends MultiCursorAdapter {

    public SessionDetailCursorAdapter(Context context) {
        // The row_bottom column goes to the rowMiddle view.
        super(context, R.layout.session_detail_view, new String[] {"title", "row_bottom", "description"},
                new int[] {R.id.session_title, R.id.rowMiddle, R.id.session_description});
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // The base call fills the three mapped views; getCursor then moves back to the same row so
        // the Session can copy it.
        View view = super.getView(position, parent);
        Session session = new Session();
        // The line below shows the day name, date and start time, a dash, the end time, and then
        // the text of R.string.uhr.
        session.setValues(getCursor(position));
        ((TextView) view.findViewById(R.id.rowTop)).setText(
                DateFormat.format("EEEE dd.MM.yyyy, kk:mm", session.getStartTimeCalendar()) + " - "
                        + DateFormat.format("kk:mm", session.getEndTimeCalendar()) + " "
                        + context.getString(R.string.uhr));
        // When no track matches the session's track uuid, the track view is left empty.
        Track track = Track.getTrackForUuidAllValues(context, session.getTrack());
        ((TextView) view.findViewById(R.id.session_track)).setText(track == null ? null : track.getTitle());
        return view;
    }
}
