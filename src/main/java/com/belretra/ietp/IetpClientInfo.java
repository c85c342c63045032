/*
 * Holds a client id and a non-empty key, which IetpClient reads for request headers and for
 * encrypting and decrypting message bodies.
 */
package com.belretra.ietp;

/**
 * Client information used in IetpClient. Applications should use instance of this class in communication
 * with IP Emulator.
 *
 * @see IetpClient
 */
public class IetpClientInfo {

    private int clientId;
    private byte[] key;
    private int keyLength;

    public IetpClientInfo(int clientId, byte[] key) {
        setClientInfo(clientId, key);
    }

    public int getClientId() {
        return clientId;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getKeyLength() - 1.
     */
    public byte getKey(int index) {
        return key[index];
    }

    public byte[] getKey() {
        return key;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Rejects a null or empty key before changing any field, so an instance always has a key. The
     * array reference itself is kept, so later changes to it show through getKey.
     */
    public void setClientInfo(int clientId, byte[] key) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }

        if (key.length == 0) {
            throw new IllegalArgumentException("key length must be greater than 0");
        }

        this.clientId = clientId;
        this.key = key;
        this.keyLength = key.length;
    }

    /**
     * Key bytes print as lower-case hex without padding; a key of {10, -1} prints as "0xa 0xff".
     */
    public String toString() {
        StringBuffer text = new StringBuffer();

        text.append("client id = ");
        text.append(clientId);
        text.append(" , key = { ");

        if (key != null) {
            for (int count = 0; count < key.length; count++) {
                text.append("0x");
                text.append(Integer.toHexString(key[count] & 0xff));
                text.append(" ");
            }
        } else {
            text.append(" null ");
        }

        text.append("}");

        return text.toString();
    }
}
