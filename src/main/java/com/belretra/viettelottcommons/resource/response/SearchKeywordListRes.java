/*
 * Wraps the keyword list answered for both popular and recommended keywords; getData returns null
 * when the data key is missing.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.SearchPopularWord;

import java.util.ArrayList;

/**
 * Popular (or recommended) search keywords.
 */
public class SearchKeywordListRes {
    private ArrayList<SearchPopularWord> data;

    public ArrayList<SearchPopularWord> getData() {
        return data;
    }
}
