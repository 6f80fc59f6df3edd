/*
 * Starts the download of a document's file through Android's download manager.
 */
package com.meldavo.fragment.list;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.meldavo.database.Document;

public class DocumentsList {

    /** Hands the document's file to the system's download service, under its title. */
    public static void downloadDocument(Context context, Document document) {
        // The stored file value is parsed as the URI to fetch, and the title labels the download.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(document.getFile()));
        request.setTitle(document.getTitle());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
