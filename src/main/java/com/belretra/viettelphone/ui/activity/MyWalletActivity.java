/*
 * Hosts the wallet screens in the frame_mywallet container. It starts on MyWalletFragment and
 * switches with changeFragment, which reuses fragments by class-name tag and hides the previous
 * one. The payment-history screen is instead put in with a plain replace that is recorded in
 * listTag, which backToFragment walks backwards. curFragment drives what the back key does.
 */
package com.belretra.viettelphone.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.purchase.PurchaseFragment;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import java.util.ArrayList;

public class MyWalletActivity extends BaseActivity {
    FragmentManager fragmentManager;
    public static String TAG_PAYMENT_HISTORY = "PAYMENT_HISTORY";
    public static String TAG_WALLET = "WALLET";
    MyWalletFragment myWalletFragment;
    PurchaseFragment purchaseFragment;
    Fragment preFragment;
    Fragment curFragment;
    TextView txtTitle;
    ArrayList<String> listTag = new ArrayList<>();

    /**
     * Appends to the tag trail that backToFragment pops from the end.
     */
    public void updateTag(String tag) {
        listTag.add(tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        fragmentManager = getSupportFragmentManager();
        changeFragment(MyWalletFragment.class.getName(),
                getString(R.string.walletTitle), 0);
    }

    @Override
    public void onBackPressed() {
        // The superclass pops a back-stack entry first. After that, only a PurchaseFragment
        // tracked in curFragment leads back to the wallet with a left slide, and any other case
        // finishes the activity.
        super.onBackPressed();
        if (curFragment != null && curFragment instanceof PurchaseFragment) {
            changeFragment(MyWalletFragment.class.getName(),
                    getString(R.string.walletTitle), -1);
        } else {
            finish();
        }
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * This path bypasses changeFragment, so the title and curFragment stay as they were. It
     * replaces the container contents with the purchaseFragment field under TAG_PAYMENT_HISTORY
     * and pushes that tag onto listTag.
     */
    public void onClickPaymentHistory(View v) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        ft.addToBackStack(null);
        ft.replace(R.id.frame_mywallet, purchaseFragment, TAG_PAYMENT_HISTORY);
        updateTag(TAG_PAYMENT_HISTORY);
        ft.commit();
    }

    /**
     * tag must be a fully qualified Fragment class name, because it is both the lookup tag and the
     * class passed to Fragment.instantiate. Direction -1 slides from the left, 1 slides from the
     * right, and 0 uses the default transition.
     */
    private void changeFragment(String tag, String title, int direction) {
        // The title is updated even when the early return below skips the transaction.
        txtTitle.setText(title);
        if (curFragment != null
                && curFragment.getClass().getName().equals(tag)) {
            return;
        }
        preFragment = curFragment;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (direction == -1) {
            ft.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_left);
        } else if (direction == 1) {
            ft.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_right);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, tag);
            // A new fragment replaces everything in the container, unlike the reuse path, which
            // shows the existing fragment and hides the previous one.
            ft.replace(R.id.frame_mywallet, fragment, tag);
            ft.addToBackStack(null);
        } else {
            if (!fragment.isAdded()) {
                ft.addToBackStack(null);
            }
            ft.show(fragment);
        }
        curFragment = fragment;

        // On the first call nothing is hidden, and preFragment is set to the new fragment.
        if (preFragment != null) {
            ft.hide(preFragment);
        } else {
            preFragment = curFragment;
        }
        ft.commit();
    }

    /**
     * With listTag [WALLET, PAYMENT_HISTORY], PAYMENT_HISTORY is removed and the fragment tagged
     * WALLET replaces the container contents with a left slide. With one entry or none, the
     * activity finishes.
     */
    private void backToFragment() {
        if (listTag != null && listTag.size() > 1) {
            listTag.remove(listTag.size() - 1);
            String tagL = listTag.get(listTag.size() - 1);

            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(tagL);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            ft.addToBackStack(null);
            ft.replace(R.id.frame_mywallet, f, tagL);
            ft.commit();
        } else {
            finish();
        }
    }
}
