package com.belretra.viettelphone.ui.activity;

import android.support.v7.media.MediaRouter;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelphone.start.Started;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {
    @Rule
    public Started app = new Started();

    @After
    public void stopCasting() {
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    /** Signs in and waits for the backend's answer, which comes off the main looper. */
    static void signIn(Started app) {
        app.signIn();
        long end = System.currentTimeMillis() + 30000;
        while (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1 && System.currentTimeMillis() < end) {
            app.phone.settle(200);
        }
        app.phone.settle(5000);
    }

    private CastSession session() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().getCurrentCastSession();
    }

    @Test
    public void theCastButtonListsTheChromecastAndChoosingItStartsASessionThatStopCastingEnds() {
        signIn(app);
        assertTrue(app.phone.tap("media_route_button"));
        app.phone.settle(5000);
        String chooser = app.phone.screen();
        assertTrue(chooser, app.phone.tap("Chromecast"));
        app.phone.settle(5000);
        assertNotNull(session());
        assertTrue(ChromeCastManager.getInstance().isChromeCastState());

        assertTrue(app.phone.tap("media_route_button"));
        app.phone.settle(5000);
        assertTrue(app.phone.screen(), app.phone.tap("btnStopCasting"));
        app.phone.settle(5000);
        assertNull(session());
        assertFalse(ChromeCastManager.getInstance().isChromeCastState());
    }
}
