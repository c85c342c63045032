/*
 * Photo entry with an id and per-language names; getName falls back to the first name.
 */
package com.belretra.viettelottcommons.resource;

public class Photo {
    private String id;
    private MultiLingualText[] name;

    public String getId() {
        return id;
    }

    public String getName(String lang) {
        return MultiLingualText.getText(name, lang);
    }
}
