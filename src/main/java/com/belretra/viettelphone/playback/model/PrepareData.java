/*
 * Holds the inputs for preparing playback: a content Uri, a request id, an address string and an
 * integer checkpoint. The three public string constants are key names for passing these values.
 * Every field has both a getter and a setter.
 */
package com.belretra.viettelphone.playback.model;

import android.net.Uri;

public class PrepareData {
    /**
     * String concatenation uses Class.toString, which adds "class " and the fully qualified name.
     * This key is therefore "PARAM_REQUEST_ID" followed by "class
     * com.belretra.viettelphone.playback.model.PrepareData", so keys from different classes do not
     * collide.
     */
    public static final String PARAM_REQUEST_ID = "PARAM_REQUEST_ID" + PrepareData.class;
    public static final String PARAM_GLB_ADDRESS = "PARAM_GLB_ADDRESS" + PrepareData.class;
    public static final String PARAM_CHECK_POINT = "PARAM_CHECK_POINT" + PrepareData.class;

    private Uri uri = null;
    private String requestId = null;
    private String gldAddress = null;
    /**
     * checkPoint is a plain int, so callers read 0 when no value was given; 0 cannot be told apart
     * from a real zero.
     */
    private int checkPoint = 0;

    public PrepareData(Uri uri, String requestId, String gldAddress, int checkPoint) {
        super();
        this.uri = uri;
        this.requestId = requestId;
        this.gldAddress = gldAddress;
        this.checkPoint = checkPoint;
    }
    public Uri getUri() {
        return uri;
    }
    public void setUri(Uri uri) {
        this.uri = uri;
    }
    public String getRequestId() {
        return requestId;
    }
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    public String getGldAddress() {
        return gldAddress;
    }
    public void setGldAddress(String gldAddress) {
        this.gldAddress = gldAddress;
    }
    public int getCheckPoint() {
        return checkPoint;
    }
    public void setCheckPoint(int checkPoint) {
        this.checkPoint = checkPoint;
    }
}
