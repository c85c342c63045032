/*
 * Binds one submenu entry to a horizontal list of programs or subcategories, taken from the
 * ProgramLoader cache or fetched through ProgramLoader or CategoryLoader. setSrc picks the source:
 * a cached ProgramList or CategoryListRes is shown at once; otherwise a leaf category requests a
 * Recent-sorted VOD preview and any other category requests its category listing. Replies pass
 * through callbackFor, which forwards them to onSuccess, onFailure or onError only if the
 * requested id still equals categoryId. categoryId is the state shared between binding and
 * callbacks, and it is reassigned on every setSrc. Non-empty successful replies are stored in the
 * cache under categoryId, so later binds of that category skip the request.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.SubMenu;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.PaddingForVodLand;
import com.belretra.viettelphone.adapter.Recycler.ProgramLandListAdapter;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * One horizontal row of programs for a submenu. It serves as its own loader callback; a response
 * is only applied while the row still shows the category that asked for it.
 */
public class SubMenuProgramListViewHolder extends RecyclerView.ViewHolder implements WindmillCallback {
    private TextView title = null;
    private Space layoutSpace = null;
    private RelativeLayout layoutTitle = null;
    private RecyclerView programRecyclerView = null;
    private LayoutInflater mInflater = null;
    private View currentItem;
    private ImageView btnMore = null;
    private ProgramLandListAdapter programLandListAdapter = null;
    /**
     * Holds the "__category" config of the last bound menu, or null when it has none. callbackFor
     * compares replies against it, so it is assigned before any request starts.
     */
    public String categoryId;

    public SubMenuProgramListViewHolder(View itemView, LayoutInflater mInflater, View.OnClickListener onClickListener) {
        super(itemView);
        this.mInflater = mInflater;
        title = (TextView) itemView.findViewById(R.id.title);
        layoutTitle = (RelativeLayout) itemView.findViewById(R.id.layoutTitle);
        layoutSpace = (Space) itemView.findViewById(R.id.layoutSpace);
        programRecyclerView = (RecyclerView) itemView.findViewById(R.id.programLandListView);
        btnMore = (ImageView) itemView.findViewById(R.id.btnMore);
        btnMore.setOnClickListener(onClickListener);
        currentItem = itemView;
        // Same id as programRecyclerView, so this is the same list, set up here with a horizontal
        // LinearLayoutManager, the program adapter and the VOD padding decoration.
        RecyclerView programLandListView = (RecyclerView) itemView.findViewById(R.id.programLandListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mInflater.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The adapter gets the same click listener as btnMore.
        programLandListAdapter = new ProgramLandListAdapter(onClickListener);
        programLandListView.setAdapter(programLandListAdapter);
        programLandListView.setLayoutManager(layoutManager);
        programLandListView.addItemDecoration(new PaddingForVodLand(mInflater.getContext()));
    }

    /**
     * Binds a menu entry. A cached result for the category is shown at once; otherwise a request
     * is started and onSuccess fills the row later. With no "__category" config only the title and
     * sub path are set and the list is cleared.
     */
    public void setSrc(Menu menuObj) {
        // Holders are recycled, so this restores the three views that setError may have hidden
        // during an earlier bind.
        programRecyclerView.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.VISIBLE);
        layoutSpace.setVisibility(View.VISIBLE);
        title.setText(menuObj.getName(WindmillConfiguration.LANGUAGE));
        // The sub path is set before any list is filled, because each Vod copies getSubPath() into
        // its menu path.
        programLandListAdapter.setSubPath(menuObj.getPath_id());
        categoryId = menuObj.getConfig("__category");

        if (categoryId != null) {
            // The menu rides on the button's tag, so the click listener can read which entry's
            // "more" button was pressed.
            btnMore.setTag(menuObj);
            // The cache can hold either a ProgramList or a CategoryListRes, because onSuccess
            // stores both kinds of reply.
            if (ProgramLoader.getInstance().get(categoryId) != null) {
                Object obj = ProgramLoader.getInstance().get(categoryId);
                if (obj instanceof ProgramList) {
                    ProgramList list = (ProgramList) obj;
                    // Stores the list again under the list's own category id, not under
                    // categoryId.
                    ProgramLoader.getInstance().put(list.getCategoryId(), list);
                    ArrayList<Vod> vods = list.getData();
                    for (Vod vod : vods) {
                        vod.setMenuPath(programLandListAdapter.getSubPath());
                    }
                    programLandListAdapter.setSrc(vods);
                } else if (obj instanceof CategoryListRes) {
                    CategoryListRes resp = (CategoryListRes) obj;
                    // Categories go into the same adapter through a raw ArrayList cast, and no
                    // menu path is set on them.
                    programLandListAdapter.setSrc((ArrayList) resp.getData());
                }
            } else {
                // Leaf categories ask for a Recent-sorted VOD preview, and others ask
                // CategoryLoader for the category. Each request captures categoryId as it is at
                // this moment.
                if (menuObj.isLeafCategories()) {
                    ProgramLoader.getInstance().getCategoryVodPreview(categoryId, 0, ProgramLoader.SortOption.Recent,
                            callbackFor(categoryId));
                } else {
                    CategoryLoader.getInstance().getCategory(categoryId, 0, callbackFor(categoryId));
                }
            }
        } else {
            // With no category the list is emptied, but btnMore's tag is not touched and still
            // holds whatever an earlier bind set.
            programLandListAdapter.setSrc(new ArrayList<Vod>());
        }
    }

