// Stand-in for Facebook's servers: signs the (one) user in with the permissions asked for,
// issuing a token valid for 60 days, and takes posts made with a valid token that may publish,
// keeping them in order. A missing, unknown or expired token is refused with error 190, a token
// without publish permission with error 200.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class GraphService {
    private static final String USER_ID = "100000000000001";
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private static final Map<String, AccessToken> issued = new HashMap<>();
    private static final List<String> posts = new ArrayList<>();

    private GraphService() {
    }

    public static synchronized AccessToken logIn(Collection<String> permissions) {
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), USER_ID, permissions,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        issued.put(token.getToken(), token);
        return token;
    }

    public static synchronized void logOut(AccessToken token) {
        if (token != null) {
            issued.remove(token.getToken());
        }
    }

    /** Publishes the text for the token's user; the new post's id. */
    public static synchronized String post(AccessToken token, String text) {
        AccessToken known = token == null ? null : issued.get(token.getToken());
        if (known == null || known.isExpired()) {
            throw new FacebookException(190, "Error validating access token");
        }
        if (!known.getPermissions().contains("publish_actions")) {
            throw new FacebookException(200, "Permissions error");
        }
        posts.add(text);
        return known.getUserId() + "_" + posts.size();
    }

    /** Everything posted so far. */
    public static synchronized List<String> getPosts() {
        return new ArrayList<>(posts);
    }
}
