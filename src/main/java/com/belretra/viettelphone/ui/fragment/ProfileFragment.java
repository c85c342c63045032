/*
 * Hosts the profile screens inside frame_mycontent. onCreateView inflates the container, registers
 * a back handler on the shared ProfileBaseFragment instance, and opens one child screen chosen by
 * the TYPE argument. backToFragment walks the inherited listTag list: it drops the newest tag and
 * shows the fragment stored under the previous one again. When one tag or none remains, it leaves
 * the profile area and returns the activity to the first parent menu.
 */
package com.belretra.viettelphone.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.announce.AnnouncementListFragment;
import com.belretra.viettelphone.ui.fragment.profile.MyContentFragment;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.belretra.viettelphone.ui.fragment.profile.SettingFragment;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import java.util.List;

public class ProfileFragment extends ProfileBaseFragment {
    /**
     * Also used as the argument key that carries the settings sub-screen tag into SettingFragment.
     */
    public static String TAG = "TAG";

    /**
     * Values of the TYPE argument read in onCreateView. Any other value, or a missing TYPE (read
     * as 0), opens no child screen.
     */
    public static final int MY_CONTENT = 1;
    public static final int SETTING = 2;
    public static final int WALLET = 3;
    public static final int ANNOUNCEMENT = 4;

    /**
     * Tags under which child screens are added; backToFragment finds them again with
     * findFragmentByTag.
     */
    public static String TAG_MY_CONTENT = "MY_CONTENT";
    public static String TAG_SETTING = "TAG_SETTING";
    public static String TAG_WALLET = "WALLET";
    public static String TAG_RESERVE = "TAG_RESERVE";
    public static String TAG_SALE_CODE = "TAG_SALE_CODE";
    public static String TAG_SETTING_VER = "TAG_SETTING_VER";
    public static String TAG_SETTING_POLICY = "TAG_SETTING_POLICY";
    public static String TAG_SETTING_ABOUT = "TAG_SETTING_ABOUT";
    public static String TAG_SETTING_PASS = "TAG_SETTING_PASS";
    public static String TAG_PLAYLIST = "TAG_PLAYLIST";
    public static String TAG_ANNOUNCEMENT = "ANNOUNCEMENT";
    public static String TAG_TV_CONNECTION = "TAG_TV_CONNECTION";
    public static String TAG_ANNOUNCEMENT_DETAIL = "TAG_ANNOUNCEMENT_DETAIL";
    public static String TAG_SETTING_CHARGE_ACCOUNT = "TAG_SETTING_CHARE_ACCOUNT";
    public static String TAG_PAYMENT_HISTORY = "TAG_PAYMENT_HISTORY";
    public static String TYPE = "TYPE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_content_activity, container, false);
        // The empty listener makes the root view clickable, so it consumes taps instead of letting
        // them reach views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The handler is registered on the object returned by ProfileBaseFragment.getInstance(),
        // not on this fragment itself.
        ProfileBaseFragment.getInstance().setBackListener(new ProfileBaseFragment.onClickBackListener() {
            @Override
            public void onClickBack() {
                backToFragment();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            int action = bundle.getInt(TYPE);
            switch (action) {
                case MY_CONTENT: {
                    MyContentFragment fragment = new MyContentFragment();
                    gotoFragment(fragment, TAG_MY_CONTENT);
                    break;
                }

                case WALLET: {
                    MyWalletFragment fragment = new MyWalletFragment();
                    // isCharging is an inherited field that is passed through to the wallet
                    // screen.
                    fragment.setCharging(isCharging);
                    gotoFragment(fragment, TAG_WALLET);
                    break;
                }

                case ANNOUNCEMENT: {
                    // go to announcement fragment
                    gotoFragment(new AnnouncementListFragment(), TAG_ANNOUNCEMENT);
                    break;
                }

                case SETTING: {
                    SettingFragment settingFragment = new SettingFragment();
                    // The settings sub-screen tag is read under the key held in TAG, whose value
                    // is the string "TAG".
                    settingFragment.setCurrentTag(bundle.getString(TAG));
                    gotoFragment(settingFragment, TAG_SETTING);
                    break;
                }
            }

        }

        return view;
    }

    public void backToFragment() {
        // With two or more tags, the newest is removed and the fragment under the new last tag
        // replaces the frame, with a slide animation and a back-stack entry. For example,
        // [MY_CONTENT, TAG_PLAYLIST] becomes [MY_CONTENT] and shows MY_CONTENT again. The lookup
        // uses the activity's support fragment manager, so that fragment must be registered there
        // under that tag.
        if (listTag != null && listTag.size() > 1) {
            listTag.remove(listTag.size() - 1);
            String tag = listTag.get(listTag.size() - 1);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment frg = fm.findFragmentByTag(tag);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.frame_mycontent, frg, tag);
            fragmentTransaction.commit();
        } else {
            // With one tag or none, the tag history and menu path are cleared, and the activity
            // shows its side menu set to the first parent menu before removing this fragment. The
            // parent menu list must therefore hold at least one menu.
            listTag.clear();
            MenuManager.getInstance().clearPath();
            List menus = MenuManager.getInstance().getListParentMenu();
            Menu menu = (Menu) menus.get(0);
            ((NavigationActivity) getActivity()).showSideMenu();
            ((NavigationActivity) getActivity()).setupMenu(menu, 0);
            ((NavigationActivity) getActivity()).removeProfileFragment();
        }
    }

    /**
     * Does the same as the registered back handler, for callers that pass in the clicked view.
     */
    public void onClickBack(View view) {
        backToFragment();
    }
}
