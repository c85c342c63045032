/*
 * Builds the settings screen: it inflates a layout of rows and toggle switches, opens a sub-screen
 * for each row, and handles set-top box pairing and Facebook sign-in from two of the toggles.
 * onCreateView inflates and keeps the root view, then onActivityCreated binds the toolbar, the
 * switches and the rows, in that order, from that view, and onResume refreshes the charge-account
 * and sale-code texts from HandheldAuthorization. Row clicks reach onClick and toggle changes
 * reach changed, which passes them to the TV or Facebook handler. Pairing results are written back
 * into the TV label, the TV switch and the sale-code row, and announced with a local broadcast.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelottcommons.widget.GroupieCustomSwitch;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.manager.FacebookManager;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.ui.fragment.setting.AboutFragment;
import com.belretra.viettelphone.ui.fragment.setting.ChargeAccountFragment;
import com.belretra.viettelphone.ui.fragment.setting.MyAccountFragmentPhase2;
import com.belretra.viettelphone.ui.fragment.setting.PolicyFragment;
import com.belretra.viettelphone.ui.fragment.setting.SaleCodeFragment;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragmentPhase2;
import com.belretra.viettelphone.ui.fragment.setting.VersionFragment;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import retrofit2.Call;

/**
 * The fragment registers itself as the click listener of the rows and back button, and as the
 * state and touch listener of all five switches, so every event is routed through the switch
 * statements in onClick and changed.
 */
public class SettingFragment extends ProfileFragment implements View.OnClickListener, GroupieCustomSwitch.OnToggleStateChangedListener, GroupieCustomSwitch.SwitchTouchListener {

    //Layout
    private RelativeLayout layoutVersion;
    private RelativeLayout layoutPassword;
    private RelativeLayout layoutTVConnection;
    private RelativeLayout layoutFacebook;
    private RelativeLayout layoutChargeAccount;
    private RelativeLayout layout_sale_code;
    private RelativeLayout layoutAbout;
    private RelativeLayout layoutPolicy;
    /**
     * Shows which set-top box is paired; initSwitch and updateTVConnectName set it from
     * HandheldAuthorization.
     */
    private FontTextView txtTVName;
    private GroupieCustomSwitch switchTV;
    private GroupieCustomSwitch switchFace;
    private GroupieCustomSwitch switchChild;
    private GroupieCustomSwitch switchSeries;
    private GroupieCustomSwitch switchShutdown;
    /**
     * Read once in onActivityCreated; it only has an effect if setCurrentTag is called before that
     * point.
     */
    private String currentTag;
    /**
     * Root view kept from onCreateView so onActivityCreated can look up its children after
     * inflation.
     */
    private View view;
    /**
     * Host activity cast in onAttach; used for the cast control margin, the login pairing dialog
     * and as context for the unpairing request.
     */
    NavigationActivity navigationActivity;
    ProfileFragment profileFragment;
    /**
     * Filled in onResume from the stored charge account choice.
     */
    TextView chargeAccountState;
    /**
     * Shows the stored sale code, or a placeholder string when none is stored.
     */
    TextView txtSaleCodeDetail;

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity; any other activity makes this cast throw
        // ClassCastException.
        navigationActivity = (NavigationActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_activity, container, false);

