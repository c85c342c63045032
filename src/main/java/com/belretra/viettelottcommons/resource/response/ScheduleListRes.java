/*
 * Wraps the schedule list answer; getData returns null, not an empty list, when the answer has no
 * data key.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Schedule;

import java.util.ArrayList;

/**
 * EPG programmes, ordered by start time.
 */
public class ScheduleListRes {
    private ArrayList<Schedule> data;

    public ArrayList<Schedule> getData() {
        return data;
    }
}
