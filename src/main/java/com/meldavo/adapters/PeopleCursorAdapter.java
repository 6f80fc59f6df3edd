/*
 * Shows people rows by mapping full_name and position onto the row's title and bottom text views,
 * and applies the list divider through CustomSimpleCursorAdapter.showSeparator after the row is
 * bound.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.R;

/**
 * Rows of people: full name and position. The flags mirror SessionsCursorAdapter's constructor;
 * every caller turns them off, so the rows have no headers and no arrow.
 */
public class PeopleCursorAdapter extends SimpleCursorAdapter {
    private final Drawable listSeperator;

    public PeopleCursorAdapter(Context context, int layout, Cursor c, boolean showAnchors, Drawable listSeperator, boolean showDetailDisclosure) {
        // full_name is read as stored in the people table; the adapter builds no name from
        // first_name and last_name.
        super(context, layout, c, new String[] {"full_name", "position"}, new int[] {R.id.title, R.id.rowBottom}, 0);
        this.listSeperator = listSeperator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return CustomSimpleCursorAdapter.showSeparator(super.getView(position, convertView, parent), listSeperator);
    }
}
