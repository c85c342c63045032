package com.belretra.viettelottcommons.IETP;

import android.os.AsyncTask;

import com.belretra.ietp.IetpClient;
import com.belretra.ietp.IetpClientInfo;
import com.belretra.ietp.IetpClientListener;
import com.belretra.ietp.IetpSocketClient;
import com.belretra.ietp.exception.IetpTimeoutException;
import com.belretra.ietp.result.IetpRegisterResult;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Remote control of the paired set-top box over IETP: one connection to the box at stbIP (port
 * WindmillConfiguration.ietpPort), registered under this phone's name. Keys and text need no
 * answer; data requests are JSON ({"command": ...}) answered with JSON through an
 * IetpDataReceiver, off the UI thread. ready() and dispose() block: call them in the background.
 *
 * Status codes (negative, shown as "H0" + the code): -205 the box at stbIP cannot be reached,
 * -211 the box refused this phone or dropped the connection, -212 the box did not answer,
 * -213 the request could not be sent, -217 no box is paired (no address) or the box no longer
 * knows this phone.
 */
public class IETP {
    private static final String TAG = IETP.class.getSimpleName();

    public static final int OK = 0;
    public static final int ERROR_UNREACHABLE = -205;
    public static final int ERROR_REFUSED = -211;
    public static final int ERROR_NO_ANSWER = -212;
    public static final int ERROR_NOT_SENT = -213;
    public static final int ERROR_NOT_PAIRED = -217;

    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int RESPONSE_TIMEOUT_MS = 3000;

    /** The key this app shares with the boxes it controls. */
    public static final byte[] KEY = "belretra-ietp-remote".getBytes(StandardCharsets.UTF_8);

    /** Address of the paired box, set by ready(ip). */
    public static String stbIP;

    private static IetpSocketClient sClient;
    private static Socket sSocket;
    /** Receivers waiting for an answer; they are told of an error that ends the connection. */
    private static final ArrayDeque<IetpDataReceiver> sPending = new ArrayDeque<>();

    /** Answer of a data request: the box's JSON, or a negative status code. */
    public interface IetpDataReceiver {
        void receivedIetpMsg(String jsonData);

        void receivedOnError(int errorCode);
    }

