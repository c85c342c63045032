/*
 * Builds the wallet screen, which shows the user's main packages, additional packages, free-wifi
 * days left, V-wallet balance and top-up options. Loading is one chain of callbacks: initData
 * fetches the purchase list; for LEVEL2 users getBasicInfo then fetchData fill the main list; then
 * getAdditionalPackage, loadVWalletBalance, loadVWalletMethods and fetchVWalletData run in that
 * order. The stored purchaseListRes and walletRes are shared state that the click handlers later
 * read to choose between showing purchase details, changing a period or starting a new purchase.
 * Each purchase, upsell or renewal that succeeds calls initData again, which reloads the whole
 * screen. Local broadcasts received while the fragment is resumed can trigger a reload, open
 * top-up history or move the cast-control margin.
 */
package com.belretra.viettelphone.ui.fragment.wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.ChangeChargePeriodDialog;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.dialog.PackageOptionChangeDialog;
import com.belretra.viettelottcommons.dialog.PackagePeriodDialogPhase2;
import com.belretra.viettelottcommons.dialog.PurchaseDataPackageConfirmDialogPhase2;
import com.belretra.viettelottcommons.dialog.PurchaseDetailWalletDialog;
import com.belretra.viettelottcommons.dialog.ReConfirmDialog;
import com.belretra.viettelottcommons.dialog.RenewalConfirmDialog;
import com.belretra.viettelottcommons.dialog.SubcribedBasicDialog;
import com.belretra.viettelottcommons.helper.PurchaseCommonHelper;
import com.belretra.viettelottcommons.loader.PurchaseCheckLoader;
import com.belretra.viettelottcommons.loader.PurchaseLoader;
import com.belretra.viettelottcommons.loader.VWalletLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.AdditionalObject;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChargingMethod;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.Wallet;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelottcommons.resource.response.AdditionalRes;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.WalletRes;
import com.belretra.viettelottcommons.util.ProductUtils;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.PaddingForAdditional;
import com.belretra.viettelphone.adapter.wallet.AdditionalAdapter;
import com.belretra.viettelphone.adapter.wallet.ProductListAdapter;
import com.belretra.viettelphone.listener.OnClickWalletProduct;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Keeps its views and the last loaded responses in fields, so callbacks and dialog handlers that
 * run later can read what the loading chain stored.
 */
public class MyWalletFragment extends ProfileBaseFragment {

    View view;
    RecyclerView listSmall;
    RecyclerView listBig;
    NestedScrollView nestedScrollView;
    LinearLayout layoutFreeWifi;
    LinearLayout layoutBasic;
    LinearLayout layoutAdditional;
    ProductListAdapter productSmallListAdapter, productBigListAdapter;
    AdditionalAdapter additionalAdapter;
    TextView txtAdditionalTitle;
    LinearLayout layoutChargeAccount;
    TextView txtVWalletBalance, txtVWalletBonus;
    TextView txtAccount;
    TextView txtPromotionPhone;
    TextView txtPromotionSCard;

    /**
     * Set by initData's success callback and indexed with initHashPurchase; product click
     * handlers, detail dialogs and both adapters look up purchases by product id here.
     */
    PurchaseListRes purchaseListRes;
    /**
     * Assigned only by fetchData, and only when the full-package response has at least one
     * product; product clicks filter its data to find the purchaseable packages.
     */
    WalletRes walletRes;
    /**
     * Rebuilt as a new list on each fetchData that gets past the empty-response check, holding the
     * same main packages that were handed to the small-list adapter.
     */
    ArrayList<Product> listMainPackages;
    /**
     * Set by loadVWalletBalance and passed to the top-up screen; if the balance call fails it
     * keeps its earlier value, which is null until a first balance load succeeds.
     */
    Wallet wallet;
    /**
     * Set by loadVWalletMethods; the phone and scratch-card rows do nothing when tapped while this
     * is null.
     */
    ChargingMethod chargingMethod;
    /**
     * Holds the last wifi product seen in the full-package response; fetchData never clears it, so
     * a later load with no wifi product keeps the earlier one.
     */
    Product wifiProduct;

    /**
     * Cast from the activity in onAttach, so this fragment can only be attached to a
     * NavigationActivity; other activities raise ClassCastException.
     */
    NavigationActivity globalActivity;
    /**
     * Obtained and used for registration in onResume, so it is null until the first resume.
     */
    private LocalBroadcastManager mBroadcastManager;

    public interface onClickBackListener {
        void onClickBack();
    }

