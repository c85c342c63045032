// Stand-in for the Pushwoosh push SDK: one push message, its title ("header"), text, display
// settings and the custom data the sender attached.
package com.pushwoosh.notification;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class PushMessage {
    private final String header;
    private final String message;
    private final JSONObject customData;
    private final boolean vibration;

    public PushMessage(String header, String message, JSONObject customData, boolean vibration) {
        this.header = header;
        this.message = message;
        this.customData = customData == null ? new JSONObject() : customData;
        this.vibration = vibration;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }

    public String getTicker() {
        return header != null ? header : message;
    }

    public int getSmallIcon() {
        return android.R.drawable.stat_notify_chat;
    }

    public boolean getVibration() {
        return vibration;
    }

    /** The custom data with the header and message beside it. */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject(customData.toString());
            json.put("header", header);
            json.put("message", message);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The push's extras: the same as toJson with the fields of its "userdata" beside them, each value as a string. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        JSONObject json = toJson();
        JSONObject userData = json.optJSONObject("userdata");
        put(bundle, json);
        if (userData != null) {
            put(bundle, userData);
        }
        return bundle;
    }

    private static void put(Bundle bundle, JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, json.optString(key));
        }
    }
}
