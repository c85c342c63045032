// Stand-in for the Moat analytics SDK (ad viewability measurement): one video ad event at a
// playhead position.
package com.moat.analytics.mobile.spotx;

public class MoatAdEvent {
    public final MoatAdEventType eventType;
    public final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }
}
