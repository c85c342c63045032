/*
 * Checks which parts of the session HandheldAuthorization stores and reads back, and the user
 * level and access token that AuthManager derives from them. restart mimics a new process by
 * swapping in a fresh singleton and initializing it again. Anything still visible after a restart
 * must therefore have come from storage rather than memory.
 */
package com.belretra.viettelottcommons.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** The login, the tokens and the user level kept by HandheldAuthorization and AuthManager. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        restart();
    }

    /** A new process: the singleton is built again and reads the stored session. */
    private void restart() throws Exception {
        // The private constructor and the static instance field are reached by reflection. Setting
        // a new object drops all in-memory session state.
        Constructor<HandheldAuthorization> constructor = HandheldAuthorization.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = HandheldAuthorization.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        HandheldAuthorization.getInstance().initialize(context);
    }

    private static HandheldAuthorization.LoginUserInfo user() {
        return new HandheldAuthorization.LoginUserInfo("0987654321", "secret", "OTT", "MB", true, false);
    }

    @Test
    public void loginStateAndTokenSurviveARestart() throws Exception {
        // After login plus pairing, a restart still shows level 3 and the pairing token as the
        // access token.
        HandheldAuthorization.getInstance().logIn(user(), "login-token");
        HandheldAuthorization.getInstance().setPairingInfo("pairing-token", "Living room", "udid-1");

        restart();

        HandheldAuthorization auth = HandheldAuthorization.getInstance();
        assertTrue(auth.isLogIn());
        assertTrue(auth.getLoginInfoSuccessState());
        assertEquals("0987654321", auth.getCurrentId());
        assertEquals("Living room", auth.getPairedSTBName());
        assertEquals(AuthManager.UserLevel.LEVEL3, AuthManager.currentLevel());
        assertEquals("pairing-token", AuthManager.getAccessToken());
    }

    @Test
    public void unpairingFallsBackToTheLoginTokenAndLogoutToAGuest() throws Exception {
        HandheldAuthorization auth = HandheldAuthorization.getInstance();
        auth.logIn(user(), "login-token");
        auth.setPairingInfo("pairing-token", "Living room", "udid-1");

        // Clearing the pairing token drops the level to 2, falls back to the login token and
        // clears the box udid.
        auth.setPairingAccessToken(null);
        assertEquals(AuthManager.UserLevel.LEVEL2, AuthManager.currentLevel());
        assertEquals("login-token", AuthManager.getAccessToken());
        assertNull(auth.getSTBUdid());

        // After logOut and a restart, the user is a level 1 guest with no token and no stored
        // login state.
        auth.logOut();
        restart();
        assertEquals(AuthManager.UserLevel.LEVEL1, AuthManager.currentLevel());
        assertNull(AuthManager.getAccessToken());
        assertFalse(HandheldAuthorization.getInstance().getLoginInfoSuccessState());
    }

    @Test
    public void aChangedPaymentOptionIsStoredWithTheSession() throws Exception {
        HandheldAuthorization.getInstance().logIn(user(), "login-token");
        // The option is changed on the user object after login, yet it still survives the restart.
        HandheldAuthorization.getInstance().getCurrentUser().setPaymentOption("VW");

        restart();

        assertEquals("VW", HandheldAuthorization.getInstance().getCurrentUser().getPaymentOption());
        // A key that was never stored reads as an empty string, not null.
        assertEquals("", HandheldAuthorization.getInstance().getString("SALE_CODE"));
    }
}
