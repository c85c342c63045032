/*
 * Runs the IETP client against a SetTopBox listening on loopback, with a fresh box for each test.
 * The tests register a socket client with the shared key, send key, text and data events, read the
 * box's answers through the listener, and compare them with the box's ordered event log. Others
 * cover a one-shot request over its own connection, a refused second registration, and a register
 * call on a server that never answers. Every socket opened through open() goes into a list that
 * teardown closes before the box stops.
 */
package com.belretra.ietp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belretra.ietp.event.IetpDataEvent;
import com.belretra.ietp.exception.IetpTimeoutException;
import com.belretra.ietp.request.IetpConnection;
import com.belretra.ietp.request.IetpError;
import com.belretra.ietp.request.IetpRequest;
import com.belretra.ietp.request.IetpRequester;
import com.belretra.ietp.request.IetpResponse;
import com.belretra.ietp.result.IetpRegisterResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.SetTopBox;

public class IetpClientTest {

    /**
     * The same key is given to the box and to every register call, so client and box agree.
     */
    private static final byte[] KEY = {0x1c, 0x5a, 0x77};

    private SetTopBox box;
    private final List<Socket> sockets = new ArrayList<Socket>();

    @Before
    public void startBox() throws IOException {
        box = new SetTopBox(0, KEY, 1);
        box.start();
    }

    @After
    public void stopBox() throws IOException {
        for (Socket socket : sockets) {
            socket.close();
        }
        box.stop();
    }

    private Socket open(int port) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        sockets.add(socket);
        return socket;
    }

    /**
     * Each client gets a fresh tracked socket, and the response timeout bounds how long a register
     * waits for the box.
     */
    private IetpSocketClient connect(int port) throws IOException {
        IetpSocketClient client = new IetpSocketClient(open(port), null);
        client.setResponseTimeout(2000);
        return client;
    }

    // A new array each time: register and unregister XOR the name bytes in place.
    private static byte[] name(String name) {
        return name.getBytes(UTF_8);
    }

    @Test
    public void registersSendsKeyTextAndDataThenUnregisters() throws Exception {
        box.tuneChannel("VTV3");
        IetpSocketClient client = connect(box.port());
        IetpRegisterResult registered = client.register(name("phone"), KEY);
        assertTrue(registered.isSucceeded());
        // Later sends carry the client id the box issued at registration.
        client.setClientInfo(new IetpClientInfo(registered.getClientId(), KEY));
        // Collects both error codes and data answers from the listener, which may run off the test
        // thread. poll waits with a timeout instead of hanging.
        final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
        client.setIetpClientListener(new IetpClientListener() {
            @Override
            public void onReceivedError(byte errorCode) {
                received.add(errorCode);
            }

            @Override
            public void onReceivedData(Object callback, byte[] data) {
                // The tag given to sendData comes back as the callback, so this answer reads as
                // "channel" followed by the JSON.
                received.add(callback + " " + new String(data, UTF_8));
            }
        });

        client.sendKeyEvent(38);
        client.sendText("thời sự");
        client.sendData("{\"command\":\"pullChannel\"}".getBytes(UTF_8), "channel");
        // The data answer is the first thing queued, so the key and text events produced no
        // listener callback.
        assertEquals("channel {\"resultMsg\":\"OK\",\"channelId\":\"VTV3\"}", received.poll(5, SECONDS));

        assertTrue(client.unregister(name("phone"), KEY).isSucceeded());
        // The box logs each request in arrival order, unregister included.
        assertEquals(Arrays.asList("register phone", "key 38", "text thời sự",
                "data {\"command\":\"pullChannel\"}", "unregister phone"), box.events());

        // The box no longer knows the client id.
        client.sendKeyEvent(38);
        assertEquals(IetpClient.ERROR_CLIENT_ID, received.poll(5, SECONDS));
    }

    @Test
    public void oneShotRequestGetsTheBoxAnswer() throws Exception {
        // Puts the box in a VOD state so its status reply is STATE_VOD_WATCHING.
        box.watchVod("P42", "PR7", 90000);
        // This client exists only to obtain a registered id; the request below opens its own
        // socket.
        IetpRegisterResult registered = connect(box.port()).register(name("phone"), KEY);
        IetpClientInfo info = new IetpClientInfo(registered.getClientId(), KEY);
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();

        IetpRequester.sendAsynchronousRequest(new IetpConnection() {
            private Socket socket;

            @Override
            public void connect() {
                try {
                    // Opened through open() so teardown closes it; a failed connect leaves the
                    // socket null.
                    socket = open(box.port());
                } catch (IOException e) {
                    socket = null;
                }
            }

            @Override
            public OutputStream getOutputStream() {
                try {
                    return socket.getOutputStream();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public InputStream getInputStream() {
                try {
                    return socket.getInputStream();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public void disconnect() {
            }
        }, new IetpRequest(info, new IetpDataEvent("{\"command\":\"getStbStatus\"}".getBytes(UTF_8))),
                new IetpResponse() {
                    @Override
                    public void response(byte[] data, IetpError error) {
                        // Turns a failure into text, so it shows up in the assertion instead of
                        // leaving the queue empty.
                        answers.add(data != null ? new String(data, UTF_8) : "error " + error.getErrorCode());
                    }
                });

        assertEquals("{\"stbStatus\":\"STATE_VOD_WATCHING\"}", answers.poll(5, SECONDS));
    }

    @Test
    public void registrationBeyondTheBoxLimitIsRefused() throws Exception {
        // The first client stays registered while the second one asks.
        assertTrue(connect(box.port()).register(name("phone"), KEY).isSucceeded());

        IetpRegisterResult refused = connect(box.port()).register(name("tablet"), KEY);

        assertFalse(refused.isSucceeded());
        assertEquals(IetpClient.ERROR_OUT_OF_RESOURCE, refused.getErrorCode());
    }

    @Test(expected = IetpTimeoutException.class, timeout = 5000)
    public void registerTimesOutWhenTheBoxDoesNotAnswer() throws Exception {
        // Port 0 picks a free port. This server never accepts or answers, so register can only
        // time out.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            IetpSocketClient client = connect(silent.getLocalPort());
            // Kept well under the 5000 ms test limit, so the timeout exception ends the test
            // rather than JUnit's own limit.
            client.setResponseTimeout(200);
            client.register(name("phone"), KEY);
        } finally {
            silent.close();
        }
    }
}
