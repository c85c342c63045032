/*
 * Checks how EntryPathLogImpl joins its logged entry, sub-path and related-content mark into the
 * purchase menu string.
 */
package com.belretra.viettelottcommons.def.entry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EntryPathLogImplTest {

    @Test
    public void purchaseMenuStringJoinsTheSetPartsAndMarksRelatedContent() {
        EntryPathLogImpl log = new EntryPathLogImpl();
        log.updateLog("facebook", null);
        log.setSubPath("VC_OTT");
        assertEquals("facebook/VC_OTT", log.getPurchaseMenuString());
        // A second updateLog replaces the earlier entry; its non-null second argument becomes its
        // own segment, placed before the sub-path.
        log.updateLog("promo.banner", "P1");
        log.setRelateContentMode(true);
        assertEquals("promo.banner/P1/VC_OTT/related", log.getPurchaseMenuString());
    }
}
