// Stand-in for the Moat analytics SDK and its measurement service: once started it takes the
// trackers' reports, kept in arrival order as lines of text.
package com.moat.analytics.mobile.spotx;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MoatAnalytics {
    private static final MoatAnalytics instance = new MoatAnalytics();

    private Application application;
    private final List<String> reports = new ArrayList<>();

    public static MoatAnalytics getInstance() {
        return instance;
    }

    public synchronized void start(MoatOptions options, Application application) {
        this.application = application;
    }

    synchronized boolean isStarted() {
        return application != null;
    }

    synchronized void report(String line) {
        reports.add(line);
    }

    /** What the service received since the last call. */
    public synchronized List<String> takeReports() {
        List<String> taken = new ArrayList<>(reports);
        reports.clear();
        return taken;
    }
}
