/*
 * Carries the channel list of a response; getData hands back the stored list itself, not a copy,
 * and it may be null.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.ChannelProduct;

import java.util.ArrayList;

/**
 * The channel list.
 */
public class ChannelRes {
    private ArrayList<ChannelProduct> data;

    public ArrayList<ChannelProduct> getData() {
        return data;
    }
}
