// Stand-in for Google Play services (cast): a text, audio or video track of cast media.
package com.google.android.gms.cast;

public final class MediaTrack {
    private final long id;

    public MediaTrack(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
