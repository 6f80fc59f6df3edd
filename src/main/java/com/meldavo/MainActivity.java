/*
 * Builds the launch screen from the store. On a first start it parses the bundled XML feed through
 * EventsDataXmlParser. It then reads all sessions in start order to collect the distinct days and
 * a session count per track. Each day gets a button and the track spinner shows the counts; both
 * feed selection(), which turns the chosen day index and track uuid into a SQL filter for the
 * ScheduleFragment. That fragment sits in fragmentContainer, where BaseFragment.push stacks other
 * screens such as the search, and the filter bar hides while any of them is stacked.
 */
package com.meldavo;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.meldavo.adapters.TracksCursorAdapter;
import com.meldavo.database.CommonHolder;
import com.meldavo.database.Data;
import com.meldavo.database.Event;
import com.meldavo.database.Session;
import com.meldavo.database.Track;
import com.meldavo.fragment.BaseFragment;
import com.meldavo.fragment.ScheduleFragment;
import com.meldavo.fragment.SearchFragment;
import com.meldavo.xml.EventsDataXmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The launcher: imports the bundled feed on the first start, then shows the schedule of one day,
 * with a button per day, the track filter and the way to the search.
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Distinct session dates as yyyy-MM-dd strings, in order of first appearance; index i is both
     * the i-th button and a valid value of day.
     */
    private final ArrayList<String> days = new ArrayList<String>();
    /**
     * Index into days of the chosen day; 0 until a button is pressed.
     */
    private int day;
    /**
     * Uuid of the chosen track, or null when all tracks are shown.
     */
    private String trackUuid;
    private ScheduleFragment schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the flag is stored as true, every start imports again; the provider replaces rows
        // by uuid, so a repeated import does not duplicate them.
        if (!ConfgeniousPreferences.getSharedPreferences(this).getBoolean("success", false)) {
            importFeed();
        }
        setContentView(R.layout.main);

        // Sorting the yyyy-MM-dd HH:mm:ss text ascending is chronological, so days fills in date
        // order and button indexes match.
        Cursor sessions = managedQuery(Session.SessionMetaData.CONTENT_URI, null, null, null, "start_time ASC");
        Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
        while (sessions.moveToNext()) {
            Session session = new Session();
            session.setValues(sessions);
            // The first ten characters of the stored time are its date, so every session of one
            // day yields the same key whatever its hour.
            String date = session.getStartTime().substring(0, 10);
            if (!days.contains(date)) {
                days.add(date);
                // The first session seen on a day supplies the calendar that labels its button.
                addDayButton(days.size() - 1, session);
            }
            // Sessions without a track are left out of the counts.
            if (session.getTrack() != null) {
                Integer count = counts.get(session.getTrack());
                counts.put(session.getTrack(), count == null ? 1 : count + 1);
            }
        }
        Hashtable<String, String> countLabels = new Hashtable<String, String>();
        for (String uuid : counts.keySet()) {
            // For example, a track uuid seen on three sessions gets the label " (3)".
            countLabels.put(uuid, " (" + counts.get(uuid) + ")");
        }

        TracksCursorAdapter tracks = new TracksCursorAdapter(this,
                managedQuery(Track.TrackMetaData.CONTENT_URI, null, null, null, "title ASC"));
        tracks.setSessionCountTable(countLabels);
        Spinner trackSelector = (Spinner) findViewById(R.id.trackSelector);
        trackSelector.setAdapter(tracks);
        trackSelector.setOnItemSelectedListener(this);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment.push(MainActivity.this, new SearchFragment());
            }
        });
        // The day and track bar belongs to the schedule: it hides while another screen is on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                findViewById(R.id.sessionFiltersContainer).setVisibility(
                        getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        // With no sessions, selection() returns null (no filter) and the day label is null.
        schedule = ScheduleFragment.scheduleForDate(selection());
        schedule.setDay(days.isEmpty() ? null : dayLabel(0));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, schedule).commit();
    }

    /** Parses the bundled feed into the store; "success" is set only when the whole feed was read. */
    private void importFeed() {
        try {
            InputStream in = getAssets().open(getString(R.string.data_file));
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setContentHandler(new EventsDataXmlParser(this, new Data()));
                reader.parse(new InputSource(in));
            } catch (Exception e) {
                // The parse began the store's transaction in startDocument: close it, so the
                // screens can read the store.
                getContentResolver().bulkInsert(Event.EventsMetaData.CONTENT_URI, null);
                // Rethrown so the outer handler logs it; the finally block still closes the stream
                // first.
                throw e;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "The feed could not be imported", e);
        }
    }

    private void addDayButton(final int index, Session session) {
        Button button = new Button(this);
        button.setText(DateFormat.format("EEE dd.MM.", session.getStartTimeCalendar()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the day keeps the chosen track, so the new filter combines both.
                day = index;
                schedule.setDay(dayLabel(index));
                schedule.setSessionQuery(selection());
            }
        });
        ((ViewGroup) findViewById(R.id.segmentedControls)).addView(button);
    }

    private String dayLabel(int index) {
        // The stored day has no time part; midnight is appended because the parse accepts only the
        // full DATABASE_TIME_FORMAT.
        return DateFormat.format("EEEE, dd.MM.yyyy",
                CommonHolder.parseDatabaseTimeToCalendar(days.get(index) + " 00:00:00")).toString();
    }

    /** The sessions of the chosen day, and of the chosen track where one is chosen. */
    private String selection() {
        // For example, for day 0 this gives substr(start_time, 1, 10) = 'yyyy-MM-dd', with the
        // value quoted by sqlEscapeString.
        String selection = days.isEmpty() ? null
                : "substr(start_time, 1, 10) = " + DatabaseUtils.sqlEscapeString(days.get(day));
        if (selection != null && trackUuid != null) {
            selection += " and track_uuid = " + DatabaseUtils.sqlEscapeString(trackUuid);
        }
        return selection;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 clears the track filter. Any other position reads the adapter's item at
        // position - 1, and passes false so the adapter's own cursor stays open.
        trackUuid = position == 0 ? null
                : new Track((Cursor) parent.getAdapter().getItem(position - 1), false).getUuid();
        schedule.setSessionQuery(selection());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
