/*
 * Identifies a trailer by pid; its name is resolved per language through MultiLingualText.getText.
 */
package com.belretra.viettelottcommons.resource;

public class Trailer {
    private String pid;
    private MultiLingualText[] name;

    public String getPid() {
        return pid;
    }

    public String getName(String lang) {
        return MultiLingualText.getText(name, lang);
    }
}
