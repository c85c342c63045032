// Stand-in for Google Play services (cast): media route categories of Cast devices.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    /** Prefix of every Cast category; a Cast device takes any receiver application. */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        return CATEGORY_CAST + "/" + applicationId;
    }
}
