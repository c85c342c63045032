/*
 * Hosts the announcement list in a child container. The inflated layout's back button passes to
 * the activity's back handling, and once the activity is created a new AnnouncementListFragment is
 * placed in content_frame through the child fragment manager.
 */
package com.belretra.viettelphone.ui.fragment.announce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;

public class AnnouncementsFragment extends ProfileBaseFragment {
    private static final String TAG = AnnouncementsFragment.class.getSimpleName();

    public static final String CLASS_NAME = AnnouncementsFragment.class.getName();

    private View v;
    private ImageView imvBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_announcements, container, false);

        imvBack = (ImageView) v.findViewById(R.id.imvBack);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showFragment();
    }

    /**
     * replace swaps out whatever sits in content_frame, so a repeat call leaves one list fragment
     * and does not stack them; the empty Bundle gives the list no arguments, and commit applies
     * asynchronously.
     */
    private void showFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction fc;
        Bundle bd = new Bundle();
        Fragment f = Fragment.instantiate(getActivity(), AnnouncementListFragment.CLASS_NAME, bd);

        fc = fragmentManager.beginTransaction();
        fc.replace(R.id.content_frame, f);
        fc.commit();
    }
}
