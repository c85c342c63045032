/*
 * Shows a right-edge dialog that lists the current programme of every channel, highlights and
 * centres the channel being watched, and passes channel picks to the parent live controller. The
 * schedule list comes from mData when it is already set, otherwise from ChannelManager. Either
 * path then runs checkCurrentChannel, which marks the current channel, records it in
 * ChannelManager, broadcasts an update and scrolls to the row. A local broadcast receiver,
 * registered in onAttach and removed in onDetach, re-runs that check whenever the live controller
 * reports a channel change. A handler dismisses the dialog 5 seconds after the last list touch or
 * item click, onPause cancels that pending dismissal, and onDismiss tells the ChannelBarListener
 * that the bar closed.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.ietp.Log;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.channel.ChannelListAdapters;
import com.belretra.viettelphone.playback.callback.ChannelBarListener;
import com.belretra.viettelphone.playback.fragment.live.LiveControllerFragment;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * 1. Display every channels for current times.</br>
 * 2. Provides the list of channels and programs for live channel playing.</br>
 * 3. When it changes as "checked", display the status of that watching channel
 * to be changed.
 *
 */

public class ChannelBarFragment extends DialogFragment implements AdapterView.OnItemClickListener, ChannelListAdapters.OnItemClickListener {

    public static final String CLASS_NAME = ChannelBarFragment.class.getName();
    private static final String TAG = "ChannelBarFragment";

    public static final Log LOG = Log.createLog(TAG);

    private ChannelProduct mChannel;
    private RecyclerView mListView;
    private View mProgressView;
    private ChannelListAdapters mAdapter;
    private BaseActivity mActivity;

    /**
     * Static handler whose messages carry only a WeakReference to the fragment, so a queued
     * auto-hide message does not keep a destroyed fragment reachable.
     */
    private ChannelBarHandler mChannelBarHandler = new ChannelBarHandler();
    private ChannelBarListener mChannelBarListener;
    /**
     * Cached schedule list; when it is non-null by onViewCreated, the network fetch is skipped and
     * these rows are shown directly.
     */
    private ArrayList<Schedule> mData;

    /**
     * Action name prefixed with the class name, so it cannot collide with actions built by other
     * classes.
     */
    public static final String ACTION_CHANNEL_SELECTED = CLASS_NAME + ".ACTION_CHANNEL_SELECTED";

    private LocalBroadcastManager mBroadcastManager;
    /**
     * The new channel arrives under the Channel class name key, the same key onAttach reads from
     * the arguments, and the list is re-checked and re-centred against the adapter's current rows.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mChannel = intent.getParcelableExtra(Channel.class.getName());
            checkCurrentChannel(mAdapter.getScheduleList(), true);
        }
    };

    /**
     * Sizes the window to the channel_list_width dimension, pins it to the right edge and keeps it
     * fullscreen so the status bar stays hidden behind the bar; a touch outside the dialog cancels
     * it.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.channel_list_width);
        lp.gravity = Gravity.RIGHT;
        lp.windowAnimations = R.style.Animations_ChannelBar;
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        return dialog;
    }

    /**
     * The window is non-focusable while it is added, so adding it does not reset the activity's
     * immersive system-UI state; showImmersive clears the flag after copying that state.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * super.show only commits a transaction, so showImmersive has to run pending transactions
     * before the dialog window exists.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        showImmersive(manager);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int ret = super.show(transaction, tag);
        // The fragment has its manager only once the queued transaction has run, so the copy is
        // posted after it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showImmersive(getFragmentManager());
            }
        });
        return ret;
    }

    /**
     * Runs pending transactions first so getDialog() is non-null, then copies the activity's
     * system-UI visibility onto the dialog before making it focusable; doing these in the reverse
     * order would let the system bars show while the window gains focus.
     */
    private void showImmersive(FragmentManager fm) {
        fm.executePendingTransactions();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.d(TAG, "mData:" + (mData != null ? mData.size() : null));

        // The cast requires the host activity to be a BaseActivity.
        mActivity = (BaseActivity) activity;
        Bundle b = getArguments();
        if (b != null) {
            mChannel = b.getParcelable(Channel.class.getName());
        }
        mBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mBroadcastManager.registerReceiver(mReceiver, new IntentFilter(LiveControllerFragment.ACTION_CHANNEL_CHANGED));

        // The style has to be set here because onCreateDialog, which builds the dialog from it,
        // runs after onAttach.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);

        Fragment parentView = getParentFragment();
        // The activity takes priority over the parent fragment; if neither implements
        // ChannelBarListener the listener stays null and onDismiss sends no close callback.
        if (activity instanceof ChannelBarListener) {
            mChannelBarListener = (ChannelBarListener) activity;
        } else if (parentView instanceof ChannelBarListener) {
            mChannelBarListener = (ChannelBarListener) parentView;
        }
    }

