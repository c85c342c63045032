/*
 * Checks that PictureAPI builds picture URLs on WindmillConfiguration.serverUrl. The tests
 * overwrite that static field and restore it in tearDown.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belretra.viettelottcommons.WindmillConfiguration;

import org.junit.After;
import org.junit.Test;

/** Picture addresses are built on the configured backend address. */
public class PictureUrlTest {

    /**
     * Captured when the test instance is built, before any test changes the field. JUnit builds a
     * fresh instance for each test method.
     */
    private final String saved = WindmillConfiguration.serverUrl;

    @After
    public void tearDown() {
        WindmillConfiguration.serverUrl = saved;
    }

    @Test
    public void picturesAreAskedFromTheConfiguredServer() {
        WindmillConfiguration.serverUrl = "http://127.0.0.1:4321";
        // Each URL is the server URL plus /api1/contents/pictures/<id>, followed by a type query
        // of banner, original or icon.
        assertEquals("http://127.0.0.1:4321/api1/contents/pictures/C1?type=banner", PictureAPI.getInstance().getBanner("C1"));
        assertEquals("http://127.0.0.1:4321/api1/contents/pictures/C1?type=original", PictureAPI.getInstance().getPictureUrl("C1"));
        assertEquals("http://127.0.0.1:4321/api1/contents/pictures/M1?type=icon", PictureAPI.getInstance().getMenuIcon("M1"));
    }

    @Test
    public void noServerGivesNoBaseUrl() {
        WindmillConfiguration.serverUrl = null;
        // With no server URL set, there is no base URL to build on, so getBaseUrl returns null.
        assertNull(WindmillConfiguration.getBaseUrl());
    }
}
