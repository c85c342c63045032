package com.belretra.viettelottcommons.resource.ads;

/**
 * One ad opportunity: its type ("PRE-ROLL", "MID-ROLL", "POST-ROLL", or a timer event), whether
 * it is a video clip or an image banner (contentType "VIDEO" or "IMAGE") and its placements.
 * A mid-roll has a midRollEvent (when, in seconds of the content); a timer event has a
 * timerEvent (how often it comes back).
 */
public class PlacementDecision {
    public static final String CONTENT_VIDEO = "VIDEO";
    public static final String CONTENT_IMAGE = "IMAGE";

    private String id;
    private String opportunityType;
    private String contentType;
    private Placement[] placement;
    private String skipPolicy;
    private boolean enablePlayControl;
    private String clickThroughType;
    private String clickThroughtUrl;
    private String imageBannerUrl;
    private String impression;
    private Tracking[] trackingUrls;
    private TimerEvent timerEvent;
    private MidRollEvent midRollEvent;
    private boolean midrollPlayed;

    public String getId() {
        return id;
    }

    public String getOpportunityType() {
        return opportunityType;
    }

    /** "VIDEO" unless the server says otherwise. */
    public String getContentType() {
        return contentType == null ? CONTENT_VIDEO : contentType;
    }

    public boolean isImage() {
        return CONTENT_IMAGE.equalsIgnoreCase(getContentType());
    }

    public Placement[] getPlacement() {
        return placement;
    }

    public String getSkipPolicy() {
        return skipPolicy;
    }

    public boolean getEnablePlayControl() {
        return enablePlayControl;
    }

    public String getClickThroughType() {
        return clickThroughType;
    }

    public String getClickThroughtUrl() {
        return clickThroughtUrl;
    }

    public String getImageBannerUrl() {
        return imageBannerUrl;
    }

    public String getImpression() {
        return impression;
    }

    public String getTrackingUrl(String event) {
        return Tracking.find(trackingUrls, event);
    }

    public boolean isMidrollPlayed() {
        return midrollPlayed;
    }

    public void setMidrollPlayed(boolean midrollPlayed) {
        this.midrollPlayed = midrollPlayed;
    }

    public TimerEvent getTimerEvent() {
        return timerEvent;
    }

    public MidRollEvent getMidRollEvent() {
        return midRollEvent;
    }

    /** Times are in seconds; a countLimit of 0 or less means no limit. */
    public static class TimerEvent {
        private String frequencyType;
        private int frequencyTermTime;
        private int frequencyStart;
        private int exposureDurationTime;
        private int countLimit;

        public String getFrequencyType() {
            return frequencyType;
        }

        public int getFrequencyTermTime() {
            return frequencyTermTime;
        }

        public int getFrequencyStart() {
            return frequencyStart;
        }

        public int getExposureDurationTime() {
            return exposureDurationTime;
        }

        public int getCountLimit() {
            return countLimit;
        }
    }

    /** When the mid-roll comes (startTime, seconds into the content) and how long a banner stays. */
    public static class MidRollEvent {
        private int startTime;
        private int exposureDurationTime;

        public int getStartTime() {
            return startTime;
        }

        public int getExposureDurationTime() {
            return exposureDurationTime;
        }
    }
}
