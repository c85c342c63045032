/*
 * Binds one poster tile from a Vod, Category or TrendingItem. For each of these kinds it sets the
 * item view's tag to the bound object and loads a poster with Picasso over a default drawable. The
 * image URL comes from PictureAPI for Vod and TrendingItem ids, or from the category's own poster
 * URL. Objects of other types leave the tile unchanged.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;

public class TopAirItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView poster = null;
    private ImageView ribbon = null;
    private LayoutInflater mInflater = null;
    private ImageView icon_delete = null;

    /**
     * The poster is sized once to the configured poster width and height and stretched with
     * FIT_XY, so every tile has the same shape whatever the image's aspect ratio.
     */
    public TopAirItemViewHolder(View view, LayoutInflater inflater) {
        super(view);
        mInflater = inflater;
        poster = (ImageView) view.findViewById(R.id.poster);
        ribbon = (ImageView) view.findViewById(R.id.ribbon);
        poster.setLayoutParams(new RelativeLayout.LayoutParams(
                WindmillConfiguration.posterWidth, WindmillConfiguration.posterHeight));
        poster.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setSrc(Object object) {
        if (object instanceof Vod) {
            Vod vod = (Vod) object;
            Picasso picasso = Picasso.with(mInflater.getContext());
            itemView.setTag(vod);
            picasso.load(PictureAPI.getInstance().getBanner(vod.getProgram().getId()))
                    .placeholder(R.drawable.sample_home_poster_default)
                    .into(poster);

            // The program type is used as the drawable level that selects the ribbon image; only
            // Vod tiles set it.
            ribbon.setImageLevel(vod.getProgram().getType());
        } else if (object instanceof Category) {
            Picasso picasso = Picasso.with(mInflater.getContext());
            Category category = (Category) object;
            itemView.setTag(category);
            picasso.load(category.getCategoryPosterUrl())
                    .placeholder(R.drawable.sample_home_poster_default).into(poster);
        } else if (object instanceof TrendingItem) {
            Picasso picasso = Picasso.with(mInflater.getContext());
            // A trending item's poster is looked up by the ITEM_VALUE of its basis info, while the
            // tag holds the whole item.
            String item_id = ((TrendingItem) object).getBasisInfo().getITEM_VALUE();
            itemView.setTag(object);
            picasso.load(PictureAPI.getInstance().getBanner(item_id))
                    .placeholder(R.drawable.sample_home_poster_default)
                    .into(poster);
        }
    }
}
