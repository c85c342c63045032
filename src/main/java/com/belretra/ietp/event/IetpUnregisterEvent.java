/*
 * Builds a MSG_UNREG event with the same layout as registration: the length, the plain hint, the
 * length again, then hint XORed with key. It ignores client info, uses client id -1, and sends
 * without XORing the message.
 */
package com.belretra.ietp.event;

import com.belretra.ietp.IetpClientInfo;
import com.belretra.ietp.Log;
import com.belretra.ietp.Utils;

import java.io.OutputStream;

public class IetpUnregisterEvent extends IetpEvent {
    private static final Log log = Log.createLog(IetpUnregisterEvent.class.getSimpleName());

    public final byte[] hint;
    public final byte[] key;

    public IetpUnregisterEvent(byte[] hint, byte[] key) {
        super(MSG_UNREG);
        this.hint = hint;
        this.key = key;
    }

    @Override
    protected byte[] encode(int clientId) {
        int hintLength = hint.length;
        // Two length fields plus two hint copies; for example, a 3-byte hint gives 8 + 7 + 2 + 3 +
        // 2 + 3 = 25 bytes.
        int size = REQUEST_HEADER_SIZE + DATA_HEADER_SIZE + 2 + hintLength + 2 + hintLength;
        byte[] msg = new byte[size];

        int offset = 0;
        offset = super.writeHeaders(clientId, msg, offset, size);
        //---------------------------------
        byte high = msg[offset++] = (byte) ((0x0000ff00 & hintLength) >> Byte.SIZE);
        byte low = msg[offset++] = (byte) (hintLength & 0x000000ff);
        System.arraycopy(hint, 0, msg, offset, hintLength);
        offset += hintLength;

        // add end hint length
        msg[offset++] = high;
        msg[offset++] = low;

        // Cloning keeps the hint field unchanged by the in-place XOR below.
        byte[] encHint = hint.clone();
        Utils.encryptData(encHint, key, 0, hintLength);
        System.arraycopy(encHint, 0, msg, offset, hintLength);

        return msg;
    }

    @Override
    public boolean sendRequestEvent(OutputStream out, IetpClientInfo clientInfo) {
        // Because encrypt is false, send does not use the key passed here.
        return send(out, encode(-1), key, false);
    }
}
