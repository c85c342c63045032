/*
 * Holds process-wide static state: a shared schedule list and a SpotX channel id, which
 * setSpotXData overwrites from a JSON message while switching the SpotX ads flag in
 * WindmillConfiguration.
 */
package com.belretra.viettelottcommons;

import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SpotXObj;
import com.google.gson.Gson;

import java.util.ArrayList;

public class GlobalInfo {

    public static final String SPOTX_API_KEY = "apikey-1234";
    /**
     * Not final because setSpotXData replaces it with the id from a parsed message.
     */
    public static String SPOTX_DEFAULT_CHANNEL_ID = "246192";

    public static ArrayList<Schedule> listSchedule;

    public static ArrayList<Schedule> getListSchedule() {
        return listSchedule;
    }

    public static void setListSchedule(ArrayList<Schedule> listSchedule) {
        GlobalInfo.listSchedule = listSchedule;
    }

    public static boolean checkScheduleInChannel(ArrayList<Schedule> schedules, String channelId){
        if(schedules == null || schedules.isEmpty() || channelId == null || channelId.isEmpty()){
            return false;
        }
        // Only the first schedule is checked, so a match later in the list still returns false.
        Schedule scheduleLive = schedules.get(0);
        if(scheduleLive.getChannel() == null){
            return false;
        }
        if(scheduleLive.getChannel().getId().equals(channelId)){
            return true;
        }
        return false;
    }

    public static void setSpotXData(String message){
        if(message == null || message.isEmpty()){
            WindmillConfiguration.isSpotXAdsEnable = false;
            return;
        }
        try{
            Gson gson = new Gson();
            SpotXObj spotXObj = gson.fromJson(message, SpotXObj.class);
            // A message that parses but lacks an id disables ads and leaves the channel id
            // unchanged.
            if(spotXObj != null && spotXObj.getId() != null){
                WindmillConfiguration.isSpotXAdsEnable = spotXObj.isActive();
                SPOTX_DEFAULT_CHANNEL_ID = spotXObj.getId();
            } else {
                WindmillConfiguration.isSpotXAdsEnable = false;
            }
        } catch (Exception e){
            // Malformed JSON lands here, so any parse failure turns ads off instead of
            // propagating.
            WindmillConfiguration.isSpotXAdsEnable = false;
        }
    }

}
