/*
 * Builds a settings screen that shows the installed version string with build flags appended, the
 * device id, and an update button that opens the store page for this package. QA builds also show
 * a fixed player version row. The device id row stays hidden until the logo is tapped five times
 * within two seconds of the first tap. isLatestVersion compares the platform's configured phone
 * version with the installed versionName one dotted part at a time. setShowHeader must be called
 * before onActivityCreated, because initToolbar reads the flag there.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.ietp.Log;
import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.SplashActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

public class VersionFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = VersionFragment.class.getName();
    private static final String TAG = VersionFragment.class.getSimpleName();

    private TextView toolbarTitle;
    private boolean isShowHeader;
    private View v;
    TextView deviceUUID;
    TextView deviceUUIDTitle;
    ImageView iconLogo;
    LinearLayout layoutDeviceUUID;

    /**
     * Displayed only when SplashActivity.isQA is true.
     */
    private final String PlayerVersion = "2016-09-05-000";
    /**
     * count and preTimeStamp track the logo taps that reveal the device id.
     */
    private int count;
    private long preTimeStamp;

    public VersionFragment() {

    }

    public void setShowHeader(boolean showHeader) {
        this.isShowHeader = showHeader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_version, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(v);
    }

    private void initView(View view) {
        initToolbar(view);
        TextView currentVersionTxt = (TextView) view.findViewById(R.id.currentVersionTxt);
        deviceUUID = (TextView) view.findViewById(R.id.deviceUUID);
        deviceUUIDTitle = (TextView) view.findViewById(R.id.deviceUUIDTitle);
        layoutDeviceUUID = (LinearLayout) view.findViewById(R.id.layoutDeviceUUID);
        iconLogo = (ImageView) view.findViewById(R.id.iconLogo);
        String deviceUUIDStr = WindmillConfiguration.deviceId;
        Log.createLog().printDbg("deviceUUIDStr: " + deviceUUIDStr);
        deviceUUID.setText(deviceUUIDStr);
        currentVersionTxt.setText(initVersion());

        Button updateBtn = (Button) view.findViewById(R.id.btnUpdate);
        LinearLayout qaVersion = (LinearLayout) view.findViewById(R.id.qaVersion);
        TextView playerVersionTxt = (TextView) view.findViewById(R.id.playerVersion);
        if (SplashActivity.isQA) {
            qaVersion.setVisibility(View.VISIBLE);
            playerVersionTxt.setText(PlayerVersion);
        } else {
            qaVersion.setVisibility(View.GONE);
        }
        updateBtn.setText(getString(R.string.btnUpdate));
        updateBtn.setEnabled(true);
        // The button routes to this fragment's onClick, which opens the store page for this
        // package.
        updateBtn.setOnClickListener(this);

        iconLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the id row is visible, further taps do nothing.
                if (layoutDeviceUUID.getVisibility() == View.VISIBLE)
                    return;
                long stamp = System.currentTimeMillis();
                // preTimeStamp is only updated when the count resets, so every tap in a burst is
                // measured from the burst's first tap. Because preTimeStamp starts at 0, the very
                // first tap always resets.
                if (stamp - preTimeStamp > 2000) {//큰 차이가 남 즉 멈춘거임 다시 초기화
                    count = 0;
                    preTimeStamp = stamp;
                } else //요기는 꾸준히 터치가 들어오는 경우임
                {
                    // Trace: the first tap resets, the next three raise count to 3, and the fifth
                    // reveals the row. All five must land within 2000 ms of the first.
                    if (count < 3) {
                        count++;
                    } else {
                        layoutDeviceUUID.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initToolbar(View view) {
        if (isShowHeader) {
            view.findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
            toolbarTitle = (TextView) view.findViewById(R.id.txtMyContentActivity);
            toolbarTitle.setText(getResources().getString(R.string.msgSettingVersion));
        } else {
            view.findViewById(R.id.appbar_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than the back button opens the store page for this package.
        if (v.getId() != R.id.btn_back_channel_activity) {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(myIntent);
        }
    }

    private String initVersion() {
        PackageInfo pinfo = null;
        try {
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Suffixes are appended in a fixed order. For example, "1.2.3" with LIVE false and file
        // logging on becomes "1.2.3: Testbed - 2nd SA LogFile".
        String version = pinfo.versionName;
        if (AltiPlayer.PLAYER_LOG_ON) {
            version += " Player _ Log";
        }
        //LIVE여부 표시
        if (!WindmillConfiguration.LIVE) {
            version += ": Testbed - 2nd SA";
        }
        if (WindmillConfiguration.isEnableWriteLogFile) {
            version += " LogFile";
        }
        return version;
    }

    /**
     * Returns false only when the platform version is higher in the first dotted part that
     * differs.
     */
    public boolean isLatestVersion() {
        MainApp app = (MainApp) getActivity().getApplication();
        String currentVersion = PlatformLoader.getInstance().getPlatFormValue("ott.version.android.phone");
        try {
            String pkgName = getActivity().getPackageName();
            PackageInfo pkgInfo = getActivity().getPackageManager().getPackageInfo(pkgName, 0);
            String[] curArray = currentVersion.split("\\.");
            String[] vArray = pkgInfo.versionName.split("\\.");
            // Only the parts both strings share are compared, as integers. Example: platform
            // "1.10.0" against installed "1.9.5" returns false, because 10 > 9. Platform "1.2.1"
            // against installed "1.2" returns true, because the shared parts are equal.
            for (int i = 0; i < Math.min(curArray.length, vArray.length); i++) {
                int current = Integer.parseInt(curArray[i]);
                int v = Integer.parseInt(vArray[i]);
                if (current > v) {
                    return false;
                }
                if (current < v) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return true;
    }
}
