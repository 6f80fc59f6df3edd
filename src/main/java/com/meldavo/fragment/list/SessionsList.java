/*
 * Lists the sessions that match a selection string, loaded by a cursor loader in the sessions'
 * usual order. The first load builds the list adapter and scrolls to the start row; later loads
 * only swap the cursor. A click runs the same query again and opens the detail pager at the
 * clicked row.
 */
package com.meldavo.fragment.list;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.meldavo.R;
import com.meldavo.adapters.SessionsCursorAdapter;
import com.meldavo.database.Session;
import com.meldavo.fragment.BaseFragment;
import com.meldavo.fragment.adapter.MultiCursorAdapter;
import com.meldavo.fragment.adapter.SessionDetailCursorAdapter;
import com.meldavo.fragment.adapter.ViewPagerStateConverterAdapter;

/** The sessions that a selection matches, opened at one row; a row opens the detail pages. */
public class SessionsList extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private SessionsCursorAdapter adapter;

    public static void pushNewListFragment(FragmentActivity activity, String selection, int position) {
        SessionsList list = new SessionsList();
        Bundle args = new Bundle();
        // Both values are kept in the arguments, so they survive the fragment being recreated and
        // every later load can read them.
        args.putString("selection", selection);
        args.putInt("position", position);
        list.setArguments(args);
        BaseFragment.push(activity, list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0; the loader calls back into this fragment to create it, deliver results and
        // reset.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // There are no selection arguments, so the selection string must hold its own values.
        return new CursorLoader(getActivity(), Session.SessionMetaData.CONTENT_URI, null,
                getArguments().getString("selection"), null, Session.getOrderBy(getActivity()));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (adapter == null) {
            adapter = new SessionsCursorAdapter(getActivity(), R.layout.session_cursor_list_item, cursor,
                    getListView().getDivider());
            setListAdapter(adapter);
            // Only the first delivery sets the start row, so a reload keeps the list where the
            // user has scrolled.
            setSelection(getArguments().getInt("position"));
        } else {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        MultiCursorAdapter details = new SessionDetailCursorAdapter(getActivity());
        // The query uses the same selection and order as the list, so list position n is page n in
        // the pager.
        details.addCursor(getActivity().managedQuery(Session.SessionMetaData.CONTENT_URI, null,
                getArguments().getString("selection"), null, Session.getOrderBy(getActivity())));
        ViewPagerStateConverterAdapter.pushNewConverterAdapter(getActivity(), details, position);
    }
}
