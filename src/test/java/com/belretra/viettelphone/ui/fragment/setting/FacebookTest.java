/*
 * Drives the app through its screens with taps and fixed settle waits, then checks the Facebook
 * SDK's current access token and the posts that GraphService recorded. Each test first clears the
 * token, so the assertions see only a sign-in that the taps themselves cause. One test turns the
 * Settings switch on, leaves Settings and reopens it to see the switch still on, then turns it
 * off. The other shares a program from its detail page and checks the last recorded post and the
 * toast.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import com.belretra.viettelphone.start.Started;
import com.facebook.AccessToken;
import com.facebook.GraphService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Facebook: the settings switch signs in and out; a program's detail shares it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    @Rule
    public Started app = new Started();

    @Test
    public void theSettingsSwitchSignsInToFacebookAndShowsItLaterAndSignsOut() {
        AccessToken.setCurrentAccessToken(null);
        app.phone.tap("btnMenu");
        app.phone.settle(3000);
        app.phone.tap("Settings");
        app.phone.settle(3000);
        app.phone.tap("icon_switch4");
        app.phone.settle(3000);
        assertNotNull(AccessToken.getCurrentAccessToken());
        app.phone.back();
        app.phone.settle(3000);
        app.phone.tap("btnMenu");
        app.phone.settle(3000);
        app.phone.tap("Settings");
        app.phone.settle(3000);
        // In the screen dump a checked switch appears as "[switch on]" before its id, so this
        // shows the state survived leaving and reopening Settings; the dump is also the failure
        // message.
        assertTrue(app.phone.screen(), app.phone.screen().contains("[switch on]  #icon_switch4"));
        app.phone.tap("icon_switch4");
        app.phone.settle(3000);
        // Turning the switch off again signs out, so no token remains.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void sharingAProgramFromItsDetailSignsInAndPostsItsLinkAndTitle() {
        AccessToken.setCurrentAccessToken(null);
        app.phone.tap("btnMenu");
        app.phone.settle(3000);
        app.phone.tap("announcement");
        app.phone.settle(5000);
        app.phone.tap("Khuyến mãi tháng 12");
        app.phone.settle(5000);
        app.phone.tap("btnWatch");
        app.phone.settle(5000);
        app.phone.tap("layoutFacebook");
        app.phone.settle(3000);
        app.phone.tap("Yes");
        app.phone.settle(5000);
        // The last entry in GraphService's post list is the one this share made; an empty list
        // makes get throw here instead of failing an assertion.
        String post = GraphService.getPosts().get(GraphService.getPosts().size() - 1);
        assertTrue(post, post.contains("og:url=https://fb.me/APP_LINK_ID?programId=p1002"));
        assertTrue(post, post.contains("og:title=Biển xanh"));
        // The toast puts the program title and the confirmation on two lines.
        assertEquals("Biển xanh\nShared on Facebook.", ShadowToast.getTextOfLatestToast());
    }
}
