package com.belretra.viettelottcommons.resource;

/**
 * A key/value pair of a recommendation item.
 */
public class TrendingParam {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
