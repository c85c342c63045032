/*
 * Shows a switch that reflects and changes the Facebook login state through FacebookManager.
 * onCreateView derives the state from needLogin(), then sets the switch images and its initial
 * state. Turning the switch on (changed, then onTouchChange) starts processLogin. Its callback
 * keeps the on images on success and unchecks the switch on cancel or error. Turning the switch
 * off shows the off images and logs out. The login result returns through onActivityResult, which
 * passes it to the manager's CallbackManager before it reads the state again, so the images match
 * the finished login.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.widget.GroupieCustomSwitch;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.manager.FacebookManager;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class FacebookFragment extends BaseFragment implements GroupieCustomSwitch.OnToggleStateChangedListener, GroupieCustomSwitch.SwitchTouchListener{
    public static final String CLASS_NAME = FacebookFragment.class.getName();
    private static final String TAG = FacebookFragment.class.getSimpleName();

    private GroupieCustomSwitch facebookLogin = null;
    /**
     * The opposite of needLogin(), read again in onCreateView and after every activity result.
     */
    private boolean isLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_facebook, container, false);

        isLogin = !FacebookManager.getInstance(getActivity()).needLogin();

        facebookLogin = (GroupieCustomSwitch)view.findViewById(R.id.facebookSwitch);
        // The listeners are attached only after the images and initial state are set, so setting
        // the initial state cannot reach changed().
        setStateBackground(facebookLogin, isLogin);
        facebookLogin.setInitState(isLogin);
        facebookLogin.setOnStateChangedListener(this);
        facebookLogin.setOnSwitchTouchListener(this);

        return view;
    }


    @Override
    public void onTouchDown(){}

    @Override
    public void onTouchUp(){}

    public void onTouchChange(final boolean touchState, final View v){
        if(touchState) {
            ((GroupieCustomSwitch)v).setImageResource(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
            FacebookManager.getInstance(getActivity()).processLogin(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger.d(TAG, "processLogin() :: onSuccess()");
                    facebookLogin.setImageResource(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
                }

                @Override
                public void onCancel() {
                    Logger.d(TAG, "processLogin() :: onCancel()");
                    facebookLogin.setChecked(false);
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.d(TAG, "processLogin() :: onError()");
                    facebookLogin.setChecked(false);
                }
            });
        } else {
            // Turning the switch off changes the images and logs out at once, with no
            // confirmation.
            facebookLogin.setImageResource(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
            FacebookManager.getInstance(getActivity()).logOut();
        }

        // Forces a redraw so the new images show.
        v.invalidate();
    }

    @Override
    public void changed(boolean on, View v) {
        onTouchChange(on, v);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(FacebookManager.class.getSimpleName(), "onAcitivityResult()-requestCode : " + requestCode + " ,requestCode : " + resultCode);
        // The login SDK delivers its result through CallbackManager.onActivityResult, so it must
        // be forwarded here before needLogin() is read again.
        FacebookManager.getInstance(getActivity()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        isLogin = !FacebookManager.getInstance(getActivity()).needLogin();
        setStateBackground(facebookLogin, isLogin);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the switch images for the Facebook login state.
     *
     * @param state
     */
    protected void setStateBackground(GroupieCustomSwitch customSwitch, boolean state) {
        if (state) {
            customSwitch.setImageResource(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
        } else {
            customSwitch.setImageResource(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
        }
    }
}
