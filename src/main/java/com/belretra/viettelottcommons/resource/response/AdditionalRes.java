/*
 * Holds the add-on list of a response; getData returns the stored list itself, which stays null if
 * never filled.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.AdditionalObject;

import java.util.ArrayList;

/**
 * The add-on packages, in groups.
 */
public class AdditionalRes {
    private ArrayList<AdditionalObject> data;

    public ArrayList<AdditionalObject> getData() {
        return data;
    }
}
