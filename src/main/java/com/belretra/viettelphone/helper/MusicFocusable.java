package com.belretra.viettelphone.helper;

/**
 * Told when audio focus is gained or lost.
 */
public interface MusicFocusable {
    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
