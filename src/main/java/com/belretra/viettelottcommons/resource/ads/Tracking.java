package com.belretra.viettelottcommons.resource.ads;

/**
 * A tracking URL of an ad and the event it is called on ("click", "close", "skip", ...).
 */
public class Tracking {
    private String event;
    private String url;

    /** The URL of that event in the list, or null. */
    static String find(Tracking[] trackings, String event) {
        if (trackings == null || event == null) {
            return null;
        }
        for (Tracking tracking : trackings) {
            if (tracking != null && event.equalsIgnoreCase(tracking.event)) {
                return tracking.url;
            }
        }
        return null;
    }
}
