/*
 * Wraps the completion suggestions answered for a typed prefix; data stays null when the answer
 * carries no data key.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;

import java.util.ArrayList;

public class SearchCompletionListRes {
    private ArrayList<SearchCompleteSuggestion> data;

    public ArrayList<SearchCompleteSuggestion> getData() {
        return data;
    }
}
