package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The trailers of a VOD.
 */
public class TrailerRes {
    private ArrayList<Trailer> data;

    public ArrayList<Trailer> getData() {
        return data;
    }
}
