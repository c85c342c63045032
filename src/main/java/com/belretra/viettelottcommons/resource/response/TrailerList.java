package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Trailer;

import java.util.ArrayList;

/**
 * The trailers of a VOD.
 */
public class TrailerList {
    private ArrayList<Trailer> data;
}
