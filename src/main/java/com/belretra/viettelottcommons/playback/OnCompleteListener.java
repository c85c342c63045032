/*
 * Single-method callback that passes no data to its implementer, signalling completion only.
 */
package com.belretra.viettelottcommons.playback;

public interface OnCompleteListener {
    void onComplete();
}
