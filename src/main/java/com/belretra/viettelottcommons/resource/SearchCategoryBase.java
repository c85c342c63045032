package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * One branch of a search result: the total number of hits and the page of items. The VOD
 * branches ("movie", "tvshow", "vgroup") hold Vods; "channel" is a SearchChannelCategory and
 * "schedule" / "catchup" a SearchScheduleCategory.
 */
public class SearchCategoryBase {
    private int total;
    private ArrayList data;

    public SearchCategoryBase(int total, ArrayList data) {
        this.total = total;
        this.data = data == null ? new ArrayList() : data;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList getData() {
        return data;
    }

    /** Lowers the total by the items a filter took out of the page. */
    protected void removed(int count) {
        total = Math.max(0, total - count);
    }
}
