/*
 * Robolectric tests for the location module's two checks. LocationManagerChecker is driven through
 * the shadow LocationManager: it must fail with both providers off, pass once the network provider
 * is on, and fail for a null context. GoogleApiChecker must fail with no client. Given a client
 * that is not connected, it must fail but start connecting it, then pass after the main looper has
 * run.
 */
package com.pushwoosh.location.internal.check;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The location module's part: asks each checker before it starts tracking. */
@RunWith(RobolectricTestRunner.class)
public class CheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void locationCheckPassesWithEitherProviderOn() {
        ShadowLocationManager locations =
                shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        LocationManagerChecker checker = new LocationManagerChecker(context);

        // Both providers are switched off explicitly, so the first assertion does not rest on the
        // shadow's initial provider state.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(checker.check());
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(checker.check());
        // A checker built with a null context must return false rather than throw.
        assertFalse(new LocationManagerChecker(null).check());
    }

    @Test
    public void googleApiCheckConnectsAClientThatIsDown() {
        GoogleApiChecker checker = new GoogleApiChecker();
        assertFalse(checker.check());

        GoogleApiClient client = new GoogleApiClient.Builder(context).build();
        checker.setGoogleApiClient(client);
        // The check fails on the client that is not yet connected, yet it must leave that client
        // connecting, as the next assertion shows.
        assertFalse(checker.check());
        assertTrue(client.isConnecting());
        // Running the main looper's queued tasks lets the pending connection finish before the
        // second check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checker.check());
    }
}
