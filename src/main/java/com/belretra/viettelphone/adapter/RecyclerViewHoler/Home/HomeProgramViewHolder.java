/*
 * Binds one home-screen row: a title bar and a horizontal list of program posters, filled from a
 * campaign entry. setSrc picks the data source by the campaign's action. For a category it reads
 * ProgramLoader's shared cache and falls back to loadCategory, which asks CategoryLoader for
 * details and then either requests a VOD preview, answered through this holder's own
 * WindmillCallback methods, or a subcategory list. For the custom action it shows
 * MyContentManager's resume list, which refreshResume can refetch. Each path ends in
 * showProgramList, which reveals the row, or setError, which hides title, spacer and list.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.Home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.CategoryLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.PaddingForVodLand;
import com.belretra.viettelphone.adapter.Recycler.ProgramLandListAdapter;
import com.belretra.viettelphone.ui.fragment.HomeFragment;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The holder is itself the WindmillCallback passed to getCategoryVodPreview, so preview results
 * arrive in onSuccess, onFailure and onError at the bottom of the class.
 */
public class HomeProgramViewHolder extends RecyclerView.ViewHolder implements WindmillCallback {

    /**
     * Action values are compared case-insensitively with CampaignData.getAction(); in setSrc only
     * the category and custom values select a data source.
     */
    public static final String ACTION_CATEGORY = "category";
    public static final String ACTION_CUSTOM = "custom";
    public static final String ACTION_URL_RESUME = "resume";
    private TextView title = null;
    private ProgramLandListAdapter programLandListAdapter = null;
    private LayoutInflater mInflater = null;
    private ImageView btnMore = null;
    RelativeLayout layoutTitle;
    Space layoutSpace;
    RecyclerView programRecyclerView;
    /**
     * Taken from the campaign's action URL for category rows. It is both the ProgramLoader cache
     * key and the id that late results are checked against before they are drawn.
     */
    public String categoryId;
    private String currentActionUrl;
    /**
     * Kept after binding so refreshResume can tell whether this row is the resume row.
     */
    String action;
    String titleText;
    /**
     * The same listener handles the more button and, through ProgramLandListAdapter, item taps.
     * The list starts GONE while the title and spacer show, so an unbound row shows only its
     * header.
     */
    public HomeProgramViewHolder(View itemView, LayoutInflater inflater, View.OnClickListener listener) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        btnMore = (ImageView) itemView.findViewById(R.id.btnMore);
        layoutTitle = (RelativeLayout) itemView.findViewById(R.id.layoutTitle);
        layoutSpace = (Space) itemView.findViewById(R.id.layoutSpace);
        btnMore.setOnClickListener(listener);
        mInflater = inflater;
        programRecyclerView = (RecyclerView) itemView.findViewById(R.id.programLandListView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(inflater.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        programLandListAdapter = new ProgramLandListAdapter(listener);
        programRecyclerView.setAdapter(programLandListAdapter);
        programRecyclerView.setLayoutManager(mLayoutManager);
        programRecyclerView.addItemDecoration(new PaddingForVodLand(mInflater.getContext()));
        layoutTitle.setVisibility(View.VISIBLE);
        layoutSpace.setVisibility(View.VISIBLE);
        programRecyclerView.setVisibility(View.GONE);
    }

    public void setSrc(CampaignData campaignData) {
        // With load-menu optimisation on and HomeFragment.displayCount exactly 1, the row is
        // hidden and nothing is bound, so btnMore keeps whatever tag it had.
        if (WindmillConfiguration.isOptimizeLoadMenu && HomeFragment.displayCount == 1) {
            setError();
            return;
        }
        // The campaign is stored as the more button's tag, where the shared click listener can
        // read it.
        btnMore.setTag(campaignData);
        titleText = campaignData.getTitle(WindmillConfiguration.LANGUAGE);
        Log.e("Title", "Title Program " + titleText);
        title.setText(titleText);
        action = campaignData.getAction();
        // With no action only the header shows; the list stays hidden and nothing is loaded.
        if (action == null) {
            layoutTitle.setVisibility(View.VISIBLE);
            layoutSpace.setVisibility(View.VISIBLE);
            programRecyclerView.setVisibility(View.GONE);
            return;
        }
        if (action.equalsIgnoreCase(ACTION_CATEGORY)) {
            categoryId = campaignData.getAction_url();
            title.setText(titleText);
            Log.e("tracer", "categoryId " + categoryId + " " + titleText);
            // The cache can hold a ProgramList, stored by onSuccess, or a CategoryListRes, stored
            // by the subcategory path of loadCategory, under the same id. A missing or empty entry
            // triggers loadCategory; an entry of any other type leaves the row as it was.
            Object object = ProgramLoader.getInstance().get(categoryId);
            ProgramList programList;
            CategoryListRes categoryListRes;
            if (object != null) {
                if (object instanceof ProgramList) {
                    programList = (ProgramList) object;
                    if (programList.getData() != null && !programList.getData().isEmpty()) {
                        showProgramList(programList);
                    } else {
                        loadCategory();
                    }
                } else if (object instanceof CategoryListRes) {
                    categoryListRes = (CategoryListRes) object;
                    if (categoryListRes.getData() != null && !categoryListRes.getData().isEmpty()) {
                        showProgramList((ArrayList) categoryListRes.getData());
                    } else {
                        loadCategory();
                    }
                }
            } else {
                loadCategory();
            }
        } else if (action.equalsIgnoreCase(ACTION_CUSTOM)) {
            // A present resume list is shown at once; otherwise refreshResume(true) fetches it and
            // hides the row if it is still empty.
            if (MyContentManager.getInstance().isHasResumingContent()) {
                showProgramList(MyContentManager.getInstance().getListResumview());
            } else {
                refreshResume(true);
            }
        }
    }

    /**
     * Does nothing unless this row's action is custom. It shows the cached resume list first; with
     * forceFetch it then asks MyContentManager to reload. On success the row reflects the new
     * list, while any failure hides the row even if cached content was just shown.
     */
    public void refreshResume(boolean forceFetch) {
        if (action != null && action.equalsIgnoreCase(ACTION_CUSTOM)) {
            if (MyContentManager.getInstance().isHasResumingContent()) {
                showProgramList(MyContentManager.getInstance().getListResumview());
            }
            if (forceFetch) {
                MyContentManager.getInstance().getMyResuming(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (!MyContentManager.getInstance().isHasResumingContent()) {
                            setError();
                        } else {
                            showProgramList(MyContentManager.getInstance().getListResumview());
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        setError();
                    }

                    @Override
                    public void onError(ApiError error) {
                        setError();
                    }
                });
            }
        }
    }

