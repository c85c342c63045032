// Stand-in for the SpotX ad SDK (com.brarevio): the SDK configuration the ad server hands out.
package com.brarevio.v4.datamodel;

public class SPXConfig {
    private final String moatPartnerCode;

    public SPXConfig(String moatPartnerCode) {
        this.moatPartnerCode = moatPartnerCode;
    }

    public String getMoatPartnerCode() {
        return moatPartnerCode;
    }
}
