/*
 * A horizontal row of round dots, one per page of a bound ViewPager, with the current page's dot
 * white and the others gray. setViewPager moves the page listener from the old pager to the new
 * one and builds the dots. Each page selection recolours them, or first rebuilds them when the
 * adapter's page count no longer matches the number of dots.
 */
package com.belretra.viettelphone.ui.customview.circleIndicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page of the pager it is bound to, the current page's dot filled.
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;

    public CircleIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregistering from the previous pager stops it from also repainting these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        createDots();
    }

    private void createDots() {
        removeAllViews();
        // A pager without an adapter gets no dots. Each dot is 8 dp square with half that as
        // margin on each side; at density 2, a dot is 16 px with 8 px margins, or 32 px per dot.
        int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // The dots have no background until select runs, so this call makes them visible.
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets its own drawable, since a shared one would give every dot the same
            // colour.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : Color.GRAY);
            getChildAt(i).setBackground(circle);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A change in page count rebuilds the dots, and createDots then selects the pager's
        // current item.
        if (mViewPager.getAdapter() != null && getChildCount() != mViewPager.getAdapter().getCount()) {
            createDots();
        } else {
            select(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
