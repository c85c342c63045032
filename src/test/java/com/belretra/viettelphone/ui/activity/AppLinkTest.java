/*
 * Starts the app from SplashActivity with a view intent that carries an app-link extra in place of
 * the launcher intent, then checks that the linked program's detail text comes up. Started(false)
 * leaves the start to the test, so launch can be set before start(true) reads it.
 */
package com.belretra.viettelphone.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** A link into the app (an app link from another app) opens its program's detail after startup. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {
    @Rule
    public Started app = new Started(false);

    @Test
    public void aLinkWithAProgramIdOpensThatProgramsDetail() throws Exception {
        Bundle link = new Bundle();
        // The extra's target_url repeats the intent's data URI, so program id p1001 reaches the
        // app both as the intent's data and inside the al_applink_data bundle.
        link.putString("target_url", "https://tv.example/vod?programId=p1001");
        app.launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tv.example/vod?programId=p1001"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("al_applink_data", link);
        // The settle and the 15 s wait together give the splash and the detail screen up to about
        // 25 s to appear.
        app.start(true);
        app.phone.settle(10000);
        assertTrue(app.phone.screen(), app.phone.waitFor("Một mùa hè đáng nhớ của nhóm bạn trẻ.", 15000));
    }
}
