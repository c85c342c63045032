/*
 * Before each test, signs in, marks the user as having paid for prod.sport on the test backend,
 * and opens the wallet. renewalButton runs the same three taps each time, so the first call stops
 * renewal and a second call resumes it.
 */
package com.belretra.viettelphone.ui.fragment.purchase;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.start.Started;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A subscription bought (test billing): its detail in the wallet, renewal stopped and resumed, the payment history. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    @Rule
    public Started app = new Started();

    @Before
    public void signIn() {
        for (int i = 0; i < 5 && app.phone.find("edtUserId") == null; i++) {
            app.phone.settle(5000);
        }
        app.signIn();
        // The purchase is set on the backend directly, so the wallet opened next already lists the
        // sport package.
        app.backend.setPaid(Started.USER, "prod.sport");
        app.phone.activity().findViewById(R.id.wallet).performClick();
        app.phone.settle(8000);
    }

    private void renewalButton() {
        app.phone.tap("Gói thể thao");
        app.phone.settle(5000);
        app.phone.tap("btnCancelSubscription");
        app.phone.settle(5000);
        app.phone.tap("btnConfirm");
        app.phone.settle(8000);
    }

    @Test
    public void renewalStopsAndResumesFromTheWallet() {
        assertTrue(app.phone.screen(), app.phone.find("Cancel subscription") != null);
        renewalButton();
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Subscribe again") && !screen.contains("Renews on"));
        // The same taps now resume renewal, which brings back Renews on and the cancel label.
        renewalButton();
        screen = app.phone.screen();
        assertTrue(screen, screen.contains("Cancel subscription") && screen.contains("Renews on"));
    }

    @Test
    public void paymentHistoryListsThePurchasesWithTheirDetail() {
        // A single VOD purchase is added so the history also has an entry under VOD purchases.
        app.backend.setPaid(Started.USER, "prod.single.p1003");
        app.phone.tap("Payment history");
        app.phone.settle(8000);
        app.phone.tap("Gói thể thao");
        app.phone.settle(5000);
        // The subscription's detail, opened from the history, offers Stop renewal.
        assertTrue(app.phone.screen(), app.phone.find("Stop renewal") != null);
        app.phone.back();
        app.phone.settle(3000);
        app.phone.tap("VOD purchases");
        app.phone.settle(8000);
        app.phone.tap("Thuê lẻ");
        app.phone.settle(8000);
        // The rental's detail: bought for 2 days.
        assertTrue(app.phone.screen(), app.phone.find("btnMoreDetail") != null && app.phone.find("txtExpireDate") != null);
    }
}
