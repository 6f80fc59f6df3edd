/*
 * Runs store-wide steps that an import follows with. updateDocuments reads every stored document
 * and passes each one to DocumentsList.downloadDocument, but only when the resources turn
 * automatic loading on. setRecommendations reads every stored event and turns its three tip lists
 * into updates of the recommended column of sessions, booths and documents. Both read the store
 * through the ContentResolver and do not use the Event they are called on.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.R;
import com.meldavo.fragment.list.DocumentsList;

public class Event extends CommonHolder {

    public static final class EventsMetaData {
        public static final Uri CONTENT_URI = ConfGeniusProvider.contentUri("events");
    }

    @Override
    protected Uri getContentUri() {
        return EventsMetaData.CONTENT_URI;
    }

    /** Hands each stored document to the download where the app is configured to load them. */
    public void updateDocuments(Context context) {
        // When the resource flag is off, no document is queried or downloaded.
        if (!context.getResources().getBoolean(R.bool.configAutoLoadDocuments)) {
            return;
        }
        Cursor cursor = context.getContentResolver().query(Document.DocumentMetaData.CONTENT_URI, null, null,
                null, null);
        while (cursor.moveToNext()) {
            Document document = new Document();
            document.setValues(cursor);
            DocumentsList.downloadDocument(context, document);
        }
        cursor.close();
    }

    /** Marks the sessions, booths and documents that the stored events list as tips. */
    public void setRecommendations(Context context) {
        // Every event row is handled, so tips from several events add up.
        Cursor cursor = context.getContentResolver().query(EventsMetaData.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            Event event = new Event();
            event.setValues(cursor);
            recommend(context, Session.SessionMetaData.CONTENT_URI, event.getValue("session_tips"));
            recommend(context, Booth.BoothMetaData.CONTENT_URI, event.getValue("booth_tips"));
            recommend(context, Document.DocumentMetaData.CONTENT_URI, event.getValue("document_tips"));
        }
        cursor.close();
    }

    private static void recommend(Context context, Uri uri, String uuids) {
        // Null or empty lists leave the table untouched.
        if (TextUtils.isEmpty(uuids)) {
            return;
        }
        ContentValues cv = new ContentValues();
        // The column has text affinity, so the integer 1 is stored as "1".
        cv.put("recommended", 1);
        // For example, "s1, s2" marks the rows with uuid s1 and s2; an unknown uuid updates
        // nothing and raises no error.
        for (String uuid : uuids.split(",")) {
            context.getContentResolver().update(uri, cv, "uuid=?", new String[] {uuid.trim()});
        }
    }
}
