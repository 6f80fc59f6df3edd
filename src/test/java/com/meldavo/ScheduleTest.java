/*
 * Drives the launcher's schedule grid through Robolectric. The tests check which day and blocks
 * show and where blocks sit on the time ruler and in the location columns. They also check drawn
 * colours, the now line, the start scroll, the day buttons, the track filter, the axis swap, and
 * opening a detail page from a block. Native graphics mode makes drawing into a bitmap produce
 * real pixels.
 */
package com.meldavo;

import static com.meldavo.AppTestSupport.launch;
import static com.meldavo.AppTestSupport.settle;
import static com.meldavo.AppTestSupport.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.apps.iosched.util.UIUtils;
import com.meldavo.fragment.widget.scheduleview.BlockView;
import com.meldavo.fragment.widget.scheduleview.TimeRulerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest {

    @After
    public void finish() {
        AppTestSupport.finish();
    }

    private static List<String> headers(MainActivity activity) {
        List<String> headers = new ArrayList<String>();
        // The column header row holds one child per location, each with its name in R.id.text.
        ViewGroup columns = (ViewGroup) activity.findViewById(R.id.columnRuler);
        for (int i = 0; i < columns.getChildCount(); i++) {
            headers.add(((TextView) columns.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return headers;
    }

    private static TreeSet<String> blocks(MainActivity activity) {
        // A sorted set, so order does not matter and blocks with the same title count once.
        TreeSet<String> titles = new TreeSet<String>();
        for (BlockView block : views(activity.findViewById(R.id.blocks), BlockView.class)) {
            titles.add(block.getText().toString());
        }
        return titles;
    }

    private static BlockView block(MainActivity activity, String title) {
        for (BlockView block : views(activity.findViewById(R.id.blocks), BlockView.class)) {
            if (block.getText().toString().equals(title)) {
                return block;
            }
        }
        throw new AssertionError("no block " + title);
    }

    private static int pixel(View view, int x, int y) {
        // Draws the view at its laid-out size into a new bitmap and reads one ARGB pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static int dp(int dp) {
        // Rounded to whole pixels: at density 1.5, dp(120) is 180.
        return Math.round(dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    @Test
    public void theStartShowsTheFirstDaysGrid() {
        // A zone in which it is now about two in the afternoon, so that the now line stands on the grid.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Example: at 11 UTC the offset is 3, giving Etc/GMT-3. The sign in these zone names is
        // reversed, so that zone is three hours ahead of UTC and its clock reads 14. Hours 0 to 23
        // give offsets from 14 down to -9, and every one of them names a valid zone.
        int offset = 14 - hour;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                offset == 0 ? "Etc/GMT" : offset > 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + -offset));
        try {
            showsTheFirstDaysGrid(launch());
        } finally {
            // The default zone applies to the whole process, so it is put back even when the
            // checks fail.
            java.util.TimeZone.setDefault(zone);
        }
    }

    private void showsTheFirstDaysGrid(MainActivity activity) {
        assertEquals("Wednesday, 16.12.2026", ((TextView) activity.findViewById(R.id.selected_day)).getText().toString());
        // One header per location, once, however often the loader ran.
        assertEquals(asList("Hall A", "Room 1", "Room 2"), headers(activity));
        assertEquals(new TreeSet<String>(asList("Opening keynote", "Building offline-first apps", "Sponsoring that works",
                "Testing Android apps", "Databases on the phone", "Panel: the next ten years")), blocks(activity));

        // Time runs down from the first hour of the day (9:00), one column per location.
        TimeRulerView ruler = (TimeRulerView) activity.findViewById(R.id.blocks_ruler);
        BlockView keynote = block(activity, "Opening keynote");
        BlockView sponsoring = block(activity, "Sponsoring that works");
        // Top 0 and left 0 mean the first ruler hour and the first column.
        assertEquals(0, keynote.getTop());
        assertEquals(0, keynote.getLeft());
        assertEquals(ruler.getTimeOffset(sponsoring.getStartTime()), sponsoring.getTop());
        // 180 dp is one and a half hours at 120 dp per hour, and a left of 120 dp is the second
        // column, since columns are 120 dp wide.
        assertEquals(dp(180), sponsoring.getTop());
        assertEquals(dp(120), sponsoring.getLeft());
        // 9:00 to the hour after the last end (17:30): nine hours of the ruler.
        assertEquals(dp(9 * 120), activity.findViewById(R.id.blocks).getHeight());

        // Blocks take their track's colour; the "my plan" frame shows on planned sessions only.
        assertEquals(Color.parseColor("#C62828"), pixel(keynote, keynote.getWidth() / 2, keynote.getHeight() / 2));
        assertEquals(Color.parseColor("#1565C0"), pixel(sponsoring, sponsoring.getWidth() / 2, sponsoring.getHeight() / 2));
        BlockView planned = block(activity, "Testing Android apps");
        // Two dp from the top falls inside the frame on a planned block, but on the plain fill of
        // an unplanned one.
        assertEquals(Color.parseColor("#FFC107"), pixel(planned, planned.getWidth() / 2, dp(2)));
        assertEquals(Color.parseColor("#2E7D32"), pixel(block(activity, "Databases on the phone"),
                planned.getWidth() / 2, dp(2)));

        // The now line stands at the current time on the ruler.
        int now = ruler.getTimeOffset(UIUtils.getCurrentTime(activity));
        assertTrue(Math.abs(activity.findViewById(R.id.blocks_now).getTop() - now) <= dp(2));
        // The zone set above puts the current time past 14:00, which is more than five ruler hours
        // after 9:00.
        assertTrue(now > dp(5 * 120));

        // The grid is scrolled so that the current time stands in the middle, as far as it goes.
        View scroller = activity.findViewById(R.id.blocks_scroller);
        int centred = activity.findViewById(R.id.blocks_now).getTop() - scroller.getHeight() / 2;
        int bottom = activity.findViewById(R.id.blocks).getHeight() - scroller.getHeight();
        // The same clamp as ObservableScrollView.scrollTo: with the now line at 660, a scroller
        // 400 high and a grid 1080 high, the scroll is 460.
        assertEquals(Math.max(0, Math.min(centred, bottom)), scroller.getScrollY());

        // The column header follows the grid across, the hour ruler follows it down.
        activity.findViewById(R.id.blocks_scroller).scrollTo(40, 300);
        assertEquals(40, activity.findViewById(R.id.columnsHSV).getScrollX());
        assertEquals(300, activity.findViewById(R.id.timeRuler).getScrollY());
    }

    @Test
    public void dayButtonsAndTheTrackSpinnerRefilterTheGrid() {
        MainActivity activity = launch();
        List<Button> days = views(activity.findViewById(R.id.segmentedControls), Button.class);
        assertEquals(2, days.size());
        days.get(1).performClick();
        // Waits until the second day's blocks have replaced the first day's.
        settle(() -> blocks(activity).contains("Closing keynote"));
        assertEquals("Thursday, 17.12.2026", ((TextView) activity.findViewById(R.id.selected_day)).getText().toString());
        assertEquals(new TreeSet<String>(asList("Trade fair walk", "Schedules and time zones", "Closing keynote")),
                blocks(activity));
        // Every location keeps its column on the second day too.
        assertEquals(asList("Hall A", "Room 1", "Room 2"), headers(activity));

        // Back to the first day before the track filter is tried; the settle below also lets that
        // load finish.
        days.get(0).performClick();
        Spinner tracks = (Spinner) activity.findViewById(R.id.trackSelector);
        SpinnerAdapter adapter = tracks.getAdapter();
        // "all tracks", then the tracks by title; the drop-down shows each track's session count.
        assertEquals(4, adapter.getCount());
        ViewGroup parent = (ViewGroup) tracks.getParent();
        assertEquals("All tracks", ((TextView) adapter.getView(0, null, parent).findViewById(android.R.id.text1)).getText().toString());
        // Position 2 is the second track by title; the closed spinner shows its short name on the
        // track's colour.
        View development = adapter.getView(2, null, parent);
        assertEquals("DEV", ((TextView) development.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) development.getBackground()).getColor());
        assertEquals("Development (4)", ((TextView) adapter.getDropDownView(2, null, parent)
                .findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Keynotes (3)", ((TextView) adapter.getDropDownView(3, null, parent)
                .findViewById(android.R.id.text1)).getText().toString());

        tracks.setSelection(2);
        // Filtering to one track leaves three blocks, and the headers still show every location.
        settle(() -> blocks(activity).size() == 3);
        assertEquals(new TreeSet<String>(asList("Building offline-first apps", "Testing Android apps",
                "Databases on the phone")), blocks(activity));
        assertEquals(asList("Hall A", "Room 1", "Room 2"), headers(activity));
        tracks.setSelection(0);
        // Choosing all tracks again brings back the day's six blocks.
        settle(() -> blocks(activity).size() == 6);
    }

    @Test
    public void aSessionEndingAtMidnightFillsTheDaysLastHours() {
        MainActivity activity = launch();
        android.content.ContentValues late = new android.content.ContentValues();
        late.put("uuid", "S10");
        late.put("title", "Late show");
        late.put("start_time", "2026-12-17 22:00:00");
        // The end at midnight is written as the next day's 00:00.
        late.put("end_time", "2026-12-18 00:00:00");
        late.put("location", "L1");
        late.put("track_uuid", "T1");
        // Inserted after launch; the click on the second day reloads the grid and picks the
        // session up.
        activity.getContentResolver().insert(com.meldavo.database.Session.SessionMetaData.CONTENT_URI, late);
        views(activity.findViewById(R.id.segmentedControls), Button.class).get(1).performClick();
        settle(() -> blocks(activity).contains("Late show"));

        // Thursday runs from 9:00; the late show takes 22:00 to midnight, the ruler's end.
        BlockView show = block(activity, "Late show");
        // 22:00 is 13 hours after 9:00, so the top lies 13 ruler hours down, and two hours reach
        // exactly the grid's bottom.
        assertEquals(dp(13 * 120), show.getTop());
        assertEquals(dp(2 * 120), show.getHeight());
        assertEquals(show.getBottom(), activity.findViewById(R.id.blocks).getHeight());
    }

    @Test
    public void withLocationsOnTheYAxisTimeRunsAcross() {
        ConfgeniousPreferences preferences = ConfgeniousPreferences.getInstance(RuntimeEnvironment.getApplication());
        // A public field on the preferences singleton, set before launch so that the first grid
        // uses it, and reset in finally so other tests get the usual layout.
        preferences.SHOW_LOCATION_ON_Y_AXIS = true;
        try {
            MainActivity activity = launch();
            assertEquals(asList("Hall A", "Room 1", "Room 2"), headers(activity));
            BlockView sponsoring = block(activity, "Sponsoring that works");
            // Along the time axis, the 10:30 start now lies 150 dp across, which is 100 dp per
            // hour; the block sits in the second row, 48 dp down.
            assertEquals(dp(150), sponsoring.getLeft());
            assertEquals(dp(48), sponsoring.getTop());
            assertEquals(dp(150), sponsoring.getWidth());
            activity.findViewById(R.id.blocks_scroller).scrollTo(70, 0);
            assertEquals(70, activity.findViewById(R.id.timeRuler).getScrollX());
        } finally {
            preferences.SHOW_LOCATION_ON_Y_AXIS = false;
        }
    }

    @Test
    public void aBlockClickOpensTheSessionsPage() {
        MainActivity activity = launch();
        block(activity, "Building offline-first apps").performClick();
        // The click pushes the pager screen; the first settle waits for that screen, the second
        // for its pages.
        settle(() -> activity.findViewById(R.id.viewPager) != null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        settle(() -> pager.getChildCount() > 0);
        View page = pager.getChildAt(0);
        assertEquals("Building offline-first apps", ((TextView) page.findViewById(R.id.session_title)).getText().toString());
        // Day name, date and start time, then the end time and the R.string.uhr text, as
        // SessionDetailCursorAdapter writes them.
        assertEquals("Wednesday 16.12.2026, 10:30 - 11:30 Uhr", ((TextView) page.findViewById(R.id.rowTop)).getText().toString());
        // rowMiddle shows the session's row_bottom column, which here is the location name.
        assertEquals("Hall A", ((TextView) page.findViewById(R.id.rowMiddle)).getText().toString());
        assertEquals("Development", ((TextView) page.findViewById(R.id.session_track)).getText().toString());
        // The schedule filters are hidden while the detail pager is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.sessionFiltersContainer).getVisibility());
    }
}
