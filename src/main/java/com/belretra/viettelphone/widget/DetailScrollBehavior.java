/*
 * Coordinator layout behavior that moves its child vertically by one fifth of how far the
 * nested-scroll target's top has moved, with the child's top capped at targetChange. curY and preY
 * keep the target's last seen top across callbacks, so moves of under five pixels carry over, and
 * onStopNestedScroll applies what is left without carrying. Only vertical nested scrolls are
 * accepted. hideView and showView slide the child off and back on screen over 200 ms, and a
 * cancelled slide starts the opposite one. The public static fields are shared by every instance.
 */
package com.belretra.viettelphone.widget;

import android.animation.Animator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class DetailScrollBehavior extends CoordinatorLayout.Behavior<View> {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private int mDySinceDirectionChange;
    private Context context;
    public static boolean isShow;

    private boolean mIsHiding;
    private boolean mIsShowing;

    public static int maxChange;
    /**
     * Largest top the child may reach; per instance, set through setTargetChange, 0 by default.
     */
    public int targetChange;

    public static int playButtonTop;
    public static int scrollTop;
    public boolean isPlayButton;

    public boolean isPlayButton() {
        return isPlayButton;
    }

    public void setPlayButton(boolean playButton) {
        isPlayButton = playButton;
    }

    public int getTargetChange() {
        return targetChange;
    }

    public void setTargetChange(int targetChange) {
        this.targetChange = targetChange;
    }

    public DetailScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * -1 means no position seen yet; curY is never reset to -1, so a new scroll continues from the
     * last stored position.
     */
    private int preY = -1;
    private int curY = -1;

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        if (curY == -1)
            curY = target.getTop();
        // e.g. target moves from 0 to -12: shift is -12 / 5 = -2 (Java division truncates toward
        // zero), the child rises 2 px and curY becomes -10, so the remaining -2 px count toward
        // the next event.
        preY = curY;
        curY = target.getTop();
        // Move the child by a fifth of the target's movement, never below targetChange
        int shift = (curY - preY) / 5;
        // offsetTopAndBottom takes a delta, hence subtracting the current top; e.g. child top 50,
        // targetChange 60: shift 4 gives 54 and moves the child 4 px, shift 12 would give 62, so
        // it stops at 60.
        child.offsetTopAndBottom((child.getTop() + shift > targetChange ? targetChange : child.getTop() + shift) - child.getTop());
        // Carry the movement too small to shift yet over to the next event
        curY = preY + shift * 5;
        child.invalidate();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        // preY takes the carried position so the leftover movement is applied; curY then takes the
        // real top, so any remainder under five pixels is dropped rather than carried.
        preY = curY;
        curY = target.getTop();
        // Same one-fifth move and targetChange cap as the pre-scroll step.
        child.offsetTopAndBottom((child.getTop() + (curY - preY) / 5 > targetChange ? targetChange : child.getTop() + (curY - preY) / 5) - child.getTop());
        child.invalidate();
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout
                                         coordinatorLayout, View child, View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
    }


    /**
     * Slides the view down by its own height over 200 ms and sets it GONE at the end; translationY
     * leaves its layout position unchanged.
     */
    private void hideView(final View view) {
        mIsHiding = true;
        ViewPropertyAnimator animator = view.animate()
                .translationY(view.getHeight())
                .setInterpolator(INTERPOLATOR)
                .setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHiding = false;
                view.setVisibility(View.GONE);
            }

            // A cancelled hide starts a show unless one is already running; showView does the
            // reverse, so an interrupted slide is followed by the opposite one.
            @Override
            public void onAnimationCancel(Animator animation) {
                mIsHiding = false;
                if (!mIsShowing) {
                    showView(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void showView(final View view) {
        mIsShowing = true;
        ViewPropertyAnimator animator = view.animate()
                .translationY(0)
                .setInterpolator(INTERPOLATOR)
                .setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is restored when the slide begins, since a finished hide leaves the
                // view GONE.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsShowing = false;
                if (!mIsHiding) {
                    hideView(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Equality means only a purely vertical axis is accepted, not vertical combined with
        // horizontal.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
