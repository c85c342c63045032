package com.belretra.viettelottcommons.resource;

/**
 * The platform value "vietteltv.spotx": the SpotX channel id and whether SpotX ads are on.
 */
public class SpotXObj {
    private String id;
    private boolean active;

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }
}
