/*
 * Tests announcements through the drawer: the toolbar badge counts unread ones, opening one and
 * pressing its watch button opens its program and lowers the count, an expired one's watch button
 * only reports expiry. The read list lives in the SHARED_PREFS_ANNOUCE preferences, which the last
 * test seeds directly before adding a new mail to the fake backend.
 */
package com.belretra.viettelphone.ui.fragment.announce;

import android.content.Context;

import com.belretra.viettelottcommons.widget.ObjectSerializer;
import com.belretra.viettelphone.start.Started;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Announcements: the drawer row, the list from the backend, the detail, its watch button and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
    @Rule
    public Started app = new Started();

    private void openNews() {
        app.phone.tap("btnMenu");
        app.phone.settle(3000);
        app.phone.tap("announcement");
        app.phone.settle(5000);
    }

    @Test
    public void anAnnouncementsWatchButtonOpensItsProgramAndItCountsAsRead() {
        String screen = app.phone.screen();
        // The badge starts at 4 unread for the backend's announcements.
        assertTrue(screen, screen.contains("4  #btnAnnounceNumberToolbar"));
        openNews();
        app.phone.tap("Khuyến mãi tháng 12");
        app.phone.settle(5000);
        screen = app.phone.screen();
        assertTrue(screen, screen.contains("Giảm 50% gói cơ bản.  #txtdetail"));
        app.phone.tap("btnWatch");
        app.phone.settle(5000);
        screen = app.phone.screen();
        // The watch button leads to the VOD detail of the announcement's program.
        assertTrue(screen, screen.contains("Biển xanh  #txtVodName"));
        app.phone.back();
        app.phone.settle(3000);
        app.phone.back();
        app.phone.settle(3000);
        // Three backs leave the VOD detail, the announcement detail and the list, returning to the
        // screen with the toolbar badge.
        app.phone.back();
        app.phone.settle(3000);
        screen = app.phone.screen();
        // The opened announcement now counts as read, so the badge drops from 4 to 3.
        assertTrue(screen, screen.contains("3  #btnAnnounceNumberToolbar"));
    }

    @Test
    public void anExpiredAnnouncementsWatchButtonOnlyTellsItExpired() {
        openNews();
        app.phone.tap("Khuyến mãi tháng 10");
        app.phone.settle(5000);
        app.phone.tap("btnWatch");
        app.phone.settle(5000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("expired"));
        // No VOD detail may open for an expired announcement.
        assertFalse(screen, screen.contains("#txtVodName"));
    }

    @Test
    public void theBadgeComesBackForANewAnnouncementOnceAllWereRead() throws Exception {
        // Marks mail0 to mail3 as read by writing the serialized list under TASK_ANNOUCE; commit
        // writes synchronously, so the list is stored before the drawer is opened.
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFS_ANNOUCE", Context.MODE_PRIVATE).edit()
                .putString("TASK_ANNOUCE", ObjectSerializer.serialize(new ArrayList<>(Arrays.asList("mail0", "mail1", "mail2", "mail3"))))
                .commit();
        openNews();
        app.phone.back();
        app.phone.settle(3000);
        String screen = app.phone.screen();
        // With every announcement read the badge is not shown at all.
        assertFalse(screen, screen.contains("#btnAnnounceNumberToolbar"));
        // Adds a new notice, mail9, with a license window, to the fake backend.
        app.backend.addMail(JsonParser.parseString("{\"id\": \"mail9\", \"type\": \"notice\", \"name\": [{\"lang\": \"vi\", \"text\": \"Mới\"}],"
                + " \"license_start\": \"2026-12-01T00:00:00+0700\", \"license_end\": \"2027-01-31T00:00:00+0700\"}").getAsJsonObject());
        openNews();
        app.phone.back();
        app.phone.settle(3000);
        screen = app.phone.screen();
        // Only mail9 is unread, so the badge comes back showing 1.
        assertTrue(screen, screen.contains("1  #btnAnnounceNumberToolbar"));
    }
}
