/*
 * Signs in before each test, then drives the drawer's profile menus through tap helpers that fail
 * when a target is missing. step taps, waits and returns the screen dump that the assertions
 * search. openMenu opens the drawer and scrolls to the named row. addFromDetail puts VODs on the
 * user's list from their detail pages. listedOnServer reads that list back through the app's own
 * loader, so a deletion is checked against the server and not only the screen.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.start.Started;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's profile menus: favourite movies, quick purchase and the account scene. */
@RunWith(RobolectricTestRunner.class)
public class MenuScenesTest {
    @Rule
    public Started app = new Started();

    /**
     * Runs before every test here, so each scene is opened by a signed-in user.
     */
    @Before
    public void signIn() {
        app.signIn();
    }

    private String step(String tap) {
        // The tap's result is asserted with the target as its message, so a missing view fails at
        // the step that needed it rather than at a later assertion.
        assertTrue(tap, app.phone.tap(tap));
        app.phone.settle(10000);
        return app.phone.screen();
    }

    /** The drawer's menu row with that name: the profile menus are two swipes down. */
    private String openMenu(String name) {
        step("btnMenu");
        app.phone.scroll("menuList");
        app.phone.settle(3000);
        app.phone.scroll("menuList");
        // Waits up to ten seconds for the row; if it never shows, the failure message is the whole
        // screen dump.
        assertTrue(app.phone.screen(), app.phone.waitFor(name, 10000));
        return step(name);
    }

    /** Adds the VOD to the user's list from its detail, in that playlist category. */
    private void addFromDetail(String programId, String category) {
        step(programId);
        step("icon_playlist_off");
        step(category);
        app.phone.back();
        app.phone.settle(5000);
    }

    /** The ids the server lists for the user, newest first. */
    private ArrayList<String> listedOnServer() {
        final ArrayList<String> ids = new ArrayList<>();
        // The answer arrives through the callback. Errors and failures are ignored, so the list
        // stays empty and the caller's size check fails.
        UserDataLoader.getInstance().getMyContents(0, null, "newest", new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                for (Vod vod : ((ProgramList) data).getData()) {
                    ids.add(vod.getProgram().getId());
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
        // The wait lets the callback fill ids before the list is returned; an answer that comes
        // later than that leaves the list empty.
        app.phone.settle(5000);
        return ids;
    }

    @Test
    public void favouriteMoviesListTheUsersVodsAndASelectedOneIsDeletedOnTheServer() {
        step("PHIM");
        addFromDetail("p1001", "Others");
        addFromDetail("p1002", "Music");
        String screen = openMenu("PHIM YÊU THÍCH");
        assertTrue(screen, screen.contains("2  #primary_count") && screen.contains("40  #secondary_count"));
        assertFalse(screen, screen.contains("#delete_button"));
        step("edit_button");
        // In edit mode a tapped poster is selected, which changes the counts from 2 and 40 to 1
        // and 2.
        screen = step("image#1");
        assertTrue(screen, screen.contains("1  #primary_count") && screen.contains("2  #secondary_count"));
        screen = step("delete_button");
        assertTrue(screen, screen.contains("1  #primary_count") && screen.contains("40  #secondary_count"));
        // Only p1001 is left on the server, so the row selected above was the one for p1002.
        ArrayList<String> listed = listedOnServer();
        assertEquals(1, listed.size());
        assertEquals("p1001", listed.get(0));
    }

    @Test
    public void quickPurchaseIsSwitchedOnAndKept() {
        String screen = openMenu("MUA NHANH");
        assertTrue(screen, screen.contains("[switch off]  #purchaseSwitch"));
        screen = step("purchaseSwitch");
        assertTrue(screen, screen.contains("[switch on]  #purchaseSwitch"));
        // The switch state must also reach the shared authorization singleton, not only the
        // screen.
        assertTrue(HandheldAuthorization.getInstance().isQuickOption());
    }

    @Test
    public void theAccountSceneChangesThePasswordOnTheServer() {
        String screen = openMenu("TÀI KHOẢN CỦA TÔI");
        assertTrue(screen, screen.contains(Started.USER + "  #id_view"));
        app.phone.type("current_password_input", Started.PASSWORD);
        app.phone.type("new_password_input", "secret7");
        app.phone.type("new_password_confirm_input", "secret7");
        step("done_button");
        // The server now takes the new password as the current one.
        assertTrue(app.serverTakesPassword("secret7"));
    }

    @Test
    public void theAccountSceneLogsOut() {
        openMenu("TÀI KHOẢN CỦA TÔI");
        // logout_button is followed by btnlogout, and only after both taps is the session checked
        // as ended.
        step("logout_button");
        step("btnlogout");
        assertFalse(HandheldAuthorization.getInstance().isLogIn());
        step("btnMenu");
        assertTrue(app.phone.screen(), app.phone.find("btnLogin") != null);
    }
}
