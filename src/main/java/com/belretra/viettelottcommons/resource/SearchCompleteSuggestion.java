/*
 * Holds one autocomplete suggestion string from a search answer.
 */
package com.belretra.viettelottcommons.resource;

public class SearchCompleteSuggestion {
    private String suggestion;

    public String getSuggestion() {
        return suggestion;
    }
}
