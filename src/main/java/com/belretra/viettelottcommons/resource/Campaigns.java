package com.belretra.viettelottcommons.resource;

/**
 * A promotion banner. The action is "channel", "mail" or "program", with action_url the id of
 * its target.
 */
public class Campaigns {
    private String id;
    private MultiLingualText[] title;
    private MultiLingualText[] description;
    private String action;
    private String action_url;

    public String getId() {
        return id;
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }

    public String getDescription(String lang) {
        return MultiLingualText.getText(description, lang);
    }

    public String getAction() {
        return action;
    }

    public String getAction_url() {
        return action_url;
    }
}
