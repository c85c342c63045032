/*
 * Implements the client side of a framed binary protocol over a caller-supplied input/output
 * stream pair. Each request is built as a byte packet: a request header of HEADER_SIZE bytes, a
 * 7-byte data header, then a body. When a client key is set, send encrypts everything after the
 * request header before writing. A ReceiveThread reads length-prefixed messages and decrypts most
 * of them. It either stores a reply in the shared ResponseSlot, where register, unregister and
 * sendMouseStatusEvent block for it, or queues a CallbackEvent that a CallbackDispatcher thread
 * delivers to the listener. attachStreams creates the callback map, the response slot and both
 * threads, and releases any earlier pair first.
 */
package com.belretra.ietp;

import com.belretra.ietp.exception.IetpTimeoutException;
import com.belretra.ietp.result.IetpRegisterResult;
import com.belretra.ietp.result.IetpResult;
import com.belretra.ietp.result.IetpUnregisterResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * IETP client. Communicates with an IETP server.
 */
public class IetpClient {

    /** MOUSE_ACTION_MOVED, click, scroll... */
    public final static byte MOUSE_ACTION_MOVED = 2;
    /** MOUSE_ACTION_CLICKED */
    public final static byte MOUSE_ACTION_CLICKED = 3;
    /** MOUSE_ACTION_SCROLL_UP */
    public final static byte MOUSE_ACTION_SCROLL_UP = 4;
    /** MOUSE_ACTION_SCROLL_DOWN */
    public final static byte MOUSE_ACTION_SCROLL_DOWN = 5;
    /** MOUSE_ACTION_SCROLL_LEFT */
    public final static byte MOUSE_ACTION_SCROLL_LEFT = 6;
    /** MOUSE_ACTION_SCROLL_RIGHT */
    public final static byte MOUSE_ACTION_SCROLL_RIGHT = 7;

    /** MOUSE_CODE_NO_BUTTON */
    public final static byte MOUSE_CODE_NO_BUTTON = 0;
    /** MOUSE_CODE_LEFT_BUTTON */
    public final static byte MOUSE_CODE_LEFT_BUTTON = 1;
    /** MOUSE_CODE_RIGHT_BUTTON */
    public final static byte MOUSE_CODE_RIGHT_BUTTON = 2;
    /** MOUSE_CODE_MIDDLE_BUTTON */
    public final static byte MOUSE_CODE_MIDDLE_BUTTON = 3;

    /** MOUSE_STATUS_DISCONNECT */
    public final static byte MOUSE_STATUS_DISCONNECT = 0x00;
    /** MOUSE_STATUS_CONNECT */
    public final static byte MOUSE_STATUS_CONNECT = 0x01;

    /** ERROR_SOCKET */
    public final static byte ERROR_SOCKET = 1;
    /** ERROR_CLIENT_ID */
    public final static byte ERROR_CLIENT_ID = 2;
    /** ERROR_VERSION */
    public final static byte ERROR_VERSION = 3;
    /** ERROR_MOUSE_DEVICE */
    public final static byte ERROR_MOUSE_DEVICE = 5;
    /** ERROR_OUT_OF_RESOURCE */
    public final static byte ERROR_OUT_OF_RESOURCE = 0x7f;

    /**
     * Protocol version written into every request header by writeRequestHeader.
     */
    private final static short PROTOCOL_VERSION = 1;

    /**
     * Values of the first byte of a register, unregister or mouse status reply; only RESULT_OK is
     * compared, so any other value counts as failure.
     */
    private final static byte RESULT_OK = 0;
    private final static byte RESULT_ERROR = 1;

    /**
     * Opcodes of incoming messages; MSG_REGISTER_RESULT and MSG_UNREGISTER_RESULT are also sent as
     * the message type of the matching requests, and MSG_MOUSE_STATUS as the type of the status
     * request.
     */
    private final static byte MSG_REGISTER_RESULT = 0x05;
    private final static byte MSG_UNREGISTER_RESULT = 0x06;
    private final static byte MSG_MOUSE_STATUS = 0x07;
    private final static byte MSG_ACK = 0x02;
    /** IetpClient.MSG_ERROR_STATUS */
    private final static byte MSG_ERROR_STATUS = 0x3f;

    // messages
    private final static byte MSG_TEXT = 0x40;
    private final static byte MSG_DATA = 0x41;

    private final static byte MSG_MOUSE_ACTION = 0x04;

    private final static byte MSG_KEY_EVENT = 0x03;

    /**
     * Size of the request header; send encrypts only the bytes after it, so this header always
     * goes out unencrypted.
     */
    private final static int HEADER_SIZE = 8;

    private final static int CLIENT_ID_LENGTH = 7;
    private final static int LENGTH_FIELD_SIZE = 2;

    private final static byte OPTION_NONE = 0x0;
    private final static byte OPTION_ENABLED = 0x1;

    private static final Log LOG = Log.createLog("IetpClient");

    /**
     * Passed to Utils.setDataHeader and replaced by its return value each time a data header is
     * written, so it carries over from one packet to the next.
     */
    private int dataHeaderState = 0;

