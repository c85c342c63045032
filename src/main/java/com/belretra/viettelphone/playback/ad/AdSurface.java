package com.belretra.viettelphone.playback.ad;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Surface view used for ad playback.
 */
public class AdSurface extends SurfaceView {

    public AdSurface(Context context) {
        super(context);
    }

}
