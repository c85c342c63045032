// Stand-in for the MoPub ad SDK: why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL,
    UNSPECIFIED,
    VIDEO_PLAYBACK_ERROR
}
