package com.belretra.ietp;

/**
 * Listener interface for IetpClient.
 *
 * @see IetpClient
 */
public interface IetpClientListener {

    /**
     * Called when an error status is received or the connection is lost.
     *
     * @param errorCode follows belows. 1 : Socket disconnect. 2 : Client ID is not available. 3 : Different Version.
     * 5 : Mouse device error.
     */
    public void onReceivedError(byte errorCode);

    /**
     * Called when data is received.
     * @param callback callback object specified in sendData method.
     * @param data data received.
     */
    public void onReceivedData(Object callback, byte[] data);
}
