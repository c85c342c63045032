package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

/**
 * The VODs that a product contains.
 */
public class ProgramProductRes {
    private ArrayList<Vod> data;

    public ArrayList<Vod> getData() {
        return data;
    }
}
