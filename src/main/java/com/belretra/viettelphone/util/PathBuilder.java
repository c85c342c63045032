package com.belretra.viettelphone.util;

import android.net.Uri;

public class PathBuilder {

    public static final String PATH_MYHOME = "myhome";
    /**
     * The trailing slash means a later appendPath adds no extra separator, so "facebook/" followed
     * by "abc" gives "/facebook/abc".
     */
    public static final String PATH_FACEBOOK = "facebook/";
    public static final String PATH_SYNC = "sync";
    public static final String SCHEME = "windmill";
    public static final String PATH_SEARCH_POPULAR = "popular";
    public static final String PATH_SEARCH_ENTER = "enter";

    public static final String HOST_HOME = "home";
    public static final String HOST_CATCHUP = "catchup";
    public static final String HOST_MENU = "menu";
    public static final String HOST_SEARCH = "search";
    public static final String HOST_NOTICE = "notice";
    public static final String HOST_NOTICE_CHANNEL = "notice.channel";
    public static final String HOST_NOTICE_EVENT = "notice.event";
    public static final String HOST_RESERVE = "reservation.schedule";
    public static final String HOST_FAVORITE_CONTENT = "favorite.content";
    public static final String HOST_PURCHASED = "purchased";
    public static final String HOST_RECOMMEND = "recommend";
    public static final String HOST_CHANNEL = "channel";
    public static final String HOST_PROMO_BANNER = "promo.banner";
    public static final String HOST_PROMO_CHANNEL = "promo.channel";

    private Uri.Builder mUriBuilder;

    public PathBuilder() {
        this(SCHEME);
    }

    public PathBuilder(String scheme) {
        mUriBuilder = new Uri.Builder();
        mUriBuilder.scheme(scheme);
    }

    public PathBuilder setHost(String host) {
        // Dotted hosts such as "notice.channel" pass through unchanged as the authority.
        mUriBuilder.encodedAuthority(host);
        return this;
    }

    public PathBuilder appendPath(String path) {
        mUriBuilder.appendEncodedPath(path);
        return this;
    }

    public PathBuilder setPath(String path) {
        // Replaces any path appended before, so call it ahead of appendPath.
        mUriBuilder.encodedPath(path);
        return this;
    }

    public String build() {
        // Builds from the current state each time, so the builder can be changed and built again.
        Uri uri = mUriBuilder.build();
        return uri.toString();
    }
}
