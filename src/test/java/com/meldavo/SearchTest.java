/*
 * Robolectric tests of the search screen, which is opened from the launched MainActivity through
 * R.id.button. Each test types a word, starts the search and compares the sorted group headers of
 * the result list, such as "Conference (2)", with the names and counts it expects. The tests cover
 * the empty and blank box, the Back key, segments that stay hidden until a matching preference is
 * set, and what a click on a result in each segment opens. Every view helper reads from the
 * activity field, so openSearch must run first. Tests that change the shared preferences object
 * put the old values back in a finally block.
 */
package com.meldavo;

import static com.meldavo.AppTestSupport.launch;
import static com.meldavo.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.database.Person;
import com.meldavo.fragment.list.SessionsList;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Set by openSearch and read by every helper below, so calling a helper before openSearch
     * fails with a NullPointerException.
     */
    private MainActivity activity;

    @After
    public void finish() {
        AppTestSupport.finish();
    }

    /**
     * Also called again after onBackPressed, to get a new search screen that reads the preferences
     * as they stand at that moment.
     */
    private void openSearch() {
        activity = launch();
        activity.findViewById(R.id.button).performClick();
        // The test waits until the search box exists, so later lookups by id do not run before the
        // search screen is in place.
        settle(() -> activity.findViewById(R.id.searchEditBox) != null);
    }

    private EditText box() {
        return (EditText) activity.findViewById(R.id.searchEditBox);
    }

    private ExpandableListView list() {
        return (ExpandableListView) activity.findViewById(android.R.id.list);
    }

    /**
     * The tests expect "No result" here after a search with no hits, and the search_string prompt
     * when the box is empty.
     */
    private String emptyText() {
        return ((TextView) activity.findViewById(android.R.id.empty)).getText().toString();
    }

    /** The shown groups' headers, such as "Conference (2)". */
    private List<String> groups() {
        List<String> groups = new ArrayList<String>();
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // No recycled view is passed, so each header is built anew just to read its text, and
            // the list's own rows are not touched.
            View header = adapter.getGroupView(i, true, null, list());
            groups.add(((TextView) header.findViewById(android.R.id.text1)).getText().toString());
        }
        // Sorting makes the result independent of segment order, so ["Exhibition (1)", "Conference
        // (2)"] becomes ["Conference (2)", "Exhibition (1)"]; expected lists must therefore be
        // given in sorted order, and an empty list means waiting until no group is shown.
        java.util.Collections.sort(groups);
        return groups;
    }

    private void search(String word, List<String> expected) {
        search(word, () -> groups().equals(expected));
    }

    /**
     * Takes any condition, so a test can wait for one group, such as "Speakers (3)", when the full
     * list of groups is not fixed.
     */
    private void search(String word, java.util.function.BooleanSupplier found) {
        box().setText(word);
        activity.findViewById(R.id.searchButton).performClick();
        settle(found);
        // The screen clears its empty text half a second after a search.
        settle();
    }

    private void clickChild(String group, int child) {
        AppTestSupport.clickChild(list(), group, child);
    }

    private View currentPage() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Right after a click the pager may have no children yet, and the loop below would then
        // find nothing and throw.
        settle(() -> pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps the pages next to the current one as children too; the current page
            // is the one whose left edge equals the scroll offset. With pages 400 px wide and the
            // second page selected, scrollX 400 matches the child at left 400.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aWordShowsEachSegmentWithResultsAndItsCount() {
        openSearch();
        // The session filters are hidden while search is shown; the check after Back expects them
        // visible again.
        assertEquals(View.GONE, activity.findViewById(R.id.sessionFiltersContainer).getVisibility());
        search("app", java.util.Arrays.asList("Conference (2)", "Exhibition (1)"));
        search("zzz", new ArrayList<String>());
        // An empty group list alone does not prove the empty view has switched to "No result", so
        // the test waits for the text itself.
        settle(() -> emptyText().equals("No result"));

        box().setText("");
        // The prompt is asserted at once, with no settle, so the screen must restore it while it
        // handles the key-up of DEL on an empty box.
        box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_string), emptyText());

        activity.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sessionFiltersContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.blocks) != null);
    }

    @Test
    public void theKeyboardActionSearchesButNotForBlanks() {
        openSearch();
        // A box holding only spaces must be ignored by the keyboard's search action: no groups,
        // and the prompt stays.
        box().setText("   ");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(new ArrayList<String>(), groups());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_string), emptyText());

        box().setText("keynote");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard action must give the same result as the search button.
        settle(() -> groups().equals(java.util.Arrays.asList("Conference (2)")));
    }

    @Test
    public void aProtectedSegmentFindsNothingUntilItIsAuthenticated() {
        ConfgeniousPreferences preferences = ConfgeniousPreferences.getInstance(RuntimeEnvironment.getApplication());
        String[] segments = preferences.SEGEMENTED_CONTROLS_OVERVIEW;
        // A segment entry with a ":" suffix is protected. Exhibition stays out of the results
        // until the preference "Exhibitionauthenticated" is true, the key being the segment name
        // followed by "authenticated".
        preferences.SEGEMENTED_CONTROLS_OVERVIEW = new String[] {"conference", "Exhibition:secret"};
        try {
            openSearch();
            search("app", java.util.Arrays.asList("Conference (2)"));
            // The second settle and the repeated check make sure no Exhibition group arrives late.
            settle();
            assertEquals(java.util.Arrays.asList("Conference (2)"), groups());

            // commit writes at once, so the flag is stored before Back and the new search screen
            // that runs the second search.
            ConfgeniousPreferences.getSharedPreferences(activity).edit()
                    .putBoolean("Exhibitionauthenticated", true).commit();
            activity.onBackPressed();
            openSearch();
            search("app", java.util.Arrays.asList("Conference (2)", "Exhibition (1)"));
        } finally {
            preferences.SEGEMENTED_CONTROLS_OVERVIEW = segments;
        }
    }

    @Test
    public void protectedSegmentsDoNotMatchByDescriptionEither() {
        ConfgeniousPreferences preferences = ConfgeniousPreferences.getInstance(RuntimeEnvironment.getApplication());
        String[] segments = preferences.SEGEMENTED_CONTROLS_OVERVIEW;
        // All four segments are protected here, and descriptions are searched too.
        preferences.SEGEMENTED_CONTROLS_OVERVIEW = new String[] {"Conference:a", "Exhibition:b", "Documents:c", "Speakers:d"};
        preferences.SEARCH_IN_DESCRIPTIONS = true;
        try {
            openSearch();
            ContentValues about = new ContentValues();
            about.put("description", "Speaks on sensors.");
            // Gives person P1 a description containing "s", so a description match exists that the
            // protection must also hide.
            activity.getContentResolver().update(Person.PersonMetaData.CONTENT_URI, about, "uuid = ?", new String[] {"P1"});
            search("s", new ArrayList<String>());
            settle(() -> emptyText().equals("No result"));
            assertEquals(new ArrayList<String>(), groups());

            SharedPreferences.Editor authenticated = ConfgeniousPreferences.getSharedPreferences(activity).edit();
            for (String segment : java.util.Arrays.asList("Conference", "Exhibition", "Documents", "Speakers")) {
                authenticated.putBoolean(segment + "authenticated", true);
            }
            authenticated.commit();
            activity.onBackPressed();
            openSearch();
            // Speakers counts 2 here against 1 for the same word in
            // aBoothResultOpensTheBoothPages, where descriptions are not searched; the extra hit
            // is the description written above.
            search("s", java.util.Arrays.asList("Conference (7)", "Documents (1)", "Exhibition (2)", "Speakers (2)"));
        } finally {
            preferences.SEGEMENTED_CONTROLS_OVERVIEW = segments;
            preferences.SEARCH_IN_DESCRIPTIONS = false;
        }
    }

    @Test
    public void leavingRightAfterASearchDoesNotCrash() throws InterruptedException {
        openSearch();
        box().setText("app");
        activity.findViewById(R.id.searchButton).performClick();
        // The results arrive while the clock stands still, so the screen's delayed updates are still due.
        for (int i = 0; i < 100 && groups().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertEquals(java.util.Arrays.asList("Conference (2)", "Exhibition (1)"), groups());
        // Back is pressed while the delayed screen updates are still pending; settle then runs
        // them, and the test expects the blocks screen with no crash.
        activity.onBackPressed();
        settle();
        assertTrue(activity.findViewById(R.id.blocks) != null);
    }

    @Test
    public void aSessionResultOpensTheSessionsListAtThatRow() {
        openSearch();
        search("app", java.util.Arrays.asList("Conference (2)", "Exhibition (1)"));
        clickChild("Conference", 1);
        // Clicking the second Conference hit replaces the fragment container with a SessionsList
        // that shows both hits and selects row 1.
        SessionsList sessions = (SessionsList) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        settle(() -> sessions.getListAdapter() != null);
        ListView rows = sessions.getListView();
        assertEquals(2, rows.getCount());
        assertEquals(1, rows.getSelectedItemPosition());

        // A click at position 1 must open the session pager on that session, checked by its title.
        rows.performItemClick(null, 1, 0);
        settle();
        assertEquals("Testing Android apps", text(currentPage(), R.id.session_title));
    }

    @Test
    public void aBoothResultOpensTheBoothPages() {
        openSearch();
        // Without description search, "s" gives these counts; Exhibition child 1 is the second
        // booth found.
        search("s", java.util.Arrays.asList("Conference (7)", "Documents (1)", "Exhibition (2)", "Speakers (1)"));
        clickChild("Exhibition", 1);
        View page = currentPage();
        assertEquals("Sensor Works", text(page, R.id.booth_name));
        assertEquals("Hall A, stand 2", text(page, R.id.rowMiddle));
        assertEquals("Sensors for smart buildings.", text(page, R.id.booth_description));
    }

    @Test
    public void aSpeakerResultOpensThePersonPages() {
        openSearch();
        search("a", () -> groups().contains("Speakers (3)"));
        clickChild("Speakers", 1);
        View page = currentPage();
        assertEquals("Jonas Klein", text(page, R.id.person_name));
        assertEquals("CTO, Sensor Works", text(page, R.id.person_type));
    }

    @Test
    public void aDocumentResultIsDownloaded() {
        openSearch();
        search("programme", java.util.Arrays.asList("Documents (1)"));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Comparing the request count before and after the click shows the click added exactly one
        // download, and getRequest(before) picks that new request by index.
        int before = shadowOf(downloads).getRequestCount();
        clickChild("Documents", 0);
        assertEquals(before + 1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(before);
        assertEquals("http://localhost/documents/programme.pdf", shadowOf(request).getUri().toString());
        assertEquals("Conference programme", shadowOf(request).getTitle().toString());
    }
}
