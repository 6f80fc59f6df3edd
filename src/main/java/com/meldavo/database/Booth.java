/*
 * A stored feed element that is saved to and read from the booths table through CommonHolder.
 */
package com.meldavo.database;

import android.net.Uri;

public class Booth extends CommonHolder {
    /**
     * Wrapping title in upper sorts case-insensitively, so "apple" and "Apple" sit together.
     */
    public static final String SORT_ORDER = "upper(title) ASC";

    public static final class BoothMetaData {
        public static final Uri CONTENT_URI = ConfGeniusProvider.contentUri("booths");
    }

    @Override
    protected Uri getContentUri() {
        return BoothMetaData.CONTENT_URI;
    }
}
