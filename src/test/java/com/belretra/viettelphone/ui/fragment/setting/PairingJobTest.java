/*
 * Signs in, opens code entry from either the remote button or the Settings TV switch, and types
 * codes, then checks pairing state and the paired box's name on the HandheldAuthorization
 * singleton. The app answers asynchronously, so the tests poll: await waits for a view, and the
 * other loops wait for text or state, settling 500 ms each round. Each accepted code yields a
 * different box name. The last test starts already paired through the rule's pair() and unpairs
 * from the TV connection screen.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.widget.Checkable;
import android.widget.TextView;

import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Pairing with the set-top box by the code it shows: a wrong code is refused on the page. */
@RunWith(RobolectricTestRunner.class)
public class PairingJobTest {
    @Rule
    public Started app = new Started();

    /**
     * Looks for the view up to 40 times with a 500 ms settle between looks, so at most 20 seconds
     * of app time; if the view is still missing, the assertion fails with the screen dump as its
     * message.
     */
    private void await(String id) {
        for (int i = 0; i < 40 && app.phone.find(id) == null; i++) {
            app.phone.settle(500);
        }
        assertNotNull(app.phone.screen(), app.phone.find(id));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOnePairs() {
        // Waits until the sign-in field is shown before signing in.
        await("edtUserId");
        app.signIn();
        app.phone.tap("btnRemote");
        await("code");
        app.phone.type("code", "999999");
        // Waits at most 20 × 500 ms for the refusal text to appear anywhere on screen.
        for (int i = 0; i < 20 && app.phone.screen().indexOf("incorrect") < 0; i++) {
            app.phone.settle(500);
        }
        TextView code = (TextView) app.phone.find("code");
        // A refused code clears the field and shows the message as its hint, so the same field
        // takes the next try.
        assertEquals("", code.getText().toString());
        assertTrue(app.phone.screen(), code.getHint().toString().contains("incorrect"));
        assertFalse(HandheldAuthorization.getInstance().isPairing());

        // The right code typed into the same field pairs with no further tap; the close button
        // appearing marks success.
        app.phone.type("code", "432100");
        await("close_button");
        assertTrue(HandheldAuthorization.getInstance().isPairing());
        assertEquals("TV phòng khách", HandheldAuthorization.getInstance().getPairedSTBName());
    }

    @Test
    public void theSettingsTvRowPairsWithTheCodeAndUnpairs() {
        await("edtUserId");
        app.signIn();
        app.phone.tap("btnMenu");
        app.phone.settle(2000);
        app.phone.tap("Settings");
        await("icon_switch3");
        app.phone.tap("icon_switch3");
        await("code");
        app.phone.type("code", "876500");
        // Polls the singleton instead of the screen, for up to ten seconds, because success here
        // shows up as state.
        for (int i = 0; i < 20 && !HandheldAuthorization.getInstance().isPairing(); i++) {
            app.phone.settle(500);
        }
        assertEquals("TV phòng ngủ", HandheldAuthorization.getInstance().getPairedSTBName());

        // The switch must be back on screen before the second tap turns pairing off.
        await("icon_switch3");
        app.phone.tap("icon_switch3");
        for (int i = 0; i < 20 && HandheldAuthorization.getInstance().isPairing(); i++) {
            app.phone.settle(500);
        }
        assertFalse(HandheldAuthorization.getInstance().isPairing());
        // The switch's checked state must also follow the unpairing, not only the singleton.
        assertFalse(((Checkable) app.phone.find("icon_switch3")).isChecked());
    }

    /** The TV connection screen's switch unpairs, and then shows the box as off. */
    @Test
    public void theTvConnectionSwitchUnpairsAndShowsIt() {
        // Starts paired, with the pairing dialog's close button showing; the next tap dismisses
        // it.
        app.pair();
        app.phone.tap("close_button");
        app.phone.settle(2000);
        app.phone.tap("btnMenu");
        app.phone.settle(2000);
        app.phone.scroll("menuList");
        app.phone.scroll("menuList");
        app.phone.tap("KẾT NỐI TV");
        await("connectionSwitch");
        app.phone.tap("connectionSwitch");
        app.phone.settle(3000);
        assertFalse(HandheldAuthorization.getInstance().isPairing());
        assertFalse(((Checkable) app.phone.find("connectionSwitch")).isChecked());
    }
}
