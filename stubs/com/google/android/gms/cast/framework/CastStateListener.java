// Stand-in for Google Play services (cast.framework): hears CastState changes.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
