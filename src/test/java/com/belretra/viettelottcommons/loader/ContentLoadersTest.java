/*
 * Calls the catalogue loaders the way screens do, against the local BackendServer that the Backend
 * rule starts fresh for each test with the app signed out. Each request gets its own
 * Backend.Answer. result() waits by idling the main looper, fails on an error or failure, and
 * checks that the callback ran on the main thread. Some tests then read back state the loader
 * singletons keep, such as platform values, campaign groups and the search history. The last tests
 * cover cancellation, an error answer and an unreachable server.
 */
package com.belretra.viettelottcommons.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.resource.response.PlatformRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.resource.response.TrendingRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The catalogue loaders, called as the screens call them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentLoadersTest {

    /**
     * Before each test the rule starts the server, points WindmillConfiguration.serverUrl at it
     * and signs out; after the test it stops the server.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * A new Answer per request is needed, since an Answer stays done once any callback has
     * arrived.
     */
    private static Backend.Answer answer() {
        return new Backend.Answer();
    }

    @Test
    public void platformValuesAreKeptForLaterReads() {
        Backend.Answer a = answer();
        PlatformLoader.getInstance().loadPlatform(a);

        assertTrue(a.result() instanceof PlatformRes);
        // Read straight from the PlatformLoader singleton with no request, so loadPlatform must
        // have kept the values it fetched.
        assertEquals("1.0.0", PlatformLoader.getInstance().getPlatFormValue("ott.version.android.phone"));
    }

    @Test
    public void mailsAreFilteredByType() {
        Backend.Answer a = answer();
        // Two mail types joined by a comma are sent; the backend is expected to return two mails,
        // led by "mail1".
        PlatformLoader.getInstance().getMailList("notice,event", 0, a);

        MailListRes mails = a.result();
        assertEquals(2, mails.getTotal());
        assertEquals("mail1", mails.getData().get(0).getId());
    }

    @Test
    public void initDataFillsTheMenusAndTellsTheMainThread() throws InterruptedException {
        // initData reports through InitCallback rather than WindmillCallback, so a latch is used.
        // The one-element array lets the anonymous class record the thread it ran on.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] onMain = {false};
        InitializeLoader.getInstance().initData(new InitializeLoader.InitCallback() {
            @Override
            public void initializeFinished() {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                latch.countDown();
            }
        });

        // At most 500 rounds of idling plus a 10 ms wait, about five seconds; idling is what lets
        // the posted callback run and count the latch down.
        for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
        assertTrue(onMain[0]);
        assertTrue(MenuManager.getInstance().checkHasData());
        assertEquals("/home_", MenuManager.getInstance().getListParentMenu().get(0).getPath_id());
    }

    @Test
    public void childCategoriesOfACategory() {
        Backend.Answer a = answer();
        CategoryLoader.getInstance().getCategory("cat.movie", 0, a);

        CategoryListRes res = a.result();
        ArrayList<String> ids = new ArrayList<>();
        for (Category category : res.getData()) {
            ids.add(category.getId());
        }
        assertEquals(Arrays.asList("cat.movie.vn", "cat.movie.foreign"), ids);
    }

    @Test
    public void categoryVodsComeSortedAndTaggedWithTheCategory() {
        Backend.Answer a = answer();
        // With SortOption.ABC the four programmes of "cat.movie" are expected from "p1003" first
        // to "p1004" last, each list tagged with the category id.
        ProgramLoader.getInstance().getCategoryVod("cat.movie", 0, ProgramLoader.SortOption.ABC, a);

        ProgramList list = a.result();
        assertEquals("cat.movie", list.getCategoryId());
        assertEquals(4, list.getTotal());
        assertEquals("p1003", list.getData().get(0).getId());
        assertEquals("p1004", list.getData().get(3).getId());
    }

    @Test
    public void seriesEpisodesInOrderAndTheNextEpisode() {
        Backend.Answer detail = answer();
        ProgramLoader.getInstance().getProgram("p2002", detail);
        Vod vod = detail.result();

        Backend.Answer episodes = answer();
        // getSeries takes the Vod itself, so the episode's details are fetched first; the series
        // holds three episodes, starting at "p2001".
        ProgramLoader.getInstance().getSeries(vod, 0, episodes);
        ProgramList list = episodes.result();
        assertEquals(3, list.getTotal());
        assertEquals("p2001", list.getData().get(0).getId());

        Backend.Answer next = answer();
        // Asked from "p2002", the next episode is expected to be "p2003".
        PlaybackLoader.getInstance().findNextEpisode("p2002", next);
        assertEquals("p2003", ((Vod) next.result()).getId());
    }

    @Test
    public void schedulesOfOneChannelWithinTheWindowByStartTime() {
        // The window runs from 6 h to 12 h after today's start: 6 * 3600000L = 21,600,000 ms each
        // way, with the long suffix keeping the product in long arithmetic.
        long from = TimeManager.getInstance().getTodayStartTimeMills() + 6 * 3600000L;
        long to = from + 6 * 3600000L;
        Backend.Answer a = answer();
        ChannelLoader.getInstance().getScheduleList("ch2", from, to, 1000, a);

        ArrayList<Schedule> schedules = ((ScheduleListRes) a.result()).getData();
        assertFalse(schedules.isEmpty());
        long previous = 0;
        for (Schedule schedule : schedules) {
            assertEquals("ch2", schedule.getChannel().getId());
            // This is an overlap test, so a programme that starts before the window and ends
            // inside it still counts.
            assertTrue(schedule.getEnd() > from && schedule.getStart() < to);
            // Start times must strictly increase; previous begins at 0, so the first schedule
            // always passes.
            assertTrue(schedule.getStart() > previous);
            previous = schedule.getStart();
        }
    }

    @Test
    public void campaignGroupsKeepAnOriginAndADisplayCopy() {
        Backend.Answer a = answer();
        CampaignLoader.getInstance().getCampaignGroup(
                new ArrayList<>(Arrays.asList(CampaignLoader.HOTMOVIE, CampaignLoader.HOTMOVIE)), a);

        assertTrue(a.result() instanceof CampaignGroupRes);
        CampaignLoader loader = CampaignLoader.getInstance();
        assertTrue(loader.isHasGroupData());
        // The loader keeps two separate objects, so a change made to the display copy does not
        // reach the origin.
        assertNotSame(loader.getCampaignGroupResOrigin(), loader.getCampaignGroupResDisplay());
        loader.getCampaignGroupResDisplay().getData(CampaignLoader.HOTMOVIE).removeResume();
        loader.refreshCampainGroupDisplay();
        // After removeResume changed the display copy, refreshCampainGroupDisplay is expected to
        // leave three items in the HOTMOVIE group.
        assertEquals(3, loader.getCampaignGroupResDisplay().getData(CampaignLoader.HOTMOVIE).getData().size());
        // CampaignLoader is a singleton, so its groups are cleared to keep later tests from
        // finding data already loaded.
        loader.clearData();
    }

    @Test
    public void channelRecommendationsNameTheChannels() {
        Backend.Answer a = answer();
        // The trending answer for this scenario name should hold six items, the first with
        // scenario id 51 and "ch1" as its first basis value.
        RecommendLoader.getInstance().getRecommendTrending(null, "VT_Phone_051_RCMD_List_Channel", a);

        ArrayList<TrendingItem> items = ((TrendingRes) a.result()).getDp().getItemList().getItems();
        assertEquals(6, items.size());
        assertEquals(51, items.get(0).getScenarioId());
        assertEquals("ch1", items.get(0).getBasisInfo().getBasisList().get(0).getValue());
    }

    @Test
    public void searchFindsTitlesAndIsRememberedForTheUser() {
        // The keyword history belongs to a user, so the search runs signed in and the history read
        // afterwards finds "meo" first.
        backend.signIn();
        Backend.Answer a = answer();
        SearchLoader.getInstance().getSearchResult("meo", "movie,vgroup,tvshow", "keyboard", 0, a);

        SearchResultRes res = a.result();
        assertEquals(1, res.getHits().getTotal());
        assertEquals("meo", res.getParams().getQ());

        Backend.Answer history = answer();
        SearchLoader.getInstance().getKeywordSearchHistory(history);
        assertEquals("meo", ((SearchKeywordHistoryListRes) history.result()).getData().get(0).getKeyword());
    }

    @Test
    public void checkSearchGivesTheKeywordOrAnError() {
        Backend.Answer hit = answer();
        SearchLoader.getInstance().checkSearchResultForCheck("Biển", "keyboard", hit);
        // On a hit, the checked keyword itself comes back as the success data.
        assertEquals("Biển", hit.result());

        Backend.Answer none = answer();
        SearchLoader.getInstance().checkSearchResultForCheck("zzzz", "keyboard", none);
        // await rather than result, because result would throw on the error this case expects.
        assertNotNull(none.await().error);
    }

    @Test
    public void aCancelledSearchReportsNothing() throws InterruptedException {
        Backend.Answer a = answer();
        SearchLoader.getInstance().getSearchResult("Biển", null, "keyboard", 0, a);
        // Cancelled straight after the request, so neither the success nor any other callback may
        // arrive.
        SearchLoader.getInstance().cancel();

        // About 200 ms of idling and sleeping, time enough for a callback that was not cancelled
        // to run and set done.
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse(a.done);
    }

    @Test
    public void anErrorAnswerReachesOnErrorWithItsCode() {
        Backend.Answer a = answer();
        ProgramLoader.getInstance().getProgram("nothing", a);

        // await keeps the error for inspection, where result would throw on it.
        a.await();
        assertEquals(404, a.error.getStatusCode());
        assertEquals("S0404", a.error.getErrorCode());
    }

    @Test
    public void anUnreachableServerReachesOnFailure() throws Exception {
        // pointAtNothing binds a free loopback port and closes it again, so the connection fails
        // and the answer ends in onFailure rather than onError.
        backend.pointAtNothing();
        Backend.Answer a = answer();
        PlatformLoader.getInstance().loadPlatform(a);

        assertNotNull(a.await().failure);
    }
}
