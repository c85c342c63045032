/*
 * Shows the fragment_connect_1 layout attached to the given container and has no other state or
 * behavior.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelphone.R;

public class TvConnection1 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_connect_1, container, false);
	}
}
