/*
 * Opens the person detail pager over a caller's cursor of people.
 */
package com.meldavo.fragment.list;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.meldavo.fragment.adapter.MultiCursorAdapter;
import com.meldavo.fragment.adapter.PersonDetailCursorAdapter;
import com.meldavo.fragment.adapter.ViewPagerStateConverterAdapter;

public class SpeakersList {

    /** Pushes the detail pages of the cursor's people, opened at that position. */
    public static void pushNewPersonDetailList(FragmentActivity activity, Cursor people, int position) {
        MultiCursorAdapter adapter = new PersonDetailCursorAdapter(activity);
        // The pager moves this cursor as it builds pages, and positions count the cursor's rows
        // from zero.
        adapter.addCursor(people);
        ViewPagerStateConverterAdapter.pushNewConverterAdapter(activity, adapter, position);
    }
}
