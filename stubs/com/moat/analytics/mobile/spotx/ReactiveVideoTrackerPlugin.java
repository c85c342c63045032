// Stand-in for the Moat analytics SDK (ad viewability measurement): makes video trackers for a
// partner.
package com.moat.analytics.mobile.spotx;

public class ReactiveVideoTrackerPlugin implements MoatPlugin<ReactiveVideoTracker> {
    private final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    @Override
    public ReactiveVideoTracker create(MoatAnalytics analytics) {
        if (!analytics.isStarted() || partnerCode == null || partnerCode.isEmpty()) {
            return null;
        }
        return new ReactiveVideoTracker(analytics, partnerCode);
    }
}
