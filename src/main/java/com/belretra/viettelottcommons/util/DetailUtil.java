package com.belretra.viettelottcommons.util;

import com.belretra.viettelottcommons.WindmillConfiguration;

public class DetailUtil {

    /**
     * The address of a picture scaled to width x height: a "logo" is asked for as type=original,
     * any other type as type=custom.
     */
    public static String getPosterUrl(String id, String type, int width, int height) {
        String pictureType = "logo".equals(type) ? "original" : "custom";
        return WindmillConfiguration.getBaseUrl() + "api1/contents/pictures/" + id
                + "?type=" + pictureType + "&width=" + width + "&height=" + height;
    }
}
