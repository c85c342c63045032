package com.belretra.viettelphone.ui.activity;

import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public Started app = new Started();

    @Test
    public void startupReachesHomeWithTheBackendsMenusAndChannels() {
        assertTrue(app.phone.activity() instanceof NavigationActivity);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("TRANG CHỦ"));
        // The on-air row: one channel number a channel of the stand-in's list.
        assertTrue(screen, screen.contains("1  #numberChannel") && screen.contains("3  #numberChannel"));
    }
}
