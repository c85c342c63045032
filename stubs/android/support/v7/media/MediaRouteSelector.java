// Stand-in for the support library's media router (mediarouter-v7, not served): the route
// categories a media route button offers.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder() {
        }

        public Builder addControlCategory(String category) {
            if (!categories.contains(category)) {
                categories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(categories);
        }
    }

    private final List<String> categories;

    private MediaRouteSelector(List<String> categories) {
        this.categories = new ArrayList<>(categories);
    }

    /** True when the route supports one of the categories. */
    public boolean matchesRoute(MediaRouter.RouteInfo route) {
        for (String category : categories) {
            if (route.supportsControlCategory(category)) {
                return true;
            }
        }
        return false;
    }
}