    /**
     * Maps the decimal string of a sendData sequence number to the caller's callback object until
     * the matching MSG_DATA message removes it; replaced by a new empty map on every
     * attachStreams.
     */
    private HashMap pendingCallbacks;
    private ReceiveThread receiver;
    private StreamPair streams;
    private OutputStream output;
    private IetpClientInfo clientInfo;
    private IetpClientListener listener;

    /**
     * Sequence number of the last sendData call; it starts at 0, so the first packet carries 1.
     */
    private short sequenceNumber = 0;

    /**
     * Shared with the receiver thread: its monitor guards the reply handoff, and its data is the
     * reply payload, or null while none has arrived.
     */
    private ResponseSlot responseSlot;
    /**
     * Reply wait limit in milliseconds; zero or less means waiting without limit.
     */
    private long responseTimeout = 0;

    /**
     * Encapsulate the pair of data communication streams.
     */
    protected final class StreamPair {
        /**
         * Not final because closeStreams sets each one to null after closing it.
         */
        private InputStream input;
        private OutputStream output;

        StreamPair(InputStream input, OutputStream output) {
            this.input = input;
            this.output = output;
        }

        InputStream getInput() {
            return input;
        }
        OutputStream getOutput() {
            return output;
        }

        /**
         * Delegates to the enclosing client's closeStreams, which acts on the client's current
         * streams field rather than on this pair; releaseStreams calls it only while this pair is
         * the attached one.
         */
        void close() {
            closeStreams();
        }
    }

    /**
     * Used to pair request and response in a synchronized communication.
     */
    private final class ResponseSlot {
        /**
         * Payload of the latest register or unregister reply (six bytes) or mouse status reply
         * (two bytes); requesters reset it to null before sending.
         */
        private byte[] data;

        private void setData(byte[] data) {
            this.data = data;
        }

        private byte[] getData() {
            return this.data;
        }
    }

    /**
     * Event container for asynchronous delivery.
     */
    private class CallbackEvent {
        /**
         * The type chooses which listener method dispatch calls; the error constructor sets
         * TYPE_ERROR and the data constructor sets TYPE_DATA.
         */
        private final static int TYPE_ERROR = 0;
        private final static int TYPE_DATA = 1;

        private IetpClientListener listener = null;
        private Object data;
        private byte[] bytes;
        private byte errorCode;
        private int type;

        protected CallbackEvent(IetpClientListener listener, byte errorCode) {
            this.listener = listener;
            this.errorCode = errorCode;
            this.type = TYPE_ERROR;
        }

        protected CallbackEvent(IetpClientListener listener, Object data, byte[] bytes) {
            this.listener = listener;
            this.data = data;
            this.bytes = bytes;
            this.type = TYPE_DATA;
        }

        /**
         * Runs on the dispatcher thread; an event built with a null listener is dropped without a
         * call.
         */
        public void dispatch() {
            if (listener != null) {
                switch (type) {
                    case TYPE_ERROR:
                        listener.onReceivedError(errorCode);
                        break;
                    case TYPE_DATA:
                        listener.onReceivedData(data, bytes);
                        break;
                }
            }
        }
    }

    /**
     * Reception thread (message distributor).
     */
    private class ReceiveThread extends Thread {
        private final StreamPair streams;
        /**
         * pendingMap and response are the same objects the owning client uses in sendData and in
         * the blocking requests, so both threads coordinate through them.
         */
        private HashMap pendingMap;
        private ResponseSlot response;
        private IetpClientListener listener;
        private InputStream input;
        private CallbackDispatcher dispatcher;
        private IetpClientInfo clientInfo;

        /**
         * Cleared by shutdown or by a read failure; once it is false, setListener and a second
         * shutdown do nothing.
         */
        private boolean running;

        public ReceiveThread(
                StreamPair streams,
                IetpClientInfo info,
                HashMap callbacks,
                ResponseSlot response,
                IetpClientListener listener) {

            this.streams = streams;
            this.clientInfo = info;
            this.pendingMap = callbacks;
            this.response = response;
            this.listener = listener;

            if (this.streams != null) {
                this.input = this.streams.getInput();
            }

            // Each receiver starts its own dispatcher, so listener methods run on that thread and
            // not on the reading thread.
            this.dispatcher = new CallbackDispatcher();
            dispatcher.start();

            this.running = true;
        }

        /**
         * ERROR_SOCKET first wakes any thread blocked on the response slot, so a pending register,
         * unregister or status request stops waiting for a reply that cannot come. Every status is
         * then queued for the listener, if one is set.
         */
        private void dispatchStatus(byte status) {

            if (status == IetpClient.ERROR_SOCKET) {
                synchronized (response) {
                    response.notifyAll();
                }
            }

            synchronized (this) {
                if (listener != null && dispatcher != null) {
                    CallbackEvent event = new CallbackEvent(listener, status);
                    dispatcher.enqueue(event);
                }
            }
        }

