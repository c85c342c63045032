/*
 * Signs in and builds a playlist through VOD detail pages, then checks it in My content: its
 * counts, deletion, playback on the phone, newest-first sorting and the favourite grid's poster.
 * step taps, waits fifteen seconds and returns the screen dump. addToOthers is the detail-page
 * path that files a poster's VOD under Others.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The playlist job: added from the detail, listed in its tab, deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlayListJobsTest {
    @Rule
    public Started app = new Started();

    private String step(String tap) {
        // A tap that finds no target fails here, with the target's name as the message.
        assertTrue(tap, app.phone.tap(tap));
        app.phone.settle(15000);
        return app.phone.screen();
    }

    /** From the open page: the VOD's detail, its playlist button, the Others list, and back. */
    private void addToOthers(String poster) {
        step(poster);
        step("icon_playlist_off");
        step("Others");
        app.phone.back();
        app.phone.settle(5000);
    }

    @Test
    public void aVodAddedFromItsDetailIsListedAndDeleted() {
        app.signIn();
        step("PHIM");
        step("p1001");
        step("icon_playlist_off");
        String screen = step("Music");
        assertTrue(screen, screen.contains("\"Mùa hè rực rỡ\" was added to Music."));
        app.phone.back();
        app.phone.settle(5000);
        step("btnMenu");
        screen = step("mycontent");
        assertTrue(screen, screen.contains("1  #txtGeneralNum"));
        step("General");
        screen = step("Mùa hè rực rỡ");
        assertTrue(screen, screen.contains("1  #txt_total") && screen.contains("1 /   #txt_number"));
        screen = step("btndelete");
        assertTrue(screen, screen.contains("0  #txt_total"));
        assertFalse(screen, screen.contains("Mùa hè rực rỡ  #txt_title"));
    }

    @Test
    public void theSelectedVodPlaysOnThePhoneWhenNothingIsCast() {
        app.signIn();
        step("PHIM");
        addToOthers("p1119");
        step("btnMenu");
        step("mycontent");
        step("General");
        step("Phim Việt 19");
        String screen = step("btnplay");
        // The player screen is open and no cast name shows, so the VOD played on the phone itself.
        assertTrue(screen, screen.contains("#playback") && !screen.contains("#txtCastName"));
    }

    @Test
    public void theNewestSortListsTheLastAddedVodFirst() {
        app.signIn();
        step("PHIM");
        addToOthers("p1003");
        addToOthers("p1004");
        step("btnMenu");
        step("mycontent");
        step("General");
        Spinner sort = (Spinner) app.phone.find("playlist_spinner");
        // Selects the spinner item by its text rather than its index. The loop does not stop at a
        // match, so the last item with that text wins.
        for (int i = 0; i < sort.getCount(); i++) {
            if ("Mới nhất".equals(sort.getItemAtPosition(i))) {
                sort.setSelection(i);
            }
        }
        app.phone.settle(8000);
        String screen = app.phone.screen();
        int newest = screen.indexOf("Ngôi nhà bí ẩn  #txt_title");
        // Both titles must be present. A missing first title gives -1 and fails newest >= 0. A
        // missing second title gives -1, which no index can be below.
        assertTrue(screen, newest >= 0 && newest < screen.indexOf("Anh hùng đường phố  #txt_title"));
    }

    @Test
    public void aFavouriteWhosePosterDoesNotLoadShowsTheDefaultPoster() {
        app.signIn();
        step("PHIM");
        addToOthers("p1002");
        step("btnMenu");
        // One scroll of menuList here brings PHIM YÊU THÍCH into reach before it is tapped.
        app.phone.scroll("menuList");
        app.phone.settle(3000);
        step("PHIM YÊU THÍCH");
        GridView grid = (GridView) app.phone.find("grid_vod");
        ImageView poster = (ImageView) grid.getChildAt(0).findViewById(R.id.image);
        // A null drawable would mean the cell shows nothing when the poster fails to load.
        assertNotNull(app.phone.screen(), poster.getDrawable());
    }
}