    /**
     * Hides the title as well, unlike the no-action state in setSrc, which keeps the header
     * visible.
     */
    public void setError() {
        programRecyclerView.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        layoutSpace.setVisibility(View.GONE);
    }

    /**
     * Reads categoryId when called, so setSrc must set it first. Missing details, a failed lookup,
     * or a category whose type is not "general" go to the VOD preview, sorted Recent and starting
     * at 0. Details of type "general", or details with no category object, load the subcategory
     * list instead.
     */
    public void loadCategory() {
        CategoryLoader.getInstance().getCategoryDetailInformation(categoryId, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                CategoryInfo categoryInfo;
                if (object == null) {
                    ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent, HomeProgramViewHolder.this);
                    return;
                }
                categoryInfo = (CategoryInfo) object;
                if (categoryInfo.getCategory() != null && !categoryInfo.getCategory().getType().equals("general")) {
                    ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent, HomeProgramViewHolder.this);
                } else {
                    // Captures the id at request time because categoryId can change before the
                    // response arrives.
                    final String requestedId = categoryId;
                    CategoryLoader.getInstance().getCategory(requestedId, 0, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            CategoryListRes categoryListRes;
                            categoryListRes = (CategoryListRes) object;
                            // The subcategory result is cached under the requested category id, so
                            // the next bind reads it through the CategoryListRes branch.
                            ProgramLoader.getInstance().put(requestedId, object);
                            // The result is cached even when the row has moved on, but it is drawn
                            // only if categoryId still matches; a null id matches only a null
                            // categoryId.
                            if (requestedId == null ? categoryId != null : !requestedId.equals(categoryId)) {
                                return;
                            }
                            showProgramList((ArrayList) categoryListRes.getData());
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            setError();
                        }

                        @Override
                        public void onError(ApiError error) {
                            setError();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent, HomeProgramViewHolder.this);
            }

            @Override
            public void onError(ApiError error) {
                ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent, HomeProgramViewHolder.this);
            }
        });
    }

    /**
     * A null list hides the row; otherwise the data is handed to the ArrayList overload.
     */
    private void showProgramList(ProgramList programList) {
        if (programList == null) {
            setError();
            return;
        }
        showProgramList(programList.getData());
    }

    /**
     * A null or empty list hides the row. Otherwise all three views are made visible before the
     * adapter gets the list, which undoes any earlier setError.
     */
    private void showProgramList(final ArrayList<Vod> programList) {
        if (programList == null || programList.isEmpty()) {
            setError();
            return;
        }
        layoutTitle.setVisibility(View.VISIBLE);
        programRecyclerView.setVisibility(View.VISIBLE);
        layoutSpace.setVisibility(View.VISIBLE);
        programLandListAdapter.setSrc((ArrayList) programList);
    }

    @Override
    public void onSuccess(Object object) {
        // Only non-empty program lists are cached, keyed by their own category id. Other result
        // types, and lists for a category the row no longer has, leave the row unchanged.
        if (object instanceof ProgramList) {
            ProgramList programList = (ProgramList) object;
            if (programList.getCategoryId() == null ? categoryId != null : !programList.getCategoryId().equals(categoryId)) {
                return;
            }
            // An empty list for the current category hides the row and is not cached, so the next
            // setSrc finds no cache entry and calls loadCategory again.
            if (programList.getData() != null && !programList.getData().isEmpty()) {
                ProgramLoader.getInstance().put(programList.getCategoryId(), programList);
                showProgramList(programList);
            } else {
                setError();
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A failed preview request hides the row; nothing is cached.
        setError();
    }

    @Override
    public void onError(ApiError error) {
        setError();
    }
}
