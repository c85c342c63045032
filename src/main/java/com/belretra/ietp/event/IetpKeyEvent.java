/*
 * Sends one key code as a MSG_KEY event. Its body is the code as 4 big-endian bytes after the
 * shared headers, and that body is XORed with the client's key when sent.
 */
package com.belretra.ietp.event;

import com.belretra.ietp.IetpClientInfo;
import com.belretra.ietp.Log;

import java.io.OutputStream;

public class IetpKeyEvent extends IetpEvent {
    private static final Log log = Log.createLog(IetpKeyEvent.class.getSimpleName());

    private final int keyCode;

    public IetpKeyEvent(int keyCode) {
        super(MSG_KEY);
        this.keyCode = keyCode;
    }

    @Override
    protected byte[] encode(int clientId) {
        byte[] msg;
        // A fixed 19-byte message: 8 + 7 + 4.
        int size = REQUEST_HEADER_SIZE + DATA_HEADER_SIZE + 4;
        msg = new byte[size];
        int offset = 0;
        offset = super.writeHeaders(clientId, msg, offset, size);
        //---------------------------------
        msg[offset++] = (byte) ((keyCode & 0xff000000 & 0xffffffff) >> (Byte.SIZE * 3));
        msg[offset++] = (byte) ((keyCode & 0x00ff0000) >> (Byte.SIZE * 2));
        msg[offset++] = (byte) ((keyCode & 0x0000ff00) >> Byte.SIZE);
        msg[offset++] = (byte) (keyCode & 0xff);

        return msg;
    }

    @Override
    public boolean sendRequestEvent(OutputStream out, IetpClientInfo clientInfo) {
        // Without client info there is no id or key, so nothing is sent.
        if (clientInfo == null) {
            return false;
        }
        return send(out, encode(clientInfo.getClientId()), clientInfo.getKey(), true);
    }
}
