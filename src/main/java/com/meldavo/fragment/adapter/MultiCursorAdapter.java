/*
 * Joins several cursors into one run of positions and builds one filled view for any position in
 * that run. Counting and lookup both walk the cursors in the order they were added, so a position
 * means the same row in both.
 */
package com.meldavo.fragment.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Vector;

/**
 * Pages over the rows of its cursors in order: one view a row, in the given layout, with each
 * column of {@code from} shown in the text view of the same place in {@code to}.
 */
public class MultiCursorAdapter {
    protected final Context context;
    private final int layout;
    private final String[] from;
    private final int[] to;
    /**
     * Positions run through these cursors in adding order, so adding a cursor shifts no position
     * before its rows.
     */
    private final Vector<Cursor> cursors = new Vector<Cursor>();

    public MultiCursorAdapter(Context context, int layout, String[] from, int[] to) {
        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    public void addCursor(Cursor cursor) {
        cursors.add(cursor);
    }

    public int getCount() {
        int count = 0;
        for (Cursor cursor : cursors) {
            count += cursor.getCount();
        }
        return count;
    }

    /** The cursor that holds the row at that position, moved to it. */
    public Cursor getCursor(int position) {
        // Subtracts each cursor's row count until the position falls inside one. With cursors of 3
        // and 5 rows, position 4 becomes row 1 of the second cursor, and position 8 runs past both
        // and throws.
        for (Cursor cursor : cursors) {
            if (position < cursor.getCount()) {
                // This moves the cursor itself, so a later call for another position moves it
                // again; read the row before asking for another.
                cursor.moveToPosition(position);
                return cursor;
            }
            position -= cursor.getCount();
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    public View getView(int position, ViewGroup parent) {
        // A new view is inflated on every call; no earlier view is reused.
        View view = View.inflate(context, layout, null);
        Cursor cursor = getCursor(position);
        for (int i = 0; i < from.length; i++) {
            ((TextView) view.findViewById(to[i])).setText(cursor.getString(cursor.getColumnIndex(from[i])));
        }
        return view;
    }
}
