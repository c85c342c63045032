/*
 * Advances a ViewPager one page at a time on a main-thread timer, wrapping from the last page back
 * to page 0 when boundary looping is on. startAutoScroll arms a single Runnable that reposts
 * itself after each step. A touch, detaching or stopAutoScroll cancels it, while lifting a finger
 * or reattaching rearms it with the full delay. Each rearm removes pending callbacks first, so at
 * most one step stays queued.
 */
package com.belretra.viettelphone.ui.customview.loopviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner pager that scrolls on by itself and, with boundary looping on, goes from its last page
 * back to its first. Page indices stay the adapter's own (0..n-1).
 */
public class LoopViewPager extends ViewPager {
    /**
     * Bound to the main looper so each scroll step runs on the UI thread, where setCurrentItem
     * must be called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mBoundaryLooping = true;
    private double mDurationFactor = 1;
    private int mDelay;
    private boolean mAutoScroll;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScroll || getAdapter() == null) {
                return;
            }
            int count = getAdapter().getCount();
            int next = getCurrentItem() + 1;
            // Past the end, looping returns to 0 and otherwise stays on the last page. With count
            // 3 and current 2, next is 3, which becomes 0 with looping or 2 without.
            if (next >= count) {
                next = mBoundaryLooping ? 0 : count - 1;
            }
            // Nothing moves when next equals the current page, yet the step still reposts. Only
            // the jump back to 0 turns smooth scroll off, so that jump is not animated.
            if (next != getCurrentItem()) {
                setCurrentItem(next, next != 0);
            }
            mHandler.postDelayed(this, mDelay);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoundaryLooping(boolean loop) {
        mBoundaryLooping = loop;
    }

    public void setAutoScrollDurationFactor(double factor) {
        mDurationFactor = factor;
    }

    public void startAutoScroll(int delayMs) {
        mDelay = delayMs;
        mAutoScroll = true;
        // Clearing first keeps repeated starts from queuing a second chain of steps.
        mHandler.removeCallbacks(mNext);
        mHandler.postDelayed(mNext, delayMs);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mNext);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A finger on the banner holds the auto scroll back until it lifts.
        if (mAutoScroll) {
            mHandler.removeCallbacks(mNext);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mHandler.postDelayed(mNext, mDelay);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once the pager intercepts a drag, later events reach onTouchEvent instead of
        // onInterceptTouchEvent, so the lift is also caught here to restart the timer.
        if (mAutoScroll && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            mHandler.removeCallbacks(mNext);
            mHandler.postDelayed(mNext, mDelay);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            mHandler.removeCallbacks(mNext);
            mHandler.postDelayed(mNext, mDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // mAutoScroll stays set, so onAttachedToWindow resumes scrolling after a reattach.
        mHandler.removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