        /**
         * Removes the callback stored by sendData under this id; if none is stored, the event
         * carries a null callback. Nothing is queued once shutdown has cleared the listener or the
         * dispatcher.
         */
        private void dispatchData(short id, byte[] data) {
            synchronized (this) {
                if (listener != null && dispatcher != null) {
                    Object callback;
                    synchronized (pendingMap) {
                        callback = pendingMap.remove(String.valueOf(id));
                    }
                    CallbackEvent callbackEvent = new CallbackEvent(listener, callback, data);
                    dispatcher.enqueue(callbackEvent);
                }
            }
        }

        /**
         * Smallest body length, opcode byte included, that the handling of each opcode reads from.
         * MSG_DATA needs the opcode plus a two-byte id and a two-byte length, which is 5. Register
         * and unregister results need the opcode plus six payload bytes, which is 7.
         */
        private int minimumLength(byte opcode) {
            switch (opcode) {
                case MSG_ERROR_STATUS:
                    return 2;
                case MSG_DATA:
                    return 5;
                case MSG_REGISTER_RESULT:
                case MSG_UNREGISTER_RESULT:
                    return 7;
                case MSG_MOUSE_STATUS:
                    return 3;
                default:
                    return 1;
            }
        }

        /**
         * Fills the whole buffer or reports failure: end of stream or an IOException leaves offset
         * short and yields false. A zero-length buffer returns true at once.
         */
        private boolean readFully(byte[] buffer) {
            int offset = 0;

            try {
                while (offset < buffer.length) {
                    int length = input.read(buffer, offset, buffer.length - offset);
                    if (length == -1)
                        break;
                    offset += length;
                }
            } catch (IOException e) {
                // ignore
            }

            return (offset == buffer.length);
        }

        /**
         * Synchronized with setListener and the dispatch methods, so no event is queued after the
         * listener is cleared. Waking the response slot releases any requester still blocked on a
         * reply.
         */
        public synchronized void shutdown() {
            if (!running) {
                return;
            }

            running = false;

            listener = null;

            if (dispatcher != null) {
                dispatcher.shutdown();
                dispatcher.interrupt();
                dispatcher = null;
            }

            synchronized (response) {
                response.notifyAll();
            }

            this.interrupt();
        }

        /**
         * Called by IetpClient.setClientInfo; with a null value, incoming messages are no longer
         * decrypted.
         */
        public void setClientInfo(IetpClientInfo info) {
            this.clientInfo = info;
        }

        /**
         * Ignored after shutdown, so a stopped receiver cannot be given a listener again.
         */
        public synchronized void setListener(IetpClientListener listener) {
            if (!running) {
                return;
            }

            this.listener = listener;
        }

        @Override
        public void run() {
            // Each message is a two-byte length followed by that many body bytes, the first of
            // which is the opcode.
            while (running) {
                byte[] lengthBytes = new byte[2];

                if (readFully(lengthBytes)) {
                    int messageLength = Utils.convertToInt(lengthBytes, 0, 2);

                    byte[] messageBody = new byte[messageLength];

                    if (readFully(messageBody)) {
                        // Bodies too short for their opcode are skipped. Testing messageLength < 1
                        // first keeps messageBody[0] from being read on an empty body. For
                        // example, a 4-byte MSG_DATA body is dropped, since the id and length
                        // fields need 5.
                        if (messageLength < 1 || messageLength < minimumLength(messageBody[0])) {
                            continue;
                        }

                        // Register and unregister results, and the ERROR_SOCKET and
                        // ERROR_CLIENT_ID statuses, arrive unencrypted. Every other message has
                        // its bytes after the opcode decrypted with the client key. This is why
                        // the status code is tested here, before decryption.
                        boolean decrypt = true;

                        switch (messageBody[0]) {
                            case MSG_ERROR_STATUS:
                                switch (messageBody[1]) {
                                    case IetpClient.ERROR_SOCKET:
                                    case IetpClient.ERROR_CLIENT_ID:
                                        decrypt = false;
                                        break;
                                }
                                break;
                            case MSG_REGISTER_RESULT:
                            case MSG_UNREGISTER_RESULT:
                                decrypt = false;
                                break;
                        }

                        // The opcode at index 0 is left as it is, so the second switch can still
                        // branch on it.
                        if (decrypt && clientInfo != null) {
                            byte[] key = clientInfo.getKey();
                            Utils.decryptData(messageBody, key, 1, messageLength - 1);
                        }

                        // Only the four listed error codes reach the listener; other codes, and
                        // key event, mouse action and text messages, are dropped.
                        switch (messageBody[0]) {
                            case MSG_ERROR_STATUS:
                                switch (messageBody[1]) {
                                    case IetpClient.ERROR_SOCKET:
                                    case IetpClient.ERROR_CLIENT_ID:
                                    case IetpClient.ERROR_VERSION:
                                    case IetpClient.ERROR_MOUSE_DEVICE:
                                        dispatchStatus(messageBody[1]);
                                        break;
                                }
                                break;
                            case MSG_MOUSE_ACTION:
                            case MSG_KEY_EVENT:
                            case MSG_TEXT:
                                // Do nothing
                                break;
                            case MSG_DATA:
                                // A data body is the opcode, a two-byte id, a two-byte length,
                                // then the payload. The payload is delivered only when the length
                                // is positive and equals the bytes left; a 9-byte body, for
                                // example, needs a length of 4.
                                short id = (short) Utils.convertToInt(messageBody, 1, 2);
                                int dataLength = Utils.convertToInt(messageBody, 3, 2);

                                if (dataLength > 0 && dataLength == (messageBody.length - 5)) {
                                    byte[] data = new byte[dataLength];
                                    System.arraycopy(messageBody, 5, data, 0, dataLength);
                                    dispatchData(id, data);
                                }
                                break;
                            case MSG_REGISTER_RESULT:
                            case MSG_UNREGISTER_RESULT:
                                // The six bytes after the opcode go to the waiting register or
                                // unregister call, which decodes and decrypts them itself.
                                byte[] integer = new byte[6];
                                System.arraycopy(messageBody, 1, integer, 0, 6);

                                synchronized (response) {
                                    response.setData(integer);
                                    response.notifyAll();
                                }

                                break;
                            case MSG_MOUSE_STATUS:
                                // The two bytes after the opcode, already decrypted above when a
                                // key is set, go to the waiting sendMouseStatusEvent.
                                byte[] mouseStatus = new byte[2];
                                System.arraycopy(messageBody, 1, mouseStatus, 0, 2);

                                synchronized (response) {
                                    response.setData(mouseStatus);
                                    response.notifyAll();
                                }

                                break;
                            default:
                                break;
                        }
                    } else {
                        // A truncated body or a failed length read means the stream has ended or
                        // failed: the listener gets ERROR_SOCKET and the read loop stops.
                        dispatchStatus(IetpClient.ERROR_SOCKET);
                        running = false;
                        break;
                    }
                } else {
                    dispatchStatus(IetpClient.ERROR_SOCKET);
                    running = false;
                    break;
                }
            }

            this.shutdown();
        }
    }

