/*
 * Sends a string as a MSG_TEXT event. After the shared headers come the UTF-8 byte length as 2
 * big-endian bytes and then the UTF-8 bytes. On send, everything past the request header is XORed
 * with the client's key.
 */
package com.belretra.ietp.event;

import com.belretra.ietp.IetpClientInfo;
import com.belretra.ietp.Log;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class IetpTextEvent extends IetpEvent {

    private static final Log log = Log.createLog(IetpTextEvent.class.getSimpleName());

    private final String text;

    public IetpTextEvent(String text) {
        super(MSG_TEXT);
        this.text = text;
    }

    @Override
    protected byte[] encode(int clientId) {
        // Null text encodes to null, so sendRequestEvent returns false.
        if(text == null) {
            return null;
        }
        byte[] msg;
        int len = 0;
        try {
            // The length counts UTF-8 bytes, not chars; for example, "é" counts as 2.
            len = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, "hi" gives 8 + 7 + 2 + 2 = 19 bytes.
        int size = REQUEST_HEADER_SIZE + DATA_HEADER_SIZE + 2 + len;
        msg = new byte[size];

        int offset = 0;
        offset = super.writeHeaders(clientId, msg, offset, size);
        //---------------------------------
        msg[offset++] = (byte) ((0x0000ff00 & len) >> 8);

        msg[offset++] = (byte) (len & 0x000000ff);
        byte[] b = null;
        try {
            // The text is encoded again with the same charset, so b.length matches len for the
            // copy below.
            b = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(b, 0, msg, offset, len);
        return msg;
    }

    @Override
    public boolean sendRequestEvent(OutputStream out, IetpClientInfo clientInfo) {
        // Without client info there is no id or key to send with.
        if(clientInfo == null) {
            return false;
        }
        return send(out, encode(clientInfo.getClientId()), clientInfo.getKey(), true);
    }
}
