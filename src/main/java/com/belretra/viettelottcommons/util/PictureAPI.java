package com.belretra.viettelottcommons.util;

import com.belretra.viettelottcommons.WindmillConfiguration;

/**
 * Builds picture addresses on the backend: base + "api1/contents/pictures/" + id + "?type=" +
 * banner, original or icon.
 */
public class PictureAPI {

    private static final String PICTURES = "api1/contents/pictures/";
    private static PictureAPI instance;

    public static synchronized PictureAPI getInstance() {
        if (instance == null) {
            instance = new PictureAPI();
        }
        return instance;
    }

    /** The wide banner of a program or channel. */
    public String getBanner(String id) {
        return getUrl(id, "banner");
    }

    /** The picture as it was uploaded: a channel logo, program poster or mail picture. */
    public String getPictureUrl(String id) {
        return getUrl(id, "original");
    }

    public String getMenuIcon(String menuId) {
        return getUrl(menuId, "icon");
    }

    private String getUrl(String id, String type) {
        return WindmillConfiguration.getBaseUrl() + PICTURES + id + "?type=" + type;
    }
}
