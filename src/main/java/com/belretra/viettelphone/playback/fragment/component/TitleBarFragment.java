/*
 * Draws the bar over the player: the channel logo, the channel number and schedule title or a VOD
 * title, plus buttons for favourites, playlists, leaving time-shift, the channel, catch-up and
 * episode lists, the TV button and casting. A host activity or parent fragment acting as
 * TitleBarCallback supplies the channel, schedule, VodInfo, HD flag, remote-player flag and an
 * integer mode. onCreateView wires the buttons and calls checkAndUpdateView, which waits for
 * channel data before updateViews fills in content; updateViews then calls changeView, whose
 * per-mode visibility for the current orientation has the last word. A local broadcast receiver,
 * registered in onAttach and removed in onDetach, refreshes parts of the bar on title, location,
 * playlist, like and cast events. Taps go to the callback or to MyContentManager, and successful
 * changes are broadcast so other listeners, this bar included, redraw.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.playback.callback.TitleBarCallback;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.ui.fragment.ControllerDialogFactory;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Implements both listener interfaces so one onClick switch on the view id can serve every button
 * and the root view.
 */
public class TitleBarFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = TitleBarFragment.class.getSimpleName();

    public static final String CLASS_NAME = TitleBarFragment.class.getName();
    private LocalBroadcastManager mBroadcastManager;

    private ImageView mLogo;
    /**
     * Holds the Picasso target for the logo load. Picasso keeps only a weak reference to a Target,
     * so this field keeps the callback alive until the bitmap arrives.
     */
    private Target mLogoTarget;
    private LinearLayout layoutChannel;
    private ImageButton fav_button;
    /**
     * Can be set through setHasAds, but updateViews overwrites it from the HAS_ADS argument
     * whenever the fragment has an arguments bundle. A missing key reads as false.
     */
    private boolean hasAds;
    private TextView vodName;

    /**
     * Local broadcast action. This fragment sends it after a channel favourite changes and also
     * receives it, which makes it reload the favourite star.
     */
    public static final String CHANGE_LIKE = "CHANGE_LIKE";
    /**
     * Local broadcast action that, like any action not handled by name, makes the receiver re-read
     * the mode and rebuild the bar.
     */
    public static final String UPDATE_TITLE = "UPDATE_TITLE";
    public static final String HD_QUALITY = "QUALITY";
    public static final String RATING = "RATING";
    /**
     * Argument key read in updateViews. When true, the bar switches to the mode 1 layout.
     */
    public static final String HAS_ADS = "HAS_ADS";
    private ImageButton catchup_list_button;
    private ImageButton episode_list_button;
    private ImageButton btnAddPlaylist;
    private ImageButton btnshowPlaylist;
    private ImageButton btnQuitTimeShift;
    private ImageButton btnQuitTimeShiftLand;

    /**
     * Only takes effect when the fragment has no arguments, because updateViews replaces the value
     * from the bundle whenever one exists.
     */
    public void setHasAds(boolean hasAds) {
        this.hasAds = hasAds;
    }

    private GlobalActivity mActivity;
    private TitleBarCallback mTitleBarCallback;
    private ListWatchingDialog.OnClickPlaylistItem onClickPlaylistItem;
    private boolean isParingPopup = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (GlobalActivity) activity;
        if (activity instanceof TitleBarCallback) {
            mTitleBarCallback = (TitleBarCallback) activity;
            onClickPlaylistItem = ((ListWatchingDialog.OnClickPlaylistItem) activity);
        } else if(getParentFragment() instanceof TitleBarCallback){
            mTitleBarCallback = (TitleBarCallback)  getParentFragment();
            onClickPlaylistItem = ((ListWatchingDialog.OnClickPlaylistItem) getParentFragment());
        }
        // Registers for title updates, player-location changes, playlist reloads, cast connect and
        // disconnect, and like changes. UPDATE_TITLE and CHANGE_PLAYER_LOCATION both fall into the
        // receiver's final branch, which rebuilds the whole bar.
        mBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_TITLE);
        filter.addAction(ControlBarFragment.CHANGE_PLAYER_LOCATION);
        filter.addAction("RELOAD_ADD_PLAYLIST");
        filter.addAction("CAST_DISCONNECT");
        filter.addAction("CAST_CONNECT");
        filter.addAction(CHANGE_LIKE);
        mBroadcastManager.registerReceiver(mReceiver, filter);
    }

    private RelativeLayout backButton;
    private ImageButton mTvButton;
    private ImageButton mChannelListButton;
    private TextView mChannelNumber;
    private TextView mChannelTitle;
    private MediaRouteButton m_mediaRouteButton;
    /**
     * Integer layout selector copied from the callback, which changeView switches on. updateViews
     * forces it to 1 while ads play.
     */
    private int mode;
    /**
     * Character cap that convertScheduletitle applies to portrait titles only when the HD icon is
     * appended. For example, a 26-character title keeps its first 20 characters and gets "..."
     * added.
     */
    private static final int LIMIT_LENGTH_PORTRAIT = 20;
    private static final int LIMIT_LENGTH_LAND = 33;
    LinearLayout.LayoutParams chLogoLayoutPortrait = new LinearLayout.LayoutParams(74, 22);
    LinearLayout.LayoutParams chLogoLayoutLand = new LinearLayout.LayoutParams(75, 23);


    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_title_bar, container, false);
        v.setDrawingCacheEnabled(true);

        // The back button is looked up twice: once to keep a typed reference and once to attach
        // the listener. Both lookups return the same view.
        backButton = (RelativeLayout) v.findViewById(R.id.back_button);
        v.findViewById(R.id.back_button).setOnClickListener(this);
        layoutChannel = (LinearLayout) v.findViewById(R.id.layoutChannel);
        mLogo = (ImageView) v.findViewById(R.id.logo);
        vodName = (TextView) v.findViewById(R.id.vodName);
        mChannelNumber = (TextView) v.findViewById(R.id.channel_number);
        mChannelTitle = (TextView) v.findViewById(R.id.channelTitle);
        mTvButton = (ImageButton) v.findViewById(R.id.tv_button);
        fav_button = (ImageButton) v.findViewById(R.id.fav_button);
        mChannelListButton = (ImageButton) v.findViewById(R.id.channel_list_button);
        catchup_list_button = (ImageButton) v.findViewById(R.id.catchup_list_button);
        episode_list_button = (ImageButton) v.findViewById(R.id.episode_list_button);
        btnAddPlaylist = (ImageButton) v.findViewById(R.id.btnAddPlaylist);
        btnshowPlaylist = (ImageButton) v.findViewById(R.id.btnshowPlaylist);
        btnQuitTimeShift = (ImageButton) v.findViewById(R.id.btnQuitTimeShift);
        // All the buttons share this fragment as their click listener. onClick tells them apart by
        // view id.
        btnQuitTimeShift.setOnClickListener(this);
        btnQuitTimeShiftLand = (ImageButton) v.findViewById(R.id.btnQuitTimeShiftLand);
        btnQuitTimeShiftLand.setOnClickListener(this);
        btnshowPlaylist.setOnClickListener(this);
        episode_list_button.setOnClickListener(this);
        mTvButton.setOnClickListener(this);
        mChannelListButton.setOnClickListener(this);
        fav_button.setOnClickListener(this);
        btnAddPlaylist.setOnClickListener(this);
        catchup_list_button.setOnClickListener(this);
        // Gives the root a click listener, which makes it clickable, so taps on empty parts of the
        // bar are consumed here. onClick's default branch ignores them.
        v.setOnClickListener(this);
        // Resets the TV button to fully visible and enabled. changeView later disables it and dims
        // it when the callback reports a remote player.
        mTvButton.setAlpha(1.0f);
        mTvButton.setVisibility(View.VISIBLE);
        mTvButton.setEnabled(true);

        m_mediaRouteButton = ((MediaRouteButton) v.findViewById(R.id.media_route_button));
        // The host is cast to NavigationActivity here, which is a stricter requirement than the
        // GlobalActivity cast in onAttach. The route selector is applied only when the activity
        // has one.
        if (((NavigationActivity) mActivity).getMediaRouteSelector() != null) {
            m_mediaRouteButton.setRouteSelector(((NavigationActivity) mActivity).getMediaRouteSelector());
        }
        // If a cast session already exists, the icon is tinted at once rather than waiting for a
        // CAST_CONNECT broadcast that has already gone out.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            changeCastButtonColor(true);
        }
        controllerDialogFactory = new ControllerDialogFactory();
        m_mediaRouteButton.setDialogFactory(controllerDialogFactory);
        // The mode must be read before checkAndUpdateView, because the changeView call at the end
        // of updateViews switches on it.
        mode = mTitleBarCallback.getMode();

        ChannelManager.getInstance().checkData();
        checkAndUpdateView();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Sets control visibility from the mode and the orientation. Each case names the controls it
     * touches, and controls a case does not name keep their previous state. Mode values outside 0
     * to 7 change nothing here, but the TV-button rule at the end still runs.
     */
    public void changeView(boolean isLand) {
        switch (mode) {
        // Hides every control, including the VOD name and the cast button.
        case 0:
            btnQuitTimeShift.setVisibility(View.GONE);
            btnQuitTimeShiftLand.setVisibility(View.GONE);
            btnshowPlaylist.setVisibility(View.GONE);
            btnAddPlaylist.setVisibility(View.GONE);
            fav_button.setVisibility(View.GONE);
            mTvButton.setVisibility(View.GONE);
            catchup_list_button.setVisibility(View.GONE);
            episode_list_button.setVisibility(View.GONE);
            mChannelListButton.setVisibility(View.GONE);
            layoutChannel.setVisibility(View.GONE);
            vodName.setVisibility(View.GONE);
            m_mediaRouteButton.setVisibility(View.GONE);
            break;
        // Same as mode 0 except that the VOD name stays visible.
        case 1:
            // an ad is playing
            btnQuitTimeShift.setVisibility(View.GONE);
            btnQuitTimeShiftLand.setVisibility(View.GONE);
            btnshowPlaylist.setVisibility(View.GONE);
            btnAddPlaylist.setVisibility(View.GONE);
            fav_button.setVisibility(View.GONE);
            mTvButton.setVisibility(View.GONE);
            catchup_list_button.setVisibility(View.GONE);
            episode_list_button.setVisibility(View.GONE);
            mChannelListButton.setVisibility(View.GONE);
            layoutChannel.setVisibility(View.GONE);
            vodName.setVisibility(View.VISIBLE);
            m_mediaRouteButton.setVisibility(View.GONE);
            break;
        // Shows the playlist, TV and VOD-name controls. This case does not set the cast button's
        // visibility, so it keeps its earlier state unless checkChromeCastEncryption hides it.
        // getVodInfo must not be null here.
        case 2:
            btnshowPlaylist.setVisibility(View.VISIBLE);
            btnAddPlaylist.setVisibility(View.GONE);
            btnQuitTimeShift.setVisibility(View.GONE);
            btnQuitTimeShiftLand.setVisibility(View.GONE);
            fav_button.setVisibility(View.GONE);
            mTvButton.setVisibility(View.VISIBLE);
            catchup_list_button.setVisibility(View.GONE);
            episode_list_button.setVisibility(View.GONE);
            mChannelListButton.setVisibility(View.GONE);
            layoutChannel.setVisibility(View.GONE);
            vodName.setVisibility(View.VISIBLE);
            checkChromeCastEncryption(mTitleBarCallback.getVodInfo().getVod());
            break;
        // Shows the channel layout. The catch-up list button appears only in landscape, and the
        // cast button follows the global cast switch.
        case 3:
            btnQuitTimeShift.setVisibility(View.GONE);
            btnQuitTimeShiftLand.setVisibility(View.GONE);
            btnshowPlaylist.setVisibility(View.GONE);
            btnAddPlaylist.setVisibility(View.GONE);
            fav_button.setVisibility(View.GONE);
            mTvButton.setVisibility(View.VISIBLE);

            catchup_list_button.setVisibility(isLand ? View.VISIBLE : View.GONE);
            mChannelListButton.setVisibility(View.GONE);
            episode_list_button.setVisibility(View.GONE);
            layoutChannel.setVisibility(View.VISIBLE);
            vodName.setVisibility(View.GONE);
            m_mediaRouteButton.setVisibility(WindmillConfiguration.isEnableChromeCast ? View.VISIBLE : View.GONE);
            break;
        // The add-playlist button and the VOD name appear only in landscape. The episode-list
        // button needs both landscape and a series VOD. getVodInfo must not be null here.
        case 4:
            btnQuitTimeShift.setVisibility(View.GONE);
            btnQuitTimeShiftLand.setVisibility(View.GONE);
            btnshowPlaylist.setVisibility(View.GONE);
            btnAddPlaylist.setVisibility(isLand ? View.VISIBLE : View.GONE);
            fav_button.setVisibility(View.GONE);
            mTvButton.setVisibility(View.VISIBLE);
            catchup_list_button.setVisibility(View.GONE);
            mChannelListButton.setVisibility(View.GONE);
            VodInfo vodInfo = mTitleBarCallback.getVodInfo();
            if ((isLand && vodInfo.getVod().isSeries())) {
                episode_list_button.setVisibility(View.VISIBLE);
            } else {
                episode_list_button.setVisibility(View.GONE);
            }
            layoutChannel.setVisibility(View.GONE);
            vodName.setVisibility(isLand ? View.VISIBLE : View.GONE);
            m_mediaRouteButton.setVisibility(WindmillConfiguration.isEnableChromeCast ? View.VISIBLE : View.GONE);

            checkChromeCastEncryption(vodInfo.getVod());
            break;
        // Modes 5, 6 and 7 share one layout. The cast button is shown first, so the encryption
        // check after it can still hide it for an encrypted channel.
        case 5:
        case 6:
        case 7:
            layoutChannel.setVisibility(View.VISIBLE);
            vodName.setVisibility(View.GONE);
            m_mediaRouteButton.setVisibility(WindmillConfiguration.isEnableChromeCast ? View.VISIBLE : View.GONE);
            checkChromeCastChannelEncryption(mTitleBarCallback);
            // In landscape the non-Land quit button is the one that can show, and in portrait the
            // Land one is. Mode 5 hides both, and mode 7 hides both again further down. Only mode
            // 6 ends with a quit button: in landscape it is btnQuitTimeShift.
            if (isLand) {
                btnQuitTimeShiftLand.setVisibility(View.GONE);
                btnQuitTimeShift.setVisibility(mode == 5 ? View.GONE : View.VISIBLE);
            } else {
                btnQuitTimeShift.setVisibility(View.GONE);
                btnQuitTimeShiftLand.setVisibility(mode == 5 ? View.GONE : View.VISIBLE);

            }
            btnshowPlaylist.setVisibility(View.GONE);
            btnAddPlaylist.setVisibility(View.GONE);
            fav_button.setVisibility(isLand ? View.VISIBLE : View.GONE);
            mTvButton.setVisibility(View.VISIBLE);
            catchup_list_button.setVisibility(View.GONE);
            episode_list_button.setVisibility(View.GONE);
            mChannelListButton.setVisibility(isLand ? View.VISIBLE : View.GONE);
            // Mode 7 skips the title refresh. Modes 5 and 6 rewrite the channel title from the
            // current schedule for the new orientation, so the callback must return a non-null
            // schedule in those modes.
            if (mode == 7) {
                btnQuitTimeShiftLand.setVisibility(View.GONE);
                btnQuitTimeShift.setVisibility(View.GONE);
            } else {
                convertScheduletitle(mChannelTitle, mTitleBarCallback.getCurrentSchedule().getTitle(WindmillConfiguration.LANGUAGE), isLand);
            }

            break;
        default:
            break;

        }
        // Runs after every mode. With a remote player the TV button stays visible but is disabled
        // and drawn at 0.2 alpha.
        mTvButton.setEnabled(!mTitleBarCallback.isRemotePlayer());
        mTvButton.setAlpha(mTitleBarCallback.isRemotePlayer() ? 0.2f : 1f);
    }

    private void initAgeButton(int age) {

    }

    private ControllerDialogFactory controllerDialogFactory;

    /**
     * Fills content in priority order. The ad state comes first and returns early after forcing
     * mode 1. Otherwise the current schedule wins, then a VodInfo, which is split into catch-up,
     * program and other, and otherwise only the channel is used. Every path ends in changeView, so
     * the mode's visibility rules override the visibilities set here.
     */
    private void updateViews() {
        Logger.d(TAG, "updateViews");
        final ChannelProduct channel = mTitleBarCallback.getChannel();
        final Schedule schedule = mTitleBarCallback.getCurrentSchedule();
        final VodInfo vodInfo = mTitleBarCallback.getVodInfo();
        Bundle args = getArguments();
        if (args != null) {
            hasAds = args.getBoolean(HAS_ADS);
        }
        // Whenever a channel exists, its logo is loaded from a poster URL built from the channel
        // id with the "logo" kind.
        if (channel != null) {
            mChannelListButton.setVisibility(View.VISIBLE);
            String logoUrl = DetailUtil.getPosterUrl(channel.getChannel().getId(), "logo");
            Picasso.with(mActivity).load(logoUrl).placeholder(R.drawable.icon_ch_fox).into(mLogoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mLogo.setImageBitmap(bitmap);
                    mLogo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    mLogo.setVisibility(View.GONE);
                }
            });
        } else {
            mLogo.setVisibility(View.GONE);
            mChannelListButton.setVisibility(View.GONE);
        }

        // Hides the content controls, switches to mode 1 and lays out for the current orientation.
        // Returning here skips the schedule and VOD handling.
        if (hasAds) {
            btnAddPlaylist.setVisibility(View.GONE);
            catchup_list_button.setVisibility(View.GONE);
            fav_button.setVisibility(View.GONE);
            mTvButton.setVisibility(View.GONE);
            if (mChannelTitle != null) mChannelTitle.setVisibility(View.GONE);
            if (vodName != null) vodName.setVisibility(View.GONE);
            mode = 1;

            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                changeView(true);
            } else {
                changeView(false);
            }
            return;
        }
        if (schedule != null) {

            btnAddPlaylist.setVisibility(View.GONE);
            catchup_list_button.setVisibility(View.GONE);
            Logger.d(TAG, "updateViews:" + schedule.getTitle());

            // Landscape gives the title two lines and portrait one. The HD icon and portrait
            // truncation are handled inside convertScheduletitle.
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                convertScheduletitle(mChannelTitle, schedule.getTitle(WindmillConfiguration.LANGUAGE), true);
            } else {
                convertScheduletitle(mChannelTitle, schedule.getTitle(WindmillConfiguration.LANGUAGE), false);
            }
            // Looks up the channel number by the schedule's channel id in ChannelManager's list,
            // which checkAndUpdateView made sure was loaded before calling here.
            mChannelNumber.setText(ChannelManager.getInstance().getChannel(schedule.getChannel().getId()).getChannelNumber());
            // If the channel overlay is open, it is refreshed so that its list and the highlighted
            // programme follow this schedule.
            final Fragment currentFragment = mActivity.checkOverlayFragment();
            if (currentFragment != null) {
                if (currentFragment instanceof ChannelFragment) {
                    ((ChannelFragment) currentFragment).updateChannelList();
                    ((ChannelFragment) currentFragment).changeChannelInfo(schedule);
                }
            }

            // Reloads the favourite channels before reading membership, so the star reflects the
            // server state. The star is shown only in landscape, and failures leave it unchanged.
            UserDataLoader.getInstance().getMyChannels(0, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {

                    if (ChannelManager.getInstance().contains(schedule.getChannel().getId())) {
                        fav_button.setImageResource(R.drawable.icon_landscape_favor_on);
                    } else {
                        fav_button.setImageResource(R.drawable.icon_landscape_favor_off);
                    }
                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fav_button.setVisibility(View.VISIBLE);
                    } else {
                        fav_button.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable ex) {
                }

                @Override
                public void onError(ApiError error) {
                }
            });

        } else if (vodInfo != null) {
            // In catch-up and VOD playback the favourite star never shows.
            fav_button.setVisibility(View.GONE);
            if (vodInfo instanceof CatchupVodInfo) {
                // A catch-up item carries its own schedule. The number, the overlay refresh and
                // the logo all come from that schedule's channel rather than from getChannel.
                Schedule tempSchedule = ((CatchupVodInfo) vodInfo).getmSchedule();
                Channel tempChannel = tempSchedule.getChannel();
                ChannelProduct product = ChannelManager.getInstance().getChannel(tempChannel.getId());
                if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    convertScheduletitle(mChannelTitle, vodInfo.getTitle(), true);
                } else {
                    convertScheduletitle(mChannelTitle, vodInfo.getTitle(), false);
                }
                mChannelNumber.setText(product.getChannelNumber());
                final Fragment currentFragment = mActivity.checkOverlayFragment();
                if (currentFragment != null) {
                    if (currentFragment instanceof ChannelFragment) {
                        ((ChannelFragment) currentFragment).updateChannelList();
                        ((ChannelFragment) currentFragment).changeChannelInfo(tempSchedule);
                    }
                }
                String logoUrl = DetailUtil.getPosterUrl(tempChannel.getId(), "logo");
                Picasso.with(mActivity).load(logoUrl).placeholder(R.drawable.icon_ch_fox).into(mLogoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        mLogo.setImageBitmap(bitmap);
                        mLogo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        mLogo.setVisibility(View.GONE);
                    }
                });
            } else if (vodInfo instanceof ProgramVodInfo) {
                vodName.setText(vodInfo.getTitle());
                btnAddPlaylist.setVisibility(View.VISIBLE);
                btnAddPlaylist.setImageResource(R.drawable.btn_add_playlist_off);
                catchup_list_button.setVisibility(View.GONE);
                final Program program = ((ProgramVodInfo) vodInfo).getProgram();
                if (MyContentManager.getInstance().isLoadedMyContent()) {
                    updateIsPlayListView(MyContentManager.getInstance().isMyContent(program));
                } else {
                    MyContentManager.getInstance().getMyContents(null, null, new WindmillCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                updateIsPlayListView(MyContentManager.getInstance().isMyContent(program));
                                btnAddPlaylist.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable ex) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                updateIsPlayListView(false);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                updateIsPlayListView(false);
                            }
                        }
                    });
                }
            } else {
                btnAddPlaylist.setVisibility(View.GONE);
            }
        } else {
            // With neither a schedule nor a VodInfo, the star reflects MyContentManager's channel
            // list for the current channel, and the title is cleared.
            catchup_list_button.setVisibility(View.GONE);
            if (channel != null && channel.getChannel() != null) {
                fav_button.setVisibility(View.VISIBLE);
                fav_button.setImageResource(MyContentManager.getInstance().isMyChannel(channel.getChannel()) ? R.drawable.icon_landscape_favor_on : R.drawable.icon_landscape_favor_off);
            } else {
                fav_button.setVisibility(View.GONE);
            }

            mChannelTitle.setText("");
        }
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeView(true);
        } else {
            changeView(false);
        }
    }

    /**
     * Runs updateViews at once when ChannelManager already has its data. Otherwise it fetches the
     * channels and runs updateViews on success. On failure or error the bar is left as it was.
     */
    private void checkAndUpdateView() {
        if (ChannelManager.getInstance().checkData()) {
            updateViews();
        } else {
            ChannelManager.getInstance().getChannel(new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    updateViews();
                }

                @Override
                public void onFailure(Call call, Throwable ex) {
                }

                @Override
                public void onError(ApiError error) {
                }
            });
        }
    }

    /**
     * Hides the cast button for an encrypted live channel. It returns without change when
     * encryption is disabled, a cast session is already active (so an existing session keeps its
     * button), or there is no callback, no schedule, casting is off, or the channel id is unknown
     * to ChannelManager.
     */
    private void checkChromeCastChannelEncryption(TitleBarCallback titleBarCallback) {
        if (AppConfig.isDisableEncryption) {
            return;
        }
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            return;
        }
        if (titleBarCallback == null) {
            return;
        }
        Schedule schedule = titleBarCallback.getCurrentSchedule();
        if (schedule == null) {
            return;
        }
        String lastCh = schedule.getChannel().getId();
        if (!WindmillConfiguration.isEnableChromeCast) {
            return;
        }
        ChannelProduct product = ChannelManager.getInstance().getChannel(lastCh);
        if (product == null) {
            return;
        }
        if (product.isEncryption()) {
            m_mediaRouteButton.setVisibility(View.GONE);
        }
    }

    /**
     * VOD version of the encryption check. It scans every location of every product and hides the
     * cast button at the first encrypted one. Products with null locations are skipped.
     */
    private void checkChromeCastEncryption(Vod vod) {
        if (AppConfig.isEnableChromeCast==true && ChromeCastManager.getInstance().isChromeCastState() == false && AppConfig.isDisableEncryption == false) {
            if (vod == null) {
                return;
            }
            for (Product product : vod.getProduct()) {
                ArrayList<Location> locations = product.getLocations();
                if (locations == null) {
                    continue;
                }
                for (Location location : locations) {
                    if (location.isEncryption()) {
                        m_mediaRouteButton.setVisibility(View.GONE);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Writes the schedule title into the channel title, or else the VOD title into vodName, using
     * the same orientation rules as the rest of the bar.
     */
    private void updateTitleToAd(Schedule schedule, VodInfo vodInfo, boolean isLand) {
        if (schedule != null) {
            convertScheduletitle(mChannelTitle, schedule.getTitle(WindmillConfiguration.LANGUAGE), isLand);
        } else if (vodInfo != null) {
            convertScheduletitle(vodName, vodInfo.getTitle(), isLand);
        }
    }

    /**
     * Used by the CHANGE_LIKE receiver. It reloads the favourite channels and then sets the star
     * image, and the star is visible only in landscape. A null schedule leaves the button
     * untouched.
     */
    private void updateFavouriteImage(final Schedule schedule) {
        if (schedule == null) {
            return;
        }

        UserDataLoader.getInstance().getMyChannels(0, new WindmillCallback() {

            @Override
            public void onSuccess(Object result) {
                if (ChannelManager.getInstance().contains(schedule.getChannel().getId())) {
                    fav_button.setImageResource(R.drawable.icon_landscape_favor_on);
                } else {
                    fav_button.setImageResource(R.drawable.icon_landscape_favor_off);
                }
                if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fav_button.setVisibility(View.VISIBLE);
                } else {
                    fav_button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call call, Throwable ex) {
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }

    /**
     * Sets the playlist button image from a membership flag the caller has already worked out.
     */
    private void updateIsPlayListView(boolean isPlayList) {
        if (isPlayList) {
            btnAddPlaylist.setImageResource(R.drawable.btn_add_playlist_on);
        } else {
            btnAddPlaylist.setImageResource(R.drawable.btn_add_playlist_off);
        }
    }

    /**
     * Works out membership itself from the callback's current VodInfo. Anything other than a
     * ProgramVodInfo, or no VodInfo at all, shows the off image.
     */
    private void updateIsPlayListView() {
        boolean isPlayList = false;
        VodInfo vodInfo = mTitleBarCallback.getVodInfo();
        if (vodInfo != null) {
            if (vodInfo instanceof ProgramVodInfo) {
                final Program program = ((ProgramVodInfo) vodInfo).getProgram();
                isPlayList = MyContentManager.getInstance().isMyContent(program);
            }
        }
        if (isPlayList) {
            btnAddPlaylist.setImageResource(R.drawable.btn_add_playlist_on);
        } else {
            btnAddPlaylist.setImageResource(R.drawable.btn_add_playlist_off);
        }
    }

    /**
     * Dispatches on the action. Playlist and like events refresh one button, cast events retint
     * the cast icon, and everything else rebuilds the bar.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive");
            String action = intent.getAction();
            if ("RELOAD_ADD_PLAYLIST".equals(action)) {
                updateIsPlayListView();
            } else if (CHANGE_LIKE.equals(action)) {
                if (mTitleBarCallback == null) return;
                updateFavouriteImage(mTitleBarCallback.getCurrentSchedule());
            } else if ("CAST_CONNECT".equals(action)) {
                changeCastButtonColor(true);
            } else if ("CAST_DISCONNECT".equals(action)) {
                changeCastButtonColor(false);
            } else {
                // The mode is re-read before rebuilding, because the sender may have changed the
                // player state the mode describes.
                mode = mTitleBarCallback.getMode();
                checkAndUpdateView();
            }
        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeView(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeView(false);
        }
    }

    /**
     * Sets the line limit from orientation: two lines with a 1.2 spacing multiplier in landscape,
     * one line in portrait. When the callback reports HD, portrait titles are truncated and an
     * inline HD image is appended through Html. Otherwise the full title is set as plain text with
     * no truncation.
     */
    private void convertScheduletitle(TextView tvTitle, String title, boolean isLand) {

        if (isLand) {
            tvTitle.setMaxLines(2);
            tvTitle.setLineSpacing(1.0f, 1.2f);
        } else {
            tvTitle.setMaxLines(1);
        }
        if (mTitleBarCallback.getHD()) {
            if (!isLand) {
                title = convertScheduletitle(title, LIMIT_LENGTH_PORTRAIT);
            }
            String html = title + "  <img src=\"icon_detail_hd\">";
            // The ImageGetter is called for the img tag built just above. It resolves the drawable
            // by its resource name in the app package and sets its bounds to the intrinsic size,
            // since a drawable with empty bounds draws nothing.
            tvTitle.setText(Html.fromHtml(html, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = mActivity.getResources().getIdentifier(source, "drawable", mActivity.getPackageName());
                    Drawable d = mActivity.getResources().getDrawable(id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));

        } else {
            tvTitle.setText(title);
        }
    }

    /**
     * Cuts the title to limitlen characters and appends "...". A title of exactly limitlen
     * characters is returned unchanged. The title must not be null.
     */
    private String convertScheduletitle(String title, int limitlen) {
        if (title.length() > limitlen) {
            title = title.substring(0, limitlen) + "...";
        }
        return title;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.d(TAG, "called onCheckedChanged()-isChecked : " + isChecked);
        final ChannelProduct channel = mTitleBarCallback.getChannel();
        if (channel == null) {
            return;
        }

    }

    @Override
    public void onClick(View view) {
        Logger.d(TAG, "called onClick()");
        switch (view.getId()) {
        case R.id.btnshowPlaylist:
            showPlayList();
            break;
        case R.id.btnAddPlaylist:
            mTitleBarCallback.resetTimer();
            // Only program VODs can be added to a playlist. Other VodInfo types ignore the tap.
            VodInfo vodInfo = mTitleBarCallback.getVodInfo();
            if (vodInfo != null) {
                if (vodInfo instanceof ProgramVodInfo) {
                    final Program program = ((ProgramVodInfo) vodInfo).getProgram();
                    onClickAddPlaylist(program);
                }
            }
            break;
        case R.id.btnQuitTimeShift:
            // Hides the quit button at once, before the callback leaves time-shift.
            btnQuitTimeShift.setVisibility(View.GONE);
            mTitleBarCallback.quitTimeShift();
            break;
        case R.id.btnQuitTimeShiftLand:
            btnQuitTimeShiftLand.setVisibility(View.GONE);
            mTitleBarCallback.quitTimeShift();
            break;
        case R.id.back_button:
            ((NavigationActivity) getActivity()).onBackPressed();
            break;
        case R.id.fav_button:
            mTitleBarCallback.resetTimer();
            final ChannelProduct channel = mTitleBarCallback.getChannel();
            if (channel == null) {
                return;
            }
            // Toggles the channel favourite based on ChannelManager's list: remove it if present,
            // otherwise add it. On success the star flips and CHANGE_LIKE is broadcast, which this
            // fragment also receives, so updateFavouriteImage reloads the list and confirms the
            // star.
            if (ChannelManager.getInstance().contains(channel.getChannel().getId())) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(channel.getChannel().getId());
                // deleteMyChannels takes a list of ids, so the single id is wrapped in a
                // one-element list.
                MyContentManager.getInstance().deleteMyChannels(list, new WindmillCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        fav_button.setImageResource(R.drawable.icon_landscape_favor_off);
                        if (mBroadcastManager != null) {
                            mBroadcastManager.sendBroadcast(new Intent(CHANGE_LIKE));
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                    }

                    @Override
                    public void onFailure(Call call, Throwable ex) {
                    }
                });
            } else {
                ChannelProduct product = ChannelManager.getInstance().getChannel(channel.getChannel().getId());
                MyContentManager.getInstance().addMyChannel(product.getChannel(), new WindmillCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        fav_button.setImageResource(R.drawable.icon_landscape_favor_on);
                        if (mBroadcastManager != null) {
                            mBroadcastManager.sendBroadcast(new Intent(CHANGE_LIKE));
                        }

                    }

                    @Override
                    public void onError(ApiError error) {
                        // Only the two fixed channel-limit messages produce a toast. Any other add
                        // error is silent.
                        String mes = App.getErrorMeassage(error);
                        if (mes.equalsIgnoreCase("You can only add limit 60 Channels") || mes.equalsIgnoreCase("Bạn chỉ có thể thêm tối đa 60 kênh")) {
                            MainApp.getToast(getActivity(), null, mes, false).show();
                        }

                    }

                    @Override
                    public void onFailure(Call call, Throwable ex) {
                    }
                });
            }
            break;

        case R.id.channel_list_button:
            mTitleBarCallback.onChannelBarShow(mTitleBarCallback.getCurrentSchedule());
            break;

        case R.id.catchup_list_button:

            // Reuses the vodInfo variable declared in the add-playlist case, since all switch
            // cases share one scope. A non-null value must be a CatchupVodInfo, or the cast
            // throws.
            vodInfo = mTitleBarCallback.getVodInfo();
            if (vodInfo == null) {
                return;
            } else {
                mTitleBarCallback.onChannelBarShow(((CatchupVodInfo) vodInfo).getmSchedule());
            }
            break;
        case R.id.episode_list_button:
            mTitleBarCallback.onEpisodeBarShow();
            break;
        case R.id.tv_button:
            // When no device is paired and the screen is in landscape, portrait is requested
            // before the callback handles the TV button.
            if (!HandheldAuthorization.getInstance().isPairing()) {
                if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            mTitleBarCallback.onTvConnectButton();

            break;

        default:
            break;
        }
    }

    /**
     * Posts the show call to a Handler on the current thread's looper, so the dialog opens after
     * the current click finishes dispatching. getActivity must still be non-null when the post
     * runs.
     */
    public void showPlayList() {
        final ListWatchingDialog dialog = new ListWatchingDialog();
        dialog.setOnClickPlaylistItem(onClickPlaylistItem);
        // Not cancelable, so the dialog closes only through its own controls.
        dialog.setCancelable(false);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dialog.show(getActivity().getSupportFragmentManager(), ListWatchingDialog.CLASS_NAME);
            }
        });
    }

    /**
     * Shows progress, then stops with an alert when there is no network, or with the login and
     * pairing dialog when the user is not logged in. A program already in the playlist is removed
     * directly. Otherwise the user first picks a playlist, and setFavoriteState runs only after
     * that choice succeeds. Progress is hidden on each early exit and in the callbacks of the
     * later steps.
     */
    public void onClickAddPlaylist(final Program program) {
        showProgress();
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            hideProgress();
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
        } else {
            if (!HandheldAuthorization.getInstance().isLogIn()) {
                hideProgress();
                showLoginPairingDialog(false);
            } else {
                if (MyContentManager.getInstance().isMyContent(program)) {
                    setFavoriteState(program);
                } else {
                    // The context is cast to GlobalActivity, which owns the playlist selection
                    // dialog.
                    GlobalActivity actity = (GlobalActivity) getContext();
                    actity.showSelectPlaylistDialog(new WindmillCallback() {

                        @Override
                        public void onFailure(Call call, Throwable ex) {
                            hideProgress();
                        }

                        @Override
                        public void onError(ApiError error) {
                            hideProgress();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            setFavoriteState(program);
                        }
                    });
                }
            }

        }
    }

    /**
     * Toggles the program's playlist membership: delete it if present, add it otherwise. On
     * success the button image is set and RELOAD_ADD_PLAYLIST is broadcast, which this fragment's
     * receiver also handles by recomputing the image from the callback. Failures show a network or
     * API error dialog and hide progress.
     */
    private void setFavoriteState(final Program mFocusedItem) {
        if (mFocusedItem != null) {
            if (MyContentManager.getInstance().isMyContent(mFocusedItem)) {
                // deleteMycontents takes a list of ids, so the program id is wrapped in a
                // one-element list.
                ArrayList<String> list = new ArrayList<String>();
                list.add(mFocusedItem.getId());
                MyContentManager.getInstance().deleteMycontents(list, new WindmillCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        hideProgress();
                        btnAddPlaylist.setImageResource(R.drawable.btn_add_playlist_off);
                        sendBroad(getContext(), "RELOAD_ADD_PLAYLIST");
                    }

                    @Override
                    public void onFailure(Call call, Throwable ex) {
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        hideProgress();
                    }

                    @Override
                    public void onError(ApiError error) {
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        hideProgress();
                    }
                });
            } else {
                MyContentManager.getInstance().addMyContent(mFocusedItem, new WindmillCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        hideProgress();
                        btnAddPlaylist.setImageResource(R.drawable.btn_add_playlist_on);
                        sendBroad(getContext(), "RELOAD_ADD_PLAYLIST");
                    }

                    @Override
                    public void onFailure(Call call, Throwable ex) {
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        hideProgress();
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                    }
                });
            }

        }
    }

    /**
     * Tints the cast icon yellow while connected and white otherwise, then installs it as the
     * route button's remote indicator. It runs at creation when a session exists and on each cast
     * connect or disconnect broadcast.
     */
    private void changeCastButtonColor(boolean isConnect) {
        // The initial value never survives, because both branches assign a color.
        int color = -1;
        if (isConnect) {
            color = Color.YELLOW;
        } else {
            color = Color.WHITE;
        }
        Drawable mediaRouteButtonDrawable = mActivity.getResources().getDrawable(R.drawable.icon_main_chromecast_f);
        DrawableCompat.setTint(mediaRouteButtonDrawable, color);
        m_mediaRouteButton.setRemoteIndicatorDrawable(mediaRouteButtonDrawable);
    }
}
