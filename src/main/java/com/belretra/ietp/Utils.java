/*
 * Packs and unpacks big-endian integers and applies a repeating-key XOR to byte ranges, and the
 * event classes build their wire messages with these helpers. setRequestHeader writes an 8-byte
 * header holding the client id, version and length. setDataHeader writes a 7-byte header holding
 * the client id, a 16-bit request id and the message type, and callers place it directly after the
 * request header. encryptData and decryptData apply the same XOR, so running either one twice over
 * a range restores the original bytes.
 */
package com.belretra.ietp;

public class Utils {

    /**
     * Added to a negative byte so it reads as unsigned; for example, -1 becomes 255.
     */
    private static final short UNSIGNED_BYTE_RANGE = 256;

    public static int convertToInt(byte[] arr) {
        return convertToInt(arr, 0, 4);
    }

    /**
     * Reads size bytes (at most 4) starting at offset as a big-endian unsigned number; for
     * example, 0x01 0xFF gives (1 << 8) + 255 = 511. Throws IllegalArgumentException when arr is
     * null or the range does not fit.
     */
    public static int convertToInt(byte[] arr, int offset, int size) {
        if (arr == null || arr.length < offset || arr.length < offset + size || size > 4) {
            throw new IllegalArgumentException();
        }
        int number = 0;
        for (int i = 0; i < size; i++) {
            if (i >= 4) {
                return number;
            }
            number += arr[offset + i] < 0 ? arr[offset + i] + UNSIGNED_BYTE_RANGE : arr[offset + i];
            // Shifts after every byte except the last, so the final byte ends up in the low 8
            // bits.
            if (i < size - 1 && i < 3) {
                number <<= Byte.SIZE;
            }
        }
        return number;
    }

    /**
     * Requires exactly two bytes. Each compound assignment narrows the int result back to short,
     * so 0xFF 0xFF yields -1.
     */
    public static short convertToShort(byte[] arr) {
        if (arr == null || arr.length != 2) {
            throw new IllegalArgumentException();
        }
        short number = 0;
        for (int i = 0; i < 2; i++) {
            number += arr[i] < 0 ? arr[i] + UNSIGNED_BYTE_RANGE : arr[i];
            if (i < 1) {
                number <<= Byte.SIZE;
            }
        }
        return number;
    }

    /**
     * XORs each byte in the range with the key and restarts at key[0] after the key's last byte. A
     * null or empty key leaves data unchanged.
     */
    public static void decryptData(byte[] data, byte[] key, int offset, int length) {
        if (key == null || key.length == 0) {
            return;
        }
        int i = 0;
        while (length > 0) {
            if (i >= key.length) {
                i = 0;
            }
            data[offset] = (byte) (data[offset] ^ key[i++]);
            offset++;
            length--;
        }
    }

    public static void encryptData(byte[] data, byte[] key, int offset, int length) {
        if (key == null || key.length == 0) {
            return;
        }
        int i = 0;
        while (length > 0) {
            if (i >= key.length) {
                i = 0;
            }
            data[offset] = (byte) (data[offset] ^ key[i++]);
            offset++;
            length--;
        }
    }

    /**
     * The request id is the low 16 bits of the current time in milliseconds, and it is bumped by
     * one when it equals reqId. Returns the id as computed; only its low 16 bits are written.
     */
    public static int setDataHeader(int clientId, int reqId, byte[] dataBuffer, int offset,
            byte msg) {
        dataBuffer[offset++] = (byte) ((clientId & 0xff000000) >> (Byte.SIZE * 3));
        dataBuffer[offset++] = (byte) ((clientId & 0x00ff0000) >> (Byte.SIZE * 2));
        dataBuffer[offset++] = (byte) ((clientId & 0x0000ff00) >> (Byte.SIZE * 1));
        dataBuffer[offset++] = (byte) ((clientId & 0x000000ff));
        long l = System.currentTimeMillis();
        int id = ((int) (((l >>> 8) & 0xff) << 8)) | ((int) (l & 0xff));
        if (reqId == id) {
            id++;
        }
        dataBuffer[offset++] = (byte) ((0x0000ff00 & id) >> Byte.SIZE);
        dataBuffer[offset++] = (byte) (id & 0x000000ff);

        dataBuffer[offset++] = msg; // byte msg

        return id;
    }

    /**
     * Writes 8 bytes from offset: the client id (4 bytes, big-endian), the version (2) and the low
     * 16 bits of dataLength (2). The caller must supply a buffer with room for them.
     */
    public static void setRequestHeader(int clientId, short version, byte[] dataBuffer, int offset,
            int dataLength) {
        dataBuffer[offset++] = (byte) ((clientId & 0xff000000) >> (Byte.SIZE * 3));
        dataBuffer[offset++] = (byte) ((clientId & 0x00ff0000) >> (Byte.SIZE * 2));
        dataBuffer[offset++] = (byte) ((clientId & 0x0000ff00) >> (Byte.SIZE * 1));
        dataBuffer[offset++] = (byte) ((clientId & 0x000000ff));

        dataBuffer[offset++] = (byte) ((version & 0x0000ff00) >> Byte.SIZE);
        dataBuffer[offset++] = (byte) ((version & 0x000000ff));

        dataBuffer[offset++] = (byte) ((dataLength & 0x0000ff00) >> Byte.SIZE);
        dataBuffer[offset++] = (byte) ((dataLength & 0x000000ff));
    }
}
