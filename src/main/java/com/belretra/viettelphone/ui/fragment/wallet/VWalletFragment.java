/*
 * Shows the wallet's top-up and bonus balances and, as soon as its view is created, opens a top-up
 * flow through FragmentChargeManager. A "phone" method leads to the phone charge options, and any
 * other method leads to the scratch card flow. The host must be a NavigationActivity, which is
 * used to open those flows and to remove this fragment on back press.
 */
package com.belretra.viettelphone.ui.fragment.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretra.viettelottcommons.fragment.vwallet.FragmentChargeManager;
import com.belretra.viettelottcommons.resource.Wallet;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class VWalletFragment extends Fragment {
    View view;
    TextView txtMyContentActivityVWallet;
    TextView txtVWalletBonus;
    TextView txtVWalletBalance;
    NavigationActivity globalActivity;

    Wallet wallet;
    WalletTopupMethod walletTopupMethod;

    /**
     * Must be called before the view is created: without a method the view stays empty, and
     * without a wallet the balances stay blank.
     */
    public void setSrc(Wallet wallet, WalletTopupMethod walletTopupMethod) {
        this.wallet = wallet;
        this.walletTopupMethod = walletTopupMethod;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host throws ClassCastException here.
        globalActivity = (NavigationActivity) activity;
    }

    public void setTitle(String title) {
        // Until initView has run, the text view is null, so the title is dropped rather than saved
        // for later.
        if (null != txtMyContentActivityVWallet) {
            txtMyContentActivityVWallet.setText(title);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_charge_vwallet, container, false);

        // The empty listener makes the root clickable, so taps stop here and don't reach views
        // beneath it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (walletTopupMethod == null) {
            // On this path no views are looked up, so setTitle stays a no-op.
            return view;
        }
        initView();

        // The match is exact and case-sensitive; "Phone" or any other value goes to the scratch
        // flow.
        if (walletTopupMethod.getMethod().equals("phone")) {
            FragmentChargeManager.goToChargePhoneMainOptions
        (globalActivity, walletTopupMethod, false, -1);
        } else {
            FragmentChargeManager.goToChargeScratch(globalActivity, walletTopupMethod, false);
        }
        return view;
    }


    public void initView() {
        txtMyContentActivityVWallet = (TextView) view.findViewById(R.id.txtMyContentActivityVWallet);
        txtVWalletBalance = (TextView) view.findViewById(R.id.txtVWalletBalance);
        txtVWalletBonus = (TextView) view.findViewById(R.id.txtVWalletBonus);


        // The balance may have failed to load; the top-up flow still opens without it.
        if (wallet != null) {
            // Both amounts go through TextUtils.getNumberString before display.
            txtVWalletBalance.setText(TextUtils.getNumberString(wallet.getTopup()));
            txtVWalletBonus.setText(TextUtils.getNumberString(wallet.getBonus()));
        }
    }

    public void onBackPress() {
        globalActivity.removeVWalletFragment();
    }
}
