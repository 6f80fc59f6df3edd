/*
 * Shows a set of sessions as a grid of blocks, one column per location, with a time ruler and a
 * location header that follow the scrolling of the block area. The factory stores the session
 * query, and onActivityCreated wires the views and starts loader 0. Each loaded cursor goes
 * through generateLocationsList, which reads the sessions, fixes the hour range and queries their
 * locations to build the header and lookup tables. onLoadFinished then places one BlockView per
 * session in its location's column and posts a scroll to the current time. A preference picks
 * which axis holds locations, and the layout, scroll syncing and centering all branch on it.
 */
package com.meldavo.fragment;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.ConfgeniousPreferences;
import com.meldavo.R;
import com.meldavo.database.Location;
import com.meldavo.database.Session;
import com.meldavo.database.Track;
import com.meldavo.fragment.adapter.MultiCursorAdapter;
import com.meldavo.fragment.adapter.SessionDetailCursorAdapter;
import com.meldavo.fragment.adapter.ViewPagerStateConverterAdapter;
import com.meldavo.fragment.widget.scheduleview.BlockView;
import com.meldavo.fragment.widget.scheduleview.BlocksLayout;
import com.meldavo.fragment.widget.scheduleview.ObservableScrollView;
import com.meldavo.fragment.widget.scheduleview.OnScrollListener;
import com.meldavo.fragment.widget.scheduleview.TimeRulerView;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generates a schedule fragment containing all the view required to display a schedule.
 */
