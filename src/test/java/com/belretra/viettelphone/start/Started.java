package com.belretra.viettelphone.start;

import android.content.Intent;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.SplashActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.SetTopBox;
import standin.backend.BackendServer;

/**
 * Test rule for the jobs: the backend and set-top-box stand-ins on loopback, the app pointed at
 * them and started from SplashActivity as the start does, signed out; phone is the running app.
 */
public class Started extends ExternalResource {
    public static final String USER = "0987000001";
    public static final String PASSWORD = "secret1";

    public BackendServer backend;
    public SetTopBox box;
    public Phone phone;

    @Override
    protected void before() throws Exception {
        backend = new BackendServer(0);
        backend.start();
        box = new SetTopBox(0, IETP.KEY, 4);
        box.start();
        System.setProperty("windmill.serverUrl", backend.getBaseUrl());
        WindmillConfiguration.serverUrl = backend.getBaseUrl();
        WindmillConfiguration.ietpPort = box.port();
        HandheldAuthorization.getInstance().initialize(RuntimeEnvironment.getApplication());
        HandheldAuthorization.getInstance().logOut();
        phone = new Phone(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        phone.settle(15000);
        // A cold first start on a busy machine can take longer; home is NavigationActivity.
        for (int i = 0; i < 6 && !(phone.activity() instanceof NavigationActivity); i++) {
            phone.settle(15000);
        }
    }

    @Override
    protected void after() {
        box.stop();
        backend.stop();
    }

    /** Signs in through the sign-in dialog the home screen shows to a guest. */
    public void signIn() {
        phone.type("edtUserId", USER);
        phone.type("edtPassword", PASSWORD);
        phone.tap("btnLogin");
        phone.settle(15000);
    }
}
