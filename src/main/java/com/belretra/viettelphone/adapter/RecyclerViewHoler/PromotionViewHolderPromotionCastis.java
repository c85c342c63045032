/*
 * Builds a promotion banner from the first MID campaign. It loads that campaign's DetailUtil
 * poster URL into the background image with Picasso, showing a default drawable until the image
 * arrives, and does all of its work in the constructor.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

public class PromotionViewHolderPromotionCastis extends RecyclerView.ViewHolder {
    public static final int TYPE_TOP = 1;
    public static final int TYPE_MID = 2;
    public static final int TYPE_BOT = 3;
    private OnItemClickListener listener;
    private FontTextView txtDescription;
    private FontTextView txtSubDescription;
    private ImageView imvPro;
    private ImageView imvBackground;
    private View promotionView;
    private String bannerUrl;
    private View.OnClickListener callback;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The type argument does not change the result: the MID list is always read, and it must hold
     * at least one campaign for get(0).
     */
    public PromotionViewHolderPromotionCastis(View itemView, LayoutInflater inflater, final int type, View.OnClickListener callback) {
        super(itemView);
        this.callback = callback;
        Campaigns campaign = (Campaigns) MyContentManager.getInstance().getListCampainsMID().get(0);
        bannerUrl = DetailUtil.getPosterUrl(campaign.getId(), "poster");
        ImageView background = (ImageView) itemView.findViewById(R.id.imvBackground);
        Picasso picasso = Picasso.with(inflater.getContext());
        // A null poster URL leaves the background image as the layout defines it.
        if (bannerUrl != null) {
            picasso.load(bannerUrl)
                    .placeholder(R.drawable.promotion_default)
                    .into(background);
        }
    }

    /**
     * Listener type that setListener stores.
     */
    public interface OnItemClickListener {
        void onItemClick(String Title, String vod);
    }
}
