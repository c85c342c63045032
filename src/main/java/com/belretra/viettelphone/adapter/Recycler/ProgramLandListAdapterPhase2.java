/*
 * Adapter for a poster list of Vod items with a watched-progress line under each poster and a
 * multi-select mode for deletion. setSrc and setSrcDuration supply parallel lists indexed by
 * adapter position. onBindViewHolder loads the banner with Picasso, sizes the progress line from
 * the time offset and the duration, and shows delete icons from the selection state.
 * changeModeDisplay switches select mode and setSelectedPosition toggles a position in listSelect,
 * and both rebind the whole list. Taps are forwarded by position to the OnItemClickLandList
 * listener.
 */
package com.belretra.viettelphone.adapter.Recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProgramLandListAdapterPhase2 extends RecyclerView.Adapter {

    private ArrayList<Object> mVods = null;
    /**
     * Total durations, expected at the same positions as mVods; when null or empty, the progress
     * line keeps its layout size.
     */
    private ArrayList<Integer> durations = null;
    private View.OnClickListener mCallback = null;
    private boolean isEditMode = false;
    private String subPath;
    private OnItemClickLandList itemClickLandList;
    /**
     * Adapter positions currently marked for deletion. Each appears at most once because
     * setSelectedPosition toggles a position instead of always adding it.
     */
    private ArrayList<Integer> listSelect = new ArrayList<>();

    /**
     * Captured from the parent in onCreateViewHolder, which runs before any bind, and then used as
     * the Picasso context.
     */
    private Context mContext;
    public static final int MODE_SELECT_OFF = 0;
    public static final int MODE_SELECT_ON = 1;

    private int modeDisplay = 0;
    public void setItemClickLandList(OnItemClickLandList listener){

        this.itemClickLandList = listener;

    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * appear on the next rebind.
     */
    public void setSrc(ArrayList vods) {
        this.mVods = vods;
        notifyDataSetChanged();
    }

    public void setSrcDuration(ArrayList<Integer> vodDurations) {
        this.durations = vodDurations;
        notifyDataSetChanged();
    }

    /**
     * Casts every item to Vod and removes entries whose program id matches, ignoring case. It does
     * not call notifyDataSetChanged, so the caller has to refresh the list.
     */
    public void updateListAfterRemoving(String programID){

        for(int i = 0; i < mVods.size(); i++ ){
            Vod vod = (Vod) mVods.get(i);

            if( vod.getProgram().getId().equalsIgnoreCase(programID))
                mVods.remove(i);

        }
    }

    public int getModedisplay(){

        return modeDisplay;
    }

    /**
     * If the position is already selected it is removed, otherwise it is added. The loop looks for
     * the index that holds the value because List.remove(int) removes by index, so
     * remove(position) would drop a different entry.
     */
    public void setSelectedPosition(int position){

        if( listSelect.contains(position)){

            for( int i = 0; i < listSelect.size(); i++ )
                if( listSelect.get(i) == position) {
                    listSelect.remove(i);
                    break;
                }

        }else{

            listSelect.add(position);
        }

        notifyDataSetChanged();
    }

    public void clearListSelect(){

        listSelect.clear();
        notifyDataSetChanged();
    }

    public void changeModeDisplay(){

        // Leaving select mode also clears the selection, so re-entering it starts with nothing
        // marked.
        if(modeDisplay == MODE_SELECT_ON){

            modeDisplay = MODE_SELECT_OFF;
            listSelect.clear();
        }else
            modeDisplay = MODE_SELECT_ON;

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes alter the adapter's
     * selection.
     */
    public ArrayList<Integer> getListSelectedVodPosition() {

        return listSelect;
    }

    public int getNumOfSelectedVod(){

        return listSelect.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        mContext = parent.getContext();
        View view = layoutInflater.inflate(R.layout.item_poster_p2, parent, false);
        ProgramLandViewHolderPhase2 pvh = new ProgramLandViewHolderPhase2(view, layoutInflater);

        return pvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProgramLandViewHolderPhase2 vh = (ProgramLandViewHolderPhase2) holder;
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time to the listener set through
                // setItemClickLandList.
                itemClickLandList.OnClickItem(position);
            }
        });

        Vod vod = (Vod) mVods.get(position);

        Picasso.with(mContext).load(PictureAPI.getInstance().getBanner(vod.getProgram().getId()))
                .placeholder(R.drawable.sample_home_poster_default)
                .into(vh.poster);

        // The program type serves as the drawable level, so a level-aware ribbon drawable picks
        // its image from it.
        vh.ribbon.setImageLevel(vod.getProgram().getType());

        // thumb line current
        vh.thumnail.setVisibility(View.VISIBLE);
        if (durations != null && durations.size() > 0) {
            int vodDuration = durations.get(position);
            int vodC = (int) vod.getTimeOffset();
            int screenwidth = WindmillConfiguration.posterWidth;
            float density = WindmillConfiguration.density;
            int h = 100;
            // Width is the watched share of the poster width, multiplied before dividing to keep
            // integer precision. For example, offset 600, duration 1800 and width 300 give
            // 600*300/1800 = 100 px. A zero duration gives width 0 instead of dividing by zero,
            // and the height is a hundredth of the poster height.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(vodDuration != 0 ? (vodC * screenwidth) / vodDuration : 0, WindmillConfiguration.posterHeight / h);
            // -1 is RelativeLayout.TRUE, which enables the rule.
            rp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rp.setMargins(16, 0, 0, 16);
            vh.thumnailLine.setLayoutParams(rp);
        }

        // In select mode every poster is shaded and shows either the selected or the unselected
        // delete icon. Outside select mode all three overlays are hidden, which also resets
        // recycled views.
        if( modeDisplay == MODE_SELECT_ON){

            vh.imv_shadow.setVisibility(View.VISIBLE);

            if( listSelect.contains(position)){

                vh.icon_delete_select.setVisibility(View.VISIBLE);
                vh.icon_delete.setVisibility(View.GONE);

            }else{

                vh.icon_delete_select.setVisibility(View.GONE);
                vh.icon_delete.setVisibility(View.VISIBLE);
            }

        }else{

            vh.imv_shadow.setVisibility(View.GONE);
            vh.icon_delete.setVisibility(View.GONE);
            vh.icon_delete_select.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (mVods == null) {
            return 0;
        }
        return mVods.size();
    }

    /**
     * Looks up the poster views once and forces the poster and the shadow to the configured poster
     * size. Both are stretched with FIT_XY so the shadow covers the poster exactly.
     */
    private static class ProgramLandViewHolderPhase2 extends RecyclerView.ViewHolder {

        private ImageView poster = null;
        private ImageView ribbon = null;
        private LayoutInflater mInflater = null;

        private ImageView icon_delete = null;
        private ImageView icon_delete_select = null;
        private ImageView imv_shadow = null;
        private View thumnail = null;
        private View thumnailLine = null;

        public ProgramLandViewHolderPhase2(View view, LayoutInflater mInflater) {
            super(view);

            this.mInflater = mInflater;
            poster = (ImageView) view.findViewById(R.id.poster);
            ribbon = (ImageView) view.findViewById(R.id.ribbon);

            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(WindmillConfiguration.posterWidth, WindmillConfiguration.posterHeight);
            poster.setLayoutParams(rp);
            poster.setScaleType(ImageView.ScaleType.FIT_XY);

            icon_delete = (ImageView)view.findViewById(R.id.icon_delete);
            icon_delete_select = (ImageView)view.findViewById(R.id.icon_delete_select);
            imv_shadow = (ImageView)view.findViewById(R.id.imv_shadow);

            rp = new RelativeLayout.LayoutParams(WindmillConfiguration.posterWidth, WindmillConfiguration.posterHeight);
            imv_shadow.setLayoutParams(rp);
            imv_shadow.setScaleType(ImageView.ScaleType.FIT_XY);

            thumnail = view.findViewById(R.id.thumnail);
            thumnailLine = view.findViewById(R.id.line);

            // The progress strip spans the full poster width at the bottom, and its height is the
            // poster height divided by 6.5, e.g. 390 / 6.5 = 60 px.
            rp = new RelativeLayout.LayoutParams(WindmillConfiguration.posterWidth, (int) (WindmillConfiguration.posterHeight / 6.5F));
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            thumnail.setLayoutParams(rp);
        }
    }

    /**
     * Receives the adapter position of a tapped poster.
     */
    public interface OnItemClickLandList{

    public void OnClickItem(int position);

    }
}
