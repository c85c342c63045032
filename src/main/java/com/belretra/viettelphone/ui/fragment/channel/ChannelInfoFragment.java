/*
 * Runs the live-TV side panel: a pager whose swiping is turned off, holding a channel list page, a
 * schedule page and, when AppConfig.isApplyChannelCategory is set, a category page, switched by
 * tapping title labels that are restyled to mark the active one. After the view is inflated,
 * initView finds the tabs and calls setupViewPager, which creates the child fragments and wires
 * their callbacks. A channel picked on the list or category page goes to the listener the host
 * sets, and a list item can open the schedule page for that channel. While resumed, a local
 * broadcast receiver adds or removes a bottom margin on the pager on cast connect and disconnect.
 * Public update methods let the host refresh the child pages after the current channel changes.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.Rs;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.channel.CustomViewPager;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ChannelInfoFragment extends BaseFragment {

    /**
     * Pages are kept in insertion order: 0 is the channel list, 1 the schedule and 2 the category
     * page, if present; every getFragment(0) and getFragment(1) cast depends on that order.
     */
    private ViewPagerAdapter adapter;
    private CustomViewPager viewPager;
    private ChannelListFragment fragmentChannel;
    private ChannelCategoryFragment channelCategoryFragment;
    private ScheduleFragment scheduleFragment;
    private ChannelListFragment.OnChannelSelected onChannelSelected;
    /**
     * Read only once, in setupViewPager, so it must be set before onActivityCreated to reach the
     * schedule page; a later call changes nothing.
     */
    private ScheduleFragment.OnClickScheduleItem onClickScheduleItem;
    private FontTextView txtChannelList;
    private FontTextView txtSchedule;
    private ImageView imvChannelList;
    private ImageView imvSchedule;

    private FontTextView txtCate;
    private ImageView imvCate;
    private View viewCategory;

    /**
     * Used by the list page's forwarder with a null check, and by callbackCategoryChannelClick
     * without one, so it must be set before a category channel is clicked.
     */
    public void setOnChannelSelected(ChannelListFragment.OnChannelSelected onChannelSelected) {
        this.onChannelSelected = onChannelSelected;
    }

    public void setOnClickScheduleItem(ScheduleFragment.OnClickScheduleItem onClickScheduleItem) {
        this.onClickScheduleItem = onClickScheduleItem;
    }

    /**
     * Stays null until the first onResume, which is why onDestroy checks it before unregistering.
     */
    private LocalBroadcastManager mBroadcastManager = null;

    NavigationActivity navigationActivity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host, so the fragment can only be attached to a NavigationActivity; any other
        // activity throws ClassCastException here.
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        mBroadcastManager = LocalBroadcastManager.getInstance(navigationActivity);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("CAST_CONNECT");
        mFilter.addAction("CAST_DISCONNECT");
        // Registered on each resume and unregistered in onPause, so broadcasts sent while paused
        // are never received.
        mBroadcastManager.registerReceiver(mReceiver, mFilter);
        // Re-syncs the margin from the cast manager's current state, covering any connect or
        // disconnect that happened while the receiver was off.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            setMarginforCastControlView(viewPager);
        } else {
            removeMarginforCastControlView(viewPager);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes onResume ran first; mBroadcastManager is only assigned there.
        mBroadcastManager.unregisterReceiver(mReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBroadcastManager!=null) {
            // Unregisters the same receiver a second time after onPause already did.
            mBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Reacts only to the two action strings registered in onResume; any other action falls through
     * and does nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("CAST_CONNECT".equals(action)) {
                setMarginforCastControlView(viewPager);
            } else if ("CAST_DISCONNECT".equals(action)) {
                removeMarginforCastControlView(viewPager);
            }
        }
    };

    /**
     * Replaces the view's whole layout params, not just the margin: width WRAP_CONTENT, height
     * MATCH_PARENT, bottom margin 59 times the screen density, e.g. density 2.0 gives 118 px. Any
     * other params the pager had are dropped.
     */
    public void setMarginforCastControlView(View view){
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rp.setMargins(0, 0, 0, (int) (59 * WindmillConfiguration.density));
        if (view != null) {
            view.setLayoutParams(rp);
        }
    }

    /**
     * Builds the same width and height params as the method above, but with all margins at zero.
     */
    public void removeMarginforCastControlView(View view){
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rp.setMargins(0, 0, 0, 0);
        if (view != null) {
            view.setLayoutParams(rp);
        }
    }

    /**
     * Tab positions match the adapter order; tapping the list tab also refreshes page 0 before
     * highlighting it.
     */
    View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_channel_list:
                    viewPager.setCurrentItem(0);
                    ((ChannelListFragment)adapter.getFragment(0)).notifidataChange();
                    setActiveTitle(0);
                    break;
                case R.id.txt_schedule:
                    viewPager.setCurrentItem(1);
                    setActiveTitle(1);
                    break;
                // Reachable only when categories are enabled, since initView attaches this
                // listener to txtCate only in that case.
                case R.id.txt_cate:
                    viewPager.setCurrentItem(2);
                    setActiveTitle(2);
                    break;
            }
        }
    };

    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because initView looks up every child through it.
        view = inflater.inflate(R.layout.fragment_channel_info, container, false);
        // Setting a listener makes the root clickable, so taps on its empty areas are consumed by
        // it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs the view field, which onCreateView sets, so it must run after
        // onCreateView.
        initView();
        if(ChromeCastManager.getInstance().isChromeCastState()) {
            if (viewPager != null) {
                setMarginforCastControlView(viewPager);
            }
        }
    }

    public void initView() {
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager_liveTV);
        // With paging off, pages change only through tab taps or the list page's callback. An
        // offscreen limit of 3 keeps all pages, at most three, created, so the child fragments
        // stay alive while hidden.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(3);
        txtChannelList = (FontTextView) view.findViewById(R.id.txt_channel_list);
        txtSchedule = (FontTextView) view.findViewById(R.id.txt_schedule);
        imvChannelList = (ImageView) view.findViewById(R.id.imv_channel_list_seclected_icon);
        imvSchedule = (ImageView) view.findViewById(R.id.imv_schedule_selected_icon);

        txtCate = (FontTextView)view.findViewById(R.id.txt_cate);
        imvCate = (ImageView)view.findViewById(R.id.imv_cate_selected_icon);
        viewCategory = view.findViewById(R.id.layout_category);

        if (txtChannelList != null) {
            txtChannelList.setOnClickListener(OnClickListener);
        }
        if (txtSchedule != null) {
            txtSchedule.setOnClickListener(OnClickListener);
        }
        // Highlights the channel list tab to match the pager, which starts on page 0.
        setActiveTitle(0);

        // The same flag decides whether setupViewPager adds the third page, so the tab and the
        // page are shown together or not at all.
        if (AppConfig.isApplyChannelCategory) {
            viewCategory.setVisibility(View.VISIBLE);
            txtCate.setOnClickListener(OnClickListener);
        } else {
            viewCategory.setVisibility(View.GONE);
        }

        setupViewPager(viewPager);
    }

    /**
     * Needs the adapter, so it only works after onActivityCreated, and it relies on pages 0 and 1
     * being the list and schedule fragments.
     */
    public void reloadData() {
        ((ChannelListFragment) adapter.getFragment(0)).notifidataChange();
        ((ScheduleFragment) adapter.getFragment(1)).notifidataChange();
    }

    /**
     * Styles exactly one tab as active for 0, 1 or 2; any other index leaves all styling
     * unchanged.
     */
    private void setActiveTitle(int index) {
        switch (index) {
            case 0:
                setColorTextView(txtChannelList, true, imvChannelList);
                setColorTextView(txtSchedule, false, imvSchedule);

                setColorTextView(txtCate, false, imvCate);
                break;
            case 1:
                setColorTextView(txtChannelList, false, imvChannelList);
                setColorTextView(txtSchedule, true, imvSchedule);

                setColorTextView(txtCate, false, imvCate);
                break;
            case 2:
                setColorTextView(txtChannelList, false, imvChannelList);
                setColorTextView(txtSchedule, false, imvSchedule);

                setColorTextView(txtCate, true, imvCate);
                break;
        }
    }

    /**
     * Does nothing if either view is null; the active style is white text, the bold font and a
     * visible selection icon, and the inactive style is the text_deactive color, the medium font
     * and a hidden icon.
     */
    private void setColorTextView(FontTextView textView, boolean isActive, ImageView imageView) {
        if (textView != null && imageView != null) {
            if (isActive) {
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(Rs.getFont(getString(R.string.font_B)));
                imageView.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(getResources().getColor(R.color.text_deactive));
                textView.setTypeface(Rs.getFont(getString(R.string.font_M)));
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When ChannelManager already has data, the schedule page gets the current channel id at once.
     * Otherwise the channel data is fetched first and the id is pushed in onSuccess. Failures and
     * errors are ignored, so the schedule page keeps what it had.
     */
    public void updateCurrentChannel() {
        if (fragmentChannel != null) {
            fragmentChannel.notifidataChange();
        }
        if (scheduleFragment != null) {
            if(ChannelManager.getInstance().checkData()) {
                scheduleFragment.notifidataTitleChange();
                scheduleFragment.sendChannelIdTOScheduleFragment(ChannelManager.getInstance().getCurrentChannelId());
            }else{
                ChannelManager.getInstance().getChannel(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        scheduleFragment.notifidataTitleChange();
                        scheduleFragment.sendChannelIdTOScheduleFragment(ChannelManager.getInstance().getCurrentChannelId());
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });
            }
        }

        if (channelCategoryFragment != null) {
            channelCategoryFragment.refreshFragment();
        }
    }

    /**
     * Works like updateCurrentChannel but sends the id through the NO_GetSchedule variant and does
     * not refresh the category page.
     */
    public void updateCurrentChannelNoReGetSchedule() {
        if (fragmentChannel != null) {
            fragmentChannel.notifidataChange();
        }
        if (scheduleFragment != null) {
            if(ChannelManager.getInstance().checkData()) {
                scheduleFragment.notifidataTitleChange();
                scheduleFragment.sendChannelIdTOScheduleFragmentNO_GetSchedule(ChannelManager.getInstance().getCurrentChannelId());
            }else{
                ChannelManager.getInstance().getChannel(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        scheduleFragment.notifidataTitleChange();
                        scheduleFragment.sendChannelIdTOScheduleFragmentNO_GetSchedule(ChannelManager.getInstance().getCurrentChannelId());
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });
            }
        }


    }

    /**
     * Calls the list page's getScheduleList; does nothing before setupViewPager has created the
     * list fragment.
     */
    public void updateChannelList() {
        if (fragmentChannel != null) {
            fragmentChannel.getScheduleList();
        }
    }

    /**
     * Pages are added in a fixed order that the tab indices and getFragment calls depend on, and
     * the adapter is set on the pager only after all pages are in it.
     */
    private void setupViewPager(ViewPager pager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        fragmentChannel = new ChannelListFragment();

        // Wraps the host listener and reads the field at click time, so a listener set after setup
        // is still used.
        fragmentChannel.setOnChannelSelected(new ChannelListFragment.OnChannelSelected() {
            @Override
            public void onSelect(ChannelProduct channelProduct, Schedule schedule) {
                if (onChannelSelected != null) {
                    onChannelSelected.onSelect(channelProduct, schedule);
                }
            }
        });

        scheduleFragment = new ScheduleFragment();
        scheduleFragment.setOnClickScheduleItem(onClickScheduleItem);

        adapter.addFragment(fragmentChannel, "");
        // Lets the list page open the schedule page: it sends the channel id, switches to page 1
        // and highlights its tab; channelIndex is not used.
        fragmentChannel.setViewPagerUpdateListener(new ChannelListFragment.OnViewpagerUpdateListener() {
            @Override
            public void changeViewpager(int channelIndex, String channelID) {
                ((ScheduleFragment) adapter.getFragment(1)).sendChannelIdTOScheduleFragment(channelID);
                viewPager.setCurrentItem(1);
                setActiveTitle(1);
            }
        });

        adapter.addFragment(scheduleFragment, "");
        // Called by the schedule page to rebuild the pager, which asks getItemPosition about each
        // fragment it holds.
        scheduleFragment.setViewPagerUpdateListener(new ScheduleFragment.OnViewpagerUpdateListener() {
            @Override
            public void updateViewpager() {
                adapter.notifyDataSetChanged();
                viewPager.invalidate();
            }
        });

        if (AppConfig.isApplyChannelCategory) {
            channelCategoryFragment = new ChannelCategoryFragment();
            channelCategoryFragment.setCallbackChannelClick(callbackCategoryChannelClick);
            adapter.addFragment(channelCategoryFragment, "");
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Used by the category page when a channel is clicked; it casts the response to ChannelProduct
     * and ignores a null one, and failures and errors are ignored.
     */
    private WindmillCallback callbackCategoryChannelClick = new WindmillCallback() {
        @Override
        public void onSuccess(Object response) {
            ChannelProduct channelProduct = (ChannelProduct) response;
            if (channelProduct == null) {
                return;
            }

            onChannelSelected.onSelect(channelProduct, null);
        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }

        @Override
        public void onError(ApiError error) {

        }
    };

    /**
     * Builds pages from a list filled through addFragment; every page title added here is an empty
     * string.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Returns the fragment's current index if it is still in the list, found with equals. If
         * not, it returns -2, which is PagerAdapter.POSITION_NONE, so the pager drops that
         * fragment when notifyDataSetChanged runs.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = -2;
            Fragment fragment = (Fragment) object;
            for (int i = 0; i < getCount(); i++) {
                Fragment mFramentItem = getItem(i);
                if (mFramentItem.equals(fragment)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Notifies the adapter on each add, so the page count stays in step with the list.
         */
        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            notifyDataSetChanged();
        }

        /**
         * Returns the same as getItem; an index past the end, such as 2 with categories off,
         * throws IndexOutOfBoundsException.
         */
        public Fragment getFragment(int position) {
            if (mFragmentList == null)
                return null;
            else
                return mFragmentList.get(position);
        }
    }
}
