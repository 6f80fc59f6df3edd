package com.google.android.apps.iosched.util;

import android.content.Context;

import java.util.TimeZone;

/**
 * Stand-in for the outside UIUtils, which no registry serves, written from its callers: the
 * event's time zone and the clock's current time.
 */
public class UIUtils {
    public static final TimeZone CONFERENCE_TIME_ZONE = TimeZone.getTimeZone("Europe/Berlin");

    public static long getCurrentTime(Context context) {
        return System.currentTimeMillis();
    }
}
