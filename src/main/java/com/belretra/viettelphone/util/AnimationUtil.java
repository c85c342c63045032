/*
 * Slides views down out of place and back up with a 200 ms fast-out-slow-in animation. Two static
 * flags are shared by all views, so while any slide runs, further calls for any view are ignored.
 * Cancelling a slide starts the opposite one.
 */
package com.belretra.viettelphone.util;

import android.animation.Animator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class AnimationUtil {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Static, so these flags cover every view in the process, not one per view.
     */
    private static boolean mIsShowing;
    private static boolean mIsHiding;

    public static void hideView(final View view) {
        if (mIsShowing || mIsHiding) {
            return;
        }
        // Moves the view down by its own height; a 56 px tall view ends at translationY 56.
        ViewPropertyAnimator anim = view.animate().translationY(view.getHeight()).
                setInterpolator(INTERPOLATOR).setDuration(200);

        mIsHiding = true;

        anim.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE frees the layout space, and the view keeps its translation, so showView
                // slides it back from there.
                view.setVisibility(View.GONE);
                mIsHiding = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The flag is cleared first, otherwise showView's guard would return at once.
                mIsHiding = false;
                showView(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    public static void showView(final View view) {
        if (mIsShowing || mIsHiding) {
            return;
        }
        // Made visible first so the slide back into place can be seen.
        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimator anim = view.animate().translationY(0).
                setInterpolator(INTERPOLATOR).setDuration(200);

        mIsShowing = true;

        anim.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
                mIsShowing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cleared before the call so hideView's guard lets the reverse slide start.
                mIsShowing = false;
                hideView(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }
}
