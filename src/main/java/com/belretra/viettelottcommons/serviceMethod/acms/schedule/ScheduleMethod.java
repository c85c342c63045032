package com.belretra.viettelottcommons.serviceMethod.acms.schedule;

import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * EPG requests that the channel loader does not make.
 */
public interface ScheduleMethod {

    /** The programme on air at time now (epoch ms) on every channel. */
    @GET("api1/contents/schedules/onair")
    Call<ScheduleListRes> getCurrentSchedules(@Query("access_token") String accessToken,
                                              @Query("now") long now);

    /** One programme by its id. */
    @GET("api1/contents/schedules/{scheduleId}")
    Call<Schedule> getSchedule(@Path("scheduleId") String scheduleId,
                               @Query("access_token") String accessToken);
}
