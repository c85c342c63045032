/*
 * Checks that WindmillConfiguration.init fills the static language, screen size, promotion height
 * and device id, and that a second init with a language code switches LANGUAGE while bringing back
 * the same device id after the static field was cleared.
 */
package com.belretra.viettelottcommons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindmillConfigurationTest {

    @Test
    public void initReadsTheScreenAndKeepsOneDeviceId() {
        Context context = RuntimeEnvironment.getApplication();
        // A null language argument leaves LANGUAGE at LANGUAGE_VIE, as the next assertions expect.
        WindmillConfiguration.init(context, null);
        String deviceId = WindmillConfiguration.deviceId;
        assertNotNull(deviceId);
        assertEquals(WindmillConfiguration.LANGUAGE_VIE, WindmillConfiguration.LANGUAGE);
        assertTrue(WindmillConfiguration.scrWidth > 0);
        assertTrue(WindmillConfiguration.scrWidth <= WindmillConfiguration.scrHeight);
        // Integer arithmetic, so the value is truncated: a width of 320 gives 320 * 158 = 50560,
        // and 50560 / 667 = 75.
        assertEquals(WindmillConfiguration.scrWidth * 158 / 667, WindmillConfiguration.promotionHeight);

        // Clearing only the static field shows that init restores the same id rather than making a
        // fresh one.
        WindmillConfiguration.deviceId = null;
        WindmillConfiguration.init(context, "en");
        assertEquals(deviceId, WindmillConfiguration.deviceId);
        assertEquals("en", WindmillConfiguration.LANGUAGE);
        // LANGUAGE is static and outlives this test, so it is put back for later tests.
        WindmillConfiguration.LANGUAGE = WindmillConfiguration.LANGUAGE_VIE;
    }
}