        // These two labels are looked up here rather than in initNextView because onResume writes
        // to them.
        chargeAccountState = view.findViewById(R.id.chargeAccountState);
        txtSaleCodeDetail = view.findViewById(R.id.txtSaleCodeDetail);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar(view);
        initSwitch(view);
        initNextView(view);
        // When a cast session is active the host removes the margin reserved for its cast control
        // view.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            navigationActivity.removeMarginforCastControlView();
        }
        // Lets a caller reopen this screen straight onto the charge account page: if the tag set
        // through setCurrentTag equals TAG_SETTING_CHARGE_ACCOUNT, that page is opened right away.
        if (currentTag != null && !currentTag.isEmpty() && currentTag.equals(TAG_SETTING_CHARGE_ACCOUNT)) {
            gotoFragmentWithoutUpdateTag(new ChargeAccountFragment(), TAG_SETTING_CHARGE_ACCOUNT);
        }
     }

    @Override
    public void onResume() {
        super.onResume();

        // Stored value 0 selects the phone title and 1 the wallet title; any other value leaves
        // the label text from the layout unchanged.
        switch (HandheldAuthorization.getInstance().getInt("CHARGE_ACCOUNT")) {
            case 0:
                chargeAccountState.setText(getString(R.string.settingChargeAccountPhoneTitle));
                break;
            case 1:
                chargeAccountState.setText(getString(R.string.settingChargeAccountVWalletTitle));
                break;
        }

        String saleCode = HandheldAuthorization.getInstance().getString("SALE_CODE");
        // An empty stored code shows the SaleCodeDetail placeholder instead of a blank line.
        txtSaleCodeDetail.setText(saleCode.length() == 0 ? getString(R.string.SaleCodeDetail) : saleCode);
    }

    private void initNextView(View view) {
        layoutVersion = (RelativeLayout) view.findViewById(R.id.layoutVersion);
        layoutPassword = (RelativeLayout) view.findViewById(R.id.layoutPassword);
        layoutTVConnection = (RelativeLayout) view.findViewById(R.id.layoutTVConnection);
        layoutFacebook = (RelativeLayout) view.findViewById(R.id.layoutFacebook);
        layoutChargeAccount = (RelativeLayout) view.findViewById(R.id.layoutChargeAccount);
        layout_sale_code = (RelativeLayout) view.findViewById(R.id.layout_sale_code);
        layoutAbout = (RelativeLayout) view.findViewById(R.id.layoutAbout);
        layoutPolicy = (RelativeLayout) view.findViewById(R.id.layoutPolicy);

        // The charge account row is always hidden here, so its click listener below only matters
        // if the row is made visible again.
        layoutChargeAccount.setVisibility(View.GONE);

        // The sale code row is offered only to LEVEL2 users; the pairing callbacks later hide or
        // show it again.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
            layout_sale_code.setVisibility(View.VISIBLE);
        } else {
            layout_sale_code.setVisibility(View.GONE);
        }

        ((TextView) layoutVersion.findViewById(R.id.versionInfo)).setText(initVersion());

        layoutVersion.setOnClickListener(this);
        layoutPassword.setOnClickListener(this);
        layoutTVConnection.setOnClickListener(this);
        layoutChargeAccount.setOnClickListener(this);
        layout_sale_code.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        layoutPolicy.setOnClickListener(this);

    }

    /**
     * Builds the version label from the installed package's versionName and two build flags. For a
     * version name X with player logging on and a non-live configuration the result is "X Player _
     * Log: Testbed - 2nd SA".
     */
    private String initVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packageInfo.versionName;
        if (AltiPlayer.PLAYER_LOG_ON) {
            version += " Player _ Log";
        }
        if (!WindmillConfiguration.LIVE) {
            version += ": Testbed - 2nd SA";
        }
        return version;
    }

    private void initSwitch(View view) {

        switchTV = (GroupieCustomSwitch) view.findViewById(R.id.icon_switch3);
        switchFace = (GroupieCustomSwitch) view.findViewById(R.id.icon_switch4);
        switchChild = (GroupieCustomSwitch) view.findViewById(R.id.icon_switch5);
        switchSeries = (GroupieCustomSwitch) view.findViewById(R.id.icon_switch6);
        switchShutdown = (GroupieCustomSwitch) view.findViewById(R.id.icon_switch7);

        // All switches start with the off drawable except Facebook, which reflects whether a login
        // is still needed; the TV switch is redrawn from the pairing state at the end of this
        // method.
        setStateBackground(switchTV, false);
        setStateBackground(switchFace, !FacebookManager.getInstance(getActivity()).needLogin());
        switchFace.setInitState(!FacebookManager.getInstance(getActivity()).needLogin());
        setStateBackground(switchChild, false);
        setStateBackground(switchSeries, false);
        setStateBackground(switchShutdown, false);

        txtTVName = (FontTextView) view.findViewById(R.id.txtTVName);
        // When a box is paired the label shows a fixed prefix followed by the box name; otherwise
        // it keeps the text from the layout.
        if (HandheldAuthorization.getInstance().isPairing()) {
            String STBName = HandheldAuthorization.getInstance().getPairedSTBName();
            switchTV.setChecked(true);
            txtTVName.setText("Đã kết nối với " + STBName);
        } else {
            switchTV.setChecked(false);
        }

        // Listeners are attached only after the initial setChecked calls above, so those calls
        // happen before this fragment is registered on the switches.
        switchTV.setOnStateChangedListener(this);
        switchTV.setOnSwitchTouchListener(this);
        switchFace.setOnStateChangedListener(this);
        switchFace.setOnSwitchTouchListener(this);
        switchChild.setOnStateChangedListener(this);
        switchChild.setOnSwitchTouchListener(this);
        switchSeries.setOnStateChangedListener(this);
        switchSeries.setOnSwitchTouchListener(this);
        switchShutdown.setOnStateChangedListener(this);
        switchShutdown.setOnSwitchTouchListener(this);
        // Overrides the off drawable set earlier so the TV switch's picture and initial state both
        // follow the current pairing.
        setStateBackground(switchTV, HandheldAuthorization.getInstance().isPairing());
        switchTV.setInitState(HandheldAuthorization.getInstance().isPairing());
    }

    /**
     * Refreshes the TV label after a pairing change: the paired box name when paired, otherwise
     * the TVConnectiondetail string.
     */
    private void updateTVConnectName() {
        if (HandheldAuthorization.getInstance().isPairing()) {
            String STBName = HandheldAuthorization.getInstance().getPairedSTBName();
            txtTVName.setText("Đã kết nối với " + STBName);
        } else {
            txtTVName.setText(getResources().getString(R.string.TVConnectiondetail));
        }
    }

    private void initToolbar(View view) {
        ((TextView) view.findViewById(R.id.txtMyContentActivity)).setText(getResources().getString(R.string.menu_setting));
        ((ImageButton) view.findViewById(R.id.btn_back_channel_activity)).setOnClickListener(this);
    }

    /**
     * Turning the switch on shows the on drawable at once and starts a Facebook login; cancel or
     * error turns the switch back off. Turning it off logs out at once with no confirmation.
     */
    public void onTouchChangeFacebook(boolean isChecked, View view) {
        if (isChecked) {
            ((GroupieCustomSwitch) view).setImageResource(R.drawable.btn_toggle_on, R.drawable.btn_toggle_on);
            FacebookManager.getInstance(getActivity()).processLogin(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    ((GroupieCustomSwitch) view).setImageResource(R.drawable.btn_toggle_on, R.drawable.btn_toggle_on);
                }

                @Override
                public void onCancel() {
                    ((GroupieCustomSwitch) view).setChecked(false);
                }

                @Override
                public void onError(FacebookException e) {
                    ((GroupieCustomSwitch) view).setChecked(false);
                }
            });
        } else {
            ((GroupieCustomSwitch) view).setImageResource(R.drawable.btn_toggle_off, R.drawable.btn_toggle_off);
            FacebookManager.getInstance(getActivity()).logOut();
        }
        // Forces a redraw so the drawable change made above is shown.
        view.invalidate();
    }

    /**
     * Handles the TV switch: LEVEL1 users only get the login pairing dialog and nothing else
     * changes. Turning it on opens the pairing screen unless the user is at LEVEL3; turning it off
     * sends an unpairing request only at LEVEL3.
     */
    private void onTouchChangeTVConnection(boolean isChecked, View view) {

        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            navigationActivity.showLoginPairingDialog(false);
            return;
        }
        if (isChecked) {
            ((GroupieCustomSwitch) view).setImageResource(R.drawable.btn_toggle_on, R.drawable.btn_toggle_on);
            if (AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL3) {
                showPopupTVConnection();
            }
        } else {
            ((GroupieCustomSwitch) view).setImageResource(R.drawable.btn_toggle_off, R.drawable.btn_toggle_off);
            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                showProgress();
                // The unpairing reply refreshes the broadcast, label and switch; on success the
                // sale code row is shown again, the reverse of what a successful pairing does.
                FrontEndLoader.getInstance().requestUnPairing(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        hideProgress();
                        updatePairingInfo();
                        updateTVConnectName();
                        switchTV.setInitState(HandheldAuthorization.getInstance().isPairing());
                        layout_sale_code.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        // A 401 reply clears the stored pairing token locally and refreshes the
                        // screen as if the unpairing had succeeded; other API errors show a
                        // generic alert.
                        if (error.getError().getStatus() == 401) {
                            HandheldAuthorization.getInstance().setPairingAccessToken(null);
                            updatePairingInfo();
                            updateTVConnectName();
                            switchTV.setInitState(HandheldAuthorization.getInstance().isPairing());
                        } else {
                            MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, null);
                        }
                    }
                }, navigationActivity);
                // Until the server answers, the switch shows the pairing state as it was; the
                // success callback sets it again.
                switchTV.setInitState(HandheldAuthorization.getInstance().isPairing());
            }
        }
        view.invalidate();
    }

    /**
     * Opens the pairing screen and waits for it to report the entered code through its callback;
     * that code is then sent with requestPairing. The screen's own onError and onFailure are left
     * empty, so only a success from it starts a request.
     */
    private void showPopupTVConnection() {
        final TvConnectionFragmentPhase2 fragment = new TvConnectionFragmentPhase2();
        fragment.setCallback(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                showProgress();
                // The pairing screen passes the entered code as the success value, so it is cast
                // to String here.
                String code = (String) o;
                FrontEndLoader.getInstance().requestPairing(code, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        hideProgress();
                        String message = getString(R.string.tvcon_connected_message,
                                HandheldAuthorization.getInstance().getPairedSTBName());
                        MainApp.getToast(getActivity(), getString(R.string.pairing_pop_title), message, false).show();
                        updatePairingInfo();
                        updateTVConnectName();
                        // The switch is set from the stored pairing state rather than to true, so
                        // it reflects what HandheldAuthorization actually recorded.
                        switchTV.setChecked(HandheldAuthorization.getInstance().isPairing());
                        // Hidden after pairing; the unpairing success shows it again.
                        layout_sale_code.setVisibility(View.GONE);
                        // Closes the pairing screen by pressing back on the host; skipped if the
                        // fragment is already detached and getActivity returns null.
                        if(getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        // Any API error is reported to the pairing screen as a wrong code so the
                        // user can enter it again.
                        fragment.requestWrongOTP();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
                        // A network failure shows the network alert and also marks the code as
                        // wrong on the pairing screen.
                        fragment.requestWrongOTP();
                    }
                }, (GlobalActivity) getActivity());
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
        gotoFragment(fragment, ProfileFragment.TAG_TV_CONNECTION);
    }

    /**
     * Picks a dialog for a failed pairing by HTTP status: 400 or 401 show the wrong-code texts,
     * 403 shows the disconnect texts, and any other status closes the input box and shows a
     * generic alert instead.
     */
    private void onPairingFailed(final InputBoxDialog inputBoxDialog, ApiError error) {
        String title;
        String message;
        if (error.getError().getStatus() == 401 || error.getError().getStatus() == 400) {
            title = getString(R.string.tvcon_popup_wrong_title);
            message = getString(R.string.tvcon_popup_wrong_subtitle);
        } else if (error.getError().getStatus() == 403) {
            title = getString(R.string.tvcon_popup_disconnect_title);
            message = getString(R.string.tvcon_popup_disconnect_subtitle);
        } else {
            inputBoxDialog.hideKeyboard();
            inputBoxDialog.dismiss();
            MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error);
            return;
        }
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE, title);
        args.putString(MessageDialog.PARAM_MESSAGE, message);
        args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.reissue));
        args.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.cancel));
        dialog.setArguments(args);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button clears the input field so a new code can be typed while the
                // input box stays open; the second closes the input box. Either way the message
                // dialog is dismissed afterwards.
                if (v.getId() == R.id.button1) {
                    EditText view = inputBoxDialog.getInputView();
                    if (view != null) {
                        view.setText("");
                    }
                } else {
                    inputBoxDialog.hideKeyboard();
                    inputBoxDialog.dismiss();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            inputBoxDialog.hideKeyboard();
                            inputBoxDialog.dismiss();
                        }
                    });
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * Tells the rest of the app that pairing changed by sending a local broadcast with the action
     * "MainActivityKey.REFRESH_DATA"; only receivers registered with LocalBroadcastManager for
     * that action get it.
     */
    private void updatePairingInfo() {

        if (HandheldAuthorization.getInstance().isPairing()) {
            HandheldAuthorization.getInstance().getPairedSTBName();
        }
        Intent evt = new Intent("MainActivityKey.REFRESH_DATA");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(evt);
    }


    /**
     * Puts the same on or off drawable into both image slots of the switch, so the picture depends
     * only on the given state.
     */
    protected void setStateBackground(GroupieCustomSwitch switchMain, boolean isChecked) {
        if (isChecked) {
            switchMain.setImageResource(R.drawable.btn_toggle_on, R.drawable.btn_toggle_on);
        } else {
            switchMain.setImageResource(R.drawable.btn_toggle_off, R.drawable.btn_toggle_off);
        }
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchUp() {

    }

    @Override
    public void onClick(View v) {
        // Routes each row and the back button to its screen; each tag passed to gotoFragment names
        // the opened page.
        switch (v.getId()) {
            case R.id.btn_back_channel_activity:
                backListener.onClickBack();
                break;
            case R.id.layoutAbout:
                gotoFragment(new AboutFragment(), TAG_SETTING_ABOUT);
                break;
            case R.id.layoutPassword:
                // Account and TV connection pages need a logged-in user; otherwise the login
                // pairing dialog is shown instead.
                if (HandheldAuthorization.getInstance().isLogIn()) {
                    MyAccountFragmentPhase2 accountFragment = new MyAccountFragmentPhase2();
                    accountFragment.setShowHeader(true);
                    gotoFragment(accountFragment, TAG_SETTING_PASS);
                } else {
                    showLoginPairingDialog(false);
                }
                break;
            case R.id.layoutPolicy:
                gotoFragment(new PolicyFragment(), TAG_SETTING_POLICY);
                break;
            case R.id.layoutTVConnection:
                if (HandheldAuthorization.getInstance().isLogIn()) {
                    // When a box is already paired, tapping the row does nothing; unpairing is
                    // done with the TV switch.
                    if(HandheldAuthorization.getInstance().isPairing()) {
                        return;
                    }
                    showPopupTVConnection();
                } else {
                    showLoginPairingDialog(false);
                }
                break;
            case R.id.layoutVersion:
                VersionFragment versionFragment = new VersionFragment();
                versionFragment.setShowHeader(true);
                gotoFragment(versionFragment, TAG_SETTING_VER);
                break;
            case R.id.layout_sale_code:
                gotoFragment(new SaleCodeFragment(), TAG_SALE_CODE);
                break;
            case R.id.layoutChargeAccount:
                gotoFragment(new ChargeAccountFragment(), TAG_SETTING_CHARGE_ACCOUNT);
                break;
        }
    }

    /**
     * Only the TV switch (icon_switch3) and the Facebook switch (icon_switch4) react to changes;
     * the other three switches have no case here, so their state changes are ignored.
     */
    @Override
    public void changed(boolean isChecked, View v) {
        switch (v.getId()) {
            case R.id.icon_switch3:
                onTouchChangeTVConnection(isChecked, v);
                break;
            case R.id.icon_switch4:
                onTouchChangeFacebook(isChecked, v);
                break;
        }
    }
}
