package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

/**
 * A page of VODs with the total count; categoryId is the category it was asked for, the key
 * under which it is cached.
 */
public class ProgramList {
    private int total;
    private ArrayList<Vod> data;
    private String categoryId;

    public ArrayList<Vod> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
