/*
 * Signs in before each test, then opens Settings or the charge setting by calling
 * NavigationActivity methods directly instead of tapping through the menu. Version is checked
 * through its displayed version text and the store intent its update button starts. Promotion code
 * is checked by refusing a code with a hyphen and keeping a padded one once trimmed. The payment
 * account choice is checked through the value stored in HandheldAuthorization.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.content.Intent;
import android.widget.Checkable;
import android.widget.TextView;

import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings rows Version and Promotion code, and the payment account (phone or wallet). */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {
    @Rule
    public Started app = new Started();

    @Before
    public void signIn() {
        // At most five 5-second settles, stopping as soon as the field appears; unlike await
        // elsewhere, it does not assert when the field never shows.
        for (int i = 0; i < 5 && app.phone.find("edtUserId") == null; i++) {
            app.phone.settle(5000);
        }
        app.signIn();
    }

    private void openSettings() {
        ((NavigationActivity) app.phone.activity()).onSettingClick(null);
        app.phone.settle(8000);
    }

    @Test
    public void versionShowsTheInstalledOneAndUpdateOpensTheStore() {
        openSettings();
        app.phone.tap("Version");
        app.phone.settle(5000);
        assertEquals("1.0.0", ((TextView) app.phone.find("currentVersionTxt")).getText().toString());
        // The device id shows only after five quick taps on the logo.
        assertNull(app.phone.find("deviceUUID"));
        app.phone.tap("btnUpdate");
        // Robolectric records started activities instead of launching them; the next one recorded
        // is the intent the update button fired.
        Intent store = shadowOf(app.phone.activity()).getNextStartedActivity();
        // The store link is built from the running package name, so the check holds under any
        // application id.
        assertEquals("market://details?id=" + app.phone.activity().getPackageName(), store.getDataString());
    }

    @Test
    public void aPromotionCodeIsKeptAndOneWithOtherSignsRefused() {
        openSettings();
        app.phone.tap("Promotion code");
        app.phone.settle(5000);
        // The hyphen makes the code invalid, which brings up an error dialog with an OK button.
        app.phone.type("edtSaleCode", "AB-12");
        app.phone.tap("done_button");
        app.phone.settle(5000);
        assertTrue(app.phone.screen(), app.phone.find("The promotion code is not valid.") != null);
        app.phone.tap("OK");
        app.phone.settle(3000);
        // The surrounding spaces are dropped before the code is kept, so the detail row shows
        // SALE2027 without them.
        app.phone.type("edtSaleCode", " SALE2027 ");
        app.phone.tap("done_button");
        app.phone.settle(5000);
        assertEquals("SALE2027", ((TextView) app.phone.find("txtSaleCodeDetail")).getText().toString());
    }

    @Test
    public void thePaymentAccountSwitchesToTheWallet() {
        // As the wallet's Payment account row does (the row hidden in Settings).
        ((NavigationActivity) app.phone.activity()).goToSettingChargeFragment();
        app.phone.settle(8000);
        app.phone.tap("layoutChargeVWallet");
        app.phone.settle(5000);
        assertTrue(((Checkable) app.phone.find("checkIdVWallet")).isChecked());
        // Choosing the wallet stores 1 under CHARGE_ACCOUNT, which shows the choice was saved and
        // not only ticked on screen.
        assertEquals(1, HandheldAuthorization.getInstance().getInt("CHARGE_ACCOUNT"));
    }
}
