/*
 * Binds session rows from a cursor into list rows. Each getView call builds a Session from the row
 * and fills the title, start time or time range, location, My Plan checkbox, track color, image
 * and note. It also wires the checkbox to write my_plan back through the content resolver. With
 * anchors on, a header with the start time formatted by sectionTimeFormat is shown only when that
 * text differs from the previous row's, so a group gets one header only when its rows are adjacent
 * in the cursor. Images come from a table keyed by URL, filled either directly from
 * LoadImageService.loadImage or later by mHandler.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.ConfgeniousPreferences;
import com.meldavo.R;
import com.meldavo.database.CommonHolder;
import com.meldavo.database.Session;
import com.meldavo.database.Track;
import com.meldavo.service.LoadImageService;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TextRotated;

import java.util.Hashtable;

public class SessionsCursorAdapter extends CustomSimpleCursorAdapter {

    /**
     * Section index to header text is kept in categoryTable, which getCategoryString reads; both
     * public tables are replaced with empty ones on every notifyDataSetChanged, so a reference
     * held from before a refresh no longer matches the adapter.
     */
    public Hashtable<String, String> separtedTable = new Hashtable<String, String>();
    public Hashtable<Integer, String> categoryTable = new Hashtable<Integer, String>();
    private Context context;
    private boolean showAnchors;
    private boolean showDetailDisclosure;
    private boolean showFullTime;
    /**
     * DateFormat pattern that groups rows, either by whole day or by start hour; with the hour
     * pattern a 09:45 start gives "09:00", and since kk counts 1 to 24 a 00:15 start gives
     * "24:00".
     */
    private String sectionTimeFormat;
    /**
     * Drawables by image URL, written by getView and by mHandler and kept across
     * notifyDataSetChanged.
     */
    private Hashtable<String, BitmapDrawable> bitmapdrawableTable = new Hashtable<String, BitmapDrawable>();
    /**
     * False until setShowNotes is called, so notes stay hidden by default.
     */
    private boolean showNotes;
    /**
     * Caches images delivered with what IMAGE_LOADED under their "url". It does not redraw the
     * row; the cached drawable is used the next time that row is bound.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // image loaded
                case LoadImageService.IMAGE_LOADED:
                    bitmapdrawableTable.put(msg.getData().getString("url"), new BitmapDrawable((Bitmap) msg.obj));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Defaults to anchors on, hour sections, no disclosure arrow and start time only.
     */
    public SessionsCursorAdapter(Context context, int layout, Cursor c, Drawable listSeperator) {
        this(context, layout, c, true, listSeperator, false, false, false);
    }

    public SessionsCursorAdapter(Context context, int layout, Cursor c, boolean showAnchors, Drawable listSeperator,
                                 boolean dayAsSection, boolean showDetailDisclosure, boolean showFullTime) {
        // FLAG_REGISTER_CONTENT_OBSERVER lets the base adapter watch the cursor for content
        // changes.
        super(context, layout, c, FLAG_REGISTER_CONTENT_OBSERVER, listSeperator);
        this.context = context;
        this.showAnchors = showAnchors;
        this.showDetailDisclosure = showDetailDisclosure;
        this.showFullTime = showFullTime;
        if (dayAsSection) {
            sectionTimeFormat = "EEEE dd MMM, yyyy";
        } else {
            sectionTimeFormat = "kk:00";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get session defined by current cursor
        final Session session = new Session();
        session.setListItemValues((Cursor) getItem(position));
        // Generate view
        View view = super.getView(position, convertView, parent);

        view.setTag(R.id.note, session.getUuid());

        String startTimeValue = session.getStartTime();
        String endTimeValue = session.getEndTime();
        // Header text for this row; the previous row's text below is built with the same pattern
        // from getStartTimeCalendar.
        String category = DateFormat.format(sectionTimeFormat,
                CommonHolder.parseDatabaseTimeToCalendar(startTimeValue)).toString();
        if (showAnchors) {
            // if this is the first session of the category mark it with a category header
            String categoryPrev = "";
            // The first row compares against an empty string, and the formatted text is never
            // empty, so it always gets a header.
            if (position > 0) {
                Session sessionPre = new Session();
                sessionPre.setValues((Cursor) getItem(position - 1));

                categoryPrev = DateFormat.format(sectionTimeFormat, sessionPre.getStartTimeCalendar()).toString();
            }

            // Equal texts hide the header, e.g. 09:10 after 09:50 under "09:00"; 10:05 after 09:50
            // gives "10:00" and shows it.
            if (category.equalsIgnoreCase(categoryPrev)) {
                view.findViewById(R.id.list_category_item).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.list_category_item).setVisibility(View.VISIBLE);
            }
            TextView headRow = (TextView) view.findViewById(android.R.id.text1);
            headRow.setText(category);
        }
        // Adding clip icon if session has documents
        Utils.attachmentIcon((ImageView) view.findViewById(R.id.clip), !TextUtils.isEmpty(session.getDocuments()));
        // Session title
        TextView topRow = (TextView) view.findViewById(R.id.sessionTitle);
        topRow.setText(session.getTitle());
        // Show time
        StringBuilder bottomRowTime = new StringBuilder(
                DateFormat.format("kk:mm", CommonHolder.parseDatabaseTimeToCalendar(startTimeValue)).toString());
        // The range is added only when the end string differs from the start string, e.g. 09:00 to
        // 10:30 becomes "09:00 - 10:30" followed by the uhr text.
        if (showFullTime && !endTimeValue.equals(startTimeValue)) {
            bottomRowTime.append(" - "
                    + DateFormat.format("kk:mm", CommonHolder.parseDatabaseTimeToCalendar(endTimeValue)).toString());
        }
        bottomRowTime.append(" " + context.getString(R.string.uhr));
        // Show location for session
        if (ConfgeniousPreferences.getInstance(context).SHOW_LOCATION_IN_LIST) {
            // Start-only rows take the location from getRowBottom, full-time rows from getRowTop;
            // an empty value adds nothing, otherwise it follows ", ".
            if (!showFullTime) {
                if (!TextUtils.isEmpty(session.getRowBottom())) {
                    bottomRowTime.append(", ").append(session.getRowBottom());
                }
            } else {
                if (!TextUtils.isEmpty(session.getRowTop())) {
                    bottomRowTime.append(", ").append(session.getRowTop());
                }
            }
        }
        TextView bottomRow = (TextView) view.findViewById(R.id.rowBottom);
        bottomRow.setText(bottomRowTime.toString());

        // Show "My Plan" indicator
        CheckBox myPlanIndicator = (CheckBox) view.findViewById(R.id.myplanIndicator);
        // Mirrors the row's stored my_plan flag; the click listener below inverts it.
        myPlanIndicator.setChecked(session.isMyPlan());
        // Show track color
        if (ConfgeniousPreferences.getInstance(context).SHOW_TRACKS_FILTER_SESSION) {
            // Track lookup runs on each bind; an unknown uuid sets color 0, which is fully
            // transparent, and clears the label.
            Track track = Track.getTrackForUuidAllValues(context, session.getTrack());
            if (track != null) {
                int trackColor = track.getColorOrWhiteIfZero();
                view.findViewById(R.id.trackColor).setBackgroundColor(trackColor);
                ((TextRotated) view.findViewById(R.id.trackColor)).setText(track.getShortTitle());
            } else {
                view.findViewById(R.id.trackColor).setBackgroundColor(0);
                ((TextRotated) view.findViewById(R.id.trackColor)).setText(null);
            }
        } else {
            view.findViewById(R.id.trackColor).setVisibility(View.GONE);
        }
        // Showing arrow
        if (showDetailDisclosure) {
            view.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        }
        // Image loading for session
        BitmapDrawable bitmapDrawable = null;
        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        String url = session.getTableImage();
        // A null URL skips the cache lookup but is still passed to loadImage.
        if (url != null) {
            bitmapDrawable = bitmapdrawableTable.get(url);
        }
        if (bitmapDrawable == null) {
            // A null result leaves the icon hidden for this bind; a later IMAGE_LOADED message can
            // still fill the cache for the next bind.
            Bitmap bmp = LoadImageService.loadImage(context, url, mHandler, 0);
            if (bmp != null) {
                bitmapDrawable = new BitmapDrawable(bmp);
                bitmapdrawableTable.put(url, bitmapDrawable);
            }
        }

        // Note
        if (showNotes) {
            // Note text is read from the notes preferences by session uuid, empty if none, and
            // shown after the note label as "label: text".
            view.findViewById(R.id.note).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.note))
                    .setText(context.getString(R.string.note)
                            + ": "
                            + ConfgeniousPreferences.getNotesData(context).getString(session.getUuid(), ""));
        }
        iv.setImageDrawable(bitmapDrawable);
        // The icon collapses when no drawable was found.
        if (bitmapDrawable != null) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        iv.setTag(session.getTitle());

        view.findViewById(R.id.myplanIndicator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change state for checkbox
                ((CheckBox) v.findViewById(R.id.myplanIndicator))
                        .setChecked(!session.isMyPlan());

                // Update DB value
                ContentValues cv = new ContentValues();
                // Uses the session captured for this bind, so the checkbox and the stored value
                // both become the inverse of the bound state, stored as 1 or 0 for the row with
                // this uuid.
                cv.put("my_plan", !session.isMyPlan() ? 1 : 0);
                context.getContentResolver().update(
                        Session.SessionMetaData.CONTENT_URI,
                        cv,
                        "uuid=?",
                        new String[] { session.getUuid() });
            }
        });

        return view;
    }

    @Override
    public String getCategoryString(int section) {
        // Hashtable.get gives null for any section without an entry.
        return categoryTable.get(section);
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections map one to one onto list positions.
        return section;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Fresh tables before the base refresh, so entries built for the old data are dropped.
        separtedTable = new Hashtable<String, String>();
        categoryTable = new Hashtable<Integer, String>();
        super.notifyDataSetChanged();
    }

    public void setShowNotes(boolean showNotes) {
        this.showNotes = showNotes;
    }

    public int getSectionsCount() {
        // Counts runs of equal header text over the whole cursor; starts at 09:10, 09:40, 10:05
        // and 09:20 give three runs, matching the three headers getView shows.
        int count = 0;
        if (getCount() > 0) {
            int i = 0;
            Cursor c = getCursor();
            String category = null;
            // moveToPosition returns false past the last row, which ends the loop.
            while (c.moveToPosition(i++)) {
                Session session = new Session();
                session.setValues(c);

                String newCategory = DateFormat.format(sectionTimeFormat, session.getStartTimeCalendar()).toString();
                // category starts as null, so the first row always counts.
                if (!newCategory.equals(category)) {
                    count++;
                    category = newCategory;
                }
            }
        }
        return count;
    }
}
