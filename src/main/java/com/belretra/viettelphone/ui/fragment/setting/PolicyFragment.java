/*
 * Shows the terms and usage policy page. It inflates the about layout, sets the toolbar title to
 * the policy string and loads a bundled policy.html into a transparent WebView. Its click handler
 * ignores the back button id and opens this app's store listing for any other view id.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

/**
 * 약관 및 이용방침 페이지
 *
 */
public class PolicyFragment extends BaseFragment implements View.OnClickListener {
	public final static String CLASS_NAME = PolicyFragment.class.getName();
	private static final String TAG = "PolicyFragment";

	private View v;
	private TextView toolbarTitle;
	private WebView webView;
	private final String PlayerVersion = "2016-09-05-000";

	private int count;
	private long preTimeStamp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_about, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(v);
	}

	private void initView(View v) {
		toolbarTitle = (TextView) v.findViewById(R.id.txtMyContentActivity);
		toolbarTitle.setText(getResources().getString(R.string.msgSettingPolicy));
		webView = (WebView) v.findViewById(R.id.webview);
		// A transparent background lets the layout behind the page show through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl("file:///android_asset/policy.html");
		initToolbar(v);
	}

	@Override
	public void onClick(View v) {
		int view = v.getId();
		switch (view) {
			// A click on the back button id does nothing here.
			case R.id.btn_back_channel_activity:
				break;

			default:
				// The market URI is built from this app's package name, so the listing shown is
				// always this app's own.
				Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW,
						uri);

				startActivity(goToMarket);
				break;

		}
	}

	/**
	 * initToolbar
	 *
	 * @param v View
	 */
	private void initToolbar(View v) {
	}
}
