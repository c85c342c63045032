/*
 * The two goTo methods set the wallet title, clear top-up screens left from earlier visits and put
 * a new phone or scratch-card screen in the host. Each screen checks its fields on a click and
 * sends the request through VWalletLoader with the shared chargeCallback. That callback shows the
 * host's progress, hides it on every outcome, and on success broadcasts PURCHASE_COMPLETE before
 * handing the result to the host's completion screen. The helpers cast the fragment's activity to
 * GlobalActivity.
 */
package com.belretra.viettelottcommons.fragment.vwallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.VWalletLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;

import retrofit2.Call;

/**
 * Opens the wallet top-up screens in the host's wallet frame: by mobile phone (phone number,
 * amount, a one-time code sent to the phone) or by scratch card (serial and PIN). A top-up the
 * backend accepts goes on to the host's completion screen.
 */
public class FragmentChargeManager {

    /** Sale channel of top-ups made in this app. */
    static final String CHANNEL_ID = "OTT";

    /**
     * Argument key for the prefilled amount; the phone screen reads it with a default of -1 and
     * fills in only positive values.
     */
    static final String ARG_AMOUNT = "amount";

    /**
     * @param back true when coming back to the screen (slides in from the left)
     * @param amount amount to fill in, or -1 for none
     */
    public static void goToChargePhoneMainOptions(GlobalActivity host, WalletTopupMethod method, boolean back, int amount) {
        ChargePhoneFragment fragment = new ChargePhoneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_AMOUNT, amount);
        fragment.setArguments(args);
        host.setVWalletChargeTitle(host.getString(R.string.commons_charge_phone_title));
        // Runs before replaceFragment, so an old top-up screen is not left beside the new one.
        dropEarlierScreens(host);
        host.replaceFragment(fragment, 0, back ? 1 : 0);
    }

    public static void goToChargeScratch(GlobalActivity host, WalletTopupMethod method, boolean back) {
        host.setVWalletChargeTitle(host.getString(R.string.commons_charge_scratch_title));
        dropEarlierScreens(host);
        host.replaceFragment(new ChargeScratchFragment(), 0, back ? 1 : 0);
    }

    /**
     * A top-up screen of an earlier visit stays added to the host after its wallet frame closed;
     * it goes without a slide, since its view has already left the window (a slide would wait for
     * a frame that view never gets).
     */
    static void dropEarlierScreens(GlobalActivity host) {
        FragmentManager fm = host.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // getFragments may hold null entries, which instanceof skips; when nothing matches, an
        // empty transaction is committed.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof ChargePhoneFragment || fragment instanceof ChargeScratchFragment) {
                transaction.remove(fragment);
            }
        }
        // commit queues the removals rather than running them at once.
        transaction.commit();
    }

    /** Ends a top-up request: the completion screen on success, an alert otherwise. */
    static WindmillCallback chargeCallback(final Fragment fragment) {
        final GlobalActivity host = (GlobalActivity) fragment.getActivity();
        // Progress shows as soon as the callback is built, which callers do in the request's
        // argument list, so it covers the request; every outcome below hides it again.
        host.showProgress();
        return new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                host.hideProgress();
                // The wallet screen under it reloads, so its balance follows the top-up.
                LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("PURCHASE_COMPLETE"));
                // The success data is cast to ChargedResult, so the loader must deliver that type.
                host.replaceVWalletComplete((ChargedResult) data);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                host.hideProgress();
                // Alerts here use the host's fragment manager, unlike the screens' field and OTP
                // alerts, which use the fragment's child manager.
                App.showAlertDialogNetwork(host, host.getSupportFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                host.hideProgress();
                App.showAlertDialog(host, host.getSupportFragmentManager(), error, null);
            }
        };
    }

    static String text(View root, int id) {
        // Returns the trimmed text of an EditText under root, so " 500 " becomes "500" and spaces
        // alone become an empty string.
        return ((EditText) root.findViewById(id)).getText().toString().trim();
    }

    /**
     * The phone top-up screen; mRoot keeps the inflated view so onClick can read its fields.
     */
    public static class ChargePhoneFragment extends Fragment implements View.OnClickListener {
        private View mRoot;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mRoot = inflater.inflate(R.layout.commons_fragment_charge_phone, container, false);
            // No arguments or no key gives -1; zero and negatives are treated like none and leave
            // the field empty.
            int amount = getArguments() == null ? -1 : getArguments().getInt(ARG_AMOUNT, -1);
            if (amount > 0) {
                ((EditText) mRoot.findViewById(R.id.edtAmount)).setText(String.valueOf(amount));
            }
            // Both buttons share onClick, which tells them apart by view id.
            mRoot.findViewById(R.id.btnGetOtp).setOnClickListener(this);
            mRoot.findViewById(R.id.btnConfirm).setOnClickListener(this);
            return mRoot;
        }

        @Override
        public void onClick(View v) {
            final GlobalActivity host = (GlobalActivity) getActivity();
            String phone = text(mRoot, R.id.edtPhone);
            // The phone number is checked first for both buttons, since both the OTP and the
            // top-up need it.
            if (phone.isEmpty()) {
                App.showAlertDialog(host, getChildFragmentManager(), "", getString(R.string.commons_charge_enter_phone), null);
                return;
            }
            if (v.getId() == R.id.btnGetOtp) {
                host.showProgress();
                // The one-time code goes to the entered phone; success only shows a toast, and the
                // method returns so no top-up is sent.
                VWalletLoader.getInstance().requestOtp(AuthManager.getAccessToken(), phone, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        host.hideProgress();
                        App.showToast(host, "", getString(R.string.commons_charge_otp_sent), false);
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        host.hideProgress();
                        App.showAlertDialogNetwork(host, getChildFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        host.hideProgress();
                        App.showAlertDialog(host, getChildFragmentManager(), error, null);
                    }
                });
                return;
            }
            int amount;
            try {
                // Non-numeric, empty or out-of-int-range input makes parseInt throw, and amount
                // becomes 0, which the next check rejects; "abc" and "99999999999" both end at 0.
                amount = Integer.parseInt(text(mRoot, R.id.edtAmount));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            String otp = text(mRoot, R.id.edtOtp);
            if (amount <= 0 || otp.isEmpty()) {
                App.showAlertDialog(host, getChildFragmentManager(), "", getString(R.string.commons_charge_enter_amount_otp), null);
                return;
            }
            host.hideAllKeyboard();
            VWalletLoader.getInstance().requestTopupByMobilePhone(AuthManager.getAccessToken(), phone, CHANNEL_ID,
                    1, amount, amount, otp, chargeCallback(this));
        }
    }

    /**
     * The scratch-card top-up screen; mRoot keeps the inflated view so onClick can read the serial
     * and PIN.
     */
    public static class ChargeScratchFragment extends Fragment implements View.OnClickListener {
        private View mRoot;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mRoot = inflater.inflate(R.layout.commons_fragment_charge_scratch, container, false);
            mRoot.findViewById(R.id.btnConfirm).setOnClickListener(this);
            return mRoot;
        }

        @Override
        public void onClick(View v) {
            GlobalActivity host = (GlobalActivity) getActivity();
            String serial = text(mRoot, R.id.edtSerial);
            String pin = text(mRoot, R.id.edtPin);
            // Serial and PIN are both required; if either is empty, one alert shows and nothing is
            // sent.
            if (serial.isEmpty() || pin.isEmpty()) {
                App.showAlertDialog(host, getChildFragmentManager(), "", getString(R.string.commons_charge_enter_card), null);
                return;
            }
            host.hideAllKeyboard();
            // Besides the token, serial and PIN, the request carries HandheldAuthorization's
            // current id.
            VWalletLoader.getInstance().requsetTopUpByScratchCard(AuthManager.getAccessToken(),
                    HandheldAuthorization.getInstance().getCurrentId(), serial, pin, chargeCallback(this));
        }
    }
}
