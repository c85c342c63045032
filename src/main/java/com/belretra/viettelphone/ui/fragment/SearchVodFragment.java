/*
 * Shows the VOD hits (movie, vgroup, tvshow) of an earlier search in a grid and loads more pages
 * as the user scrolls. newInstance stores a SearchResultRes. Each loadData call repeats that
 * search's query and input route for the VOD types only at the current offset, and loadVod records
 * the hit total and puts the merged items into the grid adapter. GridScrollCallback calls
 * needLoading when scrolling stops at the last row while more hits remain. needLoading moves
 * offset to the adapter's VOD count and loads again, and isLoading keeps overlapping requests out.
 * Tapping a Vod forwards it to the listener, while tapping a Category first fetches that
 * category's first program.
 */
package com.belretra.viettelphone.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.widget.GridViewWithHeaderAndFooter;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.ContentsGridAdapter;
import com.belretra.viettelphone.listener.ScrollCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class SearchVodFragment extends BaseFragment
        implements WindmillCallback, ScrollCallback, AdapterView.OnItemClickListener{

    /**
     * Expected to be a SearchResultRes; loadData casts it, so any other type throws
     * ClassCastException.
     */
    private Object data = null;

    /* ui */
    private ContentsGridAdapter contentsGridAdapter = null;
    private GridViewWithHeaderAndFooter contentsGridView = null;

    /**
     * Start position sent with each search request: 0 for the first page, then the adapter's VOD
     * count.
     */
    private int offset = 0;
    /**
     * Hit total from the latest response; paging stops once offset reaches it.
     */
    private int total = 0;
    private String categoryId = null;
    public final static String CLASS_NAME = SearchVodFragment.class.getName();
    private static final String TAG = "SearchVodFragment";

    String query;
    String inputRoute;
    boolean isFirstLoad = true;
    boolean isLeafCategory;
    /**
     * Set while a request is in flight and cleared on success, failure or error, so repeated
     * scroll triggers do not stack requests.
     */
    boolean isLoading;
    /**
     * Once false, scrolling no longer asks for pages; it is cleared when no more hits remain or
     * after a failed request.
     */
    private boolean isNeedLoadmore = true;

    public static SearchVodFragment newInstance(Object data) {
        SearchVodFragment fragment = new SearchVodFragment();
        fragment.setCurrentMenu(data);
        return fragment;
    }

    public void setCurrentMenu(Object data) {
        this.data = data;
        isLeafCategory = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_vod_result, container, false);

        contentsGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.contentsGridView);
        View space_top = inflater.inflate(R.layout.layout_space, container, false);
        View space_bottom = inflater.inflate(R.layout.layout_space_bottom, container, false);
        contentsGridView.addFooterView(space_bottom);
        View scrollView = view.findViewById(R.id.btnScrollTop);
        // The scroll-to-top button is kept hidden on this screen.
        scrollView.setVisibility(View.GONE);

        contentsGridAdapter = new ContentsGridAdapter(inflater);

        contentsGridView.setAdapter(contentsGridAdapter);
        contentsGridView.setOnItemClickListener(this);
        contentsGridView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

            }
        });
        contentsGridView.setOnScrollListener(new GridScrollCallback(this));
        // The first page is requested while the view is built, so data must already be set through
        // newInstance.
        loadData();
        return view;
    }

    /**
     * lastIdx holds the totalItemCount last reported by onScroll. A load is asked for only when
     * scrolling stops with the last position visible. For example, with 20 items and position 19
     * visible, 19+1 equals 20; offset 20 and total 35 then trigger a load, while total 20 turns
     * paging off for good.
     */
    private class GridScrollCallback implements AbsListView.OnScrollListener {
        private ScrollCallback mCallback = null;
        private int lastIdx = 0;

        public GridScrollCallback(ScrollCallback callback) {
            mCallback = callback;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (scrollState == SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition()+1 == lastIdx) {
                if(isNeedLoadmore) {
                    if (offset < total && total > lastIdx) {
                        mCallback.needLoading();
                    } else {
                        isNeedLoadmore = false;
                    }
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            lastIdx = totalItemCount;
        }
    }

    /* loadmore */
    @Override
    public void needLoading() {
        Logger.d(TAG, "needLoading");
        // The next page starts after the VOD items the adapter already holds.
        offset = contentsGridAdapter.countVodTab();
        loadData();
    }

    public void loadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        SearchResultRes res = (SearchResultRes)data;
        if (res != null) {
            /* get previous info */
            query = res.getParams().getQ();
            inputRoute = res.getParams().getInput_route();
            loadVod(query, inputRoute, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    isLoading = false;
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    SearchVodFragment.this.onFailure(call, t);
                }

                @Override
                public void onError(ApiError apiError) {
                    SearchVodFragment.this.onError(apiError);
                }
            });
        }
    }

    public void loadVod(String query, String inputRoute, final WindmillCallback callback) {
        // Only the three VOD types are requested, starting at the current offset.
        SearchLoader.getInstance().getSearchResult(query,
                "movie,vgroup,tvshow",     // vod
                inputRoute, offset, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        SearchResultRes res = (SearchResultRes) object;
                        // total is set to the hit count.
                        total = res.getHits().getTotal();

                        /* ui update */
                        updateListVod(res);
                        // The grid is updated before the caller's callback runs, so the caller
                        // sees the adapter already refreshed.
                        callback.onSuccess(object);
                    }
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        callback.onFailure(call, t);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        callback.onError(apiError);
                    }
                });
    }

    @Override
    public void onSuccess(Object object) {
        hideProgress();
        isLoading = false;
    }
    /**
     * Merges the three VOD branches in the order movie, tvshow, vgroup into one list. A branch
     * that is missing, has no data or is empty is skipped.
     */
    private void updateListVod(SearchResultRes res) {
        ArrayList<String> listBranch = new ArrayList<>();
        listBranch.add("movie");
        listBranch.add("tvshow");
        listBranch.add("vgroup");

        ArrayList<Object> listVods = new ArrayList<>();
        for (String branch : listBranch) {
            SearchCategoryBase data = (SearchCategoryBase) res.getSearchResult(branch);
            if (data == null || data.getData() == null) {
                continue;
            }

            /* save list */
            ArrayList<Object> items = (ArrayList<Object>) data.getData();
            if (items.isEmpty()) {
                continue;
            }
            listVods.addAll(items);
        }

        contentsGridAdapter.setSrc(listVods, true, null);
    }


    /**
     * Paging is switched off and the flags are reset, so a later loadData call is not blocked, and
     * then a network alert is shown.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        hideProgress();
        isNeedLoadmore = false;
        mIsChangeBySortClick = false;
        isLoading = false;

        /* alert */
        MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
    }

    @Override
    public void onError(ApiError error) {
        hideProgress();
        isNeedLoadmore = false;
        mIsChangeBySortClick = false;
        isLoading = false;

        /* alert */
        MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
    }

    private boolean mIsChangeBySortClick;



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions with no item are ignored.
        Object at = contentsGridAdapter.getItem(position);
        if (at == null) {
            return;
        }

        if (at instanceof Vod) {
            Vod vod = (Vod) at;
            EntryPathLogImpl.getInstance().setSubPath("VC_OTT");
            mListener.onFragmentVodInteraction(vod);
        } else if (at instanceof Category) {
            final Category category = (Category) at;
            showProgress();
            // For a category, the first page is fetched with the current option. Its first program
            // is marked as a search VOD and forwarded, and an empty page shows a no-content alert
            // instead. Progress stays visible until a callback arrives.
            ProgramLoader.getInstance().getCategoryVod(category.getId(),
                    0, MainApp.currentOption, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            ProgramList programList = (ProgramList) object;
                            if (programList.getData() == null || programList.getData().isEmpty()) {
                                MainApp.showAlertNoContent(getContext(), getChildFragmentManager(), null);

                            } else {
                                Vod vod = (Vod) programList.getData().get(0);
                                vod.setSearchVod(true);
                                EntryPathLogImpl.getInstance().setSubPath("VC_OTT");
                                mListener.onFragmentVodInteraction(vod);

                            }
                            hideProgress();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiError error) {
                            MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
                            hideProgress();
                        }
                    });
        }
    }

}
