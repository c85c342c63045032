/*
 * Draws a custom toggle as a view. onDraw stretches the background over the view and places a
 * square thumb, as tall as the view, at the left or right end according to mChecked. setChecked,
 * toggle, setInitState and a tap all go through changeState, which ignores a repeat of the current
 * state and otherwise redraws and calls the state listener. A separate touch listener hears finger
 * down and up.
 */
package com.belretra.viettelottcommons.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

/**
 * A toggle: a thumb over a background, at the left when off and at the right when on. A tap
 * toggles it. Any change of state, by tap or setter, is reported to the state listener once one
 * is attached (so set the starting state before attaching it).
 */
public class GroupieCustomSwitch extends View implements Checkable {

    public interface OnToggleStateChangedListener {
        void changed(boolean newState, View view);
    }

    public interface SwitchTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    private boolean mChecked;
    private Drawable mBackground;
    private Drawable mThumb;
    private OnToggleStateChangedListener mStateListener;
    private SwitchTouchListener mTouchListener;

    public GroupieCustomSwitch(Context context) {
        super(context);
        setClickable(true);
    }

    public GroupieCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public GroupieCustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setImageResource(int backgroundRes, int thumbRes) {
        mBackground = ContextCompat.getDrawable(getContext(), backgroundRes);
        // Passing the same resource twice means no thumb, so only the background is drawn.
        mThumb = thumbRes == backgroundRes ? null : ContextCompat.getDrawable(getContext(), thumbRes);
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        changeState(checked);
    }

    public void toggle() {
        changeState(!mChecked);
    }

    /** The starting state (reported like any change when a listener is already attached). */
    public void setInitState(boolean checked) {
        // Behaves exactly like setChecked.
        changeState(checked);
    }

    public void setOnStateChangedListener(OnToggleStateChangedListener listener) {
        mStateListener = listener;
    }

    public void setOnSwitchTouchListener(SwitchTouchListener listener) {
        mTouchListener = listener;
    }

    private void changeState(boolean checked) {
        // Setting the current state again neither redraws nor notifies the listener.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mStateListener != null) {
            mStateListener.changed(checked, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, no touch events are consumed and no toggle occurs.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchListener != null) {
                    mTouchListener.onTouchDown();
                }
                // Consuming DOWN is what lets the view receive the UP that follows.
                return true;
            case MotionEvent.ACTION_UP:
                if (mTouchListener != null) {
                    mTouchListener.onTouchUp();
                }
                // Any UP toggles, wherever the finger lifts; CANCEL only reports the touch end.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchListener != null) {
                    mTouchListener.onTouchUp();
                }
                return true;
            default:
                return true;
        }
    }

    /** A tap (or an accessibility click) toggles the switch. */
    @Override
    public boolean performClick() {
        toggle();
        // Toggling first means a click listener called by the superclass already sees the new
        // state.
        return super.performClick();
    }

    /** Wrapping its content it is 52 x 28 dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize lets an exact size win and caps the default at an at-most limit; at density
        // 2 the default is 104x56 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mBackground != null) {
            mBackground.setBounds(0, 0, width, height);
            mBackground.draw(canvas);
        }
        if (mThumb != null) {
            // The thumb is a height-sided square, so on a 104x56 view it starts at x 48 when
            // checked.
            int left = mChecked ? width - height : 0;
            mThumb.setBounds(left, 0, left + height, height);
            mThumb.draw(canvas);
        }
    }
}
