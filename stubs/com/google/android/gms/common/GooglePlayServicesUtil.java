// Stand-in for Google Play services (common): whether the device has Play services. The
// stand-in device has them.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return context == null ? -1 : ConnectionResult.SUCCESS;
    }
}
