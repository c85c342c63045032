/*
 * Overlay fragment that announces the next item (VOD, episode or catch-up) and plays it after a
 * countdown. The host supplies the current and next VodInfo, the playlist and hide-buttons flags
 * and a Callback through setters, then calls setVisible. setVisible picks the message, computes
 * watchability, reveals the view and starts a CountDownTimer and a progress animation of equal
 * length. The timer's finish or the play-now button removes the fragment in R.id.bingle and passes
 * the next item to Callback.onNextClicked; cancel removes it and calls onExit. Local broadcasts
 * switch the layout between mini-screen and full size.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.fragment.BasePlayerFragment;
import com.github.pedrovgs.DraggableView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class SeriesExitFragment extends Fragment implements View.OnClickListener {
    public static final String CLASS_NAME = SeriesExitFragment.class.getName();
    private static final String TAG = SeriesExitFragment.class.getSimpleName();
    /**
     * Argument keys are prefixed with the fully qualified class name so they stay distinct from
     * other components' bundle keys.
     */
    public static final String PARAM_VOD_INFO = CLASS_NAME + ".PARAM_VOD_INFO";
    public static final String PARAM_NEXT_PROGRAM = CLASS_NAME + ".PARAM_NEXT_PROGRAM";
    public static final String PARAM_IS_VIDEO_FINISHED = CLASS_NAME + ".PARAM_IS_VIDEO_FINISHED";
    public static final String PARAM_CURRENT_PROGRAM = CLASS_NAME + ".PARAM_CURRENT_PROGRAM";
    public static final String PARAM_PATH = CLASS_NAME + ".PARAM_PATH";
    private Callback mCallback;
    private VodInfo mVodInfo;
    private VodInfo mNextVodInfo;
    private boolean mIsWatchable;
    private Product mAvailableSingleProduct;
    private FontTextView message;
    private boolean mShouldContinue = true;
    private CountDownTimer mCountdownTimer;
    private FontTextView txtNumber;
    private CircularProgressBar circularProgressBar;
    /**
     * Countdown length in milliseconds, shared by the CountDownTimer and the progress-ring
     * animation so both finish together.
     */
    private int TOTAL_TIME = 6000;
    private View view;
    LocalBroadcastManager mBroadcastManager;
    private GlobalActivity gloActivity;
    private boolean isMiniScreen;
    private LinearLayout layoutButtons;
    /**
     * Full-size dimensions captured in onCreateView and written back by setParams when mini-screen
     * mode ends.
     */
    private int originalWidth, originalHeight;
    /**
     * Read both when the view is created and in setParams, so it may be set before or after the
     * view exists. Mini-screen mode hides the buttons whatever its value.
     */
    private boolean isHideButtons;
    private boolean isPlaylist;

    public void setPlaylist(boolean playlist) {
        isPlaylist = playlist;
    }

    public SeriesExitFragment() {

    }

    public void setmVodInfo(VodInfo mVodInfo) {
        this.mVodInfo = mVodInfo;
    }

    public void setmNextVodInfo(VodInfo mNextVodInfo) {
        this.mNextVodInfo = mNextVodInfo;

    }

    public void setHideButtons(boolean hideButtons) {
        this.isHideButtons = hideButtons;
    }

    /**
     * The receiver is registered on every resume and unregistered on every pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Looked up from gloActivity, which onAttach has set before any resume.
        // LocalBroadcastManager only carries broadcasts sent inside this process.
        mBroadcastManager = LocalBroadcastManager.getInstance(gloActivity);

        // register reciever
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("isMiniscreenmode");
        intentFilter.addAction("isNotMiniscreenmode");
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBroadcastManager != null) {
            mBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a GlobalActivity, or this cast throws ClassCastException.
        gloActivity = (GlobalActivity) activity;

    }

    /**
     * Resizes the root view for the current mode and needs onCreateView to have run. In
     * mini-screen mode it copies the DraggableView's mini-screen size, reached through the
     * activity's overlay fragment, which must then be a BasePlayerFragment. A missing fragment or
     * a zero size keeps the current size, and the buttons are hidden. Otherwise it restores the
     * captured full size and shows the buttons unless isHideButtons is set.
     */
    public void setParams() {
        if (isMiniScreen) {
            Fragment fragment = gloActivity.checkOverlayFragment();
            int width = 0, height = 0;
            if (fragment != null) {
                DraggableView draggableView = ((BasePlayerFragment) fragment).getDragpannel().getDraggableView();
                width = draggableView.getMiniScreenWidth();
                height = draggableView.getMiniScreenHeight();
            }
            if (width > 0 && height > 0) {
                ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                this.view.setLayoutParams(layoutParams);
            }
            layoutButtons.setVisibility(View.GONE);

        } else {
            ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
            layoutParams.width = originalWidth;
            layoutParams.height = originalHeight;
            this.view.setLayoutParams(layoutParams);

            layoutButtons.setVisibility(isHideButtons ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Entry point for showing the overlay. It needs the view, timer and progress bar from
     * onCreateView, and runs loadData first so the message and watchability are ready before the
     * view appears.
     */
    public void setVisible() {
        loadData();
        view.setVisibility(View.VISIBLE);
        timerAutoPlayNextEpisode();
        // Animates to 100 over TOTAL_TIME, so the ring is full when the countdown ends.
        circularProgressBar.setProgressWithAnimation(100, TOTAL_TIME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a non-null container, inflating without attaching still gives the root layout
        // params generated by that container, and these are read below. With a null container they
        // are null, and the layout listener measures the size instead.
        view = inflater.inflate(R.layout.dialog_series_exit, container, false);
        txtNumber = (FontTextView) view.findViewById(R.id.txtNumber);
        message = (FontTextView) view.findViewById(R.id.message);
        layoutButtons = (LinearLayout) view.findViewById(R.id.layoutButtons);
        if (this.isHideButtons) {
            layoutButtons.setVisibility(View.GONE);
        }
        circularProgressBar = (CircularProgressBar) view.findViewById(R.id.circurlar);
        // Created here but started only by setVisible. It ticks every 1000 ms to update the number
        // and, on finish, advances exactly as the play-now button does.
        mCountdownTimer = new CountDownTimer(TOTAL_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
                Logger.d(TAG, " coundown onTick " + millisUntilFinished);
                updateTittleCountdown(millisUntilFinished);
            }

            public void onFinish() {
                Logger.d(TAG, " coundown finish");
                nextButtonClick();
            }
        };

        FontButtonView btnCancel = (FontButtonView) view.findViewById(R.id.btnCancel);
        FontButtonView btnPlayNow = (FontButtonView) view.findViewById(R.id.btnPlayNow);

        btnCancel.setOnClickListener(this);
        btnPlayNow.setOnClickListener(this);
        view.setVisibility(View.INVISIBLE);
        // The captured values may be the MATCH_PARENT or WRAP_CONTENT constants rather than
        // pixels; setParams writes them back unchanged.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            originalWidth = layoutParams.width;
            originalHeight = layoutParams.height;
        } else {
            // The listener removes itself on its first call, so the stored size is the first
            // laid-out size, taken before any mini-screen resize.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    originalWidth = view.getWidth();
                    originalHeight = view.getHeight();
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // onActivityCreated runs after onCreateView, so the view already exists when this
            // argument asks for the overlay to show at once.
            if (extras.getBoolean("SHOW_CAST_SERIES_EXIT")) {
                setVisible();
            }
        }

    }

    /**
     * A ProgramVodInfo next item is labelled as a VOD when isPlaylist is set and as an episode
     * otherwise. Any other type, including null, is labelled as catch-up. Watchability is then
     * recomputed.
     */
    private void loadData() {
        if (mNextVodInfo instanceof ProgramVodInfo) {
            if (isPlaylist) {
                message.setText(String.format(getString(R.string.bingle_message_next_content), getString(R.string.content_vod)));
            } else {
                message.setText(String.format(getString(R.string.bingle_message_next_content), getString(R.string.content_episode)));
            }
        } else {
            message.setText(String.format(getString(R.string.bingle_message_next_content), getString(R.string.content_catchup)));
        }
        setNextVisible();
    }

    /**
     * Shows the whole seconds left by integer division, so 3500 ms displays 3.
     */
    private void updateTittleCountdown(long millisUntilFinished) {
        String btnTittle = (millisUntilFinished / 1000) + "";
        txtNumber.setText(btnTittle);
    }


    private void timerAutoPlayNextEpisode() {
        mCountdownTimer.start();
    }

    /**
     * Cancelling here and in onDetach keeps a pending onFinish from calling nextButtonClick once
     * the fragment is gone and getActivity would return null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCoundownTimer();
    }

    /**
     * Sets mIsWatchable for the next item and returns at once when there is none. Items that are
     * not ProgramVodInfo count as watchable. For a ProgramVodInfo the checks run in order: the
     * single product, then by user level either one package check or a system-package check
     * followed by a package check. The first check that passes marks the item watchable and stops.
     * A null single product clears the flag first.
     */
    public void setNextVisible() {
        if (mNextVodInfo == null) {
            return;
        }


        if (mNextVodInfo instanceof ProgramVodInfo) {
            mAvailableSingleProduct = mNextVodInfo.getVod().getSingleProduct();
            if (mAvailableSingleProduct == null) {
                mIsWatchable = false;
            }

            // The host must also be a BaseActivity for these checks.
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.checkWatchableSingle(mAvailableSingleProduct) != null) {
                mIsWatchable = true;
            } else {
                AuthManager.UserLevel level = AuthManager.currentLevel();
                if (level == AuthManager.UserLevel.LEVEL3) {
                    // skip check network
                    if (activity.checkWatchablePackage(mNextVodInfo.getVod().getHandheldAvailableProducts(), false,
                            NetworkUtil.NetworkType.WIFI, true) != null) {
                        mIsWatchable = true;
                    }
                    return;
                } else {
                    // check network system package
                    NetworkUtil.NetworkType type = NetworkUtil.checkNetwork(getActivity());
                    if (Vod.isNetworkSystemPackagePlayable(mNextVodInfo.getVod().checkSystemProduct(), type)) {
                        mIsWatchable = true;
                        return;
                    }

                    if (activity.checkWatchablePackage(mNextVodInfo.getVod().getHandheldAvailableProducts(), false, type,
                            false) != null) {
                        mIsWatchable = true;
                        return;
                    }
                }
            }


        } else {
            mIsWatchable = true;
        }

    }

    @Override
    public void onClick(View view) {
        // Every button stops the countdown first, so the timer's onFinish cannot also run
        // nextButtonClick after a manual choice.
        removeCoundownTimer();
        switch (view.getId()) {

            case R.id.btnCancel:
                removeBingle();
                Resources resources = gloActivity.getResources();
                // In landscape, cancel also triggers the activity's back handling before the
                // callback is told to exit.
                if (resources != null && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    gloActivity.onBackPressed();

                }

                if (mCallback != null) {
                    mCallback.onExit();
                }

                mShouldContinue = false;
                break;
            case R.id.btnPlayNow:
                nextButtonClick();
                break;
        }

    }

    private void removeCoundownTimer() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
    }


    /**
     * Removes whatever fragment occupies the activity's R.id.bingle container and applies the
     * removal synchronously. From API 24 it uses commitNow; below that it uses commit followed by
     * executePendingTransactions. As a result the overlay is already gone when the callers go on
     * to notify the callback.
     */
    private void removeBingle() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.bingle));
       if (Build.VERSION.SDK_INT >= 24){
           fragmentTransaction.commitNow();
       }else {
           fragmentTransaction.commit();
           fragmentManager.executePendingTransactions();
       }
    }

    /**
     * Shared by the play-now button and the timer's onFinish. It removes the R.id.bingle fragment
     * the same synchronous way as removeBingle. When a next item exists, it passes it to
     * mCallback.onNextClicked with the flag set to true for both item types, so mCallback must be
     * set by then. With no next item it only removes the overlay.
     */
    private void nextButtonClick() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.bingle));
        if (Build.VERSION.SDK_INT >= 24){
            fragmentTransaction.commitNow();
        }else {
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
        mShouldContinue = false;
        if (mNextVodInfo == null) {
            return;
        }
        if (mNextVodInfo instanceof ProgramVodInfo) {
            mAvailableSingleProduct = mNextVodInfo.getVod().getSingleProduct();
            if (mAvailableSingleProduct == null) {
                mIsWatchable = false;
            }
            mIsWatchable = true;
            mCallback.onNextClicked(mNextVodInfo, mIsWatchable);
        } else {
            mIsWatchable = true;
            mCallback.onNextClicked(mNextVodInfo, mIsWatchable);
        }
    }

    private void onNextClicked() {
        Logger.d(TAG, "called onNextClicked()");
        mCallback.onNextClicked(mNextVodInfo, mIsWatchable);
    }


    private void watchProgram() {
        if (mCallback != null) {
            mCallback.onExit();
        }
        mNextVodInfo.getVod().getSingleProduct();


    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeCoundownTimer();
        if (mBroadcastManager != null) {
            mBroadcastManager.unregisterReceiver(mReceiver);
        }

    }

    /**
     * Ignores broadcasts once the activity is gone or finishing, or when the fragment is not
     * added, because setParams needs the host activity and the view. Otherwise "isMiniscreenmode"
     * switches to the mini-screen layout and "isNotMiniscreenmode" restores the full layout.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            String action = intent.getAction();
            Logger.d(TAG, "action: " + action);
            if ("isMiniscreenmode".equals(action)) {
                isMiniScreen = true;
                setParams();
            } else if ("isNotMiniscreenmode".equals(action)) {
                isMiniScreen = false;
                setParams();
            }
        }
    };

    public void setCallback(Callback callback) {
        mCallback = callback;
    }


    /**
     * This fragment only calls onNextClicked and onExit. nextButtonClick always passes true for
     * isAvailableSingleProduct.
     */
    public interface Callback {
        void onNextClicked(VodInfo nextVodInfo, boolean isAvailableSingleProduct);

        void onExit();

        void onAddFavourite();

        void onContinue();
    }


}
