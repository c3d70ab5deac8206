/*
 * Lets the single child of a frame layout be dragged and flung on both axes. Touches pass through
 * onInterceptTouchEvent, which claims the gesture once a move passes the touch slop or a fling is
 * still running. onTouchEvent then scrolls by each move's delta and, on release, hands the tracked
 * velocity to an OverScroller that computeScroll polls on every redraw. Every position goes
 * through scrollTo, which clamps it to the child's scroll ranges, so drags and flings alike stop
 * at the edges and the listener hears only real changes.
 */
package com.aldadex.general.scrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A scroll view that scrolls its single child both horizontally and vertically, by dragging and
 * flinging. Every change of the scroll position is reported to the OnScrollListener.
 */
public class TwoDScrollView extends FrameLayout {

    private OnScrollListener onScrollListener;

    private OverScroller scroller;
    /**
     * Obtained on the first touch event of a gesture and recycled by endDrag, so each gesture is
     * measured by a fresh tracker.
     */
    private VelocityTracker velocityTracker;
    /**
     * Distance in pixels a finger must move on either axis before the gesture counts as a drag;
     * read from ViewConfiguration in init.
     */
    private int touchSlop;
    private int minimumVelocity;
    private int maximumVelocity;

    /**
     * Position of the last applied event; each scroll step is the difference to the new event, so
     * both fields move on after every applied step.
     */
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, so a drag claimed by either one keeps the
     * other scrolling.
     */
    private boolean isBeingDragged = false;

    public TwoDScrollView(Context context) {
        super(context);
        init(context);
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoDScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the scroller and the platform's slop and fling velocity
     * limits are set before the first touch.
     */
    private void init(Context context) {
        scroller = new OverScroller(context);
        setFocusable(true);
        setWillNotDraw(false);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * The child keeps its natural size on both axes, however large.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Unspecified specs let the child keep its full content size, e.g. a 2000 px wide child in
        // a 1080 px view stays 2000 px wide, which is what gives a scroll range.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * FrameLayout measures its children through this method, so it must give the same unspecified
     * specs; margins and used space are ignored.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Child width minus the room inside the padding, never below zero. E.g. a 2000 px child in a
     * 1080 px view with 20 px padding on each side: 1040 visible, range 960. No child gives 0.
     */
    private int getScrollRangeX() {
        if (getChildCount() == 0) {
            return 0;
        }
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, getChildAt(0).getWidth() - visible);
    }

    private int getScrollRangeY() {
        if (getChildCount() == 0) {
            return 0;
        }
        int visible = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, getChildAt(0).getHeight() - visible);
    }

    /**
     * Scrolls to x, y, kept within the child's bounds.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Clamping here covers drags, flings and outside callers alike: x = -30 becomes 0, and x =
        // 1200 with a range of 960 becomes 960.
        x = Math.max(0, Math.min(x, getScrollRangeX()));
        y = Math.max(0, Math.min(y, getScrollRangeY()));
        // Skipping unchanged positions means a scroll pinned at an edge produces no
        // onScrollChanged and so no listener call.
        if (x != getScrollX() || y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t);
        }
    }

    /**
     * Returning true takes the rest of the gesture from the child and routes it to onTouchEvent;
     * false leaves it with the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastMotionX = ev.getX();
            lastMotionY = ev.getY();
            // A touch during a fling stops it and belongs to the scroll view.
            isBeingDragged = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            // Either axis past the slop starts the drag; the last position moves up to here so the
            // first scroll step does not jump by the slop distance.
            if (Math.abs(ev.getX() - lastMotionX) > touchSlop || Math.abs(ev.getY() - lastMotionY) > touchSlop) {
                isBeingDragged = true;
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isBeingDragged = false;
            break;
        }
        return isBeingDragged;
    }

    /**
     * With no child nothing is consumed; otherwise every event is consumed so the rest of the
     * gesture keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final float x = ev.getX();
        final float y = ev.getY();

        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastMotionX = x;
            lastMotionY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // The delta is positive when the finger moves left or up: a finger going from x 300 to
            // 280 gives deltaX 20, and scrollX grows by 20.
            int deltaX = (int) (lastMotionX - x);
            int deltaY = (int) (lastMotionY - y);
            // Covers gestures that began on this view itself and were never claimed in
            // onInterceptTouchEvent.
            if (!isBeingDragged && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
                isBeingDragged = true;
            }
            if (isBeingDragged) {
                lastMotionX = x;
                lastMotionY = y;
                scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (isBeingDragged) {
                // Velocity in pixels per second, capped at the platform maximum.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
                    // Signs flip because a finger moving right must lower the scroll position.
                    fling(-velocityX, -velocityY);
                }
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            endDrag();
            break;
        }
        return true;
    }

    private void endDrag() {
        isBeingDragged = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Starts a fling with the given velocity in pixels per second.
     */
    public void fling(int velocityX, int velocityY) {
        // Bounds from the current scroll ranges stop the fling at the child's edges; invalidate
        // starts the redraw that drives computeScroll.
        scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY,
                0, getScrollRangeX(), 0, getScrollRangeY());
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, move to its current point and request another frame; once it
        // finishes no further redraw is asked for.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
