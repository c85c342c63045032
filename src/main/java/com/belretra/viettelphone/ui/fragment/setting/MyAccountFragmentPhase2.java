/*
 * Lets the signed-in handheld user see their displayed id, change their password, open the
 * find-password dialog or log out. The three password fields gate one another: the new-password
 * field becomes focusable once the current password is typed, and the confirmation field once a
 * new password is typed. Each keystroke in any field runs onTextChanged, which compares the new
 * password with its confirmation, shows a match or mismatch message and enables or dims the done
 * button. Done sends the current and new passwords to FrontEndLoader with a progress indicator
 * until a callback arrives, and logout goes through a confirm dialog before clearing the session
 * and broadcasting a local refresh intent.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.FindPasswordFragmentPhase2;
import com.belretra.viettelottcommons.dialog.LogoutConfirmDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import retrofit2.Call;

/**
 * 핸드헬드 계정 관리 페이지
 */
public class MyAccountFragmentPhase2 extends BaseFragment implements View.OnClickListener, TextWatcher {
	public final static String CLASS_NAME = MyAccountFragmentPhase2.class.getName();
	private static final String TAG = "MyAccountFragmentPhase2";
	public static final String DATA_PASSWORD = "DATA_PASSWORD";

	private Button mDoneButton;
	private Button forgotPasswordButton;
	private FontTextView mPasswordCheckMessageView;
	private ImageView mImvCheckMessage;

	private EditText mCurrentPasswordInput;
	private EditText mNewPasswordInput;
	private EditText mNewPasswordConfirmInput;
	/**
	 * Read only in initView, so it must be set through setShowHeader before onActivityCreated for
	 * the header to appear.
	 */
	public boolean isShowHeader;

	private View v;
	private NavigationActivity navigationActivity;

	public void setShowHeader(boolean showHeader) {
		isShowHeader = showHeader;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity is a NavigationActivity; the
		// done button later calls hideKeyBoard on it.
		navigationActivity = (NavigationActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_setting_myaccount_p2, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the root view kept by onCreateView, so it runs only after the layout has been
		// inflated.
		initView(v);
	}

	private void initView(final View v) {
		if(isShowHeader)
			v.findViewById(R.id.header).setVisibility(View.VISIBLE);

		mDoneButton                 = (Button) v.findViewById(R.id.done_button);
		forgotPasswordButton        = (Button) v.findViewById(R.id.forgotPasswordButton);
		mDoneButton.setOnClickListener(this);
		forgotPasswordButton.setOnClickListener(this);
		v.findViewById(R.id.logout_button).setOnClickListener(this);


		TextView idView = (TextView) v.findViewById(R.id.id_view);
		idView.setText("" + HandheldAuthorization.getInstance().getCurrentIdDisplay());

		HandheldAuthorization.getInstance().getCurrentUser().getPassword();

		mCurrentPasswordInput       = (EditText) v.findViewById(R.id.current_password_input);
		mNewPasswordInput           = (EditText) v.findViewById(R.id.new_password_input);
		mNewPasswordConfirmInput    = (EditText) v.findViewById(R.id.new_password_confirm_input);

		mPasswordCheckMessageView   = (FontTextView) v.findViewById(R.id.password_check_message);
		mImvCheckMessage            = (ImageView) v.findViewById(R.id.imv_check_message);
		mPasswordCheckMessageView.setText("");
		mImvCheckMessage.setVisibility(View.GONE);

		// Both later fields start non-focusable; the state is recomputed from the current text
		// once the listeners are attached below.
		mNewPasswordInput.setFocusableInTouchMode(false);
		mNewPasswordConfirmInput.setFocusableInTouchMode(false);

		// One shared watcher serves all three fields, so any edit re-evaluates the whole form in
		// onTextChanged.
		mCurrentPasswordInput.addTextChangedListener(this);
		mNewPasswordInput.addTextChangedListener(this);
		mNewPasswordConfirmInput.addTextChangedListener(this);

		mNewPasswordInput.setFocusableInTouchMode(mCurrentPasswordInput.length() > 0);
		// Lengths are never negative, so a zero length in either field makes the product 0 and
		// keeps the confirmation field non-focusable, for example 5*0 = 0.
		mNewPasswordConfirmInput.setFocusableInTouchMode(mCurrentPasswordInput.length()*mNewPasswordInput.length() > 0);
		mDoneButton.setFocusableInTouchMode(mCurrentPasswordInput.length()*mNewPasswordInput.length()*mNewPasswordConfirmInput.length() > 0);
		// The done button starts disabled and dimmed; only onTextChanged can enable it.
		setEnableButtonWithDim(mDoneButton, false);

		// When the root view itself takes focus, the soft keyboard is closed.
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideKeyboard();
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String pass = mCurrentPasswordInput.getText().toString();
		String newPass = mNewPasswordInput.getText().toString();
		String confirmPass = mNewPasswordConfirmInput.getText().toString();

		// Recomputed on every edit, so clearing the current password makes the new-password field
		// non-focusable again.
		mNewPasswordInput.setFocusableInTouchMode(pass.length() > 0);
		mNewPasswordConfirmInput.setFocusableInTouchMode(newPass.length() > 0);

		// Unequal lengths clear the message rather than showing a mismatch. For example, a new
		// password "abc" with confirmation "ab" shows nothing, while "abc" with "abd" reaches the
		// mismatch branch below.
		if (newPass.length() == 0 || newPass.length() != confirmPass.length()) {
			mPasswordCheckMessageView.setText("");
			mImvCheckMessage.setVisibility(View.GONE);

			setEnableButtonWithDim(mDoneButton, false);
		} else if(!newPass.equals(confirmPass)) {
			mPasswordCheckMessageView.setText(R.string.myaccount_wrongpassword);
			mPasswordCheckMessageView.setTextColor(getResources().getColor(R.color.red_error));
			mImvCheckMessage.setVisibility(View.GONE);

			setEnableButtonWithDim(mDoneButton, false);
		} else {
			mPasswordCheckMessageView.setText(R.string.msgSignupRightConfirmPassword);
			mPasswordCheckMessageView.setTextColor(getResources().getColor(R.color.green_success));
			mImvCheckMessage.setVisibility(View.VISIBLE);

			// Enabled only when the new password is non-empty and equals the confirmation, and the
			// current password is non-empty.
			setEnableButtonWithDim(mDoneButton, pass.length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void onDetach() {
		// The keyboard is hidden before super.onDetach while getActivity still returns the host.
		hideKeyboard();
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			case R.id.forgotPasswordButton:
				showFindPasswordDialog();
				break;
			case R.id.logout_button:
				showLogoutConfirmDialog();
				break;
			case R.id.done_button:
				// The request runs asynchronously, so the keyboard is hidden immediately, without
				// waiting for the result.
				changePassword();
				navigationActivity.hideKeyBoard();
				break;
		}
	}

	private void showFindPasswordDialog() {
		FindPasswordFragmentPhase2 fragment = new FindPasswordFragmentPhase2();
		fragment.show(getFragmentManager(), FindPasswordFragmentPhase2.CLASS_NAME);
	}

	public void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCurrentPasswordInput.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mNewPasswordInput.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mNewPasswordConfirmInput.getWindowToken(), 0);
			// If no view has focus, or the fragment has no activity, a NullPointerException is
			// thrown and swallowed. Calls made before that point have already taken effect.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException e) {
			// do nothing
		}
	}

