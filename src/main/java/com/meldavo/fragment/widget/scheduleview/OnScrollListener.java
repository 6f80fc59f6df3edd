/*
 * Receives the scrolled view so it can read the new offsets.
 */
package com.meldavo.fragment.widget.scheduleview;

import android.view.View;

/** Told of every scroll of an ObservableScrollView. */
public interface OnScrollListener {
    void onScrollChanged(View scrollView);
}
