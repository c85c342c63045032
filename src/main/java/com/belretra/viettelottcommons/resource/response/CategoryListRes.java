package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Category;

import java.util.ArrayList;

/**
 * A page of sub-categories, with the total count.
 */
public class CategoryListRes {
    private int total;
    private ArrayList<Category> data;

    public ArrayList<Category> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
