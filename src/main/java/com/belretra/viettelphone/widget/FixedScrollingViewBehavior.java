/*
 * Lays out a CoordinatorLayout child below an AppBarLayout like the standard scrolling-view
 * behavior, but measures a match_parent child itself. Its height then covers the area left under
 * the app bar once the app bar has scrolled fully away. Positioning and dependency handling stay
 * with the superclass. Returning false hands the child back to the parent's default measuring.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public  FixedScrollingViewBehavior() {
        super();
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // only match_parent children get an exact height based on the app bar's size and scroll range
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if (dependencies.isEmpty()) {
                return false;
            }

            AppBarLayout appBarLayout = findFirstAppBarLayout(dependencies);
            // Until the app bar has been laid out its measured height and scroll range are not
            // usable, so the child falls back to default measuring.
            if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    ViewCompat.setFitsSystemWindows(child, true);
                }

                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // The exact height is the parent height minus the app bar height, plus the scroll
                // range capped by the height still free: parent 1000, app bar 300, scroll range
                // 200 and nothing used gives 700 + 200 = 900.
                parent.onMeasureChild(child,
                        parentWidthMeasureSpec,
                        widthUsed,
                        View.MeasureSpec.makeMeasureSpec(
                                parent.getHeight() - appBarLayout.getMeasuredHeight()
                                        + Math.min(totalScrollRange, parent.getHeight() - heightUsed),
                                View.MeasureSpec.EXACTLY),
                        heightUsed);

                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan that returns the first AppBarLayout among the dependencies, or null when there
     * is none.
     */
    private static AppBarLayout findFirstAppBarLayout(List<View> views) {
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
