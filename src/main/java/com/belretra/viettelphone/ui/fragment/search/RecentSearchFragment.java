/*
 * Shows a vertical list of recent search keywords with a button that deletes the stored keyword
 * history. The keyword list is handed in through setSrc before the view is built, and
 * onActivityCreated creates the adapter and then pushes that list into it. Tapping a row passes
 * the row's keyword as the result to the WindmillCallback from setCallback. A successful delete
 * through SearchLoader is reported to the listener from setClickListener with a null view. The
 * setters need to be called before the fragment reaches onActivityCreated.
 */
package com.belretra.viettelphone.ui.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;

import java.util.ArrayList;

import retrofit2.Call;

public class RecentSearchFragment extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    private Adapters adapters;
    /**
     * Starts as an empty list so loadData has something to show if setSrc is never called; setSrc
     * may still set it to null, and loadData then skips it.
     */
    private ArrayList<String> listSearchHistory=new ArrayList<>();
    private FontTextView txtTitle;
    private ImageView imvDelete;
    private WindmillCallback callback;
    private View.OnClickListener clickListener;

    public void setCallback(WindmillCallback call){
        this.callback=call;
    }
    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener=clickListener;
    }
    /**
     * Only stores the reference: the adapter receives it in loadData, so a call made after
     * onActivityCreated does not change what is displayed.
     */
    public void setSrc(ArrayList<String> list){
        this.listSearchHistory=list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView and loadData run later, in onActivityCreated, against
        // this view.
        view = inflater.inflate(R.layout.top_key_seach_fragment,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has to run before loadData, because loadData uses the adapter that initView
        // creates.
        initView(view);
        loadData();
    }

    private void loadData(){
        if(listSearchHistory!=null){
            adapters.setSrc(listSearchHistory);
        }
    }
    private void initView(View view){
        txtTitle=(FontTextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.searchRecent));
        recyclerView=(RecyclerView) view.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapters=new Adapters();
        adapters.setCallback(new Adapters.onClickItemListerner() {
            @Override
            public void onItemClick(String query) {
                // The tapped keyword string becomes the result object passed to the caller's
                // onSuccess.
                callback.onSuccess(query);

            }
        });
        recyclerView.setAdapter(adapters);
        imvDelete=(ImageView) view.findViewById(R.id.imvDelete);
        imvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteHistory();
            }
        });

    }
    /**
     * On success the listener is called with a null view, so it cannot rely on its argument;
     * failure and error are ignored and the list on screen stays as it was.
     */
    protected void deleteHistory() {
        SearchLoader.getInstance().deleteKeywordSearchHistory(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                clickListener.onClick(null);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError error) {

            }
        });

    }

    /**
     * Binds one keyword string to each row; setSrc swaps the whole list and redraws every row.
     */
    public static class Adapters extends RecyclerView.Adapter<HolderItem>{
        private onClickItemListerner callback;
        private ArrayList<String> list=new ArrayList<>();
        private Context context;
        public void setSrc(ArrayList<String> list){
            // Keeps the caller's list object instead of copying it, then rebinds all rows.
            this.list=list;
            notifyDataSetChanged();
        }
        public void setCallback(onClickItemListerner callback){
            this.callback=callback;
        }
        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            context=parent.getContext();
            View view=LayoutInflater.from(context).inflate(R.layout.item_top_key_adapter,parent,false);

            return new HolderItem(view);
        }

        @Override
        public void onBindViewHolder(final HolderItem holder, final int position) {
            holder.txtSearch.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyword is read from the list at the bound position at the moment of the
                    // tap.
                    callback.onItemClick(list.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
        private interface onClickItemListerner{
            void onItemClick(String query);
        }
    }
    /**
     * Caches the row's text view so binding does not repeat the lookup.
     */
    static class HolderItem extends RecyclerView.ViewHolder {
        FontTextView txtSearch;
        HolderItem(View viewItem) {
            super(viewItem);
            txtSearch=(FontTextView)viewItem.findViewById(R.id.txtSearch);
        }
    }
}
