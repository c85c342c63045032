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
    public void theSettingsSwitchSignsInToFacebookAndOut() {
        app.phone.tap("btnMenu");
        app.phone.settle(3000);
        app.phone.tap("Settings");
        app.phone.settle(3000);
        app.phone.tap("icon_switch4");
        app.phone.settle(3000);
        assertNotNull(AccessToken.getCurrentAccessToken());
        app.phone.tap("icon_switch4");
        app.phone.settle(3000);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void sharingAProgramFromItsDetailSignsInAndPostsItsLinkAndTitle() {
        app.phone.tap("poster");
        app.phone.settle(5000);
        app.phone.tap("layoutFacebook");
        app.phone.settle(3000);
        app.phone.tap("Yes");
        app.phone.settle(5000);
        String post = GraphService.getPosts().get(GraphService.getPosts().size() - 1);
        assertTrue(post, post.contains("og:url=https://fb.me/APP_LINK_ID?programId=p1003"));
        assertTrue(post, post.contains("og:title=Anh hùng đường phố"));
        assertEquals("Anh hùng đường phố\nShared on Facebook.", ShadowToast.getTextOfLatestToast());
    }
}
