/*
 * Robolectric tests of the rows that SessionsCursorAdapter builds for the sessions list. The list
 * is reached as a user would reach it: search for "o", then open the first Conference hit. Rows
 * are made with getView and no recycled view rather than read from the screen, so any position can
 * be checked whatever is scrolled into view. The tests check hour headers, the time and room line,
 * the clip marker, the track colour, the my-plan box, notes and session images. NATIVE graphics
 * give real bitmaps, which the image test needs in order to write a real PNG file.
 */
package com.meldavo;

import static com.meldavo.AppTestSupport.column;
import static com.meldavo.AppTestSupport.launch;
import static com.meldavo.AppTestSupport.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.adapters.SessionsCursorAdapter;
import com.meldavo.database.Session;
import com.meldavo.fragment.list.SessionsList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionListTest {
    /**
     * Both fields are set by openSessions and read by every helper.
     */
    private MainActivity activity;
    private SessionsList sessions;

    @After
    public void finish() {
        AppTestSupport.finish();
    }

    /** Searches for "o" and opens the sessions found, as a user would. */
    private void openSessions() {
        activity = launch();
        activity.findViewById(R.id.button).performClick();
        settle(() -> activity.findViewById(R.id.searchEditBox) != null);
        ((TextView) activity.findViewById(R.id.searchEditBox)).setText("o");
        activity.findViewById(R.id.searchButton).performClick();
        ExpandableListView results = (ExpandableListView) activity.findViewById(android.R.id.list);
        // "o" hits four segments; the extra settle lets the delayed screen updates run before the
        // click.
        settle(() -> results.getExpandableListAdapter().getGroupCount() == 4);
        settle();
        AppTestSupport.clickChild(results, "Conference", 0);
        sessions = (SessionsList) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        settle(() -> sessions.getListAdapter() != null);
    }

    private SessionsCursorAdapter adapter() {
        return (SessionsCursorAdapter) sessions.getListAdapter();
    }

    /**
     * The row is bound to the adapter's current cursor, so a data change shows here only once the
     * cursor has reloaded, hence the settle calls after changes.
     */
    private View row(int position) {
        ListView list = sessions.getListView();
        return adapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowHeadersTimesTrackClipAndPlan() {
        openSessions();
        List<String> headers = new ArrayList<String>();
        for (int i = 0; i < adapter().getCount(); i++) {
            View row = row(i);
            // Only the first row of each run of the same hour shows its header.
            if (row.findViewById(R.id.list_category_item).getVisibility() == View.VISIBLE) {
                headers.add(text(row, android.R.id.text1));
            }
        }
        // Sessions with an "o", by start time: one header per run of the same hour.
        assertEquals(asList("09:00", "10:00", "13:00", "14:00", "09:00", "11:00"), headers);
        // There is one section per header, so a later 09:00 run starts a sixth section instead of
        // joining the first.
        assertEquals(6, adapter().getSectionsCount());

        View offline = row(1);
        assertEquals("Building offline-first apps", text(offline, R.id.sessionTitle));
        // The start time gets an "Uhr" suffix and is joined to the room with a comma.
        assertEquals("10:30 Uhr, Hall A", text(offline, R.id.rowBottom));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.clip).getVisibility());
        assertEquals("DEV", text(offline, R.id.trackColor));
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) offline.findViewById(R.id.trackColor).getBackground()).getColor());
        assertFalse(((CheckBox) offline.findViewById(R.id.myplanIndicator)).isChecked());
        assertEquals(View.GONE, offline.findViewById(R.id.note).getVisibility());
        View sponsoring = row(2);
        assertEquals(View.GONE, sponsoring.findViewById(R.id.clip).getVisibility());
        assertTrue(((CheckBox) row(3).findViewById(R.id.myplanIndicator)).isChecked());
    }

    @Test
    public void tickingMyPlanIsStoredAndSurvivesAReload() {
        openSessions();
        // The click writes my_plan for S2 at once, since the column is checked before any settle;
        // the value comes back as the string "1".
        row(1).findViewById(R.id.myplanIndicator).performClick();
        assertEquals(asList("1"), column(Session.SessionMetaData.CONTENT_URI, "my_plan", "uuid = 'S2'"));
        // After settle, a newly built row must show the box ticked; the second click writes "0".
        settle();
        assertTrue(((CheckBox) row(1).findViewById(R.id.myplanIndicator)).isChecked());

        row(1).findViewById(R.id.myplanIndicator).performClick();
        assertEquals(asList("0"), column(Session.SessionMetaData.CONTENT_URI, "my_plan", "uuid = 'S2'"));
    }

    @Test
    public void notesShowUnderTheRowWhenAsked() {
        openSessions();
        // Notes are stored in their own preferences, keyed by the session uuid, and shown only
        // after setShowNotes(true), with the prefix "Note: ".
        ConfgeniousPreferences.getNotesData(activity).edit().putString("S2", "bring a laptop").commit();
        adapter().setShowNotes(true);
        View offline = row(1);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.note).getVisibility());
        assertEquals("Note: bring a laptop", text(offline, R.id.note));
    }

    @Test
    public void aSessionImageShowsOnceItIsLoaded() throws Exception {
        // A real 8x8 blue PNG is written to a temporary file, so the image for S2 can load.
        File png = File.createTempFile("table", ".png");
        png.deleteOnExit();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openSessions();
        ContentValues images = new ContentValues();
        images.put("table_image", png.toURI().toString());
        activity.getContentResolver().update(Session.SessionMetaData.CONTENT_URI, images, "uuid = 'S2'", null);
        // S3 points to a file that does not exist, so its icon must stay hidden.
        images.put("table_image", new File(png.getParent(), "missing.png").toURI().toString());
        activity.getContentResolver().update(Session.SessionMetaData.CONTENT_URI, images, "uuid = 'S3'", null);
        // Lets the content changes reach the list before rows are read.
        settle();

        settle(() -> row(1).findViewById(R.id.icon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(2).findViewById(R.id.icon).getVisibility());
    }
}
