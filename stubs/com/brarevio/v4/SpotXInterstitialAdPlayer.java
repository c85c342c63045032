// Stand-in for the SpotX ad SDK (com.brarevio): an ad player that shows its ads over the whole
// window of an activity.
package com.brarevio.v4;

import android.app.Activity;
import android.view.ViewGroup;

public class SpotXInterstitialAdPlayer extends SpotXAdPlayer {
    private Activity activity;

    public void load(Activity activity) {
        this.activity = activity;
        loadAds();
    }

    @Override
    protected ViewGroup getContainer() {
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
