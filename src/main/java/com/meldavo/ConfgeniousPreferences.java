/*
 * Holds the app configuration and gives access to its stored settings. getInstance builds one
 * shared object on first use, reading fixed flags and the overview segment names from the boolean
 * and string-array resources. The two static methods open private SharedPreferences files by name,
 * one for general settings and one for notes. Callers read the public fields after getInstance and
 * never reload them.
 */
package com.meldavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/** The app's configuration, read once from its resources, and its stored settings. */
public class ConfgeniousPreferences {
    /**
     * Set on the first getInstance call and kept for the life of the process, so the resources are
     * read only once.
     */
    private static ConfgeniousPreferences instance;

    public boolean SHOW_LOCATION_IN_LIST;
    public boolean SHOW_TRACKS_FILTER_SESSION;
    public boolean SHOW_LOCATION_ON_Y_AXIS;
    public boolean SEARCH_IN_DESCRIPTIONS;
    public String[] SEGEMENTED_CONTROLS_OVERVIEW;

    /**
     * Private, so the only way to build one is getInstance.
     */
    private ConfgeniousPreferences(Resources res) {
        SHOW_LOCATION_IN_LIST = res.getBoolean(R.bool.configShowLocationInList);
        SHOW_TRACKS_FILTER_SESSION = res.getBoolean(R.bool.configShowTrackFilterSession);
        SHOW_LOCATION_ON_Y_AXIS = res.getBoolean(R.bool.configShowLocationOnYAxis);
        SEARCH_IN_DESCRIPTIONS = res.getBoolean(R.bool.configSearchInDescriptions);
        SEGEMENTED_CONTROLS_OVERVIEW = res.getStringArray(R.array.configSegementsOverview);
    }

    /**
     * Synchronized so two threads calling it first cannot both see null and build two instances.
     */
    public static synchronized ConfgeniousPreferences getInstance(Context context) {
        if (instance == null) {
            // Uses the resources of whichever context arrives first; later contexts are ignored.
            instance = new ConfgeniousPreferences(context.getResources());
        }
        return instance;
    }

    /** The app's own settings: the import's "success" flag and the segments' authentication. */
    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app alone; every call with the same name
        // gives the same preferences.
        return context.getSharedPreferences("confgenius", Context.MODE_PRIVATE);
    }

    /** The notes: session uuid to note text. */
    public static SharedPreferences getNotesData(Context context) {
        return context.getSharedPreferences("notes", Context.MODE_PRIVATE);
    }
}
