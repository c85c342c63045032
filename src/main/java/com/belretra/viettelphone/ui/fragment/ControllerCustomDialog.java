/*
 * MediaRouter controller dialog that fills its media control area with the
 * controller_dialog_connect layout instead of the default view.
 */
package com.belretra.viettelphone.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.view.View;

import com.belretra.viettelphone.R;

public class ControllerCustomDialog extends MediaRouteControllerDialog {
    public ControllerCustomDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        return getLayoutInflater().inflate(
                R.layout.controller_dialog_connect, null);
    }
}
