package com.belretra.viettelphone.ui.fragment.rcu;

import android.widget.TextView;

import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The remote: pairing by code opens it; its pads, keypad and touch pad reach the paired box. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobTest {
    @Rule
    public Started app = new Started();

    /** Waits for a view the app shows after its background requests. */
    private void await(String id) {
        for (int i = 0; i < 40 && app.phone.find(id) == null; i++) {
            app.phone.settle(500);
        }
        assertNotNull(app.phone.screen(), app.phone.find(id));
    }

    private List<String> awaitEvents(int count) {
        for (int i = 0; i < 40 && app.box.events().size() < count; i++) {
            app.phone.settle(200);
        }
        return app.box.events();
    }

    @Test
    public void pairingOpensTheRemoteWhosePagesReachTheBox() {
        await("edtUserId");
        app.signIn();
        app.phone.tap("btnRemote");
        await("code");
        app.phone.type("code", "432100");
        await("control_up_button");
        assertTrue(awaitEvents(1).get(0).startsWith("register "));

        app.phone.tap("control_up_button");
        awaitEvents(2);
        // The number pad's 5: the home screen under the remote lists channel 5 first.
        app.phone.tap("5#2");
        awaitEvents(3);
        // The tabs switch to the keypad and then to the touch pad.
        app.phone.tap("icon_tab#3");
        await("input");
        app.phone.type("input", "phim hay");
        app.phone.enter("input");
        awaitEvents(4);
        assertEquals("", ((TextView) app.phone.find("input")).getText().toString());
        app.phone.tap("icon_tab#4");
        await("touchpad_view");
        app.phone.touch("touchpad_view", "left");
        awaitEvents(5);
        app.phone.touch("touchpad_view", "");
        assertEquals(Arrays.asList("key 38", "key 53", "text phim hay", "key 37", "key 10"),
                awaitEvents(6).subList(1, 6));
    }

    @Test
    public void aBoxThatCannotBeReachedShowsItsErrorWithTheBoxAddress() {
        await("edtUserId");
        app.signIn();
        app.phone.tap("btnRemote");
        await("code");
        app.box.stop();
        app.phone.type("code", "432100");
        for (int i = 0; i < 40 && !app.phone.screen().contains("Cannot connect"); i++) {
            app.phone.settle(500);
        }
        assertTrue(app.phone.screen(), app.phone.screen().contains("Cannot connect to the set-top box at 127.0.0.1."));
    }
}
