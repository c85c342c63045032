/*
 * Gives a CoordinatorLayout child the standard scrolling-view behavior, which places it below an
 * AppBarLayout dependency. Every override only calls through to
 * AppBarLayout.ScrollingViewBehavior. Dependency checks, measuring, layout, offsets and reactions
 * to app bar movement therefore all match the superclass.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class DetailViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public DetailViewBehavior() {
        super();
    }

    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior when a layout
     * file names it in app:layout_behavior; the attributes go straight to the superclass.
     */
    public DetailViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        super.layoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        return super.setTopAndBottomOffset(offset);
    }

    @Override
    public boolean setLeftAndRightOffset(int offset) {
        return super.setLeftAndRightOffset(offset);
    }

    @Override
    public int getTopAndBottomOffset() {
        return super.getTopAndBottomOffset();
    }

    @Override
    public int getLeftAndRightOffset() {
        return super.getLeftAndRightOffset();
    }

    /**
     * The superclass result tells CoordinatorLayout whether the child's position changed after the
     * app bar moved.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return super.onDependentViewChanged(parent, child, dependency);
    }
}
