/*
 * Builds a search-results pager with four tabs (single VOD, catch-up, program and channel), and
 * every page gets the same SearchResultRes. newInstance stores the result and the tab to open
 * first. setTabList, run from the base onCreate, turns them into tabList and startIdx before the
 * base onCreateView builds the pager.
 */
package com.belretra.viettelphone.ui.fragment.tab;

import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.SearchVodFragment;
import com.belretra.viettelphone.ui.fragment.channel.CatchupScheduleFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.program.SearchProgramFragment;
import com.belretra.viettelphone.widget.tab.OnPageChangeCompleteListener;
import com.belretra.viettelphone.widget.tab.TabInfo;

import java.util.ArrayList;

public class TabsSearchPagerFragment extends TabsPagerFragment {

	/**
	 * Values 0 to 3 follow the order in which setTabList adds its tabs; 4 and 5 have no tab there.
	 */
	public static int PAGE_CATEGORY_VOD = 0;
	public static int PAGE_CATEGORY_CATCHUP = 1;
	public static int PAGE_CATEGORY_PROGRAM = 2;
	public static int PAGE_CATEGORY_CHANNEL = 3;
	public static int PAGE_CATEGORY_MOVIE = 4;
	public static int PAGE_CATEGORY_SERIES = 5;

	/**
	 * Set per instance by newInstance and held only in memory, so a fragment recreated by the
	 * system does not have them.
	 */
	private SearchResultRes mSearchResult;

	/**
	 * Index of the tab shown first. It is copied into startIdx, which the base class passes to
	 * setCurrentItem.
	 */
	private int pageFocus;

	public static final TabsSearchPagerFragment newInstance(SearchResultRes searchRes, int pageIdx) {
		TabsSearchPagerFragment f = new TabsSearchPagerFragment();
		f.mSearchResult = searchRes;
		f.pageFocus = pageIdx;
		return f;
	}

	@Override
	public void setTabList() {
		startIdx = pageFocus;
		// An exception anywhere in this block leaves tabList holding only the tabs added before
		// it, and setIsWeight is then skipped.
		try {
			tabList = new ArrayList<TabInfo>();
			// Each TabInfo carries the tab label, the page fragment class, the shared search
			// result and a string tag.
			tabList.add(new TabInfo(getResources().getString(R.string.search_single_vod), SearchVodFragment.class, mSearchResult, "tvshow"));
			tabList.add(new TabInfo(getResources().getString(R.string.search_catchup), CatchupScheduleFragment.class, mSearchResult, "catchup"));
			tabList.add(new TabInfo(getResources().getString(R.string.search_program), SearchProgramFragment.class, mSearchResult, "channel"));
			tabList.add(new TabInfo(getResources().getString(R.string.search_channel), ChannelListFragment.class, mSearchResult, "schedule"));

			setIsWeight(true);
		} catch (Exception e) {
		}
	}

	@Override
	public void setListener() {

		tabs.setOnPageChangeCompleteListener(new OnPageChangeCompleteListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

				try {
					setPosion(mViewPager.getCurrentItem());
				} catch (Exception e) {
				}
			}

		});
	}

	@Override
	public void setPosion(int currentItem) {

	}

}
