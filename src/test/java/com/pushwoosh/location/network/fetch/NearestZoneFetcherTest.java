/*
 * Robolectric tests for NearestZoneFetcher, which reports a Pair of the device location and a zone
 * list to a Callback. Each test fixes the GPS last known location in the shadow LocationManager
 * and registers two zones on the static PushServer, which tearDown clears. A second fetch must
 * give the same result from LocationRepository while the server is unreachable. A fetch with true
 * against an unreachable server must report NetworkException and leave the repository holding
 * nothing.
 */
package com.pushwoosh.location.network.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.util.Pair;

import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkException;
import com.pushwoosh.internal.network.PushServer;
import com.pushwoosh.location.data.GeoZone;
import com.pushwoosh.location.provider.LocationProvider;
import com.pushwoosh.location.storage.LocationRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The location module's part: asks for the nearest zones and takes the callback's result. */
@RunWith(RobolectricTestRunner.class)
public class NearestZoneFetcherTest {
    private final LocationRepository repository = new LocationRepository();
    /**
     * Collects every result the callback gets, in arrival order, so a test can check both how many
     * came and what each held.
     */
    private final List<Result<Pair<Location, List<GeoZone>>, PushwooshException>> results = new ArrayList<>();
    private final Callback<Pair<Location, List<GeoZone>>, PushwooshException> callback =
            new Callback<Pair<Location, List<GeoZone>>, PushwooshException>() {
                @Override
                public void process(Result<Pair<Location, List<GeoZone>>, PushwooshException> result) {
                    results.add(result);
                }
            };
    private NearestZoneFetcher fetcher;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.03);
        here.setLongitude(105.85);
        // This fix, 21.03/105.85, is the location each successful result must carry back as its
        // first element.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        fetcher = new NearestZoneFetcher(repository, new LocationProvider(context));
        // Saigon is added before Hanoi, yet the test expects Hanoi first, so the result order does
        // not follow insertion order. Hanoi lies about 0.01 degrees from the fix and Saigon about
        // 10.
        PushServer.addGeoZone("Saigon", 10.78, 106.70);
        PushServer.addGeoZone("Hanoi", 21.02, 105.84);
    }

    @After
    public void tearDown() {
        // PushServer's zones and reachability are static, so clearing them keeps one test's setup
        // from leaking into the next.
        PushServer.clear();
    }

    @Test
    public void handsOnTheNearestZonesAndServesThemFromTheCacheAfter() {
        fetcher.fetchNearestZones(false, callback);
        // With the server down, the second fetch can only succeed from what the first one stored.
        // The same assertions on both results therefore show that the cache is served.
        PushServer.setReachable(false);
        fetcher.fetchNearestZones(false, callback);

        for (Result<Pair<Location, List<GeoZone>>, PushwooshException> result : results) {
            assertTrue(result.isSuccess());
            assertEquals(21.03, result.getData().first.getLatitude(), 0);
            assertEquals("Hanoi", result.getData().second.get(0).getName());
            assertEquals("Saigon", result.getData().second.get(1).getName());
        }
        // Checked after the loop, since an empty list would pass the loop's assertions without
        // running any of them.
        assertEquals(2, results.size());
    }

    @Test
    public void networkErrorIsReportedAndNothingIsCached() {
        PushServer.setReachable(false);
        fetcher.fetchNearestZones(true, callback);

        assertFalse(results.get(0).isSuccess());
        assertTrue(results.get(0).getException() instanceof NetworkException);
        // The repository gives null, not an empty list, when no zones were ever stored.
        assertNull(repository.getGeoZones());
    }
}
