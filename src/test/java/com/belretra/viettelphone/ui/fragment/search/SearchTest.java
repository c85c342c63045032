/*
 * Drives search against the backend's own search. Typed text lists suggestions, imvSearch or a top
 * keyword opens the hits page, and back returns to the typed query. Other tests cover recent
 * keywords for a signed-in user, a keyword with no hits, a trailing space, hits that answer while
 * the activity is stopped, and a search closed before it answers. search opens the search page and
 * types without submitting.
 */
package com.belretra.viettelphone.ui.fragment.search;

import android.os.Looper;

import java.util.List;

import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: suggestions, results, recent and top keywords against the backend's own search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public Started app = new Started();

    private void search(String keyword) {
        app.phone.tap("btnSearch");
        app.phone.settle(5000);
        app.phone.type("fetSearch", keyword);
        app.phone.settle(5000);
    }

    @Test
    public void typingSuggestsAndTheSearchButtonShowsTheHitsAndBackReturnsToSuggestions() {
        search("Biển");
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Biển xanh  #txtSearch"));
        app.phone.tap("imvSearch");
        app.phone.settle(8000);
        screen = app.phone.screen();
        assertTrue(screen, screen.contains("\"Biển\"  #txtWord"));
        app.phone.back();
        app.phone.settle(5000);
        screen = app.phone.screen();
        // No txtWord and a visible fetSearch mean the hits page closed and the search field is
        // back.
        assertFalse(screen, screen.contains("#txtWord"));
        assertTrue(screen, screen.contains("#fetSearch"));

        // Back from a second search's hits returns to the suggestions too, not to the closed hits.
        app.phone.type("fetSearch", "mèo");
        app.phone.tap("imvSearch");
        app.phone.settle(8000);
        app.phone.back();
        app.phone.settle(5000);
        screen = app.phone.screen();
        assertFalse(screen, screen.contains("#txtWord"));
        assertTrue(screen, screen.contains("#fetSearch"));
    }

    @Test
    public void aKeywordWithNoHitsShowsTheEmptyMessageAndNoResults() {
        search("zzqx");
        app.phone.tap("imvSearch");
        app.phone.settle(8000);
        String screen = app.phone.screen();
        // No hits page opens; the only sign of the empty result is a toast whose text contains No.
        assertFalse(screen, screen.contains("#txtWord"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("No"));
    }

    @Test
    public void aTopKeywordRunsItsSearch() {
        app.phone.tap("btnSearch");
        app.phone.settle(5000);
        // Tapping a top keyword, without typing anything, submits it as the search.
        app.phone.tap("Hoạt hình");
        app.phone.settle(8000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("\"Hoạt hình\"  #txtWord"));
    }

    @Test
    public void recentKeywordsAreListedAndDeletedOnTheServerAndScreen() {
        app.signIn();
        search("Biển");
        app.phone.tap("imvSearch");
        app.phone.settle(8000);
        // After this tap the screen shows Recent searches listing Biển; the second imvDelete below
        // drops that history.
        app.phone.tap("imvDelete");
        app.phone.settle(5000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Recent searches"));
        assertTrue(screen, screen.contains("Biển  #txtSearch"));
        app.phone.tap("imvDelete");
        // The recent page closes once the server has dropped the history.
        for (int i = 0; i < 15 && app.phone.screen().contains("Recent searches"); i++) {
            app.phone.settle(1000);
        }
        app.phone.tap("imvClose");
        app.phone.settle(5000);
        app.phone.tap("btnSearch");
        app.phone.settle(5000);
        screen = app.phone.screen();
        // Reopening search no longer shows the recent page, so the history is gone beyond the
        // closed screen.
        assertFalse(screen, screen.contains("Recent searches"));
    }

    @Test
    public void hitsThatArriveWhileTheAppIsAwayShowOnReturn() {
        app.phone.tap("btnSearch");
        app.phone.settle(5000);
        app.phone.tap("Hoạt hình");
        // The user leaves the app as soon as the hits screen shows, before its search answers.
        for (int i = 0; i < 50 && app.phone.find("txtWord") == null; i++) {
            // Runs main-looper tasks one at a time, at most fifty, instead of settling, which
            // could also run the search's answer.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Reads the phone helper's private stack field by reflection; its last controller is taken
        // as the shown activity.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(app.phone, "stack");
        ActivityController<?> shown = stack.get(stack.size() - 1);
        // Pause and stop send the activity to the background, and the wait lets the search answer
        // arrive while it is stopped; restart and resume then bring it back.
        shown.pause().stop();
        app.phone.settle(5000);
        shown.restart().resume();
        app.phone.settle(5000);
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Hoạt hình buổi chiều  #program_title"));
    }

    @Test
    public void aQueryWithATrailingSpaceStillListsItsSuggestion() {
        // The suggestion must still show for the query with its trailing space kept as typed.
        search("Biển xanh ");
        String screen = app.phone.screen();
        assertTrue(screen, screen.contains("Biển xanh  #txtSearch"));
    }

    @Test
    public void closingTheSearchBeforeItsCheckAnswersLeavesHome() {
        search("Biển");
        app.phone.tap("imvSearch");
        // There is no wait between the two taps, so imvClose runs before the submitted search has
        // answered.
        app.phone.tap("imvClose");
        app.phone.settle(8000);
        String screen = app.phone.screen();
        // Neither the search field nor the hits page remains after the late answer.
        assertFalse(screen, screen.contains("#fetSearch"));
        assertFalse(screen, screen.contains("#txtWord"));
    }
}
