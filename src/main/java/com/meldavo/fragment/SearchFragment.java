/*
 * Searches sessions, booths, documents and people for one piece of text and shows each set that
 * has results as a group in an expandable list. The search button, the editor action and the
 * broadcast receiver all go through showResult, which builds a LIKE condition, stores it in
 * searchQuery and restarts loaders 0 to 3. onCreateLoader turns each loader id into a CursorLoader
 * over one content URI, and onLoadFinished gives each cursor to that type's cursor adapter, then
 * adds or removes its group in MyGroupAdapter. Segments not yet authenticated are worked out
 * lazily when a loader is created, and forgotten in onPause. A child click re-runs the same
 * condition to open a detail screen or to download a document.
 */
package com.meldavo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.meldavo.ConfGeniusApplication;
import com.meldavo.ConfgeniousPreferences;
import com.meldavo.R;
import com.meldavo.adapters.DocumentsCursorAdapter;
import com.meldavo.adapters.ExhibitionCursorAdapter;
import com.meldavo.adapters.PeopleCursorAdapter;
import com.meldavo.adapters.SessionsCursorAdapter;
import com.meldavo.database.Booth;
import com.meldavo.database.Document;
import com.meldavo.database.Person;
import com.meldavo.database.Session;
import com.meldavo.fragment.adapter.BoothDetailCursorAdapter;
import com.meldavo.fragment.adapter.MultiCursorAdapter;
import com.meldavo.fragment.adapter.ViewPagerStateConverterAdapter;
import com.meldavo.fragment.list.DocumentsList;
import com.meldavo.fragment.list.SessionsList;
import com.meldavo.fragment.list.SpeakersList;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class SearchFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ExpandableListView.OnChildClickListener, View.OnClickListener, TextView.OnEditorActionListener,
        View.OnKeyListener {

    /**
     * Lower-cased names of the configured segments whose "authenticated" preference is false. Null
     * means onCreateLoader must rebuild the set from preferences before it builds a loader.
     */
    private HashSet<String> passwordEnabledSegment;
    public final static int DIALOG_TYPE = 10;
    public final static int DIALOG_TRACK = 11;

    /**
     * Holds the raw box text after onClick, and the built LIKE condition once showResult has run.
     */
    private String query;
    private EditText searchBox;
    /**
     * The condition that follows a column name, for example " like '%abc%'"; the loaders and
     * onChildClick reuse it.
     */
    private String searchQuery;
    private ConfGeniusApplication app;
    private LocalyticsSession analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_invoke, null);
        app = (ConfGeniusApplication) getActivity().getApplication();
        // Each new view opens a new analytics session and tags the screen with the class's simple
        // name.
        analytics = app.newAnalyticsSession();
        analytics.tagScreen(getClass().getSimpleName());
        return v;
    }

    /**
     * Needs the inflated view, so it runs from onActivityCreated and not from onCreateView.
     */
    public void initViews() {
        getView().findViewById(R.id.searchButton).setOnClickListener(this);
        searchBox = (EditText) getView().findViewById(R.id.searchEditBox);
        searchBox.setOnEditorActionListener(this);
        searchBox.setOnKeyListener(this);
    }

    /**
     * Any broadcast that reaches this receiver reruns the search with the text currently in the
     * box.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showResult();
        }
    };

    /**
     * Called for every search. Hiding the keyboard is posted to run after the current event, and
     * the search starts at once. The text O'Neil becomes " like '%O''Neil%'".
     */
    public void showResult() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            }
        });
        // escape single quotes so the search text stays inside the SQL literal
        query = " like '%" + searchBox.getText().toString().replace("'", "''") + "%'";
        performSearch(query);
        // Clears the empty-view text half a second after starting, while results are still
        // loading, unless the screen is gone by then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Without this check a delayed run after the view is destroyed would call
                // findViewById on null.
                if (getView() == null) {
                    return;
                }
                TextView emptyText = (TextView) getView().findViewById(android.R.id.empty);
                emptyText.setText(null);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // The text is not trimmed here, so a box of only spaces still searches, whereas
        // onEditorAction ignores it.
        query = searchBox.getText().toString();
        if (query != null && query.length() > 0) {
            showResult();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (searchBox.getText() != null && searchBox.getText().toString().trim().length() > 0) {
            showResult();
        }
        // Returns true so the editor action counts as handled, whether or not a search ran.
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // When a key is released and the box is empty, the hint goes back into the empty view and
        // a new, empty MyGroupAdapter replaces the results. mAdapter keeps its groups and is
        // attached again by the next performSearch.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP
                && (searchBox.getText() == null || searchBox.getText().toString().length() == 0)) {
            TextView t = (TextView) getView().findViewById(android.R.id.empty);
            t.setText(R.string.search_string);
            ((ExpandableListView) getView().findViewById(android.R.id.list)).setAdapter(new MyGroupAdapter());
        }
        // Returns false so the EditText still handles the key itself.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        mAdapter = new MyGroupAdapter();
        // Ids 0 to 3 match the cases in onCreateLoader and onLoadFinished. searchQuery is still
        // null here, so each first loader uses the '---' placeholder condition.
        for (int i=0 ;i<4;i++) {
            getLoaderManager().initLoader(i, null, this);
        }

        // The list's divider is kept in listDrawable and passed to each cursor adapter that
        // onLoadFinished creates.
        listDrawable = ((ExpandableListView) getView().findViewById(android.R.id.list)).getDivider();
        ((ExpandableListView) getView().findViewById(android.R.id.list)).setAdapter(mAdapter);
        ((ExpandableListView) getView().findViewById(android.R.id.list))
                .setOnCreateContextMenuListener(this);
        ((ExpandableListView) getView().findViewById(android.R.id.list))
                .setEmptyView(getView().findViewById(android.R.id.empty));
        ((ExpandableListView) getView().findViewById(android.R.id.list)).setOnChildClickListener(this);
    }

    public void performSearch(String query) {
        // Reset so onLoadFinished can count the load callbacks that belong to this search.
        loadCount = 0;
        ((ExpandableListView) getView().findViewById(android.R.id.list)).setAdapter(mAdapter);
        searchQuery = query;
        try {
            for (int i=0;i<4;i++) {
                // restartLoader drops each running loader and calls onCreateLoader again, which
                // reads the new searchQuery.
                getLoaderManager().restartLoader(i, null, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The authentication flags may change while the screen is away, so the next loader
        // creation reads them again.
        passwordEnabledSegment = null;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Before any search, the condition matches only the literal '---', which keeps the first
        // loads of onActivityCreated narrow.
        if (searchQuery == null) {
            searchQuery = " = '---'";
        }
        if (passwordEnabledSegment == null) {
            String[] segments = ConfgeniousPreferences.getInstance(getActivity()).SEGEMENTED_CONTROLS_OVERVIEW;
            passwordEnabledSegment = new HashSet<>();
            for (String s: segments) {
                // Only entries that split on ':' into exactly two parts count. The first part goes
                // through getSegmentType to a string resource, and that text plus "authenticated"
                // is the preference key. A missing key reads as false, so that segment counts as
                // locked.
                String[] values = s.split(":");
                if (values.length == 2
                        && !ConfgeniousPreferences
                        .getSharedPreferences(getActivity())
                        .getBoolean(getString(getSegmentType(values[0])) + "authenticated", false)) {
                    passwordEnabledSegment.add(values[0].toLowerCase());
                }
            }
        }
        String descriptionSearch = "";
        if (ConfgeniousPreferences.getInstance(getActivity()).SEARCH_IN_DESCRIPTIONS) {
            // With searchQuery " like '%ab%'", sessions get "description like '%ab%' or title like
            // '%ab%'". The trailing " or " needs a column and condition after it, which each
            // branch adds.
            descriptionSearch = "description" + searchQuery + " or ";
        }
        switch (id) {
            case 0:
                // A segment that is not authenticated still gets a loader, but its title condition
                // is the '---' literal instead of the search text, and no description is searched.
                if (passwordEnabledSegment.contains("conference")) {
                    return new CursorLoader(getActivity(),
                            Session.SessionMetaData.CONTENT_URI, null, "title='---'", null, null);
                }
                return new CursorLoader(getActivity(),
                        Session.SessionMetaData.CONTENT_URI, null, descriptionSearch + "title"
                        + searchQuery, null, Session.getOrderBy(getActivity()
                        .getApplicationContext()));
            case 1:
                if (passwordEnabledSegment.contains("exhibition")) {
                    return new CursorLoader(getActivity(),
                            Booth.BoothMetaData.CONTENT_URI, null, "title='---'",
                            null, null);
                }
                return new CursorLoader(getActivity(),
                        Booth.BoothMetaData.CONTENT_URI, null, descriptionSearch + "title" + searchQuery, null,
                        Booth.SORT_ORDER);
            case 2:
                if (passwordEnabledSegment.contains("documents")) {
                    return new CursorLoader(getActivity(),
                            Document.DocumentMetaData.CONTENT_URI, null, "title='---'", null,
                            null);
                }
                // The documents query never adds descriptionSearch, so only titles are matched
                // even when description search is on.
                return new CursorLoader(getActivity(),
                        Document.DocumentMetaData.CONTENT_URI, null, "title" + searchQuery, null,
                        "upper(title) ASC");
            case 3:
                if (passwordEnabledSegment.contains("speakers")) {
                    return new CursorLoader(getActivity(),
                            Person.PersonMetaData.CONTENT_URI, null, "full_name='---'", null,
                            null);
                }
                return new CursorLoader(getActivity(),
                        Person.PersonMetaData.CONTENT_URI, null, descriptionSearch  + "full_name" +
                        searchQuery, null, "upper(last_name) ASC, upper(first_name) ASC ");
            default:
                return null;
        }
    }

    private SessionsCursorAdapter sessionAdapter;
    private ExhibitionCursorAdapter exhibitionAdapter;
    private DocumentsCursorAdapter documentAdapter;
    private PeopleCursorAdapter peopleAdapter;
    private MyGroupAdapter mAdapter;
    /**
     * Counts onLoadFinished calls since the last performSearch. The initial loads also add to it,
     * because it starts at 0.
     */
    int loadCount = 0;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        String group = null;
        // Raised before the switch, so a callback with an unknown id still counts.
        loadCount++;
        switch (loader.getId()) {
            case 0:
                // Each type builds its adapter once and reuses it. changeCursor swaps in the new
                // cursor and closes the old one. A null or empty cursor removes that type's group.
                if (cursor != null && cursor.getCount() > 0) {
                    if (sessionAdapter == null) {
                        sessionAdapter = new SessionsCursorAdapter(getActivity(),
                                R.layout.session_cursor_list_item, null, false, listDrawable, false,
                                false, false);
                    }
                    sessionAdapter.changeCursor(cursor);
                    group = getString(R.string.segment_conference);
                    // Group positions follow the order in which groups are added, which depends on
                    // which loader finished first, not on the loader id.
                    int index = mAdapter.addGroup(group, sessionAdapter);
                    if (((ExpandableListView) getView().findViewById(android.R.id.list)).getCount() > index) {
                        ((ExpandableListView) getView().findViewById(android.R.id.list)).expandGroup(index);
                    }
                } else {
                    group = getString(R.string.segment_conference);
                    mAdapter.removeGroup(group);
                }
                break;
            case 1:
                if (cursor != null && cursor.getCount() > 0) {
                    if (exhibitionAdapter == null) {
                        exhibitionAdapter = new ExhibitionCursorAdapter(getActivity(),
                                R.layout.document_booth_cursor_list_item, cursor, false, false, null,
                                listDrawable);
                    }
                    exhibitionAdapter.changeCursor(cursor);
                    group = getString(R.string.segment_exhibition);
                    int index = mAdapter.addGroup(group, exhibitionAdapter);
                    if (((ExpandableListView) getView().findViewById(android.R.id.list)).getCount() > index) {
                        ((ExpandableListView) getView().findViewById(android.R.id.list)).expandGroup(index);
                    }
                } else {
                    group = getString(R.string.segment_exhibition);
                    mAdapter.removeGroup(group);
                }
                break;
            case 2:
                if (cursor != null && cursor.getCount() > 0) {
                    if (documentAdapter == null) {
                        documentAdapter = new DocumentsCursorAdapter(getActivity(),
                                R.layout.document_booth_cursor_list_item, null, false, listDrawable);
                    }
                    documentAdapter.changeCursor(cursor);
                    group = getString(R.string.segment_documents);
                    int index = mAdapter.addGroup(group, documentAdapter);
                    if (((ExpandableListView) getView().findViewById(android.R.id.list)).getCount() > index) {
                        ((ExpandableListView) getView().findViewById(android.R.id.list)).expandGroup(index);
                    }
                } else {
                    group = getString(R.string.segment_documents);
                    mAdapter.removeGroup(group);
                }
                break;
            case 3:
                if (cursor != null && cursor.getCount() > 0) {
                    if (peopleAdapter == null) {
                        peopleAdapter = new PeopleCursorAdapter(getActivity(),
                                R.layout.document_booth_cursor_list_item, null, false, listDrawable,
                                false);
                    }
                    peopleAdapter.changeCursor(cursor);
                    group = getString(R.string.segment_speakers);
                    int index = mAdapter.addGroup(group, peopleAdapter);
                    if (((ExpandableListView) getView().findViewById(android.R.id.list)).getCount() > index) {
                        ((ExpandableListView) getView().findViewById(android.R.id.list)).expandGroup(index);
                    }
                } else {
                    group = getString(R.string.segment_speakers);
                    mAdapter.removeGroup(group);
                }
                break;
            default:
                return;
        }
        // On exactly the second callback of a real search (not the '---' placeholder), the
        // no-results message is set after 500 ms. It can be seen only while the list is empty,
        // because that TextView is the list's empty view.
        if (this.loadCount ==  2
                && searchQuery != null
                && searchQuery.length() > 0
                && !searchQuery.equals(" = '---'")) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Nothing to show once the screen has been left.
                    if (getView() == null) {
                        return;
                    }
                    // Looked up through the activity rather than through the fragment's view.
                    TextView text = (TextView) getActivity().findViewById(android.R.id.empty);
                    text.setText(R.string.empty_search_text);
                }
            }, 500);
        }
    }

    /**
     * Nothing is released here, so each adapter keeps the cursor it was last given.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        String descriptionSearch = "";
        if (ConfgeniousPreferences.getInstance(getActivity()).SEARCH_IN_DESCRIPTIONS) {
            descriptionSearch = "description" + searchQuery + " or ";
        }
        // The group's adapter type decides which screen opens, because group positions are not
        // fixed per type.
        SimpleCursorAdapter cursorAdapter = ((MyGroupAdapter) parent.getExpandableListAdapter())
                .getGroupAdapter(groupPosition);
        if (cursorAdapter instanceof SessionsCursorAdapter) {
            // The pushed sessions list gets the same condition loader 0 used and the clicked child
            // position.
            SessionsList.pushNewListFragment(getActivity(), descriptionSearch + "title"
                    + searchQuery, childPosition);

        } else if (cursorAdapter instanceof ExhibitionCursorAdapter) {
            // Runs the same condition and sort order as loader 1's search branch, so childPosition
            // points at the same booth row in this new cursor.
            Cursor normalCursor = getActivity().managedQuery(Booth.BoothMetaData.CONTENT_URI, null,
                    descriptionSearch + "title" + searchQuery, null, Booth.SORT_ORDER);
            MultiCursorAdapter adapter = new BoothDetailCursorAdapter(getActivity());
            adapter.addCursor(normalCursor);
            ViewPagerStateConverterAdapter.pushNewConverterAdapter(getActivity(), adapter, childPosition);
        } else if (cursorAdapter instanceof DocumentsCursorAdapter) {
            Document doc = new Document();
            // getItem returns the adapter's cursor moved to the child row, and setValues reads the
            // document from it.
            doc.setValues((Cursor) cursorAdapter.getItem(childPosition));
            DocumentsList.downloadDocument(getActivity(), doc);
        } else if (cursorAdapter instanceof PeopleCursorAdapter) {
            // Repeats loader 3's search condition and name ordering, so the position clicked
            // matches the same person in the new cursor.
            Cursor normalCursor = getActivity().managedQuery(Person.PersonMetaData.CONTENT_URI, null,
                    descriptionSearch + "full_name" + searchQuery, null,
                    "upper(last_name) ASC, upper(first_name) ASC ");
            SpeakersList.pushNewPersonDetailList(getActivity(), normalCursor, childPosition);
        }
        // Always returns true, so the list takes no default action for the click.
        return true;
    }

    /**
     * Keeps group titles in groupVector in the order they are added, and maps each title to its
     * cursor adapter in childTable. Both must change together, because every child call looks a
     * title up by position and then finds its adapter.
     */
    public static class MyGroupAdapter extends BaseExpandableListAdapter {
        private Hashtable<String, SimpleCursorAdapter> childTable = new Hashtable<String, SimpleCursorAdapter>();
        private Vector<String> groupVector = new Vector<String>();

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childTable.get(groupVector.get(groupPosition)).getItem(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Joins the digits of both positions, so group 1, child 23 gives "123", which is then
            // parsed as 123.
            return Integer.parseInt(groupPosition + "" + childPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            // Passes no convertView, so the cursor adapter builds a new row view on each call.
            return childTable.get(groupVector.get(groupPosition)).getView(childPosition, null,
                    null);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childTable.get(groupVector.get(groupPosition)).getCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupVector.get(groupPosition);
        }

        public SimpleCursorAdapter getGroupAdapter(int position) {
            return childTable.get(getGroup(position));
        }

        @Override
        public int getGroupCount() {
            return groupVector.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            // The header reads the group title and then its row count in parentheses, for example
            // "Title (4)".
            View v = View.inflate(parent.getContext(), R.layout.list_category_expandable, null);
            v.setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition)
                    + " (" + childTable.get(groupVector.get(groupPosition)).getCount() + ")");
            return v;
        }

        @Override
        public boolean hasStableIds() {
            // The ids come from positions, and positions shift when groups are added or removed,
            // so they are reported as not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * When the title already exists, its position and its first adapter stay as they were, and
         * the adapter passed in is only notified. Both the adapter and the group list are always
         * notified, and the group's current index is returned.
         */
        public int addGroup(String group, SimpleCursorAdapter childAdapter) {
            if (!groupVector.contains(group)) {
                groupVector.add(group);
                childTable.put(group, childAdapter);
            }
            childAdapter.notifyDataSetChanged();
            notifyDataSetChanged();
            return groupVector.indexOf(group);
        }

        /**
         * Removing a title that is absent changes nothing, but the list is still notified.
         */
        public void removeGroup(String group) {
            groupVector.remove(group);
            childTable.remove(group);
            notifyDataSetChanged();
        }
    }

}
