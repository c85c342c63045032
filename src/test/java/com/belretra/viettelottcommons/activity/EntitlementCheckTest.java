/*
 * Checks whether a programme may be watched, using a local BackendServer and a GlobalActivity
 * whose user is signed in during setUp. Programmes are fetched through ProgramLoader. Each case is
 * then judged by checkAvailable, checkVod or checkSchedule, and the outcome is collected through a
 * Verdict. Network answers reach the main looper, which Robolectric keeps paused, so every wait
 * goes through idleUntil. The looper is idled until a condition holds or five seconds pass.
 */
package com.belretra.viettelottcommons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import standin.backend.BackendServer;

/** Whether a programme may be watched: free, paid and not bought, paid and bought, not on air. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class EntitlementCheckTest {

    /**
     * The account the backend accepts with "secret1"; setPaid is keyed by this same id.
     */
    private static final String USER = "0987000001";

    private BackendServer backend;
    private GlobalActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and getBaseUrl reports it, so the loaders are
        // pointed at whatever port was chosen.
        backend = new BackendServer(0);
        backend.start();
        WindmillConfiguration.serverUrl = backend.getBaseUrl();
        WindmillConfiguration.deviceId = "test-device";
        // The authorization singleton must be initialized with a Context before requestLogin can
        // record the session it checks through isLogIn.
        HandheldAuthorization.getInstance().initialize(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        FrontEndLoader.getInstance().requestLogin(USER, "secret1", new Answer(), activity);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return HandheldAuthorization.getInstance().isLogIn();
            }
        });
    }

    @After
    public void tearDown() {
        // HandheldAuthorization is a singleton, so signing out keeps this session from leaking
        // into the next test; the server is stopped only after that.
        HandheldAuthorization.getInstance().logOut();
        backend.stop();
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Polls for up to 5000 ms. Each round runs the callbacks posted to the paused main looper,
     * then yields so the network threads can move on. The final assertion fails with "timed out"
     * if the condition never held.
     */
    private static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("timed out", condition.met());
    }

    /**
     * Marks every outcome as done, but only onSuccess keeps data, so callers detect errors and
     * failures through a null data.
     */
    private static class Answer implements WindmillCallback {
        Object data;
        boolean done;

        @Override
        public void onFailure(Call call, Throwable throwable) {
            done = true;
        }

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(ApiError error) {
            done = true;
        }
    }

    /**
     * The assertNotNull turns an onError or onFailure answer into a test failure before the cast
     * to Vod.
     */
    private static Vod program(String id) {
        final Answer answer = new Answer();
        ProgramLoader.getInstance().getProgram(id, answer);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return answer.done;
            }
        });
        assertNotNull(answer.data);
        return (Vod) answer.data;
    }

    /**
     * Collects the two CheckProgram callbacks; await returns once onLoadComplete has delivered a
     * result, whether or not onCanWatch was called.
     */
    private static class Verdict implements GlobalActivity.CheckProgram {
        boolean canWatch;
        GlobalActivity.CheckResult result;

        @Override
        public void onCanWatch() {
            canWatch = true;
        }

        @Override
        public void onLoadComplete(GlobalActivity.CheckResult result) {
            this.result = result;
        }

        Verdict await() {
            idleUntil(new Condition() {
                @Override
                public boolean met() {
                    return result != null;
                }
            });
            return this;
        }
    }

    @Test
    public void aFreeVodPlaysAtOnce() {
        Vod free = program("p1001");
        // For a free programme the verdict is known without a request, so checkVod is expected to
        // call back before it returns; hence no await below.
        assertEquals(GlobalActivity.VERDICT_FREE, activity.checkAvailable(free, true));
        Verdict verdict = new Verdict();
        activity.checkVod(free, verdict);
        assertTrue(verdict.canWatch);
        assertTrue(verdict.result.isSuccess());
    }

    @Test
    public void aPaidVodStaysLockedWhileBillingAnswersUnpaid() {
        Vod paid = program("p1003");
        // VERDICT_NEED_CHECK means the answer needs a billing request, so this case waits for the
        // callback.
        assertEquals(GlobalActivity.VERDICT_NEED_CHECK, activity.checkAvailable(paid, true));
        Verdict verdict = new Verdict();
        activity.checkVod(paid, verdict);
        verdict.await();
        assertFalse(verdict.canWatch);
        assertFalse(verdict.result.isSuccess());
        // checkVod leaves the outcome on the Vod itself, which is still not purchased after an
        // unpaid answer.
        assertFalse(paid.isPurchased());
    }

    @Test
    public void aPaidVodPlaysOnceItsPurchaseIsOnRecord() {
        Vod paid = program("p1003");
        // The purchase is recorded on the server before the check, so the billing request finds it
        // and checkVod marks the Vod purchased.
        backend.setPaid(USER, "prod.single.p1003");
        Verdict verdict = new Verdict();
        activity.checkVod(paid, verdict);
        verdict.await();
        assertTrue(verdict.canWatch);
        assertTrue(paid.isPurchased());
    }

    @Test
    public void aProgrammeNotYetOnAirCannotBeWatched() {
        // The start time lies far in the future, so the programme is not yet on air.
        Schedule later = new Gson().fromJson("{id:'s1',channel:{id:'c1'},start_time:'2099-01-01T20:00:00+0700',"
                + "end_time:'2099-01-01T21:00:00+0700'}", Schedule.class);
        Verdict verdict = new Verdict();
        // No await follows: a schedule that has not started is expected to be refused before
        // checkSchedule returns.
        activity.checkSchedule(later, verdict);
        assertFalse(verdict.canWatch);
        assertFalse(verdict.result.isSuccess());
    }
}
