/*
 * Holds the answer of the set-top box lookup. Gson fills the private fields, so each getter
 * returns null when its key is absent from the answer.
 */
package com.belretra.viettelottcommons.resource.response;

/**
 * The paired set-top box: {"user": {"device": {"ip": ...}}}.
 */
public class STBInfo {
    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private Device device;

        public Device getDevice() {
            return device;
        }
    }

    public static class Device {
        private String ip;

        public String getIp() {
            return ip;
        }
    }
}
