// Stand-in for Google Play services (cast.framework): a session with a Chromecast device: the
// device, its volume, the receiver application's listeners and the device's media player. A
// session stopped by the user stops the device's media; one that is only disconnected leaves it
// playing on the device.
package com.google.android.gms.cast.framework;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastSession extends Session {
    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient;
    private final List<Cast.Listener> castListeners = new CopyOnWriteArrayList<>();
    private double volume = 1;

    CastSession(String sessionId, CastDevice device, RemoteMediaClient player) {
        super(sessionId);
        this.device = device;
        this.remoteMediaClient = player;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    /** The device's media player, or null once the session ended. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    public void setVolume(double level) throws IOException {
        if (!isConnected()) {
            throw new IOException("Not connected to " + device.getFriendlyName());
        }
        volume = Math.max(0, Math.min(1, level));
        for (Cast.Listener listener : castListeners) {
            listener.onVolumeChanged();
        }
    }

    public double getVolume() {
        return volume;
    }

    public void addCastListener(Cast.Listener listener) {
        if (!castListeners.contains(listener)) {
            castListeners.add(listener);
        }
    }

    public void removeCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }

    void end(int reason) {
        setConnected(false);
        if (reason == MediaRouter.UNSELECT_REASON_STOPPED) {
            remoteMediaClient.unload();
        }
        remoteMediaClient.detach();
        for (Cast.Listener listener : castListeners) {
            listener.onApplicationDisconnected(reason);
        }
    }
}
