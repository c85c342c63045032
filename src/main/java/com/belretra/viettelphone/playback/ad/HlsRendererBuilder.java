package com.belretra.viettelphone.playback.ad;

import android.content.Context;

/**
 * The source of an HLS ad for the ad player.
 */
public class HlsRendererBuilder implements AdPlayer.RendererBuilder {
    private final String mUrl;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
