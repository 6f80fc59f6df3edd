/*
 * Shows document rows by mapping the title and description columns onto the row's title and bottom
 * text views, and applies the list divider through CustomSimpleCursorAdapter.showSeparator.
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
 * Rows of documents: title and description. The flag mirrors SessionsCursorAdapter's constructor;
 * every caller turns it off, so the rows have no headers.
 */
public class DocumentsCursorAdapter extends SimpleCursorAdapter {
    private final Drawable listSeperator;

    public DocumentsCursorAdapter(Context context, int layout, Cursor c, boolean showAnchors, Drawable listSeperator) {
        // Flags 0 means the adapter does not requery or observe the cursor itself; the layout must
        // have R.id.title and R.id.rowBottom.
        super(context, layout, c, new String[] {"title", "description"}, new int[] {R.id.title, R.id.rowBottom}, 0);
        this.listSeperator = listSeperator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is built and bound first, and only then is the separator set on it.
        return CustomSimpleCursorAdapter.showSeparator(super.getView(position, convertView, parent), listSeperator);
    }
}
