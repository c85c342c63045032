/*
 * Tests promotion banners, campaign banners and VOD posters on home and sub-menus, checking where
 * each tap leads. tagged finds a shown view by what its tag holds: a resume Vod, the Vod of a
 * program id, or a Campaigns entry of an action; scrollTo swipes the home list until such a poster
 * shows. shown picks the added fragment of a class, used to tell a detail screen from a player.
 */
package com.belretra.viettelphone.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.ui.fragment.vod.SeriesPlayFragment;
import com.belretra.viettelphone.ui.fragment.vod.SinglePlayerFragment;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Promotion and campaign taps on home and sub-menus, and where a VOD tap leads. */
@RunWith(RobolectricTestRunner.class)
public class PromotionAndVodJobsTest {
    @Rule
    public Started app = new Started();

    /** The shown fragment of that class, or null. */
    private <T extends Fragment> T shown(Class<T> type) {
        // Returns the first added fragment of that class in the manager's list; fragments in the
        // list that are no longer added are skipped.
        for (Fragment f : ((NavigationActivity) app.phone.activity()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The first shown view of that id whose tag is a resume VOD, the VOD of that id or a campaign of that action. */
    private View tagged(String id, String kind) {
        for (View v : BrowsingJobsTest.shown(app, id)) {
            Object tag = v.getTag();
            // && binds tighter than ||, so a view matches either as a Vod (kind "resume" checks
            // isResumeVod, any other kind is compared with the program id) or as a Campaigns whose
            // action equals kind; e.g. tagged("posterBanner", "program") matches a campaign with
            // action "program".
            if (tag instanceof Vod && (kind.equals("resume") ? ((Vod) tag).isResumeVod() : kind.equals(((Vod) tag).getProgram().getId()))
                    || tag instanceof Campaigns && kind.equals(((Campaigns) tag).getAction())) {
                return v;
            }
        }
        return null;
    }

    /** Swipes home down until a poster of that kind shows. */
    private View scrollTo(String kind) {
        View poster = tagged("id_vodList", kind);
        // Up to six swipes of the home list, looking again after each settle; the assertion below
        // fails with the screen dump if none showed.
        for (int i = 0; i < 6 && poster == null; i++) {
            app.phone.scroll("homeListView");
            app.phone.settle(3000);
            poster = tagged("id_vodList", kind);
        }
        assertNotNull(app.phone.screen(), poster);
        return poster;
    }

    @Test
    public void homePromotionVodOpensItsDetail() {
        BrowsingJobsTest.stayGuest(app);
        // The pager turns on its own: the banner of p1001, whichever page shows.
        View banner = tagged("posterBanner", "p1001");
        assertNotNull(app.phone.screen(), banner);
        banner.performClick();
        app.phone.settle(8000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Mùa hè rực rỡ  #txtVodName"));
        // The promotion must open only the detail, not the single player.
        assertNull(shown(SinglePlayerFragment.class));
    }

    @Test
    public void subMenuCampaignBannerOpensItsProgram() {
        BrowsingJobsTest.stayGuest(app);
        app.phone.tap("PHIM");
        app.phone.settle(8000);
        tagged("posterBanner", "program").performClick();
        app.phone.settle(8000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Mùa hè rực rỡ  #txtVodName"));
    }

    @Test
    public void seriesVodAsksAGuestToSignInAndOpensTheSeriesPlayerOnceSignedIn() {
        BrowsingJobsTest.stayGuest(app);
        // As a guest, tapping series p2001 must show a login button instead of playing.
        scrollTo("p2001").performClick();
        app.phone.settle(8000);
        assertNotNull(app.phone.screen(), app.phone.find("btnlogin"));
        app.phone.tap("btnlogin");
        app.phone.settle(3000);
        app.signIn();
        // The poster is searched for again after signing in rather than reusing the earlier view.
        scrollTo("p2001").performClick();
        app.phone.settle(10000);
        assertNotNull(app.phone.screen(), shown(SeriesPlayFragment.class));
    }

    @Test
    public void resumeItemPlaysFromItsStoredOffset() {
        app.signIn();
        // Stores a resume entry for p1001 at offset 600000 before visiting home.
        UserDataLoader.getInstance().putResume("p1001", 600000, null);
        app.phone.settle(3000);
        // Going to PHIM and back to TRANG CHỦ rebuilds home after the resume entry was stored, so
        // its resume row can show it.
        app.phone.tap("PHIM");
        app.phone.settle(5000);
        app.phone.tap("TRANG CHỦ");
        app.phone.settle(8000);
        scrollTo("resume").performClick();
        app.phone.settle(8000);
        SinglePlayerFragment player = shown(SinglePlayerFragment.class);
        assertNotNull(app.phone.screen(), player);
        assertEquals("p1001", player.mVod.getProgram().getId());
        // The player's Vod must carry the stored offset and be flagged as a resume VOD.
        assertEquals(600000, player.mVod.getTimeOffset());
        assertTrue(player.mVod.isResumeVod());
    }
}