    /** execute("sendKey", Integer keyCode) or execute("sendText", String text); gives the status code. */
    public static class IETPTask extends AsyncTask<Object, Void, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            int status = ready();
            if (status != OK) {
                return status;
            }
            IetpClient client = client();
            if (client == null || params.length < 2) {
                return ERROR_NOT_SENT;
            }
            if ("sendKey".equals(params[0])) {
                client.sendKeyEvent(((Number) params[1]).intValue());
            } else if ("sendText".equals(params[0])) {
                client.sendText(String.valueOf(params[1]));
            } else {
                return ERROR_NOT_SENT;
            }
            return OK;
        }
    }

    private static synchronized IetpSocketClient client() {
        return sClient;
    }

    public static int ready(String ip) {
        synchronized (IETP.class) {
            if (ip != null && !ip.equals(stbIP)) {
                closeClient();
            }
            stbIP = ip;
        }
        return ready();
    }

    /** Connects to and registers with the box unless already done; 0 when it can be controlled. */
    public static synchronized int ready() {
        if (sClient != null) {
            return OK;
        }
        if (stbIP == null || stbIP.isEmpty()) {
            return ERROR_NOT_PAIRED;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(stbIP, WindmillConfiguration.ietpPort), CONNECT_TIMEOUT_MS);
        } catch (IOException | IllegalArgumentException e) {
            Logger.e(TAG, "cannot reach " + stbIP + ": " + e);
            close(socket);
            return ERROR_UNREACHABLE;
        }
        IetpSocketClient client;
        try {
            client = new IetpSocketClient(socket, null);
        } catch (IOException e) {
            close(socket);
            return ERROR_UNREACHABLE;
        }
        client.setResponseTimeout(RESPONSE_TIMEOUT_MS);
        IetpRegisterResult result;
        try {
            result = client.register(clientName(), KEY.clone());
        } catch (IetpTimeoutException e) {
            result = null;
        }
        if (result == null) {
            close(socket);
            return ERROR_NO_ANSWER;
        }
        if (!result.isSucceeded()) {
            close(socket);
            return ERROR_REFUSED;
        }
        client.setClientInfo(new IetpClientInfo(result.getClientId(), KEY.clone()));
        client.setIetpClientListener(new IetpClientListener() {
            @Override
            public void onReceivedError(byte errorCode) {
                failPending(errorCode == IetpClient.ERROR_CLIENT_ID ? ERROR_NOT_PAIRED : ERROR_REFUSED);
                synchronized (IETP.class) {
                    closeClient();
                }
            }

            @Override
            public void onReceivedData(Object callback, byte[] data) {
                IetpDataReceiver receiver = (IetpDataReceiver) callback;
                synchronized (sPending) {
                    sPending.remove(receiver);
                }
                if (receiver != null) {
                    receiver.receivedIetpMsg(new String(data, StandardCharsets.UTF_8));
                }
            }
        });
        sClient = client;
        sSocket = socket;
        return OK;
    }

    /** Drops the connection without unregistering, so that the next ready() connects afresh. */
    public static synchronized void refreshConnection() {
        closeClient();
    }

    /** Unregisters from the box and closes the connection. */
    public static synchronized void dispose() {
        if (sClient == null) {
            return;
        }
        try {
            sClient.unregister(clientName(), KEY.clone());
        } catch (IetpTimeoutException e) {
            Logger.d(TAG, "unregister timed out");
        }
        closeClient();
    }

    public static void getStbStaus(IetpDataReceiver receiver) {
        send(receiver, command("getStbStatus"));
    }

    public static void pullChannel(IetpDataReceiver receiver) {
        send(receiver, command("pullChannel"));
    }

    public static void pullVodWatch(IetpDataReceiver receiver) {
        send(receiver, command("pullVodWatch"));
    }

    /** Has the box play a VOD (programId, productId) or, with programId "CATCH_UP", a catch-up, from seekPositionMs. */
    public static void pushVodWatch(IetpDataReceiver receiver, String programId, String productId, int seekPositionMs) {
        JSONObject request = command("pushVodWatch");
        try {
            request.put("programId", programId);
            request.put("productId", productId);
            request.put("time_offset", String.valueOf(seekPositionMs));
        } catch (JSONException e) {
            receiver.receivedOnError(ERROR_NOT_SENT);
            return;
        }
        send(receiver, request);
    }

    public static void tuneChannel(IetpDataReceiver receiver, String channelId) {
        JSONObject request = command("tuneChannel");
        try {
            request.put("channelId", channelId);
        } catch (JSONException e) {
            receiver.receivedOnError(ERROR_NOT_SENT);
            return;
        }
        send(receiver, request);
    }

    private static JSONObject command(String name) {
        JSONObject request = new JSONObject();
        try {
            request.put("command", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return request;
    }

    private static void send(IetpDataReceiver receiver, JSONObject request) {
        IetpClient client = client();
        if (client == null) {
            receiver.receivedOnError(ERROR_NOT_SENT);
            return;
        }
        synchronized (sPending) {
            sPending.add(receiver);
        }
        client.sendData(request.toString().getBytes(StandardCharsets.UTF_8), receiver);
    }

    private static void failPending(int errorCode) {
        ArrayList<IetpDataReceiver> receivers;
        synchronized (sPending) {
            receivers = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (IetpDataReceiver receiver : receivers) {
            receiver.receivedOnError(errorCode);
        }
    }

    /** A fresh copy each time. */
    private static byte[] clientName() {
        String id = WindmillConfiguration.deviceId;
        return ("phone-" + (id == null ? "android" : id)).getBytes(StandardCharsets.UTF_8);
    }

    /** Closing the socket ends the client's reader; without a listener it reports nothing. */
    private static void closeClient() {
        if (sClient != null) {
            sClient.setIetpClientListener(null);
            close(sSocket);
            sClient = null;
            sSocket = null;
            failPending(ERROR_NO_ANSWER);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
