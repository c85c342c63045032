/*
 * Runs the recommendation tab twice, first as a guest and then signed in. A guest sees a login
 * button and no grid. The signed-in grid's first item is the VOD of program p1003.
 */
package com.belretra.viettelphone.ui.fragment.content;

import android.widget.GridView;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The recommendation scene: a guest is asked to sign in; signed in, the recommended VOD grid. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {
    @Rule
    public Started app = new Started();

    @Test
    public void recommendationTabAsksAGuestToSignInAndShowsTheGridOnceSignedIn() {
        // Polls up to ten times, two seconds apart, for the startup dialog's btnCancel, so the tab
        // below is not tapped while that dialog covers it.
        for (int i = 0; i < 10 && app.phone.find("btnCancel") == null; i++) {
            app.phone.settle(2000);
        }
        app.phone.tap("btnCancel");
        app.phone.settle(3000);
        app.phone.tap("GỢI Ý CHO BẠN");
        app.phone.settle(5000);
        assertNotNull(app.phone.screen(), app.phone.find("btnlogin"));
        assertNull(app.phone.find("contentsGridView"));

        app.phone.tap("btnlogin");
        app.phone.settle(3000);
        // After signing in, the tab is tapped again so the grid check reads a scene opened by a
        // signed-in user.
        app.signIn();
        app.phone.tap("GỢI Ý CHO BẠN");
        app.phone.settle(8000);
        GridView grid = (GridView) app.phone.find("contentsGridView");
        assertNotNull(app.phone.screen(), grid);
        // The backend's recommendations: the most popular VODs first.
        assertEquals("p1003", ((Vod) grid.getAdapter().getItem(0)).getProgram().getId());
    }
}
