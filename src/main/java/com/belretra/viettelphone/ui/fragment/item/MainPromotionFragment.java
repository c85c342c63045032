/*
 * Shows one promotion banner whose image and source depend on the runtime type of the data it is
 * given. A host creates it with newInstance to supply the click listener and sets the data with
 * setCampaignData. onCreateView inflates the layout and stores the view and context.
 * onActivityCreated then calls initView, which sizes the poster, loads the right image with
 * Picasso and attaches the listener with the data as the view's tag.
 */
package com.belretra.viettelphone.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MainPromotionFragment extends Fragment {


    /**
     * The inflated layout and its context are both captured in onCreateView and read later by
     * initView.
     */
    private View view;
    private Context context;
    private static final String KEY_DATA = "data";
    /**
     * Holds a Vod, Placement or Campaigns item. It must be set through setCampaignData before
     * onActivityCreated runs, because initView reads it only once, at that point.
     */
    private Object mCampaignData = null;
    private View.OnClickListener mCallback = null;

    /**
     * Only the click listener is stored here; the item to show is supplied separately with
     * setCampaignData.
     */
    public static MainPromotionFragment newInstance(View.OnClickListener callback) {
        MainPromotionFragment fragmentFirst = new MainPromotionFragment();
        fragmentFirst.setmCallback(callback);
        return fragmentFirst;
    }

    public void setmCallback(View.OnClickListener mCallback) {
        this.mCallback = mCallback;
    }

    public void setCampaignData(Object mCampaignData) {
        this.mCampaignData = mCampaignData;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.item_fragment_fromtion, container, false);
        context = inflater.getContext();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the view and context fields are already set.
        initView(view);
    }


    private void initView(View view) {

        final ImageView posterView = (ImageView) view.findViewById(R.id.posterBanner);
        // The poster size comes from shared configuration values rather than from the layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WindmillConfiguration.promotionWidth,
                WindmillConfiguration.promotionHeight);
        posterView.setLayoutParams(params);

        Picasso picasso = Picasso.with(context);
        if (mCampaignData != null) {
            String  posterUrl = "";

                // The branch is chosen by the runtime type of the data, and each branch loads into
                // the same ImageView with the same placeholder.
                if(this.mCampaignData instanceof Vod)
                {

                    Vod vod = (Vod)mCampaignData;
                    if(vod.getProgram() != null){
                        final String contentId = vod.getProgram().getId();
                        // Vod banners are looked up by the program id; a Vod without a program
                        // keeps the layout's default image.
                        final String ImageUrl = PictureAPI.getInstance().getBanner(contentId);

                        if (ImageUrl != null)
                            picasso.load(ImageUrl)
                                    .placeholder(R.drawable.promotion_default)
                                    .into(posterView);
                    }

                }
                else if(this.mCampaignData instanceof Placement)
                {
                    Placement placement = (Placement)mCampaignData;
                    // The ad image URL gets a fixed width and height query string appended.
                    String ImageUrl = placement.getAdContentUrl() + "?width=720&height=435";
                    final String urlImpression = placement.getImpression();
                    if (ImageUrl != null){

                        // The MyContentManager impression map records, keyed by the impression
                        // URL, whether the ad image loaded (true) or failed (false).
                        picasso.load(ImageUrl).placeholder(R.drawable.promotion_default)
                                .into(posterView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        MyContentManager.getInstance().getHashImpression().put(urlImpression, true);
                                    }
                                    @Override
                                    public void onError() {
                                        MyContentManager.getInstance().getHashImpression().put(urlImpression, false);
                                    }
                                });
                    }
                }
                else
                {

                    // Any data that is neither a Vod nor a Placement is cast to Campaigns, so any
                    // other type would throw ClassCastException here.
                    Campaigns campaigns = (Campaigns)mCampaignData;
                    final String contentId = campaigns.getId();
                    final String resourceType = "poster";
                    final int width = WindmillConfiguration.promotionWidth;
                    final int height = WindmillConfiguration.promotionHeight;
                    posterUrl = DetailUtil.getPosterUrl(contentId, resourceType, width, height);
                    if (posterUrl != null)
                        picasso.load(posterUrl)
                                .placeholder(R.drawable.promotion_default)
                                .into(posterView);
                }
        }
        // The tag is set even when there is no data, so the shared click listener can read the
        // item from the clicked view with getTag; a null tag means nothing was shown.
        posterView.setTag(mCampaignData);
        posterView.setOnClickListener(mCallback);
    }


    private void sendLog(String url)
    {
        if(url == null)
            return;
        PlaybackLoader.getInstance().sendAdsLogs(url);
    }
}
