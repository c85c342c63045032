/*
 * Hosts the announcement screens in the frame_mywallet container and keeps the title text in step
 * with the visible fragment. changeFragment shows each fragment class under its own class name as
 * a tag. It reuses a fragment that already exists, adds new ones on top, and hides the previous
 * one, so each fragment keeps its state. curFragment and preFragment follow what is on screen.
 */
package com.belretra.viettelphone.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.announce.AnnouncementsFragment;
import com.belretra.viettelphone.ui.fragment.purchase.PurchaseFragment;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import java.util.ArrayList;

public class AnnoucementActivity extends BaseActivity {
    FragmentManager fragmentManager;
    public static String TAG_PAYMENT_HISTORY = "PAYMENT_HISTORY";
    public static String TAG_WALLET = "WALLET";
    AnnouncementsFragment announcementsFragment;
    PurchaseFragment purchaseFragment;
    Fragment preFragment;
    Fragment curFragment;
    TextView txtTitle;
    /**
     * backToFragment treats the last entry as the current screen and the one before it as the
     * screen to return to.
     */
    ArrayList<String> listTag = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        fragmentManager = getSupportFragmentManager();
        // Direction 0 sets no custom animation, so the first screen appears without a slide.
        changeFragment(AnnouncementsFragment.class.getName(),
                getString(R.string.announcementTitle), 0);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the press first, popping a back-stack entry if there is one.
        // After that, a PurchaseFragment as curFragment leads to MyWalletFragment with direction
        // -1, and any other case finishes the activity.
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

    public void onClickPaymentHistory(View v) {
        changeFragment(PurchaseFragment.class.getName(),
                getString(R.string.paymentHistoryTitle), 1);
    }

    /**
     * tag must be a fully qualified Fragment class name, because it serves both as the lookup tag
     * and as the class passed to Fragment.instantiate.
     */
    private void changeFragment(String tag, String title, int direction) {
        // The title is set even when the early return below skips the transaction.
        txtTitle.setText(title);
        // Asking for the class already on screen does nothing else, which also stops a repeated
        // tap from stacking a duplicate.
        if (curFragment != null
                && curFragment.getClass().getName().equals(tag)) {
            return;
        }
        preFragment = curFragment;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (direction == -1) {
            ft.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_right);
        } else if (direction == 1) {
            ft.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_right);
        }
        // Looking up by tag lets a second visit reuse the earlier instance instead of building a
        // new one.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, tag);
            // The fragment is added, not replaced, so earlier fragments stay in the container and
            // the hide call below covers them.
            ft.add(R.id.frame_mywallet, fragment, tag);
            ft.addToBackStack(null);
        } else {
            if (!fragment.isAdded()) {
                ft.addToBackStack(null);
            }
            ft.show(fragment);
        }
        curFragment = fragment;

        // On the first call there is no previous fragment, so preFragment is set to the new one
        // instead of hiding anything.
        if (preFragment != null) {
            ft.hide(preFragment);
        } else {
            preFragment = curFragment;
        }
        ft.commit();
    }

    /**
     * With listTag [A, B], B is removed and the fragment tagged A replaces the container contents.
     * With one entry or none, the activity finishes.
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
