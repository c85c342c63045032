package com.belretra.viettelottcommons.serviceMethod;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The separate channel-id service: the ids of the channels to show, in display order.
 */
public interface GetChannelIdsMethod {

    @GET("channel_ids")
    Call<List<String>> getChannelIds();
}
