/*
 * Shows channels in an ExpandableListView whose groups all start expanded, using a
 * CustomExpandableListAdapter built from the host NavigationActivity and the click callback. The
 * host activity must be a NavigationActivity. setCallbackChannelClick must run before
 * onCreateView, because the adapter receives the callback only when it is created. A helper groups
 * ChannelManager's channels by each channel's first genre and orders the groups by the number
 * after the colon in the genre key.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.CustomExpandableListAdapter;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChannelCategoryFragment extends BaseFragment {
    public static final String CLASS_NAME = "com.belretra.viettelphone.ui.fragment.channel.ChannelCategoryFragment";

    private NavigationActivity navigationActivity;

    private WindmillCallback callbackChannelClick;
    ExpandableListView expandableListView;
    BaseExpandableListAdapter expandableListAdapter;


    public ChannelCategoryFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        navigationActivity = (NavigationActivity) activity;
    }
    public void setCallbackChannelClick(WindmillCallback callbackChannelClick){
        this.callbackChannelClick=callbackChannelClick;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list,container,false);
        expandableListView=(ExpandableListView) view.findViewById(R.id.expandableListView);
        // The callback is read only here, so a later setCallbackChannelClick call does not reach
        // this adapter.
        expandableListAdapter=new CustomExpandableListAdapter(navigationActivity,callbackChannelClick);

        expandableListView.setAdapter(expandableListAdapter);
        // Groups are expanded once at creation; groups that appear after a refresh are not
        // expanded by this loop.
        for(int i=0;i<expandableListAdapter.getGroupCount();i++){
            expandableListView.expandGroup(i);
        }
        return view;
    }
    /**
     * Requires onCreateView to have run first; before that expandableListAdapter is null.
     */
    public void refreshFragment() {
        expandableListAdapter.notifyDataSetChanged();
    }

    private HashMap<String,List<ChannelProduct>> getExpListChannelGenre(){
        HashMap<String,List<ChannelProduct>> expListChannelGenre=new HashMap<>();
        HashMap<String,Integer> expListChannelGenre1=new HashMap<>();
        // Without data in ChannelManager the result is an empty map.
        if(ChannelManager.getInstance().isHasData()) {
            for(ChannelProduct channel :ChannelManager.getInstance().getChannelList()){
                // Every channel must have at least one genre, since get(0) picks the group key.
                String group=channel.getChannel().getGenres().get(0);
                if(expListChannelGenre.get(group)!=null){
                    expListChannelGenre.get(group).add(channel);
                }else {
                    expListChannelGenre.put(group,new ArrayList<ChannelProduct>());
                    expListChannelGenre.get(group).add(channel);
                }
            }

        }
        expListChannelGenre=sortByValues(expListChannelGenre);
        return  expListChannelGenre;
    }
    /**
     * Despite the name, the entries are ordered by the integer after the first ':' in each key.
     * For keys "a:7" and "b:2" the comparator gives 7 - 2 = 5, so "b:2" comes first. A key without
     * ':' or with a non-numeric part there makes the comparator throw.
     */
    private static HashMap sortByValues(HashMap map) {
        List list = new LinkedList(map.entrySet());
        // Orders entries by the number after ':' in their key
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return (Integer.parseInt(((Map.Entry<String,List<ChannelProduct>>) (o1)).getKey().split(":")[1])-Integer.parseInt(((Map.Entry<String,List<ChannelProduct>>) (o2)).getKey().split(":")[1]));
            }
        });

        // Here I am copying the sorted list in HashMap
        // using LinkedHashMap to preserve the insertion order
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
