/*
 * Binds one landscape poster tile in a RecyclerView, showing either a VOD program's banner with a
 * type ribbon or a category's poster. The constructor fixes the poster size once, and setSrc runs
 * on each bind to load the image with Picasso and tag the item view with the bound object.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;

public class ProgramLandViewHolder extends RecyclerView.ViewHolder {
    private ImageView poster = null;
    private ImageView ribbon = null;
    private LayoutInflater mInflater = null;
    private ImageView icon_delete = null;

    public ProgramLandViewHolder(View itemView, LayoutInflater inflater) {
        super(itemView);
        mInflater = inflater;
        //init ui
        poster = (ImageView) itemView.findViewById(R.id.poster);
        ribbon = (ImageView) itemView.findViewById(R.id.ribbon);

        // Every tile gets the configured poster width and height, and FIT_XY stretches the image
        // to fill it whatever its aspect ratio.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WindmillConfiguration.posterWidth,
                WindmillConfiguration.posterHeight);
        poster.setLayoutParams(params);
        poster.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Objects other than Vod or Category change nothing, so the view keeps the previous binding's
     * image and tag.
     */
    public void setSrc(Object item) {
        if (item instanceof Vod) {
            Vod vod = (Vod) item;
            Picasso picasso = Picasso.with(mInflater.getContext());
            // The bound object is kept as the view tag so click handling can read it back from the
            // view.
            itemView.setTag(vod);
            picasso.load(PictureAPI.getInstance().getBanner(vod.getProgram().getId())).placeholder(R.drawable.sample_home_poster_default).into(poster);
            ribbon.setVisibility(View.VISIBLE);
            // The ribbon drawable's level is set to the program type, which picks the ribbon
            // shown.
            ribbon.setImageLevel(vod.getProgram().getType());
        } else if (item instanceof Category) {
            Context context = mInflater.getContext();
            Category category = (Category) item;
            itemView.setTag(category);
            // Categories have no ribbon; hiding it here keeps a recycled view from showing a VOD
            // ribbon.
            ribbon.setVisibility(View.GONE);
            Picasso picasso = Picasso.with(context);
            picasso.load(category.getCategoryPosterUrl()).placeholder(R.drawable.sample_home_poster_default).into(poster);
        }
    }
}
