// Stand-in for the Pushwoosh location SDK: asks the push server for the geo-zones nearest to a
// location.
package com.pushwoosh.location.network.request;

import android.location.Location;
import android.support.v4.util.Pair;

import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkException;
import com.pushwoosh.internal.network.PushServer;
import com.pushwoosh.location.data.GeoZone;
import com.pushwoosh.location.network.geozone.GeoZoneRequest;

import java.util.List;

public class NearestZoneRequest implements Request<Result<Pair<Location, List<GeoZone>>, PushwooshException>> {
    private final Location location;

    public NearestZoneRequest(Location location) {
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public Result<Pair<Location, List<GeoZone>>, PushwooshException> execute() {
        if (location == null) {
            return Result.fromException(new PushwooshException("No location to look geo-zones up for"));
        }
        try {
            List<GeoZone> zones = (List<GeoZone>) PushServer.send(new GeoZoneRequest(location));
            return Result.fromData(new Pair<>(location, zones));
        } catch (NetworkException e) {
            return Result.<Pair<Location, List<GeoZone>>, PushwooshException>fromException(e);
        }
    }
}
