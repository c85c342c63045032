/*
 * Checks startup from SplashActivity. Started(false) lets each test set the backend's state or
 * data first. The cases are a normal start that reaches NavigationActivity, a backend that is down
 * until backendUp() with a retry from the error dialog, and a platform version entry that leads to
 * the update dialog.
 */
package com.belretra.viettelphone.ui.activity;

import com.belretra.viettelphone.start.Started;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public Started app = new Started(false);

    @Test
    public void startupReachesHomeWithTheBackendsMenusAndChannels() throws Exception {
        app.start(true);
        assertTrue(app.phone.screen(), app.phone.waitFor("numberChannel", 30000));
        assertTrue(app.phone.activity() instanceof NavigationActivity);
        assertTrue(app.phone.screen(), app.phone.find("TRANG CHỦ") != null);
    }

    @Test
    public void backendDownShowsTheRetryDialogAndARetryAfterItComesUpGoesHome() throws Exception {
        // start(false) binds the backend's port and then stops it, so the first requests fail.
        // backendUp() starts a new server on that same port with the same data before OK retries.
        app.start(false);
        assertTrue(app.phone.screen(), app.phone.waitFor("Cannot connect to the server. Please try again later.", 30000));

        app.backendUp();
        app.phone.tap("OK");
        assertTrue(app.phone.screen(), app.phone.waitFor("TRANG CHỦ", 30000));
    }

    @Test
    public void anOlderAppThanThePlatformsShowsTheUpdateDialog() throws Exception {
        // Sets the ott.version.android.phone platform entry to 1.0.1. The app must then show the
        // update dialog and stay on SplashActivity instead of going home.
        for (JsonElement value : app.data.getAsJsonArray("platform")) {
            if (value.getAsJsonObject().get("key").getAsString().equals("ott.version.android.phone")) {
                value.getAsJsonObject().addProperty("value", "1.0.1");
            }
        }
        app.start(true);
        assertTrue(app.phone.screen(), app.phone.waitFor("Update available", 30000));
        assertTrue(app.phone.activity() instanceof SplashActivity);
    }
}
