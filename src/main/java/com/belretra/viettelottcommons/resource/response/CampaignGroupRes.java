package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.CampaignData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The home-screen campaign groups, each under its campaign id (e.g.
 * "package.campaign://OTT.MAIN.HOTMOVIE").
 */
public class CampaignGroupRes {
    private ArrayList<Group> data;

    /** The group of that campaign id, or null. */
    public Group getData(String campaignId) {
        if (data == null || campaignId == null) {
            return null;
        }
        for (Group group : data) {
            if (campaignId.equals(group.id)) {
                return group;
            }
        }
        return null;
    }

    public static class Group {
        private String id;
        private ArrayList<CampaignData> data;

        public ArrayList<CampaignData> getData() {
            if (data == null) {
                data = new ArrayList<>();
            }
            return data;
        }

        /** Drops the resume entry (action "custom", action_url "resume"). */
        public void removeResume() {
            Iterator<CampaignData> it = getData().iterator();
            while (it.hasNext()) {
                if (it.next().isResume()) {
                    it.remove();
                }
            }
        }
    }
}
