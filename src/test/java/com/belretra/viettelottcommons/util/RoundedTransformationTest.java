/*
 * Checks that RoundedTransformation crops an 800x400 bitmap to the width-to-height ratio given to
 * its constructor, keeping whichever side already fits.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedTransformationTest {

    @Test
    public void pictureIsCroppedToTheAskedShape() {
        RoundedTransformation wide = new RoundedTransformation(667, 158);
        Bitmap out = wide.transform(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        assertEquals(800, out.getWidth());
        // The ratio 667:158 keeps the full width of 800; 800 * 158 / 667 is about 189.5, and the
        // result is 189.
        assertEquals(189, out.getHeight());
        Bitmap tall = new RoundedTransformation(1, 2).transform(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        // The ratio 1:2 keeps the full height of 400, and the width becomes 400 * 1 / 2 = 200.
        assertEquals(200, tall.getWidth());
        assertEquals(400, tall.getHeight());
    }
}
