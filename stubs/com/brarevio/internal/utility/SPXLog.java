// Stand-in for the SpotX ad SDK (com.brarevio): the SDK's logger.
package com.brarevio.internal.utility;

import android.util.Log;

public final class SPXLog {
    private SPXLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
