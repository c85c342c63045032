/*
 * Holds one search-history keyword, exposed only through its getter.
 */
package com.belretra.viettelottcommons.resource;

public class SearchHistoryWord {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
