package com.belretra.viettelphone;

import android.content.Context;

import com.belretra.viettelottcommons.GlobalInfo;
import com.brarevio.v4.SpotXAdRequest;

/**
 * The ad settings of the player: the ad request for the pre-roll, with the ad key and the ad
 * channel that the platform values gave (GlobalInfo.setSpotXData).
 */
public class Settings {
    private final Context mContext;

    public Settings(Context context) {
        mContext = context;
    }

    public SpotXAdRequest requestWithSettings() {
        SpotXAdRequest request = new SpotXAdRequest(GlobalInfo.SPOTX_API_KEY);
        request.channel = GlobalInfo.SPOTX_DEFAULT_CHANNEL_ID;
        return request;
    }
}
