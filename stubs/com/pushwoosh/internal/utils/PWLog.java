// Stand-in for the Pushwoosh push SDK: the SDK's logger.
package com.pushwoosh.internal.utils;

import android.util.Log;

public final class PWLog {
    private PWLog() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void noise(String tag, String message) {
        Log.v(tag, message);
    }
}
