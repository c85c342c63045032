/*
 * MediaRouter dialog factory that swaps the default route chooser for ChooserDialogFragment; other
 * dialogs use the base factory's behavior.
 */
package com.belretra.viettelphone.ui.fragment;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

public class ChooserDialogFactory extends MediaRouteDialogFactory {

        @Override
        public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
            return new ChooserDialogFragment();
        }


    }
