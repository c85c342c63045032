/*
 * Callback that delivers a Series together with its list of Vod items in a single call.
 */
package com.belretra.viettelottcommons.api;

import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

public interface GetSeriesInfoListener {
    void onComplete(Series seriesInfo, ArrayList<Vod> itemList);
}
