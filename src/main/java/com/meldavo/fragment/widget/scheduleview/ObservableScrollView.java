/*
 * Pans its single child in both directions. Drags longer than the touch slop are taken from the
 * children and turned into scroll steps. Scroll positions are kept within the child's size, and
 * every change goes to the listener, which receives this view so it can read the offsets.
 */
package com.meldavo.fragment.widget.scheduleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Scrolls its one child both ways, within the child's size, and reports every scroll change to
 * its listener.
 */
public class ObservableScrollView extends FrameLayout {
    private OnScrollListener listener;
    private final int touchSlop;
    private float lastX;
    private float lastY;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // With no limit either way, the child takes its full wanted size, so it can be larger than
        // this frame and be scrolled.
        child.measure(unspecified, unspecified);
    }

    @Override
    public void scrollTo(int x, int y) {
        View child = getChildAt(0);
        // Example: a child 1000 wide in a frame 400 wide gives maxX 600, so scrollTo(700, -5)
        // lands on (600, 0). scrollBy passes through here too.
        int maxX = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
        int maxY = child == null ? 0 : Math.max(0, child.getHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down point is kept as the start of the drag, and the down event itself still goes to
        // the children.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            return false;
        }
        // The drag is taken once the moves across and down add up to more than the slop: moves of
        // 5 and 4 pixels against a slop of 8 give 9, which is taken.
        return event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Scrolls opposite to the finger's movement since the last event, so the content
            // follows the finger.
            scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this);
        }
    }
}
