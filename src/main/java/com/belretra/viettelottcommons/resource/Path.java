package com.belretra.viettelottcommons.resource;

/**
 * Where a VOD detail screen was opened from, for the entry-path log.
 */
public class Path {
    private String host;
    private String entry;
    private String id;

    public Path(String host, String entry, String id) {
        this.host = host;
        this.entry = entry;
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public String getEntry() {
        return entry;
    }
}
