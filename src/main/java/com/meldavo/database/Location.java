/*
 * A stored feed element that is saved to and read from the locations table, and that exposes the
 * lower_short value of its row.
 */
package com.meldavo.database;

import android.net.Uri;

public class Location extends CommonHolder {

    public static final class LocationMetaData {
        public static final Uri CONTENT_URI = ConfGeniusProvider.contentUri("locations");
    }

    @Override
    protected Uri getContentUri() {
        return LocationMetaData.CONTENT_URI;
    }

    /**
     * Null when the row has no lower_short value.
     */
    public String getLowerShort() {
        return getValue("lower_short");
    }
}
