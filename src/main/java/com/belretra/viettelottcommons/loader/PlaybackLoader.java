package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.service.ContentService;
import com.belretra.viettelottcommons.service.PlaybackService;
import com.belretra.viettelottcommons.service.PromotionService;
import com.belretra.viettelottcommons.util.NetworkUtil;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stream preparation, the next episode, likes, ad decisions and tracking pings.
 */
public class PlaybackLoader {

    private static final PlaybackLoader instance = new PlaybackLoader();

    private PlaybackLoader() {
    }

    public static PlaybackLoader getInstance() {
        return instance;
    }

    /**
     * → PrepareVodRes: where to play from, and the resume point. contentType 0: a program VOD,
     * auths = {programId, productId}; 1: a catch-up, auths = {catchupId, channel service id}.
     */
    public void prepare(NetworkUtil.NetworkType networkType, boolean isApi, int contentType, WindmillCallback callback,
                        String... auths) {
        prepare(networkType, isApi, contentType, callback, false, auths);
    }

    /**
     * The same for a cast receiver when forCast; → ChromeCastRes instead in the test-bandwidth
     * configuration.
     */
    public void prepare(NetworkUtil.NetworkType networkType, boolean isApi, int contentType, WindmillCallback callback,
                        boolean forCast, String... auths) {
        String id = auths != null && auths.length > 0 ? auths[0] : null;
        String auth = auths != null && auths.length > 1 ? auths[1] : null;
        PlaybackService service = LoaderRequest.service(PlaybackService.class);
        String network = networkType == null ? null : networkType.name();
        if (forCast && WindmillConfiguration.isTestBandWidth) {
            LoaderRequest.enqueue(service.prepareCast(LoaderRequest.token(), network, contentType, id, auth,
                    WindmillConfiguration.deviceId), callback);
        } else {
            LoaderRequest.enqueue(service.prepareVod(LoaderRequest.token(), network, isApi, contentType, id, auth,
                    forCast, WindmillConfiguration.deviceId), callback);
        }
    }

    /** → PrepareChannelRes: where to play the channel from, timeDistanceMs behind live. */
    public void prepareLive(NetworkUtil.NetworkType networkType, ChannelProduct channel, long timeDistanceMs,
                            WindmillCallback callback) {
        prepareLive(networkType, channel, timeDistanceMs, false, callback);
    }

    /** → PrepareChannelRes for an encrypted channel. */
    public void prepareLiveEncryption(NetworkUtil.NetworkType networkType, ChannelProduct channel, long timeDistanceMs,
                                      WindmillCallback callback) {
        prepareLive(networkType, channel, timeDistanceMs, true, callback);
    }

    private void prepareLive(NetworkUtil.NetworkType networkType, ChannelProduct channel, long timeDistanceMs,
                             boolean encryption, WindmillCallback callback) {
        String channelId = channel == null || channel.getChannel() == null ? null : channel.getChannel().getId();
        String serviceId = channel == null ? null : channel.getService_id();
        LoaderRequest.enqueue(LoaderRequest.service(PlaybackService.class).prepareLive(LoaderRequest.token(),
                networkType == null ? null : networkType.name(), channelId, serviceId, timeDistanceMs / 1000,
                encryption, WindmillConfiguration.deviceId), callback);
    }

    /** → Vod: the next episode of the program's series; onError when there is none. */
    public void findNextEpisode(String programId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getNextEpisode(programId, LoaderRequest.token()), callback);
    }

    public void likeVod(String programId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class).like(programId, LoaderRequest.token()), callback);
    }

    public void unlikeVod(String programId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class).unlike(programId, LoaderRequest.token()), callback);
    }

    /** → ads.Ad: the ads to show for the prepared stream; contentType "Channel", "VOD" or "CatchUp". */
    public void getPlacementDecisionRequest(String requestId, boolean isResume, String contentType,
                                            WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PromotionService.class)
                .getPlacementDecision(LoaderRequest.token(), requestId, isResume, contentType), callback);
    }

    /** Calls an ad tracking or impression URL; nothing is reported. */
    public void sendAdsLogs(String url) {
        ping(url);
    }

    /** Calls a URL (absolute, or relative to the backend) and drops the answer. */
    static void ping(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        LoaderRequest.service(PromotionService.class).track(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // a lost log is not reported
            }
        });
    }
}
