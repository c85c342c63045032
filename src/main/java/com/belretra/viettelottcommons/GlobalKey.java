package com.belretra.viettelottcommons;

/**
 * Keys shared between the commons library and the app.
 */
public class GlobalKey {

    /**
     * Local broadcast actions of the player and the names of their extras.
     */
    public static class PlayBackKey {
        /** Sent when the player is prepared, with the duration in ms as PARAM_MEDIA_DURATION. */
        public static final String ACTION_MEDIA_PREPARED = "GlobalKey.PlayBackKey.ACTION_MEDIA_PREPARED";
        public static final String ACTION_MEDIA_PAUSED = "GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED";
        public static final String ACTION_MEDIA_RESUMED = "GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED";
        public static final String ACTION_MEDIA_RESET = "GlobalKey.PlayBackKey.ACTION_MEDIA_RESET";
        public static final String ACTION_MEDIA_FINISHED = "GlobalKey.PlayBackKey.ACTION_MEDIA_FINISHED";
        /** Sent while playing, with the position in ms as PARAM_MEDIA_PROGRESS. */
        public static final String ACTION_MEDIA_PROGRESS = "GlobalKey.PlayBackKey.ACTION_MEDIA_PROGRESS";
        public static final String ACTION_PLAY_AD = "GlobalKey.PlayBackKey.ACTION_PLAY_AD";
        /**
         * Same text as AdPlayerFragment.ACTION_NO_AD, so an ad result without an ad resumes the
         * content just as a live channel without ads does.
         */
        public static final String ACTION_NO_PLAY_AD = "ACTION_NO_AD";
        public static final String ACTION_SHOW_NORMAL_PROGRESS = "GlobalKey.PlayBackKey.ACTION_SHOW_NORMAL_PROGRESS";

        public static final String PARAM_MEDIA_DURATION = "GlobalKey.PlayBackKey.PARAM_MEDIA_DURATION";
        public static final String PARAM_MEDIA_PROGRESS = "GlobalKey.PlayBackKey.PARAM_MEDIA_PROGRESS";
    }
}
