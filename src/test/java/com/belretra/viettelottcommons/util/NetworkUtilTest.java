/*
 * Checks how NetworkUtil.checkNetwork classifies the active connection. Before each check,
 * Robolectric's shadow ConnectivityManager is given a made-up NetworkInfo. The static
 * WindmillConfiguration.is3gMode flag is shared by every test in the JVM, so tearDown sets it back
 * to false after each one.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.util.NetworkUtil.NetworkType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Without this reset, a test that turns fake 3G mode on would make later wifi checks in
        // the same JVM report MOBILE, as fake3gModeReportsWifiAsMobile shows.
        WindmillConfiguration.is3gMode = false;
    }

    /**
     * Replaces the active network with one of the given ConnectivityManager type, so each call
     * overrides the previous one.
     */
    private void connect(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed and coarse states always agree: both CONNECTED or both DISCONNECTED. The
        // subtype is fixed at 0 and the network is always marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void connectionKindFollowsTheActiveNetwork() {
        connect(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(NetworkType.WIFI, NetworkUtil.checkNetwork(context));
        connect(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(NetworkType.MOBILE, NetworkUtil.checkNetwork(context));
        // A wifi network that is disconnected gives DISCONNECT, so the connection state decides
        // the result, not just the network type.
        connect(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(NetworkType.DISCONNECT, NetworkUtil.checkNetwork(context));
    }

    @Test
    public void fake3gModeReportsWifiAsMobile() {
        connect(ConnectivityManager.TYPE_WIFI, true);
        WindmillConfiguration.is3gMode = true;
        assertEquals(NetworkType.MOBILE, NetworkUtil.checkNetwork(context));
    }
}
