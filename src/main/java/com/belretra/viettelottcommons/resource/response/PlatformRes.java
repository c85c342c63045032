package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

/**
 * The platform settings, as key/value pairs (keys in def.PlatformFileds).
 */
public class PlatformRes {
    private ArrayList<Value> data;

    /** The value of that key, or null. */
    public String getValue(String key) {
        if (data == null || key == null) {
            return null;
        }
        for (Value value : data) {
            if (key.equals(value.key)) {
                return value.value;
            }
        }
        return null;
    }

    public static class Value {
        private String key;
        private String value;
    }
}
