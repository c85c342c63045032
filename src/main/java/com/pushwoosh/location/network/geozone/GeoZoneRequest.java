/*
 * Builds a "getNearestZone" request from a location's latitude and longitude, and parses the
 * "geozones" array in the response into GeoZone objects in response order.
 */
package com.pushwoosh.location.network.geozone;

import android.location.Location;
import android.support.annotation.NonNull;

import com.pushwoosh.internal.network.PushRequest;
import com.pushwoosh.location.data.GeoZone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoZoneRequest extends PushRequest {

    private Location location;

    /**
     * The location is stored as given and is first read when the parameters are built.
     */
    public GeoZoneRequest(Location location) {

        this.location = location;
    }

    public List<GeoZone> parseGeoZones(@NonNull JSONObject response) throws JSONException {
        List<GeoZone> geoZones = new ArrayList<>();
        JSONArray geoZoneArray = response.getJSONArray("geozones");
        if (geoZoneArray == null) {
            return geoZones;
        }

        // Each element must be a JSON object; a non-object element throws JSONException and the
        // whole parse fails.
        for (int i = 0; i < geoZoneArray.length(); i++) {
            JSONObject geoZoneJson = geoZoneArray.getJSONObject(i);
            GeoZone geoZone = new GeoZone(geoZoneJson);
            geoZones.add(geoZone);
        }
        return geoZones;
    }


    @Override
    protected void buildParams(JSONObject params) throws JSONException {
        params.put("lat", location.getLatitude());
        params.put("lng", location.getLongitude());
        params.put("more", 1);
    }

    @Override
    public String getMethod() {
        return "getNearestZone";
    }

    @Override
    public Object parseResponse(@NonNull JSONObject response) throws JSONException {
        // The result is the List<GeoZone> from parseGeoZones, returned as Object.
        return parseGeoZones(response);
    }
}
