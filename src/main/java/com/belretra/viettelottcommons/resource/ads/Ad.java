package com.belretra.viettelottcommons.resource.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretra.viettelottcommons.resource.ParcelJson;

import java.util.ArrayList;

/**
 * The ad decision for one playback: its placement decisions, indexed by initTriggers into the
 * mid-roll clips and images (by time) and the clip and image timer events (two cursors that go
 * round). Positions are ms of the content, mid-roll times seconds.
 */
public class Ad implements Parcelable {
    public static final String MID_ROLL = "MID-ROLL";

    /** A mid-roll is due from its time until this long after it; a seek over it skips it. */
    public static final int MIDROLL_WINDOW_MS = 5000;

    private Result result;
    private PlacementDecision[] placementDecision;
    private boolean showClipAds;
    private boolean showImageAds;
    private int clipTimerIndex;
    private int imageTimerIndex;
    private transient ArrayList<PlacementDecision> midrollClips;
    private transient ArrayList<PlacementDecision> midrollImages;
    private transient ArrayList<PlacementDecision> clipTimerEvents;
    private transient ArrayList<PlacementDecision> imageTimerEvents;

    public Result getResult() {
        return result;
    }

    /** All decisions; empty, never null. */
    public PlacementDecision[] getPlacementDecision() {
        if (placementDecision == null) {
            placementDecision = new PlacementDecision[0];
        }
        return placementDecision;
    }

    /**
     * The decision of that opportunity and content type that has placements; for a mid-roll, the
     * one at midRollTime (seconds). Null when there is none.
     */
    public PlacementDecision getPlacements(String opportunityType, String contentType, int midRollTime) {
        for (PlacementDecision decision : getPlacementDecision()) {
            if (decision.getOpportunityType() == null
                    || !decision.getOpportunityType().equalsIgnoreCase(opportunityType)
                    || (contentType != null && !contentType.equalsIgnoreCase(decision.getContentType()))
                    || decision.getPlacement() == null || decision.getPlacement().length == 0) {
                continue;
            }
            if (MID_ROLL.equalsIgnoreCase(opportunityType)
                    && (decision.getMidRollEvent() == null || decision.getMidRollEvent().getStartTime() != midRollTime)) {
                continue;
            }
            return decision;
        }
        return null;
    }

    /** True when some decision has something to show. */
    public boolean hasAds() {
        for (PlacementDecision decision : getPlacementDecision()) {
            if ((decision.getPlacement() != null && decision.getPlacement().length > 0)
                    || (decision.getImageBannerUrl() != null && !decision.getImageBannerUrl().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    public void initTriggers() {
        midrollClips = new ArrayList<>();
        midrollImages = new ArrayList<>();
        clipTimerEvents = new ArrayList<>();
        imageTimerEvents = new ArrayList<>();
        for (PlacementDecision decision : getPlacementDecision()) {
            if (decision.getTimerEvent() != null) {
                (decision.isImage() ? imageTimerEvents : clipTimerEvents).add(decision);
            } else if (MID_ROLL.equalsIgnoreCase(decision.getOpportunityType()) && decision.getMidRollEvent() != null) {
                (decision.isImage() ? midrollImages : midrollClips).add(decision);
            }
        }
        if (clipTimerIndex >= clipTimerEvents.size()) {
            clipTimerIndex = 0;
        }
        if (imageTimerIndex >= imageTimerEvents.size()) {
            imageTimerIndex = 0;
        }
    }

    private void ensureTriggers() {
        if (midrollClips == null) {
            initTriggers();
        }
    }

    /** True when an unplayed mid-roll clip is due at this position. */
    public boolean checkClipTrigger(int positionMs) {
        return getMidrollClip(positionMs) != null;
    }

    /** The unplayed mid-roll clip due at this position, or null. */
    public PlacementDecision getMidrollClip(int positionMs) {
        ensureTriggers();
        return findDue(midrollClips, positionMs);
    }

    /** The mid-roll image due at this position, or null. Each image is given once. */
    public PlacementDecision getMidrollImage(int positionMs) {
        ensureTriggers();
        PlacementDecision image = findDue(midrollImages, positionMs);
        if (image != null) {
            image.setMidrollPlayed(true);
        }
        return image;
    }

    private static PlacementDecision findDue(ArrayList<PlacementDecision> decisions, int positionMs) {
        for (PlacementDecision decision : decisions) {
            long startMs = decision.getMidRollEvent().getStartTime() * 1000L;
            if (!decision.isMidrollPlayed() && positionMs >= startMs && positionMs < startMs + MIDROLL_WINDOW_MS) {
                return decision;
            }
        }
        return null;
    }

    public PlacementDecision getCurrentClipTimerEvent() {
        ensureTriggers();
        return clipTimerEvents.isEmpty() ? null : clipTimerEvents.get(clipTimerIndex);
    }

    /** Moves to the next clip timer event, back to the first after the last. */
    public void nextClipTimerEvent() {
        ensureTriggers();
        if (!clipTimerEvents.isEmpty()) {
            clipTimerIndex = (clipTimerIndex + 1) % clipTimerEvents.size();
        }
    }

    public PlacementDecision getCurrentImageTimerEvent() {
        ensureTriggers();
        return imageTimerEvents.isEmpty() ? null : imageTimerEvents.get(imageTimerIndex);
    }

    public void nextImageTimerEvent() {
        ensureTriggers();
        if (!imageTimerEvents.isEmpty()) {
            imageTimerIndex = (imageTimerIndex + 1) % imageTimerEvents.size();
        }
    }

    /** Whether the first timer-event clip has been shown. */
    public boolean isShowClipAds() {
        return showClipAds;
    }

    public void setShowClipAds(boolean showClipAds) {
        this.showClipAds = showClipAds;
    }

    /** Whether the first timer-event image has been shown. */
    public boolean isShowImageAds() {
        return showImageAds;
    }

    public void setShowImageAds(boolean showImageAds) {
        this.showImageAds = showImageAds;
    }

    public static class Result {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return ParcelJson.read(in, Ad.class);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
