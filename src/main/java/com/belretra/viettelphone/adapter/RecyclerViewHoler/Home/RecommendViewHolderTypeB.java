/*
 * Fills one "because you watched" recommendation row, type B, as a horizontal list of trending
 * items with a header title. setSrc reuses the list cached in RecommendManager when one is
 * present. Otherwise it requests trending items, and getListFilter reduces them to one program per
 * series through ProgramLoader before they are stored back in RecommendManager and shown. The
 * header title comes from a cached value or from the VOD detail of the stored program id, fetched
 * through MenuManager. The holder is also a WindmillCallback of its own, which caches a non-empty
 * ProgramList by category id and hides the whole item when the list is empty.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.Home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.TrendingRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.PaddingForVodLand;
import com.belretra.viettelphone.adapter.Recycler.TopAirListAdapter;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.ui.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RecommendViewHolderTypeB extends RecyclerView.ViewHolder implements WindmillCallback {
    public static final String ACTION_URL_RESUME = "resume";
    Context context;
    // ô BecauseYouWatchTypeB
    private View viewBecauseYouWatchTypeB;
    private TextView titleBecauseYouWatchB = null;
    private ImageView btnMoreBecauseYouWatchTypeB;
    private TopAirListAdapter programBecauseUWatchTypeB = null;
    /**
     * The whole row view, kept so the holder's own onSuccess can hide it when a program list comes
     * back empty.
     */
    private View currentItem = null;
    boolean isShow = false;

    public RecommendViewHolderTypeB(View itemView, LayoutInflater inflater, View.OnClickListener buttonOnClick) {
        super(itemView);
        titleBecauseYouWatchB = (TextView) itemView.findViewById(R.id.titleBecauseYouWatchB);
        currentItem = itemView;
        context = inflater.getContext();
        // Because you watched init
        viewBecauseYouWatchTypeB = itemView.findViewById(R.id.viewBecauseYouWatchTypeB);
        final RecyclerView becauseYouWatchTypeBLand = (RecyclerView) itemView.findViewById(R.id.programLandBecauseYouWatchTypeB);
        LinearLayoutManager becauseLinearLayoutManagerB = new LinearLayoutManager(inflater.getContext());
        becauseLinearLayoutManagerB.setOrientation(LinearLayoutManager.HORIZONTAL);
        programBecauseUWatchTypeB = new TopAirListAdapter(buttonOnClick);
        becauseYouWatchTypeBLand.setAdapter(programBecauseUWatchTypeB);
        becauseYouWatchTypeBLand.setLayoutManager(becauseLinearLayoutManagerB);
        becauseYouWatchTypeBLand.addItemDecoration(new PaddingForVodLand(inflater.getContext()));
        btnMoreBecauseYouWatchTypeB = (ImageView) itemView.findViewById(R.id.btnMoreBecauseWatchTypeB);
        // The more button's tag holds a TrendingItem with this row's title and recommend type 5.
        // The shared click listener receives this button view, so it can read the item from it.
        TrendingItem tren = new TrendingItem();
        tren.setTitle(context.getResources().getString(R.string.RCM_becauseYouWatchTypeB));
        tren.setTypeRecommend(5);
        btnMoreBecauseYouWatchTypeB.setTag(tren);
        btnMoreBecauseYouWatchTypeB.setOnClickListener(buttonOnClick);
        // The row stays hidden until setSrc or filterContent has data to show.
        viewBecauseYouWatchTypeB.setVisibility(View.GONE);
    }

    public void setSrc() {
        // With load optimization on, the row stays hidden while HomeFragment.displayCount is 1,
        // and no request is made.
        if(WindmillConfiguration.isOptimizeLoadMenu && HomeFragment.displayCount == 1){
            viewBecauseYouWatchTypeB.setVisibility(View.GONE);
            return;
        }
        // When this flag is false, the method returns without touching visibility, so the row
        // keeps its current state, GONE after construction.
        if (AppConfig.isHas3NewRecommend == false) { // false == no recomend.
            return;
        }
        // The cached list is used only when it is non-empty and the recommend channel mode is
        // non-zero. In every other case it falls through to a fresh trending request.
        if (RecommendManager.getInstance().getListBecauseYouWatchTypeB() != null &&
                RecommendManager.getInstance().getListBecauseYouWatchTypeB().size() > 0 &&
                RecommendManager.getInstance().getModeRecommendChannel() != 0) {
            if (RecommendManager.getInstance().isSameSeriesBYW() == true) {
                viewBecauseYouWatchTypeB.setVisibility(View.GONE);
                return;
            } else {
                updateRecommendBecauseYouWatchTypeB();
                updateBecauseYouWatchTitleType(1);
                return;
            }
        }
        // A null response, dp, or item list hides the row. An error or failure does nothing, so
        // the row keeps its current visibility.
        RecommendLoader.getInstance().getRecommendTrending(null, "VT_PHONE_045_HOME_VOD_BYW_B", new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                TrendingRes dp = (TrendingRes) object;
                if (dp == null || dp.getDp() == null || dp.getDp().getItemList() == null) {
                    viewBecauseYouWatchTypeB.setVisibility(View.GONE);
                    return;
                }
                ArrayList<TrendingItem> list = dp.getDp().getItemList().getItems();
                filterContent(1, list);
            }

            @Override
            public void onError(ApiError apiError) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * type is stored with the program id so that updateTitleType can later look up the title for
     * the same row type.
     */
    private void filterContent(final int type, ArrayList<TrendingItem> listBecause) {
        getListFilter(listBecause, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                ArrayList<TrendingItem> list = (ArrayList<TrendingItem>) object;
                // An empty filtered list returns without any visibility change, so the row stays
                // as it was.
                if (list == null || list.isEmpty() == true) {
                    return;
                }

                viewBecauseYouWatchTypeB.setVisibility(View.GONE);
                // The list has to be stored in RecommendManager before
                // updateRecommendBecauseYouWatchTypeB runs, because that method reads the list
                // from the manager rather than from this argument.
                RecommendManager.getInstance().setListBecauseYouWatchTypeB(list);
                String idBYWType = RecommendManager.getInstance().getBecauseYouWatchIdType(list);
                RecommendManager.getInstance().setBecauseYouWatchIDType(type, idBYWType);
                updateRecommendBecauseYouWatchTypeB();
                updateBecauseYouWatchTitleType(1);
                // This check runs after the list is shown, so a row matching another "because you
                // watched" row is shown and then hidden again.
                if (RecommendManager.getInstance().isSameRCM_BecauseYouWatch() == true) {
                    Logger.print("TAG", "TAG isSameRCM_BecauseYouWatch");
                    viewBecauseYouWatchTypeB.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiError apiError) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Shows the row and feeds the adapter only when the cached list is non-empty; otherwise it
     * hides the row.
     */
    private void updateRecommendBecauseYouWatchTypeB() {
        ArrayList<TrendingItem> listBYW_TypeB = RecommendManager.getInstance().getListBecauseYouWatchTypeB();
        if (listBYW_TypeB != null && listBYW_TypeB.size() > 0) {
            viewBecauseYouWatchTypeB.setVisibility(View.VISIBLE);
            programBecauseUWatchTypeB.setSrc(listBYW_TypeB);
        } else {
            viewBecauseYouWatchTypeB.setVisibility(View.GONE);
        }
    }

    private boolean isHasBYWFilter() {
        return (RecommendManager.getInstance().getListBYWTypeBFilter() != null
                && RecommendManager.getInstance().getListBYWTypeBFilter().isEmpty() == false) ? true : false;
    }

    // Keeps one program per series, preserving the original order of the trending items.
    private void getListFilter(final ArrayList<TrendingItem> listBecause, final WindmillCallback callback) {
        // On null or empty input the callback is never called, so the caller's success handler
        // does not run at all.
        if (listBecause == null || listBecause.isEmpty() == true) {
            return;
        }
        final ArrayList<TrendingItem> listFilter = new ArrayList();
        ArrayList<String> listProgramCategoryId = new ArrayList<>();
        for (TrendingItem programVod : listBecause) {
            String id = programVod.getBasisInfo().getITEM_VALUE();
            listProgramCategoryId.add(id);
        }
        final ArrayList<String> listSeriesId = new ArrayList<>();
        final ArrayList<String> listVodFilterId = new ArrayList<>();
        ProgramLoader.getInstance().getPrograms(listProgramCategoryId, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                ProgramList list = (ProgramList) object;
                List<Vod> listVod = list.getData();
                if (listVod == null) {
                    return;
                }
                // Walks the Vods in the order the server returns them. A Vod without a series is
                // always kept, and only the first Vod seen for each series id is kept. Which
                // program stands for a series therefore follows this response order, not the
                // trending order.
                for (Vod vod : listVod) {
                    Series series = vod.getProgram().getSeries();
                    if (series == null) {
                        listVodFilterId.add(vod.getProgram().getId());
                        continue;
                    } else if (listSeriesId.contains(series.getId()) == false) {
                        listSeriesId.add(series.getId());
                        listVodFilterId.add(vod.getProgram().getId());
                        continue;
                    }
                }
                // Example: trending items A, B, C, where A and C share series S and B has none. If
                // the response lists C before A, C and B are kept, and the result is B, C in
                // trending order. Trending items with the same id are all kept.
                for (TrendingItem programVod : listBecause) {
                    String id = programVod.getBasisInfo().getITEM_VALUE();
                    if (listVodFilterId.contains(id) == true) {
                        listFilter.add(programVod);
                    }
                }
                // Called only from a successful program fetch. Errors and failures leave the
                // callback uncalled.
                callback.onSuccess(listFilter);
            }

            @Override
            public void onError(ApiError apiError) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    private void updateBecauseYouWatchTitleType(final int type) {
        updateTitleType(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                // object + "" turns the title into a String and gives "null" for a null object.
                // The same text goes to the label and to the type B title cache.
                setTitleBYWType(type, object + "");
                RecommendManager.getInstance().setBecauseYouWatchTitleTypeB(object + "");
            }

            @Override
            public void onError(ApiError apiError) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        }, type);
    }

    private void setTitleBYWType(int type, String titleType) {
        // Only type 1 has a label. The text is the shared "because you watched" string, a space,
        // and then the program title.
        if (type == 1) {
            titleBecauseYouWatchB.setText(context.getString(R.string.RCM_becauseYouWatch) + " " + titleType);
        }
    }

    /**
     * A non-empty cached title is handed to the callback right away. Otherwise the title comes
     * from the VOD detail of the stored program id, in WindmillConfiguration.LANGUAGE. With no
     * stored id, or a detail without a program, the callback is never called.
     */
    public void updateTitleType(final WindmillCallback callback, int type) {
        String titleType = RecommendManager.getInstance().getBecauseYouWatchTitleType(type);
        if (titleType != null && !titleType.equalsIgnoreCase("")) {
            callback.onSuccess(titleType);
            return;
        }
        String programID = RecommendManager.getInstance().getBecauseYouWatchIDType(type);
        if (programID == null) {
            return;
        }
        MenuManager.getInstance().showVodDetail(programID, null, new MenuManager.OnVodDetailListener() {
            @Override
            public void onSuccess(Vod vod) {
                if (vod != null && vod.getProgram() != null) {
                    String titleType = vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE);
                    callback.onSuccess(titleType);
                }
            }

            @Override
            public void onError(ApiError apiError) {

            }

            @Override
            public void onFail(int code) {

            }

            @Override
            public void needLoading(boolean isShow) {

            }
        });
    }


    /**
     * Only ProgramList results are handled. One with data is cached in ProgramLoader under its
     * category id, while a null or empty data list hides the whole item view. Other result types
     * are ignored.
     */
    @Override
    public void onSuccess(Object object) {
        if (object instanceof ProgramList == true) {
            ProgramList list = (ProgramList) object;
            if (list.getData() != null && list.getData().isEmpty() == false) {
                ProgramLoader.getInstance().put(list.getCategoryId(), list);
            } else {
                currentItem.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Errors and failures for this callback are ignored, so the row keeps whatever it last showed.
     */
    @Override
    public void onError(ApiError apiError) {

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
