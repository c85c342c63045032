// Stand-in for the Facebook SDK (share): an Open Graph object, a set of named properties.
package com.facebook.share.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds only string properties; the Facebook SDK's builder also takes numbers and booleans.
 */
public final class ShareOpenGraphObject {
    public static final class Builder {
        private final Map<String, String> properties = new TreeMap<>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(properties);
        }
    }

    private final Map<String, String> properties;

    private ShareOpenGraphObject(Map<String, String> properties) {
        this.properties = new TreeMap<>(properties);
    }

    public String getString(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
