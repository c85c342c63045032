/*
 * Checks whether a Google API client is connected. When the client is neither connected nor
 * connecting, the check also starts a connection, so a later check can pass.
 */
package com.pushwoosh.location.internal.check;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pushwoosh.internal.checker.Checker;
import com.pushwoosh.internal.utils.PWLog;

public class GoogleApiChecker implements Checker {

    private final static String TAG = "[" + GoogleApiChecker.class.getSimpleName() + "]";
    @Nullable
    private GoogleApiClient googleApiClient;

    /**
     * With a null client, every check fails and logs an error.
     */
    public void setGoogleApiClient(@Nullable GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    @Override
    public boolean check() {
        if (googleApiClient == null) {
            PWLog.error("PushwooshLocation", TAG + "googleApiClient is null");
            return false;
        } else if (googleApiClient.isConnected()) {
            PWLog.noise("PushwooshLocation", TAG + "check is ok");
            return true;
        } else {
            // The check still fails this time, because connect() in the client library completes
            // asynchronously.
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }

            PWLog.error("PushwooshLocation", TAG + "googleApiClient is not connected");
            return false;
        }
    }
}
