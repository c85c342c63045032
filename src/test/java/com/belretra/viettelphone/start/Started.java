package com.belretra.viettelphone.start;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.SplashActivity;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Call;

import standin.SetTopBox;
import standin.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** Signs in and pairs by the box's code from the remote button; the remote opens. */
    public void pair() {
        phone.waitFor("edtUserId", 30000);
        signIn();
        phone.tap("btnRemote");
        phone.waitFor("code", 20000);
        phone.type("code", "432100");
        assertTrue(phone.screen(), phone.waitFor("control_up_button", 20000));
    }

    /** Opens the drawer's catch-up menu and its first channel's programmes of the day. */
    public void openTheCatchUpMenu() {
        phone.tap("btnMenu");
        phone.settle(3000);
        phone.tap("XEM LẠI");
        phone.settle(10000);
        phone.tap("Thời sự 1");
        phone.settle(8000);
    }

    /**
     * The player's controls come up on a tap on the picture when they have hidden; the tap on the
     * control follows at once, before they hide again.
     */
    public void control(String id) {
        if (phone.find(id) == null) {
            phone.tap("playback");
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(id + "\n" + phone.screen(), phone.tap(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the server takes that password as the user's current one; it is changed back to PASSWORD. */
    public boolean serverTakesPassword(String current) {
        final boolean[] accepted = new boolean[1];
        FrontEndLoader.getInstance().changePassword(current, PASSWORD, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                accepted[0] = true;
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
        phone.settle(5000);
        return accepted[0];
    }
}
