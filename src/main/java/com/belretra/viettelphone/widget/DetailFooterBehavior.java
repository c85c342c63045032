/*
 * Coordinator layout behavior for a footer view that reacts only to vertical nested scrolls.
 * During each pre-scroll it adds dy to a running total held between zero and the static maxChange,
 * and it logs the target's top against the static targetChange at several nested-scroll callbacks.
 * isShow, maxChange and targetChange are static, so every instance shares them. hideView and
 * showView slide the view out or in with the slide_out_bottom and slide_in_bottom animations and
 * set isShow when each ends.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.belretra.viettelphone.R;

public class DetailFooterBehavior extends CoordinatorLayout.Behavior<View> {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Running total of vertical pre-scroll distance, changed only in onNestedPreScroll.
     */
    private int mDySinceDirectionChange;
    private Context context;
    /**
     * Shared by all instances; set false when a hide animation ends and true when a show animation
     * ends.
     */
    public static boolean isShow;

    public DetailFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    private boolean mIsHiding;
    private boolean mIsShowing;

    /**
     * No code here assigns these, so they keep whatever value is set elsewhere, 0 by default; with
     * maxChange 0 the scroll total stays 0.
     */
    public static int maxChange;
    public static int targetChange;

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // Accumulated scroll distance, kept within [0, maxChange]
        mDySinceDirectionChange += dy;
        // e.g. maxChange 300, total 280, dy 50: 330 is clamped to 300; dy -400 from there gives
        // -100, clamped to 0.
        if (mDySinceDirectionChange < 0)
            mDySinceDirectionChange = 0;
        if (mDySinceDirectionChange > maxChange)
            mDySinceDirectionChange = maxChange;
        // consumed is left untouched, so the scrolling view keeps the whole scroll distance.
        Log.e("PreScroll", target.getTop() + " / " + targetChange);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        Log.e("StopNestedScroll", target.getTop() + " / " + targetChange);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout
                                         coordinatorLayout, View child, View target, float velocityX, float velocityY, boolean consumed) {
        Log.e("onNestedFling", target.getTop() + " / " + targetChange);
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        Log.e("onNestedPreFling", target.getTop() + " / " + targetChange);
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes) {
        Log.e("onNestedScrollAccepted", target.getTop() + " / " + targetChange);
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
    }


    private void hideView(final View view) {
        mIsHiding = true;
        // Each call loads a fresh animation and listener, and clearAnimation drops any slide still
        // running on the view before this one starts.
        AnimationSet animationSet = new AnimationSet(true);
        Animation heightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only after the slide ends; it is made VISIBLE first so the
                // slide can be seen.
                mIsHiding = false;
                isShow = false;
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(heightAnimation);
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(animationSet);

    }

    private void showView(final View view) {
        mIsShowing = true;
        AnimationSet animationSet = new AnimationSet(true);
        Animation heightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility stays as set before the slide; only the flags change here.
                mIsShowing = false;
                isShow = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(heightAnimation);
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(animationSet);
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Equality means only a purely vertical axis is accepted, not vertical combined with
        // horizontal.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
