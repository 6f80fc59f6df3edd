/*
 * Gives the application a factory for new Localytics analytics sessions, built from the key string
 * in the app's resources.
 */
package com.meldavo;

import android.app.Application;

import com.localytics.android.LocalyticsSession;

public class ConfGeniusApplication extends Application {

    public LocalyticsSession newAnalyticsSession() {
        return new LocalyticsSession(this, getString(R.string.configLocalyticsKeys));
    }
}
