package com.localytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Localytics analytics SDK, which no registry serves: it sends nothing and only
 * logs the screens that the app tags.
 */
public class LocalyticsSession {
    private final String key;

    public LocalyticsSession(Context context, String key) {
        this.key = key;
    }

    public void tagScreen(String screen) {
        Log.i("LocalyticsSession", key + ": screen " + screen);
    }
}
