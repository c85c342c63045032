/*
 * Wraps the user's past search keywords answered by the history call; data is null when absent.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.SearchHistoryWord;

import java.util.ArrayList;

public class SearchKeywordHistoryListRes {
    private ArrayList<SearchHistoryWord> data;

    public ArrayList<SearchHistoryWord> getData() {
        return data;
    }
}
