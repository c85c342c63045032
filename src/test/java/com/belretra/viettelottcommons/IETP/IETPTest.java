/*
 * Drives the IETP facade, configured through static settings, against a SetTopBox on loopback
 * under Robolectric with the app class. Each test starts a box with IETP's own key, points the
 * configured port at it and refreshes the connection, and teardown disposes IETP before stopping
 * the box. The tests check that key and text tasks arrive after registration, that data requests
 * sent back to back reach their own receivers, and that an unreachable port yields its error code.
 */
package com.belretra.viettelottcommons.IETP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SetTopBox;

/** The remote control drives the paired box: keys, text and data requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IETPTest {

    private SetTopBox box;

    @Before
    public void setUp() throws Exception {
        // Uses IETP.KEY so the facade's registration matches the box.
        box = new SetTopBox(0, IETP.KEY, 4);
        box.start();
        // Set before refreshConnection so the new connection uses this box's port.
        WindmillConfiguration.ietpPort = box.port();
        IETP.refreshConnection();
    }

    @After
    public void tearDown() {
        IETP.dispose();
        box.stop();
    }

    /**
     * Events arrive on other threads, so this polls every 10 ms for up to 5 s. It returns whatever
     * the box has logged by then, and the index checks fail if too few came.
     */
    private List<String> awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (box.events().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return box.events();
    }

    @Test
    public void sendsKeysAndTextAndReadsTheCurrentChannel() throws Exception {
        assertEquals(IETP.OK, IETP.ready("127.0.0.1"));
        // Each task result is awaited for up to 5 seconds and must be IETP.OK.
        assertEquals(IETP.OK, (int) new IETP.IETPTask().execute("sendKey", 428).get(5, TimeUnit.SECONDS));
        assertEquals(IETP.OK, (int) new IETP.IETPTask().execute("sendText", "phim hay").get(5, TimeUnit.SECONDS));
        List<String> events = awaitEvents(3);
        // The registration made by ready is logged first; only its prefix is checked.
        assertTrue(events.get(0).startsWith("register "));
        assertEquals("key 428", events.get(1));
        assertEquals("text phim hay", events.get(2));

        // Tuned after the earlier events, so the channel answer must carry VTV3.
        box.tuneChannel("VTV3");
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        IETP.pullChannel(new IETP.IetpDataReceiver() {
            @Override
            public void receivedIetpMsg(String jsonData) {
                answers.add(jsonData);
            }

            @Override
            public void receivedOnError(int errorCode) {
                answers.add("error " + errorCode);
            }
        });
        JSONObject answer = new JSONObject(answers.poll(5, TimeUnit.SECONDS));
        assertEquals("OK", answer.getString("resultMsg"));
        assertEquals("VTV3", answer.getString("channelId"));
    }

    /** Each data request's answer reaches its own receiver, however fast the box answers. */
    @Test
    public void answersOfRequestsSentTogetherReachTheirOwnReceivers() throws Exception {
        assertEquals(IETP.OK, IETP.ready("127.0.0.1"));
        box.tuneChannel("VTV1");
        final BlockingQueue<String> status = new ArrayBlockingQueue<>(1);
        final BlockingQueue<String> channel = new ArrayBlockingQueue<>(1);
        // Sent without waiting, so both answers may be in flight together; each queue holds one
        // answer.
        IETP.getStbStaus(receiver(status));
        IETP.pullChannel(receiver(channel));
        assertEquals("STATE_AV_WATCHING", new JSONObject(status.poll(5, TimeUnit.SECONDS)).getString("stbStatus"));
        assertEquals("VTV1", new JSONObject(channel.poll(5, TimeUnit.SECONDS)).getString("channelId"));
    }

    private static IETP.IetpDataReceiver receiver(final BlockingQueue<String> answers) {
        return new IETP.IetpDataReceiver() {
            @Override
            public void receivedIetpMsg(String jsonData) {
                answers.add(jsonData);
            }

            @Override
            public void receivedOnError(int errorCode) {
                // Errors are wrapped as JSON, so parsing still succeeds and the failure shows at
                // the field lookup.
                answers.add("{\"error\": " + errorCode + "}");
            }
        };
    }

    @Test
    public void aBoxThatCannotBeReachedGivesItsStatusCode() throws Exception {
        // Binding to port 0 and then closing leaves a port that nothing listens on.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        WindmillConfiguration.ietpPort = gone.getLocalPort();
        gone.close();
        assertEquals(IETP.ERROR_UNREACHABLE, IETP.ready("127.0.0.1"));
    }
}
