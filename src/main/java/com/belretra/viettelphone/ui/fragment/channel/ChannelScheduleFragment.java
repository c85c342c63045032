/*
 * Hosts a two-page pager, a channel list and a schedule, switched only by tapping the two title
 * tabs because swiping is disabled. After the activity is created it binds views, then makes sure
 * channel data is loaded, fetching it if the channel manager has none, before building the pager.
 * The pages are wired together: a schedule request from the list opens the schedule page for that
 * channel, and a channel pick is passed up to a parent ChannelFragment. A failed channel fetch
 * shows a dialog whose dismissal backs out of the activity.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.Rs;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.channel.CustomViewPager;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 채널 인포 프래그먼트.
 */

public class ChannelScheduleFragment extends BaseFragment {

    private ViewPager viewPager;
    private FontTextView txtChannelList, txtSchedule;
    private ImageView imvChannelList, imvSchedule;
    ViewPagerAdapter adapter;
    View view;
    /**
     * Page indexes, matching the order in which setupViewPager adds the two fragments.
     */
    public static final int CHANNEL_LIST_FRAGMENT = 0, CHANNEL_SCHEDULE_FRAGMENT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_channel_info, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(view);
        initData();
    }

    private void initView(View view) {
        // The layout's pager must be a CustomViewPager or this cast throws; paging is turned off
        // so only the tab clicks change pages.
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager_liveTV);
        ((CustomViewPager) viewPager).setPagingEnabled(false);

        txtChannelList = (FontTextView) view.findViewById(R.id.txt_channel_list);
        txtSchedule = (FontTextView) view.findViewById(R.id.txt_schedule);
        imvChannelList = (ImageView) view.findViewById(R.id.imv_channel_list_seclected_icon);
        imvSchedule = (ImageView) view.findViewById(R.id.imv_schedule_selected_icon);
        if (txtChannelList != null) {
            txtChannelList.setOnClickListener(OnClickListener);
        }
        if (txtSchedule != null) {
            txtSchedule.setOnClickListener(OnClickListener);
        }
    }

    /**
     * Both tabs set the page and the tab highlight. The channel-list tab also asks page 0 to
     * refresh, but only once the pager adapter exists, which happens only after channel data has
     * loaded.
     */
    View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.txt_channel_list:
                    viewPager.setCurrentItem(0);
                    if (adapter != null) {
                        ChannelListFragment mFragment = (ChannelListFragment) adapter.getFragment(0);
                        mFragment.notifidataChange();
                    }
                    setActiveTitle(true);
                    break;

                case R.id.txt_schedule:
                    viewPager.setCurrentItem(1);
                    setActiveTitle(false);
                    break;
            }
        }
    };

    /**
     * When data is already cached, the pager is built at once. Otherwise it is built only after
     * the channel fetch succeeds, and on failure it is never set up. Reservations are retrieved
     * after the pager on both successful paths.
     */
    public void initData() {
        if (ChannelManager.getInstance().checkData()) {
            setupViewPager(viewPager);
            ReservationManager.get().retrieve();
        } else {
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object obj) {
                    hideProgress();
                    setupViewPager(viewPager);
                    ReservationManager.get().retrieve();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    // Dialogs use the activity's fragment manager, and dismissing them leaves the
                    // screen through the activity's back handling.
                    MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            getActivity().onBackPressed();
                        }
                    });
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            getActivity().onBackPressed();
                        }
                    });
                }
            });
        }
    }

    /**
     * Highlights exactly one tab: true marks the channel list active and the schedule inactive,
     * false the reverse.
     */
    private void setActiveTitle(boolean channelList) {
        setColorTextView(txtChannelList, channelList, imvChannelList);
        setColorTextView(txtSchedule, !channelList, imvSchedule);
    }

    /**
     * Does nothing if either view is missing from the layout. Active sets white text, the font_B
     * font and a shown indicator; inactive sets the text_deactive color, font_M and removes the
     * indicator from layout.
     */
    private void setColorTextView(FontTextView txtView, boolean isActive, ImageView imageView) {
        if (txtView == null || imageView == null) {
            return;
        }
        if (isActive) {
            txtView.setTextColor(Color.WHITE);
            txtView.setTypeface(Rs.getFont(getString(R.string.font_B)));
            imageView.setVisibility(View.VISIBLE);
        } else {
            txtView.setTextColor(getResources().getColor(R.color.text_deactive));
            txtView.setTypeface(Rs.getFont(getString(R.string.font_M)));
            imageView.setVisibility(View.GONE);
        }

    }

    /**
     * Forwards the pick only when the parent fragment is a ChannelFragment; with any other parent,
     * or none, it is dropped.
     */
    public void changeChannel(final ChannelProduct channel, final Schedule schedule) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ChannelFragment) {
            ChannelFragment p = (ChannelFragment) parentFragment;
            p.changeChannel(channel, schedule);
        }
    }

    /**
     * Builds a new adapter on the child fragment manager with the list at index 0 and the schedule
     * at index 1. The listeners are wired before the adapter is attached.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        ChannelListFragment channelListFragment = new ChannelListFragment();
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        channelListFragment.setOnChannelSelected(new ChannelListFragment.OnChannelSelected() {
            @Override
            public void onSelect(final ChannelProduct channel, final Schedule schedule) {
                changeChannel(channel, schedule);
            }
        });

        adapter.addFragment(channelListFragment, "");
        channelListFragment.setViewPagerUpdateListener(new ChannelListFragment.OnViewpagerUpdateListener() {
            @Override
            public void changeViewpager(int viewpagerPosition, String channelId) {
                ScheduleFragment fragment = (ScheduleFragment) adapter.getFragment(1);
                fragment.sendChannelIdTOScheduleFragment(channelId);
                ChannelScheduleFragment.this.viewPager.setCurrentItem(1);
                setActiveTitle(false);
            }
        });
        adapter.addFragment(scheduleFragment, "");
        scheduleFragment.setViewPagerUpdateListener(new ScheduleFragment.OnViewpagerUpdateListener() {
            @Override
            public void updateViewpager() {
                // Redraws pages without recreating them, since getItemPosition keeps both
                // fragments at their existing positions.
                adapter.notifyDataSetChanged();
                ChannelScheduleFragment.this.viewPager.invalidate();
            }
        });
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds an ordered list of fragments and a parallel list of titles; both grow together, so a
     * position indexes the same page in each.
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

        /**
         * Returns the fragment's current index so the pager keeps it across notifyDataSetChanged.
         * It returns POSITION_NONE only for a fragment no longer in the list, which makes the
         * pager remove that page.
         */
        @Override
        public int getItemPosition(Object object) {
            Fragment fragment = (Fragment) object;
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).equals(fragment)) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            notifyDataSetChanged();
        }

        /**
         * Returns the stored instance from the list; an index outside the list throws
         * IndexOutOfBoundsException.
         */
        public Fragment getFragment(int id) {
            if (mFragmentList == null) {
                return null;
            }
            return mFragmentList.get(id);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
