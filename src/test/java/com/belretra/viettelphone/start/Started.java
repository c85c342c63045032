package com.belretra.viettelphone.start;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.SplashActivity;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
    /** The backend's data: a test made with Started(false) may change it, then calls start(). */
    public JsonObject data;
    /** What opens the app: the launcher's intent unless a test made with Started(false) sets another. */
    public Intent launch;
    private final boolean startNow;
    private int backendPort;

    public Started() {
        this(true);
    }

    public Started(boolean startNow) {
        this.startNow = startNow;
    }

    @Override
    protected void before() throws Exception {
        data = BackendServer.loadData(System.getProperty(BackendServer.DATA_PROPERTY, "stubs/data/backend.json"));
        if (startNow) {
            start(true);
        }
    }

    /** Starts the app; with backendUp false nothing answers on the backend's port until backendUp(). */
    public void start(boolean backendUp) throws Exception {
        backend = new BackendServer(0, data);
        backend.start();
        backendPort = backend.getPort();
        String url = backend.getBaseUrl();
        if (!backendUp) {
            backend.stop();
        }
        box = new SetTopBox(0, IETP.KEY, 4);
        box.start();
        System.setProperty("windmill.serverUrl", url);
        WindmillConfiguration.serverUrl = url;
        WindmillConfiguration.ietpPort = box.port();
        HandheldAuthorization.getInstance().initialize(RuntimeEnvironment.getApplication());
        HandheldAuthorization.getInstance().logOut();
        AdMedia.install();
        // As in a fresh process, whatever an earlier start in this JVM chose for home's channel row.
        RecommendManager.getInstance().setModeRecommendChannel(0);
        // Nor hears an earlier start's screens: their receivers stay on the local bus otherwise.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        phone = new Phone(launch != null ? launch : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        phone.settle(15000);
        // A cold first start on a busy machine can take longer; home is NavigationActivity.
        for (int i = 0; i < 6 && !(phone.activity() instanceof NavigationActivity); i++) {
            phone.settle(15000);
        }
    }

    public void backendUp() throws Exception {
        backend = new BackendServer(backendPort, data);
        backend.start();
    }

    @Override
    protected void after() {
        if (box != null) {
            box.stop();
            backend.stop();
        }
    }

    /** Signs in through the sign-in dialog the home screen shows to a guest. */
    public void signIn() {
        for (int i = 0; i < 10 && phone.find("edtUserId") == null; i++) {
            phone.settle(3000);
        }
        phone.type("edtUserId", USER);
        phone.type("edtPassword", PASSWORD);
        phone.tap("btnLogin");
        phone.settle(15000);
    }
}
