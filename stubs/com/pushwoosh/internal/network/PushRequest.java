// Stand-in for the Pushwoosh push SDK: a call to the push server, its method, its body and the
// reading of the reply.
package com.pushwoosh.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushRequest {
    public abstract String getMethod();

    protected void buildParams(JSONObject params) throws JSONException {
    }

    /** The body sent to the server. */
    public JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();
        buildParams(params);
        return params;
    }

    public Object parseResponse(JSONObject response) throws JSONException {
        return null;
    }
}
