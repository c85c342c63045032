package com.belretra.viettelottcommons.serviceMethod.acms.program;

import com.belretra.viettelottcommons.resource.response.ChannelRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The channel products of the content service.
 */
public interface ProductMethod {

    /**
     * One page of channels with their products. includeProduct asks for the entitlement products
     * too; format is "short" or "long".
     */
    @GET("api1/contents/channels")
    Call<ChannelRes> getChannels(@Query("access_token") String accessToken,
                                 @Query("offset") int offset,
                                 @Query("so_id") String soId,
                                 @Query("limit") int limit,
                                 @Query("include_product") Boolean includeProduct,
                                 @Query("format") String format);
}
