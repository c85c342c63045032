/*
 * Holds one popular search query, exposed only through its getter.
 */
package com.belretra.viettelottcommons.resource;

public class SearchPopularWord {
    private String query;

    public String getQuery() {
        return query;
    }
}
