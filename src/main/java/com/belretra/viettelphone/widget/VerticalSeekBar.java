/*
 * Turns the platform SeekBar vertical by swapping width and height for measuring and sizing,
 * rotating the canvas before the superclass draws, and mapping a touch's y so the top edge means
 * maximum.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.belretra.viettelottcommons.util.Logger;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.e("VerticalSeekBar", "onSizeChanged: width: " + w + " || height: " + h);
        // Swapped so the superclass lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with swapped specs, then the result is swapped back to the view's orientation.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        Logger.e("VerticalSeekBar", "onMeasure: width: " + getMeasuredWidth() + " || height: " + getMeasuredHeight());
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation, content would lie above the view; shifting by the height
        // brings it back.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if(!isEnabled()){
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Example: max 100, height 400 and y 100 give 100 - 25 = 75; y 0 gives the
                // maximum, and y at the bottom gives 0.
                setProgress(getMax() - (int) (getMax() * motionEvent.getY() / getHeight()));
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        int width = getWidth();
        int height = getHeight();
        Logger.e("VerticalSeekBar", "setProgress: width: " + width + " || height: " + height);
        // Re-sends the current size so the swapped sizing runs again after each progress change.
        onSizeChanged(width, height, 0, 0);
    }
}
