/*
 * Per-language getters hand the matching MultiLingualText array and a language code to
 * MultiLingualText.getText, while the raw actor and director arrays are also returned as they are.
 * The liked flag changes only through setLiked and removeLiked. getLikes creates an empty Likes on
 * first use, so callers can adjust its total without a null check.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The editorial data of a VOD. The *_text lists hold, per language, the names as one text.
 */
public class Program {
    private String id;
    private MultiLingualText[] title;
    private MultiLingualText[] synopsis;
    private MultiLingualText[] actors_text;
    private MultiLingualText[] directors_text;
    private String display_runtime;
    private ArrayList<String> genres;
    private String production_date;
    private String updated_time;
    private int type;
    private String image;
    private Series series;
    private boolean liked;
    private Likes likes;

    public String getId() {
        return id;
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }

    public String getSynopsis(String lang) {
        return MultiLingualText.getText(synopsis, lang);
    }

    public String getActors(String lang) {
        return MultiLingualText.getText(actors_text, lang);
    }

    public String getDirectors(String lang) {
        return MultiLingualText.getText(directors_text, lang);
    }

    /**
     * The field array itself is returned, so edits to its elements change this program.
     */
    public MultiLingualText[] getActors_text() {
        return actors_text;
    }

    public MultiLingualText[] getDirectors_text() {
        return directors_text;
    }

    public String getDisplay_runtime() {
        return display_runtime;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public String getProduction_date() {
        return production_date;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public Series getSeries() {
        return series;
    }

    public boolean isLiked() {
        return liked;
    }

    /** Marks the program liked; the caller updates the like count. */
    public void setLiked() {
        liked = true;
    }

    /**
     * Leaves the like count alone, just as setLiked does.
     */
    public void removeLiked() {
        liked = false;
    }

    /**
     * The same Likes is returned on every later call, so a change to total made by one caller is
     * seen by the next; a new one starts at 0.
     */
    public Likes getLikes() {
        if (likes == null) {
            likes = new Likes();
        }
        return likes;
    }

    public static class Likes {
        public int total;
    }
}
