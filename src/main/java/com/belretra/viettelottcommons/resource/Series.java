package com.belretra.viettelottcommons.resource;

/**
 * The series of a program; episode is the episode number as text.
 */
public class Series {
    private String id;
    private String episode;

    public String getId() {
        return id;
    }

    public String getEpisode() {
        return episode;
    }
}
