/*
 * Toggles the global WindmillConfiguration.is3gMode flag on each click, shows "3G" or "Wifi" on
 * the owning activity's networkMode label, and then lets that activity react.
 */
package com.belretra.viettelphone.ui.activity;

import android.view.View;

import com.belretra.viettelottcommons.WindmillConfiguration;

class BaseActivityNetworkModeListener implements View.OnClickListener {

    final BaseActivity baseActivity;

    BaseActivityNetworkModeListener(BaseActivity baseActivity) {

        this.baseActivity = baseActivity;
    }

    public void onClick(View view) {

        WindmillConfiguration.is3gMode = !WindmillConfiguration.is3gMode;
        this.baseActivity.networkMode.setText(WindmillConfiguration.is3gMode ? "3G" : "Wifi");

        // Runs after the flag flips, so the activity sees the new mode.
        this.baseActivity.onChangeNetworkFake();
    }
}