    /**
     * Delivers queued CallbackEvents one at a time, in the order they were queued, on its own
     * thread.
     */
    private class CallbackDispatcher extends Thread {
        private final ArrayList pending = new ArrayList();

        private boolean running = true;

        /**
         * Events still queued are discarded rather than delivered, and the waiting run loop is
         * woken so it sees that running is false.
         */
        public void shutdown() {
            synchronized (pending) {
                this.running = false;
                pending.clear();
                pending.notifyAll();
            }
        }

        /**
         * Events enqueued after shutdown are dropped, as are null events.
         */
        public void enqueue(CallbackEvent event) {
            if (event == null) {
                return;
            }

            synchronized (pending) {
                if (running) {
                    pending.add(event);
                    pending.notifyAll();
                }
            }
        }

        /**
         * When woken with an empty queue, the loop takes nothing this round and checks running
         * again. The event is dispatched outside the lock, so a slow listener does not block
         * enqueue.
         */
        public void run() {
            while (running) {
                CallbackEvent event = null;

                synchronized (pending) {
                    try {
                        if (pending.isEmpty()) {
                            pending.wait();
                        }
                        if (!pending.isEmpty()) {
                            event = (CallbackEvent) pending.remove(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (event != null) {
                    event.dispatch();
                }

                if (isInterrupted()) {
                    running = false;
                }
            }
        }
    }

    /**
     * Constructor.
     *
     * @param inputStream data input stream.
     * @param outputStream data output stream.
     * @param info client information.
     */
    public IetpClient(InputStream inputStream, OutputStream outputStream, IetpClientInfo info) {
        // Streams are attached before clientInfo is set, so the receiver starts with null client
        // info and decrypts nothing until setClientInfo hands the info to it.
        attachStreams(new StreamPair(inputStream, outputStream));
        setClientInfo(info);
    }

    /**
     * The value returned by Utils.setDataHeader becomes the new dataHeaderState for the next data
     * header.
     */
    private void writeDataHeader(int clientId, byte[] buffer, int offset, byte opCode) {
        dataHeaderState = Utils.setDataHeader(clientId, dataHeaderState, buffer, offset, opCode);
    }

    /**
     * Writes the fixed protocol version and messageLength, the number of packet bytes after this
     * header.
     */
    private void writeRequestHeader(int clientId, byte[] buffer, int offset, int messageLength) {
        Utils.setRequestHeader(clientId, PROTOCOL_VERSION, buffer, offset, messageLength);
    }

    /**
     * Automatically write client Id to the buffer.
     *
     * @param buffer Output buffer.
     * @param offset Offset in the buffer.
     * @param opCode Operation code.
     */
    private void writeHeader(byte[] buffer, int offset, byte opCode) {
        // Needs clientInfo to be set. A byte third argument selects this data-header overload,
        // while an int selects the request-header overload below.
        this.writeDataHeader(clientInfo.getClientId(), buffer, offset, opCode);
    }

    /**
     * Automatically write client Id to the buffer.
     *
     * @param buffer Output buffer.
     * @param offset Offset in the buffer.
     * @param messageLength Message body length.
     */
    private void writeHeader(byte[] buffer, int offset, int messageLength) {
        // messageLength here is always the packet length minus HEADER_SIZE.
        this.writeRequestHeader(clientInfo.getClientId(), buffer, offset, messageLength);
    }

    /**
     * Encrypt part of the buffer with the given key.
     * @param buffer Buffer to be encrypted.
     * @param key Key to encrypt.
     * @param offset Offset in buffer to encrypt.
     * @param length Length in buffer to encrypt.
     */
    private void encryptData(byte[] buffer, byte[] key, int offset, int length) {
        // Used both for outgoing packets and for the copy of the client name in exchange; a null
        // buffer or key leaves the data unchanged.
        if (buffer == null) {
            return;
        }

        if (key == null) {
            return;
        }

        Utils.encryptData(buffer, key, offset, length);
    }

    /**
     * Returns false when no output stream is attached or the write throws. With encrypt set and a
     * non-empty client key, everything after the 8-byte request header is encrypted in place, so
     * the caller's packet array is changed.
     */
    private boolean send(byte[] packet, boolean encrypt) {
        if (output == null) {
            return false;
        }

        if (encrypt) {
            encryptIfKeyed(packet, 8, packet.length - 8);
        }

        boolean result = false;

        try {
            output.write(packet);
            output.flush();
            result = true;
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    /**
     * Sends a register or unregister request and blocks for the receiver's reply. Returns null on
     * a missing name or key, before streams are attached, when the send fails, or when the wait is
     * interrupted.
     */
    private byte[] exchange(byte[] clientNameBytes, byte[] keyBytes, byte messageType)
            throws IetpTimeoutException {

        byte[] returnBytes = null;

        if (clientNameBytes == null || clientNameBytes.length == 0) {
            return null;
        }

        if (keyBytes == null || keyBytes.length == 0) {
            return null;
        }

        if (responseSlot == null) {
            return null;
        }

        final int clientNameLength = clientNameBytes.length;
        // request header(8) + data header(7) + name length(2) + name + name length(2) + encrypted name.
        int packetLength = HEADER_SIZE + 7 + LENGTH_FIELD_SIZE + clientNameLength + LENGTH_FIELD_SIZE + clientNameLength;
        byte[] packet = new byte[packetLength];

        // These headers use client id -1 and do not read clientInfo, so this path works while
        // clientInfo is unset.
        writeRequestHeader(-1, packet, 0, packetLength - HEADER_SIZE);
        writeDataHeader(-1, packet, HEADER_SIZE, messageType);

        // The name length is written high byte first; for example, 300 gives 0x01, 0x2C.
        byte high = (byte) (clientNameLength >> 8);
        byte low = (byte) (clientNameLength & 0xff);

        // set name length and plain name.
        int cursor = HEADER_SIZE + 7;

        packet[cursor++] = high;
        packet[cursor++] = low;

        System.arraycopy(clientNameBytes, 0, packet, cursor, clientNameLength);
        cursor += clientNameLength;

        // set name length and encrypted name.
        packet[cursor++] = high;
        packet[cursor++] = low;

        // The name is encrypted on a copy with the caller's key, so the plain copy above stays as
        // it is. The packet itself is then sent without further encryption.
        byte[] encryptedName = clientNameBytes.clone();
        encryptData(encryptedName, keyBytes, 0, clientNameLength);
        System.arraycopy(encryptedName, 0, packet, cursor, clientNameLength);

        // Clearing the slot and sending inside the lock means the receiver can only store and
        // notify the reply once this thread is in wait and has released the monitor. The reply
        // therefore cannot be missed or confused with an older one.
        synchronized (responseSlot) {
            responseSlot.setData(null);

            if (send(packet, false)) {
                try {
                    if (responseTimeout > 0) {
                        long txBegin = System.nanoTime();

                        responseSlot.wait(responseTimeout);
                        long elapsed = System.nanoTime() - txBegin;

                        // wait takes milliseconds while elapsed is in nanoseconds, so a 500 ms
                        // limit becomes 500,000,000 ns; a wait that used the whole limit counts as
                        // timed out.
                        if (elapsed > (1000000 * responseTimeout)) {
                            throw new IetpTimeoutException("Response time out (" + responseTimeout + ")");
                        }
                    } else {
                        responseSlot.wait();
                    }

                    // Null when the wait ended without a reply, for example after an ERROR_SOCKET
                    // wake-up.
                    returnBytes = responseSlot.getData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnBytes;
    }

    /**
     * Does nothing unless oldPair is still the attached pair, so an outdated caller cannot tear
     * down a newer connection. It stops the receiver, then drops the output so send returns false,
     * then closes and forgets the streams.
     */
    private void releaseStreams(StreamPair oldPair) {
        synchronized (this) {
            if (streams != oldPair) {
                return;
            }

            if (receiver != null) {
                receiver.shutdown();
                receiver = null;
            }

            if (output != null) {
                output = null;
            }

            if (streams != null) {
                streams.close();
                streams = null;
            }
        }
    }

    /**
     * Skipped when there is no client info or its key is empty; the key always comes from
     * clientInfo.
     */
    private void encryptIfKeyed(byte[] buffer, int offset, int length) {
        if (clientInfo == null)
            return;

        if (clientInfo.getKeyLength() == 0)
            return;

        byte[] key = clientInfo.getKey();
        encryptData(buffer, key, offset, length);
    }

    /**
     * Used by register and unregister with the key passed to them, not with clientInfo's key.
     */
    private void decryptData(byte[] buffer, byte[] key, int offset, int length) {
        if (buffer == null) {
            return;
        }

        if (key == null) {
            return;
        }

        Utils.decryptData(buffer, key, offset, length);
    }

    /**
     * Decrypt part of the buffer with the client key, if there is one.
     */
    private void decryptIfKeyed(byte[] buffer, int offset, int length) {
        if (clientInfo == null)
            return;

        if (clientInfo.getKeyLength() == 0)
            return;

        byte[] key = clientInfo.getKey();
        decryptData(buffer, key, offset, length);
    }

    /**
     * Close input/output streams.
     */
    protected void closeStreams() {
        if (streams != null) {
            if (streams.input != null) {
                try {
                    streams.input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                streams.input = null;
            }

            if (streams.output != null) {
                try {
                    streams.output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                streams.output = null;
            }
        }
    }

    /**
     * Attach input/output streams.
     *
     * @param streams connected pair of input/output stream.
     */
    protected void attachStreams(StreamPair streams) {
        // Releases the old pair first, then builds a fresh callback map, response slot and
        // receiver for the new one, so callbacks pending on the old connection are dropped. A null
        // pair only detaches. The receiver takes the current clientInfo and listener.
        synchronized (this) {
            // disconnect streams.
            releaseStreams(this.streams);

            if (streams != null) {
                this.output = streams.getOutput();
                this.pendingCallbacks = new HashMap();
                this.responseSlot = new ResponseSlot();
                this.receiver = new ReceiveThread(streams, clientInfo, pendingCallbacks, responseSlot, listener);
                receiver.start();
            }

            this.streams = streams;
        }
    }

    /**
     * Releases whatever pair is attached when the object is finalized.
     */
    protected void finalize() throws Throwable {
        // This is last chance to clean up the objects.
        releaseStreams(streams);

        super.finalize();
    }

    /**
     * Request to register to IP Emulator.
     *
     * @param clientNameBytes client name bytes to communicate with IP Emulator.
     * @param keyBytes key bytes to communicate with IP Emulator.
     * @return instance of IetpRegisterResult. Null will be returned if client name or key is null.
     * @throws IetpTimeoutException if timed out this exception will be thrown.
     * @see IetpRegisterResult
     */
    public IetpRegisterResult register(byte[] clientNameBytes, byte[] keyBytes) throws IetpTimeoutException {
        // The six reply bytes are the result, a mouse device error and a four-byte client id. The
        // id bytes are decrypted with keyBytes only when the result is OK.
        byte[] returnBytes = exchange(clientNameBytes, keyBytes, MSG_REGISTER_RESULT);

        if (returnBytes == null) {
            return null;
        }

        if (returnBytes.length != 6) {
            return null;
        }

        // OK or Error.
        boolean resultOk = (returnBytes[0] == RESULT_OK);

        if (resultOk) {
            // decrypted.
            decryptData(returnBytes, keyBytes, 2, 4);
        }

        byte mouseDeviceError = returnBytes[1];
        // The id is assembled high byte first, and masking with 0xff makes each byte 0 to 255
        // before shifting; bytes 00 00 01 02 give 258.
        int clientId = (((returnBytes[2] & 0xff) << 24) | ((returnBytes[3] & 0xff) << 16)
                | ((returnBytes[4] & 0xff) << 8) | (returnBytes[5] & 0xff));

        IetpRegisterResult registerResult = new IetpRegisterResult(resultOk, mouseDeviceError, clientId);
        return registerResult;
    }

    /**
     * Send data to IP Emulator.
     *
     * @param data expected received data. if data is null or 0 length data nothing happened.
     * @param callback received data callback object.
     *
     * @see IetpClientListener
     */
    public void sendData(byte[] data, Object callback) {

        // Empty data, or data over 32767 bytes, is dropped without sending or storing the
        // callback.
        if (data == null || data.length == 0) {
            return;
        }

        if (data.length > Short.MAX_VALUE) {
            return;
        }

        // The number runs from 1 to 32766: on reaching 32767 it wraps to 1, so it is never 0 and
        // always fits the two-byte id the receiver reads back.
        sequenceNumber++;
        if (sequenceNumber == Short.MAX_VALUE) {
            sequenceNumber = 1;
        }

        int dataLength = data.length;
        // request header(8) + data header(7) + sequence number(2) + data length(2) + data.
        int packetLength = HEADER_SIZE + 7 + 2 + LENGTH_FIELD_SIZE + dataLength;
        byte[] packet = new byte[packetLength];

        writeHeader(packet, 0, packetLength - HEADER_SIZE);
        writeHeader(packet, HEADER_SIZE, MSG_DATA);

        int byteOffset = HEADER_SIZE + 7;

        packet[byteOffset++] = (byte) (sequenceNumber >> 8);
        packet[byteOffset++] = (byte) (sequenceNumber & 0xff);

        packet[byteOffset++] = (byte) (dataLength >> 8);
        packet[byteOffset++] = (byte) (dataLength & 0xff);

        System.arraycopy(data, 0, packet, byteOffset, dataLength);

        // stored before sending, so that a fast reply finds its callback.
        HashMap callbacks = pendingCallbacks;
        // Locks the same map object that dispatchData removes entries from.
        synchronized (callbacks) {
            callbacks.put(String.valueOf(sequenceNumber), callback);
        }
        send(packet, true);
    }

    /**
     * Send key event to IP Emulator. There is no response from IP Emulator for this event.
     *
     * @param keyCode 4-byte key code.
     */
    public void sendKeyEvent(int keyCode) {
        // Throws at once without clientInfo, which writeHeader needs for the client id.
        if (clientInfo == null) {
            throw new NullPointerException("client information must be set");
        }

        int length = HEADER_SIZE + 7 + 4;
        byte[] packet = new byte[length];
        int cursor = HEADER_SIZE + 7;

        writeHeader(packet, 0, length - HEADER_SIZE);
        writeHeader(packet, HEADER_SIZE, MSG_KEY_EVENT); // key event(0x03)

        // The key code goes out as four bytes, high first: 0x12345678 gives 0x12, 0x34, 0x56,
        // 0x78, in a packet of 8 + 7 + 4 = 19 bytes.
        packet[cursor++] = (byte) ((keyCode & 0xff000000) >> 24);
        packet[cursor++] = (byte) ((keyCode & 0xff0000) >> 16);
        packet[cursor++] = (byte) ((keyCode & 0xff00) >> 8);
        packet[cursor++] = (byte) ((keyCode & 0xff));

        send(packet, true);
    }

    /**
     * Send mouse event to IP Emulator. There is no response from IP Emulator for this event.
     *
     * @param mouseAction mouse action code. 1-byte only. refer to field of this class.
     * @param buttonCode button code. 1-byte only. refer to field of this class.
     * @param mouseX mouse position(x).
     * @param mouseY mouse position(y).
     *
     * @see IetpClient#MOUSE_ACTION_CLICKED
     * @see IetpClient#MOUSE_CODE_LEFT_BUTTON
     * @see IetpClient#MSG_MOUSE_ACTION
     */
    public void sendMouseEvent(byte mouseAction, byte buttonCode, short mouseX, short mouseY) {
        if (clientInfo == null) {
            throw new NullPointerException("client information must be set");
        }

        // The body is the action, the button, then X and Y as two bytes each, high first: 8 + 7 +
        // 6 = 21 bytes in all. X = 300 gives 0x01, 0x2C.
        int length = HEADER_SIZE + 7 + 1 + 1 + 2 + 2;
        byte[] packet = new byte[length];
        int cursor = HEADER_SIZE + 7;

        writeHeader(packet, 0, length - HEADER_SIZE);
        writeHeader(packet, HEADER_SIZE, MSG_MOUSE_ACTION); // mouse action(0x04)

        packet[cursor++] = mouseAction;
        packet[cursor++] = buttonCode;

        packet[cursor++] = (byte) ((mouseX & 0xff00) >> 8); // X high
        packet[cursor++] = (byte) (mouseX & 0xff); // X low
        packet[cursor++] = (byte) ((mouseY & 0xff00) >> 8); // Y high
        packet[cursor++] = (byte) (mouseY & 0xff); // Y low

        send(packet, true);
    }

    /**
     * Request to change mouse status(connect/disconnect) to IP Emulator. Response message from IP emulator
     * will be retrieved at this method as a return value.
     *
     * @param status mouse status(connect/disconnect). choose on of <code>IETPClient.MOUSE_STATUS_CONNECT</code> or
     * <code>IETPClient.MOUSE_STATUS_DISCONNECT</code>.
     * @return IETPResult instance on success. Or null on failure. 'errorCode' can be one of the following values. <code>
     * IetpClient.ERROR_OUT_OF_RESOURCE</code>.
     * @throws IetpTimeoutException if timed out this exception will be thrown.
     * @see IetpClient#MOUSE_STATUS_CONNECT
     * @see IetpClient#MOUSE_STATUS_DISCONNECT
     * @see IetpClient#ERROR_OUT_OF_RESOURCE
     * @see IetpResult
     */
    public IetpResult sendMouseStatusEvent(byte status) throws IetpTimeoutException {
        if (clientInfo == null) {
            throw new NullPointerException("client information must be set");
        }

        // request header(8) + data header(7) + mouse status(1)
        int length = HEADER_SIZE + 7 + 1;
        byte[] packet = new byte[length];

        writeHeader(packet, 0, length - HEADER_SIZE);
        writeHeader(packet, HEADER_SIZE, MSG_MOUSE_STATUS); // 0x07

        packet[HEADER_SIZE + 7] = status;

        // Same handoff as in exchange: the reply cannot be stored until this thread waits. Unlike
        // exchange, the packet is encrypted with the client key, and the receiver decrypts the
        // reply.
        synchronized (responseSlot) {
            responseSlot.setData(null);

            if (send(packet, true)) {
                try {
                    if (responseTimeout > 0) {
                        long txBegin = System.nanoTime();

                        responseSlot.wait(responseTimeout);
                        long elapsed = System.nanoTime() - txBegin;

                        if (elapsed > (1000000 * responseTimeout)) {
                            throw new IetpTimeoutException("Response time out (" + responseTimeout + ")");
                        }
                    } else {
                        responseSlot.wait();
                    }

                    byte[] returnBytes = responseSlot.getData();

                    // Only the first reply byte is used; a missing or wrong-sized reply gives
                    // null.
                    if (returnBytes == null || returnBytes.length != 2) {
                        return null;
                    }

                    boolean resultOk = (returnBytes[0] == RESULT_OK);

                    if (resultOk) {
                        return new IetpResult(true, (byte) 0);
                    } else {
                        // change mouse status failed.
                        if (status == MOUSE_STATUS_CONNECT) {
                            return new IetpResult(false, ERROR_OUT_OF_RESOURCE);
                        } else {
                            return new IetpResult(false, (byte) 0);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached when the send failed or the wait was interrupted.
            return null;
        }
    }

    /**
     * Send text to IP Emulator. There is no response from IP Emulator for this event.
     *
     * @param text text to send
     */
    public void sendText(String text) {
        // Null text sends nothing, while an empty string still sends a packet with length 0.
        if (text == null) {
            return;
        }

        int length;

        try {
            // The length is the UTF-8 byte count, not the character count: "héllo" is 6 bytes,
            // giving an 8 + 7 + 2 + 6 = 23-byte packet.
            length = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            length = 0;
        }

        int packetLength = HEADER_SIZE + 7 + LENGTH_FIELD_SIZE + length;
        byte[] buffer = new byte[packetLength];
        int cursor = HEADER_SIZE + 7;

        writeHeader(buffer, 0, packetLength - HEADER_SIZE);
        writeHeader(buffer, HEADER_SIZE, MSG_TEXT);

        // Two-byte length, high byte first.
        buffer[cursor++] = (byte) ((length & 0xff00) >> 8);
        buffer[cursor++] = (byte) (length & 0xff);

        byte[] stringBytes = null;

        try {
            stringBytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        System.arraycopy(stringBytes, 0, buffer, cursor, length);

        send(buffer, true);
    }

    /**
     * Set information about client.
     *
     * @param clientInfo client information.
     */
    public void setClientInfo(IetpClientInfo clientInfo) {
        // writeHeader reads the client id from this on every send, and a running receiver gets it
        // too for decrypting incoming messages.
        this.clientInfo = clientInfo;

        if (receiver != null)
            receiver.setClientInfo(clientInfo);
    }

    /**
     * Change event listener.
     *
     * @param listener event listener.
     */
    public void setIetpClientListener(IetpClientListener listener) {
        // Kept for receivers that attachStreams creates later, and handed to the current one; a
        // stopped receiver ignores it.
        this.listener = listener;

        if (receiver != null) {
            receiver.setListener(listener);
        }
    }

    /**
     * Change response timeout timer.
     *
     * @param timeout response timeout in mill seconds.
     */
    public void setResponseTimeout(long timeout) {
        // Read by exchange and sendMouseStatusEvent when they next wait; 0 or less waits without
        // limit.
        this.responseTimeout = timeout;
    }

    /**
     * Change connection stream. When changed, current connection will be shut down and new
     * streams attached.
     * @param input input stream
     * @param output output stream
     */
    public void setStream(InputStream input, OutputStream output) {
        // close old streams and attach new streams
        attachStreams(new StreamPair(input, output));
    }

    /**
     * Request to unregister to IP Emulator.
     *
     * @param clientName client name to unregister.
     * @param keyBytes key bytes to communicate with IP Emulator.
     * @return reference of IetpUnregisterResult if successful, else null.
     * @throws IetpTimeoutException if timed out this exception will be thrown.
     *
     * @see IetpUnregisterResult
     */
    public IetpUnregisterResult unregister(byte[] clientName, byte[] keyBytes) throws IetpTimeoutException {
        // Same reply layout and decoding as register; the id bytes are decrypted with keyBytes
        // only when the result is OK.
        byte[] returnBytes = exchange(clientName, keyBytes, MSG_UNREGISTER_RESULT);

        if (returnBytes == null) {
            return null;
        }

        if (returnBytes.length != 6) {
            return null;
        }

        // OK or Error.
        boolean resultOk = (returnBytes[0] == RESULT_OK);

        if (resultOk) {
            // decrypted.
            decryptData(returnBytes, keyBytes, 2, 4);
        }

        byte mouseDeviceError = returnBytes[1];
        int clientId = (((returnBytes[2] & 0xff) << 24) | ((returnBytes[3] & 0xff) << 16)
                | ((returnBytes[4] & 0xff) << 8) | (returnBytes[5] & 0xff));

        IetpUnregisterResult unregisterResult = new IetpUnregisterResult(resultOk, mouseDeviceError, clientId);
        return unregisterResult;
    }
}
