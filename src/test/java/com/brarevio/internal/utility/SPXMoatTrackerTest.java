/*
 * Feeds one ad's events through SPXMoatTracker and compares, in order, the reports collected by
 * the MoatAnalytics instance. Ad start opens tracking with the partner, the ad id and the
 * 15.5-second duration as 15500 ms, then reports start and playing at playhead 0. A time change
 * reports nothing itself but sets the playhead from its data field in seconds, so 4.25 becomes
 * 4250 ms, and later events carry that value. A user close reports a skip and then stop; the pause
 * sent after it adds no report.
 */
package com.brarevio.internal.utility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.brarevio.internal.SPXContext;
import com.brarevio.v4.SpotXAdPlayer.AdEvent;
import com.brarevio.v4.datamodel.SPXConfig;
import com.brarevio.v4.datamodel.SpotXAd;
import com.moat.analytics.mobile.spotx.MoatAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/** The ad player's part: feeds ad events and checks what reached Moat. */
@RunWith(RobolectricTestRunner.class)
public class SPXMoatTrackerTest {
    @Test
    public void adEventsBecomeTrackerCallsAtThePlayhead() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drains any reports left by earlier tests, so the list compared below holds only this
        // test's reports.
        MoatAnalytics.getInstance().takeReports();
        SPXMoatTracker tracker = new SPXMoatTracker(new SPXContext(activity), new SPXConfig("partner"),
                new HashMap<String, String>());
        SpotXAd ad = new SpotXAd("ad-7", 15.5);
        View view = new View(activity);

        tracker.trackEvent(AdEvent.ADSTARTED, null, ad, view);
        tracker.trackEvent(AdEvent.ADTIMECHANGE, new JSONObject().put("data", 4.25), ad, view);
        tracker.trackEvent(AdEvent.ADVIDEOFIRSTQUARTILE, null, ad, view);
        tracker.trackEvent(AdEvent.ADUSERCLOSE, null, ad, view);
        tracker.trackEvent(AdEvent.ADPAUSED, null, ad, view);

        assertEquals(Arrays.asList("track partner {adid=ad-7} 15500ms", "AD_EVT_START@0", "AD_EVT_PLAYING@0",
                "AD_EVT_FIRST_QUARTILE@4250", "AD_EVT_SKIPPED@4250", "stop"),
                MoatAnalytics.getInstance().takeReports());
    }
}
