// Stand-in for Google Play services (cast.framework): the process-wide Cast state. It follows the
// media router: selecting a Cast route connects to that Chromecast device, unselecting it
// disconnects.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects synchronously when the router selects a Cast route, so listeners hear CONNECTING and
 * CONNECTED within one callback, while the library connects asynchronously; the state also starts
 * at NOT_CONNECTED and never becomes NO_DEVICES_AVAILABLE, as the library's does when no devices
 * are found.
 */
public class CastContext {
    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();
    private final List<CastStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private int castState = CastState.NOT_CONNECTED;

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext(MediaRouter.getInstance(context));
        }
        return instance;
    }

    private CastContext(MediaRouter router) {
        router.addCallback(new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                if (route.supportsControlCategory(CastMediaControlIntent.CATEGORY_CAST)) {
                    setCastState(CastState.CONNECTING);
                    sessionManager.startSession(new CastDevice(route.getId(), route.getName()));
                    setCastState(CastState.CONNECTED);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                CastSession session = sessionManager.getCurrentCastSession();
                if (session != null && session.getCastDevice().getDeviceId().equals(route.getId())) {
                    sessionManager.endSession(reason);
                    setCastState(CastState.NOT_CONNECTED);
                }
            }
        });
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    private void setCastState(int state) {
        castState = state;
        for (CastStateListener listener : stateListeners) {
            listener.onCastStateChanged(state);
        }
    }
}
