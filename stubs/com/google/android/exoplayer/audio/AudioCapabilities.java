// Stand-in for ExoPlayer 1: the audio formats the device's output can play.
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
    private AudioCapabilities() {
    }
}
