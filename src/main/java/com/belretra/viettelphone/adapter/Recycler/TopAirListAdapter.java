/*
 * Shows a list of items as poster rows, each bound by TopAirItemViewHolder from the element at its
 * position. setSrc supplies the list and refreshes all rows, and every row shares the one click
 * listener given to the constructor. Edit mode, sub-path and recommend type are stored values with
 * getters and setters.
 */
package com.belretra.viettelphone.adapter.Recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.TopAirItemViewHolder;

import java.util.ArrayList;

public class TopAirListAdapter extends RecyclerView.Adapter{
    /**
     * Elements are plain Objects, read by TopAirItemViewHolder.setSrc; null counts as an empty
     * list.
     */
    private ArrayList<Object> mVods = null;
    private View.OnClickListener mCallback = null;
    private boolean isEditMode = false;
    private String subPath;

    private int typeRecommend;

    public int getTypeRecommend() {
        return typeRecommend;
    }

    public void setTypeRecommend(int typeRecommend) {
        this.typeRecommend = typeRecommend;
    }

    public TopAirListAdapter(View.OnClickListener l) {
        mCallback = l;
    }

    /**
     * Keeps the raw-typed list it is given and rebinds every row.
     */
    public void setSrc(ArrayList vods) {
        mVods = vods;
        notifyDataSetChanged();
    }

    public String getSubPath() {
        return subPath;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    /**
     * Changing the mode rebinds all rows through notifyDataSetChanged.
     */
    public void setEditMode(boolean flag) {
        isEditMode = flag;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_poster, parent, false);
        RecyclerView.ViewHolder viewHolder = new TopAirItemViewHolder(v,inflater);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopAirItemViewHolder topAirItemViewHolder = ((TopAirItemViewHolder)holder);

        topAirItemViewHolder.setSrc(mVods.get(position));
        // Every row gets the same id, so the shared listener sees id_vodList from all of them and
        // receives the row view itself.
        topAirItemViewHolder.itemView.setId(R.id.id_vodList);
        topAirItemViewHolder.itemView.setOnClickListener(mCallback);
    }

    @Override
    public int getItemCount() {
        if (mVods == null) {
            return 0;
        } else {
            return mVods.size();
        }

    }
}
