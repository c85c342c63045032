/*
 * Receives a seek bar's progress changes and the start and end of each touch drag.
 */
package com.belretra.viettelphone.widget;

import android.view.View;

public interface SeekBarListener {
    void onProgressChanged(View view, int progress, boolean fromUser);
    void onStartTrackingTouch(View view);
    void onStopTrackingTouch(View view);
}
