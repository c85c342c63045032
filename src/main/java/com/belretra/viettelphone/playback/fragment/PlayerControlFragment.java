/*
 * Base fragment for player controls: subclasses supply the controller UI, the progress indicator
 * and the item being played, and this class re-checks whether that item may still be watched after
 * the network switches to mobile. The entry onChange3GNetwork(CheckProgram) dispatches on
 * getCurrentObject(): a ChannelProduct is checked by the activity directly, a Vod is reloaded
 * through MenuManager, and a Schedule has its channel product fetched through ChannelLoader, and
 * the last two then continue in the typed overloads. Network work is bracketed by
 * showProgress/hideProgress, and checkProgram.onCanWatch is called only when a check allows
 * playback. Every path casts getActivity() to GlobalActivity, so the host activity must be one.
 */
package com.belretra.viettelphone.playback.fragment;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ChannelLoader;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.R;

import retrofit2.Call;

/**
 * Controller of Vod, LiveTV, Ads playing
 */
public abstract class PlayerControlFragment extends Fragment {

    /**
     * Distinct integer ids for the playback modes, from MODE_NONE at 0 up to
     * MODE_LIVE_TV_NODE_SCHEDULE at 7.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ADS = 1;
    public static final int MODE_PLAY_PLAYLIST = 2;
    public static final int MODE_CATCH_UP = 3;
    public static final int MODE_VOD = 4;
    public static final int MODE_LIVE_TV_NORMAL = 5;
    public static final int MODE_LIVE_TV_TIME_SHIFT = 6;
    public static final int MODE_LIVE_TV_NODE_SCHEDULE = 7;

    public abstract void showController();

    public abstract void showControllerNoHide();

    public abstract void hideController();

    public abstract void hideAllSideBar();

    public abstract void showProgress();

    public abstract void hideProgress();

    public abstract boolean isShowingControler();

    public abstract void changeParams(boolean resetParams);

    public abstract void changeViewSize();

    public abstract String getCurrentContentInfo();

    /**
     * Returns the item the dispatch in onChange3GNetwork(CheckProgram) inspects; it may be a
     * ChannelProduct, Vod, Schedule or null.
     */
    public abstract Object getCurrentObject();

    /**
     * Delivers its result asynchronously through the callback rather than as a return value.
     */
    public abstract void getUri(final WindmillCallback callback);

    public abstract void stopLoading();

    public abstract boolean isLoadingInfo();

