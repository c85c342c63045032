// Stand-in for the SpotX ad SDK (com.brarevio): what an ad player asks the ad server for.
package com.brarevio.v4;

import java.util.HashMap;
import java.util.Map;

public class SpotXAdRequest {
    public final String apiKey;
    public String channel;
    /** Extra targeting values sent with the request. */
    public final Map<String, String> custom = new HashMap<>();

    public SpotXAdRequest(String apiKey) {
        this.apiKey = apiKey;
    }
}
