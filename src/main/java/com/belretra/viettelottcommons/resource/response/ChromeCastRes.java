package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

/**
 * A stream prepared for the test-bandwidth configuration: the stream hosts and the request id.
 */
public class ChromeCastRes {
    private ArrayList<String> glbAddress;
    private String requestId;

    public ArrayList<String> getGlbAddress() {
        return glbAddress;
    }

    public String getRequestId() {
        return requestId;
    }
}
