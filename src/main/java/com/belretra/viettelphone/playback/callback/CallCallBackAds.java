/*
 * Extends the control-bar callback with access to the ad Placement for the current playback.
 */
package com.belretra.viettelphone.playback.callback;

import com.belretra.viettelottcommons.resource.ads.Placement;

public interface CallCallBackAds extends ControlBarCallback {
    Placement getAdInfo();
}
