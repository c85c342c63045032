/*
 * Shows the signed-in account's display id, a password change form and a logout button. The three
 * password fields unlock in sequence as text is typed, and the done button needs all three to be
 * non-empty. Done first checks locally that the new password and its confirmation match. It then
 * sends the old and new passwords to FrontEndLoader.changePassword behind a progress indicator and
 * shows a toast, a network alert or an API error alert. Logout goes through a confirm dialog. When
 * its logout button is pressed, the fragment shows a toast, logs out through HandheldAuthorization
 * and broadcasts a refresh intent within the app.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.LogoutConfirmDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import retrofit2.Call;

public class MyAccountFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    public static final String CLASS_NAME = MyAccountFragment.class.getName();
    private static final String TAG = MyAccountFragment.class.getSimpleName();

    public static final String DATA_PASSWORD = "DATA_PASSWORD";

    private Button mDoneButton;
    private EditText mCurrentPasswordInput;
    private EditText mNewPasswordInput;
    private EditText mNewPasswordConfirmInput;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_myaccount, container, false);

        mDoneButton = (Button) view.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(this);

        view.findViewById(R.id.logout_button).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.id_view)).setText(HandheldAuthorization.getInstance().getCurrentIdDisplay() + "");


        mCurrentPasswordInput = (EditText) view.findViewById(R.id.current_password_input);

        mNewPasswordInput = (EditText) view.findViewById(R.id.new_password_input);
        mNewPasswordConfirmInput = (EditText) view.findViewById(R.id.new_password_confirm_input);

        // Android renders password input types in a monospace font by default; setting the
        // typeface explicitly overrides that for these fields.
        mCurrentPasswordInput.setTypeface(Typeface.SANS_SERIF);
        mNewPasswordInput.setTypeface(Typeface.SANS_SERIF);
        mNewPasswordConfirmInput.setTypeface(Typeface.SANS_SERIF);

        mCurrentPasswordInput.addTextChangedListener(this);
        mNewPasswordInput.addTextChangedListener(this);
        mNewPasswordConfirmInput.addTextChangedListener(this);

        // Lengths are never negative, so a product above zero means every length is non-zero. For
        // example, 3 * 0 * 5 = 0 leaves the control disabled.
        mNewPasswordInput.setEnabled(mCurrentPasswordInput.length() > 0);
        mNewPasswordConfirmInput.setEnabled(mCurrentPasswordInput.length() * mNewPasswordInput.length() > 0);
        mDoneButton.setEnabled(mCurrentPasswordInput.length() * mNewPasswordInput.length() * mNewPasswordConfirmInput.length() > 0);

        // When the root view gains focus, the soft keyboard is hidden.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                }
            }
        });

        return view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs after every edit in any of the three fields, because this fragment is the watcher
        // for all of them. After the first setup, confirm depends only on the new-password field.
        mNewPasswordInput.setEnabled(mCurrentPasswordInput.length() > 0);
        mNewPasswordConfirmInput.setEnabled(mNewPasswordInput.length() > 0);
        mDoneButton.setEnabled(mCurrentPasswordInput.length() * mNewPasswordInput.length() * mNewPasswordConfirmInput.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while getActivity() still returns the activity.
        hideKeyboard();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_button:
                showLogoutConfirmDialog();
                break;
            case R.id.done_button:
                changePassword();
                break;
        }
    }

    public void hideKeyboard() {
        // getActivity() or getCurrentFocus() can return null, and the catch ignores that. The
        // three fields are handled first, so their keyboard is hidden even if the last call
        // throws.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCurrentPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mNewPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mNewPasswordConfirmInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
        }
    }


    private void changePassword() {
        String oldPassword = mCurrentPasswordInput.getText().toString();
        String newPassword = mNewPasswordInput.getText().toString();
        // A mismatch shows an alert and sends no request; the old password is checked only by the
        // server.
        if (!newPassword.equals(mNewPasswordConfirmInput.getText().toString())) {
            MainApp.showAlertDialog(getActivity(), getFragmentManager(), "", getString(R.string.myaccount_wrongpassword), null);
            return;
        }

        showProgress();
        FrontEndLoader.getInstance().changePassword(oldPassword, newPassword, new WindmillCallback() {
            @Override
            public void onSuccess(Object rawData) {
                hideProgress();
                // The toast is shown only on success; the fields keep their text.
                MainApp.getToast(getActivity(), getString(R.string.myaccount_change_password), getString(R.string.myaccount_change_password_msg), false).show();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, null);
            }
        });
    }


    private void showLogoutConfirmDialog() {
        // The id is captured when the dialog opens and used in the logout toast.
        final String id = HandheldAuthorization.getInstance().getCurrentUser().getId();
        final LogoutConfirmDialog dialog = new LogoutConfirmDialog();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnlogout) {
                    MainApp.getToast(getContext(), getString(R.string.myaccount_logout), getString(R.string.myaccount_logout_success, id), false).show();
                    HandheldAuthorization.getInstance().logOut();

                    Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
                    // LocalBroadcastManager delivers the intent only to receivers registered in
                    // this app's process.
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                // Any button in the dialog dismisses it, and only btnlogout logs the user out.
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), LogoutConfirmDialog.CLASS_NAME);
    }
}
