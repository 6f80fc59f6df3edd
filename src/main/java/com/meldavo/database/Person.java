/*
 * A stored feed element that is saved to and read from the people table through CommonHolder.
 */
package com.meldavo.database;

import android.net.Uri;

public class Person extends CommonHolder {

    public static final class PersonMetaData {
        public static final Uri CONTENT_URI = ConfGeniusProvider.contentUri("people");
    }

    @Override
    protected Uri getContentUri() {
        return PersonMetaData.CONTENT_URI;
    }
}
