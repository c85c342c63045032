package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.dialog.LogoutConfirmDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.manager.FacebookManager;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;

import retrofit2.Call;

@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends BaseActivity implements View.OnClickListener, DrawerLayout.DrawerListener, OnFragmentInteractionListener, ExpandableAdapter.OnMenuSelectedListener, AdapterView.OnItemClickListener {

    private final String TAG = NavigationActivity.class.getSimpleName();

    private String setTitleBYW(String title) {

        if (title.equalsIgnoreCase(getResources().getString(R.string.RCM_becauseYouWatchTypeB))) {
            title = getResources().getString(R.string.RCM_becauseYouWatch) + " " + RecommendManager.getInstance().getBecauseYouWatchTitleTypeB();
        } else if (title.equalsIgnoreCase(getResources().getString(R.string.RCM_becauseYouWatch))) {
            title = getResources().getString(R.string.RCM_becauseYouWatch) + " " + RecommendManager.getInstance().getBecauseYouWatchTitleType(3);
        }
        return title;
    }


    @Override
    public void onFragmentVodInteraction(final Vod mVod) {
        // isLoadingInfo blocks a second tap while one VOD lookup is running; every path that ends
        // the lookup must set it back to false, or later taps are ignored.
        if (isLoadingInfo) return;
        isLoadingInfo = true;

        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            // Cleared here because no request was started, so nothing else would reset the guard.
            isLoadingInfo = false;
            return;
        }

        hideAllKeyboard();
        if (null != checkProfileFragment()) {
            removeProfileFragment();
        }

        // A resume item skips the detail screen and goes straight to playback at its saved offset.
        if (mVod.isResumeVod() == false) {
            MenuManager.getInstance().showVodDetail(
                    mVod.getProgram().getId(),
                    mVod.getPath(),
                    new MenuManager.OnVodDetailListener() {
                        @Override
                        public void onSuccess(Vod vod) {
                            hideProgress();
                            isLoadingInfo = false;
                            // The callback can arrive after the activity started finishing;
                            // fragment work then is skipped, though the guard and progress are
                            // still cleared above.
                            if (!isFinishing()) {
                                // The fetched Vod does not carry the entry path or the related and
                                // search flags of the tapped item, so they are copied over before
                                // processVod.
                                vod.setPath(mVod.getPath());
                                vod.setRelatedVod(mVod.isRelatedVod);
                                vod.setSearchVod(mVod.isSearchVod());
                                processVod(vod);
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    hideProgress();
                                }
                            });
                            // Progress is hidden both now and again on dialog dismiss, so it is
                            // gone even if the dialog never shows.
                            hideProgress();
                            isLoadingInfo = false;
                        }

                        @Override
                        public void onError(ApiError e) {
                            MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    hideProgress();
                                }
                            });
                            hideProgress();
                            isLoadingInfo = false;
                        }

                        @Override
                        public void needLoading(boolean isLoading) {

                        }
                    });
        } else {
            playResumeVod(mVod, (int) mVod.getTimeOffset());
        }
    }

    @Override
    public void processVod(Vod vod) {
        // Series need a logged-in user; a guest gets the login dialog and nothing plays.
        if (vod.isSeries()) {
            if (!HandheldAuthorization.getInstance().isLogIn()) {
                showLoginPairingDialog(false, false);
                return;
            }

            // A series without a package list is fetched again so checkVod gets full data; the
            // outer Vod is not used after the fetch.
            if (!vod.isContainFpackage()) {
                MenuManager.getInstance().showVodDetail(
                        vod.getProgram().getId(),
                        vod.getPath(),
                        new MenuManager.OnVodDetailListener() {
                            @Override
                            public void onSuccess(final Vod vod1) {
                                checkVod(vod1, new CheckProgram() {
                                    @Override
                                    public void onCanWatch() {
                                        hideBottomBar();
                                        goToSeriesPlayFragment(vod1);
                                    }

                                    @Override
                                    public void onLoadComplete(CheckResult result) {

                                    }
                                });
                            }

                            @Override
                            public void onFail(int errorCode) {
                                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        hideProgress();
                                    }
                                });
                                hideProgress();
                            }

                            @Override
                            public void onError(ApiError e) {
                                App.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        hideProgress();
                                    }
                                });
                                hideProgress();
                            }

                            @Override
                            public void needLoading(boolean isLoading) {

                            }
                        });
                // Stops the already-complete path below from also running checkVod on the partial
                // Vod.
                return;
            }
            checkVod(vod, new CheckProgram() {
                @Override
                public void onCanWatch() {
                    hideBottomBar();
                    goToSeriesPlayFragment(vod);
                }

                @Override
                public void onLoadComplete(CheckResult result) {

                }
            });
        } else {
            // Non-series items open the detail fragment instead of playing.
            hideBottomBar();
            addDetailFragment(vod, null);
        }
    }

    /**
     * Resumes by program id only; the entry path is not set here, unlike the Vod overload.
     */
    public void playResumeVod(String programId, final int offset) {
        // An open detail fragment is removed first so playback is not stacked over it.
        if (null != checkVodDetailFragment()) {
            removeVodDetailFragment();
        }

        showProgress();
        ProgramLoader.getInstance().getProgram(programId, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                Vod vod = (Vod) response;
                // The fetched Vod has no resume position, so the caller's offset is applied here.
                vod.setTimeOffset(offset);
                goToPlaybackFromVod(vod);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                hideProgress();
            }

            @Override
            public void onError(ApiError e) {
                MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                hideProgress();
            }
        });
    }

    /**
     * Called with isLoadingInfo already set by onFragmentVodInteraction; each callback here clears
     * it.
     */
    public void playResumeVod(final Vod mVod, final int offset) {
        if (null != checkVodDetailFragment()) {
            removeVodDetailFragment();
        }

        // Path is captured before the request because the fetched Vod does not carry it.
        final Path path = mVod.getPath();
        MenuManager.getInstance().showVodDetail(
                mVod.getProgram().getId(),
                mVod.getPath(),
                new MenuManager.OnVodDetailListener() {
                    @Override
                    public void onSuccess(Vod vod) {
                        hideProgress();
                        vod.setPath(path);
                        vod.setTimeOffset(offset);
                        // Marks the Vod as a resume so playback starts at the offset instead of
                        // the start.
                        vod.setResumeVod(true);
                        vod.setFromResumingFragment(mVod.isFromResumingFragment());
                        // The sub path is set before navigation so playback logging records this
                        // entry.
                        EntryPathLogImpl.getInstance().setSubPath("VC_OTT");
                        // Series resume through the series player, others through plain playback.
                        if (vod.isSeries() == false) {
                            goToPlaybackFromVod(vod);
                        } else {
                            goToSeriesPlayFragment(vod);
                        }
                        isLoadingInfo = false;
                    }

                    @Override
                    public void onFail(int errorCode) {
                        MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hideProgress();
                            }
                        });
                        hideProgress();
                        isLoadingInfo = false;
                    }

                    @Override
                    public void onError(ApiError e) {
                        MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hideProgress();
                            }
                        });
                        hideProgress();
                        isLoadingInfo = false;
                    }

                    @Override
                    public void needLoading(boolean isLoading) {

                    }
                });
    }

    /**
     * Campaign banners: "channel" goes through processNotify, "program" opens the program by id;
     * "mail", "program_category" and "category" do nothing.
     */
    @Override
    public void onFragmentCampaignInteraction(Campaigns item) {

        // A null item or no network ends here with no request.
        if (item == null) return;
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        final String action = item.getAction();
        if ("channel".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getAction_url());
            processNotify(param);
        } else if ("mail".equals(action)) {

        } else if ("program".equals(action)) {
            // The banner id is both the program to fetch and the last part of the entry path used
            // for logging.
            final Path path = new Path("promo.banner",
                    EntryPathLogImpl.getInstance().getPurchaseMenuString(), item.getAction_url());
            showProgress();
            MenuManager.getInstance().showVodDetail(
                    item.getAction_url(),
                    path,
                    new MenuManager.OnVodDetailListener() {
                        @Override
                        public void onSuccess(Vod vod) {
                            hideProgress();
                            if (!isFinishing()) {
                                vod.setPath(path);
                                processVod(vod);
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // Failures only hide progress; no dialog is shown for banner lookups.
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiError e) {
                            hideProgress();
                        }

                        @Override
                        public void needLoading(boolean isLoading) {

                        }
                    });
        } else if ("program_category".equals(action)) {

        } else if ("category".equals(action)) {

        }
    }


    /**
     * Ad placements: each known click-through type is passed to processCastisPromotion with its
     * target id, then the click tracking URL is sent.
     */
    @Override
    public void onFragmentPlaceInteraction(Placement item) {

        if (item == null) return;
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        final String action = item.getClickThroughType();
        if ("channel".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            // The click log is sent after the promotion is handled, for every known type.
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("contentDetail".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("menu".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("menu".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("url".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else if ("image".equals(action)) {
            Bundle param = new Bundle();
            param.putString("key", action);
            param.putString("id", item.getClickThrough());
            processCastisPromotion(param);
            PlaybackLoader.getInstance().sendAdsLogs(item.getTrackingUrl("click"));
        } else {
            // Unknown or null click-through types do nothing and send no click log.
            Logger.print("TAG", "TAG Placement.TYPE none");
        }

    }

    /**
     * Confirm dialog for leaving the app.
     */
    private void showExitDialog() {
        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.exit_message));
        bundle.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
        bundle.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the yes button exits; any other button just dismisses.
                if (v.getId() == R.id.button1) {
                    // The task goes to the back and program data is cleared before the process is
                    // killed, so nothing held in memory carries into the next launch.
                    NavigationActivity.this.moveTaskToBack(true);
                    ProgramLoader.getInstance().clearData();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), MessageDialog.CLASS_NAME);
    }


    /**
     * Opens the login/pairing fragment with no UI container; at most one stays under its tag
     * because an older one is removed in the same transaction.
     */
    private void showLoginPairingDialog(boolean isPairingOnly, boolean hideCancel) {
        Logger.print(TAG, "called showLoginPairingDialog()" + "-pairingOnly : " + isPairingOnly + " ,directLogin : " + hideCancel);

        // Committing while finishing could fail, so nothing is shown then.
        if (isFinishing()) return;

        final FragmentManager fm = getSupportFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                // The finish callback can run after state was saved, when commit throws
                // IllegalStateException; that case is logged and the fragment is left in place.
                try {
                    fm.beginTransaction().remove(fragment).commit();
                } catch (IllegalStateException ex) {
                    Logger.print(TAG, "IllegalStateException on exit");
                }
            }
        });
        Bundle bundle = new Bundle();
        // hideCancel is stored under the direct-login key.
        bundle.putBoolean("PARAM_PAIRING_ONLY", isPairingOnly);
        bundle.putBoolean("PARAM_DIRECT_LOGIN", hideCancel);
        fragment.setArguments(bundle);

        Fragment old = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(fragment, LoginPairingFragment.CLASS_NAME);
        transaction.commit();
    }

    /**
     * Same as above, but runs the given Runnable after the fragment closes, even if removing it
     * failed; the Runnable must not be null.
     */
    private void showLoginPairingDialog(boolean isPairingOnly, boolean hideCancel, final Runnable runnable) {
        Logger.print(TAG, "called showLoginPairingDialog()" + "-pairingOnly : " + isPairingOnly + " ,directLogin : " + hideCancel);

        if (isFinishing()) return;

        final FragmentManager fm = getSupportFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                try {
                    fm.beginTransaction().remove(fragment).commit();
                } catch (IllegalStateException ex) {
                    Logger.print(TAG, "IllegalStateException on exit");
                }
                runnable.run();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", isPairingOnly);
        bundle.putBoolean("PARAM_DIRECT_LOGIN", hideCancel);
        fragment.setArguments(bundle);

        Fragment old = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(fragment, LoginPairingFragment.CLASS_NAME);
        transaction.commit();
    }

    private void showLogoutConfirmDialog() {
        // The user id is read before logout so the success message can still name it after the
        // session is cleared.
        final String demositeId = HandheldAuthorization.getInstance().getCurrentUser().getId();

        final LogoutConfirmDialog logoutdialog = new LogoutConfirmDialog();
        logoutdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the logout button sends the request; the dialog is dismissed for any
                // button.
                if (v.getId() == R.id.btnlogout) {
                    showProgress();
                    FrontEndLoader.getInstance().requestLogout(new WindmillCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            hideProgress();

                            MainApp.getToast(NavigationActivity.this, getString(R.string.myaccount_logout), getString(R.string.myaccount_logout_success, demositeId), false).show();
                            // Local session and cached data are cleared only after the server
                            // confirms logout.
                            HandheldAuthorization.getInstance().logOut();
                            MyContentManager.getInstance().clearData();
                            ChannelManager.getInstance().clearData();
                            ProgramLoader.getInstance().clearData();
                            checkAndRemoveOverlayFragment();

                            // Tells other screens to reload now that the user is logged out.
                            Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
                            LocalBroadcastManager.getInstance(NavigationActivity.this).sendBroadcast(intent);

                            // Login is shown with the cancel option hidden.
                            showLoginPairingDialog(false, true);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            hideProgress();
                            MainApp.showAlertDialogNetwork(NavigationActivity.this, getSupportFragmentManager(), null);
                        }

                        @Override
                        public void onError(ApiError e) {
                            hideProgress();
                            MainApp.showAlertDialog(NavigationActivity.this, getSupportFragmentManager(), e, null);
                        }
                    });
                }
                logoutdialog.dismiss();
            }
        });
        logoutdialog.show(getSupportFragmentManager(), LogoutConfirmDialog.CLASS_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager gets the result first so a Facebook login started here can
        // finish.
        FacebookManager.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
