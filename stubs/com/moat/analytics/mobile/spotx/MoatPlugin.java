// Stand-in for the Moat analytics SDK (ad viewability measurement): makes a tracker of one kind.
package com.moat.analytics.mobile.spotx;

public interface MoatPlugin<T> {
    T create(MoatAnalytics analytics);
}
