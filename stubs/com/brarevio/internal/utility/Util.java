// Stand-in for the SpotX ad SDK (com.brarevio): context helpers.
package com.brarevio.internal.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class Util {
    private Util() {
    }

    /** The activity the context is or wraps, or null. */
    public static Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
