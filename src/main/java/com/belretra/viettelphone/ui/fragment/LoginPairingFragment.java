/*
 * Runs the login and TV-pairing flow as a chain of dialogs, started in onCreate from the
 * fragment's arguments. The login path offers phone login, which finishes with a refresh when
 * dismissed, or automatic login over mobile data, which broadcasts a refresh when the host
 * activity accepts the result. The pairing path fetches a pairing guide and then asks the app,
 * through a local broadcast, to show the TV input dialog. finish broadcasts an optional refresh
 * and then runs the detail and finish callbacks. Every network call here shares one progress
 * dialog instance, and each of its callback paths closes it.
 */
package com.belretra.viettelphone.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.dialog.Login3GFailDialog;
import com.belretra.viettelottcommons.dialog.LoginConfirmDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.dialog.MessageScrolledDialog;
import com.belretra.viettelottcommons.dialog.PhoneLoginFragmentPhase2;
import com.belretra.viettelottcommons.dialog.ProgressDialogFragment;
import com.belretra.viettelottcommons.loader.CampaignLoader;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.setting.TvInputDialog;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The type Login pairing fragment.
 */
public class LoginPairingFragment extends Fragment {

    /**
     * The Class name.
     */
    public static final String CLASS_NAME = LoginPairingFragment.class.getName();

    /**
     * The constant DATA_PAIRING_TEXT.
     */
    public static final String DATA_PAIRING_TEXT = "window";

    /**
     * The constant PARAM_IS_FROM_DETAIL.
     */
    public static final String PARAM_IS_FROM_DETAIL = "PARAM_IS_FROM_DETAIL";
    /**
     * The constant PARAM_PAIRING_ONLY.
     */
    public static final String PARAM_PAIRING_ONLY = "PARAM_PAIRING_ONLY";
    /**
     * The constant PARAM_DIRECT_LOGIN.
     */
    public static final String PARAM_DIRECT_LOGIN = "PARAM_DIRECT_LOGIN";

    /**
     * The constant TAG.
     */
    private static final String TAG = LoginPairingFragment.class.getSimpleName();

    /**
     * The Finish callback.
     */
    private Runnable mFinishCallback;

    /**
     * The Detail callback.
     */
    private Runnable mDetailCallback;

    /**
     * Created from the host activity on the first pairing input request and reused afterwards; it
     * stays null until then.
     */
    private LocalBroadcastManager mBroadcastManager;
    /**
     * The M progress dialog fragment.
     */
    private ProgressDialogFragment mProgressDialogFragment = new ProgressDialogFragment();

    /**
     * Action of the local broadcast that showPairingInputDialog sends in place of showing an input
     * dialog itself; it is public and not final.
     */
    public static String TV_INPUT_DIALOG = "TV_INPUT_DIALOG";

    /**
     * Chooses the first dialog before any view exists. Pairing comes first when PARAM_PAIRING_ONLY
     * is set or the user is already logged in, with PARAM_IS_FROM_DETAIL passed on as showFinish.
     * Otherwise PARAM_DIRECT_LOGIN opens the phone login dialog at once, and without it, or
     * without any arguments, the login-choice dialog opens. For example, arguments holding only
     * PARAM_DIRECT_LOGIN=true with a logged-out user lead to showLoginDialog(false).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.print(TAG, "called onCreate()");

        if (getArguments() != null) {
            if (getArguments().getBoolean(PARAM_PAIRING_ONLY, false) || HandheldAuthorization.getInstance().isLogIn()) {
                showPairingDialog(getArguments().getBoolean(PARAM_IS_FROM_DETAIL, false));
            } else {
                if (getArguments().getBoolean(PARAM_DIRECT_LOGIN, false)) {
                    showLoginDialog(false);
                } else {
                    showLoginConfirmDialog();
                }
            }
        } else {
            showLoginConfirmDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set finish callback.
     *
     * @param runnable the runnable
     */
    public void setFinishCallback(Runnable runnable) {
        // The runnable is called on every finish, with or without a refresh, so it has to be set
        // before any dialog can end the flow.
        mFinishCallback = runnable;
    }

    /**
     * Sets detail callback.
     *
     * @param runnable the runnable
     */
    public void setDetailCallback(Runnable runnable) {
        mDetailCallback = runnable;
    }

