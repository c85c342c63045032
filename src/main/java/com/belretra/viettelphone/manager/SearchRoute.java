/*
 * Shared string constants that identify search routes; implementing SearchRoute gives a class
 * direct access to them.
 */
package com.belretra.viettelphone.manager;

public interface SearchRoute {
    String SEARCH_POP = "pop";
    String SEARCH_HISTORY = "history";
    String SEARCH_AUTO = "autocomplete";
    String SEARCH_USER = "user";
    String SEARCH_VOD_DIRECTOR = "vod_director";
    String SEARCH_VOD_ACTOR = "vod_actor";
    String SEARCH_VOD_GENRE = "vod_genre";
}
