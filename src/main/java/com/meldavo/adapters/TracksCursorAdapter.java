/*
 * Shows tracks from a cursor in a spinner with an extra "all tracks" entry at position 0: getCount
 * adds one, and each position above zero reads cursor row position - 1. The closed view shows the
 * single-line short title on the track color. The drop-down shows the full title plus any text
 * from the session count table set through setSessionCountTable, next to a rotated colored label.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.Track;
import com.meldavo.widget.TextRotated;

import java.util.Hashtable;

public class TracksCursorAdapter extends SimpleCursorAdapter {

    /**
     * Track uuid to text appended to the drop-down title; it is read without a null check, so it
     * must be set before drop-down rows for tracks are built.
     */
    private Hashtable<String, String> sessionCountTable;
    private Animation animation;

    public TracksCursorAdapter(Context context, Cursor c) {
        // Empty from and to mappings, since both view methods set every text and color themselves.
        super(context, R.layout.spinner_view, c, new String[] {}, new int[] {}, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Position 2 binds cursor row 1; position 0 has no row and is inflated fresh with a white
        // background and the all tracks label.
        if (position > 0) {
            view = super.getView(position - 1, convertView, parent);
            Track track = new Track((Cursor) getItem(position - 1), false);
            ((TextView) view.findViewById(android.R.id.text1)).setText(track.getShortTitleSingleLine());
            view.setBackgroundColor(track.getColorOrWhiteIfZero());
        } else {
            view = View.inflate(parent.getContext(), R.layout.spinner_view, null);
            ((TextView) view.findViewById(android.R.id.text1)).setText(R.string.all_tracks);
            view.setBackgroundColor(Color.WHITE);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Cursor row position - 1, as in getView; the "all tracks" entry takes the first row's view.
        View view = super.getDropDownView(Math.max(position - 1, 0), convertView, parent);

        if (position > 0) {
            Track track = new Track((Cursor) getItem(position - 1), false);
            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    track.getTitle()
                            + (sessionCountTable.containsKey(track.getUuid()) ? sessionCountTable.get(track.getUuid())
                            : ""));

            ((TextRotated) view.findViewById(R.id.trackColor)).setText(track.getShortTitle());
            view.findViewById(R.id.trackColor).setBackgroundColor(track.getColorOrWhiteIfZero());
        } else {
            ((TextView) view.findViewById(android.R.id.text1)).setText(R.string.all_tracks);
            ((TextRotated) view.findViewById(R.id.trackColor)).setText(null);
            // The reused first-row view gets a transparent strip and empty label so no track's
            // color or title shows on the all tracks entry.
            view.findViewById(R.id.trackColor).setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

    @SuppressWarnings("unused")
    private Animation getRotationAnimation() {
        if (animation == null) {
            animation = new RotateAnimation(0, 270, 0, 0);
            animation.setDuration(0);
            animation.setRepeatCount(0);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setFillAfter(true);
        }

        return animation;
    }

    public void setSessionCountTable(Hashtable<String, String> sessionCountTable) {
        this.sessionCountTable = sessionCountTable;
    }

    @Override
    public int getCount() {
        // One more than the cursor rows for the all tracks entry, so an empty cursor still gives
        // one entry.
        return super.getCount() + 1;
    }
}
