/*
 * Builds booth detail pages on the generic row-per-page adapter, using the booth layout.
 */
package com.meldavo.fragment.adapter;

import android.content.Context;

import com.meldavo.R;

/** One page per booth: name, location, description. */
public class BoothDetailCursorAdapter extends MultiCursorAdapter {

    public BoothDetailCursorAdapter(Context context) {
        // Columns and views pair by place, so title, location and description fill the three views
        // in that order.
        super(context, R.layout.booth_detail_view, new String[] {"title", "location", "description"},
                new int[] {R.id.booth_name, R.id.rowMiddle, R.id.booth_description});
    }
}
