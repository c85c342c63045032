/*
 * Shows a single switch for the quick option kept in HandheldAuthorization. onCreateView reads the
 * stored flag, picks the on or off drawables, sets the switch's initial state and registers this
 * fragment for state changes. On each toggle, changed writes the new state and then redraws from
 * the stored flag.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.widget.GroupieCustomSwitch;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

public class QuickOptionFragment extends BaseFragment implements GroupieCustomSwitch.OnToggleStateChangedListener, GroupieCustomSwitch.SwitchTouchListener{

	public final static String CLASS_NAME = QuickOptionFragment.class.getName();
	private static final String TAG = "QuickOptionFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_quick_option, container, false);
		boolean isQuickOption = HandheldAuthorization.getInstance().isQuickOption();

		GroupieCustomSwitch gcs = (GroupieCustomSwitch) v.findViewById(R.id.purchaseSwitch);
		if (isQuickOption) {
			// The background and knob drawables must agree with the initial state set below.
			gcs.setImageResource(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
		} else {
			gcs.setImageResource(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
		}

		gcs.setInitState(isQuickOption);
		gcs.setOnStateChangedListener(this);


		return v;
	}

	@Override
	public void changed(boolean newState, View view) {
		// The drawables follow the value read back from HandheldAuthorization rather than
		// newState, so the image matches what was stored.
		HandheldAuthorization.getInstance().changeQuickOption(newState);
		if(HandheldAuthorization.getInstance().isQuickOption())
			((GroupieCustomSwitch)view).setImageResource(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
		else
			((GroupieCustomSwitch)view).setImageResource(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
	}

	/**
	 * Touch down and touch up need no handling; only state changes matter here.
	 */
	@Override
	public void onTouchDown() {
	}

	@Override
	public void onTouchUp() {

	}
}
