/*
 * Shows a vertical list of recommended search keywords and hands a tapped keyword to the owner's
 * WindmillCallback. onCreateView inflates the layout and hides its delete icon. onActivityCreated
 * then builds the RecyclerView and its Adapters before it starts the keyword request, so the
 * response callbacks always find an adapter to fill. A successful response is reduced to each
 * word's query string, while a failure or API error empties the list. A tap travels from the
 * adapter's listener to callback.onSuccess, so setCallback must be called before the user can tap
 * a row.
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
import com.belretra.viettelottcommons.resource.SearchPopularWord;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;

import java.util.ArrayList;

import retrofit2.Call;

public class TopKeyWordSearchFragment extends Fragment {

    /**
     * Root view kept from onCreateView so that onActivityCreated can look up its children.
     */
    private View view;
    private FontTextView txtTitle;
    private RecyclerView recyclerView;
    private Adapters adapters;

    public void setCallback(WindmillCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the tapped keyword as the argument of onSuccess; it is not used for the network
     * request.
     */
    private WindmillCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.top_key_seach_fragment, container, false);
        ImageView imvDelet = (ImageView) view.findViewById(R.id.imvDelete);
        // The layout contains a delete icon, and this keyword list hides it.
        imvDelet.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before loadData because every response path calls adapters.setSrc,
        // which would fail on a null adapter.
        initView(view);
        loadData();
    }

    private void loadData() {
        setHotkeywordsDataLoad();
    }

    private void initView(View view) {
        txtTitle = (FontTextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.top5searchKey));
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Lets an enclosing scroll container handle scrolling instead of the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);
        adapters = new Adapters();
        // Bridges the adapter's private listener type to the fragment's WindmillCallback by
        // passing the keyword string straight through.
        adapters.setCallback(new Adapters.onClickItemListerner() {
            @Override
            public void onItemClick(String nameWord) {
                callback.onSuccess(nameWord);
            }
        });
        recyclerView.setAdapter(adapters);
    }

    private void setHotkeywordsDataLoad() {
        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getKeywordSearchRcmd(new WindmillCallback() {
            @Override
            public void onSuccess(Object body) {
                SearchKeywordListRes res = (SearchKeywordListRes) body;
                // An empty result passes nothing to the adapter, so the rows it already shows stay
                // (at first, the empty list from its constructor).
                if (res.getData().size() > 0) {
                    ArrayList<SearchPopularWord> data = res.getData();

                    adapters.setSrc(getListTopKey(data));
                }
            }

            // The failure and error paths both install an empty list, which clears any keywords
            // shown earlier.
            @Override
            public void onFailure(Call call, Throwable t) {
                // 에러시 처리
                adapters.setSrc(new ArrayList<String>());
            }

            @Override
            public void onError(ApiError error) {
                // 에러시 처리
                adapters.setSrc(new ArrayList<String>());
            }
        });
    }


    /**
     * Keeps order, size and duplicates. For example, words with queries "a", "b", "a" give ["a",
     * "b", "a"].
     */
    private ArrayList<String> getListTopKey(ArrayList<SearchPopularWord> data) {
        ArrayList<String> nameTopKeyword = new ArrayList<>();
        for (SearchPopularWord i : data) {
            nameTopKeyword.add(i.getQuery());
        }
        return nameTopKeyword;
    }


    /**
     * Caches the text view so that binding a row does not repeat findViewById.
     */
    static
    class HolderItem extends RecyclerView.ViewHolder {

        FontTextView txtSearch;

        HolderItem(View itemView) {
            super(itemView);
            txtSearch = (FontTextView) itemView.findViewById(R.id.txtSearch);
        }
    }


    public static class Adapters extends RecyclerView.Adapter<HolderItem> {
        private ArrayList<String> list;
        private Context context;

        public void setSrc(ArrayList<String> src) {
            // Stores the caller's list reference as is and redraws every row; the caller's later
            // changes to that list show only after the next notify.
            this.list = src;
            notifyDataSetChanged();
        }

        private Adapters.onClickItemListerner callback;

        public Adapters() {
            list = new ArrayList<>();
        }

        public void setCallback(Adapters.onClickItemListerner callback) {
            this.callback = callback;
        }

        private interface onClickItemListerner {
            void onItemClick(String nameWord);
        }

        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // Context is taken from the parent each time a holder is created, for use by the
            // inflater.
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_top_key_adapter, parent, false);
            HolderItem holderItem = new HolderItem(view);
            return holderItem;
        }

        @Override
        public void onBindViewHolder(HolderItem holder, final int position) {
            holder.txtSearch.setText(list.get(position));
            // The listener looks up list.get(position) when the click happens, using the position
            // captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(list.get(position));
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

}
