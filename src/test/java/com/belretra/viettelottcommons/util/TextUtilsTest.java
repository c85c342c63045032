/*
 * Checks TextUtils.getNumberString for float, long and double amounts.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilsTest {

    @Test
    public void amountsAreGroupedByThousandsWithoutDecimals() {
        // Thousands are separated by dots.
        assertEquals("10.000", TextUtils.getNumberString(10000f));
        assertEquals("1.234.567", TextUtils.getNumberString(1234567L));
        // 99.6 rounds up to 100 rather than being cut to 99.
        assertEquals("100", TextUtils.getNumberString(99.6));
    }
}
