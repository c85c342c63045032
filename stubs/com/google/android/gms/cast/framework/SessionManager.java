// Stand-in for Google Play services (cast.framework): starts a Cast session when a Cast route
// is selected on the media router and ends it when the route is unselected, telling the
// listeners. Each Chromecast device keeps its own media player, so a new session with a device
// finds the media that is still on it.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, RemoteMediaClient> players = new HashMap<>();
    private CastSession current;
    private int sessionCount;

    public CastSession getCurrentCastSession() {
        return current;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (sessionClass == CastSession.class && !listeners.contains(listener)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    void startSession(CastDevice device) {
        if (current != null) {
            endSession(0);
        }
        RemoteMediaClient player = players.get(device.getDeviceId());
        if (player == null) {
            player = new RemoteMediaClient();
            players.put(device.getDeviceId(), player);
        }
        CastSession session = new CastSession("session-" + (++sessionCount), device, player);
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarting(session);
        }
        session.setConnected(true);
        current = session;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    void endSession(int reason) {
        CastSession session = current;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        current = null;
        session.end(reason);
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnded(session, reason);
        }
    }
}
