package com.belretra.viettelphone.playback.ad;

import android.content.Context;

/**
 * The source of an HLS ad: its address, fetched with the given user agent.
 */
public class HlsRendererBuilder implements AdPlayer.RendererBuilder {
    private final Context mContext;
    private final String mUserAgent;
    private final String mUrl;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        mContext = context;
        mUserAgent = userAgent;
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
