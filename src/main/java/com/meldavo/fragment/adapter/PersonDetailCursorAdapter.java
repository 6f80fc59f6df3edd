/*
 * Builds person detail pages on the generic row-per-page adapter, using the person layout.
 */
package com.meldavo.fragment.adapter;

import android.content.Context;

import com.meldavo.R;

/** One page per person: name, position, description. */
public class PersonDetailCursorAdapter extends MultiCursorAdapter {

    public PersonDetailCursorAdapter(Context context) {
        // Full name, position and description fill the three views in that order.
        super(context, R.layout.person_detail_view, new String[] {"full_name", "position", "description"},
                new int[] {R.id.person_name, R.id.person_type, R.id.person_description});
    }
}
