/*
 * Wraps a raw byte payload as a MSG_DATA event. After the shared headers it writes two zero bytes
 * and a 2-byte big-endian payload length, then the payload itself.
 */
package com.belretra.ietp.event;

import com.belretra.ietp.IetpClientInfo;
import com.belretra.ietp.Log;

import java.io.OutputStream;

public class IetpDataEvent extends IetpEvent {
    private static final Log log = Log.createLog(IetpDataEvent.class.getSimpleName());

    private final byte[] data;

    public IetpDataEvent(byte[] data) {
        super(MSG_DATA);
        this.data = data;
    }

    @Override
    protected byte[] encode(int clientId) {
        // A null or empty payload encodes to null, and send rejects that, so sendRequestEvent
        // returns false.
        if (data == null || data.length == 0) {
            return null;
        }

        final int dataLength = data.length;
        byte[] msg;
        // For example, 10 data bytes give 8 + 7 + 4 + 10 = 29 bytes.
        int size = REQUEST_HEADER_SIZE + DATA_HEADER_SIZE + 4 + dataLength; // 2 zero bytes + 2 length bytes
        msg = new byte[size];

        int offset = 0;
        offset = super.writeHeaders(clientId, msg, offset, size);
        //---------------------------------
        msg[offset++] = 0;
        msg[offset++] = 0;
        msg[offset++] = (byte) ((0x0000ff00 & dataLength) >> Byte.SIZE);

        msg[offset++] = (byte) (dataLength & 0x000000ff);

        System.arraycopy(data, 0, msg, offset, dataLength);

        return msg;
    }

    @Override
    public boolean sendRequestEvent(OutputStream out, IetpClientInfo clientInfo) {
        if (clientInfo == null) {
            return false;
        }
        // Encodes with the client's id, then XORs everything after the request header with the
        // client's key.
        return send(out, encode(clientInfo.getClientId()), clientInfo.getKey(), true);
    }
}
