/*
 * Single-method callback without arguments, which implementers use to react when preparation is
 * reported.
 */
package com.belretra.viettelottcommons.playback;

public interface OnPrepareListener {
    void onPrepare();
}
