/*
 * Base of the outgoing events. Each subclass sizes a buffer in encode, calls writeHeaders to fill
 * the request and data headers, appends its own body, and its sendRequestEvent hands the result to
 * send. send can XOR everything after the 8-byte request header with a key, then writes and
 * flushes the stream. It reports null input or write failure as false rather than throwing.
 */
package com.belretra.ietp.event;

import com.belretra.ietp.IetpClientInfo;
import com.belretra.ietp.Log;
import com.belretra.ietp.Utils;

import java.io.IOException;
import java.io.OutputStream;

public abstract class IetpEvent {

    private static final Log log = Log.createLog(IetpEvent.class.getSimpleName());

    /**
     * Written into every request header.
     */
    public static final short VERSION = 1;

    public static final byte MSG_COORD_REQUEST = 0x00;
    public static final byte MSG_COORD_RESPONSE = 0x01;
    public static final byte MSG_SETTING = 0x02;
    public static final byte MSG_KEY = 0x03;
    public static final byte MSG_MOUSE = 0x04;
    public static final byte MSG_REG = 0x05;
    public static final byte MSG_UNREG = 0x06;
    public static final byte MSG_MOUSE_STATUS = 0x07;

    /**
     * These type bytes are written as the last byte of the data header.
     */
    public static final byte MSG_DATA = 'A';
    public static final byte MSG_TEXT = '@';
    public static final byte MSG_RETURN_CODE = '?';

    // header
    public static final int REQUEST_HEADER_SIZE = 8;
    public static final int DATA_HEADER_SIZE = 7;
    public static final int RESPONSE_HEADER = 2;

    public final byte msgType;

    protected IetpEvent(byte msgType) {
        this.msgType = msgType;
    }

    protected abstract byte[] encode(int clientId);

    public abstract boolean sendRequestEvent(OutputStream out, IetpClientInfo clientInfo);

    protected int writeHeaders(int clientId, byte[] msg, int offset, int size) {
        // The length field counts every byte after the request header, including the data header;
        // for example, a 19-byte message records 11.
        int dataLength = size - REQUEST_HEADER_SIZE;
        //
        // IETP Request Header
        //
        Utils.setRequestHeader(clientId, VERSION, msg, offset, dataLength);

        offset += REQUEST_HEADER_SIZE;
        //
        // IETP Data Header
        //
        Utils.setDataHeader(clientId, 0, msg, offset, msgType);
        offset += DATA_HEADER_SIZE;

        return offset;
    }

    protected boolean send(OutputStream out, byte[] msg, byte[] key, boolean encrypt) {
        if (out == null) {
            return false;
        }
        if (msg == null || msg.length == 0) {
            return false;
        }
        if (encrypt) {
            // Only the bytes after the request header are XORed, and in place, so this call
            // modifies msg.
            Utils.encryptData(msg, key, REQUEST_HEADER_SIZE, msg.length - REQUEST_HEADER_SIZE);
        }
        try {
            out.write(msg);
            out.flush();
            return true;
        } catch (IOException e) {
            // A write failure becomes false; the stream is not closed here.
            return false;
        }
    }
}