public class ScheduleFragment extends BaseFragment implements OnScrollListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private LinearLayout columnsView;
    private ObservableScrollView blocksScroller;
    private View columnsScroller;
    private BlocksLayout blocks;
    private String sessionQuery;
    private TimeRulerView timeRulerView;
    private String day;
    /**
     * Read once in onCreateView and used by every later method to decide whether locations run
     * across the top (false) or down the side (true).
     */
    private boolean showLocationsOnYAxis;
    /**
     * Maps a location uuid to its Location; rebuilt on each load together with locationVector.
     */
    private Hashtable<String, Location> locationTable;
    /**
     * Locations in query order; a location's index here is its column number.
     */
    private Vector<Location> locationVector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // Must be read here, before onActivityCreated, because the chosen layout and all later
        // branching depend on it.
        showLocationsOnYAxis = ConfgeniousPreferences.getInstance(getActivity()).SHOW_LOCATION_ON_Y_AXIS;
        if (!showLocationsOnYAxis) {
            view = View.inflate(getActivity(), R.layout.fragment_schedule_location_x_axis, null);
        } else {
            view = View.inflate(getActivity(), R.layout.fragment_schedule, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.timeRulerView = (TimeRulerView) getView().findViewById(R.id.timeRuler);
        timeRulerView.setDrawRuler(true);

        // initialize the view
        setDay(day);

        this.blocksScroller = (ObservableScrollView) getView().findViewById(R.id.blocks_scroller);
        blocksScroller.setOnScrollListener(this);

        this.blocks = (BlocksLayout) getView().findViewById(R.id.blocks);

        this.columnsView = (LinearLayout) getView().findViewById(R.id.columnRuler);
        this.columnsScroller = getView().findViewById(R.id.columnsHSV);

        // Returning true consumes every touch, so the header cannot be dragged by hand and moves
        // only through onScrollChanged.
        columnsScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Loader id 0 is the same id that onResume and setSessionQuery restart.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Keeps the header and ruler aligned with the block area. For example, with locations across
     * the top and the blocks scrolled to (120, 300), the header moves to x=120 and the ruler to
     * y=300; in the other layout the two axes swap roles.
     */
    @Override
    public void onScrollChanged(final View scrollView) {

        // if not showing locations on y axis
        if (!showLocationsOnYAxis) {

            // scroll the other scroll views
            columnsScroller.scrollTo(scrollView.getScrollX(), 0);
            timeRulerView.scrollTo(0, scrollView.getScrollY());

        } else {
            timeRulerView.scrollTo(scrollView.getScrollX(), 0);
            columnsScroller.scrollTo(0, scrollView.getScrollY());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // sessionQuery is passed as the selection with no arguments; a null query applies no
        // filter.
        return new CursorLoader(getActivity(), Session.SessionMetaData.CONTENT_URI, null, sessionQuery,
                null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor sessionsCursor) {
        Vector<Session> sessionsVector;

        // generate locations list
        sessionsVector = generateLocationsList(sessionsCursor);
        // Each load rebuilds the whole grid, so blocks from the previous result are cleared first.
        blocks.removeAllBlocks();

        // for each session
        for (Session session : sessionsVector) {

            // if the location of this session is not included within the locationTable, skip it
            if (!locationTable.containsKey(session.getLocation())) {
                continue;
            }

            // get the index of this location
            int columnNum = locationVector.indexOf(locationTable.get(session.getLocation()));

            // if no location index is found, skip it
            if (columnNum < 0) {
                // A negative index means the Location found in the table is not in locationVector.
                continue;
            }

            // create a view block for this session
            BlockView bv = new BlockView(getActivity(), session, columnNum);

            // Blocks are added in cursor order, and each one routes taps to onClick.
            blocks.addBlock(bv);
            bv.setOnClickListener(this);
        }

        // set the number of columns
        blocks.setColumns(locationVector.size());

        // scroll to the current time once the blocks are laid out
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollToCurrentTime();
            }
        });
    }

    /**
     * Nothing to release, because the session rows are copied into Session objects and the cursor
     * is not kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Reads the sessions from the cursor, sets the displayed time period and builds the location columns
     * used by the sessions.
     *
     * @param allItems cursor over the sessions to display
     */
    private Vector<Session> generateLocationsList(Cursor allItems) {

        // Collects one quoted location uuid per session, duplicates included, such as "uuid in
        // ('a','b','a',"; the list is closed further down.
        StringBuilder whereClauseBuilder = new StringBuilder("uuid in (");

        Vector<Session> sessionVector = new Vector<Session>();
        Session session;
        // A value of 0 for startHour or endHour doubles as "not yet set", so the first session
        // always overwrites it.
        int startHour = 0, endHour = 0, hr;

        while (allItems.moveToNext()) {

            session = new Session();
            session.setValues(allItems);
            session.setTrackObject(Track.getTrackForUuidAllValues(getActivity(), session.getTrack()));

            whereClauseBuilder.append("'").append(session.getLocation()).append("',");
            sessionVector.add(session);

            // get boundary hours from session timings
            hr = session.getStartTimeCalendar().get(Calendar.HOUR_OF_DAY);
            // For example, sessions from 9:00 to 10:30 and 14:00 to 16:15 give startHour 9 and
            // endHour 16; after the increment the ruler spans 9 to 17.
            if (hr < startHour || startHour == 0) {
                startHour = hr;
            }

            hr = session.getEndTimeCalendar().get(Calendar.HOUR_OF_DAY);
            // A session that ends at midnight ends in the day's last hour.
            if (hr == 0 && session.getEndTimeCalendar().get(Calendar.MINUTE) == 0) {
                // For example, a session from 22:00 to 00:00 yields 23 here and a period ending at
                // 24 after the increment.
                hr = 23;
            }
            if (hr > endHour || endHour == 0) {
                endHour = hr;
            }
        }
        // include the hour in which the last session ends
        endHour++;

        // this will display the block from the first entry to the last entry hour
        this.timeRulerView.setTimePeriod(startHour, endHour);
        this.blocks.setTimePeriod(startHour, endHour);
        // Both the blocks and the ruler are laid out and redrawn, so they pick up the new hour
        // range.
        this.blocks.requestLayout();
        this.blocks.invalidate();
        this.timeRulerView.invalidate();
        this.timeRulerView.requestLayout();

        // remove trailing comma beginning beyond the text "in (" in the builder
        if (whereClauseBuilder.toString().endsWith(",")) {
            // Swaps the trailing comma for ")". With no sessions the builder still ends in "(", so
            // it is set to null, and the isEmpty check below skips the location query and leaves
            // no columns.
            whereClauseBuilder.deleteCharAt(whereClauseBuilder.length() - 1);
            whereClauseBuilder.append(")");
        } else {
            whereClauseBuilder = null;
        }

        locationTable = new Hashtable<String, Location>();
        locationVector = new Vector<Location>();
        // The header is emptied so that columns from an earlier query do not remain.
        columnsView.removeAllViews();

        if (!TextUtils.isEmpty(whereClauseBuilder)) {

            // " group by uuid " is appended to the selection to collapse the repeated uuids.
            // Sorting by lower_short sets the left-to-right or top-to-bottom column order.
            // managedQuery ties this cursor to the activity's lifecycle.
            Cursor locationsCursor = getActivity().managedQuery(Location.LocationMetaData.CONTENT_URI, null, whereClauseBuilder.append(" group by uuid ").toString(), null,
                    "lower_short ASC");

            Location location;
            while (locationsCursor.moveToNext()) {
                location = new Location();
                location.setValues(locationsCursor);
                locationTable.put(location.getUuid(), location);
                locationVector.add(location);

                View locationView = View.inflate(getActivity(), R.layout.column_item, null);
                ((TextView) locationView.findViewById(R.id.text)).setText(location.getLowerShort());

                // if not showing locations on y axis
                if (!showLocationsOnYAxis) {
                    // Only the separator facing the blocks stays visible: the bottom one is hidden
                    // when locations run across the top, and the right one when they run down the
                    // side.
                    locationView.findViewById(R.id.separatorBottom).setVisibility(View.GONE);
                } else {
                    locationView.findViewById(R.id.separatorRight).setVisibility(View.GONE);
                }
                columnsView.addView(locationView);
            }
        }
        return sessionVector;
    }

    /**
     * Centers the "now" offset in the scroller along the time axis. For example, with locations
     * across the top, nowOffset 900 and a scroller height of 600 give sy = 600; in the other
     * layout the scroller's width is used for sx instead.
     */
    public void scrollToCurrentTime() {

        int nowOffset = blocks.getNowViewOffset();
        int sx, sy;

        if (!showLocationsOnYAxis) {
            sx = 0;
            sy = nowOffset - (blocksScroller.getHeight() / 2);

        } else {
            sy = 0;
            sx = nowOffset - ((blocksScroller.getRight() - blocksScroller.getLeft()) / 2);
        }
        blocksScroller.scrollTo(sx, sy);
    }

    // creates a fragment showing the sessions matched by the given query
    public static ScheduleFragment scheduleForDate(String sessionQuery) {

        // The query is stored before the fragment is attached, so onCreateLoader uses it on the
        // first load.
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        scheduleFragment.sessionQuery = sessionQuery;
        return scheduleFragment;
    }

    public void onResume() {
        super.onResume();
        try {
            // Reloads on every resume so the grid reflects current data; any exception from the
            // restart is ignored.
            getLoaderManager().restartLoader(0, null, this);
        } catch (Exception e) {
        }
        // Lets the user rotate the screen freely while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onClick(View v) {
        // The cast holds because this listener is only set on BlockViews in onLoadFinished.
        Session session = ((BlockView) v).getSession();
        // Fetches the full session row again by uuid, using the app's sort order, and shows it as
        // a single-item detail pager starting at position 0.
        Cursor normalCursor = getActivity().managedQuery(Session.SessionMetaData.CONTENT_URI, null,
                "uuid=?", new String[] {String.valueOf(session.getUuid())},
                Session.getOrderBy(getActivity().getApplicationContext()));

        MultiCursorAdapter sessionDetailCursorAdapter = new SessionDetailCursorAdapter(getActivity());
        sessionDetailCursorAdapter.addCursor(normalCursor);

        ViewPagerStateConverterAdapter.pushNewConverterAdapter(getActivity(), sessionDetailCursorAdapter, 0);
    }

    public void setSessionQuery(final String sessionQuery) {

        // The query is stored before the restart so onCreateLoader reads the new value. If the
        // restart throws, the stored query still applies at the next load.
        this.sessionQuery = sessionQuery;

        try {
            getLoaderManager().restartLoader(0, null, this);
        } catch (final Exception e) {
        }
    }

    public void setDay(String day) {
        // The day is always stored, but the label is updated only when the view exists;
        // onActivityCreated calls this again to show a day set earlier.
        this.day = day;
        if (getView() != null && getView().findViewById(R.id.selected_day) != null) {
            ((TextView) getView().findViewById(R.id.selected_day)).setText(day);
        }
    }
}
