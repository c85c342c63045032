package com.belretra.viettelottcommons.manager;

/**
 * The user's level, derived from the session in HandheldAuthorization.
 */
public class AuthManager {

    /** LEVEL1: signed out; LEVEL2: logged in on the handheld; LEVEL3: logged in and paired with a set-top box. */
    public enum UserLevel {
        LEVEL1, LEVEL2, LEVEL3
    }

    private AuthManager() {
    }

    public static UserLevel currentLevel() {
        HandheldAuthorization auth = HandheldAuthorization.getInstance();
        if (!auth.isLogIn()) {
            return UserLevel.LEVEL1;
        }
        return auth.isPairing() ? UserLevel.LEVEL3 : UserLevel.LEVEL2;
    }

    /** The token for API calls: the pairing token at LEVEL3, the login token at LEVEL2, null for a guest. */
    public static String getAccessToken() {
        switch (currentLevel()) {
            case LEVEL3:
                return HandheldAuthorization.getInstance().getPairingAccessToken();
            case LEVEL2:
                return HandheldAuthorization.getInstance().getAccessToken();
            default:
                return null;
        }
    }
}
