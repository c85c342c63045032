/*
 * Stands in for the set-top box that the phone remote-controls through the IETP protocol
 * (the host that com.belretra.ietp talks to). A TCP server on loopback that registers and
 * unregisters clients, takes key, text and data events, keeps the box's state (power, the live
 * channel, the VOD or catch-up being watched and its position) and records what it was sent.
 *
 * Registration checks the name sent XORed with the box's key: a wrong key is refused with
 * ERROR_CLIENT_ID (2), a client beyond the box's limit with ERROR_OUT_OF_RESOURCE (0x7f); the
 * same name registering again replaces its old registration. Events from a client id the box
 * doesn't know get error status ERROR_CLIENT_ID. Key and text events are acknowledged by a
 * one-byte message of their own type.
 *
 * Data requests and answers are UTF-8 JSON:
 *   {"command":"getStbStatus"}  -> {"stbStatus":"STATE_AV_WATCHING" | "STATE_VOD_WATCHING"
 *                                   | "STATE_CATCHUP_WATCHING" | "STATE_STANDBY"}
 *   {"command":"pullChannel"}   -> {"resultMsg":"OK","channelId":"..."}
 *   {"command":"pullVodWatch"}  -> {"resultMsg":"OK","programId":"...","productId":"...","time_offset":"<ms>"}
 *                                  (catch-up: {"resultMsg":"OK","productId":"<yyyyMMddHHmmss>_<channel>","time_offset":"<ms>"})
 *   {"command":"pushVodWatch","programId":"<id> | CATCH_UP","productId":"...","time_offset":"<ms>"}
 *                               -> {"resultMsg":"OK"}
 *   {"command":"tuneChannel","channelId":"..."} -> {"resultMsg":"OK"}
 * A request the box can't serve is answered {"resultMsg":"FAIL","resultDetail":"<reason>"}.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SetTopBox {

    private static final String STATE_AV_WATCHING = "STATE_AV_WATCHING";
    private static final String STATE_VOD_WATCHING = "STATE_VOD_WATCHING";
    private static final String STATE_CATCHUP_WATCHING = "STATE_CATCHUP_WATCHING";
    private static final String STATE_STANDBY = "STATE_STANDBY";

    /** programId of a pushed catch-up. */
    private static final String CATCH_UP = "CATCH_UP";

    /** Power key of the remote. */
    private static final int KEY_POWER = 409;

    private static final int UNREGISTERED_ID = -1;

    private static final byte MSG_KEY = 0x03;
    private static final byte MSG_REGISTER = 0x05;
    private static final byte MSG_UNREGISTER = 0x06;
    private static final byte MSG_TEXT = 0x40;
    private static final byte MSG_DATA = 0x41;
    private static final byte MSG_ERROR_STATUS = 0x3f;

    private static final byte RESULT_OK = 0;
    private static final byte RESULT_ERROR = 1;
    private static final byte ERROR_NONE = 0;
    private static final byte ERROR_CLIENT_ID = 2;
    private static final byte ERROR_OUT_OF_RESOURCE = 0x7f;

    private static final int REQUEST_HEADER_SIZE = 8;
    private static final int DATA_HEADER_SIZE = 7;

    private final int requestedPort;
    private final byte[] key;
    private final int maxClients;

    private ServerSocket server;
    private final List<Socket> connections = new ArrayList<Socket>();

    /** Registered clients: id to name. */
    private final Map<Integer, String> clients = new LinkedHashMap<Integer, String>();
    private int nextClientId = 1;
    private final List<String> events = new ArrayList<String>();

    private boolean powerOn = true;
    private String state = STATE_AV_WATCHING;
    private String channelId;
    private String programId;
    private String productId;
    private long offsetMs;
    private long offsetSetAt;

    /**
     * @param port TCP port on loopback, 0 for any free port.
     * @param key the key the box shares with its remote-control clients; events are XORed with it.
     * @param maxClients how many clients may be registered at once; more are refused.
     */
    public SetTopBox(int port, byte[] key, int maxClients) {
        this.requestedPort = port;
        this.key = key.clone();
        this.maxClients = maxClients;
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = server;
        Thread acceptor = new Thread("set-top-box accept") {
            @Override
            public void run() {
                while (true) {
                    final Socket socket;
                    try {
                        socket = listening.accept();
                    } catch (IOException e) {
                        return;
                    }
                    synchronized (SetTopBox.this) {
                        connections.add(socket);
                    }
                    Thread reader = new Thread("set-top-box connection") {
                        @Override
                        public void run() {
                            serve(socket);
                        }
                    };
                    reader.setDaemon(true);
                    reader.start();
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        closeQuietly(server);
        for (Socket socket : connections) {
            closeQuietly(socket);
        }
        connections.clear();
    }

    public synchronized int port() {
        return server.getLocalPort();
    }

    /**
     * What the box was sent, in order: "register NAME" (or "register NAME refused"),
     * "unregister NAME", "key CODE", "text TEXT", "data JSON".
     */
    public synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    public synchronized void setPowerOn(boolean on) {
        settlePosition();
        powerOn = on;
    }

    /** One of the STATE_ constants. */
    public synchronized String getStbStatus() {
        return powerOn ? state : STATE_STANDBY;
    }

    public synchronized String getChannelId() {
        return channelId;
    }

    /** Watch a live channel. */
    public synchronized void tuneChannel(String channelId) {
        this.channelId = channelId;
        this.programId = null;
        this.productId = null;
        this.state = STATE_AV_WATCHING;
    }

    public synchronized String getProgramId() {
        return programId;
    }

    public synchronized String getProductId() {
        return productId;
    }

    /** Watch a VOD (programId and productId) or, with programId CATCH_UP, a catch-up (productId). */
    public synchronized void watchVod(String programId, String productId, long positionMs) {
        boolean catchUp = CATCH_UP.equals(programId);
        this.programId = catchUp ? null : programId;
        this.productId = productId;
        this.state = catchUp ? STATE_CATCHUP_WATCHING : STATE_VOD_WATCHING;
        setPositionMs(positionMs);
    }

    /** Position in the VOD or catch-up being watched; it advances while the box is on. */
    public synchronized long getPositionMs() {
        settlePosition();
        return offsetMs;
    }

    public synchronized void setPositionMs(long positionMs) {
        offsetMs = positionMs;
        offsetSetAt = System.nanoTime();
    }

    private void settlePosition() {
        long now = System.nanoTime();
        if (powerOn && !STATE_AV_WATCHING.equals(state)) {
            offsetMs += (now - offsetSetAt) / 1000000L;
        }
        offsetSetAt = now;
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] header = new byte[REQUEST_HEADER_SIZE];
                in.readFully(header);
                int clientId = readInt(header, 0);
                byte[] body = new byte[readShort(header, 6)];
                in.readFully(body);
                if (body.length < DATA_HEADER_SIZE) {
                    continue;
                }
                byte[] reply = clientId == UNREGISTERED_ID ? answerUnkeyed(body) : answerKeyed(clientId, body);
                if (reply != null) {
                    byte[] message = new byte[2 + reply.length];
                    message[0] = (byte) (reply.length >> 8);
                    message[1] = (byte) reply.length;
                    System.arraycopy(reply, 0, message, 2, reply.length);
                    out.write(message);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // connection closed
        } catch (RuntimeException e) {
            // a malformed message: the box drops the connection
        } finally {
            synchronized (this) {
                connections.remove(socket);
            }
            closeQuietly(socket);
        }
    }

    /** Register and unregister: sent in the clear, with the name and the name XORed with the key. */
    private synchronized byte[] answerUnkeyed(byte[] body) {
        byte type = body[6];
        if (type != MSG_REGISTER && type != MSG_UNREGISTER) {
            return null;
        }
        int offset = DATA_HEADER_SIZE;
        int nameLength = readShort(body, offset);
        offset += 2;
        byte[] plain = new byte[nameLength];
        System.arraycopy(body, offset, plain, 0, nameLength);
        offset += nameLength + 2;
        byte[] sealed = new byte[nameLength];
        System.arraycopy(body, offset, sealed, 0, nameLength);
        xor(sealed, 0, nameLength);
        boolean keyMatches = Arrays.equals(plain, sealed);
        String name = new String(plain, StandardCharsets.UTF_8);

        Integer existing = null;
        for (Map.Entry<Integer, String> client : clients.entrySet()) {
            if (client.getValue().equals(name)) {
                existing = client.getKey();
            }
        }

        if (type == MSG_REGISTER) {
            if (!keyMatches) {
                events.add("register " + name + " refused");
                return result(MSG_REGISTER, ERROR_CLIENT_ID, UNREGISTERED_ID);
            }
            // The same client registering again gets a new id in place of its old one.
            if (existing != null) {
                clients.remove(existing);
            } else if (clients.size() >= maxClients) {
                events.add("register " + name + " refused");
                return result(MSG_REGISTER, ERROR_OUT_OF_RESOURCE, UNREGISTERED_ID);
            }
            int id = nextClientId++;
            clients.put(id, name);
            events.add("register " + name);
            return result(MSG_REGISTER, ERROR_NONE, id);
        }

        events.add("unregister " + name);
        if (!keyMatches || existing == null) {
            return result(MSG_UNREGISTER, ERROR_CLIENT_ID, UNREGISTERED_ID);
        }
        clients.remove(existing);
        return result(MSG_UNREGISTER, ERROR_NONE, existing);
    }

    /** Type, result, error code, client id; the id is XORed with the key on success. */
    private byte[] result(byte type, byte errorCode, int clientId) {
        byte[] reply = new byte[7];
        reply[0] = type;
        reply[1] = errorCode == ERROR_NONE ? RESULT_OK : RESULT_ERROR;
        reply[2] = errorCode;
        writeInt(reply, 3, clientId);
        if (errorCode == ERROR_NONE) {
            xor(reply, 3, 4);
        }
        return reply;
    }

    /** Events of a registered client: everything after the request header is XORed with the key. */
    private synchronized byte[] answerKeyed(int clientId, byte[] body) {
        if (!clients.containsKey(clientId)) {
            return new byte[] {MSG_ERROR_STATUS, ERROR_CLIENT_ID};
        }
        xor(body, 0, body.length);
        if (readInt(body, 0) != clientId) {
            return new byte[] {MSG_ERROR_STATUS, ERROR_CLIENT_ID};
        }
        byte type = body[6];
        int offset = DATA_HEADER_SIZE;
        switch (type) {
            case MSG_KEY:
                int keyCode = readInt(body, offset);
                events.add("key " + keyCode);
                if (keyCode == KEY_POWER) {
                    setPowerOn(!powerOn);
                }
                return new byte[] {MSG_KEY};
            case MSG_TEXT:
                String text = new String(body, offset + 2, readShort(body, offset), StandardCharsets.UTF_8);
                events.add("text " + text);
                return new byte[] {MSG_TEXT};
            case MSG_DATA:
                int sequence = readShort(body, offset);
                String request = new String(body, offset + 4, readShort(body, offset + 2), StandardCharsets.UTF_8);
                events.add("data " + request);
                byte[] answer = answer(request).getBytes(StandardCharsets.UTF_8);
                byte[] reply = new byte[5 + answer.length];
                reply[0] = MSG_DATA;
                reply[1] = (byte) (sequence >> 8);
                reply[2] = (byte) sequence;
                reply[3] = (byte) (answer.length >> 8);
                reply[4] = (byte) answer.length;
                System.arraycopy(answer, 0, reply, 5, answer.length);
                xor(reply, 1, reply.length - 1);
                return reply;
            default:
                return null;
        }
    }

    private String answer(String request) {
        String command = null;
        JsonObject json = null;
        try {
            JsonElement parsed = JsonParser.parseString(request);
            if (parsed.isJsonObject()) {
                json = parsed.getAsJsonObject();
                command = string(json, "command");
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        JsonObject reply = new JsonObject();
        if ("getStbStatus".equals(command)) {
            reply.addProperty("stbStatus", getStbStatus());
            return reply.toString();
        }
        if (!powerOn) {
            return fail(reply, "STANDBY");
        }
        if ("pullChannel".equals(command)) {
            if (!STATE_AV_WATCHING.equals(state) || channelId == null) {
                return fail(reply, "NOT_WATCHING_CHANNEL");
            }
            reply.addProperty("resultMsg", "OK");
            reply.addProperty("channelId", channelId);
        } else if ("pullVodWatch".equals(command)) {
            if (STATE_AV_WATCHING.equals(state)) {
                return fail(reply, "NOT_WATCHING_VOD");
            }
            reply.addProperty("resultMsg", "OK");
            if (programId != null) {
                reply.addProperty("programId", programId);
            }
            reply.addProperty("productId", productId);
            reply.addProperty("time_offset", String.valueOf(getPositionMs()));
        } else if ("pushVodWatch".equals(command)) {
            String program = string(json, "programId");
            String product = string(json, "productId");
            String offset = string(json, "time_offset");
            if (program == null || product == null) {
                return fail(reply, "MISSING_ID");
            }
            long position;
            try {
                position = offset == null ? 0 : Long.parseLong(offset);
            } catch (NumberFormatException e) {
                return fail(reply, "BAD_TIME_OFFSET");
            }
            watchVod(program, product, position);
            reply.addProperty("resultMsg", "OK");
        } else if ("tuneChannel".equals(command)) {
            String channel = string(json, "channelId");
            if (channel == null) {
                return fail(reply, "MISSING_ID");
            }
            tuneChannel(channel);
            reply.addProperty("resultMsg", "OK");
        } else {
            return fail(reply, "UNKNOWN_COMMAND");
        }
        return reply.toString();
    }

    private static String fail(JsonObject reply, String detail) {
        reply.addProperty("resultMsg", "FAIL");
        reply.addProperty("resultDetail", detail);
        return reply.toString();
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private void xor(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] ^= key[i % key.length];
        }
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
