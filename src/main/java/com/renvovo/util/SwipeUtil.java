/*
 * onMove always returns false, so rows are only swiped, never reordered. onChildDraw paints the
 * uncovered strip on the canvas and then lets the superclass offset the row by dX. The label is
 * optional and set after construction; without it the left strip is plain grey.
 */
package com.renvovo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.View;

/**
 * Swipe-only ItemTouchHelper callback. While a row is swiped, the uncovered strip is painted red
 * for a right swipe and grey with the left-swipe label for a left swipe. Subclasses handle
 * onSwiped.
 */
public abstract class SwipeUtil extends ItemTouchHelper.SimpleCallback {

    private final Paint mbrBackgroundPaint = new Paint();
    private final Paint mbrTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mbrMargin;
    private String mbrLeftSwipeLable;

    public SwipeUtil(Context context, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        // 16 dp in pixels, worked out once; the label keeps this gap from the row's right edge.
        mbrMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        mbrTextPaint.setColor(Color.WHITE);
        // With right alignment the x given to drawText is where the text ends, so the label grows
        // leftward from the margin.
        mbrTextPaint.setTextAlign(Paint.Align.RIGHT);
        mbrTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // dX is the row's offset: positive for a right swipe, negative for a left one; at zero
        // nothing is painted.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            mbrBackgroundPaint.setColor(dX > 0 ? Color.RED : Color.DKGRAY);
            if (dX > 0) {
                c.drawRect(item.getLeft(), item.getTop(), item.getLeft() + dX, item.getBottom(), mbrBackgroundPaint);
            } else {
                // dX is negative here, e.g. a row with right 1080 and dX -300 fills from 780 to
                // 1080.
                c.drawRect(item.getRight() + dX, item.getTop(), item.getRight(), item.getBottom(), mbrBackgroundPaint);
                if (mbrLeftSwipeLable != null) {
                    // Centres the text vertically: ascent is negative, so with a middle of 100,
                    // ascent -15 and descent 4 the baseline is 105.5.
                    float baseline = (item.getTop() + item.getBottom()) / 2f - (mbrTextPaint.ascent() + mbrTextPaint.descent()) / 2f;
                    c.drawText(mbrLeftSwipeLable, item.getRight() - mbrMargin, baseline, mbrTextPaint);
                }
            }
        }
        // Called after painting, so the superclass applies the row's offset by dX and dY.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public void setLeftSwipeLable(String lable) {
        mbrLeftSwipeLable = lable;
    }
}
