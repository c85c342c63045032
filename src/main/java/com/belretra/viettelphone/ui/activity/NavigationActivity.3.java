package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.FindPasswordFragment;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.ObjectSerializer;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.manager.AnnounceManager;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends BaseActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, OnFragmentInteractionListener, ExpandableAdapter.OnMenuSelectedListener,
        AdapterView.OnItemClickListener {

    private TabLayout bottomBar;

    private DrawerLayout menuDrawer = null;
    private ExpandableAdapter expandableAdapter = null;
    private Menu currentMenu;
    private LocalBroadcastManager mBroadcastManager = null;
    private TextView menuName = null;

    ImageView iconLogo;

    private void initAccountInfo() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.layout_quick_setting);
        // LEVEL1 is the signed-out state. It hides the personal sections and shows the login
        // button, and ends any active cast session. The announcement row follows the same flag in
        // both branches.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            findViewById(R.id.signedUser).setVisibility(View.GONE);
            rootView.findViewById(R.id.mycontent).setVisibility(View.GONE);
            rootView.findViewById(R.id.wallet).setVisibility(View.GONE);
            if (WindmillConfiguration.isAnnoucement) {
                rootView.findViewById(R.id.announcement).setVisibility(View.VISIBLE);
                initAnnoucementView();
            } else {
                rootView.findViewById(R.id.announcement).setVisibility(View.GONE);
            }

            findViewById(R.id.unSigned).setVisibility(View.VISIBLE);
            findViewById(R.id.btnLogin).setOnClickListener(this);

            if (ChromeCastManager.getInstance().isChromeCastState()) {
                disconnectChromeCast();
            }

        } else {
            findViewById(R.id.signedUser).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mycontent).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.wallet).setVisibility(View.VISIBLE);
            if (WindmillConfiguration.isAnnoucement) {
                rootView.findViewById(R.id.announcement).setVisibility(View.VISIBLE);
                initAnnoucementView();
            } else {
                rootView.findViewById(R.id.announcement).setVisibility(View.GONE);
            }
            findViewById(R.id.unSigned).setVisibility(View.GONE);
            TextView userName = (TextView) findViewById(R.id.userName);
            userName.setText(getString(R.string.str_hello) +"  "+HandheldAuthorization.getInstance().getCurrentIdDisplay());
            // Reservation alarm setup and retrieval failures are swallowed, so the account panel
            // still finishes and the adapter still refreshes.
            try {
                ReservationManager.get().initializeAlarm(this);
                ReservationManager.get().retrieve();
            }catch (Exception e){

            }
        }

        // The adapter can still be null at this point, so the menu list is refreshed only when it
        // exists.
        if (expandableAdapter != null) {
            expandableAdapter.notifyDataSetChanged();
        }
    }

    private void initAnnoucementView(){

        final FontButtonView btnAnnounceNumber = ((FontButtonView) findViewById(R.id.btnAnnounceNumber));
        final FontButtonView btnAnnounceNumberToolbar = ((FontButtonView) findViewById(R.id.btnAnnounceNumberToolbar));

        // The read list is loaded from preferences before the request is sent, so the count in the
        // callback subtracts the stored ids and not a stale list.
        AnnounceManager.getInstance().setSelectedAnnouceList(getAnnouceShare());

        PlatformLoader.getInstance().getMailList("notice,program,channel,event,information", 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object resource) {
                MailListRes mailListRes = ((MailListRes) resource);
                // Unread count is the server total minus the ids kept locally as read. For
                // example, 12 mails with 5 stored ids shows 7. At zero or below, both badges are
                // hidden, never set to a number.
                int number = mailListRes.getTotal() - AnnounceManager.getInstance().getListSelectedId().size();

                if(number > 0) {
                    btnAnnounceNumber.setText(number + "");
                    btnAnnounceNumberToolbar.setText(number + "");
                }else {
                    btnAnnounceNumber.setVisibility(View.INVISIBLE);
                    btnAnnounceNumberToolbar.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onError(ApiError error) {
            }
            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private ArrayList<String> getAnnouceShare(){
        ArrayList<String> jobs =  new ArrayList<>();
        SharedPreferences pref = getSharedPreferences("SHARED_PREFS_ANNOUCE", Activity.MODE_PRIVATE);
        try {
            // When no list is stored, the default is an empty list serialized on the spot, so the
            // first run deserializes to an empty list. If reading fails, the empty list made above
            // is returned.
            jobs = (ArrayList<String>) ObjectSerializer.deserialize(pref.getString("TASK_ANNOUCE", ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jobs;
    }

    private void initTopBar() {
        ImageView topBar = (ImageView) findViewById(R.id.btnMenu);
        menuName = (TextView) findViewById(R.id.menuName);
        menuName.setText("HOME");
        topBar.setOnClickListener(this);
    }

    /**
     * A null title means the home screen: the text title is hidden and the logo is shown in its
     * place.
     */
    private void setSelectedMenuTitle(String title) {
        if (title != null) {
            menuName.setVisibility(View.VISIBLE);
            menuName.setText(title);
            iconLogo.setVisibility(View.GONE);
        } else {
            menuName.setVisibility(View.GONE);
            iconLogo.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectedMenuTitle(Menu menu) {

        if (!menu.isHomeMenu()) {
            menuName.setVisibility(View.VISIBLE);
            menuName.setText(menu.getName(WindmillConfiguration.LANGUAGE));
            iconLogo.setVisibility(View.GONE);

        } else {
            menuName.setVisibility(View.GONE);
            iconLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMenuSelected(final Menu menu) {
        Logger.print(this, "onMenuSelected : " + menu.getName(WindmillConfiguration.LANGUAGE) + ", position : ");
        Logger.print(this, "onMenuSelected : " + menu.getType());
        Logger.print(this, "onMenuSelected : " + menu.getTag());

        // The logout entry never goes through MenuManager; it only asks for confirmation.
        if (menu.isLogout()) {
            showLogoutConfirmDialog();
        } else {
            MenuManager.getInstance().menuSelected(menu, 0, false, new MenuManager.OnMenuSelectedListener() {
                @Override
                public void needLoading(boolean isLoading) {
                    Logger.print(this, " Loading : " + isLoading);
                }

                @Override
                public void onSuccess(ArrayList childs) {
                    Logger.print(this, " onSuccess : " + childs.size());
                    goToMenu(menu);
                }

                @Override
                public void onLeafMenu(Object obj) {
                    Logger.print(this, " onLeafMenu : ");
                    // The leaf menu comes from MenuManager and is opened in place of the tapped
                    // one.
                    final Menu menu = (Menu) obj;
                    goToMenu(menu);
                }

                @Override
                public void onFail(int errorcode) {
                    Logger.print(this, " onFail : ");
                    switch (errorcode) {
                        // A 401 asks for login only when no one is logged in; for a logged-in user
                        // this code is dropped silently. Error codes other than 401 and 402 are
                        // also ignored.
                        case 401:
                            if (!HandheldAuthorization.getInstance().isLogIn()) {
                                showLoginPairingDialog(false, false);
                            }
                            break;
                        case 402:
                            if (NetworkUtil.checkNetwork(NavigationActivity.this) == NetworkUtil.NetworkType.DISCONNECT) {
                                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                            } else {
                                // A 402 on the menu already showing opens it again without asking.
                                // Any other menu needs the account password first, and nothing
                                // happens if the check fails or is cancelled.
                                if (currentMenu.getId() == menu.getId()) {
                                    goToMenu(menu);
                                } else {
                                    checkPasswordDialog(new InputBoxDialog.PasswordListener() {
                                        @Override
                                        public void isSuccess(boolean isSuccess) {
                                            if (isSuccess) {
                                                goToMenu(menu);
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onError(ApiError error) {
                    Logger.print(this, " onError : ");
                    MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error);
                }

            });
        }

    }

    private void checkPasswordDialog(final InputBoxDialog.PasswordListener callback) {
        final InputBoxDialog dialog = new InputBoxDialog();
        Bundle bundle = new Bundle();
        String title = getString(R.string.purchase_cancel_confirm_title);
        String msg = getString(R.string.myaccount_password_pop);
        String button1_text = getString(R.string.enter);
        String button2_text = getString(R.string.cancel);
        bundle.putString(InputBoxDialog.PARAM_TITLE, title);
        bundle.putString(InputBoxDialog.PARAM_MESSAGE, msg);
        bundle.putString(InputBoxDialog.PARAM_BUTTON_1, button1_text);
        bundle.putString(InputBoxDialog.PARAM_BUTTON_2, button2_text);
        bundle.putInt(InputBoxDialog.PARAM_INPUT_TYPE, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setArguments(bundle);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    showProgress();
                    String password = dialog.getInputString();
                    FrontEndLoader.getInstance().requestLogin(HandheldAuthorization.getInstance().getCurrentId(), password, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object resource) {
                            // The dialog is dismissed before the callback runs, so a menu opened
                            // by the callback does not appear underneath it.
                            dialog.dismiss();
                            callback.isSuccess(true);
                            hideProgress();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiError error) {
                            hideProgress();
                            // Only a 401 carrying error code F0102 is shown as a wrong password
                            // inside the open dialog, which stays up for another try. Other errors
                            // go to a general alert and do not call the callback.
                            if (error.getStatusCode() == 401
                                    && error.getErrorCode().equals("F0102")) {
                                String wrongPassword = getString(R.string.wrongpassword);
                                dialog.setEmphasisText(wrongPassword);
                                callback.isSuccess(false);
                            } else {
                                MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error);
                            }
                        }
                    }, NavigationActivity.this);
                } else if (v.getId() == R.id.button2) {
                    dialog.dismiss();
                    callback.isSuccess(false);
                } else if (v.getId() == R.id.tv_login_forgot_pw) {
                    // Forgot-password counts as a failed check before the recovery dialog opens,
                    // so the pending menu is never opened from here.
                    dialog.dismiss();
                    callback.isSuccess(false);
                    showFindPasswordDialog();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), InputBoxDialog.CLASS_NAME);
    }

    private void showFindPasswordDialog() {
        FindPasswordFragment forgotpin = new FindPasswordFragment();
        forgotpin.show(getSupportFragmentManager(), FindPasswordFragment.CLASS_NAME);
    }

    @Override
    public void gotoChannelActivity(int number) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {
            if(menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Channel screens always replace the overlay frame under the tag "channeltag", so at
            // most one stays attached there.
            transaction.replace(R.id.overlayFrame, new ChannelFragment(), "channeltag").commit();
            // Tab 1 is marked as the active channel tab by turning its title and icon white. The
            // tab needs a custom view holding menuTitle and menuIcon.
            TabLayout.Tab tab = bottomBar.getTabAt(1);
            ViewGroup customView = (ViewGroup) tab.getCustomView();
            TextView title = (TextView) customView.findViewById(R.id.menuTitle);
            title.setTextColor(Color.WHITE);
            ImageView icon = (ImageView) customView.findViewById(R.id.menuIcon);
            icon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
        }
    }

    @Override
    public void onChangeNetworkFake() {
        mBroadcastManager.sendBroadcast(new Intent("CHANGE_NETWORK_FAKE"));
    }

    @Override
    public void tuneCatchUpActivity(final Schedule schedule) {
        // A null schedule returns at once, before any network or login prompt is shown.
        if (schedule == null) {
            return;
        }

        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());

            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                int code = checkChannelProduct(false, channelProduct, NetworkUtil.checkNetwork(this), true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {}
                        }
                );
                // A negative code from the five-argument check means playback is refused and that
                // check has already told the user, so nothing more is done here.
                if (code < 0) { // can't watch by errors
                    return;
                }
                // The code is computed again with the two-argument overload; only this second
                // value decides the paths below. Codes 3 and up tune at once without a product
                // lookup, except code 4 while mobile-net pairing is prevented, which shows the
                // regional phone alert.
                code = checkChannelProduct(false, channelProduct);
                if (code >= 3) {
                    if (WindmillConfiguration.isPreventMobileNetPairing && code == 4) {
                        App.showAlertDialog(this, getSupportFragmentManager(), "",
                                String.format(getString(R.string.cannotWatchVTVCab), PlatformLoader.getInstance().getPlatFormValue("regional.phone")), null);
                    } else {
                        tuneCatchup(schedule);
                    }
                    return;
                }
            }
            // Reached for LEVEL2 users and for LEVEL3 codes below 3. The purchased flag is cleared
            // first so the product lookup decides again, and playback starts only from onCanWatch.
            schedule.setPurchased(false);
            getChannelProductInfo(false, channelProduct, new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    tuneCatchup(schedule);
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {
                }
            });
        }
    }

    @Override
    public void tuneCatchUpActivity(final Schedule schedule, final int timeOffset) {
        if (schedule == null) {
            return;
        }

        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());

            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                int code = checkChannelProduct(false, channelProduct, NetworkUtil.checkNetwork(this), true,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {}
                        }
                );
                if (code < 0) { // can't watch by errors
                    return;
                }
                code = checkChannelProduct(false, channelProduct);
                // Same gate as the catch-up overload without an offset; this one passes the offset
                // through to the fragment on every path that tunes.
                if (code >= 3) {
                    if (WindmillConfiguration.isPreventMobileNetPairing && code == 4) {
                        App.showAlertDialog(this, getSupportFragmentManager(), "",
                                String.format(getString(R.string.cannotWatchVTVCab), PlatformLoader.getInstance().getPlatFormValue("regional.phone")), null);
                    } else {
                        tuneCatchup(schedule, timeOffset);
                    }
                    return;
                }
            }
            // Reached for LEVEL2 users and for LEVEL3 codes below 3. Playback waits for the
            // product lookup to call onCanWatch.
            schedule.setPurchased(false);
            getChannelProductInfo(false, channelProduct, new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    tuneCatchup(schedule, timeOffset);
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {
                }
            });
        }
    }

    public void tuneCatchup(Schedule schedule) {
        if(menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.closeDrawer(Gravity.START);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChannelFragment channelFragment = new ChannelFragment();
        channelFragment.setCatchUpPlay(true);
        channelFragment.setScheduleCatchUp(schedule);
        transaction.replace(R.id.overlayFrame, channelFragment, "channeltag").commit();
    }

    public void tuneCatchup(Schedule schedule, int time) {
        if(menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.closeDrawer(Gravity.START);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChannelFragment channelFragment = new ChannelFragment();
        channelFragment.setCatchUpPlay(true);
        channelFragment.setmTimeOffsetCatchup(time);
        // Only the offset variant sets a time offset and pulls from the STB; the plain catch-up
        // variant sets neither.
        channelFragment.setPullFromSTB(true);
        channelFragment.setScheduleCatchUp(schedule);
        transaction.replace(R.id.overlayFrame, channelFragment, "channeltag").commit();
    }

    @Override
    public void tuneLive(String channelLongId) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {

            if(menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START);
            }
            // During a cast session the cast channel is cleared before the new live channel is set
            // up.
            if (ChromeCastManager.getInstance().isChromeCastState()){
                ChromeCastManager.getInstance().setCastChannel(null);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ChannelFragment channelFragment = new ChannelFragment();
            channelFragment.setCurrentChannelId(channelLongId);
            // The manager and the fragment get the same channel id, so both point at the newly
            // tuned channel.
            ChannelManager.getInstance().setCurrentChannelId(channelLongId);
            transaction.replace(R.id.overlayFrame, channelFragment, "channeltag").commit();
        }
    }

}
