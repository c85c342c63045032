// Stand-in for the SpotX ad server: holds the ads booked per channel and answers an ad request
// with the channel's ad group.
package com.brarevio.v4;

import android.text.TextUtils;

import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXException;
import com.brarevio.v4.exceptions.SPXNoAdsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SpotXAdServer {
    private static final Map<String, List<SpotXAd>> bookings = new HashMap<>();

    private SpotXAdServer() {
    }

    public static synchronized void book(String channel, String adId, double durationSeconds) {
        List<SpotXAd> ads = bookings.get(channel);
        if (ads == null) {
            ads = new ArrayList<>();
            bookings.put(channel, ads);
        }
        ads.add(new SpotXAd(adId, durationSeconds));
    }

    public static synchronized void clear() {
        bookings.clear();
    }

    static synchronized SpotXAdGroup requestAds(SpotXAdRequest request) throws SPXException {
        if (request == null || TextUtils.isEmpty(request.apiKey) || TextUtils.isEmpty(request.channel)) {
            throw new SPXException("The request needs an api key and a channel");
        }
        List<SpotXAd> ads = bookings.get(request.channel);
        if (ads == null || ads.isEmpty()) {
            throw new SPXNoAdsException("No ads for channel " + request.channel);
        }
        SpotXAdGroup group = new SpotXAdGroup();
        for (SpotXAd ad : ads) {
            group.ads.add(new SpotXAd(ad.id, ad.duration));
        }
        return group;
    }
}
