package com.belretra.viettelottcommons.resource;

/**
 * A stream location of a product: the locator (path of the HLS URL) and whether it is encrypted.
 */
public class Location {
    private String locator;
    private boolean encryption;

    public String getLocator() {
        return locator;
    }

    public boolean isEncryption() {
        return encryption;
    }
}
