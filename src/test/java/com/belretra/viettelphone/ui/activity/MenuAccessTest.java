/*
 * Checks the access rules for opening a menu. One test locks the m.kids menu in the backend data
 * before start and goes through the password prompt with a wrong and then the right password. The
 * other dismisses the guest sign-in and taps the fifth bottom-bar tab. Started(false) lets the
 * data be edited before start(true).
 */
package com.belretra.viettelphone.ui.activity;

import android.widget.TextView;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelphone.start.Started;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of opening a menu: 401 asks a guest to sign in, 402 asks for the password. */
@RunWith(RobolectricTestRunner.class)
public class MenuAccessTest {
    @Rule
    public Started app = new Started(false);

    @Test
    public void aLockedMenuAsksForThePasswordOpensWithTheRightOneAndReopensWithoutAsking() throws Exception {
        // Adds a config entry with key MenuManager.CONFIG_LOCK and value "true" to the menu whose
        // id is m.kids, and leaves every other menu unchanged. If no menu has that id, nothing is
        // locked and the wait for button1 fails.
        for (JsonElement menu : app.data.getAsJsonArray("menus")) {
            if (menu.getAsJsonObject().get("id").getAsString().equals("m.kids")) {
                JsonObject lock = new JsonObject();
                lock.addProperty("key", MenuManager.CONFIG_LOCK);
                lock.addProperty("value", "true");
                menu.getAsJsonObject().getAsJsonArray("config").add(lock);
            }
        }
        app.start(true);
        app.phone.waitFor("edtUserId", 30000);
        app.signIn();
        app.phone.tap("btnMenu");
        app.phone.waitFor("menuList", 10000);
        app.phone.scroll("menuList");
        app.phone.waitFor("THIẾU NHI", 10000);
        app.phone.tap("THIẾU NHI");
        assertTrue(app.phone.screen(), app.phone.waitFor("button1", 10000));
        // After a wrong entry the prompt stays up with its error, so the same edtInput and button1
        // take the right password. That password is the user's sign-in password.
        app.phone.type("edtInput", "wrong");
        app.phone.tap("button1");
        assertTrue(app.phone.screen(), app.phone.waitFor("Incorrect password.", 10000));
        app.phone.type("edtInput", Started.PASSWORD);
        app.phone.tap("button1");
        app.phone.settle(5000);
        assertEquals("Thiếu nhi", ((TextView) app.phone.find("menuName")).getText().toString());

        // The menu already shown opens again without asking.
        app.phone.tap("btnMenu");
        app.phone.waitFor("menuList", 10000);
        app.phone.scroll("menuList");
        app.phone.waitFor("THIẾU NHI", 10000);
        app.phone.tap("THIẾU NHI");
        app.phone.settle(5000);
        // With no edtInput on screen, the prompt was not shown the second time.
        assertTrue(app.phone.screen(), app.phone.find("edtInput") == null);
    }

    @Test
    public void theBottomBarsPlaceholderTabCannotBeOpened() throws Exception {
        app.start(true);
        app.phone.waitFor("edtUserId", 30000);
        // btnCancel dismisses the guest sign-in dialog, so the tab is tried as a guest.
        app.phone.tap("btnCancel");
        app.phone.settle(5000);
        // Four menus have a shortcut; the fifth tab is a placeholder.
        app.phone.tap("menuIcon#5");
        assertTrue(app.phone.screen(), app.phone.waitFor("You do not have access to this menu.", 10000));
    }
}
