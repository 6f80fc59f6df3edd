/*
 * Base class for the app's screens, holding the list divider that rows use as their separator. It
 * maps overview segment names to their string resources. Its static push replaces
 * fragmentContainer and adds the change to the back stack, which MainActivity watches to hide its
 * filter bar while any screen is stacked.
 */
package com.meldavo.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meldavo.R;

public class BaseFragment extends Fragment {
    /** The list's own divider, handed on to the row adapters as their separator. */
    protected Drawable listDrawable;

    /** The string resource that names a segment of the overview. */
    public int getSegmentType(String segment) {
        // The match ignores case, so "Exhibition" and "EXHIBITION" both give segment_exhibition;
        // any other name throws.
        if (segment.equalsIgnoreCase("conference")) {
            return R.string.segment_conference;
        } else if (segment.equalsIgnoreCase("exhibition")) {
            return R.string.segment_exhibition;
        } else if (segment.equalsIgnoreCase("documents")) {
            return R.string.segment_documents;
        } else if (segment.equalsIgnoreCase("speakers")) {
            return R.string.segment_speakers;
        }
        throw new IllegalArgumentException("Unknown segment " + segment);
    }

    /** Shows a screen on top of the current one; Back returns. */
    public static void push(FragmentActivity activity, Fragment fragment) {
        // addToBackStack(null) makes Back undo this replace and restore the previous fragment.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null).commit();
    }
}
