/*
 * Lets the user pair the phone with a TV set-top box and unpair it, using a switch, a connect
 * button and dialogs. The HandheldAuthorization singleton holds the pairing state: initState and
 * every request callback read it again to set the switch, its drawables and the connected-box
 * view. Tapping the button, or turning the switch on when the user is not LEVEL3, opens a
 * six-character PIN dialog that calls FrontEndLoader.requestPairing. Turning the switch off as a
 * LEVEL3 user calls requestUnPairing. The view updates in updatePairingInfo also send a local
 * refresh broadcast.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.widget.GroupieCustomSwitch;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import retrofit2.Call;

public class TvConnectionFragment extends BaseFragment implements View.OnClickListener,
    GroupieCustomSwitch.OnToggleStateChangedListener, GroupieCustomSwitch.SwitchTouchListener
{
    private static final String TAG = TvConnectionFragment.class.getSimpleName();
    public static final String CLASS_NAME = TvConnectionFragment.class.getName();

    private GroupieCustomSwitch connectionSwitch;
    private Button connectButton;
	private View mConnectedView;
	private TextView mStbNameView;
    NavigationActivity navigationActivity ;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity or this cast throws; the stored reference is later
        // passed to the unpairing request.
        this.navigationActivity = (NavigationActivity)activity;
    }
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_setting_tvconnection, container, false);
		mConnectedView = view.findViewById(R.id.connected_view);
		mStbNameView = (TextView) view.findViewById(R.id.stb_name);

        connectionSwitch = (GroupieCustomSwitch) view.findViewById(R.id.connectionSwitch);
        connectButton = (Button) view.findViewById(R.id.connect_new_button);
        connectButton.setOnClickListener(this);
        // initState reads the views found just above, so it must stay after the findViewById
        // calls.
        initState();

		return view;
	}

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	/**
	 * A paired box is shown by its stored name, or "STB #1" when no name is stored. The else
	 * covers only the visibility call, so the switch setup below runs whether or not the phone is
	 * paired.
	 */
	public void initState(){
        if (HandheldAuthorization.getInstance().isPairing()) {
            String stbName = HandheldAuthorization.getInstance().getPairedSTBName();
            if (stbName != null) {
                mStbNameView.setText(stbName);
            } else {
                mStbNameView.setText("STB #1");
            }
        } else
        	mConnectedView.setVisibility(View.INVISIBLE);
            setStateBackground(connectionSwitch, HandheldAuthorization.getInstance().isPairing());
            connectionSwitch.setInitState(HandheldAuthorization.getInstance().isPairing());
            connectionSwitch.setOnStateChangedListener(this);
            connectionSwitch.setOnSwitchTouchListener(this);
    }

	@Override
	public void onDestroy()
	{
        super.onDestroy();
	}

	@Override
    public void onClick(View view) {
		// Builds the PIN entry dialog; button 1 registers and button 2 cancels.
		final InputBoxDialog dialog = new InputBoxDialog();

        Bundle bundle = new Bundle();
        bundle.putString(InputBoxDialog.PARAM_TITLE, getString(R.string.tvcon_popup_pw_title));
        bundle.putString(InputBoxDialog.PARAM_MESSAGE, getString(R.string.tvcon_popup_pw_subtitle));
        bundle.putString(InputBoxDialog.PARAM_BUTTON_1, getString(R.string.register));
        bundle.putString(InputBoxDialog.PARAM_BUTTON_2, getString(R.string.cancel));
        bundle.putInt(InputBoxDialog.PARAM_INPUT_LENGTH, 6);

        dialog.setArguments(bundle);
        dialog.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Register shows progress and sends the entered PIN. Every callback hides
                // progress, and the input dialog closes only on success, so after a network
                // failure the user can retry with the same dialog.
                if (view.getId() == R.id.button1) {
                	showProgress();
                    String pinCode = dialog.getInputString();
                    FrontEndLoader.getInstance().requestPairing(pinCode, new WindmillCallback() {
						@Override
						public void onSuccess(Object object) {
                            hideProgress();
                            String strToast =getString(R.string.tvcon_connected_message,
                                    HandheldAuthorization.getInstance().getPairedSTBName());
							MainApp.getToast(getActivity(), getString(R.string.pairing_pop_title), strToast
									, false).show();
                            updatePairingInfo();
                            dialog.dismiss();
						}
						@Override
						public void onFailure(Call call, Throwable t) {
                            hideProgress();
							MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
						}
						@Override
						public void onError(ApiError error) {
                            hideProgress();
							onPairingFailed(dialog, error);
						}
					},  (GlobalActivity)getActivity());
                } else {
                    // Cancel sets the switch back to the real pairing state, so a switch turned on
                    // that opened this dialog turns off again when no pairing exists.
                    connectionSwitch.setChecked(HandheldAuthorization.getInstance().isPairing());
                	dialog.dismiss();
                }
            }
        });

        // Every dismissal, including the one after success, syncs the switch with the pairing
        // state as it stands then.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                connectionSwitch.setChecked(HandheldAuthorization.getInstance().isPairing());
            	dialogInterface.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), InputBoxDialog.CLASS_NAME);
	}

	/**
	 * Maps the server status to a retry dialog: 400 or 401 gives the wrong-PIN text and 403 the
	 * cannot-reconnect text. Any other status, such as 500, closes the keyboard and the input
	 * dialog and shows the generic error alert, with no retry dialog.
	 */
	private void onPairingFailed(final InputBoxDialog inputBoxDialog, ApiError error) {
    	String title = null;
        String message = null;

        if (error.getError().getStatus() == 401 || error.getError().getStatus() == 400) {
        	// pin code 틀림
        	title = getString(R.string.tvcon_popup_wrong_title);
        	message = getString(R.string.tvcon_popup_wrong_subtitle);
        } else if(error.getError().getStatus() == 403) {
        	// 다시 연결할 수 없음.
        	title = getString(R.string.tvcon_popup_disconnect_title);
        	message = getString(R.string.tvcon_popup_disconnect_subtitle);
        } else {
            inputBoxDialog.hideKeyboard();
            inputBoxDialog.dismiss();

            MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error);
            return;
        }

        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.PARAM_TITLE, title);
        bundle.putString(MessageDialog.PARAM_MESSAGE, message);
        bundle.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.reissue));
        bundle.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.cancel));

        dialog.setArguments(bundle);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reissue (button 1) only clears the PIN field and leaves the input dialog open
                // for a new code. Cancel closes the keyboard and the input dialog.
                if (view.getId() == R.id.button1) {
                    EditText editText = inputBoxDialog.getInputView();
                    if (editText != null)
                        editText.setText("");
                } else {
                    inputBoxDialog.hideKeyboard();
                    inputBoxDialog.dismiss();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            inputBoxDialog.hideKeyboard();
                            inputBoxDialog.dismiss();
                        }
                    });
                }
                // Both buttons close the message dialog.
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

	@Override
	public void changed(boolean isOn, View view) {
		Logger.print(TAG, "called changed()-isOn : " + isOn);
		if(isOn) {
			((GroupieCustomSwitch)view).setImageResource(
                    R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
            if (AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL3) {
                connectButton.callOnClick();
            }
		}
		else{
			((GroupieCustomSwitch)view).setImageResource(R.drawable.bg_optional_toggle_off,
                    R.drawable.btn_optional_toggle_off);

            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                showProgress();
                FrontEndLoader.getInstance().requestUnPairing(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        hideProgress();
                        updatePairingInfo();
                        setStateBackground(connectionSwitch, HandheldAuthorization.getInstance().isPairing());
                        connectionSwitch.setInitState(HandheldAuthorization.getInstance().isPairing());
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        // A 401 means the pairing is already gone on the server, so the local
                        // pairing token is cleared and the view is synced as after a successful
                        // unpair.
                        if (error.getError().getStatus() == 401) { // 이미 Pair unlink
                            HandheldAuthorization.getInstance().setPairingAccessToken(null);
                            updatePairingInfo();
                            setStateBackground(connectionSwitch, HandheldAuthorization.getInstance().isPairing());
                            connectionSwitch.setInitState(HandheldAuthorization.getInstance().isPairing());
                        } else
                            MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error, null);
                    }
                }, navigationActivity);
                // This runs as soon as the request is sent, before any callback, so the switch
                // shows the current pairing state until a callback sets it again.
                connectionSwitch.setInitState(HandheldAuthorization.getInstance().isPairing());
            }
		}
		view.invalidate();
	}

    /**
     * The connected-box info is visible only when paired and the user is LEVEL3. Every call then
     * broadcasts a local "MainActivityKey.REFRESH_DATA" intent, so receivers registered for that
     * action can reload.
     */
    private void updatePairingInfo() {
        if (HandheldAuthorization.getInstance().isPairing()) {
            int showInfo = AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3
                    ? View.VISIBLE : View.INVISIBLE;
            mConnectedView.setVisibility(showInfo);

            String stbName = HandheldAuthorization.getInstance().getPairedSTBName();
            if (stbName != null) {
                mStbNameView.setText(stbName);
            } else {
                mStbNameView.setText("STB #1");
            }
        } else {
            mConnectedView.setVisibility(View.INVISIBLE);
        }
        Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

	/**
	 * Touch callbacks are required by SwitchTouchListener and need no action here.
	 */
	@Override
	public void onTouchDown() {}

	@Override
	public void onTouchUp() {}

	/*Customize Switch icon and background when on or off state is changed*/
    protected void setStateBackground(GroupieCustomSwitch gcs, boolean isPairing) {
        if (isPairing) {
            gcs.setImageResource(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
        } else {
            gcs.setImageResource(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
        }
    }

}
