package com.belretra.viettelottcommons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belretra.viettelottcommons.util.Rs;

import java.util.UUID;

/**
 * Settings shared by the commons library and the app. The switches are set by the app
 * (AppConfig.configWindmill); the screen values and the device id are filled by init.
 */
public class WindmillConfiguration {

    public static final String LANGUAGE_VIE = "vi";
    /** Language of the texts taken from the server's multilingual lists. */
    public static String LANGUAGE = LANGUAGE_VIE;

    /**
     * Base address of the backend, for example "http://127.0.0.1:8080/". It comes from the system
     * property "windmill.serverUrl" unless the start or a test sets it; null means no server.
     */
    public static String serverUrl = System.getProperty("windmill.serverUrl");
    /** Base address of the channel-id service; null means the backend's own address. */
    public static String channelIdsUrl = System.getProperty("windmill.channelIdsUrl");
    /** Port of the set-top box's remote-control (IETP) service, from "windmill.ietpPort". */
    public static int ietpPort = Integer.getInteger("windmill.ietpPort", 0);

    /** Live server (true) or test server (false). */
    public static boolean LIVE = true;
    /** "phone" or "tablet", set by init from the smallest screen width. */
    public static String type = "phone";
    public static String deviceId;

    public static float density = 1f;
    public static float scale = 1f;
    /** Screen size in px, portrait-oriented: scrWidth is the short side. */
    public static int scrWidth;
    public static int scrHeight;
    public static int navigationHeight;
    public static boolean isHasNavBar;
    public static int bottomWidth;
    public static int posterWidth;
    public static int posterHeight;
    public static int posterWidthTablet;
    public static int posterHeightTablet;
    public static int promotionWidth;
    public static int promotionHeight;

    /** Debug switch: report a Wi-Fi connection as a mobile one. */
    public static boolean is3gMode;
    // This build plays ads around playback: pre-, mid- and post-rolls and timed image banners.
    public static boolean isAdVersion = true;
    public static boolean isSpotXAdsEnable;
    public static boolean isAdImageEnable = true;
    public static boolean isAdPostEnable = true;
    public static boolean isFakeTimerEvent;
    public static boolean isSendHeartBeat;
    public static boolean isAutoReloadLiveChannel;
    public static boolean isAlacaterVersion;
    public static boolean isAnnoucement;
    public static boolean isBigSmallPackageVersion;
    public static boolean isEnableCatchingException;
    public static boolean isEnableChromeCast;
    public static boolean isEnableChromeCastDEVICE;
    public static boolean isEnableRotationDevice;
    public static boolean isEnableWriteLogFile;
    public static boolean isGetServiceFromSDP;
    public static boolean isNotUseLock;
    public static boolean isOptimizeLoadMenu;
    public static boolean isPreventMobileNetPairing;
    public static boolean isTestBandWidth;
    // This build shows the trailer and photo tabs of a VOD detail.
    public static boolean isTrailerPhotoEnable = true;
    public static boolean isUseCastisPromotion;
    public static boolean isVodDetailTypeB;

    private static final String PREFS = "WindmillConfiguration";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * Sets the language (a null language keeps the current one), reads the screen metrics and
     * derives the picture sizes from them, and loads the device id, creating and storing a new one
     * on the first run.
     */
    public static void init(Context context, String language) {
        if (language != null) {
            LANGUAGE = language;
        }
        Context app = context.getApplicationContext();
        Rs.init(app);

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);

        density = metrics.density;
        scale = metrics.density;
        scrWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        scrHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        navigationHeight = Math.max(real.widthPixels, real.heightPixels) - scrHeight;
        isHasNavBar = navigationHeight > 0;
        type = app.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";

        bottomWidth = scrWidth;
        // Landscape posters at 16:9, two and a half to a row.
        posterWidth = scrWidth * 2 / 5;
        posterHeight = posterWidth * 9 / 16;
        // Portrait posters at 212:296, three to a row.
        posterWidthTablet = scrWidth / 3;
        posterHeightTablet = posterWidthTablet * 296 / 212;
        // Promotion banners span the screen at 667:158.
        promotionWidth = scrWidth;
        promotionHeight = scrWidth * 158 / 667;

        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
    }

    /**
     * The backend address ending with "/", or null when serverUrl is not set.
     */
    public static String getBaseUrl() {
        if (serverUrl == null || serverUrl.isEmpty()) {
            return null;
        }
        return serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }
}
