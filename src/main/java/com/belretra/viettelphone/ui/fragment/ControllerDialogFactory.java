/*
 * A single shared instance, returned by getDefault, gives MediaRouter a ControllerDialogFragment
 * for the controller dialog and the same ChooserDialogFragment that ChooserDialogFactory supplies.
 */
package com.belretra.viettelphone.ui.fragment;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

/**
 * Provides customized dialog fragments for media route controller and chooser dialogs.
 */
public class ControllerDialogFactory extends MediaRouteDialogFactory {
    private static final ControllerDialogFactory sDefault = new ControllerDialogFactory();
    public static ControllerDialogFactory getDefault() {
        return sDefault;
    }

    @Override
    public ControllerDialogFragment onCreateControllerDialogFragment() {
        return new ControllerDialogFragment();
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new ChooserDialogFragment();
    }

}
