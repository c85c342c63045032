// Stand-in for the Pushwoosh location SDK: the stored geo-zones (null until first saved).
package com.pushwoosh.location.storage;

import com.pushwoosh.location.data.GeoZone;

import java.util.ArrayList;
import java.util.List;

public class LocationRepository {
    private List<GeoZone> geoZones;

    public synchronized List<GeoZone> getGeoZones() {
        return geoZones == null ? null : new ArrayList<>(geoZones);
    }

    public synchronized void saveGeoZones(List<GeoZone> zones) {
        geoZones = zones == null ? null : new ArrayList<>(zones);
    }
}
