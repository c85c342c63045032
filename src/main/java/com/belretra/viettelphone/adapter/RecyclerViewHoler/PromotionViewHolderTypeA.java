/*
 * Builds a promotion card from the first campaign of the TOP, MID or BOT list chosen by the type
 * argument. A campaign with a description shows its poster in imvPro with its title as text, and
 * one without shows only a full background banner. Either way the poster URL comes from DetailUtil
 * and Picasso loads it over a default drawable. A tap passes the card view, tagged with the
 * campaign, to the supplied callback.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

public class PromotionViewHolderTypeA extends RecyclerView.ViewHolder {
    public static final int TYPE_TOP = 1;
    public static final int TYPE_MID = 2;
    public static final int TYPE_BOT = 3;
    private OnItemClickListener listener;
    private FontTextView txtDescription;
    private FontTextView txtSubDescription;
    private View promotionView;
    private ImageView imvBackground;
    private ImageView imvPro;
    private String bannerUrl;
    private View.OnClickListener callback;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PromotionViewHolderTypeA(View itemView, LayoutInflater inflater, final int type, final View.OnClickListener callback) {
        super(itemView);
        this.callback = callback;
        Campaigns campaign;
        // Any type other than TYPE_TOP or TYPE_MID, not only TYPE_BOT, selects the BOT list; the
        // chosen list must have at least one entry for get(0).
        if (type == TYPE_TOP) {
            campaign = (Campaigns) MyContentManager.getInstance().getListCampainsTOP().get(0);
        } else if (type == TYPE_MID) {
            campaign = (Campaigns) MyContentManager.getInstance().getListCampainsMID().get(0);
        } else {
            campaign = (Campaigns) MyContentManager.getInstance().getListCampainsBOT().get(0);
        }
        imvPro = (ImageView) itemView.findViewById(R.id.imvPro);
        imvBackground = (ImageView) itemView.findViewById(R.id.imvBackground);
        txtDescription = (FontTextView) itemView.findViewById(R.id.txtDescription);
        txtSubDescription = (FontTextView) itemView.findViewById(R.id.txtSubDescription);
        Picasso picasso = Picasso.with(inflater.getContext());
        String poster = campaign.getDescription(WindmillConfiguration.LANGUAGE);
        // The description only decides the layout and its text is never displayed; an empty string
        // counts the same as null.
        if (poster == null || poster.equalsIgnoreCase("")) {
            imvPro.setVisibility(View.GONE);
            txtDescription.setVisibility(View.GONE);
            txtSubDescription.setVisibility(View.GONE);
            imvBackground.setVisibility(View.VISIBLE);
            bannerUrl = DetailUtil.getPosterUrl(campaign.getId(), "poster");
            if (bannerUrl != null) {
                picasso.load(bannerUrl)
                        .placeholder(R.drawable.promotion_default)
                        .into(imvBackground);
            }
        } else {
            // The sub-description stays hidden in both layouts, and here the description view
            // carries the campaign title.
            txtSubDescription.setVisibility(View.GONE);
            imvPro.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(campaign.getTitle(WindmillConfiguration.LANGUAGE));
            imvBackground.setVisibility(View.GONE);
            bannerUrl = DetailUtil.getPosterUrl(campaign.getId(), "poster");
            if (bannerUrl != null) {
                picasso.load(bannerUrl)
                        .placeholder(R.drawable.promotion_default)
                        .into(imvPro);
            }
        }
        // The tag lets the callback recover the campaign from the clicked view.
        promotionView = itemView.findViewById(R.id.promotionView);
        promotionView.setTag(campaign);
        promotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(v);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(String Title, String vod);
    }
}
