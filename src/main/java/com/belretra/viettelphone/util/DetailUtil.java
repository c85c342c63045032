package com.belretra.viettelphone.util;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelphone.playback.util.PlaybackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * The VOD detail screens' cache of details and related lists by VOD id, the back stack of related
 * content opened from a detail (related mode while it is not empty), and their text formatting.
 */
public class DetailUtil {
    private static final HashMap<String, Vod> sVods = new HashMap<>();
    private static final HashMap<String, ArrayList<Vod>> sRelated = new HashMap<>();
    private static final Stack<Vod> sStack = new Stack<>();

    public static String getPosterUrl(String id, String type) {
        return PlaybackUtil.getPosterUrl(id, type);
    }

    public static String getPosterUrl(String id, String type, int width, int height) {
        return PlaybackUtil.getPosterUrl(id, type, width, height);
    }

    public static Vod getVod(String vodId) {
        return sVods.get(vodId);
    }

    public static void addVod(String vodId, Vod vod) {
        sVods.put(vodId, vod);
    }

    public static ArrayList<Vod> getVodRalateContents(String vodId) {
        return sRelated.get(vodId);
    }

    public static void addVodRelateContent(String vodId, ArrayList<Vod> related) {
        sRelated.put(vodId, related);
    }

    public static void pushStack(Vod vod) {
        sStack.push(vod);
    }

    public static Vod popStact() {
        return sStack.isEmpty() ? null : sStack.pop();
    }

    public static boolean checkIsReateMode() {
        return !sStack.isEmpty();
    }

    public static void clearData() {
        sVods.clear();
        sRelated.clear();
        sStack.clear();
    }

    /** The year of a production date such as "2019-05-01"; the text itself when it has none. */
    public static String getProductionYear(String productionDate) {
        if (productionDate == null || productionDate.length() < 4) {
            return productionDate;
        }
        return productionDate.substring(0, 4);
    }

    /** A running time as "1h 35m", or "35m" under an hour. */
    public static String getTimeDuration(String displayRuntime) {
        int minutes = TimeUtil.getVodRunningTime(displayRuntime) / 60000;
        return minutes >= 60 ? (minutes / 60) + "h " + (minutes % 60) + "m" : minutes + "m";
    }

    /** A running time in minutes, in Vietnamese. */
    public static String getTimeDurationVN(String displayRuntime) {
        return TimeUtil.getVodRunningTime(displayRuntime) / 60000 + " phút";
    }

    public static String getGenres(List<String> genres) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; genres != null && i < genres.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(genres.get(i));
        }
        return text.toString();
    }
}
