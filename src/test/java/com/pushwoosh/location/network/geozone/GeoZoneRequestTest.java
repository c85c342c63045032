/*
 * Robolectric tests for GeoZoneRequest. The request built from a Location must name the method
 * getNearestZone and put lat, lng and more set to 1 in its params. parseResponse must turn a
 * reply's geozones array into GeoZone objects in the order the reply lists them.
 */
package com.pushwoosh.location.network.geozone;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.pushwoosh.location.data.GeoZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The SDK network layer's part: sends the request's body and hands it the reply. */
@RunWith(RobolectricTestRunner.class)
public class GeoZoneRequestTest {
    @Test
    public void bodyCarriesTheLocationAndAsksForMore() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(21.03);
        location.setLongitude(105.85);
        GeoZoneRequest request = new GeoZoneRequest(location);

        JSONObject body = request.getParams();

        assertEquals("getNearestZone", request.getMethod());
        assertEquals(21.03, body.getDouble("lat"), 0);
        assertEquals(105.85, body.getDouble("lng"), 0);
        assertEquals(1, body.getInt("more"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void replyBecomesZonesInServerOrder() throws Exception {
        JSONObject reply = new JSONObject("{\"geozones\":[{\"name\":\"Hanoi\",\"lat\":21,\"lng\":105},"
                + "{\"name\":\"Hue\",\"lat\":16.4,\"lng\":107.6}]}");

        List<GeoZone> zones = (List<GeoZone>) new GeoZoneRequest(new Location("gps")).parseResponse(reply);

        assertEquals(2, zones.size());
        assertEquals("Hanoi", zones.get(0).getName());
        assertEquals("Hue", zones.get(1).getName());
    }
}
