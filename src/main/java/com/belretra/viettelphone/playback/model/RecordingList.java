/*
 * Models a list of recordings: a total count, an array of RecordingData, and an ApiError slot for
 * a failed request. Each recording links to one EventData (channel and schedule) and one
 * MedialData (the stored file). All time values are plain strings and are never parsed here. The
 * three nested classes are inner, not static, so an instance needs an enclosing RecordingList.
 */
package com.belretra.viettelphone.playback.model;

import com.belretra.viettelottcommons.resource.ApiError;

/**
 * Only apiError has a setter. total and data have no setter or constructor in this class, so they
 * keep 0 and null unless they are filled in some other way.
 */
public class RecordingList {
    private int total = 0;
    /**
     * May be null, for example when only apiError is set. Callers must check for null before they
     * iterate over the array.
     */
    private RecordingData[] data = null;
    private ApiError apiError = null;

    public ApiError getApiError() {
        return apiError;
    }
    public void setApiError(ApiError apiError) {
        this.apiError = apiError;
    }
    public int getTotal() {
        return total;
    }
    public RecordingData[] getData() {
        return data;
    }

    /**
     * One recorded item. Its fields are private, have no setters and start as null or false, and
     * the getters return them as they are.
     */
    public class RecordingData {
        private String id = null;
        private String record_type = null;
        private String status = null;
        /**
         * end_time is a raw string, separate from the event's own end_time, and no format is
         * checked here.
         */
        private String end_time = null;
        private boolean watched = false;
        private boolean locked = false;
        private String created_time = null;
        private String updated_time = null;
        /**
         * event and media may be null when absent. Nothing here links them other than through this
         * record.
         */
        private EventData event = null;
        private MedialData media = null;

        public String getId() {
            return id;
        }
        public String getRecord_type() {
            return record_type;
        }
        public String getStatus() {
            return status;
        }
        public String getEnd_time() {
            return end_time;
        }
        public boolean isWatched() {
            return watched;
        }
        public boolean isLocked() {
            return locked;
        }
        public String getCreated_time() {
            return created_time;
        }
        public String getUpdated_time() {
            return updated_time;
        }
        public EventData getEvent() {
            return event;
        }
        public MedialData getMedia() {
            return media;
        }
    }
    /**
     * Describes the broadcast event behind a recording. Every value is a String, including
     * channel_num and episode, so numeric ordering has to parse them first.
     */
    public class EventData {
        private String service_id = null;
        private String channel_name = null;
        private String channel_num = null;
        private String event_id = null;
        private String start_time = null;
        private String end_time = null;
        private String title = null;
        private String video_type = null;
        private String parental_rating = null;
        private String series_id = null;
        private String episode = null;
        private String episode_title = null;
        private String finale = null;
        public String getService_id() {
            return service_id;
        }
        public String getChannel_name() {
            return channel_name;
        }
        public String getChannel_num() {
            return channel_num;
        }
        public String getEvent_id() {
            return event_id;
        }
        public String getStart_time() {
            return start_time;
        }
        public String getEnd_time() {
            return end_time;
        }
        public String getTitle() {
            return title;
        }
        public String getVideo_type() {
            return video_type;
        }
        public String getParental_rating() {
            return parental_rating;
        }
        public String getSeries_id() {
            return series_id;
        }
        public String getEpisode() {
            return episode;
        }
        public String getEpisode_title() {
            return episode_title;
        }
        public String getFinale() {
            return finale;
        }
    }
    /**
     * Describes the stored file of a recording. runtime is its only numeric field, and it defaults
     * to 0 when unset. file_size stays a String.
     */
    public class MedialData {
        private String asset_id = null;
        private String file_name = null;
        private String file_size = null;
        private int runtime = 0;
        public String getAsset_id() {
            return asset_id;
        }
        public String getFile_name() {
            return file_name;
        }
        public String getFile_size() {
            return file_size;
        }
        public int getRuntime() {
            return runtime;
        }
    }
}
