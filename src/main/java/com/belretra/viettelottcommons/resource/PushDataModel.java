package com.belretra.viettelottcommons.resource;

/**
 * A push payload; the notification kind and its target id come in its custom data,
 * {"title": ..., "userdata": {"key": ..., "id": ...}}.
 */
public class PushDataModel {
    private String title;
    private UserData userdata;

    public String getKey() {
        return userdata == null ? null : userdata.key;
    }

    public String getId() {
        return userdata == null ? null : userdata.id;
    }

    public static class UserData {
        private String key;
        private String id;
    }
}
