/*
 * Reports whether the location can be found by checking that the device's LocationManager has the
 * GPS provider or the network provider enabled.
 */
package com.pushwoosh.location.internal.check;

import android.content.Context;
import android.location.LocationManager;
import android.support.annotation.Nullable;

import com.pushwoosh.internal.checker.Checker;

public class LocationManagerChecker implements Checker {

    @Nullable
    private final LocationManager locationManager;

    /**
     * A null context, or a lookup that yields no service, leaves the manager null, and every check
     * then returns false.
     */
    public LocationManagerChecker(@Nullable Context context) {
        this.locationManager = context == null ?
                null :
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public boolean check() {
        if (locationManager == null) {
            return false;
        } else {
            boolean isGpsProviderEnabled = false;
            boolean isNetworkProviderEnabled = false;
            // Each provider is queried on its own and any exception counts as disabled, so a
            // failure on one provider doesn't hide the other.
            try {
                isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                //ignore
            }
            try {
                isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                //ignore
            }

            return isGpsProviderEnabled || isNetworkProviderEnabled;
        }
    }
}
