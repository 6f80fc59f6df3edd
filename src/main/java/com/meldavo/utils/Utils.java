/*
 * Small view helpers: the attachment clip icon, and typefaces loaded from assets.
 */
package com.meldavo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.meldavo.R;

public class Utils {

    /** Shows the paper clip where there are attachments, and hides the view where there are none. */
    public static void attachmentIcon(ImageView view, boolean hasAttachments) {
        if (hasAttachments) {
            view.setImageResource(R.drawable.clip);
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the view takes no room when there is nothing
            // attached.
            view.setVisibility(View.GONE);
        }
    }

    /** The typeface of the font asset of that name. */
    public static Typeface decodeTypeFace(Context context, String fontName) {
        // The font name is a path inside the app's assets, and a new typeface is made on each
        // call.
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }
}
