/*
 * A schedule block: a button showing one session's title, tinted with its track colour. It keeps
 * the session's id, start and end times and column so a schedule layout can place it. BlocksLayout
 * reads getStartTime, getEndTime and getColumn during layout. Callers can mark a block as standing
 * for several sessions that start together, which replaces its label.
 */
package com.meldavo.fragment.widget.scheduleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.google.android.apps.iosched.util.UIUtils;
import com.meldavo.R;
import com.meldavo.database.Session;
import com.meldavo.widget.MegButton;

import java.util.TimeZone;

public class BlockView extends MegButton {
    private static final int TIME_STRING_FLAGS =
                    DateUtils.FORMAT_SHOW_TIME |
                    DateUtils.FORMAT_SHOW_WEEKDAY |
                    DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_ABBREV_TIME |
                    DateUtils.FORMAT_ABBREV_WEEKDAY;

    private final String mBlockId;
    private final String mTitle;
    /**
     * Epoch milliseconds, turned into a position on the time axis by TimeRulerView.getTimeOffset.
     */
    private final long mStartTime;
    private final long mEndTime;
    /**
     * Zero-based slot across the location axis, which BlocksLayout multiplies by the location cell
     * size.
     */
    private final int mColumn;
    private final boolean mContainsStarred;
    private Session session;
    private boolean multipleSessionsAssociated;

    public BlockView(Context context, Session session, final int column) {
        super(context);

        this.mBlockId = session.getUuid();
        this.mTitle = session.getTitle();
        this.mStartTime = session.getStartTimeCalendar().getTimeInMillis();
        this.mEndTime = session.getEndTimeCalendar().getTimeInMillis();
        this.mContainsStarred = session.isMyPlan();
        this.session = session;
        this.mColumn = column;

        setText(mTitle);

        int color;

        // A missing track and a track colour of 0 both fall back to the primary colour.
        if(session.getTrackObject()!=null){
            color = session.getTrackObject().getColor();
            if(color==0){
                color = getResources().getColor(R.color.primary_color);
            }
        }else{
            color = getResources().getColor(R.color.primary_color);
        }

        final Resources res = context.getResources();
        final LayerDrawable layers =
                (LayerDrawable) res.getDrawable(R.drawable.btn_block);

        // SRC_ATOP paints the colour only where the base layer is opaque, so the layer keeps its
        // shape.
        layers.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // The second layer marks sessions in the user's plan
        layers.getDrawable(1).setAlpha(mContainsStarred ? 0xff : 0x00);

        setGravity(Gravity.CENTER);

        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP , getResources().getInteger(R.integer.blockViewTextSize));

        setBackgroundDrawable(layers);
    }

    public String getBlockId() {
        return mBlockId;
    }
    
    public String getBlockTimeString() {
        // Sets the default time zone for the whole process, not only for this call, so the date is
        // shown in the conference zone and later formatting that uses the default is affected too.
        TimeZone.setDefault(UIUtils.CONFERENCE_TIME_ZONE);
        return DateUtils.formatDateTime(this.getContext(), mStartTime, TIME_STRING_FLAGS);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public int getColumn() {
        return mColumn;
    }

    public Session getSession() {
        return session;
    }

    public void setAsMultipleSessionsAssociated(){
        // Only the first call changes the label, and mTitle still holds the session title.
        if(!multipleSessionsAssociated){
            multipleSessionsAssociated = true;
            setText("Multiple Sessions having same start time");
        }
    }

    public boolean isMultipleSessionsAssociated(){
        return multipleSessionsAssociated;
    }
}
