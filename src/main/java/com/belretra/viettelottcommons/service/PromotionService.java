package com.belretra.viettelottcommons.service;

import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Campaigns, promotion banners and VODs, ad placements and decisions, and tracking pings.
 */
public interface PromotionService {

    /** ids: comma-separated campaign ids. */
    @GET("api1/campaigns/groups")
    Call<CampaignGroupRes> getCampaignGroups(@Query("access_token") String accessToken,
                                             @Query("ids") String campaignIds);

    /** The promotion banners by place: "TOP", "MID" and "BOT". */
    @GET("api1/campaigns")
    Call<Map<String, ArrayList<Campaigns>>> getCampaigns(@Query("access_token") String accessToken);

    @GET("api1/promotions/vods")
    Call<ProgramList> getPromotionVods(@Query("access_token") String accessToken);

    /**
     * The banner ad placements of a device type ("phone" or "tablet") by screen and place:
     * "HOME_TOP", "HOME_MID", "HOME_BOT", "SUB_TOP", "SUB_MID", "SUB_BOT".
     */
    @GET("api1/ads/placements")
    Call<Map<String, ArrayList<Placement>>> getPlacements(@Query("access_token") String accessToken,
                                                          @Query("device") String deviceType);

    /** contentType: "Channel", "VOD" or "CatchUp". */
    @GET("api1/ads/decision")
    Call<Ad> getPlacementDecision(@Query("access_token") String accessToken,
                                  @Query("request_id") String requestId,
                                  @Query("resume") boolean resume,
                                  @Query("content_type") String contentType);

    /** A tracking, impression or click URL, called as it is. */
    @GET
    Call<ResponseBody> track(@Url String url);
}
