/*
 * Shows one message chosen by the network type set before showing, with a single btnok that
 * reports to the shared click listener.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.util.NetworkUtil;

/** Mobile-network login is impossible on the current network; says which one it is. */
public class Login3GFailDialog extends CommonsDialog {
    public static final String CLASS_NAME = Login3GFailDialog.class.getName();

    private NetworkUtil.NetworkType mNetworkType = NetworkUtil.NetworkType.DISCONNECT;

    public Login3GFailDialog() {
    }

    public void setNetworkType(NetworkUtil.NetworkType networkType) {
        mNetworkType = networkType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_login_3g_fail;
    }

    @Override
    protected void bind(View root) {
        // Only WIFI gets the Wi-Fi message; DISCONNECT, the default when setNetworkType is never
        // called, and any other type get the disconnected one.
        int message = mNetworkType == NetworkUtil.NetworkType.WIFI
                ? R.string.commons_login_3g_fail_wifi : R.string.commons_login_3g_fail_disconnect;
        text(root, R.id.txtMessage, getString(message));
        buttons(root, R.id.btnok);
    }
}
