/*
 * Supplies nearby geo zones together with the last known location. The zones come from the
 * repository cache, or from a network request when nothing is cached or a refresh is forced, and
 * successful network results are saved. Both methods run their request on the calling thread, hand
 * the result to the callback, and return the request object; the cached path returns an empty
 * request instead.
 */
package com.pushwoosh.location.network.fetch;

import android.location.Location;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkException;
import com.pushwoosh.location.data.GeoZone;
import com.pushwoosh.location.storage.LocationRepository;
import com.pushwoosh.location.provider.LocationProvider;
import com.pushwoosh.location.network.request.EmptyRequest;
import com.pushwoosh.location.network.request.NearestZoneRequest;
import com.pushwoosh.location.network.request.Request;
import com.pushwoosh.location.network.request.VoidRequest;

import java.util.List;

public class NearestZoneFetcher {

    private final LocationRepository repository;
    @Nullable
    private final LocationProvider locationProvider;

    public NearestZoneFetcher(LocationRepository repository, @Nullable LocationProvider locationProvider) {
        this.repository = repository;
        this.locationProvider = locationProvider;
    }

    /**
     * Runs a VoidRequest synchronously; a null callback is allowed and simply skipped.
     */
    public Request<Result<Void, NetworkException>> requestVoid(Callback<Void, NetworkException> callback) {
        VoidRequest voidRequest = new VoidRequest();
        Result<Void, NetworkException> result = voidRequest.execute();
        if (callback != null) {
            callback.process(result);
        }
        return voidRequest;
    }

    public Request<Result<Pair<Location, List<GeoZone>>, PushwooshException>> fetchNearestZones(boolean force, Callback<Pair<Location, List<GeoZone>>, PushwooshException> callback) {
        List<GeoZone> geoZones = repository.getGeoZones();
        // Location is null when there is no provider or no last fix, and the request is still
        // built with that value.
        Location location = locationProvider == null ? null : locationProvider.getLastLocation();
        // Only null counts as uncached; an empty saved list is returned as is without a network
        // call unless force is set.
        if (geoZones == null || force) {
            NearestZoneRequest nearestZoneRequest = new NearestZoneRequest(location);
            Result<Pair<Location, List<GeoZone>>, PushwooshException> result = nearestZoneRequest.execute();
            // Only successful results with data replace the cache; failures leave the stored zones
            // in place and still reach the callback.
            if (result.isSuccess() && result.getData() != null) {
                repository.saveGeoZones(result.getData().second);
            }
            callback.process(result);
            return nearestZoneRequest;
        } else {
            // Cached zones are paired with the current location, not with the location they were
            // fetched for.
            callback.process(Result.<Pair<Location, List<GeoZone>>, PushwooshException>fromData(new Pair<>(location, geoZones)));
            return new EmptyRequest<>();
        }
    }


}