    /**
     * Receives the four local actions registered in onResume and maps each to a reload, a
     * navigation or a cast margin change.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the activity is finishing or the fragment is detached;
            // views and globalActivity must not be touched then.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
            String action = intent.getAction();
            if ("PURCHASE_COMPLETE".equals(action)) {
                // Another screen completed a purchase, so the full loading chain runs again to
                // refresh packages and balance.
                initData();
            } else if ("VWALLET_GO_TO_TOPUP_HISTORY".equals(action)) {
                // Passes true, while the history row's own click passes false; the flag changes
                // how gotoPaymentHistoryFragment opens the history.
                gotoPaymentHistoryFragment(true);
            } else if ("CAST_DISCONNECT".equals(action)) {
                // The scroll view's bottom margin follows the cast control bar: removed when
                // casting stops and added at 118 when it starts.
                globalActivity.removeMarginforCastControlViewLinearLayout(nestedScrollView);
            } else if ("CAST_CONNECT".equals(action)) {
                globalActivity.setMarginforCastControlViewLinearLayout(nestedScrollView);
            }
        }
    };


    /**
     * Stores the listener in the field declared just below, which overrides the one used by
     * ProfileBaseFragment.
     */
    @Override
    public void setBackListener(ProfileBaseFragment.onClickBackListener listener) {
        backListener = listener;
    }

    private ProfileBaseFragment.onClickBackListener backListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a NavigationActivity because navigation and cast-margin helpers are called on
        // that type throughout.
        globalActivity = (NavigationActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run before initData, because initData and every callback in the chain use
        // layouts and adapters that init looks up.
        view = inflater.inflate(R.layout.my_wallet_fragment, container, false);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.scroller);
        // Turning off nested scrolling lets the outer NestedScrollView move the whole page,
        // including the RecyclerViews inside it.
        nestedScrollView.setNestedScrollingEnabled(false);

        init(inflater, view);

