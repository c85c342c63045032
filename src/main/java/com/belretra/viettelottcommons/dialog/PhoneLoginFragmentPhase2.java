/*
 * Collects a user id and password, rejects empty ones, and sends them through
 * FrontEndLoader.requestLogin while the host GlobalActivity shows progress. The callback hides
 * progress in each outcome; on success it stores a reload broadcast in mFutureAction and
 * dismisses, so the broadcast is sent only when getFutureAction is called. A wrong password and
 * empty fields are shown in the emphasis line under the form; network failures and other API
 * errors open alert dialogs on the child fragment manager.
 */
package com.belretra.viettelottcommons.dialog;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;

import retrofit2.Call;

/**
 * The login form: user id and password, sent to the backend on btnLogin. A wrong password
 * (401, F0102) is shown under the form, which stays open; a login closes the form.
 */
public class PhoneLoginFragmentPhase2 extends CommonsDialog {
    public static final String CLASS_NAME = PhoneLoginFragmentPhase2.class.getName();

    /** What the screens must do after a login: reload their data. */
    public static final String ACTION_REFRESH_DATA = "MainActivityKey.REFRESH_DATA";

    private EditText mUserId;
    private EditText mPassword;
    private TextView mEmphasis;
    /**
     * Set only by a successful login and cleared by getFutureAction, so one login sends at most
     * one reload broadcast.
     */
    private Runnable mFutureAction;

    public PhoneLoginFragmentPhase2() {
    }

    /** After a login, runs (once) what is left to do: tell the screens to reload; null otherwise. */
    public Runnable getFutureAction() {
        // The field is cleared before the action runs, so a second call returns null and
        // broadcasts nothing.
        Runnable action = mFutureAction;
        mFutureAction = null;
        if (action != null) {
            action.run();
        }
        return action;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_phone_login;
    }

    @Override
    protected void bind(View root) {
        mUserId = (EditText) root.findViewById(R.id.edtUserId);
        mPassword = (EditText) root.findViewById(R.id.edtPassword);
        mEmphasis = (TextView) root.findViewById(R.id.txtEmphasis);
        mEmphasis.setVisibility(View.GONE);
        // btnLogin starts the login, the forgot link opens the recovery notice on top of this
        // form, and the other wired button, btnCancel, dismisses.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnLogin) {
                    login();
                } else if (v.getId() == R.id.tv_login_forgot_pw) {
                    new FindPasswordFragmentPhase2().show(getFragmentManager(), FindPasswordFragmentPhase2.CLASS_NAME);
                } else {
                    dismiss();
                }
            }
        });
        buttons(root, R.id.btnLogin, R.id.btnCancel, R.id.tv_login_forgot_pw);
    }

    private void login() {
        // The id is trimmed but the password is taken as typed, so spaces around a password count.
        String userId = mUserId.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (userId.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.commons_login_empty));
            return;
        }
        final FragmentActivity activity = getActivity();
        // Outside a GlobalActivity there is no host to show progress, so the click does nothing.
        if (!(activity instanceof GlobalActivity)) {
            return;
        }
        final GlobalActivity host = (GlobalActivity) activity;
        host.showProgress();
        FrontEndLoader.getInstance().requestLogin(userId, password, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                host.hideProgress();
                // The reload is deferred rather than sent here; it goes out only when
                // getFutureAction is called after the dismiss.
                mFutureAction = new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent(ACTION_REFRESH_DATA));
                    }
                };
                dismiss();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                host.hideProgress();
                App.showAlertDialogNetwork(host, getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                host.hideProgress();
                // Only status 401 together with code F0102 keeps the form open with the inline
                // wrong-password message; every other API error goes to an alert.
                if (error.getStatusCode() == 401 && "F0102".equals(error.getErrorCode())) {
                    showError(getString(R.string.commons_wrong_password));
                } else {
                    App.showAlertDialog(host, getChildFragmentManager(), error);
                }
            }
        }, host);
    }

    /**
     * Leaves the form open and its fields as typed, so the user can correct them and press login
     * again.
     */
    private void showError(String message) {
        mEmphasis.setText(message);
        mEmphasis.setVisibility(View.VISIBLE);
    }
}
