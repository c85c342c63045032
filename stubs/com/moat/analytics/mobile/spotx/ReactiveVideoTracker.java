// Stand-in for the Moat analytics SDK (ad viewability measurement): tracks one video ad and sends
// what it is told to the analytics service.
package com.moat.analytics.mobile.spotx;

import android.view.View;

import java.util.Map;
import java.util.TreeMap;

public class ReactiveVideoTracker {
    private final MoatAnalytics analytics;
    private final String partnerCode;
    private boolean tracking;

    ReactiveVideoTracker(MoatAnalytics analytics, String partnerCode) {
        this.analytics = analytics;
        this.partnerCode = partnerCode;
    }

    public boolean trackVideoAd(Map<String, String> adIds, Integer durationMs, View adView) {
        if (tracking || adIds == null || durationMs == null) {
            return false;
        }
        tracking = true;
        analytics.report("track " + partnerCode + " " + new TreeMap<>(adIds) + " " + durationMs + "ms");
        return true;
    }

    public void dispatchEvent(MoatAdEvent event) {
        if (tracking) {
            analytics.report(event.eventType + "@" + event.adPlayhead);
        }
    }

    public void stopTracking() {
        if (tracking) {
            tracking = false;
            analytics.report("stop");
        }
    }
}
