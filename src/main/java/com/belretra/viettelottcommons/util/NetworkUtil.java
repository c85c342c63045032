package com.belretra.viettelottcommons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belretra.viettelottcommons.WindmillConfiguration;

public class NetworkUtil {

    public enum NetworkType {
        WIFI, MOBILE, DISCONNECT
    }

    /**
     * The kind of the active connection: DISCONNECT when there is none, MOBILE for a mobile one,
     * WIFI for any other. With WindmillConfiguration.is3gMode on, a connected network counts as
     * MOBILE.
     */
    public static NetworkType checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.DISCONNECT;
        }
        if (WindmillConfiguration.is3gMode || info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        return NetworkType.WIFI;
    }
}
