package com.belretra.viettelottcommons.manager;

import com.belretra.viettelottcommons.loader.LoaderRequest;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.serviceMethod.acms.schedule.ScheduleMethod;

import retrofit2.Call;

/**
 * The state of the cast session that the screens share: whether a Chromecast is connected, what
 * is cast (a VOD, a live channel or a catch-up programme) and where it stands, and the next
 * episode of a cast series.
 */
public class ChromeCastManager {

    public static final int NONE_TYPE = 0;
    public static final int TYPE_VOD_CAST = 1;
    public static final int TYPE_CHANNEL_CAST = 2;
    public static final int TYPE_CATCHUP_CAST = 3;

    /** Custom MediaMetadata keys of the cast item: content id, cast type, programme start and end. */
    public static final String CHROME_MEDIA_ID = "CHROME_MEDIA_ID";
    public static final String CHROME_MEDIA_TYPE = "CHROME_MEDIA_TYPE";
    public static final String CHROME_MEDIA_START = "CHROME_MEDIA_START";
    public static final String CHROME_MEDIA_END = "CHROME_MEDIA_END";

    /** Local broadcast: the channel cast control is to be redrawn. */
    public static final String RELOAD_CONTROL = "ChromeCastManager.RELOAD_CONTROL";
    /** Local broadcast: the next episode of the cast series is to be played. */
    public static final String CHROME_SERIES_NEXT_PLAY = "ChromeCastManager.CHROME_SERIES_NEXT_PLAY";

    public static final String NONE_CAST_DEVICE = "CHROME_NONE_CAST_DEVICE";
    /** Catch-up programmes that follow the cast one are searched this far after its end. */
    private static final long NEXT_CATCHUP_WINDOW = 24L * 60 * 60 * 1000;
    private static final int NEXT_CATCHUP_LIMIT = 100;

    private static ChromeCastManager instance = new ChromeCastManager();

    private boolean chromeCastState;
    private int castType = NONE_TYPE;
    private Vod castVod;
    private long vodProgress;
    private boolean playListMode;
    private Schedule castChannel;
    private long timeShiftProgress;
    private Schedule catchUpSchedule;
    private long catchUpProgress;
    private int currentProgress;
    private int checkPoint;
    private long liveStartTime = -1;
    private long timeDistance;
    private boolean timeShift;
    private long pauseTime;
    private long totalPauseTime;
    private boolean castingContent;
    private String castedDevice = NONE_CAST_DEVICE;
    private ProgramVodInfo nextSeriesProgramInfo;

    private ChromeCastManager() {
    }

    public static ChromeCastManager getInstance() {
        return instance;
    }

    public boolean isChromeCastState() {
        return chromeCastState;
    }

    public void setChromeCastState(boolean connected) {
        this.chromeCastState = connected;
    }

    public int getCastType() {
        return castType;
    }

    public void setCastType(int castType) {
        this.castType = castType;
    }

    // ---- VOD ----

    public Vod getCastVod() {
        return castVod;
    }

    /** Casts a VOD from progress (ms; -1 = not known), outside play-list mode. */
    public void setCastVod(Vod vod, long progress) {
        setCastVod(vod, progress, false);
    }

    public void setCastVod(Vod vod, long progress, boolean playListMode) {
        this.castVod = vod;
        this.vodProgress = progress;
        this.playListMode = playListMode;
        this.nextSeriesProgramInfo = null;
        this.castType = TYPE_VOD_CAST;
    }

    public long getVodProgress() {
        return vodProgress;
    }

    public boolean isPlayListMode() {
        return playListMode;
    }

    // ---- live channel ----

    public Schedule getCastChannel() {
        return castChannel;
    }

    /** Casts the channel of the schedule at the live edge; null only forgets the channel. */
    public void setCastChannel(Schedule schedule) {
        setCastChannel(schedule, 0);
    }

    /** Casts the channel of the schedule, timeDistance ms behind live. */
    public void setCastChannel(Schedule schedule, long timeDistance) {
        this.castChannel = schedule;
        this.timeShiftProgress = timeDistance;
        if (schedule != null) {
            this.castType = TYPE_CHANNEL_CAST;
        }
    }

