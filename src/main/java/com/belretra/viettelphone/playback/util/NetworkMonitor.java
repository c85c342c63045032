/*
 * Reports connectivity changes to one listener. The constructor builds the receiver right away,
 * and the Android system broadcast for connectivity changes reaches it only between
 * registerReceiver and unregisterReceiver. The isRegisted flag keeps the two calls in step with
 * the Context.
 */
package com.belretra.viettelphone.playback.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Wraps a connectivity BroadcastReceiver. The receiver is kept after unregisterReceiver, so an
 * instance registers again on a later registerReceiver (a player's pause and resume).
 */
public class NetworkMonitor {
    
    /**
     * networkState is -1 when there is no active network. Otherwise it is NetworkInfo.getType(),
     * for example ConnectivityManager.TYPE_MOBILE (0) or TYPE_WIFI (1).
     */
    public interface OnChangeNetworkStatusListener {
        public void OnChanged(int networkState);
    }
    private OnChangeNetworkStatusListener callback = null;
    private BroadcastReceiver br = null;
    private Context context = null;
    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. This flag prevents that, and it also prevents a second registration of the same
     * receiver.
     */
    private boolean isRegisted = false;

    public NetworkMonitor(OnChangeNetworkStatusListener callback, Context context) {
        super();
        this.callback = callback;
        this.context = context;
        // Runs here so br is never null by the time registerReceiver passes it to the Context.
        initReceive();
    }

    /**
     * Repeated calls while registered do nothing, so the pairing stays one registration to one
     * unregistration.
     */
    public void registerReceiver() {
        if (!isRegisted) {
            IntentFilter intFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(br, intFilter);
            isRegisted = true;
        }
    }
    
    public void unregisterReceiver() {
        if (br != null && isRegisted) {
            // The flag is cleared before the call, so a second unregisterReceiver is skipped even
            // if this one throws.
            isRegisted = false;
            context.unregisterReceiver(br);
        }
    }
    
    private void initReceive() {
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A null listener turns every broadcast into a no-op.
                if (callback == null) {
                    return;
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // This check comes before the action test, so a lost network is reported as -1
                // whatever the action is.
                if (networkInfo == null) {
                    callback.OnChanged(-1);
                    return;
                }
                // The filter passes only this action, so this test only guards against any other
                // action reaching the receiver.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    callback.OnChanged(networkInfo.getType());
                }
            }
        };
    }
}
