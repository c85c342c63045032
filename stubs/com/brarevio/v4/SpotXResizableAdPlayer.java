// Stand-in for the SpotX ad SDK (com.brarevio): an ad player that shows its ads in a view of the
// app's layout.
package com.brarevio.v4;

import android.view.ViewGroup;

public class SpotXResizableAdPlayer extends SpotXAdPlayer {
    private final ViewGroup container;

    public SpotXResizableAdPlayer(ViewGroup container) {
        this.container = container;
    }

    public void load() {
        loadAds();
    }

    @Override
    protected ViewGroup getContainer() {
        return container;
    }
}