        view.findViewById(R.id.layoutPaymentHistory).setOnClickListener(onClickListener);
        view.findViewById(R.id.layoutChargeWithPhone).setOnClickListener(onClickListener);
        view.findViewById(R.id.layoutChargeWithScratch).setOnClickListener(onClickListener);
        view.findViewById(R.id.layoutChargeAccount).setOnClickListener(onClickListener);
        // Example: a LEVEL2 user who is not poor loses the V-wallet section and keeps the
        // charge-account row that init made visible; a poor or LEVEL3 user keeps V-wallet and
        // loses the charge-account row.
        if (!HandheldAuthorization.getInstance().isPoorUser()
                && AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL3) {
            view.findViewById(R.id.layoutVWallet).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layoutChargeAccount).setVisibility(View.GONE);
        }
        // Starts the loading chain; the three package sections stay hidden until their responses
        // arrive.
        initData();

        // When a cast session is active and its control bar is visible, the margin moves from the
        // activity's default container onto this scroll view so the bar does not cover the bottom
        // of the page.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            if (globalActivity.isCastControlVisible()) {
                globalActivity.setMarginforCastControlViewLinearLayout(nestedScrollView);
                globalActivity.removeMarginforCastControlView();
            }
        }

        return view;
    }

    /**
     * Shared by the four rows bound in onCreateView and dispatched by view id; the top-up rows
     * need chargingMethod, which only exists after loadVWalletMethods has succeeded.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutChargeAccount:
                    globalActivity.goToSettingChargeFragment();
                    break;
                case R.id.layoutChargeWithPhone:
                    if (chargingMethod != null) {
                        // getMethod can return null for a method the server did not offer, and
                        // goToCharingScreen then returns without navigating.
                        goToCharingScreen(chargingMethod.getMethod("phone"));
                    }
                    break;
                case R.id.layoutChargeWithScratch:
                    if (chargingMethod != null) {
                        goToCharingScreen(chargingMethod.getMethod("scard"));
                    }
                    break;
                case R.id.layoutPaymentHistory:
                    gotoPaymentHistoryFragment(false);
                    break;
            }
        }
    };

    /**
     * Opens the V-wallet top-up screen with the stored wallet and the chosen method; a null method
     * does nothing.
     */
    public void goToCharingScreen(WalletTopupMethod method) {
        if (method == null) return;
        globalActivity.goToVWalletFragment(wallet, method);
    }

    /**
     * Handles taps on main-package rows. A tapped period that is already purchased opens its
     * purchase detail. Otherwise, if the user already owns one of the purchaseable main packages,
     * the tap becomes a period change for the same product or a guided switch to another product.
     * If the user owns none, the activity's purchase flow runs and the screen reloads on success.
     */
    public OnClickWalletProduct onClickWalletProduct = new OnClickWalletProduct() {
        @Override
        public void onClickProduct(final Product product, final RentalPeriods rental, RentalPeriods purchasedPeriod) {
            if (rental.isPurchased()) {
                // Lookup by product id uses the hash built by initHashPurchase; a product with no
                // matching purchase opens nothing.
                Purchase mPurchase = purchaseListRes.getPurchase(product.getId());
                if (mPurchase == null) return;
                showDetail(mPurchase, product, true);

            } else {
                // walletRes is set here, because the main list is only filled by fetchData after
                // it assigns walletRes.
                ArrayList<Product> sourceDataList = ProductUtils.filterPurchaseableProduct(walletRes.getData());
                if (sourceDataList == null) return;
                // True when the purchase list holds any product from sourceDataList, meaning the
                // user already has a main package.
                if (purchaseListRes.checkPurchased(sourceDataList)) {
                    // The adapter may pass no purchased period; it is then taken from the purchase
                    // list, and the tap is dropped if none can be found.
                    if (purchasedPeriod == null) {
                        purchasedPeriod = purchaseListRes.getPurchasedRental(sourceDataList);
                    }
                    if (purchasedPeriod == null) return;
                    // The tapped product is already owned, so only its period changes; this goes
                    // through the upsell dialog with the old and new periods.
                    if (purchaseListRes.getPurchase(product.getId()) != null) {
                        onClickChangeSubscription(purchasedPeriod, rental, product);
                    } else {
                        // A different product from the owned one: the helper walks the user
                        // through package selection starting at the tapped period, then its
                        // callback opens the confirm dialog in new-purchase mode.
                        PurchaseCommonHelper helper = new PurchaseCommonHelper(
                                globalActivity,
                                globalActivity.getSupportFragmentManager(), product, "");
                        helper.setInitRental(rental);
                        helper.setPurchaseCallback(
                                new PurchaseCommonHelper.PackageSelectCallback() {
                                    @Override
                                    public void onSelect(Product product, RentalPeriods rental, boolean isCancel) {
                                        if (product != null || rental != null) {
                                            showConfirmPurchase(rental, product, true);
                                        }
                                    }
                                });
                        helper.purchase();
                    }

                } else {
                    // No main package owned yet, so the activity runs the full purchase; success
                    // reloads the screen, and cancel leaves it as it is.
                    globalActivity.doPurchaseProduct(rental, product, new GlobalActivity.PurchaseSuccess() {
                        @Override
                        public void onPurchaseSuccess() {
                            initData();
                        }

                        @Override
                        public void onPurchaseCancel() {

                        }
                    });
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (mReceiver != null) {
            mBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mReceiver != null) {
            mBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers fresh on every resume to pair with the unregister in onPause; the four actions
        // match the branches in mReceiver.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PURCHASE_COMPLETE");
        intentFilter.addAction("VWALLET_GO_TO_TOPUP_HISTORY");
        intentFilter.addAction("CAST_DISCONNECT");
        intentFilter.addAction("CAST_CONNECT");
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }


    /**
     * Hides the basic, additional and wifi sections first, so a reload does not show stale
     * content; each stage of the chain shows its section again only when it has data.
     */
    public void initData() {
        layoutAdditional.setVisibility(View.GONE);
        layoutBasic.setVisibility(View.GONE);
        layoutFreeWifi.setVisibility(View.GONE);

        loadPurchaseInfo(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                purchaseListRes = (PurchaseListRes) obj;
                // Builds the id lookup that getPurchase uses; it must run before any later stage
                // or click handler reads purchases.
                purchaseListRes.initHashPurchase();
                // Only LEVEL2 users get the main-package section; other levels hide it and go
                // straight to additional packages.
                if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
                    getBasicInfo();
                } else {
                    view.findViewById(R.id.layoutBasic).setVisibility(View.GONE);
                    getAdditionalPackage();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A failed purchase-list load ends the chain here, so additional packages and the
                // V-wallet balance are not loaded.
                MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
            }
        });
    }

    /**
     * Fetches the purchase list with arguments 0 and false, hides the progress indicator, then
     * forwards the same result to the caller's callback.
     */
    public void loadPurchaseInfo(final WindmillCallback windmillCallback) {
        PurchaseCheckLoader.getInstance().getPurchaseList(0, false, new WindmillCallback() {

            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                windmillCallback.onSuccess(obj);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                windmillCallback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                windmillCallback.onError(error);
            }
        });
    }

    /**
     * Loads the full package list for LEVEL2 users. On success it fills the main section and
     * continues the chain; on failure or error it only hides progress, so additional packages and
     * the wallet are not loaded on that path.
     */
    public void getBasicInfo() {
        PurchaseCheckLoader.getInstance().getFullpackages(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                // This local shadows the walletRes field; fetchData copies it into the field only
                // when it holds data.
                WalletRes walletRes = (WalletRes) obj;
                fetchData(walletRes, purchaseListRes);
                getAdditionalPackage();
            }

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

    /**
     * Finds views, sets up the three RecyclerViews with their adapters and click callbacks, and
     * chooses what to show by user level.
     */
    private void init(LayoutInflater inflater, View view) {
        txtAdditionalTitle = (TextView) view.findViewById(R.id.txtAdditionalTitle);

        txtVWalletBalance = (TextView) view.findViewById(R.id.txtVWalletBalance);
        txtVWalletBonus = (TextView) view.findViewById(R.id.txtVWalletBonus);
        txtPromotionPhone = (TextView) view.findViewById(R.id.txtPromotionPhone);
        txtPromotionSCard = (TextView) view.findViewById(R.id.txtPromotionSCard);

        layoutChargeAccount = (LinearLayout) view.findViewById(R.id.layoutChargeAccount);
        // Account info and the charge-account row appear only for LEVEL2 users; onCreateView may
        // still hide the charge-account row later for poor users.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
            view.findViewById(R.id.layoutAccountInfo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layoutChargeAccount).setVisibility(View.VISIBLE);
            txtAccount = (TextView) view.findViewById(R.id.txtAccount);
            // Concatenating with an empty string turns whatever getCurrentIdDisplay returns into
            // text, so a null shows as "null" instead of throwing.
            txtAccount.setText("" + HandheldAuthorization.getInstance().getCurrentIdDisplay());
        } else {
            view.findViewById(R.id.layoutAccountInfo).setVisibility(View.GONE);
            view.findViewById(R.id.layoutChargeAccount).setVisibility(View.GONE);
        }


        //set Space content TextView
        txtPromotionPhone.setLineSpacing(1.0f, 1.2f);
        txtPromotionSCard.setLineSpacing(1.0f, 1.2f);
        //Free Wifi
        layoutFreeWifi = (LinearLayout) view.findViewById(R.id.layoutFreeWifi);
        layoutBasic = (LinearLayout) view.findViewById(R.id.layoutBasic);
        layoutAdditional = (LinearLayout) view.findViewById(R.id.layoutAdditional);
        // LEVEL2 and all other levels get different section titles from string resources.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
            txtAdditionalTitle.setText(getString(R.string.additionalPackageTitle));
        } else {
            txtAdditionalTitle.setText(getString(R.string.additionalPackageTitle2));

        }
        //Small Package
        listSmall = (RecyclerView) view.findViewById(R.id.listSmall);
        productSmallListAdapter = new ProductListAdapter(getContext());
        listSmall.setAdapter(productSmallListAdapter);
        listSmall.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both main-package adapters send taps to onClickWalletProduct, which reads the stored
        // purchase and wallet responses.
        productSmallListAdapter.setmCallback(onClickWalletProduct);

        //Big Package
        listBig = (RecyclerView) view.findViewById(R.id.listBig);
        productBigListAdapter = new ProductListAdapter(getContext());
        listBig.setAdapter(productBigListAdapter);
        listBig.setLayoutManager(new LinearLayoutManager(getActivity()));
        productBigListAdapter.setmCallback(onClickWalletProduct);
        // The big list and its divider start hidden, and only the small adapter gets data in
        // fetchData, so only the small list is ever shown.
        view.findViewById(R.id.listBig).setVisibility(View.GONE);
        view.findViewById(R.id.deviderBig).setVisibility(View.GONE);

        RecyclerView listPackage = (RecyclerView) view.findViewById(R.id.listAdditionalPackage);
        LinearLayoutManager llm = new LinearLayoutManager(inflater.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        additionalAdapter = new AdditionalAdapter(getContext());
        listPackage.setAdapter(additionalAdapter);
        listPackage.setLayoutManager(llm);
        listPackage.addItemDecoration(new PaddingForAdditional(inflater.getContext()));
        // Each row's tag holds its Product; a tap opens details only if the user owns that
        // product, with the V-wallet part of the dialog turned off.
        additionalAdapter.setmCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product additionalProduct = (Product) v.getTag();
                final Purchase mPurchase = purchaseListRes.getPurchase(additionalProduct.getId());
                if (mPurchase != null) {
                    showDetail(mPurchase, additionalProduct, false);
                }
            }
        });
    }

    /**
     * Opens the purchase detail dialog after dismissing any earlier one with the same tag, so only
     * one is ever open. Cancel-subscription leads to the renewal confirm, change-period leads to
     * period selection, and every click closes this dialog.
     */
    private void showDetail(final Purchase mPurchase, final Product product, boolean isDisplayVWallet) {
        DialogFragment oldFragment = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag(PurchaseDetailWalletDialog.CLASS_NAME);
        if (oldFragment != null) {
            oldFragment.dismiss();
        }
        final PurchaseDetailWalletDialog dialog = new PurchaseDetailWalletDialog();
        dialog.setSrc(mPurchase, product, isDisplayVWallet, false);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCancelSubscription:
                        showRenewalConfirm(mPurchase, product);

                        break;
                    case R.id.btnChangeChargePeriod:
                        // The current period is worked out from the purchase list, so the period
                        // dialog can mark what the user owns now.
                        showChangeChargePeriod(product.getPeriodPuchased(purchaseListRes), product);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show(getChildFragmentManager(), PurchaseDetailWalletDialog.CLASS_NAME);
    }

    /**
     * Asks the user to confirm a renewal change; the dialog gets the product name and whether the
     * purchase's change status equals "F". Confirm calls doRenewal, and every button closes the
     * dialog.
     */
    public void showRenewalConfirm(final Purchase mPurchase, final Product product) {
        DialogFragment oldFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(RenewalConfirmDialog.CLASS_NAME);
        if (oldFragment != null) {
            oldFragment.dismiss();
        }

        final RenewalConfirmDialog dialog = new RenewalConfirmDialog();
        dialog.setSrc(mPurchase.getProductName(), mPurchase.getChangeStatus().equals("F"));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btnCancel) {

                } else if (id == R.id.btnConfirm) {
                    doRenewal(mPurchase, product);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), RenewalConfirmDialog.CLASS_NAME);
    }


    /**
     * Sends the purchase id with its current change status to the renewal endpoint; success
     * reloads everything, while failures show a network or API error alert.
     */
    public void doRenewal(Purchase mPurchase, Product product) {
        showProgress();
        PurchaseLoader.getInstance().automaticRenewal(mPurchase.getId(), mPurchase.getChangeStatus(), new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                initData();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                App.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                App.showAlertDialog(getActivity(), getChildFragmentManager(), error, null);
            }
        });
    }

    /**
     * Shows period choices for an owned product; confirm passes the chosen period to
     * showConfirmPurchase in change mode, which then opens the re-confirm dialog and not a
     * purchase call.
     */
    public void showChangeChargePeriod(RentalPeriods currentRental, final Product product) {
        DialogFragment oldFragment = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag(PackagePeriodDialogPhase2.CLASS_NAME);
        if (oldFragment != null) {
            oldFragment.dismiss();
        }
        final ChangeChargePeriodDialog dialog = new ChangeChargePeriodDialog();
        dialog.setSrc(currentRental, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnConfirm) {
                    showConfirmPurchase(dialog.getChoseRental(), product, false);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), ChangeChargePeriodDialog.CLASS_NAME);
    }

    /**
     * A yes/no question; only button1 (yes) goes on to the password input box, and both buttons
     * close this dialog.
     */
    private void showPurchaseCancelDialog(final Purchase mPurchase) {
        final MessageDialog dialog = new MessageDialog();

        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.PARAM_TITLE, getString(R.string.purchase_cancel_title));
        bundle.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.purchase_cancel_message));
        bundle.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
        bundle.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));
        dialog.setArguments(bundle);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    showPurchaseCancelConfirmDialog(mPurchase);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * Asks for input masked as a password through the input type flags; any button hides the
     * keyboard before dismissing, so the soft keyboard does not stay open over the screen.
     */
    private void showPurchaseCancelConfirmDialog(final Purchase mPurchase) {
        final InputBoxDialog dialog = new InputBoxDialog();

        Bundle bundle = new Bundle();
        bundle.putString(InputBoxDialog.PARAM_TITLE, getString(R.string.purchase_cancel_confirm_title));
        bundle.putString(InputBoxDialog.PARAM_MESSAGE, getString(R.string.purchase_cancel_confirm_message));
        bundle.putString(InputBoxDialog.PARAM_BUTTON_1, getString(R.string.enter));
        bundle.putString(InputBoxDialog.PARAM_BUTTON_2, getString(R.string.cancel));
        bundle.putInt(InputBoxDialog.PARAM_INPUT_TYPE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setArguments(bundle);

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hideKeyboard();
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), InputBoxDialog.CLASS_NAME);
    }

    /**
     * Shows information about a subscribed basic package; any click only closes the dialog, and
     * the dismiss listener does nothing.
     */
    public void onClickSubscribedBasic(RentalPeriods currentRental, Product product) {
        DialogFragment oldFragment = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag(SubcribedBasicDialog.CLASS_NAME);
        if (oldFragment != null) {
            oldFragment.dismiss();
        }
        final SubcribedBasicDialog dialog = new SubcribedBasicDialog();
        dialog.setSrc(currentRental, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show(getChildFragmentManager(), SubcribedBasicDialog.CLASS_NAME);
    }


    /**
     * Offers a change from currentRental to newRental for one product, and returns at once if
     * either period is null. Only change_subscription_button sends the upsell with the new period
     * and unit, an empty string and null; success reloads the screen.
     */
    public void onClickChangeSubscription(RentalPeriods currentRental, final RentalPeriods newRental, final Product product) {
        if (currentRental == null || newRental == null) {
            return;
        }

        DialogFragment oldFragment = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag(PackageOptionChangeDialog.CLASS_NAME);
        if (oldFragment != null) {
            oldFragment.dismiss();
        }
        final PackageOptionChangeDialog dialog = new PackageOptionChangeDialog();
        dialog.setSrc(currentRental, newRental, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.change_subscription_button) {
                    showProgress();
                    PurchaseLoader.getInstance().purchaseUpsell(product.getId(), newRental.getPeriod(), newRental.getUnit(), "", null, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            hideProgress();
                            initData();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            hideProgress();
                            App.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
                        }

                        @Override
                        public void onError(ApiError error) {
                            hideProgress();
                            App.showAlertDialog(getActivity(), getChildFragmentManager(), error, null);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), PackageOptionChangeDialog.CLASS_NAME);
    }

    /**
     * Lets the user pick a period for one package, and ignores a null period or product; confirm
     * opens the purchase confirm in change mode, not as a new purchase.
     */
    public void onClickSubscriptionOnePackage(RentalPeriods currentRental, final Product product) {
        if (currentRental == null || product == null) return;

        DialogFragment oldFragment = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag(PackagePeriodDialogPhase2.CLASS_NAME);
        if (oldFragment != null) {
            oldFragment.dismiss();
        }
        final PackagePeriodDialogPhase2 dialog = new PackagePeriodDialogPhase2();
        dialog.setSrc(currentRental, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnConfirm) {
                    showConfirmPurchase(dialog.getChoseRental(), product, false);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), PackageOptionChangeDialog.CLASS_NAME);
    }

    /**
     * Confirms a purchase for one period. When isPurchaseNew is true, confirm sends the upsell and
     * reloads on success; when it is false, confirm only opens the re-confirm dialog. The dialog
     * closes before either branch runs.
     */
    public void showConfirmPurchase(final RentalPeriods rentalPeriod, final Product product, final boolean isPurchaseNew) {
        final FragmentManager mFragmentManager = getChildFragmentManager();
        DialogFragment oldFragment = (DialogFragment) mFragmentManager
                .findFragmentByTag(PurchaseDataPackageConfirmDialogPhase2.CLASS_NAME);
        if (oldFragment != null) {
            oldFragment.dismiss();
        }
        final PurchaseDataPackageConfirmDialogPhase2 dialog = new PurchaseDataPackageConfirmDialogPhase2();

        dialog.setSrc(product, rentalPeriod);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.btnConfirm) {
                    if (!isPurchaseNew) {
                        showPurchaseReConfirmDialog(rentalPeriod, product);
                    } else {

                        showProgress();
                        PurchaseLoader.getInstance().purchaseUpsell(product.getId(), rentalPeriod.getPeriod(), rentalPeriod.getUnit(), "", null, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                hideProgress();
                                initData();
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                hideProgress();
                                App.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
                            }

                            @Override
                            public void onError(ApiError error) {
                                hideProgress();

                                App.showAlertDialog(getActivity(), getChildFragmentManager(), error, null);
                            }
                        });
                    }
                }
            }
        });
        // Posting to the main looper delays showing until after the current click handler returns,
        // including the dismiss of the dialog that led here.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dialog.show(mFragmentManager, PurchaseDataPackageConfirmDialogPhase2.CLASS_NAME);
            }
        });
    }


    /**
     * Shows a confirmation dialog whose click only dismisses it; like showConfirmPurchase, showing
     * is posted so it runs after the calling handler.
     */
    private void showPurchaseReConfirmDialog(final RentalPeriods rentalPeriod, final Product product) {
        final FragmentManager mFragmentManager = getChildFragmentManager();
        final ReConfirmDialog dialog = new ReConfirmDialog();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dialog.show(mFragmentManager, ReConfirmDialog.CLASS_NAME);
            }
        });
    }

    /**
     * Fills the main-package section from the full-package response. An empty or null response
     * returns before anything is shown, so the basic and wifi sections stay hidden from initData.
     * The wifi product is set aside, and every other product gets its purchased state marked from
     * the purchase list. Example: a response with one wifi product and two main ones that the
     * filter rejects leaves the basic section hidden, while the wifi section still updates.
     */
    private void fetchData(WalletRes res, PurchaseListRes purchaseListRes) {
        if (res == null || res.getData() == null || res.getData().isEmpty()) return;

        walletRes = res;
        layoutBasic.setVisibility(View.VISIBLE);
        for (Product product : res.getData()) {
            if (product.isWifiProduct()) {
                wifiProduct = product;
            } else {
                product.checkPurchasedInfo(purchaseListRes, true);
            }
        }
        listMainPackages = new ArrayList<>();
        ArrayList<Product> mainPackages;
        // The filter uses the purchase list as well as the products, so the result can depend on
        // what the user already owns; a null or empty result hides the section.
        mainPackages = ProductUtils.filterAllHandheldPurchaseableProduct(res.getData(), purchaseListRes);
        if (mainPackages == null || mainPackages.isEmpty()) {
            layoutBasic.setVisibility(View.GONE);

        } else {
            productSmallListAdapter.setSrc(purchaseListRes, mainPackages);
            listMainPackages.addAll(mainPackages);
        }
        // Runs on every non-empty response, even when the filtered main list is empty.
        fetchWifiInfo(wifiProduct, purchaseListRes);
    }

    /**
     * Loads additional packages, drops repeated product ids, keeps only those that pass the
     * current level's filter and marks each one's purchased state. Every outcome, including an
     * empty result, a failure or an error, then goes on to loadVWalletBalance, so the wallet
     * always loads after this step.
     */
    public void getAdditionalPackage() {
        PurchaseCheckLoader.getInstance().getPackages(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                AdditionalRes res = (AdditionalRes) obj;
                if (res.getData() == null || res.getData().isEmpty()) {
                    loadVWalletBalance();
                    return;
                }
                Map<String, String> temp = new HashMap<>();
                ArrayList<Product> additionalProducts = null;

                for (AdditionalObject additionalObject : res.getData()) {
                    if (additionalObject.getProduct() == null) continue;
                    for (Product product : additionalObject.getProduct()) {

                        // Ids are marked seen before the level filter runs; example: a product
                        // with id "x" listed under two groups is checked once and can appear at
                        // most once.
                        if (temp.containsKey(product.getId())) continue;
                        temp.put(product.getId(), "1");
                        // LEVEL2 keeps handheld C-class products that are not single products, are
                        // purchaseable, are not flagged and have no free rental period. LEVEL3
                        // uses the handheld-STB class, also requires a price and excludes
                        // free-priced ones. Any other level keeps nothing.
                        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
                            if (!product.isHandheldCclass()
                                    || product.isSingleProduct()
                                    || !product.isPurchaseable()
                                    || product.isFlag()
                                    || product.isFreeRentalPeriod())
                                continue;
                        } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
                            if (!product.isHandheldSTBCclass()
                                    || product.isSingleProduct()
                                    || !product.isHasPrice()
                                    || !product.isPurchaseable()
                                    || product.isFlag()
                                    || product.isFreePrice())
                                continue;
                        } else {
                            continue;
                        }

                        // Created only when the first product qualifies, so a null list at the end
                        // means none did, and the section stays hidden.
                        if (additionalProducts == null) additionalProducts = new ArrayList<>();
                        product.checkPurchasedInfo(purchaseListRes, false);
                        additionalProducts.add(product);
                    }

                }
                if (additionalProducts != null) {
                    layoutAdditional.setVisibility(View.VISIBLE);
                    additionalAdapter.setSrc(additionalProducts, purchaseListRes);
                }
                loadVWalletBalance();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                loadVWalletBalance();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                loadVWalletBalance();
            }
        });
    }

    /**
     * The wifi section appears only when there is a wifi product, the user owns it and its
     * remaining days are above zero. Example: 3 days left formats "3" into the freeWifiDuration
     * string; 0 or fewer days hide the section.
     */
    private void fetchWifiInfo(Product wifiProduct, PurchaseListRes resPurchaseList) {
        if (wifiProduct == null) {
            layoutFreeWifi.setVisibility(View.GONE);
        } else {
            Purchase wifiPurchase = resPurchaseList.getPurchase(wifiProduct.getId());
            if (wifiPurchase == null) {
                layoutFreeWifi.setVisibility(View.GONE);
            } else {
                int dayRemain = wifiPurchase.getRemainDay();
                if (dayRemain <= 0) {
                    layoutFreeWifi.setVisibility(View.GONE);
                } else {
                    layoutFreeWifi.setVisibility(View.VISIBLE);
                    TextView txtFreeWifiDayLeft = (TextView) layoutFreeWifi.findViewById(R.id.txtFreeWifiDayLeft);
                    String text = String.format(getString(R.string.freeWifiDuration), "" + dayRemain);
                    txtFreeWifiDayLeft.setText(text);
                }
            }
        }
    }

    /**
     * Shows topup and bonus amounts formatted as numbers, then always loads top-up methods, even
     * when this call fails and the old values stay on screen.
     */
    private void loadVWalletBalance() {
        VWalletLoader.getInstance().getMyWalletBalance(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                wallet = (Wallet) obj;
                txtVWalletBalance.setText(TextUtils.getNumberString(wallet.getTopup()));
                txtVWalletBonus.setText(TextUtils.getNumberString(wallet.getBonus()));
                loadVWalletMethods();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                loadVWalletMethods();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                loadVWalletMethods();
            }
        });
    }

    /**
     * Success stores the methods and fills the top-up rows; failure or error hides the whole
     * V-wallet section, because no method could be offered.
     */
    private void loadVWalletMethods() {
        VWalletLoader.getInstance().getMyWalletMethod(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                chargingMethod = (ChargingMethod) obj;
                fetchVWalletData();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                view.findViewById(R.id.layoutVWallet).setVisibility(View.GONE);
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                view.findViewById(R.id.layoutVWallet).setVisibility(View.GONE);
            }
        });
    }

    public void fetchVWalletData() {
        // The callback can arrive after the fragment is detached, when getString and the views can
        // no longer be used, so it returns early then.
        if (chargingMethod == null || !isAdded()) return;
        fetchVWalletChargePhone(chargingMethod.getMethod("phone"));
        fetchVWalletChargeSCard(chargingMethod.getMethod("scard"));
        // When isCharging is set, the page scrolls to the bottom so the top-up rows are in view.
        if (isCharging) {
            nestedScrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * A null method hides the whole phone top-up row. A method with no promotion keeps the row but
     * hides only the promotion text. Otherwise the text is the promotionTime label, a line break,
     * then the start and end dates in parentheses.
     */
    public void fetchVWalletChargePhone(WalletTopupMethod phone) {
        if (phone == null) {
            view.findViewById(R.id.layoutChargeWithPhone).setVisibility(View.GONE);
            return;
        }
        if (phone.getPromotion() == null) {
            txtPromotionPhone.setVisibility(View.GONE);
            return;
        }
        txtPromotionPhone.setVisibility(View.VISIBLE);
        String promotionText = getString(R.string.promotionTime)
                + "\n(" + phone.getPromotion().getStartDate()
                + " - " + phone.getPromotion().getEndDate()
                + ")";
        txtPromotionPhone.setText(promotionText);
    }

    /**
     * Works like the phone method for scratch cards: a null method hides the scratch row, and no
     * promotion hides only its promotion text.
     */
    public void fetchVWalletChargeSCard(WalletTopupMethod card) {
        if (card == null) {
            view.findViewById(R.id.layoutChargeWithScratch).setVisibility(View.GONE);
            return;
        }
        if (card.getPromotion() == null) {
            txtPromotionSCard.setVisibility(View.GONE);
            return;
        }
        txtPromotionSCard.setVisibility(View.VISIBLE);
        String promotionText = getString(R.string.promotionTime)
                + "\n(" + card.getPromotion().getStartDate()
                + " - " + card.getPromotion().getEndDate()
                + ")";
        txtPromotionSCard.setText(promotionText);
    }

}
