package com.belretra.viettelphone.ui.activity;

import android.widget.TextView;

import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationShellTest {
    @Rule
    public Started app = new Started();

    @Test
    public void aTabOpensItsScene() {
        app.phone.waitFor("btnCancel", 30000);
        app.phone.tap("btnCancel");
        app.phone.tap("PHIM");
        assertTrue(app.phone.screen(), app.phone.waitFor("Phim nước ngoài", 10000));
        assertEquals("Phim", ((TextView) app.phone.find("menuName")).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() {
        app.phone.waitFor("edtUserId", 30000);
        app.phone.type("edtUserId", Started.USER);
        app.phone.type("edtPassword", "wrong");
        app.phone.tap("btnLogin");
        assertTrue(app.phone.screen(), app.phone.waitFor("The password is wrong.", 10000));
        app.signIn();
        app.phone.tap("btnMenu");
        assertTrue(app.phone.screen(), app.phone.waitFor("Hello,  " + Started.USER, 10000));
    }
}
