/*
 * Checks Util.isLatestVersion against the installed app version, 1.0.0. It returns true when the
 * server's version is not newer than the installed one, and when the server gives no version at
 * all.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up update check against the installed version 1.0.0 (AndroidManifest.xml). */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sameOrOlderServerVersionIsLatest() {
        assertTrue(Util.isLatestVersion(context, "1.0.0"));
        // "1.0", with fewer parts, is not treated as newer than 1.0.0.
        assertTrue(Util.isLatestVersion(context, "1.0"));
        // 0.9.10 is older because its first part, 0, is below 1.
        assertTrue(Util.isLatestVersion(context, "0.9.10"));
    }

    @Test
    public void newerServerVersionComparesPartsAsNumbers() {
        assertFalse(Util.isLatestVersion(context, "1.0.1"));
        assertFalse(Util.isLatestVersion(context, "1.0.0.1"));
        // 1.10 is newer because its second part, 10, is above 0.
        assertFalse(Util.isLatestVersion(context, "1.10"));
    }

    @Test
    public void missingServerVersionDoesNotBlockTheStart() {
        // A null or empty server version counts as latest, so start-up goes ahead.
        assertTrue(Util.isLatestVersion(context, null));
        assertTrue(Util.isLatestVersion(context, ""));
    }
}
