// Stand-in for the Pushwoosh location SDK: a geo-zone the push server knows.
package com.pushwoosh.location.data;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoZone {
    private final String name;
    private final double latitude;
    private final double longitude;
    /** Metres from the point the zone was looked up for. */
    private final long distance;

    public GeoZone(JSONObject json) throws JSONException {
        name = json.getString("name");
        latitude = json.getDouble("lat");
        longitude = json.getDouble("lng");
        distance = json.optLong("distance");
    }

    public String getName() {
        return name;
    }

    public long getDistance() {
        return distance;
    }
}
