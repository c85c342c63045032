/*
 * Builds picture URLs for content by adding the api1/contents/pictures path, the spec id and a
 * type query to WindmillConfiguration.getBaseUrl(). The result is null if anything throws,
 * including a null posterType. The constants give shared sizes, type names and a key string.
 */
package com.belretra.viettelphone.playback.util;

import com.belretra.viettelottcommons.WindmillConfiguration;

public class PlaybackUtil {
    public static final int IMAGE_SIZE = 400;
    public static final String TYPE_LOGO = "logo";
    public static final String TYPE_POSTER = "poster";
    public static final String REFRESH_DATA = "REFRESH_DATA";

    public interface KeyBundle {
    }

    /**
     * TYPE_LOGO selects type=original, and any other value, TYPE_POSTER included, selects
     * type=custom. For example, ("42", "logo", 400, 300) yields base +
     * "api1/contents/pictures/42?type=original&width=400&height=300". The base URL is joined
     * directly, so it must end with "/" to form a valid path.
     */
    public static String getPosterUrl(String specId, String posterType, int width, int heigth) {
        String poster = null;
        // posterType.equals throws on null; the exception is caught and printed, and the method
        // returns null.
        try {
            if (posterType.equals(TYPE_LOGO)) {
                poster = WindmillConfiguration.getBaseUrl() + "api1/contents/pictures/"
                        + specId + "?type=original" + "&width=" + width + "&height=" + heigth;
            } else {
                poster = WindmillConfiguration.getBaseUrl() + "api1/contents/pictures/"
                        + specId + "?type=custom" + "&width=" + width + "&height=" + heigth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return poster;
    }
    /**
     * Same as the sized version, but without the width and height parameters. For example, ("42",
     * "poster") gives base + "api1/contents/pictures/42?type=custom".
     */
    public static String getPosterUrl(String specId, String posterType) {
        String poster = null;
        try {
            if (posterType.equals(TYPE_LOGO)) {
                poster = WindmillConfiguration.getBaseUrl() + "api1/contents/pictures/"
                        + specId + "?type=original";
            } else {
                poster = WindmillConfiguration.getBaseUrl() + "api1/contents/pictures/"
                        + specId + "?type=custom";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return poster;
    }
}