    /**
     * Finish.
     *
     * @param isRefresh the is refresh
     */
    private void finish(final boolean isRefresh) {
        // With isRefresh true it broadcasts MainActivityKey.REFRESH_DATA through the activity's
        // LocalBroadcastManager and lets the detail callback run. With false only the finish
        // callback runs.
        Logger.print(TAG, "called finish()-isRefresh : " + isRefresh);

        if (isRefresh) {
            Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        // Both callbacks are posted to a Handler, so they run after the current click or dismiss
        // handler has returned: the detail callback first, then the finish callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mDetailCallback != null && isRefresh) {
                    mDetailCallback.run();
                }
                if (mFinishCallback != null) {
                    mFinishCallback.run();
                }
            }
        });
    }

    /**
     * Show login dialog.
     */
    private void showLoginConfirmDialog() {
        // In the login-choice dialog, btnlogin opens the phone login dialog, btnlogin3G tries
        // automatic login over mobile data, and any other click finishes with a refresh. The
        // dialog is dismissed before any branch runs.
        Logger.print(TAG, "called showLoginDialog()");

        final LoginConfirmDialog dialog = new LoginConfirmDialog();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() == R.id.btnlogin) {
                    showLoginDialog(true);
                } else if (view.getId() == R.id.btnlogin3G) {
                    loginWith3G(getContext());
                } else {
                    finish(true);
                }
            }
        });
        dialog.show(getChildFragmentManager(), LoginConfirmDialog.CLASS_NAME);
    }

    private void loginWith3G(final Context context) {
        // Automatic login is attempted only when the current connection type is MOBILE; any other
        // type opens the network-change dialog with that type instead.
        NetworkUtil.NetworkType type = NetworkUtil.checkNetwork(context);
        if (type == NetworkUtil.NetworkType.MOBILE) {
            showProgress();
            FrontEndLoader.getInstance().autoLogin(new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    dismissProgress();
                    GlobalActivity activity = (GlobalActivity) getActivity();
                    // The program and campaign caches are cleared on every successful response,
                    // before the activity looks at the result and even if the fragment is no
                    // longer attached.
                    ProgramLoader.getInstance().clearData();
                    CampaignLoader.getInstance().clearData();
                    // When the fragment is detached, getActivity returns null, so the result is
                    // not processed and no refresh is broadcast.
                    if (activity != null) {
                        activity.processAutoLoginResult(data, new GlobalActivity.ProcessAutoLoginListener() {
                            @Override
                            public void onLoginSuccess() {
                                Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
                                // The refresh uses the context captured when the login started,
                                // because getActivity may differ by the time this listener runs.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }

                            @Override
                            public void onLoginFail() {
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A failed or rejected request only closes the progress dialog: no message is
                    // shown and finish is not called.
                    dismissProgress();
                }

                @Override
                public void onError(ApiError err) {
                    dismissProgress();
                }
            }, (GlobalActivity) getActivity());
        } else {
            showNetworkChangeRequestDialog(type);
        }
    }

    private void showNetworkChangeRequestDialog(NetworkUtil.NetworkType type) {
        Logger.print(TAG, "called showLoginDialog()");
        // Shows a notice that carries the detected network type. Only btnok dismisses it, and
        // closing it does not finish the flow.
        final Login3GFailDialog dialog = new Login3GFailDialog();
        dialog.setNetworkType(type);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnok) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show(getChildFragmentManager(), Login3GFailDialog.CLASS_NAME);
    }

    /**
     * Show login dialog.
     *
     * @param showFinish the show finish
     */
    private void showLoginDialog(boolean showFinish) {
        Logger.print(TAG, "called showLoginDialog()");
        // Opens the phone login dialog on the parent fragment manager, not the child manager used
        // by the other dialogs. However the user leaves it, its dismissal finishes with a refresh.
        final PhoneLoginFragmentPhase2 loginFragment = new PhoneLoginFragmentPhase2();
        loginFragment.show(getFragmentManager(), PhoneLoginFragmentPhase2.CLASS_NAME);
        loginFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loginFragment.getFutureAction();
                finish(true);
            }
        });
    }

    /**
     * Show pairing dialog.
     *
     * @param showFinish the show finish
     */
    private void showPairingNormal(final boolean showFinish) {
        // Fallback that showPairingDialog uses, always with showFinish false, when the pairing
        // guide request fails or errors. The title, message and both button labels come from
        // string resources passed as arguments.
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE, getString(R.string.pairing_pop_title));
        args.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.pairing_pop_desc));
        args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
        args.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));
        dialog.setArguments(args);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button 1 requests the input dialog and closes this dialog. Any other button
                // finishes without refresh.
                if (v.getId() == R.id.button1) {
                    showPairingInputDialog(showFinish);
                    dialog.dismiss();
                } else {
                    finish(false);
                }
            }
        });

        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * Show pairing scroll.
     *
     * @param message    the message
     * @param showFinish the show finish
     */
    private void showPairingScroll(String message, final boolean showFinish) {
        // Works like showPairingNormal, but the caller supplies the message and it is shown in a
        // scrolling dialog. Button 1 sends the input request and closes the dialog; any other
        // button finishes without a refresh.
        final MessageScrolledDialog dialog = new MessageScrolledDialog();
        Bundle args = new Bundle();
        args.putString(MessageScrolledDialog.PARAM_MESSAGE, message);
        dialog.setArguments(args);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {

                    showPairingInputDialog(showFinish);
                    dialog.dismiss();
                } else {
                    finish(false);
                }
            }
        });

        dialog.show(getChildFragmentManager(), MessageScrolledDialog.CLASS_NAME);
    }

    /**
     * Show pairing dialog.
     *
     * @param showFinish the show finish
     */
    private void showPairingDialog(final boolean showFinish) {
        // Fetches the pairing guide while the progress dialog is shown. The guide counts as found
        // when some mail has a non-null description for WindmillConfiguration.LANGUAGE. If found,
        // the caller's showFinish is passed on; if not, false is passed. A failed or rejected
        // request falls back to showPairingNormal.
        Logger.print(TAG, "called showPairingDialog()-isFromDetail : " + showFinish);
        showProgress();
        PlatformLoader.getInstance().getPairingGuide(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                MailListRes response = (MailListRes) data;
                // check mail is exist
                ArrayList<Mail> mailArrayList = response.getData();
                Mail mail = null;
                // The null check sits in the loop condition, so a missing data list skips the
                // search and counts as no guide. For example, descriptions [null, "text"] select
                // the second mail and stop there.
                for (int i = 0; mailArrayList != null && i < mailArrayList.size(); i++) {
                    String pairingGuide = mailArrayList.get(i).getDescription(WindmillConfiguration.LANGUAGE);
                    if (pairingGuide != null) {
                        mail = mailArrayList.get(i);
                        break;
                    }
                }
                // The progress dialog is closed before the next dialog is requested, so both are
                // never shown together.
                dismissProgress();
                if (mail != null) {
                    showPairingInputDialog(showFinish);
                } else {
                    showPairingInputDialog(false);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissProgress();
                showPairingNormal(false);
            }

            @Override
            public void onError(ApiError err) {
                dismissProgress();
                showPairingNormal(false);
            }
        });
    }

    /**
     * Requests the TV input dialog by sending the TV_INPUT_DIALOG local broadcast.
     */
    private void showPairingInputDialog(final boolean showFinish) {

        final TvInputDialog dialog = new TvInputDialog();
        // If the fragment is detached when the manager is first needed, the method returns without
        // sending anything.
        if (mBroadcastManager == null) {
            if (getActivity() == null) {
                return;
            }
            mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        }

        mBroadcastManager.sendBroadcast(new Intent(TV_INPUT_DIALOG));
    }

    /**
     * Turns a pairing failure into a dialog. A null error shows the app alert built for code
     * H1001. Status 400 or 401 shows the wrong-input texts, and 403 shows the disconnect texts.
     * Any other status uses the error code as the title and the nested error's message as the
     * text; for example, status 500 with code "E01" gives a dialog titled "E01".
     */
    private void onPairingFailed(final InputBoxDialog inputBoxDialog, ApiError err) {
        if (err == null) {
            ApiError error = new ApiError(0, "H1001", getString(R.string.error_h1001));
            MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error);
        } else {
            String title, message;
            Logger.print("LoginPairingFragment", "statusCode : " + err.getStatusCode());
            if (err.getStatusCode() == 401 || err.getStatusCode() == 400) {
                title = getString(R.string.tvcon_popup_wrong_title);
                message = getString(R.string.tvcon_popup_wrong_subtitle);
            } else if (err.getStatusCode() == 403) {
                title = getString(R.string.tvcon_popup_disconnect_title);
                message = getString(R.string.tvcon_popup_disconnect_subtitle);
            } else {
                title = err.getErrorCode();
                message = err.getError().getMessage();
            }

            final MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putString(MessageDialog.PARAM_TITLE, title);
            args.putString(MessageDialog.PARAM_MESSAGE, message);
            args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.reissue));
            args.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.cancel));
            dialog.setArguments(args);
            // Reissue clears the input box so the user can type again, and the input dialog stays
            // open. Cancel hides the keyboard and closes the input dialog. Both buttons then
            // dismiss this message dialog.
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.button1) {
                        EditText inputView = inputBoxDialog.getInputView();
                        if (inputView != null) {
                            inputView.setText("");
                        }
                    } else {

                        inputBoxDialog.hideKeyboard();
                        inputBoxDialog.dismiss();
                        // This listener repeats the keyboard hide and the input dismissal once
                        // this message dialog itself closes, which the dismiss call right after
                        // this branch triggers.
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
    }

    /**
     * Show progress.
     */
    private void showProgress() {
        // The single shared instance is shown in the child fragment manager under
        // ProgressDialogFragment.CLASS_NAME, and each request that shows it closes it in all of
        // its callbacks.
        mProgressDialogFragment.show(getChildFragmentManager(), ProgressDialogFragment.CLASS_NAME);

    }

    /**
     * Dismiss progress.
     */
    private void dismissProgress() {
        // Any exception from dismiss is swallowed, so a callback that arrives after the dialog or
        // the fragment has changed state does not crash.
        try {
            mProgressDialogFragment.dismiss();
        } catch (Exception ignore) {
        }
    }

}
