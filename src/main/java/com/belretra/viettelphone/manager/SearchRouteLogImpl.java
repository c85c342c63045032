/*
 * Lazily created singleton that keeps the last string passed to updateLog and returns it from
 * returnSearchLog; the value is null until the first update.
 */
package com.belretra.viettelphone.manager;

public class SearchRouteLogImpl implements SearchRoute {
    private static SearchRouteLogImpl instance = null;
    private String hostName=null;

    public static synchronized SearchRouteLogImpl getInstance() {
        if (instance == null) {
            instance = new SearchRouteLogImpl();
        }
        return instance;
    }

    public void updateLog(String log) {
        hostName=log;
    }

    public String returnSearchLog(){
        return hostName;
    }
}
