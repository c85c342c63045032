package com.belretra.viettelottcommons.resource;

/**
 * The signed-in account; pairing is null when no set-top box is paired.
 */
public class MyDeviceAccount {
    private String userId;
    private Pairing pairing;

    public Pairing getPairing() {
        return pairing;
    }

    public static class Pairing {
        private String stbName;
        private String stbUdid;
    }
}
