package com.belretra.viettelottcommons.resource.response;

/**
 * One user-data entry; id is the channel id of a favourite channel.
 */
public class UserDataRes {
    private String id;

    public String getId() {
        return id;
    }
}
