/*
 * Robolectric tests that walk the started app's browse screens with the Started rule's phone
 * helper: it taps by text or id, advances the clock with settle, and dumps the screen as text
 * lines of the form "text  #id". Each test first dismisses the guest sign-in dialog, then checks
 * which fragment sits in the content frame and what the dump, view tags or grid adapter hold. The
 * static helpers stayGuest and shown are also called from the promotion tests in this package.
 */
package com.belretra.viettelphone.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home, sub-menu and leaf-menu jobs, driven from the started app as a user would. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest {
    @Rule
    public Started app = new Started();

    /**
     * Reads the content frame through the support fragment manager; the cast assumes the started
     * activity is a NavigationActivity.
     */
    private Fragment content() {
        return ((NavigationActivity) app.phone.activity()).getSupportFragmentManager()
                .findFragmentById(com.belretra.viettelphone.R.id.contentsFrame);
    }

    /** Dismisses the sign-in dialog home shows a guest, once it is up. */
    static void stayGuest(Started app) {
        // Polls at most ten times, settling 2000 each, so about 20 seconds of app time; the loop
        // ends whether or not the cancel button appeared, and the tap below is attempted either
        // way.
        for (int i = 0; i < 10 && app.phone.find("btnCancel") == null; i++) {
            app.phone.settle(2000);
        }
        app.phone.tap("btnCancel");
        // The longer settle lets home finish loading before the caller inspects it.
        app.phone.settle(5000);
    }

    /** The shown views of the activity's window with that id, top to bottom. */
    static List<View> shown(Started app, String id) {
        List<View> found = new ArrayList<>();
        // The string id is turned into a resource id of the app's package, and the search starts
        // at the window's decor view, so results come in depth-first tree order.
        collect(app.phone.activity().getWindow().getDecorView(),
                app.phone.activity().getResources().getIdentifier(id, "id", app.phone.activity().getPackageName()), found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        // isShown is false when this view or any ancestor is not visible, so returning here also
        // skips the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Only adapter items that are Vod are counted, so any other kind of entry in the adapter does
     * not change the number.
     */
    private static int vods(GridView grid) {
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            n += grid.getAdapter().getItem(i) instanceof Vod ? 1 : 0;
        }
        return n;
    }

    private String firstTitle(GridView grid) {
        // Assumes item 0 is a Vod and reads its Vietnamese title.
        return ((Vod) grid.getAdapter().getItem(0)).getProgram().getTitle("vi");
    }

    @Test
    public void homeShowsPromotionsChannelsAndCategoryRowsWithTheirVods() {
        stayGuest(app);
        String screen = app.phone.screen();
        assertTrue(screen, content() instanceof HomeFragment);
        assertTrue(screen, screen.contains("#posterBanner"));
        // (?s) lets the dots cross newlines; the pattern needs a non-space character then two
        // spaces before #txtChannelTitle, so a channel title with empty text does not match.
        assertTrue(screen, screen.matches("(?s).*\\S  #txtChannelTitle.*"));
        assertTrue(screen, screen.contains("Phim Việt  #title"));
        // A non-null tag on the VOD list means it was bound to data.
        assertTrue(app.phone.find("id_vodList").getTag() != null);
    }

    @Test
    public void subMenuShowsEachChildMenuAsARowOfPrograms() {
        stayGuest(app);
        app.phone.tap("PHIM");
        app.phone.settle(8000);
        String screen = app.phone.screen();
        assertTrue(screen, content() instanceof SubMenuFragment);
        assertTrue(screen, screen.contains("Phim Việt  #title"));
        assertTrue(screen, screen.contains("Phim nước ngoài  #title"));
        // Unlike home, the sub-menu's first VOD list must carry a Vod itself as its tag.
        assertTrue(app.phone.find("id_vodList").getTag() instanceof Vod);
    }

    @Test
    public void categoryGridSortsAndLoadsTheNextPageOnScroll() {
        stayGuest(app);
        app.phone.tap("PHIM");
        app.phone.settle(8000);
        // The "more" of the sub-menu's first row, Phim Việt.
        app.phone.tap("btnMore");
        app.phone.settle(8000);
        assertTrue(content() instanceof LeafMenuFragment);
        GridView grid = (GridView) app.phone.find("contentsGridView");
        // A page of 20 of the category's 21.
        assertEquals(20, vods(grid));
        // At most six swipes, stopping as soon as the 21st item has loaded.
        for (int i = 0; i < 6 && vods(grid) < 21; i++) {
            app.phone.scroll("contentsGridView");
            app.phone.settle(3000);
        }
        assertEquals(21, vods(grid));
        // All 21 are there: a further swipe asks for nothing more.
        app.phone.scroll("contentsGridView");
        app.phone.settle(3000);
        assertEquals(21, vods(grid));

        ((Spinner) app.phone.find("spinner")).setSelection(2);
        app.phone.settle(8000);
        // The grid is looked up again after the sort change; spinner position 2 must put "Biển
        // xanh" first and position 1 "Mùa hè rực rỡ".
        assertEquals("Biển xanh", firstTitle((GridView) app.phone.find("contentsGridView")));
        ((Spinner) app.phone.find("spinner")).setSelection(1);
        app.phone.settle(8000);
        assertEquals("Mùa hè rực rỡ", firstTitle((GridView) app.phone.find("contentsGridView")));
    }
}
