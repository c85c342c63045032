package com.belretra.viettelottcommons.resource;

/**
 * An item of a campaign group. The action "custom" with action_url "resume" is the resume row;
 * otherwise action_url is a category id.
 */
public class CampaignData {
    public static final String ACTION_CUSTOM = "custom";
    public static final String ACTION_URL_RESUME = "resume";

    private String id;
    private MultiLingualText[] title;
    private String action;
    private String action_url;

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }

    public String getAction() {
        return action;
    }

    public String getAction_url() {
        return action_url;
    }

    public boolean isResume() {
        return ACTION_CUSTOM.equals(action) && ACTION_URL_RESUME.equals(action_url);
    }
}
