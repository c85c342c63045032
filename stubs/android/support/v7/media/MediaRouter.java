// Stand-in for the support library's media router (mediarouter-v7, not served): the routes media
// can play on, which are this phone (the default route) and the Chromecast device on the
// network, and which of them is selected. Callbacks hear selection changes; the Cast stand-in
// connects to the device through them.
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouter {
    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;
    public static final int UNSELECT_REASON_ROUTE_CHANGED = 3;

    /** The category prefix of Cast routes (as CastMediaControlIntent.CATEGORY_CAST). */
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route, int reason) {
        }
    }

    public static class RouteInfo {
        private final MediaRouter router;
        private final String id;
        private final String name;
        private final List<String> categories;

        RouteInfo(MediaRouter router, String id, String name, String... categories) {
            this.router = router;
            this.id = id;
            this.name = name;
            this.categories = Arrays.asList(categories);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return router.selected == this;
        }

        public void select() {
            router.selectRoute(this);
        }

        /** A Cast route takes every Cast category, whatever receiver application it names. */
        public boolean supportsControlCategory(String category) {
            if (categories.contains(category)) {
                return true;
            }
            return categories.contains(CATEGORY_CAST) && category != null && category.startsWith(CATEGORY_CAST + "/");
        }
    }

    private static MediaRouter instance;

    private final RouteInfo defaultRoute;
    private final List<RouteInfo> routes;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private RouteInfo selected;

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone",
                MediaControlIntent.CATEGORY_LIVE_AUDIO, MediaControlIntent.CATEGORY_LIVE_VIDEO);
        RouteInfo chromecast = new RouteInfo(this, "chromecast-1", "Chromecast",
                MediaControlIntent.CATEGORY_REMOTE_PLAYBACK, CATEGORY_CAST);
        // The routes are fixed, with no discovery, unlike the support library, where route
        // providers publish them.
        routes = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(defaultRoute, chromecast)));
        selected = defaultRoute;
    }

    /**
     * Here the context is ignored and any thread may call, unlike the support library, which
     * throws for a null context or a call off the main thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    public RouteInfo getSelectedRoute() {
        return selected;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public void selectRoute(RouteInfo route) {
        changeRoute(route, UNSELECT_REASON_ROUTE_CHANGED);
    }

    /** Goes back to the default route. */
    public void unselect(int reason) {
        // Any reason is accepted here; the support library throws IllegalArgumentException for one
        // outside 0 to 3.
        changeRoute(defaultRoute, reason);
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void changeRoute(RouteInfo route, int reason) {
        // A null route is silently ignored here, whereas the support library's selectRoute throws
        // IllegalArgumentException.
        if (route == null || route == selected || route.router != this) {
            return;
        }
        RouteInfo old = selected;
        selected = route;
        for (Callback callback : callbacks) {
            callback.onRouteUnselected(this, old, reason);
        }
        for (Callback callback : callbacks) {
            callback.onRouteSelected(this, route);
        }
    }
}
