// Stand-in for the Moat analytics SDK (ad viewability measurement): creates trackers.
package com.moat.analytics.mobile.spotx;

public class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory();
    }

    /** The plugin's tracker, or null when analytics was not started or the plugin can't make one. */
    public <T> T createCustomTracker(MoatPlugin<T> plugin) {
        return plugin.create(MoatAnalytics.getInstance());
    }
}