    private OnItemImageTouchListener listener;
    private RelativeLayout imvChannelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_channel_bar, container, false);
        mProgressView = v.findViewById(android.R.id.progress);
        mListView = (RecyclerView) v.findViewById(R.id.list);
        imvChannelList = (RelativeLayout) v.findViewById(R.id.shadow);

        // Every touch on the root view is forwarded to the OnItemImageTouchListener set through
        // setImageTouchListener.
        v.setOnTouchListener(OnChannelListTextTouchListener);
        return v;
    }

    /**
     * OnChannelListTextTouchListener calls this listener without a null check, so it must be set
     * before the root view receives a touch.
     */
    public void setImageTouchListener(OnItemImageTouchListener onItemImageTouchListener) {
        listener = onItemImageTouchListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new ChannelListAdapters(true, 1, ChannelBarFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setAdapter(mAdapter);
        // Any touch on the list postpones the auto-hide; returning false leaves the event to the
        // RecyclerView so scrolling still works.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetTimer();
                return false;
            }
        });

        if (mData != null) {
            mAdapter.setListSchedule(mData);
            checkCurrentChannel(mData, true);
            mProgressView.setVisibility(View.GONE);
            resetTimer();

        } else {
            // On success the auto-hide timer starts even when the response has no data; on failure
            // or API error only the spinner is hidden, so no auto-hide is scheduled until the user
            // touches the list.
            ChannelManager.getInstance().getCurrentScheduleList(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    ScheduleListRes res = (ScheduleListRes) response;
                    mData = res.getData();

                    if (mData != null) {
                        mAdapter.setListSchedule(mData);
                        checkCurrentChannel(mData, true);
                    }

                    resetTimer();
                    mProgressView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    mProgressView.setVisibility(View.GONE);
                }

                @Override
                public void onError(ApiError res) {
                    mProgressView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Drops any pending HIDE first, so at most one dismissal is queued and it always fires 5000 ms
     * after the most recent call.
     */
    private void resetTimer() {
        if (mChannelBarHandler.hasMessages(ChannelBarHandler.HIDE)) {
            mChannelBarHandler.removeMessages(ChannelBarHandler.HIDE);
        }
        Message msg = Message.obtain();
        msg.obj = new WeakReference<ChannelBarFragment>(this);
        msg.what = ChannelBarHandler.HIDE;
        mChannelBarHandler.sendMessageDelayed(msg, 5000);
    }

    private static class ChannelBarHandler extends Handler {
        static final int HIDE = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            @SuppressWarnings("unchecked")
            ChannelBarFragment fragment = ((WeakReference<ChannelBarFragment>) msg.obj).get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case HIDE:
                    // The visibility check avoids dismissing a dialog that is already gone or
                    // hidden.
                    if (fragment.isVisible()) {
                        fragment.dismiss();
                    }
                    break;
            }
        }

        public void removeAllMessages() {
            Logger.d(TAG, "called removeAllMessages()");
            removeMessages(HIDE);
        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
        // Cancels the pending auto-hide; onResume does not restart it, so after a return the bar
        // stays open until a list touch or item click calls resetTimer.
        mChannelBarHandler.removeAllMessages();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach");
        // Balances the registration made in onAttach.
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDetach");
    }

    /**
     * Shows the login/pairing screen as a child fragment tagged with its CLASS_NAME, replacing any
     * earlier instance in the same transaction so only one exists; the finish callback removes it
     * again, and pairingOnly travels as the PARAM_PAIRING_ONLY argument.
     */
    private void showLoginPairingDialog(boolean pairingOnly) {
        Logger.d(TAG, "called showLoginPairingDialog()-pairingOnly : " + pairingOnly);

        final FragmentManager fm = getChildFragmentManager();
        final LoginPairingFragment login = new LoginPairingFragment();
        login.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fm.beginTransaction().remove(login).commit();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        login.setArguments(bundle);
        Fragment oldLoginPairing = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction ft = fm.beginTransaction();
        if (oldLoginPairing != null) {
            ft.remove(oldLoginPairing);
        }
        ft.add(login, LoginPairingFragment.CLASS_NAME);
        ft.commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mChannelBarListener != null) {
            mChannelBarListener.onChannelBarClose();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only stores the channel; the list selection changes the next time checkCurrentChannel runs,
     * from onViewCreated or the receiver.
     */
    public void setCurrentChannel(ChannelProduct mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * Finds the index of the watched channel by resolving each schedule's channel through
     * ChannelManager and comparing ids with mChannel. If no row matches, the index ends at
     * data.size(), for example 30 for a 30-row list, and that value is still used for scrolling.
     * The selection, the ChannelManager current id and the UPDATE_CHANNEL_WATCH_NOW broadcast are
     * all updated whether or not a row matched.
     */
    private void checkCurrentChannel(ArrayList<Schedule> data, boolean alignCenter) {
        if (mChannel == null || data == null) {
            return;
        }

        int i = 0;
        for (Schedule schedule : data) {
            ChannelProduct channel = ChannelManager.getInstance().getChannel(schedule.getChannel().getId());
            if (channel != null && channel.getId().equals(mChannel.getId())) {
                break;
            }
            i++;
        }
        Logger.d(TAG, "i: " + i);

        mAdapter.setSelectedChannelId(mChannel.getChannel().getId());

        ChannelManager.getInstance().setCurrentChannelId(mChannel.getChannel().getId());

        Intent intent = new Intent("UPDATE_CHANNEL_WATCH_NOW");
        mBroadcastManager.sendBroadcast(intent);

        if (alignCenter) {
            final int pos = i;
            // The scroll is posted 100 ms later, after the adapter update above has had a chance
            // to lay out its rows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alignCenterListChannel(pos);
                }
            }, 100);
        }
    }

    /**
     * Scrolls so that the given row's centre sits at the vertical centre of the screen, measured
     * from the full display height rather than the list height. Example: a 1920 px display with
     * density 3 gives 1920 / 2 − 3 × 72 / 2 = 960 − 108 = 852 px from the top. The guards skip the
     * scroll when the delayed call arrives after the fragment has left its activity.
     */
    private void alignCenterListChannel(int position) {
        if (getActivity() == null || getActivity().isFinishing() || isAdded() == false) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Define center position list channel
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;

        // Define height item(72dp) with density
        int halfHeight = (int) ((float) height / 2 - density * 72 / 2);

        // Scroll to item with offset
        LinearLayoutManager layoutManager = (LinearLayoutManager) mListView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, halfHeight);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }

    /**
     * True only for a LEVEL2 user on an encrypted channel while WindmillConfiguration.isNotUseLock
     * is false; every other case is unlocked.
     */
    private boolean isLocked(ChannelProduct channel) {
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
            if (channel.isEncryption()) {
                return !WindmillConfiguration.isNotUseLock;
            }
        }
        return false;
    }

    /**
     * Restarts the auto-hide, then ignores the click while the parent is loading. An authorised
     * channel plays at once, and Math.min(0, 7200000) evaluates to 0, so mTimeDistance is reset to
     * zero. Otherwise checkChannelProduct decides: above 1 plays the same way, exactly 1 closes
     * the bar and hands the channel to parent.checkChannel, and any other value leaves the bar
     * open with nothing changed.
     */
    @Override
    public void onItemClick(ChannelProduct product, Schedule schedule) {
        resetTimer();

        ChannelProduct channel = product;
        if(channel == null) return;
        // The cast requires this dialog to be shown as a child of LiveControllerFragment.
        LiveControllerFragment parent = (LiveControllerFragment) getParentFragment();

        LOG.printMsg("isLoadingInfo: " + parent.isLoading());

        if (parent.isLoading()) return;

        if (parent.checkingUserAuth(channel))  {
            //set time try again
            parent.mTimeDistance = Math.min(0, 7200000);
            parent.onChannelLoaded(channel, false);

        } else {
            // Check the channel product
            int authorizationState = ((GlobalActivity) getActivity()).checkChannelProduct(true, channel);
            if ( authorizationState > 1 ) {
                //set time try again
                parent.mTimeDistance = Math.min(0, 7200000);
                parent.onChannelLoaded(channel, false);
            } else if ( authorizationState == 1 ) {
                dismiss();
                parent.checkChannel(channel, 0L);
            }
        }
    }

    @Override
    public void onChannelScheduleClick(ChannelProduct channelProduct) {

    }

    @Override
    public void onOverChannelLike(ApiError error) {
        // A toast appears only when the message is the 60-channel limit text in one of its two
        // language forms; every other favourite error is ignored here.
        String message = App.getErrorMeassage(error);
        if (message.equalsIgnoreCase("You can only add limit 60 Channels") || message.equalsIgnoreCase("Bạn chỉ có thể thêm tối đa 60 kênh") ) {
            MainApp.getToast(getActivity(), null, message, false).show();
        }
    }

    /**
     * Picasso target for a channel row. The channel name is shown as text until the logo arrives,
     * then it is cleared and the logo is shown; on failure the name stays in place. Picasso keeps
     * targets only weakly, so something must hold a strong reference, and ViewHolder's logoTarget
     * field can hold one.
     */
    private class LogoTarget implements Target {
        private final ViewHolder mHolder;
        private final ChannelProduct mChannel;

        LogoTarget(ViewHolder holder, ChannelProduct channel) {
            mHolder = holder;
            mChannel = channel;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mHolder.channelName.setText("");
            mHolder.logo.setImageBitmap(bitmap);
            mHolder.logo.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            mHolder.channelName.setText(mChannel.getChannel().getName(WindmillConfiguration.LANGUAGE));
            mHolder.logo.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder {
        CheckBox channelNumber;
        ImageView logo;
        TextView channelName;
        TextView program;
        ImageView iconLock;
        LogoTarget logoTarget;
    }

    public interface OnItemImageTouchListener {
        void onItemTouch();
    }

    /**
     * Returns false so the touch still reaches the views' own handling after the listener is
     * notified.
     */
    View.OnTouchListener OnChannelListTextTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ChannelBarFragment.this.listener.onItemTouch();
            return false;
        }
    };

}
