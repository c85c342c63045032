/*
 * Key strings that name platform settings: channel genre groups for two modes, app versions for
 * phone and pad, a spotx setting, minimums, phone prefix and regional settings, and announcements.
 */
package com.belretra.viettelottcommons.def;

public interface PlatformFileds {

    // common
    String CHANNEL_GROUP_DATA_SA = "ott.vietteltv.sa.genre";
    String CHANNEL_GROUP_DATA_PAIRING = "ott.vietteltv.pairing.genre";
    String VERSION_PHONE = "ott.version.android.phone";
    String VERSION_PAD = "ott.version.android.pad";
    String SPOTX_CONFIG = "vietteltv.spotx";
    String MINIMUM = "ott.vietteltv.minimum";
    String REGIONAL_PN = "regional.phone";
    String PREFIX_CHANGE = "ott.prefix.change";
    /**
     * Holds the same key as REGIONAL_PN, so either name looks up one setting.
     */
    String REGIONAL_PHONE = "regional.phone";
    String ANNOUCEMENT = "ott.vietteltv.annoucement";
}
