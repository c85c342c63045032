// Stand-in for the SpotX ad SDK (com.brarevio): settings shared by the SDK's MoPub adapters.
package com.brarevio.v4.adapters.mopub;

import com.brarevio.v4.SpotXAdRequest;

import java.util.HashMap;
import java.util.Map;

final class Common {
    private Common() {
    }

    /** The server extras as strings, with the app's local extras taking precedence. */
    static Map<String, String> mergeSettings(Map<String, Object> serverExtras, Map<String, String> localExtras) {
        Map<String, String> merged = new HashMap<>();
        if (serverExtras != null) {
            for (Map.Entry<String, Object> entry : serverExtras.entrySet()) {
                if (entry.getValue() != null) {
                    merged.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (localExtras != null) {
            merged.putAll(localExtras);
        }
        return merged;
    }

    /** Sends every extra but the api key and channel (already on the request) as targeting. */
    static void insertParams(SpotXAdRequest request, Map<String, String> extras) {
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            if (!"apikey".equals(entry.getKey()) && !"channel_id".equals(entry.getKey())) {
                request.custom.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
