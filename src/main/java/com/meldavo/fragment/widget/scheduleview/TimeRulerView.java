/*
 * Maps times of day to pixel offsets along a schedule's time axis and can draw an hour ruler along
 * it. The span runs from mStartHour to mEndHour, which setTimePeriod sets. Each hour takes a fixed
 * pixel size from dimension resources, chosen by the same orientation preference BlocksLayout
 * reads. getTimeOffset turns a time into minutes past the start hour and scales it by pixels per
 * minute. Hour dividers and labels are painted only while drawRuler is set, and the same flag
 * decides whether getHeaderWidth reports a header size.
 */
package com.meldavo.fragment.widget.scheduleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.meldavo.ConfgeniousPreferences;
import com.meldavo.R;
import com.meldavo.utils.Utils;

public class TimeRulerView extends View {
    
    private int mHourWidth = 70;
    private int mHourHeight = 60;
    private float mLabelTextSize = 20.0f;
    private int mLabelColor = Color.BLACK;
    private int mDividerColor = getResources().getColor(android.R.color.darker_gray);
    private int mStartHour = 7;
    private int mEndHour = 24;
    private Paint mDividerPaint = new Paint();
    private Paint mLabelPaint = new Paint();
    /**
     * Pixels per minute along the time axis: the hour size divided by 60, so a 120 px hour gives
     * 2.0.
     */
    private float minuteLength;
    private boolean showLocationsOnYAxis;
    private boolean drawRuler;
    
    private Typeface typeFace;

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TimeRulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        showLocationsOnYAxis = ConfgeniousPreferences.getInstance(context).SHOW_LOCATION_ON_Y_AXIS;

        mLabelTextSize = getResources().getInteger(R.integer.scheduleLabelTextSize);
        typeFace = Utils.decodeTypeFace(context, this.getResources().getString(R.string.primaryFont));


        if (!showLocationsOnYAxis) {
            mHourWidth = (int) getResources().getDimension(R.dimen.scheduleViewTimeXAxisWidth);
            mHourHeight = (int) getResources().getDimension(R.dimen.scheduleViewTimeXAxisHeight);
            minuteLength = mHourHeight / 60.0f;
        } else {
            mHourWidth = (int) getResources().getDimension(R.dimen.scheduleViewTimeYAxisWidth);
            mHourHeight = (int) getResources().getDimension(R.dimen.scheduleViewTimeYAxisHeight);
            minuteLength = mHourWidth / 60.0f;
        }
    }

    /**
     * Gets the offset in pixels along the time axis at which the given time appears.
     *
     * @param time in milliseconds
     * @return offset along the axis
     */
    public int getTimeOffset(final long time) {
        // Hour and minute are read in the default time zone, and seconds are ignored.
        Time timeObject = new Time();
        timeObject.set(time);
        final int startHour = mStartHour;

        // Start hour 7, time 9:30: (2 × 60) + 30 = 150 minutes, × 2.0 = offset 300. Times before
        // the start hour give negative offsets; midnight counts as hour 24, so a session that ends
        // with its day ends at the ruler's end.
        final int hour = (timeObject.hour == 0 && timeObject.minute == 0 && startHour > 0) ? 24 : timeObject.hour;
        final int minutes = ((hour - startHour) * 60) + timeObject.minute;
        // The cast truncates toward zero, so fractional pixel offsets are dropped.
        return (int) (minutes * minuteLength);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure content dimensions
        final int hours = mEndHour - mStartHour;
        
        final int desiredWidth;
        final int desiredHeight;

        if (!showLocationsOnYAxis) {
            desiredWidth = mHourWidth;
            desiredHeight = hours * mHourHeight;
        } else {
            desiredHeight = mHourHeight;
            desiredWidth = hours * mHourWidth;
        }

        // Measure container dimensions
        final int width = resolveSize(desiredWidth, widthMeasureSpec);
        final int height = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int hourSize;

        if (showLocationsOnYAxis) {
            hourSize = mHourWidth;
        } else {
            hourSize = mHourHeight;
        }

        // x and y pick the orientation: with time running down (x 0, y 1) each divider is a
        // horizontal line at offset top, and with time running across (x 1, y 0) it is a vertical
        // line at offset top.
        int x = 0;
        int y = 1;

        if (showLocationsOnYAxis) {
            x = 1;
            y = 0;
        }

        final Paint dividerPaint = mDividerPaint;
        dividerPaint.setColor(mDividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);

        final Paint labelPaint = mLabelPaint;
        labelPaint.setColor(mLabelColor);
        labelPaint.setTextSize(mLabelTextSize);
        labelPaint.setTypeface(typeFace);
        labelPaint.setAntiAlias(true);

        String timeString;

        int top;

        final int hours = mEndHour - mStartHour;
        for (int i = 0; i < hours; i++) {
            top = i * hourSize;

            if (drawRuler) {
                // Each divider runs hourSize pixels across the rail, starting at its edge.
                canvas.drawLine(x * top, y * top, (x * top) + (y * hourSize), (y * top) + (x * hourSize), dividerPaint);

                final int hour = mStartHour + i;
                // Hour 0 gets no label, and labels use the 24-hour number, for example 13:00.
                if (hour > 0) {
                    timeString = hour+":00";
                    canvas.drawText(timeString, 0, timeString.length(),
                            x * (top + 10) + ((y * mHourWidth) / 3),
                            y * (top + mLabelTextSize + 10) + (x * (hourSize + mLabelTextSize)) / 2, labelPaint);
                }
            }
        }
    }

    /**
     * Return width of the pixels that make up the ruler rail.
     */
    public int getHeaderWidth() {
        // Returns the hour size along the time axis when the ruler is drawn, so 2.0 px per minute
        // gives 120; otherwise 0.
        return (int) (drawRuler ? (minuteLength * 60.0f) : 0);
    }

    public void setDrawRuler(boolean b) {
        drawRuler = b;
    }

    public void setTimePeriod(int startHour, int endHour) {
        mStartHour = startHour;
        mEndHour = endHour;
        // New hours change the measured size, so a new layout pass is requested.
        requestLayout();
    }
}
