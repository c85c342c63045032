// Stand-in for ExoPlayer 1: tells a listener when the audio output's capabilities change.
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private AudioCapabilitiesReceiver() {
    }
}
