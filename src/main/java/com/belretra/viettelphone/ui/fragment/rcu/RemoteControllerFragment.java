/*
 * Hosts the four remote-control screens as pages of a ViewPager with an icon tab strip. The
 * adapter creates each page by class name from CONTENT_FRAGMENT_NAMES in the child fragment
 * manager, and the tab provider picks an icon for each position. A page listener records the
 * selected page and closes the soft keyboard outside the keypad page. That page index is written
 * in onSaveInstanceState, read back in onCreate and reapplied in onCreateView, so it survives
 * recreation.
 */
package com.belretra.viettelphone.ui.fragment.rcu;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.channel.CustomViewPager;
import com.belretra.viettelphone.ui.customview.tabviewpager.SmartTabLayout;

public class RemoteControllerFragment extends Fragment {

    private static final String TAG = "RemoteControllerFragment";
    public static final String CLASS_NAME = RemoteControllerFragment.class.getName();

    /**
     * Array order defines the page positions: 0 direction pad, 1 number pad, 2 keypad, 3 touch
     * pad. This order must match the icon switch in onCreateView and the keypad check in the page
     * listener. A fifth entry without a matching icon case makes createTabView throw
     * IllegalStateException.
     */
    private static final String[] CONTENT_FRAGMENT_NAMES = {
            DirectionPadFragment.CLASS_NAME,
            NumberPadFragment.CLASS_NAME,
            KeypadFragment.CLASS_NAME,
            TouchPadFragment.CLASS_NAME,
    };

    private TabLayout tabLayout;
    /**
     * Restored from state and updated by the page listener, so the saved value follows the
     * selected page, 0 by default.
     */
    private int mCurrentPage;
    ContentPagerAdapter contentPagerAdapter;

    public RemoteControllerFragment() {
    }

    public static RemoteControllerFragment newInstance(Context context) {
        RemoteControllerFragment fragment = new RemoteControllerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState; a bundle without it yields 0, the
            // first page.
            mCurrentPage = savedInstanceState.getInt("mCurrentPage");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_controller, container, false);

        // Consume events so it is not passed to the parent view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        /* ViewPager */
        CustomViewPager viewPager = (CustomViewPager) view.findViewById(R.id.pager);
        viewPager.setPagingEnabled(false);
        // Using the child fragment manager nests the pages in this fragment, so their
        // getParentFragment returns it and they are restored together with it.
        contentPagerAdapter = new ContentPagerAdapter(view.getContext(), getChildFragmentManager());
        viewPager.setAdapter(contentPagerAdapter);

        SmartTabLayout tabLayout = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                // Uses the inflater captured from onCreateView, which is why that parameter is
                // declared final.
                View tabView = inflater.inflate(R.layout.item_tab, container, false);
                ImageView tabIcon = (ImageView) tabView.findViewById(R.id.icon_tab);

                switch (position) {
                    case 0:
                        tabIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rcu_remote_f));
                        break;

                    case 1:
                        tabIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rcu_number_f));
                        break;

                    case 2:
                        tabIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rcu_keyboard_f));
                        break;

                    case 3:
                        tabIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_touchpad_f));
                        break;

                    default:
                        // Positions range over 0..3 for a four-entry array, so reaching this means
                        // the array and this switch disagree.
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tabView;
            }
        });
        tabLayout.setViewPager(viewPager);
        // The restored page is applied before the listener is attached, so the listener does not
        // fire for it; mCurrentPage already holds that value.
        viewPager.setCurrentItem(mCurrentPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                // Page 2 is the keypad; every other page hides the soft keyboard.
                if (position!=2) {
                    ((GlobalActivity)getActivity()).hideAllKeyboard();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    /**
     * Being a static nested class, it holds no reference to the outer fragment; the stored context
     * is only used by Fragment.instantiate.
     */
    private static class ContentPagerAdapter extends FragmentPagerAdapter {

        private final Context mContext;

        public ContentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);

            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its manager has no fragment for that
            // position yet, and later visits reuse that instance. Each page class therefore needs
            // a public no-argument constructor.
            return Fragment.instantiate(mContext, CONTENT_FRAGMENT_NAMES[position]);
        }

        @Override
        public int getCount() {
            return CONTENT_FRAGMENT_NAMES.length;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putInt("mCurrentPage", mCurrentPage);
    }
}
