/*
 * Lets a channel bar ask whether switching channels is currently allowed, and report that it has
 * closed.
 */
package com.belretra.viettelphone.playback.callback;

public interface ChannelBarListener {
    boolean isChannelChangable();
    void onChannelBarClose();
}
