/*
 * A ViewDragHelper callback lets only the main child move, horizontally between minus the
 * secondary view's width and zero. Released drags and animated open or close calls settle through
 * computeScroll, frame by frame. onLayout places both children, using mbrOpened whenever no drag
 * or settle is under way. Children are looked up by index, so the row needs at least two.
 */
package com.renvovo.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swipe-to-reveal row. The first child is the secondary view, placed at the right edge behind the
 * second child, the main view. Dragging the main view left uncovers the secondary view; a release
 * past half its width opens the row, otherwise it closes. Touches go to the children until a
 * horizontal drag starts.
 */
public class SwipeRevealLayout extends ViewGroup {

    /**
     * Created once in the constructor with sensitivity 1f; every touch and every slide of the main
     * view goes through it.
     */
    private final ViewDragHelper mbrDragHelper;
    /**
     * True when the row is open or settling open; set on release and by moveTo, and read by
     * onLayout when the helper is idle.
     */
    private boolean mbrOpened;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mbrDragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // The secondary view is never captured, so touches on it start no drag.
                return child == getMainView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A range above zero lets the helper count horizontal movement past the touch slop
                // as the start of a drag.
                return getSecondaryView().getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Example: with a 200 px secondary view, a left of -250 clamps to -200 and a left
                // of 30 clamps to 0, so the main view never moves right of its rest place.
                return Math.max(-getSecondaryView().getWidth(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Once the row moves, the list must not take the gesture over as a scroll.
                if (mbrDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int width = getSecondaryView().getWidth();
                // Velocity is ignored: with width 200, a release at -101 opens (since -101 < -100)
                // and one at -100 closes.
                mbrOpened = releasedChild.getLeft() < -width / 2;
                mbrDragHelper.settleCapturedViewAt(mbrOpened ? -width : 0, releasedChild.getTop());
                // settleCapturedViewAt only starts the settle; this invalidate makes computeScroll
                // run and advance it.
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }
        });
    }

    private View getSecondaryView() {
        return getChildAt(0);
    }

    private View getMainView() {
        return getChildAt(1);
    }

    public boolean isOpened() {
        return mbrOpened;
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    private void moveTo(boolean opened, boolean animate) {
        mbrOpened = opened;
        if (animate) {
            // Works on the main view even when it is not captured; the invalidate starts the
            // computeScroll loop that moves it.
            mbrDragHelper.smoothSlideViewTo(getMainView(), opened ? -getSecondaryView().getWidth() : 0, getMainView().getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Stops any running settle, so onLayout sees an idle helper and places the main view
            // from mbrOpened.
            mbrDragHelper.abort();
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize fits the largest child into the parent's spec, e.g. a 300 px child under an
        // AT_MOST 250 spec gives 250.
        int width = resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // match_parent children fill the size the row ended up with.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                // EXACTLY specs make a match_parent side take the row's final size, while the
                // other side keeps its first measurement.
                child.measure(
                        MeasureSpec.makeMeasureSpec(lp.width == LayoutParams.MATCH_PARENT ? width : child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(lp.height == LayoutParams.MATCH_PARENT ? height : child.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View secondary = getSecondaryView();
        View main = getMainView();
        int width = r - l;
        // The secondary view is pinned to the right edge and top, at its measured size.
        secondary.layout(width - secondary.getMeasuredWidth(), 0, width, secondary.getMeasuredHeight());
        // A layout pass during a drag or settle keeps the main view where it is.
        int left = mbrDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE ? main.getLeft()
                : mbrOpened ? -secondary.getMeasuredWidth() : 0;
        main.layout(left, 0, left + main.getMeasuredWidth(), main.getMeasuredHeight());
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves the view one step and returns true while the settle still
        // runs; each step re-posts an invalidate to come back here.
        if (mbrDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True once the helper detects a drag, which takes the rest of the gesture from the
        // children.
        return mbrDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mbrDragHelper.processTouchEvent(event);
        // Claims every event so the helper keeps getting the gesture through to its release.
        return true;
    }
}
