/*
 * Draws a touch pad surface with two fixed scroll-bar images, one centred on the bottom edge and
 * one centred on the right edge, plus a finger marker that follows the pointer while a touch is
 * down. Each enabled touch event first goes to a GestureDetector, whose listener turns single taps
 * into onTap and fast swipes into onFlick with one of four direction codes. The marker itself is
 * driven by the down, move, up and cancel actions. Layout must run before drawing so the
 * scroll-bar bounds are set, and with no listener registered, gestures are only logged.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;

public class TouchPadView extends View {

    private static final String TAG = "TouchPadView";

    /**
     * Receives every event from onTouchEvent while the view is enabled; its callbacks land in
     * GestureListenerImpl.
     */
    private GestureDetector mGestureDetector;

    /**
     * Target for tap and flick callbacks; null until setOnFlickListener is called, and every call
     * site checks for null.
     */
    private OnFlickListener mOnFlickListener;

    private Drawable mHorizontalScrollBarDrawable;
    private Drawable mVerticalScrollBarDrawable;
    private Drawable mTouchDrawable;

    /**
     * True between a down and the next up or cancel; it gates both drawing of the finger marker
     * and its repositioning on move.
     */
    private boolean mIsDragging;

    private float mDensity;

    public TouchPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TouchPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchPadView(Context context) {
        super(context);
        init();
    }

    /**
     * Shared by all three constructors, so every instance has the detector, the three drawables
     * and the density before any layout or touch.
     */
    private void init() {
        mGestureDetector = new GestureDetector(getContext(), new GestureListenerImpl());

        mHorizontalScrollBarDrawable = getResources().getDrawable(R.drawable.scr_w);
        mVerticalScrollBarDrawable = getResources().getDrawable(R.drawable.scr_h);
        mTouchDrawable = getResources().getDrawable(R.drawable.finger_focus);


        // Fling velocity thresholds scale with display density.
        mDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds are recomputed only when the layout changed, since both scroll bars depend solely
        // on width and height. Example: width 300 and a horizontal bar 100 wide give left 100 and
        // right 200.
        if (changed) {
            int width = right - left;
            int height = bottom - top;

            setHorizontalScrollBarBounds(width, height);
            setVerticalScrollBarBounds(width, height);
        }
    }

    private void setHorizontalScrollBarBounds(int width, int height) {
        int drawableW = mHorizontalScrollBarDrawable.getIntrinsicWidth();
        int drawableH = mHorizontalScrollBarDrawable.getIntrinsicHeight();

        Rect horizontalScrollbarBounds = new Rect();
        horizontalScrollbarBounds.left = (width - drawableW) / 2;
        horizontalScrollbarBounds.top = height - drawableH;
        horizontalScrollbarBounds.right = horizontalScrollbarBounds.left + drawableW;
        horizontalScrollbarBounds.bottom = height;

        mHorizontalScrollBarDrawable.setBounds(horizontalScrollbarBounds);
    }

    /**
     * Pins the vertical bar to the right edge and centres it vertically; height 400 and a 120-high
     * image give top 140 and bottom 260.
     */
    private void setVerticalScrollBarBounds(int width, int height) {
        int drawableW = mVerticalScrollBarDrawable.getIntrinsicWidth();
        int drawableH = mVerticalScrollBarDrawable.getIntrinsicHeight();

        Rect verticalScrollbarBounds = new Rect();
        verticalScrollbarBounds.left = width - drawableW;
        verticalScrollbarBounds.top = (height - drawableH) / 2;
        verticalScrollbarBounds.right = width;
        verticalScrollbarBounds.bottom = verticalScrollbarBounds.top + drawableH;

        mVerticalScrollBarDrawable.setBounds(verticalScrollbarBounds);
    }

    /**
     * Centres the marker on the touch point using integer halves, so an odd 41-pixel width at x
     * 100 gives left 80 and right 121, one pixel more on the right.
     */
    private void setTouchDrawableBounds(int x, int y) {
        int drawableW = mTouchDrawable.getIntrinsicWidth();
        int drawableH = mTouchDrawable.getIntrinsicHeight();

        Rect touchDrawableBounds = new Rect();
        touchDrawableBounds.left = x - drawableW / 2;
        touchDrawableBounds.top = y - drawableH / 2;
        touchDrawableBounds.right = touchDrawableBounds.left + drawableW;
        touchDrawableBounds.bottom = touchDrawableBounds.top + drawableH;

        mTouchDrawable.setBounds(touchDrawableBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mHorizontalScrollBarDrawable.draw(canvas);
        mVerticalScrollBarDrawable.draw(canvas);

        // The marker bounds were last set by a down or move event, so it is drawn only while those
        // bounds are current.
        if (mIsDragging) {
            mTouchDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // The detector sees the event before the switch, so tap and fling recognition happens
        // whichever case returns below; a disabled view skips it entirely.
        mGestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = true;

                setTouchDrawableBounds((int) event.getX(), (int) event.getY());
                invalidate();
                // Returning true for the down is what makes the view receive the following move
                // and up events.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsDragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    setTouchDrawableBounds((int) event.getX(), (int) event.getY());
                }
                // Redraws on every move; when not dragging, onDraw skips the marker anyway.
                invalidate();
                return true;
        }
        // Any other action value falls through and reports the event as not handled.
        return false;
    }

    public void setOnFlickListener(OnFlickListener onFlickListener) {
        this.mOnFlickListener = onFlickListener;
    }

    /**
     * Direction codes run 0 to 3 for left, up, right and down; onFling passes one of them, and
     * onTap follows a single tap.
     */
    public interface OnFlickListener {
        public static final int DIRECTION_LEFT = 0;
        public static final int DIRECTION_UP = 1;
        public static final int DIRECTION_RIGHT = 2;
        public static final int DIRECTION_DOWN = 3;

        public void onFlick(int direction);

        public void onTap();
    }

    private class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.d(TAG, "onSingleTapUp ");
            if (mOnFlickListener != null) {
                mOnFlickListener.onTap();
            }
            // onTouchEvent ignores the detector's return value, so returning true here does not
            // change which events the view gets.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.d(TAG, "onFling " + velocityX + " " + velocityY + " " + mDensity);

            float dX = e2.getX() - e1.getX();
            float dY = e2.getY() - e1.getY();
            Logger.d(TAG, "dX dY " + dX + " " + dY);
            // The dominant axis is picked by the finger's displacement between the two events,
            // then that axis's velocity must pass its threshold; a tie goes to the vertical
            // branch. Example at density 2: dX -120 and dY 30 choose horizontal, and velocityX
            // -900 is below -800, so LEFT fires, while -500 would fire nothing.
            if (Math.abs(dX) > Math.abs(dY)) {
                if (velocityX < -400 * mDensity) {
                    Logger.d(TAG, "onFling left");
                    if (mOnFlickListener != null) {
                        mOnFlickListener.onFlick(OnFlickListener.DIRECTION_LEFT);
                    }
                } else if (velocityX > 400 * mDensity) {
                    Logger.d(TAG, "onFling right");
                    if (mOnFlickListener != null) {
                        mOnFlickListener.onFlick(OnFlickListener.DIRECTION_RIGHT);
                    }
                }
            } else {
                // Vertical flicks need more speed than horizontal ones, 600 against 400 pixels per
                // second times density; at density 2 a velocityY of 1000 fires nothing while 1300
                // fires DOWN.
                if (velocityY < -600 * mDensity) {
                    Logger.d(TAG, "onFling up");
                    if (mOnFlickListener != null) {
                        mOnFlickListener.onFlick(OnFlickListener.DIRECTION_UP);
                    }
                } else if (velocityY > 600 * mDensity) {
                    Logger.d(TAG, "onFling down");
                    if (mOnFlickListener != null) {
                        mOnFlickListener.onFlick(OnFlickListener.DIRECTION_DOWN);
                    }
                }
            }
            // Returns false whether or not a direction was dispatched.
            return false;
        }
    }
}
