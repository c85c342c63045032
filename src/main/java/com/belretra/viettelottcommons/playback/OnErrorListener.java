/*
 * Single-method callback handing its implementer two ints, an error type and an error code.
 */
package com.belretra.viettelottcommons.playback;

public interface OnErrorListener {
    void onError(int errorType, int errorCode);
}