    /**
     * The wrapper drops stale replies. Example: the holder is bound to A and then rebound to B
     * before A answers. When A's reply arrives, categoryId is B, so equals fails and the row is
     * not overwritten. If the holder was rebound to a menu with no category, categoryId is null,
     * equals returns false, and the reply is dropped as well.
     */
    private WindmillCallback callbackFor(final String requestedId) {
        return new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                if (requestedId.equals(categoryId)) SubMenuProgramListViewHolder.this.onSuccess(response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (requestedId.equals(categoryId)) SubMenuProgramListViewHolder.this.onFailure(call, t);
            }

            @Override
            public void onError(ApiError err) {
                if (requestedId.equals(categoryId)) SubMenuProgramListViewHolder.this.onError(err);
            }
        };
    }

    @Override
    public void onSuccess(Object response) {
        // A null reply hides the whole row.
        if (response == null) {
            setError();
            return;
        }
        if (response instanceof ProgramList) {
            ProgramList resp = (ProgramList) response;
            ArrayList<Vod> vods = resp.getData();
            // A missing or empty list also hides the row and caches nothing, so the next bind of
            // this category requests it again.
            if (vods == null || vods.isEmpty()) {
                setError();
                return;
            }
            // The whole response object is cached, which matches the types the cached branch of
            // setSrc checks for.
            ProgramLoader.getInstance().put(categoryId, response);
            for (Vod vod : vods) {
                vod.setMenuPath(programLandListAdapter.getSubPath());
            }
            programLandListAdapter.setSrc(vods);
        } else if (response instanceof CategoryListRes) {
            CategoryListRes resp = (CategoryListRes) response;
            if (resp.getData() == null || resp.getData().isEmpty()) {
                setError();
                return;
            } else {
                programLandListAdapter.setSrc((ArrayList) resp.getData());
                // After this put, the next setSrc for the same category takes the cached
                // CategoryListRes branch.
                ProgramLoader.getInstance().put(categoryId, response);
            }
        }
    }

    /**
     * Hides the list, title and spacer together so a failed category leaves no empty gap. setSrc
     * makes them visible again on the next bind.
     */
    public void setError() {
        programRecyclerView.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        layoutSpace.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Nothing is cached on failure, so a later bind of the category retries the request.
        setError();
    }

    @Override
    public void onError(ApiError err) {
        setError();

    }
}
