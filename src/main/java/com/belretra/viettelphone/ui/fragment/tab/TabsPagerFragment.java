/*
 * Hosts a ViewPager whose pages come from a list of TabInfo, with a PagerSlidingTabStrip above it.
 * onCreate calls setTabList, which subclasses override to fill tabList and startIdx. Both must be
 * ready before onCreateView builds the adapter, keeps every page alive, selects startIdx and hooks
 * up the tab strip listener, which reports the settled page to setPosion.
 */
package com.belretra.viettelphone.ui.fragment.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.belretra.viettelottcommons.util.Rs;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.pager.TabsSearchPagerAdapter;
import com.belretra.viettelphone.widget.tab.OnPageChangeCompleteListener;
import com.belretra.viettelphone.widget.tab.PagerSlidingTabStrip;
import com.belretra.viettelphone.widget.tab.TabInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class TabsPagerFragment extends Fragment {

	protected ViewPager mViewPager = null;

	public PagerSlidingTabStrip tabs = null;

	protected List<TabInfo> tabList = null;

	public TabsSearchPagerAdapter mTabsAdapter = null;

	protected Context mContext = null;

	protected Bundle mBundle;

	protected String mKeyword = "";
	protected Spinner spinner = null;
	protected boolean isSearchView = true;
	private boolean isWeight = false;
	protected int startIdx = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate. The base version does nothing, so tabList must already be
		// set through setTabList(List) or by an override, or tabList.size() in onCreateView fails.
		setTabList();

		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.slid_tab_layout, null);
		// An empty listener still makes the root clickable, so taps on its empty space are
		// consumed here instead of reaching views behind it.
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

		tabs = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
		mViewPager = (ViewPager)rootView.findViewById(R.id.pager);

		mTabsAdapter = new TabsSearchPagerAdapter(getActivity(), getChildFragmentManager(), tabList);
		mViewPager.setAdapter(mTabsAdapter);
		// A limit of size minus one keeps all pages alive: with 4 tabs the limit is 3, so no page
		// is destroyed when switching tabs.
		mViewPager.setOffscreenPageLimit(tabList.size() - 1);
		tabs.setViewPager(mViewPager);
		tabs.setTypeface(Rs.getFont(this.getString(R.string.font_RL)), Typeface.BOLD);

		// Called only after tabs and mViewPager are assigned, because both the base and the
		// overriding listeners read them.
		setListener();
		// Set default page
		mViewPager.setCurrentItem(startIdx);
		tabs.notifyDataSetChanged();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}

	public List<TabInfo> getTabList() {
		return tabList;
	}

	public void setTabList(List<TabInfo> tabList) {
		this.tabList = tabList;
	}

	public void setIsWeight(boolean isWeight) {
		this.isWeight = isWeight;
	}
	
	public void setListener() {

		tabs.setOnPageChangeCompleteListener(new OnPageChangeCompleteListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				try {
					// Exceptions are swallowed here, so a failing setPosion override never
					// interrupts paging.
					setPosion(mViewPager.getCurrentItem());
				} catch (Exception e) {
				}
			}

		});
	}

	public void setPosion(int currentItem) {
	}

	public void setTabList() {
	}
}
