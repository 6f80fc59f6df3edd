/*
 * Lays out a schedule grid made of one TimeRulerView child that maps times to pixel offsets, a
 * marker child for the current time, and any number of BlockViews placed by their times and
 * column. A preference read at construction fixes the orientation: when off, time runs down and
 * locations run across; when on, time runs across and locations run down. Children with ids
 * blocks_ruler and blocks_now must be present. removeAllBlocks resets the children to these two,
 * addBlock inserts blocks between them, and measure and layout then size the grid from the column
 * count and the ruler.
 */
package com.meldavo.fragment.widget.scheduleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.iosched.util.UIUtils;
import com.meldavo.ConfgeniousPreferences;
import com.meldavo.R;

public class BlocksLayout extends ViewGroup {
    /**
     * Number of location slots the measured size allows for; a change through setColumns takes
     * effect at the next measure pass.
     */
    private int mColumns = 18;

    private TimeRulerView mRulerView;
    private View mNowView;

    private final boolean showLocationOnYAxis;

    private int locationHeight;
    private int locationWidth;
    private int timerWidth;
    private int timerHeight;
    private int timeRulerViewWidth;
    private int timeRulerViewHeight;

    public BlocksLayout(Context context) {
        this(context, null);
    }

    public BlocksLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlocksLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        showLocationOnYAxis = ConfgeniousPreferences.getInstance(context).SHOW_LOCATION_ON_Y_AXIS;

        // Location sizes set the spacing of block slots, and timer sizes set the ruler's laid-out
        // size when time runs across.
        if (!showLocationOnYAxis) {
            locationHeight = (int) getResources().getDimension(R.dimen.scheduleViewLocationYAxisHeight);
            locationWidth = (int) getResources().getDimension(R.dimen.scheduleViewLocationYAxisWidth);
            timerWidth = (int) getResources().getDimension(R.dimen.scheduleViewTimeXAxisWidth);
            timerHeight = (int) getResources().getDimension(R.dimen.scheduleViewTimeXAxisHeight);
        } else {
            locationHeight = (int) getResources().getDimension(R.dimen.scheduleViewLocationXAxisHeight);
            locationWidth = (int) getResources().getDimension(R.dimen.scheduleViewLocationXAxisWidth);
            timerWidth = (int) getResources().getDimension(R.dimen.scheduleViewTimeYAxisWidth);
            timerHeight = (int) getResources().getDimension(R.dimen.scheduleViewTimeYAxisHeight);
        }
    }

    /**
     * Looks up both required children on every call and switches the ruler's own drawing off, so
     * getHeaderWidth returns 0 afterwards.
     */
    private void ensureChildren() {
        mRulerView = (TimeRulerView) findViewById(R.id.blocks_ruler);
        mRulerView.setDrawRuler(false);

        if (mRulerView == null) {
            throw new IllegalStateException(
                    "Must include a R.id.blocks_ruler view.");
        }
        mRulerView.setDrawingCacheEnabled(true);

        mNowView = findViewById(R.id.blocks_now);
        if (mNowView == null) {
            throw new IllegalStateException(
                    "Must include a R.id.blocks_now view.");
        }
        mNowView.setDrawingCacheEnabled(true);
    }

    /**
     * Finds the ruler itself, so the period can be set before the first measure pass; the ruler
     * then requests a new layout.
     */
    public void setTimePeriod(int startHour, int endHour) {
        if (mRulerView == null) {
            mRulerView = (TimeRulerView) findViewById(R.id.blocks_ruler);
        }
        mRulerView.setTimePeriod(startHour, endHour);
    }

    public void removeAllBlocks() {
        ensureChildren();
        removeAllViews();
        addView(mRulerView);
        addView(mNowView);
    }

    public void addBlock(BlockView block) {
        block.setDrawingCacheEnabled(true);
        // Index 1 puts each block after the ruler and before the time marker, so the marker stays
        // last and is drawn above every block.
        addView(block, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureChildren();

        mRulerView.measure(widthMeasureSpec, heightMeasureSpec);
        mNowView.measure(widthMeasureSpec, heightMeasureSpec);

        timeRulerViewWidth = mRulerView.getMeasuredWidth();
        timeRulerViewHeight = mRulerView.getMeasuredHeight();

        final int desiredWidth;
        final int desiredHeight;

        // With time running down, 18 columns and a 120 px location width give a desired width of
        // 2160 and the ruler's height; resolveSize then fits each value to the parent's spec.
        if (!showLocationOnYAxis) {
            desiredWidth = mColumns * locationWidth;
            desiredHeight = timeRulerViewHeight;
        } else {
            desiredWidth = timeRulerViewWidth;
            desiredHeight = mColumns * locationHeight;
        }

        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureChildren();
        

        final TimeRulerView rulerView = mRulerView;
        final int headerWidth = rulerView.getHeaderWidth();
        
        int x = 1;
        int y = 0;

        int cellWidth = 1;
        int cellHeight = 1;
        // The x and y factors pick the ruler's bounds: the ruler's measured size when time runs
        // down, the timer cell size when it runs across.
        if (showLocationOnYAxis) {
            cellWidth = timerWidth;
            cellHeight = timerHeight;

            x = 0;
            y = 1;
        }

        rulerView.layout(0, 0, timeRulerViewWidth * x + cellWidth * y, timeRulerViewHeight * x + cellHeight * y);
        
        int childTop;
        int childLeft;
        int childRight;
        int childBottom;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) continue;

            // Lay out the block views.
            if (child instanceof BlockView) {
                final BlockView blockView = (BlockView)child;

                // Along the time axis a block spans from its start offset to its end offset, and
                // across the other axis it fills one location cell after the header width.
                if (!showLocationOnYAxis) {
                    childTop = rulerView.getTimeOffset(blockView.getStartTime());
                    childBottom = rulerView.getTimeOffset(blockView.getEndTime());

                    childLeft = headerWidth + (blockView.getColumn() * locationWidth);
                    childRight = childLeft + locationWidth;
                } else {
                    childTop = headerWidth + (blockView.getColumn() * locationHeight);
                    childBottom = childTop + locationHeight;

                    childLeft = rulerView.getTimeOffset(blockView.getStartTime());
                    childRight = rulerView.getTimeOffset(blockView.getEndTime());
                }

                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }

        final View nowView = mNowView;
        final long nowTime = UIUtils.getCurrentTime(this.getContext());

        // The marker's thickness comes from its measured height in both orientations, and it spans
        // the whole layout across the other axis; a time before the start hour gives a negative
        // offset.
        if (!showLocationOnYAxis) {
            childTop = rulerView.getTimeOffset(nowTime);
            childBottom = childTop + nowView.getMeasuredHeight();
            childLeft = 0;
            childRight = getWidth();
        } else {
            childLeft = rulerView.getTimeOffset(nowTime);
            childRight = childLeft + nowView.getMeasuredHeight();
            childTop = 0;
            childBottom = getHeight();
        }

        nowView.layout(childLeft, childTop, childRight, childBottom);
    }

    /**
     * Marker position along the time axis as of the last layout pass, not a fresh clock reading.
     */
    public int getNowViewOffset() {
        if (!showLocationOnYAxis) {
            return mNowView.getTop();
        } else {
            return mNowView.getLeft();
        }
    }

    public void setColumns(int cols) {
        mColumns = cols;
    }
}