    /** How far (ms) the cast channel runs behind live. */
    public long getTimeShiftProgress() {
        return timeShiftProgress;
    }

    // ---- catch-up ----

    public Schedule getCatchUpSchedule() {
        return catchUpSchedule;
    }

    public void setCatchUpSchedule(Schedule schedule, long progress) {
        this.catchUpSchedule = schedule;
        this.catchUpProgress = progress;
        if (schedule != null) {
            this.castType = TYPE_CATCHUP_CAST;
        }
    }

    public long getCatchUpProgress() {
        return catchUpProgress;
    }

    // ---- playback position ----

    /** Receiver position in seconds. */
    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int seconds) {
        this.currentProgress = seconds;
    }

    public int getCheckPoint() {
        return checkPoint;
    }

    public void setCheckPoint(int checkPoint) {
        this.checkPoint = checkPoint;
    }

    /** -1 when not known. */
    public long getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(long liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public long getTimeDistance() {
        return timeDistance;
    }

    public void setTimeDistance(long timeDistance) {
        this.timeDistance = timeDistance;
    }

    public boolean isTimeShift() {
        return timeShift;
    }

    public void setTimeShift(boolean timeShift) {
        this.timeShift = timeShift;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public long getTotalPauseTime() {
        return totalPauseTime;
    }

    public void setTotalPauseTime(long totalPauseTime) {
        this.totalPauseTime = totalPauseTime;
    }

    public boolean isCastingContent() {
        return castingContent;
    }

    public void setCastingContent(boolean castingContent) {
        this.castingContent = castingContent;
    }

    /** The route id of the selected cast device, "CHROME_NONE_CAST_DEVICE" when none. */
    public String getCastedDevice() {
        return castedDevice;
    }

    public void setCastedDevice(String routeId) {
        this.castedDevice = routeId;
    }

    public ProgramVodInfo getNextSeriesProgramInfo() {
        return nextSeriesProgramInfo;
    }

    // ---- loads ----

    /** Fetches a schedule by id (re-attaching to a live or time-shifted cast); the callback gets the Schedule. */
    public void loadSchedule(String scheduleId, WindmillCallback callback) {
        Call<Schedule> call = LoaderRequest.service(ScheduleMethod.class).getSchedule(scheduleId, AuthManager.getAccessToken());
        LoaderRequest.enqueue(call, callback);
    }

    /** Fetches the catch-up programme being cast; its bounds come with the schedule itself. */
    public void loadCatchUpSchedule(String scheduleId, WindmillCallback callback, double beginTime, double endTime) {
        loadSchedule(scheduleId, callback);
    }

    /** The schedules of the current programme's channel from its start on; the callback gets a ScheduleListRes. */
    public void getAutoNextCatchUpSchedule(Schedule current, WindmillCallback callback) {
        ChannelLoader.getInstance().getScheduleList(current.getChannel().getId(), current.getStart(),
                current.getEnd() + NEXT_CATCHUP_WINDOW, NEXT_CATCHUP_LIMIT, callback);
    }

    /**
     * At the end of a cast series episode, finds the next episode and keeps it as
     * getNextSeriesProgramInfo; without one the callback gets onError.
     */
    public void checkEndMedia(final WindmillCallback callback) {
        if (castVod == null || castVod.getProgram() == null) {
            callback.onError(new ApiError(404, null, "no cast VOD"));
            return;
        }
        PlaybackLoader.getInstance().findNextEpisode(castVod.getProgram().getId(), new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }

            @Override
            public void onSuccess(Object data) {
                if (!(data instanceof Vod)) {
                    nextSeriesProgramInfo = null;
                    callback.onError(new ApiError(404, null, "no next episode"));
                    return;
                }
                nextSeriesProgramInfo = new ProgramVodInfo((Vod) data);
                callback.onSuccess(nextSeriesProgramInfo);
            }

            @Override
            public void onError(ApiError error) {
                nextSeriesProgramInfo = null;
                callback.onError(error);
            }
        });
    }
}
