/*
 * Hands ChannelManager a channel list parsed from JSON and checks the lookups it builds from it:
 * the chosen and ordered channel list, the genre groups, and the favourite filter applied to
 * schedules. ChannelManager is a singleton, so setUp clears it before each test.
 */
package com.belretra.viettelottcommons.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The channel list as Splash hands it over, its genre groups and the favourites' schedules. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /**
     * Products p1, p2 and p3 carry channels vtv1, vtv2 and k1. vtv2 has two genres, so it appears
     * in two groups.
     */
    private static final String CHANNELS = "["
            + "{id:'p1',channel:{id:'vtv1',genres:['1:4']}},"
            + "{id:'p2',channel:{id:'vtv2',genres:['1:1','1:4']}},"
            + "{id:'p3',channel:{id:'k1',genres:['1:5']}}"
            + "]";

    private final ChannelManager manager = ChannelManager.getInstance();

    @Before
    public void setUp() {
        manager.clearData();
    }

    private static ArrayList<ChannelProduct> channels() {
        return new Gson().fromJson(CHANNELS, new TypeToken<ArrayList<ChannelProduct>>() { }.getType());
    }

    private static String ids(ArrayList<ChannelProduct> list) {
        StringBuilder ids = new StringBuilder();
        for (ChannelProduct channel : list) {
            ids.append(channel.getChannel().getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void theChannelIdServiceChoosesAndOrdersTheChannelsByChannelOrProductId() {
        // The id list mixes a channel id (k1), a product id (p1) and an id that matches nothing.
        // The result follows the list's order, skips the unknown id and leaves out vtv2, so
        // looking up vtv2 gives null.
        manager.initChannelMap(channels(), Arrays.asList("k1", "p1", "gone"));

        assertEquals("k1 vtv1", ids(manager.getChannelList()));
        assertNull(manager.getChannel("vtv2"));
        assertEquals("p1", manager.getChannel("vtv1").getId());
    }

    @Test
    public void channelsAreGroupedByGenreInGenreOrder() {
        // With a null id list every channel is kept. The genres order as 1:1, 1:4, 1:5, and each
        // group lists its channels in list order.
        manager.initChannelMap(channels(), null);

        assertEquals(3, manager.getGenresCount());
        assertEquals("1:1", manager.getGenresByIndex(0));
        assertEquals("vtv2", ids(manager.getListChannelByGenresIndex(0)));
        assertEquals("vtv1 vtv2", ids(manager.getListChannelByGenresIndex(1)));
        assertEquals("k1", ids(manager.getListChannelByGenresIndex(2)));
    }

    @Test
    public void onlySchedulesOfFavouriteChannelsAreKept() {
        manager.setMyChannels(Arrays.asList("vtv2"));
        ArrayList<Schedule> schedules = new Gson().fromJson(
                "[{id:'s1',channel:{id:'vtv1'}},{id:'s2',channel:{id:'vtv2'}}]",
                new TypeToken<ArrayList<Schedule>>() { }.getType());

        // Only s2 is kept, because vtv2 is the one favourite.
        ArrayList<Schedule> mine = manager.getMyScheduleList(schedules);

        assertEquals(1, mine.size());
        assertEquals("s2", mine.get(0).getId());
        // clearData also empties the favourites.
        manager.clearData();
        assertFalse(manager.contains("vtv2"));
    }
}
