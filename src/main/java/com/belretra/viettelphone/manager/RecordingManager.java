/*
 * Gives shared access to a map of recording data keyed by string, with lookups that treat a
 * missing map as empty. getInstance lazily creates the single instance under the class lock.
 * isRecorded and getRecordingData both read recMap, so a lookup made before the map is filled
 * returns false or null instead of throwing. The nested interfaces are callback types for result
 * and init notifications, and the string constants name data keys and recording states.
 */
package com.belretra.viettelphone.manager;

import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.playback.model.RecordingList;
import com.belretra.viettelphone.playback.model.RecordingResultState;

import java.util.HashMap;

public class RecordingManager {

    public static final String TAG = RecordingManager.class.getName();
    public static final int TYPE_RECORD_CHANNELGUIDE = 1;
    public static final int TYPE_RECORD_MINIGUIED = 2;

    public static final String DATA_CHANNEL_NUMBER = "channel_num";
    public static final String DATA_EVENT_ID = "event_id";
    public static final String DATA_SERVICE_ID = "service_id";
    public static final String DATA_IS_CANCEL = "cancel";

    public static final String STATE_CANCEL = "deleted";
    public static final String STATE_RECORDING = "recording";

    private static RecordingManager instance;

    /**
     * Stays null until assigned, which the lookup methods check before reading it.
     */
    private HashMap<String, RecordingList.RecordingData> recMap = null;

    private boolean isError = false;
    private int total = 0;
    public static boolean isLoaded = false;

    public static synchronized RecordingManager getInstance() {
        Logger.d(TAG, "called getInstance() ");
        if (instance == null) {
            instance = new RecordingManager();
        }
        return instance;
    }

    /**
     * Delivers a recording result together with a flag telling whether it was an update.
     */
    public static interface OnResult {
        public void onResult(RecordingResultState result, boolean isUpdate);
    }

    public static interface OnInitResult {
        public void onInit();
    }

    public boolean isInitError() {
        return isError;
    }

    public HashMap<String, RecordingList.RecordingData> getRecList() {
        return recMap;
    }

    public boolean isRecorded(String key) {
        Logger.d(TAG, "called isRecorded ");
        if (recMap == null) {
            return false;
        }
        // A key mapped to a null value reads as not recorded, because HashMap.get returns null for
        // both cases.
        return recMap.get(key) != null;
    }

    public RecordingList.RecordingData getRecordingData(String key) {
        Logger.d(TAG, "called getRecordingData() ");
        if (recMap == null) {
            return null;
        }
        return recMap.get(key);
    }


}
