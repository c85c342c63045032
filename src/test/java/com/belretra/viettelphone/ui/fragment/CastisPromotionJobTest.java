/*
 * Runs the started app with the Castis promotion flag switched on, finds a home banner whose tag
 * is a Placement, taps it, and checks both that the VOD detail opens and that the backend recorded
 * the placement's click-tracking URL.
 */
package com.belretra.viettelphone.ui.fragment;

import android.view.View;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** With the Castis promotions on, an ad placement's tap opens its target and is tracked. */
@RunWith(RobolectricTestRunner.class)
public class CastisPromotionJobTest {
    public Started app = new Started();

    /**
     * The outer resource sets the static flag before the app starts and clears it after the app
     * stops, so the app sees the flag at start-up and the value does not carry into other test
     * classes.
     */
    @Rule
    public RuleChain chain = RuleChain.outerRule(new ExternalResource() {
        @Override
        protected void before() {
            WindmillConfiguration.isUseCastisPromotion = true;
        }

        @Override
        protected void after() {
            WindmillConfiguration.isUseCastisPromotion = false;
        }
    }).around(app);

    @Test
    public void placementTapOpensItsContentAndSendsItsClickTracking() {
        BrowsingJobsTest.stayGuest(app);
        View banner = null;
        // The loop keeps overwriting, so the last shown banner with a Placement tag is used.
        for (View v : BrowsingJobsTest.shown(app, "posterBanner")) {
            banner = v.getTag() instanceof Placement ? v : banner;
        }
        assertNotNull(app.phone.screen(), banner);
        banner.performClick();
        app.phone.settle(8000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Mùa hè rực rỡ  #txtVodName"));
        assertTrue(app.backend.trackedUrls().toString(),
                app.backend.trackedUrls().toString().contains("track/click?ad=phone.home_top.1"));
    }
}
