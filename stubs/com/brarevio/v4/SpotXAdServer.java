// Stand-in for the SpotX ad server: answers an ad request with the ad group of its channel, the
// ads its data file books for the channel (stubs/data/spotx.json: channel -> [{id, duration}])
// and those booked here.
package com.brarevio.v4;

import android.text.TextUtils;

import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXException;
import com.brarevio.v4.exceptions.SPXNoAdsException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SpotXAdServer {
    static final String DATA = "stubs/data/spotx.json";
    private static final Map<String, List<SpotXAd>> bookings = new HashMap<>();
    /** The ads the data file books per channel, read once (none without the file). */
    private static final Map<String, List<SpotXAd>> data = load();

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

    /** Drops the ads booked here; the data file's stay. */
    public static synchronized void clear() {
        bookings.clear();
    }

    static synchronized SpotXAdGroup requestAds(SpotXAdRequest request) throws SPXException {
        if (request == null || TextUtils.isEmpty(request.apiKey) || TextUtils.isEmpty(request.channel)) {
            throw new SPXException("The request needs an api key and a channel");
        }
        List<SpotXAd> ads = new ArrayList<>();
        if (data.containsKey(request.channel)) {
            ads.addAll(data.get(request.channel));
        }
        if (bookings.containsKey(request.channel)) {
            ads.addAll(bookings.get(request.channel));
        }
        if (ads.isEmpty()) {
            throw new SPXNoAdsException("No ads for channel " + request.channel);
        }
        SpotXAdGroup group = new SpotXAdGroup();
        for (SpotXAd ad : ads) {
            group.ads.add(new SpotXAd(ad.id, ad.duration));
        }
        return group;
    }

    private static Map<String, List<SpotXAd>> load() {
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<SpotXAd>>>() { }.getType());
        } catch (IOException e) {
            return new HashMap<>();
        }
    }
}
