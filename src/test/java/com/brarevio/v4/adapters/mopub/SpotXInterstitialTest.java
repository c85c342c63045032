/*
 * Runs SpotXInterstitial as MoPub would: loadInterstitial with server extras holding the api key
 * and local extras holding the channel id, then showInterstitial. Each listener callback is
 * recorded as a string in heard, in order of arrival. SpotXAdServer.book puts an ad on a channel
 * before loading, and clear after each test empties the bookings so they cannot carry over. With
 * nothing booked the load reports no fill, and with no channel id the adapter reports a
 * configuration error instead of loading.
 */
package com.brarevio.v4.adapters.mopub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.brarevio.v4.SpotXAdServer;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MoPub's part: loads, shows and watches the interstitial through its listener. */
@RunWith(RobolectricTestRunner.class)
public class SpotXInterstitialTest {
    /**
     * Callback names in order of arrival; each test compares the whole list.
     */
    private final List<String> heard = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final CustomEventInterstitial.CustomEventInterstitialListener listener =
            new CustomEventInterstitial.CustomEventInterstitialListener() {
                public void onInterstitialLoaded() { heard.add("loaded"); }
                public void onInterstitialFailed(MoPubErrorCode code) { heard.add("failed " + code); }
                public void onInterstitialShown() { heard.add("shown"); }
                public void onInterstitialClicked() { heard.add("clicked"); }
                public void onInterstitialDismissed() { heard.add("dismissed"); }
            };

    @After
    public void clearAds() {
        SpotXAdServer.clear();
    }

    /**
     * A null channel sends an empty local extras map, not a null one; idling the main looper lets
     * the load's posted work run and reach the listener before the caller checks.
     */
    private SpotXInterstitial load(String channel) {
        Map<String, Object> server = new HashMap<>();
        server.put("apikey", "key");
        SpotXInterstitial interstitial = new SpotXInterstitial();
        interstitial.loadInterstitial(activity, listener, server,
                channel == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("channel_id", channel));
        shadowOf(Looper.getMainLooper()).idle();
        return interstitial;
    }

    @Test
    public void playsTheAdAndReportsShownClickedDismissed() {
        SpotXAdServer.book("news", "ad-1", 2);
        SpotXInterstitial interstitial = load("news");
        interstitial.showInterstitial();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad's view is the last child added to the activity's content view; clicking it should
        // report clicked.
        content.getChildAt(content.getChildCount() - 1).performClick();
        // Three seconds of looper time pass, so the dismissal is heard before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Arrays.asList("loaded", "shown", "clicked", "dismissed"), heard);
    }

    @Test
    public void noAdsIsNoFill() {
        load("news");
        // Nothing is booked, so the load alone reports no fill and never reports loaded.
        assertEquals(Collections.singletonList("failed NETWORK_NO_FILL"), heard);
    }

    @Test
    public void missingChannelIsAConfigurationError() {
        load(null).showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("failed ADAPTER_CONFIGURATION_ERROR"), heard);
    }
}
