/*
 * Checks GlobalInfo's schedule-to-channel match and its parsing of the SpotX config, which writes
 * static fields. The default channel id is captured per test instance and restored afterwards, and
 * the ads switch is reset to false, so no test sees another's settings.
 */
package com.belretra.viettelottcommons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belretra.viettelottcommons.resource.Schedule;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;

public class GlobalInfoTest {

    /**
     * JUnit builds a new instance per test, so this holds the value from before each test.
     */
    private final String savedChannel = GlobalInfo.SPOTX_DEFAULT_CHANNEL_ID;

    @After
    public void tearDown() {
        GlobalInfo.SPOTX_DEFAULT_CHANNEL_ID = savedChannel;
        WindmillConfiguration.isSpotXAdsEnable = false;
    }

    private static ArrayList<Schedule> schedules(String... json) {
        ArrayList<Schedule> list = new ArrayList<>();
        for (String s : json) {
            // Gson reads these unquoted, single-quoted literals leniently.
            list.add(new Gson().fromJson(s, Schedule.class));
        }
        return list;
    }

    @Test
    public void onlyTheFirstScheduleDecidesTheChannel() {
        assertTrue(GlobalInfo.checkScheduleInChannel(schedules("{channel:{id:'C1'}}", "{channel:{id:'C2'}}"), "C1"));
        // Matching the second schedule's channel still fails.
        assertFalse(GlobalInfo.checkScheduleInChannel(schedules("{channel:{id:'C1'}}", "{channel:{id:'C2'}}"), "C2"));
    }

    @Test
    public void missingScheduleChannelOrIdIsNotInChannel() {
        // An empty object, an empty list, a null list and an empty channel id all give false.
        assertFalse(GlobalInfo.checkScheduleInChannel(schedules("{}"), "C1"));
        assertFalse(GlobalInfo.checkScheduleInChannel(schedules(), "C1"));
        assertFalse(GlobalInfo.checkScheduleInChannel(null, "C1"));
        assertFalse(GlobalInfo.checkScheduleInChannel(schedules("{channel:{id:'C1'}}"), ""));
    }

    @Test
    public void spotXConfigSetsTheSwitchAndTheChannel() {
        GlobalInfo.setSpotXData("{\"id\":\"777\",\"active\":true}");
        assertTrue(WindmillConfiguration.isSpotXAdsEnable);
        assertEquals("777", GlobalInfo.SPOTX_DEFAULT_CHANNEL_ID);
        GlobalInfo.setSpotXData("{\"id\":\"778\",\"active\":false}");
        assertFalse(WindmillConfiguration.isSpotXAdsEnable);
        assertEquals("778", GlobalInfo.SPOTX_DEFAULT_CHANNEL_ID);
    }

    @Test
    public void badSpotXConfigTurnsAdsOffAndKeepsTheChannel() {
        GlobalInfo.setSpotXData("{\"id\":\"777\",\"active\":true}");
        GlobalInfo.setSpotXData("{not json");
        assertFalse(WindmillConfiguration.isSpotXAdsEnable);
        // Switched back on before each bad input, so every false below comes from that call alone.
        WindmillConfiguration.isSpotXAdsEnable = true;
        GlobalInfo.setSpotXData("{\"active\":true}");
        assertFalse(WindmillConfiguration.isSpotXAdsEnable);
        WindmillConfiguration.isSpotXAdsEnable = true;
        GlobalInfo.setSpotXData("");
        assertFalse(WindmillConfiguration.isSpotXAdsEnable);
        // None of the bad inputs replaced the channel id from the last good config.
        assertEquals("777", GlobalInfo.SPOTX_DEFAULT_CHANNEL_ID);
    }
}
