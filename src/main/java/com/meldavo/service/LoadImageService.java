/*
 * Serves bitmaps from a static table, with one background thread filling each miss. A hit returns
 * at once. A miss returns null now, and the bitmap arrives later as a message whose arg1 is the
 * position given to the call, so the caller can tell which item it was for.
 */
package com.meldavo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Loads images by URL in the background and keeps them. A loaded image is sent to the caller's
 * handler with what 102, the bitmap as obj and the URL under "url".
 */
public class LoadImageService {
    public static final int IMAGE_LOADED = 102;

    /**
     * Keyed by URL and only ever added to. Hashtable locks each call, so the reading threads can
     * put entries while callers get them.
     */
    private static final Hashtable<String, Bitmap> loaded = new Hashtable<String, Bitmap>();

    /** The image at once when it is loaded already; else null, and it is loaded in the background. */
    public static Bitmap loadImage(Context context, final String url, final Handler handler, final int position) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = loaded.get(url);
        if (bitmap == null) {
            // Every call that misses starts its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = read(url);
                    // A failed read or undecodable data gives null, and then no message is sent.
                    if (bitmap != null) {
                        loaded.put(url, bitmap);
                        Message message = handler.obtainMessage(IMAGE_LOADED, position, 0, bitmap);
                        Bundle data = new Bundle();
                        data.putString("url", url);
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
        return bitmap;
    }

    private static Bitmap read(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("LoadImageService", "cannot load " + url, e);
            return null;
        }
    }
}