	/**
	 * An enabled button is drawn at full opacity and a disabled one at 0.3 alpha.
	 */
	private void setEnableButtonWithDim(Button button, boolean isEnabled) {
		button.setEnabled(isEnabled);
		if (isEnabled) {
			button.setAlpha(1.0f);
		} else {
			button.setAlpha(0.3f);
		}
	}

	/**
	 * The confirmation is not sent, because the done button is enabled only when it equals the new
	 * password.
	 */
	private void changePassword() {
		String currentPass = mCurrentPasswordInput.getText().toString();
		String newPass = mNewPasswordInput.getText().toString();

		// Every callback below calls hideProgress first, so the indicator is cleared on success,
		// failure and API error alike.
		showProgress();
		FrontEndLoader.getInstance().changePassword(currentPass, newPass, new WindmillCallback() {
			@Override
			public void onSuccess(Object result) {
				hideProgress();
				// On success the page is popped first, then the toast is shown. The activity is
				// captured before onBackPressed so the toast does not depend on this fragment.
				NavigationActivity nav = (NavigationActivity) getActivity();
				// getActivity is null when the fragment was detached before the response arrived;
				// in that case nothing more happens.
				if (nav == null) {
					return;
				}
				nav.onBackPressed();
				MainApp.getToast(nav, nav.getString(R.string.myaccount_change_password), nav.getString(R.string.myaccount_change_password_msg), false).show();
			}

			@Override
			public void onFailure(Call call, Throwable e) {
				hideProgress();
				// Transport failures show the generic network alert, while onError shows the
				// server's ApiError content.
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
		// The id is read when the dialog is built, before logOut runs, and is used in the logout
		// toast.
		final String userId = HandheldAuthorization.getInstance().getCurrentUser().getId();
		final LogoutConfirmDialog dialog = new LogoutConfirmDialog();
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the logout button logs out; any other button in the dialog just dismisses
				// it.
				if (v.getId() == R.id.btnlogout) {
					MainApp.getToast(getContext(), getString(R.string.myaccount_logout), getString(R.string.myaccount_logout_success, userId), false).show();
					HandheldAuthorization.getInstance().logOut();

					// Broadcast message
					Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
					// A local broadcast reaches only receivers registered in this process for that
					// action string.
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				}
				dialog.dismiss();
			}
		});
		dialog.show(getFragmentManager(), LogoutConfirmDialog.CLASS_NAME);
	}
}
