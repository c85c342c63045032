/*
 * Fills a horizontal strip with one weighted TextView per page of the bound ViewPager, titled with
 * the adapter's page title and styled with the stored typeface. Binding registers the strip as the
 * pager's page listener and builds the tabs, and notifyDataSetChanged rebuilds them from scratch.
 * Clicks move the pager, page selection marks the matching tab, and scroll-state changes pass to
 * the optional OnPageChangeCompleteListener.
 */
package com.belretra.viettelphone.widget.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of text tabs, one a page of the bound pager with its page title; a tap shows the page,
 * the current page's tab is selected, and the listener hears when the pager settles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout mTabsContainer;
    private ViewPager mPager;
    /**
     * Kept so tabs built later by notifyDataSetChanged get the same face and style as those
     * restyled by setTypeface.
     */
    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.NORMAL;
    private OnPageChangeCompleteListener mCompleteListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        // The cast holds because notifyDataSetChanged only adds TextViews to this container.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTypeface(typeface, style);
        }
    }

    public void setOnPageChangeCompleteListener(OnPageChangeCompleteListener listener) {
        mCompleteListener = listener;
    }

    /**
     * Requires setViewPager first, since it reads the pager's adapter. With no adapter the strip
     * is left empty.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(mTypeface, mTypefaceStyle);
            // Final copy so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Selects the tab of the page already showing, since the rebuilt tabs start unselected.
        onPageSelected(mPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The only pager event passed on; scroll offsets and selections stay inside the strip.
        if (mCompleteListener != null) {
            mCompleteListener.onPageScrollStateChanged(state);
        }
    }
}
