/*
 * A stored feed element that is saved to and read from the documents table, and that exposes the
 * file value of its row.
 */
package com.meldavo.database;

import android.net.Uri;

public class Document extends CommonHolder {

    public static final class DocumentMetaData {
        public static final Uri CONTENT_URI = ConfGeniusProvider.contentUri("documents");
    }

    @Override
    protected Uri getContentUri() {
        return DocumentMetaData.CONTENT_URI;
    }

    public String getFile() {
        return getValue("file");
    }
}
