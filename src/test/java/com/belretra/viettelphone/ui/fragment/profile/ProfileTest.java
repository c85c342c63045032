/*
 * Signs in before each test, then opens the drawer's My content and Settings screens by calling
 * into the activity directly, because the drawer itself is not drawn. The Settings tests open the
 * About page and the password form. changePassword only fills the three fields, so each test
 * decides whether done_button is tapped or must stay disabled.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.webkit.WebView;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's My content and Settings rows: the profile screens and the password change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public Started app = new Started();

    @Before
    public void signIn() {
        // Polls at most five times for the sign-in field edtUserId before signing in, so
        // app.signIn does not run against a screen that is still starting.
        for (int i = 0; i < 5 && app.phone.find("edtUserId") == null; i++) {
            app.phone.settle(5000);
        }
        app.signIn();
    }

    /** A row of the drawer's account panel (the drawer slides in by animation, which the host does not draw). */
    private void drawerRow(int id) {
        // findViewById finds the row anywhere in the activity's view tree, and performClick runs
        // its listener without a tap on the screen.
        app.phone.activity().findViewById(id).performClick();
        app.phone.settle(8000);
    }

    /** The drawer's Settings row (it has no id). */
    private void openSettings() {
        ((NavigationActivity) app.phone.activity()).onSettingClick(null);
        app.phone.settle(8000);
    }

    private void changePassword(String current, String next, String confirm) {
        app.phone.tap("layoutPassword");
        app.phone.settle(5000);
        app.phone.type("current_password_input", current);
        app.phone.type("new_password_input", next);
        app.phone.type("new_password_confirm_input", confirm);
    }

    @Test
    public void myContentShowsThePlaylistCountsAndBackLeavesIt() {
        drawerRow(R.id.mycontent);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("txtGeneralNum") && screen.contains("Kids"));
        app.phone.back();
        app.phone.settle(5000);
        assertFalse(app.phone.screen().contains("txtGeneralNum"));
    }

    @Test
    public void settingsOpenTheirRowsAndBackReturnsToSettings() throws Exception {
        openSettings();
        app.phone.tap("layoutAbout");
        app.phone.settle(5000);
        WebView page = app.phone.activity().findViewById(R.id.webview);
        assertEquals("file:///android_asset/about_phone.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws if about_phone.html is missing, so this confirms the URL above
        // names a file that exists; the stream is then only closed.
        InputStream asset = app.phone.activity().getAssets().open("about_phone.html");
        asset.close();
        app.phone.back();
        app.phone.settle(5000);
        // layoutPolicy is a Settings row, so finding it shows that back left the About page and
        // returned to Settings.
        assertTrue(app.phone.screen(), app.phone.find("layoutPolicy") != null);
    }

    @Test
    public void aPasswordChangeReachesTheServer() {
        openSettings();
        changePassword(Started.PASSWORD, "secret9", "secret9");
        app.phone.tap("done_button");
        app.phone.settle(8000);
        assertTrue(app.phone.screen(), app.phone.find("layoutPassword") != null);
        // The server now takes the new password as the current one.
        assertTrue(app.serverTakesPassword("secret9"));
    }

    @Test
    public void aConfirmationThatDiffersIsRefused() {
        openSettings();
        changePassword(Started.PASSWORD, "secret9", "secret8");
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Incorrect password."));
        // When the confirmation differs, done_button stays disabled, so the change cannot be sent.
        assertFalse(app.phone.find("done_button").isEnabled());
    }
}
