// Stand-in for Google Play services (appindexing): the app indexing service, which records the
// actions a connected client starts and ends.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private final List<Action> started = new ArrayList<>();

        private AppIndexApi() {
        }

        /**
         * The client is ignored and nothing leaves the device, where Play services sends the
         * action through the client's connection.
         */
        public synchronized PendingResult<Status> start(GoogleApiClient client, Action action) {
            started.add(action);
            return result(Status.SUCCESS);
        }

        public synchronized PendingResult<Status> end(GoogleApiClient client, Action action) {
            for (int i = 0; i < started.size(); i++) {
                Action open = started.get(i);
                if (open.getType().equals(action.getType()) && sameObject(open, action)) {
                    started.remove(i);
                    return result(Status.SUCCESS);
                }
            }
            return result(Status.FAILED);
        }

        private static boolean sameObject(Action a, Action b) {
            return a.getObject() == null ? b.getObject() == null
                    : b.getObject() != null && String.valueOf(a.getObject().getUrl()).equals(String.valueOf(b.getObject().getUrl()));
        }

        private static PendingResult<Status> result(int code) {
            return new PendingResult<>(new Status(code));
        }
    }
}
