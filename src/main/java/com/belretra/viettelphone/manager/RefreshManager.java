/*
 * Lazily created singleton around one boolean refresh flag that callers set and read; each read
 * logs the current value.
 */
package com.belretra.viettelphone.manager;

import com.belretra.viettelottcommons.util.Logger;

/**
 * Holds a shared refresh flag.
 */
public class RefreshManager {
    private static RefreshManager instance;
    /**
     * Starts false, so isRefresh reports false until setRefresh(true) is called.
     */
    private boolean isRefresh = false;
    public synchronized static RefreshManager getInstance() {
        if (instance == null) {
            instance = new RefreshManager();
        }
        return instance;
    }

    public boolean isRefresh() {
        Logger.d("RefreshManager","called isRefresh()"+
                "- isRefresh : "+ isRefresh);
        return isRefresh;
    }

    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

}
