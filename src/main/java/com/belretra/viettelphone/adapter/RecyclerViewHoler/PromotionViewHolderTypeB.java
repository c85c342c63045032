/*
 * Shows an ad placement as a rounded banner and reports its impression. The constructor fixes the
 * layout to the background image only and wires taps to the callback; setPlacement must then be
 * called to load the ad image and tag the card. When Picasso finishes loading, the placement's
 * impression URL is passed to sendLogCallback.onSuccess, so an impression is reported only for a
 * banner that loaded.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.util.RoundedTransformation;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PromotionViewHolderTypeB extends RecyclerView.ViewHolder {
    public static final int TYPE_TOP = 1;
    public static final int TYPE_MID = 2;
    public static final int TYPE_BOT = 3;
    private OnItemClickListener listener;
    private FontTextView txtDescription;
    private FontTextView txtSubDescription;
    private ImageView imvBackground;
    private ImageView imvPro;
    private View promotionView;
    private String bannerUrl;
    private View.OnClickListener callback;
    /**
     * Receives the impression URL as its onSuccess argument; its other methods are not called from
     * this class.
     */
    private WindmillCallback sendLogCallback;
    private Placement placement;
    private Context context;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Placement getPlacement() {
        return placement;
    }

    /**
     * Each call starts a new image request and replaces the card's tag, so the clicked view always
     * carries the most recently set placement.
     */
    public void setPlacement(Placement placement) {
        this.placement = placement;
        Picasso picasso = Picasso.with(context);
        // Requests a 667 by 158 rendition, the same size that RoundedTransformation is given.
        bannerUrl = placement.getAdContentUrl() + "?width=667&height=158";
        if (bannerUrl != null) {
            // Captured when the request starts, so the success callback reports the impression of
            // the placement being loaded.
            final String impressionUrl = placement.getImpression();
            picasso.load(bannerUrl).placeholder(R.drawable.promotion_default).transform(new
                    RoundedTransformation(667, 158)).into(imvBackground, new Callback() {
                @Override
                public void onSuccess() {
                    sendLogCallback.onSuccess(impressionUrl);
                }

                // A failed load sends no impression.
                @Override
                public void onError() {

                }
            });
        }
        promotionView.setTag(placement);
    }

    public PromotionViewHolderTypeB(View itemView, LayoutInflater inflater, final int type, final View.OnClickListener callback, WindmillCallback sendLogCallback) {
        super(itemView);
        context = inflater.getContext();
        this.callback = callback;
        this.sendLogCallback = sendLogCallback;
        imvPro = (ImageView) itemView.findViewById(R.id.imvPro);
        imvBackground = (ImageView) itemView.findViewById(R.id.imvBackground);
        txtDescription = (FontTextView) itemView.findViewById(R.id.txtDescription);
        txtSubDescription = (FontTextView) itemView.findViewById(R.id.txtSubDescription);
        Picasso.with(inflater.getContext());
        imvPro.setVisibility(View.GONE);
        txtDescription.setVisibility(View.GONE);
        txtSubDescription.setVisibility(View.GONE);
        imvBackground.setVisibility(View.VISIBLE);
        promotionView = itemView.findViewById(R.id.promotionView);
        // Passes promotionView to the callback; it is the same view that was clicked, and its tag
        // holds the placement once setPlacement has run.
        promotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(promotionView);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(String Title, String vod);
    }
}
