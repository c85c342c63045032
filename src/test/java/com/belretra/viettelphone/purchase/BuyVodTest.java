/*
 * Drives a signed-in user through buying a paid VOD: open its poster, try to watch, buy, pick the
 * rental and confirm twice. It then checks the purchase prompt, the offered prices, the rental
 * terms, billing's failure message and that nothing plays.
 */
package com.belretra.viettelphone.purchase;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying a paid VOD from its detail screen: its products and prices, then billing's answer. */
@RunWith(RobolectricTestRunner.class)
public class BuyVodTest {
    @Rule
    public Started app = new Started();

    /**
     * Fails the test when nothing on screen matches, then settles up to 10 s and returns the
     * screen text for the checks.
     */
    private String step(String tap) {
        assertTrue(tap, app.phone.tap(tap));
        app.phone.settle(10000);
        return app.phone.screen();
    }

    @Test
    public void theRentalIsOfferedAtItsPriceAndUnpaidBillingKeepsTheVodLocked() {
        AltiPlayer.release();
        app.signIn();
        // Matches a poster by its programme id, which its screen line starts with.
        step("p1002");
        String screen = step("Watch now");
        assertTrue(screen, screen.contains("You need to purchase this content to watch it."));
        screen = step("Buy");
        assertTrue(screen, screen.contains("Gói cơ bản - 50.000 VND") && screen.contains("Thuê lẻ - 20.000 VND"));
        step("Thuê lẻ - 20.000 VND");
        screen = step("btnConfirm");
        // Screen lines end with two spaces, "#" and the view's id name, so this pins each value to
        // its own field.
        assertTrue(screen, screen.contains("2 day(s)  #txtPeriod") && screen.contains("20.000 VND  #txtPrice"));
        screen = step("btnConfirm");
        assertTrue(screen, screen.contains("the payment was not completed"));
        assertFalse(AltiPlayer.isPlaying());
    }
}
