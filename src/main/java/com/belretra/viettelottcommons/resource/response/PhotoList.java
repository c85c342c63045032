package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Photo;

import java.util.ArrayList;

/**
 * The photos of a VOD.
 */
public class PhotoList {
    private ArrayList<Photo> data;
}
