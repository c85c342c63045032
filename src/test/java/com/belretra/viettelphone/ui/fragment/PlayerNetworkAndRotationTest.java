/*
 * Before each test a signed-in user opens program p1001 through ProgramLoader and the activity's
 * goToVodDetail, taps Watch now, and the player must then be the activity's overlay fragment. One
 * test drops the network through Robolectric's ConnectivityManager shadow and a connectivity
 * broadcast, after the app has been left and resumed; the other flips the system auto-rotate
 * setting and checks the orientation the activity requests after reconfigRotation.
 */
package com.belretra.viettelphone.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player while the phone changes: the network lost under it, auto-rotation on or off. */
@RunWith(RobolectricTestRunner.class)
public class PlayerNetworkAndRotationTest {
    @Rule
    public Started app = new Started();

    private NavigationActivity home;

    @Before
    public void playAFreeMovie() {
        app.signIn();
        home = (NavigationActivity) app.phone.activity();
        // Failure and error callbacks do nothing, so a failed load shows up only as the waitFor
        // below timing out after 15000.
        ProgramLoader.getInstance().getProgram("p1001", new WindmillCallback<Vod>() {
            @Override
            public void onSuccess(Vod vod) {
                home.goToVodDetail(vod);
            }

            @Override
            public void onFailure(Call<Vod> call, Throwable throwable) {
            }

            @Override
            public void onError(ApiError error) {
            }
        });
        assertTrue(app.phone.screen(), app.phone.waitFor("Watch now", 15000));
        app.phone.tap("Watch now");
        app.phone.settle(15000);
        // A BasePlayerFragment as overlay proves the player, not just the detail, is open.
        assertTrue(app.phone.screen(), home.checkOverlayFragment() instanceof BasePlayerFragment);
    }

    @Test
    public void theNetworkLostUnderThePlayerShowsTheErrorAndClosesThePlayer() {
        // Once the player has paused and resumed (the app left and come back to), it still listens.
        app.phone.leaveAndComeBack();
        app.phone.settle(5000);
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline; the broadcast then delivers the
        // change to the app's registered receivers.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.phone.screen(), app.phone.waitFor("Network error", 10000));
        // button1 is the Android dialog's positive button id.
        app.phone.tap("button1");
        app.phone.settle(5000);
        // No overlay fragment left means the player was closed.
        assertNull(app.phone.screen(), home.checkOverlayFragment());
    }

    @Test
    public void aFullPlayerFollowsTheSensorOnlyWhileAutoRotateIsOn() {
        // 1 turns auto-rotate on; reconfigRotation is called after each change because that is
        // where the activity reads the setting.
        Settings.System.putInt(home.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        home.reconfigRotation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, home.getRequestedOrientation());
        Settings.System.putInt(home.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        home.reconfigRotation();
        // With auto-rotate off (0) the activity must fall back to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
    }
}
