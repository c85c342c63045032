/*
 * Implements a horizontal seek bar that draws a background progress layer, a foreground progress
 * layer and an optional thumb inside a track rectangle computed at layout time. Progress values
 * map linearly onto the pixel span between getProgressStart and getProgressEnd, which shrinks to
 * leave header and footer zones when those are visible. Touches are converted from x back to
 * progress, stored through MultiPartSeekBar.toStoredProgress and reported to a SeekBarListener,
 * with negative sentinels for the header and footer zones. The bound setters read mBounds, so
 * onLayout reapplies them once the size is known.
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

public class UnoSeekBar extends View {

    private static final String TAG = "UnoSeekBar";

    private Drawable mProgressDrawable;           // Foreground progress
    private Drawable mProgressBehindDrawable;     // Background progress
    private Drawable mThumbDrawable;
    private Drawable mHeaderDrawable;
    private Drawable mFooterDrawable;

    /**
     * Track rectangle in view coordinates, filled in onLayout; all progress and thumb positions
     * are measured against it and are all zero until then.
     */
    private Rect mBounds;
    /**
     * Set on down and cleared on up or cancel; move events are ignored unless it is set.
     */
    private boolean mIsDragging;

    private int mStart;                           // Start position of the seek bar. 0 if it starts with '0'.
    private int mSecondaryProgress;
    private int mProgress;                        // Integer value of seek bar position
    private int mMax;                             // End position of the seek bar

    private boolean mIsHeaderVisible;
    private boolean mIsFooterVisible;
    private boolean mIsPointerVisible;

    /**
     * Pixel widths reserved at the left and right of the track for the header and footer zones
     * when those are visible.
     */
    private int mHeaderSize;
    private int mFooterSize;
    private int paddingLeftBehind;                // created for setting progress_behind margin
    private int paddingTopBehind;                 // created for setting progress_behind margin
    private int mOrietation;

    private SeekBarListener mSeekBarListener;

    /**
     * Sentinel progress values reported for a touch left of the progress start with the header
     * visible, or right of the progress end with the footer visible; both are negative, unlike
     * in-range results for a non-negative mMax.
     */
    public static final int PROGRESS_HEADER_POSITION = -1;
    public static final int PROGRESS_FOOTER_POSITION = -2;

    /**
     * Delegates with a zero default style, so attribute parsing happens in one place.
     */
    public UnoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnoSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position in the MultiPartSeekBar styleable; absent ones fall back
        // to false, zero or a null drawable.
        TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs,
                        R.styleable.MultiPartSeekBar, defStyle, 0);

        try {
            mIsHeaderVisible = a.getBoolean(8, false);
            mIsFooterVisible = a.getBoolean(5, false);
            mIsPointerVisible = a.getBoolean(12, false);
            mHeaderSize = a.getDimensionPixelSize(7, 0);
            mFooterSize = a.getDimensionPixelSize(4, 0);
            mMax = a.getInteger(9, 0);
            mStart = a.getInteger(16, 0);
            mProgress = a.getInteger(13, 0);
            paddingLeftBehind =
                            a.getDimensionPixelSize(10, 0);
            paddingTopBehind =
                            a.getDimensionPixelSize(11, 0);
            mSecondaryProgress = a.getInteger(15, 0);

            mProgressDrawable = a.getDrawable(14);
            mProgressBehindDrawable =
                            a.getDrawable(2);
            mThumbDrawable = a.getDrawable(17);
        } finally {
            // Recycling in finally releases the typed array even if a read throws.
            a.recycle();
        }
        // Runs after parsing, so init only fills in the progress drawables the attributes left
        // null.
        init();
    }

    /**
     * Skips attribute parsing, so every flag, size and value starts at its default, the thumb
     * stays null and both progress drawables come from init.
     */
    public UnoSeekBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        mBounds = new Rect();

        // Both progress drawables must be LayerDrawables exposing android.R.id.progress, because
        // the bound setters cast them and look up that layer.
        // The platform layers are clip drawables, so they are opened fully and sized by bounds.
        if (mProgressDrawable == null) {
            mProgressDrawable =
                            getResources().getDrawable(android.R.drawable.progress_horizontal);
            mProgressDrawable.setLevel(10000);
        }
        if (mProgressBehindDrawable == null) {
            mProgressBehindDrawable =
                            getResources().getDrawable(android.R.drawable.progress_horizontal);
            mProgressBehindDrawable.setLevel(10000);
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        // Clamps only from above, so a value beyond mMax is cut to mMax while a negative one is
        // kept.
        mSecondaryProgress = Math.min(secondaryProgress, mMax);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        invalidate();
    }

    public void setHeaderVisible(boolean visible) {
        mIsHeaderVisible = visible;
        invalidate();
    }

    public void setFooterVisible(boolean visible) {
        mIsFooterVisible = visible;
        invalidate();
    }

    /**
     * A new start shifts the left edge of both progress layers and can move the progress start
     * itself, since the header zone is reserved only when mStart is 0, so every bound is
     * recomputed.
     */
    public void setStart(int start) {
        mStart = start;
        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);

        // The header drawable, when present, spans from the track's left edge to the current
        // progress start.
        if (mHeaderDrawable != null) {
            mHeaderDrawable.setBounds(mBounds.left, mBounds.top, getProgressStart(),
                    mBounds.bottom);
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Try to measure Seek bar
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

        // Example: a 24-by-24 thumb, a progress drawable 0 wide and 8 high, a zero suggested
        // minimum and 8 pixels of padding on each side request 40 by 40 before resolveSizeAndState
        // applies the parent's constraints.
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        // Setting the measured dimension
        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0),
                resolveSizeAndState(dh, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Track height is the foreground's intrinsic height plus the behind layer's vertical
            // offset, centred in the padded area. Example: view height 60, no padding, intrinsic
            // height 10 and paddingTopBehind 2 give h 12, top 24 and bottom 36.
            int h = mProgressDrawable.getIntrinsicHeight() + paddingTopBehind;
            mBounds.left = getPaddingLeft();
            mBounds.top = getPaddingTop() + (bottom - top - getPaddingTop() - getPaddingBottom() - h) / 2;
            mBounds.right = right - left - getPaddingRight();
            mBounds.bottom = mBounds.top + h;

            // Only the foreground's outer bounds are set here; the progress layers inside are
            // positioned by the calls below.
            mProgressDrawable.setBounds(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);

            // These rerun after every layout change because each converts progress into pixels
            // using the new mBounds.
            setPrimaryProgressBound(mStart, mProgress);
            setSecondaryProgressBound(mStart, mSecondaryProgress);
            setThumbBound(mProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Behind is drawn first so the foreground covers it, and the thumb last so it sits on top.
        mProgressBehindDrawable.draw(canvas);
        mProgressDrawable.draw(canvas);
        if (mThumbDrawable != null && mIsPointerVisible) {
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
                // setPressed triggers drawableStateChanged, which pushes the pressed state into
                // the drawables.
                setPressed(true);
                onTouchDown(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up, so the position under the last event is committed and
            // stop tracking is still reported.
            case MotionEvent.ACTION_UP:
                mIsDragging = false;
                setPressed(false);
                onTouchUp(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    onTouchMove(event);
                }
                return true;
        }
        return false;
    }

    private void onTouchDown(MotionEvent event) {
        float x = event.getX();
        // Start tracking is reported before the first progress change of the gesture.
        passStartTrackingEvent();
        int progress = setProgressBoundsByUserEvent(x);
        // mProgress holds the converted value, while the listener below receives the raw one,
        // which may be a sentinel.
        mProgress = MultiPartSeekBar.toStoredProgress(progress, mMax);
        invalidate();
        passProgressChageEvent(progress, true);
    }

    private void onTouchMove(MotionEvent event) {
        float x = event.getX();
        int progress = setProgressBoundsByUserEvent(x);
        mProgress = MultiPartSeekBar.toStoredProgress(progress, mMax);
        invalidate();
        passProgressChageEvent(progress, true);
    }

    private void onTouchUp(MotionEvent event) {
        float x = event.getX();
        int progress = setProgressBoundsByUserEvent(x);
        mProgress = MultiPartSeekBar.toStoredProgress(progress, mMax);
        invalidate();
        passProgressChageEvent(progress, true);
        // Stop tracking follows the final progress change, closing the sequence opened in
        // onTouchDown.
        passStopTrackingEvent();
    }

    private int setProgressBoundsByUserEvent(float x) {
        int progress = 0;
        int progressStart = getProgressStart();
        int progressEnd = getProgressEnd();

        // Left of the progress start, the foreground collapses to zero width and the thumb follows
        // the raw x; the result is the header sentinel when the header is visible, otherwise 0.
        if (x < progressStart) {
            setPrimaryProgressBound(0, 0);
            setThumbBound(x);
            if (mIsHeaderVisible) {
                progress = PROGRESS_HEADER_POSITION;
            }
        } else if (x > progressEnd) {
            // Right of the progress end, the foreground fills from mStart to mMax and the result
            // is the footer sentinel or mMax.
            setPrimaryProgressBound(mStart, mMax);
            setThumbBound(x);
            if (mIsFooterVisible) {
                progress = PROGRESS_FOOTER_POSITION;
            } else {
                progress = mMax;
            }
        } else {
            // Linear mapping inside the span, done in float because x is a float. Example:
            // progress start 20, end 220, mMax 100 and x 70 give round(50 * 100 / 200) = 25.
            progress = Math.round((x - progressStart) * mMax / (progressEnd - progressStart));
            setPrimaryProgressBound(mStart, progress);
            // The int overload is chosen here, so the thumb snaps to the rounded progress rather
            // than to x.
            setThumbBound(progress);
        }
        return progress;
    }

    private int getProgressStart() {
        // The header zone is reserved only while the bar starts at 0; with left 10 and mHeaderSize
        // 40, the span starts at 50.
        if (mStart == 0 && mIsHeaderVisible) {
            return mBounds.left + mHeaderSize;
        } else {
            return mBounds.left;
        }
    }

    private int getProgressEnd() {
        if (mIsFooterVisible) {
            return mBounds.right - mFooterSize;
        } else {
            return mBounds.right;
        }
    }

    public void setPrimaryProgressBound(int start, int progress) {
        // Both ends are fractions of mMax applied to the span width; with mMax 0 both fractions
        // stay 0, giving a zero-width layer at the progress start. Example: span start 20, width
        // 200, start 0, progress 25 and mMax 100 give left 20 and right 70.
        float end = mMax;
        float position = 0;
        if (mMax != 0) {
            position = progress / end;
        }

        float beginPosition = 0;
        if (mMax != 0) {
            beginPosition = start / end;
        }

        // The width excludes the header and footer zones, since it runs from progress start to
        // progress end.
        int width = getProgressEnd() - getProgressStart();

        int left = getProgressStart() + Math.round(width * beginPosition);
        int top = mBounds.top;
        int right = getProgressStart() + Math.round(width * position);
        // The foreground's progress layer takes this rectangle as is, while the behind layer's
        // gets the same size shifted right by paddingLeftBehind and down by paddingTopBehind.
        int bottom = mBounds.bottom;

        ((LayerDrawable) mProgressDrawable).findDrawableByLayerId(android.R.id.progress).setBounds(
                left, top, right, bottom);
        ((LayerDrawable) mProgressBehindDrawable).findDrawableByLayerId(android.R.id.progress)
                        .setBounds(left + paddingLeftBehind, top + paddingTopBehind,
                                        right + paddingLeftBehind, bottom + paddingTopBehind);
    }

    /**
     * Same mapping as setPrimaryProgressBound, but only the foreground's secondary-progress layer
     * moves; the behind drawable gets no matching change.
     */
    public void setSecondaryProgressBound(int start, int secondaryProgress) {
        float end = mMax;
        float position = 0;
        if (mMax != 0) {
            position = secondaryProgress / end;
        }

        float beginPosition = 0;
        if (mMax != 0) {
            beginPosition = start / end;
        }

        int width = getProgressEnd() - getProgressStart();

        int left = getProgressStart() + Math.round(width * beginPosition);
        int top = mBounds.top;
        int right = getProgressStart() + Math.round(width * position);
        int bottom = mBounds.bottom;

        ((LayerDrawable) mProgressDrawable).findDrawableByLayerId(android.R.id.secondaryProgress)
                        .setBounds(left, top, right, bottom);

    }

    /**
     * Centres the thumb horizontally on the progress position and vertically on the track; does
     * nothing without a thumb.
     */
    public void setThumbBound(int progress) {
        if (mThumbDrawable == null) {
            return;
        }

        float end = mMax;
        float position = 0;
        if (mMax != 0) {
            position = progress / end;
        }

        int thumbHeight = mThumbDrawable.getIntrinsicHeight();
        int thumbWidth = mThumbDrawable.getIntrinsicWidth();
        int width = getProgressEnd() - getProgressStart();

        // Halving in float keeps odd thumb widths centred to the nearest pixel. Example: span
        // start 20, width 200, progress 50 of 100 and a 30-pixel thumb give 20 + round(100 - 15) =
        // 105, spanning 105 to 135 around x 120.
        int startPosition = getProgressStart() +
                Math.round(width * position - thumbWidth / 2f);
        int startHeight = mBounds.top + (mBounds.bottom - mBounds.top - thumbHeight) / 2;
        mThumbDrawable
                .setBounds(startPosition, startHeight, startPosition + thumbWidth, startHeight
                        + thumbHeight);
    }

    /**
     * Pixel overload used for touches outside the span: the thumb centre follows pos but is
     * clamped to the track edges, not to the progress start and end. Example: track 10 to 310, a
     * 30-pixel thumb and pos 0 give a left of -5, centring the thumb on 10.
     */
    public void setThumbBound(float pos) {
        if (mThumbDrawable == null) {
            return;
        }

        int thumbHeight = mThumbDrawable.getIntrinsicHeight();
        int thumbWidth = mThumbDrawable.getIntrinsicWidth();

        int startPosition = Math.min(
                mBounds.right - thumbWidth / 2,
                (int) Math.max(mBounds.left - thumbWidth / 2, pos - thumbWidth / 2));
        startPosition = Math.min(mBounds.right - thumbWidth / 2, startPosition);
        int startHeight = mBounds.top + (mBounds.bottom - mBounds.top - thumbHeight) / 2;
        mThumbDrawable.setBounds(
                startPosition, startHeight, startPosition + thumbWidth, startHeight + thumbHeight);
    }

    public void setMax(int maximum) {
        this.mMax = maximum;
        // Secondary progress is clamped to the new maximum, then every bound is recomputed because
        // all fractions depend on mMax.
        mSecondaryProgress = Math.min(mSecondaryProgress, maximum);

        setPrimaryProgressBound(mStart, mProgress);
        setSecondaryProgressBound(mStart, mSecondaryProgress);
        setThumbBound(mProgress);

        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped only from above, like setSecondaryProgress; no listener is called for
        // programmatic changes.
        mProgress = Math.min(progress, mMax);

        setPrimaryProgressBound(mStart, mProgress);
        setThumbBound(mProgress);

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

    public void setSeekBarListener(SeekBarListener listener) {
        this.mSeekBarListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableState();
    }

    /**
     * Forwards the view's current state to both progress drawables, and to the thumb only while it
     * is shown.
     */
    private void updateDrawableState() {
        int[] state = getDrawableState();
        setDrawableState(mProgressDrawable, state);
        setDrawableState(mProgressBehindDrawable, state);
        if (mThumbDrawable != null && mIsPointerVisible) {
            setDrawableState(mThumbDrawable, state);
        }
    }

    private void setDrawableState(Drawable drawable, int[] state){
        // Skips null and non-stateful drawables, so callers need no checks.
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(state);
        }
    }

    /**
     * Every call site passes fromUser as true because only touch handling reports changes; with no
     * listener each pass method does nothing.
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
