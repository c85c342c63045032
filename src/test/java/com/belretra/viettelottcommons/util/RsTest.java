/*
 * Checks that Rs.getFont falls back to the platform default typeface for a font it cannot load.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RsTest {

    @Test
    public void missingFontFallsBackToTheDefault() {
        Rs.init(RuntimeEnvironment.getApplication());
        // assertSame requires the shared Typeface.DEFAULT instance itself, not merely an equal
        // typeface.
        assertSame(Typeface.DEFAULT, Rs.getFont("NoSuchFont.ttf"));
    }
}
