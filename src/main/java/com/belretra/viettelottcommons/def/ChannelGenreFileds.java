/*
 * Channel genre identifier strings, all sharing the prefix "1:" and numbered 1 through 9.
 */
package com.belretra.viettelottcommons.def;

public interface ChannelGenreFileds {
    String GENRE_NEWS = "1:1";
    String GENRE_MOVIE = "1:2";
    String GENRE_SPORTS = "1:3";
    String GENRE_ENTERTAINMENT = "1:4";
    String GENRE_KIDS = "1:5";
    String GENRE_LOCAL_CHANNEL = "1:6";
    String GENRE_LOCAL = "1:7";
    String GENRE_K = "1:8";
    String GENRE_HD1 = "1:9";
}
