/*
 * Draws a horizontal seek bar whose track can reserve a header strip at its left end and a footer
 * strip at its right end, and turns touches into a progress value reported through
 * SeekBarListener. Drawables come from attributes or platform defaults. onLayout fixes the track
 * rectangle mBounds, and each later setter recomputes the pixel bounds of the progress layers,
 * header, footer and thumb from it before invalidate leads to onDraw. A touch on a visible header
 * or footer is reported as a sentinel value instead of a real progress. Bound setters read
 * mBounds, so calls made before the first changed layout work on an empty rectangle.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belretra.viettelphone.R;

public class CustomSeekBar extends View {
    private static final String TAG = CustomSeekBar.class.getSimpleName();

    /**
     * Sentinel values handed to the listener when a touch lands on the visible header or footer
     * strip; touches on the track itself map to 0..mMax.
     */
    public static final int PROGRESS_HEADER_POSITION = -1;
    public static final int PROGRESS_FOOTER_POSITION = -2;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; moves are tracked only while
     * it is true.
     */
    private boolean mIsDragging;

    private int mProgress;
    private int mSecondaryProgress;
    /**
     * Value where the primary and secondary fills begin; it also decides whether the header strip
     * is reserved (see getProgressStart).
     */
    private int mStart;
    private int mMax;

    /**
     * Pixel widths cut out of the track for the header and footer; they affect layout only while
     * the matching visibility flag is set.
     */
    private int mHeaderSize;
    private int mFooterSize;

    private boolean mIsHeaderVisible;
    private boolean mIsFooterVisible;

    /**
     * Must be a LayerDrawable with android.R.id.progress and android.R.id.secondaryProgress
     * layers, since the bound setters cast it and resize those layers directly.
     */
    private Drawable mProgressDrawable;
    private Drawable mThumbDrawable;

    private Drawable mHeaderDrawable;
    private Drawable mFooterDrawable;

    /**
     * Track rectangle in view coordinates, set in onLayout; every other bound is derived from it.
     */
    private Rect mBounds;
    private int mOrietation;

    private SeekBarListener mSeekBarListener;

    public CustomSeekBar(Context context) {
        super(context);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each attribute is read by its index in R.styleable.MultiPartSeekBar and falls back to
        // the field's current value, which is still the Java default (false or 0) at this point.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MultiPartSeekBar, defStyle, 0);
        try {
            mIsHeaderVisible = ta.getBoolean(8, mIsHeaderVisible);
            mIsFooterVisible = ta.getBoolean(5, mIsFooterVisible);

            mHeaderSize = ta.getDimensionPixelSize(7, mHeaderSize);
            mFooterSize = ta.getDimensionPixelSize(4, mFooterSize);

            mMax = ta.getInteger(9, mMax);
            mStart = ta.getInteger(16, mStart);
            mProgress = ta.getInteger(13, mProgress);
            mSecondaryProgress = ta.getInteger(15, mSecondaryProgress);

            mProgressDrawable = ta.getDrawable(14);
            mThumbDrawable = ta.getDrawable(17);

            mHeaderDrawable = ta.getDrawable(6);
            mFooterDrawable = ta.getDrawable(3);

        } finally {
            // recycle sits in finally so the TypedArray is returned even if a read throws.
            ta.recycle();
        }

        // init runs after the attributes are read, so it only substitutes platform drawables for
        // those the layout did not supply.
        init();
    }

    private void init() {
        mBounds = new Rect();

        // Header and footer fall back to the platform horizontal progress drawable; the thumb has
        // no default, so it can stay null and each thumb path checks for that.
        if (mHeaderDrawable == null) {
            mHeaderDrawable = getResources().getDrawable(android.R.drawable.progress_horizontal);
        }
        if (mFooterDrawable == null) {
            mFooterDrawable = getResources().getDrawable(android.R.drawable.progress_horizontal);
        }
        if (mProgressDrawable == null) {
            mProgressDrawable = getResources().getDrawable(android.R.drawable.progress_horizontal);
            // The platform layers are clip drawables, so they are opened fully and sized by bounds.
            mProgressDrawable.setLevel(10000);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted size is the largest of the suggested minimum and the thumb's and progress
        // drawable's intrinsic sizes, plus padding, then reconciled with the parent's spec by
        // resolveSizeAndState.
        int dw = 0;
        int dh = 0;
        int measuredW = getSuggestedMinimumWidth();
        int measuredH = getSuggestedMinimumHeight();

        if (mThumbDrawable != null) {
            measuredW = Math.max(measuredW, mThumbDrawable.getIntrinsicWidth());
            measuredH = Math.max(measuredH, mThumbDrawable.getIntrinsicHeight());
        }
        if (mProgressDrawable != null) {
            measuredW = Math.max(measuredW, mProgressDrawable.getIntrinsicWidth());
            measuredH = Math.max(measuredH, mProgressDrawable.getIntrinsicHeight());
        }

        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        measuredW += dw;
        measuredH += dh;
        setMeasuredDimension(resolveSizeAndState(measuredW, widthMeasureSpec, 0), resolveSizeAndState(measuredH,
                heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds are recomputed only when size or position changed; between layouts the public
        // setters keep them current.
        if (changed) {
            int progressDrawbleHeight = mProgressDrawable.getIntrinsicHeight();

            mBounds.left = getPaddingLeft();
            // Centers a track of the progress drawable's intrinsic height in the padded area, e.g.
            // height 100, padding 10 top and bottom, intrinsic height 20: top = 10 + (100 - 20 -
            // 20) / 2 = 40, bottom = 60.
            mBounds.top = getPaddingTop() + (bottom - top - getPaddingTop() - getPaddingBottom() - progressDrawbleHeight) / 2;
            mBounds.right = right - left - getPaddingRight();
            mBounds.bottom = mBounds.top + progressDrawbleHeight;
            mProgressDrawable.setBounds(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);

            // These calls must follow the mBounds update because getProgressStart and
            // getProgressEnd read it.
            setPrimaryProgressBound(mStart, mProgress);
            setSecondaryProgressBound(mStart, mSecondaryProgress);
            mHeaderDrawable.setBounds(mBounds.left, mBounds.top, getProgressStart(), mBounds.bottom);
            mFooterDrawable.setBounds(getProgressEnd(), mBounds.top, mBounds.right, mBounds.bottom);
            setThumbBound(mProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw order sets the stacking: track first, header and footer over it, thumb on top.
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

        // getAction is compared unmasked, so pointer-down and pointer-up actions of extra fingers
        // match no case and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for ACTION_DOWN is what makes the view receive the following MOVE
                // and UP events.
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
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                setPressed(false);
                onTouchUp(event);
                return true;
        }
        return false;
    }

    /**
     * Start-tracking is sent before the first change, so the listener sees start, changes, then
     * stop.
     */
    private void onTouchDown(MotionEvent event) {
        float eventX = event.getX();
        passStartTrackingEvent();
        int progress = setProgressBoundsByUserEvent(eventX);
        // The listener gets the raw value, which may be a header or footer sentinel, while
        // mProgress keeps the result of MultiPartSeekBar.toStoredProgress.
        mProgress = MultiPartSeekBar.toStoredProgress(progress, mMax);
        invalidate();
        passProgressChageEvent(progress, true);
    }

    private void onTouchMove(MotionEvent event) {
        float eventX = event.getX();
        int progress = setProgressBoundsByUserEvent(eventX);
        mProgress = MultiPartSeekBar.toStoredProgress(progress, mMax);
        invalidate();
        passProgressChageEvent(progress, true);
    }

    private void onTouchUp(MotionEvent event) {
        float eventX = event.getX();
        int progress = setProgressBoundsByUserEvent(eventX);
        mProgress = MultiPartSeekBar.toStoredProgress(progress, mMax);
        invalidate();
        passProgressChageEvent(progress, true);
        passStopTrackingEvent();
    }

    // Touches left of the bar map to the header, right of it to the footer (when those are visible).
    private int setProgressBoundsByUserEvent(float eventX) {
        int progressStart = getProgressStart();
        int progressEnd = getProgressEnd();

        int progress = 0;

        // Left of the track the fill collapses to zero width and the thumb follows the finger in
        // pixels through the float overload of setThumbBound.
        if (eventX < progressStart) {
            setPrimaryProgressBound(0, 0);
            setThumbBound(eventX);
            progress = (mIsHeaderVisible) ? PROGRESS_HEADER_POSITION : 0;
        } else if (eventX > progressEnd) {
            // Right of the track the fill spans from mStart to mMax.
            setPrimaryProgressBound(mStart, mMax);
            setThumbBound(eventX);
            progress = (mIsFooterVisible) ? PROGRESS_FOOTER_POSITION : mMax;
        } else {
            // Linear map from pixels to value, e.g. track from 40 to 240, mMax 100, eventX 140:
            // round(100 * 100 / 200) = 50; the int overload of setThumbBound then places the thumb
            // by value.
            progress = Math.round(mMax * (eventX - progressStart) / (progressEnd - progressStart));
            setPrimaryProgressBound(mStart, progress);
            setThumbBound(progress);
        }

        return progress;
    }

    private int getProgressStart() {
        // The header is reserved only when mStart is 0, so a nonzero start puts the track's left
        // edge back at mBounds.left even with the header visible.
        return (mStart == 0 && mIsHeaderVisible) ? mBounds.left + mHeaderSize : mBounds.left;
    }

    private int getProgressEnd() {
        return (mIsFooterVisible) ? mBounds.right - mFooterSize : mBounds.right;
    }

    public void setPrimaryProgressBound(int start, int end) {
        // Values become fractions of mMax; with mMax 0 both fractions are 0 and the layer gets
        // zero width at the track start.
        float endRatio = mMax == 0 ? 0 : (float) end / mMax;
        float startRatio = mMax == 0 ? 0 : (float) start / mMax;

        int progbarWidth = getProgressEnd() - getProgressStart();
        // e.g. track width 200, start 0, end 25, mMax 100: left = progressStart, right =
        // progressStart + 50.
        int left = getProgressStart() + Math.round(progbarWidth * startRatio);
        int top = mBounds.top;
        int right = getProgressStart() + Math.round(progbarWidth * endRatio);
        int bottom = mBounds.bottom;

        // The cast and layer lookup rely on the LayerDrawable shape required of mProgressDrawable;
        // another drawable type throws ClassCastException here.
        LayerDrawable layerDrawable = (LayerDrawable) mProgressDrawable;
        Drawable drawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        drawable.setBounds(left, top, right, bottom);
    }

    /**
     * Same mapping as setPrimaryProgressBound, applied to the secondaryProgress layer.
     */
    public void setSecondaryProgressBound(int start, int end) {
        float endRatio = mMax == 0 ? 0 : (float) end / mMax;
        float startRatio = mMax == 0 ? 0 : (float) start / mMax;

        int progbarWidth = getProgressEnd() - getProgressStart();
        int left = getProgressStart() + Math.round(progbarWidth * startRatio);
        int top = mBounds.top;
        int right = getProgressStart() + Math.round(progbarWidth * endRatio);
        int bottom = mBounds.bottom;

        LayerDrawable layerDrawable = (LayerDrawable) mProgressDrawable;
        Drawable drawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        drawable.setBounds(left, top, right, bottom);
    }

    /**
     * Takes a progress value, not a pixel; Java picks this overload for int arguments and the
     * float one for touch coordinates.
     */
    public void setThumbBound(int bound) {
        if (mThumbDrawable == null) {
            return;
        }

        float progressRatio = mMax == 0 ? 0 : (float) bound / mMax;

        int thumbHeight = mThumbDrawable.getIntrinsicHeight();
        int thumbWidth = mThumbDrawable.getIntrinsicWidth();

        int progbarWidth = getProgressEnd() - getProgressStart();
        // Centers the thumb on the value's pixel, e.g. track width 200, ratio 0.5, thumb width 30:
        // left = progressStart + round(100 - 15) = progressStart + 85.
        int left = getProgressStart() + Math.round(progbarWidth * progressRatio - thumbWidth / 2f);
        // The thumb is centered vertically on the track and may reach past its top and bottom.
        int top = mBounds.top + ((mBounds.bottom - mBounds.top) - thumbHeight) / 2;
        int right = left + thumbWidth;
        int bottom = top + thumbHeight;

        mThumbDrawable.setBounds(left, top, right, bottom);
    }

    public void setThumbBound(float eventX) {
        if (mThumbDrawable == null) {
            return;
        }

        int thumbHeight = mThumbDrawable.getIntrinsicHeight();
        int thumbWidth = mThumbDrawable.getIntrinsicWidth();

        // Clamps the thumb's left edge between mBounds.left and mBounds.right minus half the thumb
        // width (integer division), so its center stays within the whole track, header and footer
        // included.
        int left = (int) Math.max(mBounds.left - thumbWidth / 2, eventX - thumbWidth / 2);
        left = Math.min(mBounds.right - thumbWidth / 2, left);

        int top = mBounds.top + ((mBounds.bottom - mBounds.top) - thumbHeight) / 2;
        int right = left + thumbWidth;
        int bottom = top + thumbHeight;

        mThumbDrawable.setBounds(left, top, right, bottom);
    }

    /**
     * Only the secondary progress is clamped to the new max; mProgress keeps its value.
     */
    public void setMax(int max) {
        mMax = max;
        mSecondaryProgress = Math.min(mSecondaryProgress, mMax);

        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);

        invalidate();
    }

    /**
     * Header bounds are refreshed because getProgressStart depends on mStart; the footer does not.
     */
    public void setStart(int start) {
        mStart = start;

        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);

        mHeaderDrawable.setBounds(mBounds.left, mBounds.top, getProgressStart(), mBounds.bottom);
        invalidate();
    }

    public void setProgress(int progress) {
        // Values above mMax are capped; there is no lower bound.
        mProgress = Math.min(progress, mMax);

        setPrimaryProgressBound(mStart, mProgress);
        setThumbBound(mProgress);

        invalidate();
    }

    public void setSecondaryProgress(int progress) {
        mSecondaryProgress = Math.min(progress, mMax);

        setSecondaryProgressBound(mStart, mSecondaryProgress);

        invalidate();
    }

    /**
     * Toggling visibility moves a track edge, so both fills, the thumb and the affected strip are
     * laid out again from mBounds.
     */
    public void setHeaderVisible(boolean visible) {
        mIsHeaderVisible = visible;

        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);

        mHeaderDrawable.setBounds(mBounds.left, mBounds.top, getProgressStart(), mBounds.bottom);
        invalidate();
    }

    public void setFooterVisible(boolean visible) {
        mIsFooterVisible = visible;

        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);

        mFooterDrawable.setBounds(getProgressEnd(), mBounds.top, mBounds.right, mBounds.bottom);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public int getSecondaryProgress() {
        return mSecondaryProgress;
    }

    public int getStart() {
        return mStart;
    }

    public int getMax() {
        return mMax;
    }

    public boolean isHeaderVisible() {
        return mIsHeaderVisible;
    }

    public boolean isFooterVisible() {
        return mIsFooterVisible;
    }

    public void setSeekBarListener(SeekBarListener seekBarListener) {
        mSeekBarListener = seekBarListener;
    }

    /**
     * Passes the view's drawable state, such as the pressed state set during touches, on to each
     * stateful drawable.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableState();
    }

    private void updateDrawableState() {
        int[] state = getDrawableState();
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

    /**
     * On touch, callbacks arrive as start, one or more progress changes, then stop; progress may
     * be a header or footer sentinel.
     */
    public static interface SeekBarListener {
        public void onProgressChanged(CustomSeekBar seekbar, int progress, boolean fromUser);

        public void onStartTrackingTouch(CustomSeekBar seekbar);

        public void onStopTrackingTouch(CustomSeekBar seekbar);
    }
}
