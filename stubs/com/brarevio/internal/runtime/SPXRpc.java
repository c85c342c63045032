// Stand-in for the SpotX ad SDK (com.brarevio): one message of the SDK's script bridge, a call or
// the response to the call with the same id.
package com.brarevio.internal.runtime;

import org.json.JSONObject;

public class SPXRpc {
    public String id;
    public JSONObject data;
    private final boolean response;

    public SPXRpc(String id, JSONObject data, boolean response) {
        this.id = id;
        this.data = data;
        this.response = response;
    }

    public boolean isResponse() {
        return response;
    }
}
