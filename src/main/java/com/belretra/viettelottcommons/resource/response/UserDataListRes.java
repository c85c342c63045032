/*
 * Wraps the favourite-channel entries of the user channels call; data is null when absent.
 */
package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

/**
 * The user's favourite channels.
 */
public class UserDataListRes {
    private ArrayList<UserDataRes> data;

    public ArrayList<UserDataRes> getData() {
        return data;
    }
}
