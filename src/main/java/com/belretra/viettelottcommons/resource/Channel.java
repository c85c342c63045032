package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A TV channel. pid is the channel's numeric program id; genres are ids such as "1:1".
 */
public class Channel {
    private String id;
    private MultiLingualText[] name;
    private int pid;
    private ArrayList<String> genres;
    private boolean catchUp;

    public String getId() {
        return id;
    }

    public String getName(String lang) {
        return MultiLingualText.getText(name, lang);
    }

    public int getPid() {
        return pid;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public boolean getCatchUpState() {
        return catchUp;
    }
}