    public void onChange3GNetwork(final GlobalActivity.CheckProgram checkProgram) {
        Object object = getCurrentObject();
        // With nothing playing, returns without showing progress or calling checkProgram.
        if (object == null) return;
        if (object instanceof ChannelProduct) {
            Logger.d("uno", "onChange3GNetwork live");
            showProgress();
            GlobalActivity activity = (GlobalActivity) getActivity();
            // Both outcomes hide the progress shown above, but only onCanWatch forwards to the
            // caller, so a load that ends without permission leaves checkProgram uncalled.
            activity.checkChannelPlayable((ChannelProduct) object, new GlobalActivity.CheckProgram() {
                @Override
                public void onCanWatch() {
                    hideProgress();
                    checkProgram.onCanWatch();
                }

                @Override
                public void onLoadComplete(GlobalActivity.CheckResult result) {
                    hideProgress();
                }
            });

        } else if (object instanceof Vod) {
            showProgress();
            // Reloads the Vod detail by program id and path, then re-runs the check on the fresh
            // Vod through the Vod overload; failure and error only hide progress, and needLoading
            // is ignored.
            MenuManager.getInstance().showVodDetail(((Vod) object).getProgram().getId(), ((Vod) object).getPath(), new MenuManager.OnVodDetailListener() {
                @Override
                public void onSuccess(Vod data) {
                    hideProgress();
                    onChange3GNetwork(data, checkProgram);
                }

                @Override
                public void onFail(int code) {
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                }

                @Override
                public void needLoading(boolean need) {
                }

            });

        } else if (object instanceof Schedule) {
            showProgress();
            // Fetches the product of the schedule's channel; the result is cast to ChannelProduct
            // and paired with the captured schedule in the Schedule overload.
            ChannelLoader.getInstance().getChannelProduct(false,
                    ((Schedule) object).getChannel().getId(), new WindmillCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            hideProgress();
                            onChange3GNetwork((Schedule) object, (ChannelProduct) data, checkProgram);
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
    }

    public void onChange3GNetwork(final ChannelProduct cp, final GlobalActivity.CheckProgram checkProgram) {
        final GlobalActivity activity = (GlobalActivity) getActivity();
        // First check, fixed to the mobile network type; a negative code ends the whole check
        // without calling checkProgram.
        int code1 = activity.checkChannelProduct(true, cp, NetworkUtil.NetworkType.MOBILE, true, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        if (code1 < 0) {
            return;
        }
        // Second check decides the route: code 4 shows the cannotWatchVTVCab alert filled with the
        // platform's "regional.phone" value, other codes of 3 or more allow playback at once, and
        // codes below 3 fall through to the asynchronous check. For example, 5 calls onCanWatch, 4
        // only shows the alert, and 2 reaches the call below.
        int code = activity.checkChannelProduct(true, cp);
        if (code >= 3) {
            if (code == 4) {
                App.showAlertDialog(activity, activity.getSupportFragmentManager(), "",
                        String.format(getString(R.string.cannotWatchVTVCab), PlatformLoader.getInstance().getPlatFormValue("regional.phone")), null);
            } else {
                checkProgram.onCanWatch();
            }
            return;
        }
        activity.checkChannelProduct(true, cp, new GlobalActivity.CheckProgram() {
            @Override
            public void onCanWatch() {
                checkProgram.onCanWatch();
            }

            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {
            }
        });
    }

    public void onChange3GNetwork(final Vod vod, final GlobalActivity.CheckProgram checkProgram) {
        final GlobalActivity activity = (GlobalActivity) getActivity();
        // Only LEVEL3 users get the synchronous shortcut; all other levels go straight to
        // checkVod.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
            int code = activity.checkAvailable(vod, true);
            if (code >= 3) {
                // Code 4 blocks only when isPreventMobileNetPairing is set and the device is
                // currently on a mobile network; on any other network, or with the flag off, code
                // 4 is treated like any other code of 3 or more and allows playback.
                if (WindmillConfiguration.isPreventMobileNetPairing && code == 4) {
                    if (NetworkUtil.checkNetwork(activity) == NetworkUtil.NetworkType.MOBILE) {
                        App.showAlertDialog(activity, activity.getSupportFragmentManager(), "",
                                String.format(getString(R.string.cannotWatchVTVCab), PlatformLoader.getInstance().getPlatFormValue("regional.phone")), null);
                    } else {
                        checkProgram.onCanWatch();
                    }
                } else {
                    checkProgram.onCanWatch();
                }


                return;
            }
        }

        // Reached for non-LEVEL3 users or a code below 3; the purchased flag is cleared on the
        // caller's Vod object before the asynchronous check, and only its onCanWatch is forwarded.
        vod.setPurchased(false);
        activity.checkVod(vod, new GlobalActivity.CheckProgram() {
            @Override
            public void onCanWatch() {
                checkProgram.onCanWatch();

            }

            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {
            }
        });
    }

    public void onChange3GNetwork(Schedule schedule, ChannelProduct cp, final GlobalActivity.CheckProgram checkProgram) {
        final GlobalActivity activity = (GlobalActivity) getActivity();
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
            // Unlike the ChannelProduct overload, this passes false as the first argument and the
            // actual current network type instead of a fixed mobile type.
            int code1 = activity.checkChannelProduct(false, cp, NetworkUtil.checkNetwork(activity), true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            if (code1 < 0) {
                return;
            }
            int code = activity.checkChannelProduct(false, cp);
            if (code >= 3) {
                // Unlike the Vod overload, there is no network test here: with
                // isPreventMobileNetPairing set, code 4 shows the alert on any network; with it
                // unset, code 4 allows playback.
                if (WindmillConfiguration.isPreventMobileNetPairing && code == 4) {
                        App.showAlertDialog(activity, activity.getSupportFragmentManager(), "",
                                String.format(getString(R.string.cannotWatchVTVCab), PlatformLoader.getInstance().getPlatFormValue("regional.phone")), null);

                } else {
                    checkProgram.onCanWatch();
                }
                return;

            }
        }

        // The schedule's purchased flag is cleared before the channel info is loaded; as above,
        // only onCanWatch reaches the caller and onLoadComplete is ignored.
        schedule.setPurchased(false);
        activity.getChannelProductInfo(false, cp, new GlobalActivity.CheckProgram() {
            @Override
            public void onCanWatch() {
                checkProgram.onCanWatch();

            }

            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {
            }
        });
    }
}
