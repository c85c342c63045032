/*
 * Adapter that shows a list of Vod and Category items as posters, each bound through
 * ProgramLandViewHolder, with one click listener shared by all of them. Callers set the sub path
 * and then pass the items to setSrc. setSrc copies them into the adapter's own list and stamps
 * that path onto each one. clearData empties the list, and every change ends with
 * notifyDataSetChanged so the whole list rebinds.
 */
package com.belretra.viettelphone.adapter.Recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.ProgramLandViewHolder;

import java.util.ArrayList;

public class ProgramLandListAdapter extends RecyclerView.Adapter {

    private ArrayList<Object> mVods = null;
    private View.OnClickListener mCallback = null;
    private boolean isEditMode = false;
    private String subPath;

    public ProgramLandListAdapter(View.OnClickListener callback) {
        mCallback = callback;
    }

    /**
     * Reuses the same backing list on later calls. Items that are neither Vod nor Category are
     * kept but get no menu path. The path stamped is whatever setSubPath last stored, or null if
     * it was never called.
     */
    public void setSrc(ArrayList vods) {
        if (mVods == null) {
            mVods = new ArrayList<Object>();
        } else {
            mVods.clear();
        }

        mVods.addAll(vods);
        for (Object object : mVods) {

            if(object instanceof Vod)

            ((Vod) object).setMenuPath(subPath);
            else if (object instanceof Category)

                ((Category) object).setMenuPath(subPath);

        }
        notifyDataSetChanged();
    }

    public void clearData() {
        if (mVods != null) {
            mVods.clear();
        }

        notifyDataSetChanged();
    }

    public String getSubPath() {
        return subPath;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public void setEditMode(boolean showCheck) {
        isEditMode = showCheck;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_poster, parent, false);
        ProgramLandViewHolder pvh = new ProgramLandViewHolder(view, layoutInflater);
        return pvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProgramLandViewHolder vh = (ProgramLandViewHolder) holder;
        // Every item view gets the same id and the shared listener, so the callback tells these
        // clicks apart by view id rather than by listener.
        vh.setSrc(mVods.get(position));
        vh.itemView.setId(R.id.id_vodList);
        vh.itemView.setOnClickListener(mCallback);
    }

    @Override
    public int getItemCount() {
        // Before the first setSrc the list is null, so the adapter reports zero items instead of
        // failing.
        if (mVods == null) {
            return 0;
        }
        return mVods.size();
    }
}
