/*
 * A plain Button subclass with the two usual view constructors, for use from code and from
 * layouts.
 */
package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The app's button. */
public class MegButton extends Button {

    public MegButton(Context context) {
        super(context);
    }

    public MegButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
