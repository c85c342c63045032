package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

/**
 * A live stream prepared for playback: the stream hosts (the first is used) and the request id.
 */
public class PrepareChannelRes {
    private ArrayList<String> glbAddress;
    private String requestId;

    public ArrayList<String> getGlbAddress() {
        return glbAddress;
    }

    public String getRequestId() {
        return requestId;
    }
}
