package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The "schedule" (coming programmes) or "catchup" (past programmes) branch of a search result.
 */
public class SearchScheduleCategory extends SearchCategoryBase {

    public SearchScheduleCategory(int total, ArrayList<Schedule> data) {
        super(total, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<Schedule> getData() {
        return (ArrayList<Schedule>) super.getData();
    }

    /**
     * Keeps only the programmes that have ended by now (past) or have not (coming), since a
     * stored result goes stale: a coming programme ends, a past one is still listed as coming.
     */
    public void keepEnded(boolean past, long now) {
        int count = 0;
        Iterator<Schedule> it = getData().iterator();
        while (it.hasNext()) {
            boolean ended = it.next().getEnd() <= now;
            if (ended != past) {
                it.remove();
                count++;
            }
        }
        removed(count);
    }
}
