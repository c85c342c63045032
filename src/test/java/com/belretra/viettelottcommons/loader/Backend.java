package com.belretra.viettelottcommons.loader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;

import retrofit2.Call;
import standin.backend.BackendServer;

/**
 * Test rule: the backend stand-in on a free loopback port with the app pointed at it and signed
 * out; answers are awaited by idling the paused main looper.
 */
public class Backend extends ExternalResource {

    public static final String USER = "0987000001";
    public static final String PASSWORD = "secret1";

    BackendServer server;

    @Override
    protected void before() throws IOException {
        server = new BackendServer(0);
        server.start();
        WindmillConfiguration.serverUrl = server.getBaseUrl();
        WindmillConfiguration.deviceId = "test-device";
        HandheldAuthorization.getInstance().initialize(RuntimeEnvironment.getApplication());
        HandheldAuthorization.getInstance().logOut();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Points the app at a loopback port where nothing listens. */
    void pointAtNothing() throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        WindmillConfiguration.serverUrl = "http://127.0.0.1:" + port + "/";
    }

    /** Signs in through the loader as the first user. */
    void signIn() {
        Answer answer = new Answer();
        FrontEndLoader.getInstance().requestLogin(USER, PASSWORD, answer, null);
        answer.await();
        assertTrue(HandheldAuthorization.getInstance().isLogIn());
    }

    /** Records how a request ended; delivered on the main thread. */
    static class Answer implements WindmillCallback {
        Object data;
        ApiError error;
        Throwable failure;
        boolean done;
        boolean onMainThread;

        @Override
        public void onFailure(Call call, Throwable throwable) {
            failure = throwable;
            finish();
        }

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            finish();
        }

        @Override
        public void onError(ApiError error) {
            this.error = error;
            finish();
        }

        private void finish() {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /** Idles the main looper until the answer arrives (5 s at most). */
        Answer await() {
            long end = System.currentTimeMillis() + 5000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer", done);
            return this;
        }

        /** The successful result; fails with what came instead. */
        @SuppressWarnings("unchecked")
        <T> T result() {
            await();
            if (error != null) {
                throw new AssertionError("error " + error.getStatusCode() + " " + error.getErrorCode());
            }
            if (failure != null) {
                throw new AssertionError("failure", failure);
            }
            assertTrue("not on the main thread", onMainThread);
            return (T) data;
        }
    }
}
