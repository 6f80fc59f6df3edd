/*
 * Shares the row separator between the app's cursor adapters. getView lets SimpleCursorAdapter
 * build the row and then passes it to the static showSeparator, which the other adapters also
 * call. Each position is treated as its own section, and subclasses provide the section headers
 * through getCategoryString.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.meldavo.R;

/**
 * A cursor adapter whose rows show the list's own divider as their separator, and which indexes
 * its rows by category.
 */
public abstract class CustomSimpleCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
    private final Drawable listSeperator;

    public CustomSimpleCursorAdapter(Context context, int layout, Cursor c, int flags, Drawable listSeperator) {
        // The empty from and to arrays mean SimpleCursorAdapter maps no columns to views for this
        // adapter.
        super(context, layout, c, new String[] {}, new int[] {}, flags);
        this.listSeperator = listSeperator;
    }

    /** The header text of a section. */
    public abstract String getCategoryString(int section);

    @Override
    public int getSectionForPosition(int position) {
        // Each row is its own section, so for example position 7 maps to section 7.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showSeparator(super.getView(position, convertView, parent), listSeperator);
    }

    /** Shows the list's divider in the row's separator view. */
    static View showSeparator(View row, Drawable listSeperator) {
        if (listSeperator != null) {
            // Each row gets a new Drawable built from the divider's constant state, so one
            // Drawable instance is never attached to several views at once. The row layout must
            // contain R.id.separator.
            row.findViewById(R.id.separator).setBackgroundDrawable(listSeperator.getConstantState().newDrawable());
        }
        return row;
    }
}
