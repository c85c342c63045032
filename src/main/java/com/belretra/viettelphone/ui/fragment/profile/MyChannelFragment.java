/*
 * Shows a list of Schedule entries in a vertical RecyclerView through a ChannelListAdaptersPhase2,
 * and passes that adapter's item and delete clicks on to an OnItemChannelClickListener supplied at
 * creation. The list arrives through setListSchedule, which may run before or after the view
 * exists. The first call that reaches initChannelListAdapter builds the adapter, and later calls
 * only hand it the new list. onActivityCreated looks up the RecyclerView and attaches whatever
 * adapter exists at that moment.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.channel.ChannelListAdaptersPhase2;

import java.util.ArrayList;

public class MyChannelFragment extends Fragment {

    /**
     * Last list passed to setListSchedule. It stays null until then, which is how
     * onActivityCreated decides whether to build the adapter.
     */
    ArrayList<Schedule> listSchedule;
    RecyclerView myChannelRecycleView;
    ChannelListAdaptersPhase2 channelAdater;
    /**
     * Null unless set through newInstance or the setter; the adapter callbacks dereference it, so
     * it must be set before any row is clicked.
     */
    private OnItemChannelClickListener itemChannelClickListener = null;
    private View view;
    private static final String KEY_DATA = "data";
    private boolean modedelete = false;

    public void setItemChannelClickListener(OnItemChannelClickListener itemChannelClickListener) {
        this.itemChannelClickListener = itemChannelClickListener;
    }

    public static MyChannelFragment newInstance(OnItemChannelClickListener listener) {
        MyChannelFragment fragment = new MyChannelFragment();
        fragment.setItemChannelClickListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * data must be an ArrayList of Schedule or the cast throws ClassCastException; the subscribed
     * flag passed on is always true here.
     */
    public void setListSchedule(Object data, boolean modedelete) {
        listSchedule = (ArrayList<Schedule>) data;
        this.modedelete = modedelete;
        initChannelListAdapter(listSchedule, true, modedelete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.item_fragment_mychannel, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myChannelRecycleView = (RecyclerView) view.findViewById(R.id.recycler_channel);

        if (listSchedule != null) {
            // With no adapter yet, the first call builds it; the repeated call then takes the
            // update branch and gives the same list to the adapter again.
            initChannelListAdapter(listSchedule, true, modedelete);
            initChannelListAdapter(listSchedule, true, modedelete);
        }

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        myChannelRecycleView.setLayoutManager(mLayoutManager);
        // If setListSchedule has not run yet, channelAdater is still null at this point.
        myChannelRecycleView.setAdapter(channelAdater);
    }


    /**
     * Needs the adapter to exist, so setListSchedule must have run first, or this throws
     * NullPointerException.
     */
    public void setIsdeleteMode(boolean modedelete){
        channelAdater.setIsdeleteMode(modedelete);
    }
    public boolean isdeleteMode(){
        return channelAdater.isdeleteMode();
    }
    /**
     * Builds the adapter only once; after that only the list is replaced, so issubcribed and
     * modedelete from later calls never reach the adapter.
     */
    private void initChannelListAdapter(ArrayList<Schedule> listSchedule, boolean issubcribed, boolean modedelete) {
        if (channelAdater == null) {
            channelAdater = new ChannelListAdaptersPhase2(listSchedule, issubcribed, modedelete, new ChannelListAdaptersPhase2.OnItemClickListener() {
                @Override
                public void onItemClick(ChannelProduct channelProduct, Schedule schedule) {
                    itemChannelClickListener.onItemClick(channelProduct, schedule);
                }

                @Override
                public void onDeleteChannelClick(ChannelProduct channelProduct) {
                    itemChannelClickListener.onDeleteChannelClick(channelProduct);
                }
            });
        } else {
            channelAdater.setListSchedule(listSchedule);
        }
    }

    public interface OnItemChannelClickListener {
        void onItemClick(ChannelProduct channelProduct, Schedule schedule);

        void onDeleteChannelClick(ChannelProduct channelProduct);
    }

}
