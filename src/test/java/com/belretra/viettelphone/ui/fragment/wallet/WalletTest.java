/*
 * Signs in, opens the wallet through the drawer's Wallet view, and covers top-up by phone with a
 * one-time code, top-up by scratch card, the payment account row and buying a package. After each
 * request the test reads the code from the test backend with lastOtp, so it can type exactly the
 * code that was sent, or build a wrong one that surely differs from it. Amounts show a dot every
 * three digits, so 10.000 is ten thousand. The balances follow from a starting balance of 20.000:
 * a 10.000 top-up gives 30.000, and a 50.000 card gives 70.000.
 */
package com.belretra.viettelphone.ui.fragment.wallet;

import android.widget.TextView;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.start.Started;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wallet from the drawer: top-up by phone with its one-time code, its history, and buying a package. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule
    public Started app = new Started();

    @Before
    public void signIn() {
        // At most five 5-second settles, stopping as soon as the sign-in field is shown.
        for (int i = 0; i < 5 && app.phone.find("edtUserId") == null; i++) {
            app.phone.settle(5000);
        }
        app.signIn();
        // The drawer's Wallet row (the drawer slides in by animation, which the host does not draw)
        app.phone.activity().findViewById(R.id.wallet).performClick();
        app.phone.settle(8000);
    }

    /**
     * Types the code and confirms; the caller reads the result page from the screen dump.
     */
    private void topUp(String otp) {
        app.phone.type("edtOtp", otp);
        app.phone.tap("btnConfirm");
        app.phone.settle(8000);
    }

    /**
     * Requests a 10000 top-up to the signed-in user's own number, then returns the last code the
     * test backend issued for that number.
     */
    private String requestCode() {
        app.phone.tap("Top up with mobile account");
        app.phone.settle(8000);
        app.phone.type("edtPhone", Started.USER);
        app.phone.type("edtAmount", "10000");
        app.phone.tap("btnGetOtp");
        app.phone.settle(8000);
        return app.backend.lastOtp(Started.USER);
    }

    @Test
    public void topUpByPhoneWithTheSentCodeRaisesTheBalance() {
        String otp = requestCode();
        topUp(otp);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Amount: 10.000"));
        // The payment history's top-up tab lists it, with the balance that follows.
        app.phone.tap("OK");
        app.phone.settle(5000);
        app.phone.tap("Payment history");
        app.phone.settle(8000);
        app.phone.tap("Top-up history");
        app.phone.settle(8000);
        screen = app.phone.screen();
        // The history row names its source by phone number, and 30.000 is the balance after it:
        // 20.000 plus 10.000.
        assertTrue(screen, screen.contains("[Mobile " + Started.USER + "] 10.000") && screen.contains("30.000"));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheBalanceStays() {
        String otp = requestCode();
        // Picks a code certain to differ from the sent one: 000000, or 111111 when 000000 was the
        // code sent.
        topUp(otp.equals("000000") ? "111111" : "000000");
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("wrong one-time password"));
        // The absence of 30.000 shows the balance never rose to 20.000 plus 10.000.
        assertFalse(screen, screen.contains("30.000"));
    }

    @Test
    public void aScratchCardTopsUpAndTheNextTopUpShowsTheNewBalance() {
        app.phone.tap("Top up with scratch card");
        app.phone.settle(8000);
        app.phone.type("edtSerial", "10000000001");
        app.phone.type("edtPin", "123456789012");
        app.phone.tap("btnConfirm");
        app.phone.settle(8000);
        // The result page shows the card's value, 50.000 for this serial and PIN.
        assertTrue(app.phone.screen(), app.phone.screen().contains("Amount: 50.000"));
        app.phone.tap("OK");
        app.phone.settle(5000);
        // A second top-up opens, its header with the balance after the first: 20.000 + 50.000, bonus 5.000.
        app.phone.tap("Top up with mobile account");
        app.phone.settle(8000);
        assertEquals("70.000", ((TextView) app.phone.find("txtVWalletBalance")).getText().toString());
        assertEquals("5.000", ((TextView) app.phone.find("txtVWalletBonus")).getText().toString());
    }

    @Test
    public void thePaymentAccountRowOpensItsSettingAndBackReturnsToTheWallet() {
        app.phone.tap("Payment account");
        app.phone.settle(8000);
        // The setting page's wallet option shows the page opened; back must then return to the
        // wallet page, where txtAccount is shown and the setting is gone.
        assertTrue(app.phone.screen(), app.phone.find("checkIdVWallet") != null);
        app.phone.back();
        app.phone.settle(8000);
        assertTrue(app.phone.screen(), app.phone.find("txtAccount") != null && app.phone.find("checkIdVWallet") == null);
    }

    @Test
    public void billingAnswersUnpaidSoThePackageIsNotOwned() {
        // Tapping the 50.000 amount chooses the package at that price, and confirming sends the
        // purchase; billing answers unpaid, so the screen reports the payment as not completed.
        app.phone.tap("50.000");
        app.phone.settle(8000);
        app.phone.tap("btnConfirm");
        app.phone.settle(8000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("the payment was not completed"));
    }
}
