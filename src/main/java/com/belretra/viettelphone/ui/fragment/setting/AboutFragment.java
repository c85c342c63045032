/*
 * Shows the about screen, which sets the toolbar title and loads a bundled HTML page into a
 * transparent WebView. onCreateView only inflates the layout and keeps it in v, and initView runs
 * later from onActivityCreated. onClick opens this app's market details page for any view except
 * the back button, which does nothing.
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

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    public final static String CLASS_NAME = "com.belretra.viettelphone.ui.fragment.setting.AboutFragment";

    private static final String TAG = AboutFragment.class.getSimpleName();
    private TextView toolbarTitle;
    /**
     * Root view kept so that initView can run from onActivityCreated.
     */
    private View v;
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

    private void initView(View view) {
        toolbarTitle = (TextView) view.findViewById(R.id.txtMyContentActivity);
        toolbarTitle.setText(getResources().getString(R.string.msgSettingAbout));
        webView = (WebView) view.findViewById(R.id.webview);
        // A transparent background lets the fragment's own background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("file:///android_asset/about_phone.html");
        initToolbar(view);

    }


    private void initToolbar(View v) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_channel_activity:
                break;
            default:
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                break;
        }
    }
}
