package com.belretra.viettelphone.ui.fragment.rcu;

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

/** The remote: pairing by code opens it, and its pads reach the paired box. */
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
    public void pairingOpensTheRemoteWhosePadsReachTheBox() {
        await("edtUserId");
        app.signIn();
        app.phone.tap("btnRemote");
        await("code");
        app.phone.type("code", "432100");
        await("control_up_button");
        assertTrue(awaitEvents(1).get(0).startsWith("register "));

        app.phone.tap("control_up_button");
        awaitEvents(2);
        app.phone.tap("5");
        awaitEvents(3);
        assertEquals(Arrays.asList("key 38", "key 53"), awaitEvents(3).subList(1, 3));
    }
}
