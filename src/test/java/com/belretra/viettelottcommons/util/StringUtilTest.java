/*
 * Checks which sale codes StringUtil.isValidateSaleCode accepts.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void saleCodeHoldsOnlyLettersAndDigits() {
        assertTrue(StringUtil.isValidateSaleCode("ABC123"));
        // An empty code passes, so emptiness has to be rejected elsewhere if it matters.
        assertTrue(StringUtil.isValidateSaleCode(""));
        assertFalse(StringUtil.isValidateSaleCode("ABC 123"));
        assertFalse(StringUtil.isValidateSaleCode("50%OFF"));
        // A null code returns false rather than throwing.
        assertFalse(StringUtil.isValidateSaleCode(null));
    }
}
