package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The photos of a VOD.
 */
public class PhotoRes {
    private ArrayList<Photo> data;

    public ArrayList<Photo> getData() {
        return data;
    }
}
