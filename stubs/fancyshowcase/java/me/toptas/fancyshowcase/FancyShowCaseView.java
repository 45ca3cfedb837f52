// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): a small working replacement. show()
// lays a dimmed overlay over the whole activity window with a clear, outlined hole at the focused
// view, inflates the custom view into it and tells the listener; hide() removes it.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.OnViewInflateListener;

/** A coach-mark overlay; it takes every touch so the screen below cannot be used while it is up. */
public class FancyShowCaseView extends FrameLayout {
    private static final int DIM_COLOR = 0xB3000000;
    private static final float CORNER_DP = 8;

    private final Activity mActivity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mLocation = new int[2];
    private View mFocus;
    private int mBorderColor, mBorderSize;
    private boolean mCloseOnTouch;
    private FocusShape mShape;
    private int mLayoutRes;
    private OnViewInflateListener mInflateListener;

    private FancyShowCaseView(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /** Collects the settings; build() returns the overlay, not yet shown. */
    public static class Builder {
        private final FancyShowCaseView mView;

        public Builder(Activity activity) {
            mView = new FancyShowCaseView(activity);
        }

        /** A null view shows the overlay without a hole. */
        public Builder focusOn(View view) {
            mView.mFocus = view;
            return this;
        }

        public Builder focusBorderColor(int color) {
            mView.mBorderColor = color;
            return this;
        }

        /** Outline width in px; 0 (the default) draws no outline. */
        public Builder focusBorderSize(int size) {
            mView.mBorderSize = size;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            mView.mCloseOnTouch = closeOnTouch;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            mView.mShape = shape;
            return this;
        }

        public Builder customView(int layoutRes, OnViewInflateListener listener) {
            mView.mLayoutRes = layoutRes;
            mView.mInflateListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return mView;
        }
    }

    /** Adds the overlay to the window's decor view and inflates the custom view into it. */
    public void show() {
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View custom = LayoutInflater.from(mActivity).inflate(mLayoutRes, this, false);
        addView(custom);
        if (mInflateListener != null)
            mInflateListener.onViewInflated(custom);
    }

    public void hide() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCloseOnTouch && event.getAction() == MotionEvent.ACTION_UP)
            hide();
        return true;
    }

    /** Draws the dim layer with the focus hole and its outline, then the custom view on top. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path hole = new Path();
        if (mFocus != null) {
            mFocus.getLocationInWindow(mLocation);
            float left = mLocation[0], top = mLocation[1];
            getLocationInWindow(mLocation);
            RectF r = new RectF(left - mLocation[0], top - mLocation[1], 0, 0);
            r.right = r.left + mFocus.getWidth();
            r.bottom = r.top + mFocus.getHeight();
            if (mShape == FocusShape.ROUNDED_RECTANGLE) {
                float corner = CORNER_DP * getResources().getDisplayMetrics().density;
                hole.addRoundRect(r, corner, corner, Path.Direction.CW);
            } else {
                hole.addCircle(r.centerX(), r.centerY(), (float) Math.hypot(r.width(), r.height()) / 2, Path.Direction.CW);
            }
        }
        Path dim = new Path(hole);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dim.setFillType(Path.FillType.EVEN_ODD);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(DIM_COLOR);
        canvas.drawPath(dim, mPaint);
        if (mBorderSize > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderSize);
            mPaint.setColor(mBorderColor);
            canvas.drawPath(hole, mPaint);
        }
        super.dispatchDraw(canvas);
    }
}
