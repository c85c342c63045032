package com.belretra.viettelottcommons.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.api.GetSeriesInfoListener;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.DateWheelDialog;
import com.belretra.viettelottcommons.dialog.ListDialog;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.dialog.ProgressDialogFragment;
import com.belretra.viettelottcommons.dialog.PurchaseDataPackageConfirmDialogPhase2;
import com.belretra.viettelottcommons.helper.PurchaseCommonHelper;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.PurchaseCheckLoader;
import com.belretra.viettelottcommons.loader.PurchaseLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.util.ProductUtils;
import com.belretra.viettelottcommons.util.TextUtils;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The activity every screen of the app is built on. It decides whether a programme may be
 * watched (from the products the backend gives and the user's purchases), starts playback,
 * keeps the stack of VOD detail pages, and gives the progress, keyboard, dialog and window
 * helpers. The screens themselves (tuning, overlays, wallet, login) are the app's: their hooks
 * here do nothing.
 *
 * Verdict codes of the synchronous checks:
 * 4 = purchased through a package shared with the paired set-top box (regional restriction on
 * mobile networks), 3 = purchased, 2 = free, 1 = paid and not known to be purchased (ask the
 * backend), 0 = nothing to watch. The network check gives -1 when the item cannot be watched on
 * the current network (the user has been told).
 */
public class GlobalActivity extends FragmentActivity {
    private static final String TAG = GlobalActivity.class.getSimpleName();

    public static final int VERDICT_NONE = 0;
    public static final int VERDICT_NEED_CHECK = 1;
    public static final int VERDICT_FREE = 2;
    public static final int VERDICT_PURCHASED = 3;
    public static final int VERDICT_PAIRED_PACKAGE = 4;
    public static final int VERDICT_REFUSED = -1;

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Playlist types offered by showSelectPlaylistDialog, in list order. */
    private static final String[] PLAYLIST_TYPES = {"KIDS", "MUSIC", "CLIP", "OTHERS"};

    /** Result of an entitlement check: the check finished, with or without a right to watch. */
    public interface CheckProgram {
        void onCanWatch();

        void onLoadComplete(CheckResult result);
    }

    public static class CheckResult {
        private final boolean success;

        public CheckResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public interface ProcessAutoLoginListener {
        void onLoginSuccess();

        void onLoginFail();
    }

    public interface PurchaseSuccess {
        void onPurchaseSuccess();

        void onPurchaseCancel();
    }

    /** True while channel information is being loaded for the player. */
    protected boolean isLoadingInfo;

    private ProgressDialogFragment mProgress;
    private final ArrayList<Pair<String, Object>> mVodFragmentStack = new ArrayList<>();

    // ---------------------------------------------------------------- entitlement

    /** Sync verdict over a list of products; purchasedFlag is the item's own purchase mark. */
    int verdict(ArrayList<Product> products, boolean purchasedFlag) {
        if (purchasedFlag) {
            return VERDICT_PURCHASED;
        }
        if (products == null || products.isEmpty()) {
            return VERDICT_FREE;
        }
        boolean allFree = true;
        Product owned = null;
        for (Product p : products) {
            if (p.isPurchased() && (owned == null || !p.isHandheldSTBCclass())) {
                owned = p;
            }
            if (!p.isFree()) {
                allFree = false;
            }
        }
        if (owned != null) {
            return owned.isHandheldSTBCclass() ? VERDICT_PAIRED_PACKAGE : VERDICT_PURCHASED;
        }
        return allFree ? VERDICT_FREE : VERDICT_NEED_CHECK;
    }

    /** The products of a VOD that count: only the single product unless withPackages. */
    private ArrayList<Product> productsOf(Vod vod, boolean withPackages) {
        ArrayList<Product> products = new ArrayList<>();
        for (Product p : vod.getProduct()) {
            if (withPackages || p.isSingleProduct()) {
                products.add(p);
            }
        }
        return products;
    }

    private ArrayList<Product> productsOf(ChannelProduct cp) {
        ArrayList<Product> products = new ArrayList<>();
        String[] types = {Product.TYPE_SINGLE, Product.TYPE_PACKAGE, Product.TYPE_FPACKAGE,
                Product.TYPE_SUBSCRIPTION, Product.TYPE_WIFI};
        for (String type : types) {
            Product p = cp.getProduct(type);
            if (p != null) {
                products.add(p);
            }
        }
        return products;
    }

    /** Sync verdict of a VOD; withPackages counts package products besides the single one. */
    public int checkAvailable(Vod vod, boolean withPackages) {
        if (vod == null) {
            return VERDICT_NONE;
        }
        return verdict(productsOf(vod, withPackages), vod.isPurchased());
    }

    /** Sync verdict of a channel (live when isLive, else its catch-up). */
    public int checkChannelProduct(boolean isLive, ChannelProduct cp) {
        if (cp == null) {
            return VERDICT_NONE;
        }
        if (cp.isFree(true)) {
            return VERDICT_FREE;
        }
        return verdict(productsOf(cp), false);
    }

    /**
     * Whether the channel can be watched on this network: -1 (refused; the user is told with a
     * dialog when showDialog, which calls listener on dismiss), 2 = play at once, 1 = a purchase
     * check is needed first. A channel sold only as a wifi package plays on wifi only.
     */
    public int checkChannelProduct(boolean isLive, ChannelProduct cp, NetworkUtil.NetworkType networkType,
                                   boolean showDialog, DialogInterface.OnDismissListener listener) {
        String refusal = null;
        if (cp == null) {
            refusal = getString(R.string.commons_cannot_watch);
        } else if (networkType == NetworkUtil.NetworkType.DISCONNECT) {
            refusal = getString(R.string.commons_network_error);
        } else {
            ArrayList<Product> products = productsOf(cp);
            boolean onlyWifi = !products.isEmpty();
            for (Product p : products) {
                if (!p.isWifiProduct()) {
                    onlyWifi = false;
                }
            }
            if (onlyWifi && networkType != NetworkUtil.NetworkType.WIFI) {
                refusal = getString(R.string.commons_wifi_only);
            }
        }
        if (refusal != null) {
            if (showDialog) {
                App.showAlertDialog(this, getSupportFragmentManager(), "", refusal, listener);
            }
            return VERDICT_REFUSED;
        }
        int verdict = checkChannelProduct(isLive, cp);
        return verdict >= VERDICT_FREE ? VERDICT_FREE : VERDICT_NEED_CHECK;
    }

    /** The product when it can be watched now (free or purchased), else null. */
    public Product checkWatchableSingle(Product product) {
        if (product != null && (product.isPurchased() || product.isFree())) {
            return product;
        }
        return null;
    }

    /**
     * The first package that can be watched now on this network, or null. A wifi package needs
     * wifi; a package shared with the set-top box counts only with pairedOnly or when paired.
     */
    public Product checkWatchablePackage(ArrayList<Product> packages, boolean withSingle,
                                         NetworkUtil.NetworkType networkType, boolean pairedOnly) {
        if (packages == null) {
            return null;
        }
        for (Product p : packages) {
            if (!withSingle && p.isSingleProduct()) {
                continue;
            }
            if (p.isWifiProduct() && networkType != NetworkUtil.NetworkType.WIFI) {
                continue;
            }
            if (p.isHandheldSTBCclass() && !pairedOnly && !HandheldAuthorization.getInstance().isPairing()) {
                continue;
            }
            if (checkWatchableSingle(p) != null) {
                return p;
            }
        }
        return null;
    }

    /**
     * Can this VOD be watched: free or marked purchased at once, otherwise after the backend's
     * purchase lists say one of its products was bought. A paid VOD that was not bought gets the
     * purchase notice. onLoadComplete follows in every case.
     */
    public void checkVod(final Vod vod, final CheckProgram checkProgram) {
        if (vod == null) {
            deny(checkProgram, getString(R.string.commons_cannot_watch));
            return;
        }
        if (checkAvailable(vod, true) >= VERDICT_FREE) {
            allow(checkProgram);
            return;
        }
        checkPurchased(vod.getProduct(), new PurchaseAnswer() {
            @Override
            public void answered(boolean purchased) {
                if (purchased) {
                    vod.setPurchased(true);
                    allow(checkProgram);
                } else {
                    offerPurchase(vod, checkProgram);
                }
            }

            @Override
            public void failed() {
                checkProgram.onLoadComplete(new CheckResult(false));
            }
        });
    }

    /**
     * Can this programme of the schedule be watched: not before it goes on air, and then as its
     * channel allows; a finished one only as catch-up, within the channel's catch-up days.
     */
    public void checkSchedule(final Schedule schedule, final CheckProgram checkProgram) {
        if (schedule == null || schedule.getChannel() == null) {
            deny(checkProgram, getString(R.string.commons_cannot_watch));
            return;
        }
        long now = TimeManager.getInstance().getServerCurrentTimeMillis();
        if (schedule.getStart() > now) {
            deny(checkProgram, getString(R.string.commons_not_on_air));
            return;
        }
        ChannelProduct cp = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
        if (cp == null) {
            deny(checkProgram, getString(R.string.commons_cannot_watch));
            return;
        }
        if (schedule.getEnd() <= now && (cp.getCatchUpDuration() <= 0
                || schedule.getEnd() < now - cp.getCatchUpDuration() * DAY_MS)) {
            deny(checkProgram, getString(R.string.commons_catchup_expired));
            return;
        }
        if (schedule.isPurchased()) {
            allow(checkProgram);
            return;
        }
        checkChannelPlayable(cp, new CheckProgram() {
            @Override
            public void onCanWatch() {
                schedule.setPurchased(true);
                checkProgram.onCanWatch();
            }

            @Override
            public void onLoadComplete(CheckResult result) {
                checkProgram.onLoadComplete(result);
            }
        });
    }

    /** Can this channel be played: free at once, otherwise from the backend's fresh product and purchases. */
    public void checkChannelPlayable(ChannelProduct cp, CheckProgram checkProgram) {
        getChannelProductInfo(true, cp, checkProgram);
    }

    public void checkChannelProduct(boolean isLive, ChannelProduct cp, CheckProgram checkProgram) {
        getChannelProductInfo(isLive, cp, checkProgram);
    }

    /** Loads the channel's product afresh from the backend, then decides as checkChannelPlayable. */
    public void getChannelProductInfo(final boolean isLive, final ChannelProduct cp, final CheckProgram checkProgram) {
        if (cp == null || cp.getChannel() == null) {
            deny(checkProgram, getString(R.string.commons_cannot_watch));
            return;
        }
        if (checkChannelProduct(isLive, cp) >= VERDICT_FREE) {
            allow(checkProgram);
            return;
        }
        showProgress();
        ChannelLoader.getInstance().getChannelProduct(false, cp.getChannel().getId(), new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                hideProgress();
                ChannelProduct fresh = data instanceof ChannelProduct ? (ChannelProduct) data : cp;
                if (checkChannelProduct(isLive, fresh) >= VERDICT_FREE) {
                    allow(checkProgram);
                    return;
                }
                checkPurchased(productsOf(fresh), new PurchaseAnswer() {
                    @Override
                    public void answered(boolean purchased) {
                        if (purchased) {
                            allow(checkProgram);
                        } else {
                            deny(checkProgram, getString(R.string.commons_need_purchase));
                        }
                    }

                    @Override
                    public void failed() {
                        checkProgram.onLoadComplete(new CheckResult(false));
                    }
                });
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                hideProgress();
                App.showAlertDialogNetwork(GlobalActivity.this, getSupportFragmentManager(), null);
                checkProgram.onLoadComplete(new CheckResult(false));
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                App.showAlertDialog(GlobalActivity.this, getSupportFragmentManager(), error, null);
                checkProgram.onLoadComplete(new CheckResult(false));
            }
        });
    }

    /**
     * The purchase notice of a VOD not bought, with Buy when one of its products can be bought:
     * the product (a list with each one's lowest price when there are several), its period
     * (PurchaseCommonHelper) and the confirmation with the price (doPurchaseProduct); once bought,
     * the VOD is checked again. onLoadComplete hears the refusal at once.
     */
    private void offerPurchase(final Vod vod, final CheckProgram checkProgram) {
        final ArrayList<Product> products = ProductUtils.filterPurchaseableProduct(vod.getProduct());
        if (products == null || products.isEmpty() || isFinishing()) {
            deny(checkProgram, getString(R.string.commons_need_purchase));
            return;
        }
        final MessageDialog notice = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.commons_need_purchase));
        args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.commons_buy));
        args.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.commons_cancel));
        notice.setArguments(args);
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notice.dismiss();
                if (v.getId() != R.id.button1) {
                    return;
                }
                if (products.size() == 1) {
                    choosePeriod(vod, products.get(0), checkProgram);
                    return;
                }
                String[] items = new String[products.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = products.get(i).getName() + lowestPrice(products.get(i));
                }
                final ListDialog list = new ListDialog();
                Bundle listArgs = new Bundle();
                listArgs.putStringArray(ListDialog.PARAM_ITEMS, items);
                listArgs.putInt(ListDialog.PARAM_SELECTED_INDEX, -1);
                list.setArguments(listArgs);
                list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        list.dismiss();
                        choosePeriod(vod, products.get(position), checkProgram);
                    }
                });
                list.show(getSupportFragmentManager(), ListDialog.CLASS_NAME);
            }
        });
        notice.show(getSupportFragmentManager(), MessageDialog.CLASS_NAME);
        checkProgram.onLoadComplete(new CheckResult(false));
    }

    /** " - " and the lowest price of the product's periods with its currency, or "" without periods. */
    private static String lowestPrice(Product product) {
        RentalPeriods lowest = null;
        if (product.getRental_periods() != null) {
            for (RentalPeriods rental : product.getRental_periods()) {
                if (lowest == null || rental.getFinalPrice() < lowest.getFinalPrice()) {
                    lowest = rental;
                }
            }
        }
        return lowest == null ? "" : " - " + TextUtils.getNumberString(lowest.getFinalPrice())
                + " " + (lowest.getCurrency() == null ? "" : lowest.getCurrency());
    }

    private void choosePeriod(final Vod vod, Product product, final CheckProgram checkProgram) {
        PurchaseCommonHelper helper = new PurchaseCommonHelper(this, getSupportFragmentManager(), product, "");
        helper.setPurchaseCallback(new PurchaseCommonHelper.PackageSelectCallback() {
            @Override
            public void onSelect(Product chosen, RentalPeriods rental, boolean isCancel) {
                if (isCancel) {
                    return;
                }
                doPurchaseProduct(rental, chosen, new PurchaseSuccess() {
                    @Override
                    public void onPurchaseSuccess() {
                        checkVod(vod, checkProgram);
                    }

                    @Override
                    public void onPurchaseCancel() {
                    }
                });
            }
        });
        helper.purchase();
    }

    private interface PurchaseAnswer {
        void answered(boolean purchased);

        void failed();
    }

    /** Asks the backend's single and package purchase lists whether any of the products was bought. */
    private void checkPurchased(final ArrayList<Product> products, final PurchaseAnswer answer) {
        showProgress();
        PurchaseCheckLoader.getInstance().getPurchaseList(0, true, new PurchaseListCallback(answer) {
            @Override
            void onList(PurchaseListRes singles) {
                if (singles != null && singles.checkPurchased(products)) {
                    hideProgress();
                    answer.answered(true);
                    return;
                }
                PurchaseCheckLoader.getInstance().getPurchaseList(0, false, new PurchaseListCallback(answer) {
                    @Override
                    void onList(PurchaseListRes packages) {
                        hideProgress();
                        answer.answered(packages != null && packages.checkPurchased(products));
                    }
                });
            }
        });
    }

    private abstract class PurchaseListCallback implements WindmillCallback {
        private final PurchaseAnswer answer;

        PurchaseListCallback(PurchaseAnswer answer) {
            this.answer = answer;
        }

        abstract void onList(PurchaseListRes list);

        @Override
        public void onSuccess(Object data) {
            onList(data instanceof PurchaseListRes ? (PurchaseListRes) data : null);
        }

        @Override
        public void onFailure(Call call, Throwable throwable) {
            hideProgress();
            App.showAlertDialogNetwork(GlobalActivity.this, getSupportFragmentManager(), null);
            answer.failed();
        }

        @Override
        public void onError(ApiError error) {
            hideProgress();
            App.showAlertDialog(GlobalActivity.this, getSupportFragmentManager(), error, null);
            answer.failed();
        }
    }

    private void allow(CheckProgram checkProgram) {
        checkProgram.onCanWatch();
        checkProgram.onLoadComplete(new CheckResult(true));
    }

    private void deny(CheckProgram checkProgram, String message) {
        if (!isFinishing()) {
            App.showAlertDialog(this, getSupportFragmentManager(), "", message, null);
        }
        checkProgram.onLoadComplete(new CheckResult(false));
    }

    // ---------------------------------------------------------------- playback entry points

    public void goToPlaybackFromVod(final Vod vod) {
        checkVod(vod, new CheckProgram() {
            @Override
            public void onCanWatch() {
                tuneVod(vod);
            }

            @Override
            public void onLoadComplete(CheckResult result) {
            }
        });
    }

    /**
     * Checks the VOD, then hands it to the callback while a cast session is connected (casting),
     * else plays it on the phone (noVerticalPlayback, isPlaylist as tuneVod takes them).
     */
    public void goToPlaybackFromVod(final Vod vod, final boolean noVerticalPlayback, final boolean isPlaylist,
                                    final WindmillCallback callback) {
        checkVod(vod, new CheckProgram() {
            @Override
            public void onCanWatch() {
                if (callback != null && ChromeCastManager.getInstance().isChromeCastState()) {
                    callback.onSuccess(vod);
                } else {
                    tuneVod(vod, noVerticalPlayback, isPlaylist);
                }
            }

            @Override
            public void onLoadComplete(CheckResult result) {
            }
        });
    }

    public void goToPlaybackFromLive(final Schedule schedule) {
        checkSchedule(schedule, new CheckProgram() {
            @Override
            public void onCanWatch() {
                tuneLive(schedule);
            }

            @Override
            public void onLoadComplete(CheckResult result) {
            }
        });
    }

    public void goToPlaybackFromCatchup(final Schedule schedule) {
        checkSchedule(schedule, new CheckProgram() {
            @Override
            public void onCanWatch() {
                tuneCatchUp(schedule);
            }

            @Override
            public void onLoadComplete(CheckResult result) {
            }
        });
    }

    /** Checks the channel and tunes to it; path is where the request came from (may be null). */
    public void checkAndGoToChannelPlayback(final ChannelProduct cp, Object path) {
        if (cp == null || cp.getChannel() == null) {
            App.showAlertDialog(this, getSupportFragmentManager(), "", getString(R.string.commons_cannot_watch), null);
            return;
        }
        if (checkChannelProduct(true, cp, NetworkUtil.checkNetwork(this), true, null) < 0) {
            return;
        }
        checkChannelPlayable(cp, new CheckProgram() {
            @Override
            public void onCanWatch() {
                tuneLive(cp.getChannel().getId());
            }

            @Override
            public void onLoadComplete(CheckResult result) {
            }
        });
    }

    // The app's screens: BaseActivity and NavigationActivity give these their bodies.

    public void tuneVod(Vod vod) {
    }

    public void tuneVod(Vod vod, boolean noVerticalPlayback, boolean isPlaylist) {
        tuneVod(vod);
    }

    public void tuneVod(Vod vod, int offsetMs) {
        tuneVod(vod);
    }

    public void tuneCatchUp(Schedule schedule) {
    }

    public void tuneLive(Schedule schedule) {
        if (schedule != null && schedule.getChannel() != null) {
            tuneLive(schedule.getChannel().getId());
        }
    }

    public void tuneLive(String channelId) {
    }

    public void processVod(Vod vod) {
        addDetailFragment(vod, null);
    }

    public void goToMenu(Menu menu) {
    }

    public void goToMyWallet() {
    }

    public void lockSlideMenu() {
    }

    public void unlockSlideMenu() {
    }

    public void checkAndRemoveOverlayFragment() {
    }

    public void removeOverlayFragment() {
    }

    public Fragment checkOverlayFragment() {
        return null;
    }

    public void removeProfileFragment() {
    }

    public void setupSearchFragment(String term, View.OnClickListener listener) {
    }

    public void goToSearchFragment(String term, View.OnClickListener listener) {
    }

    public void goToSearchFragment(String term) {
        goToSearchFragment(term, null);
    }

    public void goToDetailFragment(Vod vod) {
    }

    public void setupVodDetailFragment(Vod vod) {
    }

    public void removeVodDetailFragment() {
    }

    public void goToSeriesPlayFragment(Vod vod) {
    }

    public void replaceFragment(Fragment fragment, int containerId, int animType) {
    }

    public void replaceVWalletComplete(ChargedResult chargedResult) {
    }

    public void removeFragment(int containerId) {
    }

    public void closeVWallet() {
    }

    public void setVWalletChargeTitle(String title) {
    }

    public void showLoginPairingDialog(boolean pairingOnly) {
    }

    public void checkAutoLogin(Context context) {
    }

    public void showLimitNoticeDialog(boolean pairingOnly, boolean directLogin) {
    }

    public void showLimitNoticeDialog() {
    }

    public boolean checkChromeCastEncryption(String channelId) {
        ChannelProduct cp = ChannelManager.getInstance().getChannel(channelId);
        return cp != null && cp.isEncryption();
    }

    public void onChangeNetworkFake() {
    }

    // ---------------------------------------------------------------- VOD detail stack

    /** Opens the VOD's detail page over what is shown; from is where it was opened (may be null). */
    public void addDetailFragment(Vod vod, Object from) {
        if (vod != null) {
            setupVodDetailFragment(vod);
        }
    }

    public void pushFragment(Pair<String, Object> classNameAndData) {
        mVodFragmentStack.add(classNameAndData);
    }

    public void popFragment() {
        if (!mVodFragmentStack.isEmpty()) {
            mVodFragmentStack.remove(mVodFragmentStack.size() - 1);
        }
    }

    /** True when no other detail page lies under the one shown. */
    public boolean isEmptyVodFragment() {
        return mVodFragmentStack.size() <= 1;
    }

    public void clearAllVodFragment() {
        mVodFragmentStack.clear();
    }

    /**
     * On back from a page opened from a search, shows the search again; true when it did. Back
     * from a search's own results drops its entry and gives false, so the caller closes them.
     */
    public boolean checkAndProcessSearchBackFlow() {
        int size = mVodFragmentStack.size();
        if (size > 0 && mVodFragmentStack.get(size - 1).second instanceof String) {
            popFragment();
            return false;
        }
        if (size < 2 || !(mVodFragmentStack.get(size - 2).second instanceof String)) {
            return false;
        }
        popFragment();
        goToSearchFragment((String) mVodFragmentStack.get(size - 2).second);
        return true;
    }

    /**
     * Loads the episodes of the VOD's series; the listener gets the series and the list, or a
     * null list when loading failed.
     */
    public void getLastestSeries(final Vod vod, final GetSeriesInfoListener listener) {
        final Series series = vod != null && vod.getProgram() != null ? vod.getProgram().getSeries() : null;
        if (series == null) {
            listener.onComplete(null, null);
            return;
        }
        showProgress();
        ProgramLoader.getInstance().getSeries(vod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                hideProgress();
                ArrayList<Vod> list = data instanceof ProgramList ? ((ProgramList) data).getData() : null;
                listener.onComplete(series, list == null ? new ArrayList<Vod>() : list);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                hideProgress();
                listener.onComplete(series, null);
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                listener.onComplete(series, null);
            }
        });
    }

    // ---------------------------------------------------------------- login, notify, purchase

    /** After the auto-login request: logged in when the loader stored a session. */
    public void processAutoLoginResult(Object autoLoginResult, ProcessAutoLoginListener listener) {
        if (autoLoginResult != null && HandheldAuthorization.getInstance().isLogIn()) {
            listener.onLoginSuccess();
        } else {
            listener.onLoginFail();
        }
    }

    /** Opens what a notification points at: "channel" tunes the channel, "program" opens the VOD. */
    public void processNotify(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String key = bundle.getString("key");
        String id = bundle.getString("id");
        if (id == null) {
            return;
        }
        if ("channel".equalsIgnoreCase(key)) {
            checkAndGoToChannelPlayback(ChannelManager.getInstance().getChannel(id), null);
        } else if ("program".equalsIgnoreCase(key) || "vod".equalsIgnoreCase(key)) {
            showProgress();
            ProgramLoader.getInstance().getProgram(id, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideProgress();
                    if (data instanceof Vod) {
                        processVod((Vod) data);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    hideProgress();
                    App.showAlertDialogNetwork(GlobalActivity.this, getSupportFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    App.showAlertDialog(GlobalActivity.this, getSupportFragmentManager(), error, null);
                }
            });
        }
    }

    /**
     * An ad placement's click-through: "contentDetail" opens the program, "menu" the menu of that
     * id, "url" the address in a browser; "channel" and the rest go as a notification does.
     */
    public void processCastisPromotion(Bundle bundle) {
        String key = bundle == null ? null : bundle.getString("key");
        String id = bundle == null ? null : bundle.getString("id");
        if (id != null && "contentDetail".equals(key)) {
            Bundle program = new Bundle();
            program.putString("key", "program");
            program.putString("id", id);
            processNotify(program);
        } else if (id != null && "menu".equals(key)) {
            Menu menu = MenuManager.getInstance().getParentMenu(id);
            if (menu != null) {
                goToMenu(menu);
            }
        } else if (id != null && "url".equals(key)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(id)));
            } catch (ActivityNotFoundException e) {
                App.showAlertDialog(this, getSupportFragmentManager(), "", getString(R.string.commons_cannot_watch), null);
            }
        } else {
            processNotify(bundle);
        }
    }

    /** Confirms and buys the product for the rental period; the callback hears the outcome. */
    public void doPurchaseProduct(final RentalPeriods rental, final Product product, final PurchaseSuccess callback) {
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            showLoginPairingDialog(false);
            callback.onPurchaseCancel();
            return;
        }
        final PurchaseDataPackageConfirmDialogPhase2 dialog = new PurchaseDataPackageConfirmDialogPhase2();
        dialog.setSrc(product, rental);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() != R.id.btnConfirm) {
                    callback.onPurchaseCancel();
                    return;
                }
                showProgress();
                PurchaseLoader.getInstance().purchaseUpsell(product.getId(), rental.getPeriod(), rental.getUnit(), "", null,
                        new WindmillCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                hideProgress();
                                callback.onPurchaseSuccess();
                            }

                            @Override
                            public void onFailure(Call call, Throwable throwable) {
                                hideProgress();
                                App.showAlertDialogNetwork(GlobalActivity.this, getSupportFragmentManager(), null);
                                callback.onPurchaseCancel();
                            }

                            @Override
                            public void onError(ApiError error) {
                                hideProgress();
                                App.showAlertDialog(GlobalActivity.this, getSupportFragmentManager(), error, null);
                                callback.onPurchaseCancel();
                            }
                        });
            }
        });
        dialog.show(getSupportFragmentManager(), PurchaseDataPackageConfirmDialogPhase2.CLASS_NAME);
    }

    // ---------------------------------------------------------------- dialogs

    /** Lets the user pick a playlist; the callback gets "KIDS", "MUSIC", "CLIP" or "OTHERS". */
    public void showSelectPlaylistDialog(final WindmillCallback callback) {
        final ListDialog dialog = new ListDialog();
        Bundle args = new Bundle();
        args.putStringArray(ListDialog.PARAM_ITEMS, getResources().getStringArray(R.array.commons_playlist_types));
        args.putInt(ListDialog.PARAM_SELECTED_INDEX, -1);
        dialog.setArguments(args);
        dialog.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                callback.onSuccess(PLAYLIST_TYPES[position]);
            }
        });
        dialog.show(getSupportFragmentManager(), ListDialog.CLASS_NAME);
    }

    public void showPickerDialog(ArrayList<String> titles, DateWheelDialog.onPickerClickListener listener) {
        DateWheelDialog dialog = new DateWheelDialog();
        dialog.setSrc(titles);
        dialog.setOnPickerClickListener(listener);
        dialog.show(getSupportFragmentManager(), DateWheelDialog.CLASS_NAME);
    }

    /** Encrypted content cannot be cast. */
    public void showEncryptionPopUp() {
        showEncryptionPopUpBasic(getSupportFragmentManager());
    }

    public void showEncryptionPopUpBasic(FragmentManager fm) {
        App.showAlertDialog(this, fm, "", getString(R.string.commons_encrypted_cast), null);
    }

    /** Dismisses every dialog the activity shows. */
    public void closeOpenedDialogs(FragmentActivity activity) {
        dismissAllDialogs(activity.getSupportFragmentManager());
    }

    /** Dismisses the dialogs of the manager and of its fragments, but not the progress spinner. */
    public static void dismissAllDialogs(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof DialogFragment && !(fragment instanceof ProgressDialogFragment)) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            } else if (fragment != null && fragment.isAdded()) {
                dismissAllDialogs(fragment.getChildFragmentManager());
            }
        }
    }

    /** Called by the commons dialogs when they close. */
    public void onDismisDialog() {
    }

    // ---------------------------------------------------------------- progress and keyboard

    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mProgress == null) {
                    mProgress = new ProgressDialogFragment();
                }
                if (!mProgress.isShowing()) {
                    mProgress.show(getSupportFragmentManager(), ProgressDialogFragment.CLASS_NAME);
                }
            }
        });
    }

    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }
        });
    }

    public void hideAllKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View target = focus != null ? focus : getWindow().getDecorView();
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public void showKeyBoard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---------------------------------------------------------------- window

    public void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /** Keeps the window out of screenshots and screen recording while on. */
    public void applyFlagSecure(boolean secure) {
        if (secure) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** True when the screen has a software navigation bar (the real size exceeds the usable size). */
    public boolean hasNavBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels;
    }

    public void hideNavBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public void changeStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /** Writes a report (type "Exception" with its stack trace) to the log. */
    public void sendLog(String type, String message) {
        Logger.e(TAG, type + ": " + message);
    }
}
