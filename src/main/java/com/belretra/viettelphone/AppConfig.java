package com.belretra.viettelphone;

import android.util.Log;

import com.belretra.viettelottcommons.WindmillConfiguration;

/**
 * The app's build and feature switches, and the server it talks to; configWindmill hands them to
 * the commons configuration.
 */
public class AppConfig {
    public static int LOG_LEVEL = Log.INFO;

    /** 0 is the live server; any other value the test bed. */
    public static int serverType;

    public static boolean isDisableEncryption = false;
    public static boolean isHasNewRecommendation = true;
    public static boolean isHas3NewRecommend = true;
    public static boolean isUseRecommendChannel = true;
    public static boolean isApplyChannelCategory = true;
    public static boolean isSecureFlag = false;
    public static boolean isNewIFrame = false;
    public static boolean isEnableFingerPrint = false;
    public static boolean isEnableChromeCast = true;
    public static boolean isAutoCatchUpChromecast = true;
    public static boolean isLanguageOptionEnable = true;

    /**
     * Chooses the server. Their addresses are settings of this machine: the system properties
     * windmill.serverUrl (live) and windmill.testbedUrl (test bed, the live one when unset).
     */
    public static void setServerType(int type) {
        serverType = type;
        String live = System.getProperty("windmill.serverUrl");
        WindmillConfiguration.serverUrl = type == 0 ? live : System.getProperty("windmill.testbedUrl", live);
    }

    public static void configWindmill() {
        WindmillConfiguration.LIVE = serverType == 0;
        WindmillConfiguration.isEnableChromeCast = isEnableChromeCast;
        WindmillConfiguration.isEnableChromeCastDEVICE = isEnableChromeCast;
    }
}
