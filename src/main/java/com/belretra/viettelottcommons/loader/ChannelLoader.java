package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.service.ContentService;

/**
 * One channel's product (fetched fresh for its entitlement) and channel schedules.
 */
public class ChannelLoader {

    private static final ChannelLoader instance = new ChannelLoader();

    private ChannelLoader() {
    }

    public static ChannelLoader getInstance() {
        return instance;
    }

    /** → ChannelProduct. isFirstLoading is passed by the callers as false and changes nothing. */
    public void getChannelProduct(boolean isFirstLoading, String channelId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getChannelProduct(channelId, LoaderRequest.token()), callback);
    }

    /** → ScheduleListRes: the channel's schedules overlapping [startMillis, endMillis), by start time, at most limit. */
    public void getScheduleList(String channelId, long startMillis, long endMillis, int limit, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getSchedules(LoaderRequest.token(), channelId, startMillis, endMillis, limit), callback);
    }
}
