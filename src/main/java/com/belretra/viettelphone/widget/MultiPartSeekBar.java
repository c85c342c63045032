/*
 * Draws and drives a horizontal seek bar made of a layered track with primary and secondary
 * progress layers, optional fixed-width header and footer segments at its ends, and an optional
 * thumb. onLayout fixes mBounds, the track rectangle. Every bound setter maps values from 0 to
 * mMax onto the pixels between getProgressStart and getProgressEnd, which give up the header and
 * footer widths when those are shown. Touches turn x into a progress, move the drawables directly,
 * store the result and report it through SeekBarListener; on a visible header or footer they
 * report a sentinel position instead.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;

public class MultiPartSeekBar extends View {
    private static final String TAG = "MultiPartSeekBar";

    /**
     * Sentinel progress values reported to the listener for a touch left of the range with the
     * header shown, or right of it with the footer shown; being negative, they cannot clash with
     * progress values from 0 up.
     */
    public static final int PROGRESS_HEADER_POSITION = -1;
    public static final int PROGRESS_FOOTER_POSITION = -2;

    private Drawable mHeaderDrawable;
    private Drawable mProgressDrawable;
    private Drawable mFooterDrawable;
    private Drawable mThumbDrawable;

    private Rect mBounds;
    private int mMax;
    private int mStart;
    private int mProgress;
    private int mSecondaryProgress;
    private int mHeaderSize;
    private int mFooterSize;
    private boolean mIsHeaderVisible;
    private boolean mIsFooterVisible;
    private boolean mIsDragging;
    private int mOrietation;

    private SeekBarListener mSeekBarListener;

    public MultiPartSeekBar(Context context) {
        super(context);
        init();
    }

    public MultiPartSeekBar(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each attribute read falls back to the field's current value, which is still zero or false
     * here, and the array is recycled even if a read throws.
     */
    public MultiPartSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MultiPartSeekBar, defStyleAttr, 0);

        // indices into R.styleable.MultiPartSeekBar
        try {
            mIsHeaderVisible = a.getBoolean(8, mIsHeaderVisible);
            mIsFooterVisible = a.getBoolean(5, mIsFooterVisible);
            mHeaderSize = a.getDimensionPixelSize(7, mHeaderSize);
            mFooterSize = a.getDimensionPixelSize(4, mFooterSize);

            mMax = a.getInteger(9, mMax);
            mStart = a.getInteger(16, mStart);
            mProgress = a.getInteger(13, mProgress);
            mSecondaryProgress = a.getInteger(15, mSecondaryProgress);

            mProgressDrawable = a.getDrawable(14);
            mThumbDrawable = a.getDrawable(17);
            mHeaderDrawable = a.getDrawable(6);
            mFooterDrawable = a.getDrawable(3);
        } finally {
            a.recycle();
        }
        init();
    }

    private void init() {
        mBounds = new Rect();
        if(mHeaderDrawable == null)
            mHeaderDrawable = getResources().getDrawable(android.R.drawable.progress_horizontal);

        if(mFooterDrawable == null)
            mFooterDrawable = getResources().getDrawable(android.R.drawable.progress_horizontal);

        if(mProgressDrawable == null) {
            mProgressDrawable = getResources().getDrawable(android.R.drawable.progress_horizontal);
            // The platform layers are clip drawables, so they are opened fully and sized by bounds.
            mProgressDrawable.setLevel(10000);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired size is the largest of the suggested minimum and the thumb and track intrinsic
        // sizes, plus padding; a 48 px thumb over a 4 px track with 8 px top and bottom padding
        // asks for 64 px of height.
        int dw = getSuggestedMinimumWidth();
        int dh = getSuggestedMinimumHeight();

        if (mThumbDrawable != null) {
            dw = Math.max(dw, mThumbDrawable.getIntrinsicWidth());
            dh = Math.max(dh, mThumbDrawable.getIntrinsicHeight());
        }

        if (mProgressDrawable != null) {
            dw = Math.max(dw, mProgressDrawable.getIntrinsicWidth());
            dh = Math.max(dh, mProgressDrawable.getIntrinsicHeight());
        }

        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0), resolveSizeAndState(dh, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            final int dh = bottom - top;
            final int dw = right - left;

            final int dProgressHeight = mProgressDrawable.getIntrinsicHeight();

            mBounds.left = getPaddingLeft();
            // Centers the track in the padded height: height 64, padding 8 and 8, and track 4 give
            // top 8 + (64 - 16 - 4) / 2 = 30 and bottom 34.
            mBounds.top = getPaddingTop() + (dh - getPaddingTop() - getPaddingBottom() - dProgressHeight) / 2;
            mBounds.right = dw - getPaddingRight();
            mBounds.bottom = mBounds.top + dProgressHeight;
            mProgressDrawable.setBounds(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);

            // These run after mBounds is set because getProgressStart and getProgressEnd derive
            // from it.
            setPrimaryProgressBound(mStart, mProgress);
            setSecondaryProgressBound(mStart, mSecondaryProgress);

            // The header spans from the track's left edge to the start of the progress range and
            // the footer from its end to the track's right edge, so each collapses to zero width
            // when hidden.
            mHeaderDrawable.setBounds(mBounds.left, mBounds.top, getProgressStart(), mBounds.bottom);
            mFooterDrawable.setBounds(getProgressEnd(), mBounds.top, mBounds.right, mBounds.bottom);

            setThumbBound(mProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mProgressDrawable.draw(canvas);
        mHeaderDrawable.draw(canvas);
        mFooterDrawable.draw(canvas);
        if (mThumbDrawable != null) {
            mThumbDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = true;
                setPressed(true);
                onTouchDown(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    onTouchMove(event);
                }
                return true;

            case MotionEvent.ACTION_UP:
            // Cancel is treated like up, so the last x of a cancelled gesture is still applied and
            // reported.
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                setPressed(false);
                onTouchUp(event);
                return true;
        }

        return false;
    }

    private void onTouchDown(MotionEvent e) {
        float x = e.getX();
        // Start tracking is reported before the first progress change, so listeners see start,
        // then changes, then stop.
        passStartTrackingEvent();

        int progress = setProgressBoundsByUserEvent(x);
        mProgress = toStoredProgress(progress, mMax);

        invalidate();

        // The listener gets the raw value, which may be a header or footer sentinel, while
        // mProgress holds it translated to 0 or max.
        passProgressChageEvent(progress, true);
    }

    private void onTouchMove(MotionEvent e) {
        int progress = setProgressBoundsByUserEvent(e.getX());
        mProgress = toStoredProgress(progress, mMax);

        invalidate();

        passProgressChageEvent(progress, true);
    }

    private void onTouchUp(MotionEvent e) {
        int progress = setProgressBoundsByUserEvent(e.getX());
        mProgress = toStoredProgress(progress, mMax);

        invalidate();

        passProgressChageEvent(progress, true);
        passStopTrackingEvent();
    }

    /**
     * The progress a touch leaves stored: the header and footer positions stand for 0 and max.
     * The other bars of this package, which share these positions, store theirs the same way.
     */
    static int toStoredProgress(int progress, int max) {
        if (progress == PROGRESS_HEADER_POSITION) {
            return 0;
        }
        if (progress == PROGRESS_FOOTER_POSITION) {
            return max;
        }
        return progress;
    }

    /**
     * Maps a touch x to a progress and moves the drawables to match, returning either a sentinel
     * or a value from 0 to mMax.
     */
    private int setProgressBoundsByUserEvent(float x) {
        int progress = 0;

        int progressStart = getProgressStart();
        int progressEnd = getProgressEnd();

        // Left of the range the primary layer collapses and the thumb follows the raw x; without a
        // header the result is 0.
        if(x < progressStart) {
            setPrimaryProgressBound(0,0);
            setThumbBound(x);

            progress = mIsHeaderVisible
                    ? MultiPartSeekBar.PROGRESS_HEADER_POSITION
                    : progress;
        } else if(x > progressEnd) {
            // Right of the range the primary layer fills from start to max; without a footer the
            // result is mMax.
            setPrimaryProgressBound(mStart, mMax);
            setThumbBound(x);
            progress = mIsFooterVisible
                    ? MultiPartSeekBar.PROGRESS_FOOTER_POSITION
                    : mMax;
        } else {
            // Linear map in float math: a range of 20 to 220, mMax 100 and x 120 give round(100 *
            // 100 / 200) = 50; a zero-width range gives NaN, which Math.round turns into 0.
            progress = Math.round(((x - progressStart) * mMax / (progressEnd - progressStart)));

            setPrimaryProgressBound(mStart, progress);
            setThumbBound(progress);
        }

        return progress;
    }

    private int getProgressStart() {
        // Header space is reserved only while the header is shown and mStart is 0; with any other
        // start the range begins at the track's left edge.
        return  (mStart == 0 && mIsHeaderVisible)
                ? mBounds.left + mHeaderSize
                : mBounds.left;
    }

    private int getProgressEnd() {
        return mIsFooterVisible
                ? mBounds.right - mFooterSize
                : mBounds.right;
    }

    /**
     * Sets the primary layer's pixel bounds directly from start and prg as fractions of mMax, so
     * mProgressDrawable must be a LayerDrawable with an android.R.id.progress layer. A range of 20
     * to 220, mMax 100, start 10 and prg 60 give 40 to 140; with mMax 0 the layer collapses to
     * zero width at the range start.
     */
    public void setPrimaryProgressBound(int start, int prg) {
        float prgFraction = (mMax == 0) ? 0 : ((float) prg / (float) mMax);
        float startFraction = (mMax == 0) ? 0 : ((float) start / (float) mMax);

        int startCoord = getProgressStart() + Math.round((getProgressEnd() - getProgressStart()) * startFraction);
        int endCoord = getProgressStart() + Math.round((getProgressEnd() - getProgressStart()) * prgFraction);

        Drawable progress = ((LayerDrawable) mProgressDrawable).findDrawableByLayerId(android.R.id.progress);
        progress.setBounds(startCoord, mBounds.top, endCoord, mBounds.bottom);
    }

    /**
     * Same mapping as setPrimaryProgressBound, applied to the android.R.id.secondaryProgress
     * layer.
     */
    public void setSecondaryProgressBound(int start, int prg) {
        float prgFraction = (mMax == 0) ? 0 : ((float) prg / (float) mMax);
        float startFraction = (mMax == 0) ? 0 : ((float) start / (float) mMax);

        int startCoord = getProgressStart() + Math.round((getProgressEnd() - getProgressStart()) * startFraction);
        int endCoord = getProgressStart() + Math.round((getProgressEnd() - getProgressStart()) * prgFraction);

        Drawable progress = ((LayerDrawable) mProgressDrawable).findDrawableByLayerId(android.R.id.secondaryProgress);
        progress.setBounds(startCoord, mBounds.top, endCoord, mBounds.bottom);
    }

    /**
     * Centers the thumb on the pixel for progress prg, and vertically on the track: a range of 20
     * to 220, mMax 100, prg 50 and a 24 px thumb give a left edge of 20 + round(100 - 12) = 108.
     * Java picks this overload for int arguments, so a pixel position must be passed as a float.
     */
    public void setThumbBound(int prg) {
        if (mThumbDrawable == null) { return; }

        float prgFraction = (mMax == 0) ? 0 : ((float) prg / (float) mMax);

        int thumbWidth = mThumbDrawable.getIntrinsicWidth();
        int thumbHeight = mThumbDrawable.getIntrinsicHeight();

        int startCoord = getProgressStart() + Math.round((getProgressEnd() - getProgressStart()) * prgFraction - thumbWidth / 2.0F);
        int topCoord = mBounds.top + (mBounds.bottom - mBounds.top - thumbHeight) / 2;

        mThumbDrawable.setBounds(startCoord, topCoord, startCoord + thumbWidth, topCoord + thumbHeight);
    }

    /**
     * Centers the thumb on pixel x, clamped so its center stays within the track's left and right
     * edges rather than the progress range; with a 24 px thumb, left 0 and x -5, the left edge is
     * max(-12, -17) = -12.
     */
    public void setThumbBound(float x) {
        if (mThumbDrawable == null) { return; }

        int thumbWidth = mThumbDrawable.getIntrinsicWidth();
        int thumbHeight = mThumbDrawable.getIntrinsicHeight();
        int halfWidth = thumbWidth / 2;

        int startCoord = (int) Math.max(mBounds.left - halfWidth, x - halfWidth);
        startCoord = Math.min(mBounds.right - halfWidth, startCoord);

        int topCoord = mBounds.top + (mBounds.bottom - mBounds.top - thumbHeight) / 2;

        mThumbDrawable.setBounds(startCoord, topCoord, startCoord + thumbWidth, topCoord + thumbHeight);
    }

    /**
     * The secondary progress is clamped to the new max, then both layers and the thumb are
     * remapped, since every fraction divides by mMax.
     */
    public void setMax(int max) {
        Logger.d(TAG, "setMax mMax:" + max);
        Logger.d(TAG, "setMax progress:" + mSecondaryProgress);

        mMax = max;
        mSecondaryProgress = Math.min(mSecondaryProgress, mMax);

        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);

        invalidate();
    }

    /**
     * Header bounds are redone because getProgressStart depends on whether mStart is 0; the footer
     * does not depend on it.
     */
    public void setStart(int start) {
        mStart = start;

        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);
        mHeaderDrawable.setBounds(mBounds.left, mBounds.top, getProgressStart(), mBounds.bottom);

        invalidate();
    }

    /**
     * Values above mMax are clamped; this programmatic path moves the bar without notifying the
     * listener.
     */
    public void setProgress(int progress) {
        mProgress = Math.min(progress, mMax);

        setPrimaryProgressBound(mStart, mProgress);
        setThumbBound(mProgress);
        invalidate();
    }

    public void setSecondaryProgress(int prg) {
        mSecondaryProgress = Math.min(prg, mMax);

        setSecondaryProgressBound(mStart, mSecondaryProgress);
        invalidate();
    }

    /**
     * Toggling the header shifts getProgressStart, so both layers, the thumb and the header's own
     * bounds are remapped.
     */
    public void setHeaderVisible(boolean headerVisible) {
        mIsHeaderVisible = headerVisible;
        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);
        mHeaderDrawable.setBounds(mBounds.left, mBounds.top, getProgressStart(), mBounds.bottom);
        invalidate();
    }

    public void setFooterVisible(boolean footerVisible) {
        mIsFooterVisible = footerVisible;
        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);
        mFooterDrawable.setBounds(getProgressEnd(), mBounds.top, mBounds.right, mBounds.bottom);
        invalidate();
    }

    public int getProgress() { return mProgress; }
    public int getSecondaryProgress() { return  mSecondaryProgress; }
    public int getStart() {return mStart; }
    public int getMax() { return mMax; }
    public boolean isHeaderVisible() { return mIsHeaderVisible; }
    public boolean isFooterVisible() { return mIsFooterVisible; }

    public void setSeekBarListener(SeekBarListener l) {
        mSeekBarListener = l;
    }

    /**
     * Pushes the view's drawable state, such as the pressed state set during a drag, to each
     * stateful drawable; missing or stateless ones are skipped.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableState();
    }

    private void updateDrawableState() {
        final int[] state = getDrawableState();

        setDrawableState(mProgressDrawable, state);
        setDrawableState(mHeaderDrawable, state);
        setDrawableState(mFooterDrawable, state);

        if (mThumbDrawable != null) {
            setDrawableState(mThumbDrawable, state);
        }
    }

    private void setDrawableState(Drawable drawable, int[] state) {
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(state);
        }
    }

    /**
     * fromUser is true at every call in this class, since only touch handling reports changes.
     */
    private void passProgressChageEvent(int progress, boolean fromUser) {
        if (mSeekBarListener != null) {
            mSeekBarListener.onProgressChanged(this, progress, fromUser);
        }
    }

    private void passStartTrackingEvent() {
        if (mSeekBarListener != null) {
            mSeekBarListener.onStartTrackingTouch(this);
        }
    }

    private void passStopTrackingEvent() {
        if (mSeekBarListener != null) {
            mSeekBarListener.onStopTrackingTouch(this);
        }
    }
}
