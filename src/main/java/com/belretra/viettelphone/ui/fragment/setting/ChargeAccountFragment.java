/*
 * Lets the user choose how to be charged: phone balance ("MB", stored as 0) or wallet ("WB",
 * stored as 1), shown by two check boxes. In onCreateView the stored CHARGE_ACCOUNT value sets the
 * boxes. The user's AuthManager level may then dim the phone row and force the wallet through
 * setPaymentMethod(1). Tapping the unchecked row calls changeMethod, which sends the choice to
 * FrontEndLoader behind a progress indicator. Only on success are the boxes, the stored value and
 * the current user's payment option updated together; a failure only hides the progress and leaves
 * the old choice in place.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontCheckBox;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import retrofit2.Call;

public class ChargeAccountFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = ChargeAccountFragment.class.getName();
    private View v;
    private static final String TAG = ChargeAccountFragment.class.getSimpleName();
    private TextView toolbarTitle;
    /**
     * Clicks are handled on the enclosing row layouts; the code sets these boxes to reflect the
     * current method.
     */
    FontCheckBox checkIdPhone;
    FontCheckBox checkIdVWallet;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.layout_setting_charge_account, container, false);
        checkIdPhone = (FontCheckBox) v.findViewById(R.id.checkIdPhone);
        checkIdVWallet = (FontCheckBox) v.findViewById(R.id.checkIdVWallet);

        toolbarTitle = (TextView) v.findViewById(R.id.txtMyContentActivity);
        toolbarTitle.setText(getResources().getString(R.string.ChargeAccount));
        v.findViewById(R.id.layoutChargePhone).setOnClickListener(onClickListener);
        v.findViewById(R.id.layoutChargeVWallet).setOnClickListener(onClickListener);

        // A stored 0 selects phone and a stored 1 selects wallet; any other value leaves both
        // boxes as the layout defines them.
        final int chargeAccount = HandheldAuthorization.getInstance().getInt("CHARGE_ACCOUNT");
        switch (chargeAccount) {
            case 0:
                checkIdPhone.setChecked(true);
                checkIdVWallet.setChecked(false);
                break;
            case 1:
                checkIdPhone.setChecked(false);
                checkIdVWallet.setChecked(true);
                break;
        }

        HandheldAuthorization.LoginUserInfo user = HandheldAuthorization.getInstance().getCurrentUser();
        // Example: a LEVEL3 user with stored value 0 gets a dimmed, disabled phone row, payment
        // method 1 and the wallet box checked.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
            setEnableButtonWithDim(v.findViewById(R.id.layoutChargePhone), false);
            if (chargeAccount != 1) {
                HandheldAuthorization.getInstance().setPaymentMethod(1);
                checkIdPhone.setChecked(false);
                checkIdVWallet.setChecked(true);
            }
        } else if ((AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2)) {
            // At LEVEL2 the phone row is restricted only for users who are not mobile balance
            // users; other levels leave both rows enabled.
            if (!user.isViettelMobileBalanceUser()) {
                setEnableButtonWithDim(v.findViewById(R.id.layoutChargePhone), false);
                if (chargeAccount != 1) {
                    HandheldAuthorization.getInstance().setPaymentMethod(1);
                    checkIdPhone.setChecked(false);
                    checkIdVWallet.setChecked(true);
                }
            }
        }


        return v;
    }


    /**
     * A disabled view delivers no clicks, so a dimmed row cannot call changeMethod; 0.3 alpha
     * marks it visually.
     */
    public void setEnableButtonWithDim(View viewLayout, boolean enabled) {
        viewLayout.setEnabled(enabled);
        if (enabled) {
            viewLayout.setAlpha(1.0f);
        } else {
            viewLayout.setAlpha(0.3f);
        }
    }

    /**
     * Any method other than "MB" is recorded as wallet (1) on success.
     */
    public void changeMethod(final String method) {
        showProgress();
        FrontEndLoader.getInstance().changePaymentOption(method, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                if (method.equals("MB")) {
                    checkIdPhone.setChecked(true);
                    checkIdVWallet.setChecked(false);
                    // The value 0 matches case 0 in onCreateView, so the same box is checked the
                    // next time the screen opens.
                    HandheldAuthorization.getInstance().putInt("CHARGE_ACCOUNT", 0);

                } else {
                    checkIdPhone.setChecked(false);
                    checkIdVWallet.setChecked(true);
                    HandheldAuthorization.getInstance().putInt("CHARGE_ACCOUNT", 1);
                }
                // Keeps the in-memory user object in step with the stored integer.
                HandheldAuthorization.getInstance().getCurrentUser().setPaymentOption(method);
            }

            // Failure and error leave the boxes untouched, so the screen still shows the previous
            // method.
            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
            }
        });


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_channel_activity:
                break;
            default:
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                break;
        }
    }

    /**
     * A field initializer, so the listener exists before onCreateView attaches it to the two rows.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutChargePhone:
                    // Tapping the row that is already selected returns early and sends no server
                    // request.
                    if (checkIdPhone.isChecked()) {
                        return;
                    }
                    changeMethod("MB");

                    break;
                case R.id.layoutChargeVWallet:
                    if (checkIdVWallet.isChecked()) {
                        return;
                    }
                    changeMethod("WB");
                    break;
            }

        }
    };

    private void initView(View view) {

    }
}
