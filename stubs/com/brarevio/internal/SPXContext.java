// Stand-in for the SpotX ad SDK (com.brarevio): the SDK's context, the activity ads show in.
package com.brarevio.internal;

import android.app.Activity;

public class SPXContext {
    private final Activity activity;

    public SPXContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
