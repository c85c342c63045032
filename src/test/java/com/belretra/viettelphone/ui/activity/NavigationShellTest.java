/*
 * Covers the home shell after a default start, which is signed out at NavigationActivity. The
 * tests cover drawer navigation and back-to-exit, logout, the bottom bar under search, the
 * device-limit message on a second start, the remote's sign-in confirm, a tab's scene and a
 * refused password. Most tests first either dismiss the guest sign-in dialog with btnCancel or
 * sign in through it.
 */
package com.belretra.viettelphone.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelphone.start.Phone;
import com.belretra.viettelphone.start.Started;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationShellTest {
    @Rule
    public Started app = new Started();

    @Test
    public void theDrawerListsTheMenusAndAnItemOpensItsSceneThenBackGoesHomeAndAsksToExit() {
        app.phone.waitFor("btnCancel", 30000);
        app.phone.tap("btnCancel");
        app.phone.settle(5000);
        app.phone.tap("btnMenu");
        assertTrue(app.phone.screen(), app.phone.waitFor("menuList", 10000));
        // The drawer lists the account rows first: the later menus are a swipe down.
        app.phone.scroll("menuList");
        assertTrue(app.phone.screen(), app.phone.waitFor("THIẾU NHI", 10000));
        app.phone.tap("THIẾU NHI");
        app.phone.settle(5000);
        assertEquals("Thiếu nhi", ((TextView) app.phone.find("menuName")).getText().toString());
        // The first back leaves the menu's scene for home. The second back, pressed at home,
        // brings up the exit question.
        app.phone.back();
        app.phone.settle(5000);
        app.phone.back();
        assertTrue(app.phone.screen(), app.phone.waitFor("Do you want to exit the app?", 10000));
    }

    @Test
    public void logoutLeavesAGuestWithTheSignInDialogAndHomeStillShown() {
        app.signIn();
        app.phone.tap("btnMenu");
        app.phone.waitFor("menuList", 10000);
        app.phone.scroll("menuList");
        // Log out is the last row, below the menus: a second swipe.
        app.phone.settle(3000);
        app.phone.scroll("menuList");
        assertTrue(app.phone.screen(), app.phone.waitFor("Log out", 10000));
        app.phone.tap("Log out");
        assertTrue(app.phone.screen(), app.phone.waitFor("btnlogout", 10000));
        app.phone.tap("btnlogout");
        assertTrue(app.phone.screen(), app.phone.waitFor("edtUserId", 15000));
        app.phone.settle(5000);
        assertFalse(HandheldAuthorization.getInstance().isLogIn());
        // Home's channel row is built again from the channel list the logout dropped.
        assertNotNull(app.phone.screen(), app.phone.find("numberChannel"));
    }

    @Test
    public void theTabBarHidesUnderSearchAndComesBackWhenItCloses() {
        app.phone.waitFor("btnCancel", 30000);
        app.phone.tap("btnCancel");
        app.phone.settle(5000);
        app.phone.tap("btnSearch");
        app.phone.settle(5000);
        NavigationActivity home = (NavigationActivity) app.phone.activity();
        assertNull(app.phone.screen(), app.phone.find("bottomBar"));
        // Both the view lookup and the activity's own isShowingBottomBar flag are checked, so the
        // view and the flag must agree each way.
        assertFalse(home.isShowingBottomBar());
        app.phone.back();
        app.phone.settle(5000);
        assertNotNull(app.phone.screen(), app.phone.find("bottomBar"));
        assertTrue(home.isShowingBottomBar());
    }

    @Test
    public void aSignedInUserOverTheDeviceLimitIsToldSoOnTheNextStartAndCanSignInAgain() {
        app.signIn();
        // device_limit 0 is set on the signed-in user's entry in app.data, the object the running
        // backend was given. The check relies on the backend seeing that change on the next start.
        for (JsonElement user : app.data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(Started.USER)) {
                user.getAsJsonObject().addProperty("device_limit", 0);
            }
        }
        // A second Phone from the launcher intent repeats the start while the user stays signed
        // in. It does not go through Started.start, so the servers and settings stay as they are.
        app.phone = new Phone(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(app.phone.screen(), app.phone.waitFor("This device has been logged out.", 60000));
        // btn1 answers the message. The sign-in dialog must follow, with the user no longer signed
        // in.
        app.phone.tap("btn1");
        assertTrue(app.phone.screen(), app.phone.waitFor("edtUserId", 15000));
        assertFalse(HandheldAuthorization.getInstance().isLogIn());
    }

    @Test
    public void aGuestAtTheRemoteSignsInThroughTheConfirmThenIsOfferedThePairingCode() {
        app.phone.waitFor("btnCancel", 30000);
        app.phone.tap("btnCancel");
        app.phone.settle(5000);
        app.phone.tap("btnRemote");
        // As a guest, btnRemote shows a confirm with btnlogin3G and btnlogin. btnlogin leads to
        // the sign-in dialog, which app.signIn fills, and after that the pairing code field must
        // appear.
        assertTrue(app.phone.screen(), app.phone.waitFor("btnlogin3G", 10000));
        app.phone.tap("btnlogin");
        app.signIn();
        assertTrue(app.phone.screen(), app.phone.waitFor("code", 15000));
        assertTrue(HandheldAuthorization.getInstance().isLogIn());
    }

    @Test
    public void aTabOpensItsScene() {
        app.phone.waitFor("btnCancel", 30000);
        app.phone.tap("btnCancel");
        // There is no settle after btnCancel; the waitFor gives the tab up to 10 s. Its scene is
        // recognised by a row title and by menuName.
        app.phone.tap("PHIM");
        assertTrue(app.phone.screen(), app.phone.waitFor("Phim nước ngoài", 10000));
        assertEquals("Phim", ((TextView) app.phone.find("menuName")).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() {
        app.phone.waitFor("edtUserId", 30000);
        app.phone.type("edtUserId", Started.USER);
        // After the wrong password, app.signIn finds edtUserId already shown and types both fields
        // again.
        app.phone.type("edtPassword", "wrong");
        app.phone.tap("btnLogin");
        assertTrue(app.phone.screen(), app.phone.waitFor("The password is wrong.", 10000));
        app.signIn();
        app.phone.tap("btnMenu");
        // The greeting has two spaces before the user id, and the assertion matches it exactly.
        assertTrue(app.phone.screen(), app.phone.waitFor("Hello,  " + Started.USER, 10000));
    }
}
