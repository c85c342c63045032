/*
 * Displays the photos of a Vod program as a vertical RecyclerView list, each row showing a name
 * and a poster loaded with Picasso. A caller passes the Vod through setVod; onActivityCreated then
 * builds the list and PhotoAdapter and, when a Vod is present, calls loadPhoto. loadPhoto fetches
 * photos by program id through ProgramLoader and hands the returned list to the adapter, which
 * holds it by reference in the same object as listPhoto. Because the adapter is only created in
 * onActivityCreated, loadPhoto needs that step to have run first.
 */
package com.belretra.viettelphone.ui.fragment.vod;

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
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Photo;
import com.belretra.viettelottcommons.resource.PhotoRes;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

public class PhotoFragment extends Fragment {
    RecyclerView recycleView;
    ArrayList<Photo> listPhoto;
    PhotoAdapter photoAdater;

    private OnItemChannelClickListener itemChannelClickListener = null;

    public void setItemChannelClickListener(OnItemChannelClickListener itemChannelClickListener) {
        this.itemChannelClickListener = itemChannelClickListener;
    }

    private Vod vod;
    private View view;

    public Vod getVod() {
        return vod;
    }

    public void setVod(Vod vod) {
        this.vod = vod;
    }

    public static PhotoFragment newInstance(OnItemChannelClickListener listener) {
        PhotoFragment fragment = new PhotoFragment();
        fragment.setItemChannelClickListener(listener);
        return fragment;
    }

    /**
     * Requests the photos for the Vod's program id asynchronously and delivers them to the adapter
     * from onSuccess, so photoAdater must already exist when the callback runs.
     */
    public void loadPhoto(Vod vod) {
        ProgramLoader.getInstance().getPhoto(vod.getProgram().getId(), new WindmillCallback() {
            @Override
            public void onSuccess(Object res) {
                PhotoRes photoRes = (PhotoRes) res;
                if (photoRes != null && photoRes.getData() != null) {

                    // Only a non-null response with non-null data replaces listPhoto; otherwise
                    // the previous list is shown again, and on the first load that is null, which
                    // getItemCount turns into zero rows.
                    listPhoto = photoRes.getData();
                }
                photoAdater.setPhotoList(listPhoto);
            }

            // API errors and transport failures leave listPhoto and the adapter untouched, so
            // whatever was on screen stays there.
            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated looks up the RecyclerView from it.
        view = inflater.inflate(R.layout.photo_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recycleView = (RecyclerView) view.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(layoutManager);
        photoAdater = new PhotoAdapter();
        recycleView.setAdapter(photoAdater);
        // Photos load here only if setVod ran before this point; a Vod supplied later needs its
        // own loadPhoto call.
        if (vod != null) {
            loadPhoto(vod);
        }


    }


    /**
     * Caches the poster and title views of one row so binding does not repeat the lookups.
     */
    public static class HolderItem extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;

        public HolderItem(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.poster);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public static class PhotoAdapter extends RecyclerView.Adapter<HolderItem> {
        private ArrayList<Photo> PhotoList;
        /**
         * Captured from the parent in onCreateViewHolder and reused in onBindViewHolder for
         * resources and Picasso; RecyclerView creates a holder before binding it, so it is set by
         * then.
         */
        Context context;

        /**
         * Stores the list by reference and redraws every row; passing null shows an empty list.
         */
        public void setPhotoList(ArrayList<Photo> list) {
            this.PhotoList = list;
            notifyDataSetChanged();
        }


        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            context = parent.getContext();
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_adapter_photo, parent, false);
            return new HolderItem(itemView);

        }


        @Override
        public void onBindViewHolder(final HolderItem holder, final int position) {
            // The title uses the language set in WindmillConfiguration, and the poster URL is
            // built from the photo id at the configured promotion width and height, with one black
            // drawable shown both while loading and on error.
            holder.title.setText(PhotoList.get(position).getName(WindmillConfiguration.LANGUAGE));
            String url = DetailUtil.getPosterUrl(PhotoList.get(position).getId(),
                    "poster", WindmillConfiguration.promotionWidth,
                    WindmillConfiguration.promotionHeight);

            Picasso.with(context).load(url)
                    .placeholder(context.getResources().getDrawable(R.drawable.drawable_black))
                    .error(context.getResources().getDrawable(R.drawable.drawable_black))
                    .into(holder.poster);
        }

        @Override
        public int getItemCount() {
            if (PhotoList != null) return PhotoList.size();
            else return 0;
        }
    }


    public interface OnItemChannelClickListener {

        void onItemClick(String channelId);
    }

}
