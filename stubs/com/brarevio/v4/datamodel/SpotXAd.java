// Stand-in for the SpotX ad SDK (com.brarevio): one ad of an ad group.
package com.brarevio.v4.datamodel;

public class SpotXAd {
    public String id;
    /** Length of the ad in seconds. */
    public double duration;

    public SpotXAd(String id, double duration) {
        this.id = id;
        this.duration = duration;
    }
}
