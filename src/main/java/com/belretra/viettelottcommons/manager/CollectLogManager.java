package com.belretra.viettelottcommons.manager;

import android.os.SystemClock;

import com.belretra.viettelottcommons.util.Logger;

/**
 * Quality and latency log: how long a menu, VOD or channel took to get ready (startWatch to
 * stopWatch) and how often and how long playback stalled. Entries go to the log.
 */
public class CollectLogManager {

    private static CollectLogManager instance = new CollectLogManager();

    private String watchType;
    private String watchId;
    private long watchStart = -1;

    private CollectLogManager() {
    }

    public static CollectLogManager get() {
        return instance;
    }

    /** Starts timing a "MENU", "VOD" or "channel" load; a timing already running is replaced. */
    public synchronized void startWatch(String type, String id) {
        watchType = type;
        watchId = id;
        watchStart = SystemClock.elapsedRealtime();
    }

    /** Ends the running timing and logs its elapsed time; nothing happens when none runs. */
    public synchronized void stopWatch() {
        if (watchStart < 0) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - watchStart;
        Logger.print(this, "latency " + watchType + " " + watchId + " " + elapsed + "ms");
        watchStart = -1;
    }

    public synchronized void saveWatchStallingCount(String contentId, long count, long positionMs) {
        Logger.print(this, "stalling count " + contentId + " " + count + " at " + positionMs + "ms");
    }

    public synchronized void saveWatchStallingTime(String contentId, long totalBufferMs, long positionMs) {
        Logger.print(this, "stalling time " + contentId + " " + totalBufferMs + "ms at " + positionMs + "ms");
    }
}
