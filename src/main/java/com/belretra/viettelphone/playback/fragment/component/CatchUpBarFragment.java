/*
 * A dialog bar pinned to the right edge of the screen lists one channel's earlier schedules for
 * catch-up and passes the tapped schedule back to its owner. The owner calls the setters and then
 * shows the bar. onCreateView then looks up the channel, loads its banner, builds the schedule
 * adapter and scrolls to the current schedule. It also starts a five-second hide timer, which
 * every touch on the list restarts. Showing the bar copies the activity's system UI visibility
 * into the dialog window, and dismissing it notifies the ChannelBarListener found at attach time;
 * the reminder helpers create reservations through ReservationManager.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.dialog.ProgressDialogFragment;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.channel.ScheduleContentAdapter;
import com.belretra.viettelphone.playback.callback.ChannelBarListener;
import com.belretra.viettelphone.ui.customview.PinnedSectionListView;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.util.ScheduleUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

/**
 * channelID, currentSchedule, listSchedule and onCatchUpItemClick must all be set before the view
 * is created or a row is tapped, because onCreateView and the click paths use them without null
 * checks.
 */
public class CatchUpBarFragment extends DialogFragment {

    public static final String CLASS_NAME = CatchUpBarFragment.class.getName();

    private ScheduleContentAdapter scheduleAdapter;
    private PinnedSectionListView listviewSchedule;

    /**
     * Must name a channel ChannelManager can resolve, since onCreateView reads the channel number
     * and banner ID from the lookup result without a check.
     */
    private String channelID;
    /**
     * Passed to the adapter as the current catch-up item; its ID picks the selected row, so it
     * must be non-null when the view is built.
     */
    private Schedule currentSchedule;
    /**
     * Built by setListSchedule and null until then; both the adapter and getScrollPosition read
     * it.
     */
    private ArrayList<Schedule> listSchedule;
    /**
     * Filled by initHashMapChannelAndId, which clears and refills the same map on each later call.
     */
    private HashMap<String, Channel> hashMapChannel;
    private RelativeLayout imvChannelList;
    private ArrayList<ChannelProduct> listChannelProduct;
    private ImageView imv_schedule_title;
    private FontTextView txt_channel_number;
    /**
     * Called from all three click paths with the chosen schedule, just before the bar dismisses
     * itself.
     */
    private OnCatchUpItemClick onCatchUpItemClick;
    /**
     * Called from the shadow area's touch listener without a null check, so it must be set before
     * that area can be touched.
     */
    private OnItemImageTouchListener listener;

    /**
     * Notified when the shadow area beside the list is touched
     *
     */
    public interface OnItemImageTouchListener {
        void onItemTouch();
    }

    /**
     * Returns false, so the touch is not consumed and the shadow view still receives the rest of
     * the gesture.
     */
    View.OnTouchListener OnCatchUpListTextTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            listener.onItemTouch();
            return false;
        }
    };

    /**
     * The bar dismisses itself right after this callback if it is still visible.
     */
    public interface OnCatchUpItemClick {
        void onItemClick(Schedule currentSuggestionItem);
    }

    public void setOnCatchUpItemClick(OnCatchUpItemClick onCatchUpItemClick) {
        this.onCatchUpItemClick = onCatchUpItemClick;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setCurrentSchedule(Schedule currentSchedule) {
        this.currentSchedule = currentSchedule;
    }

    /**
     * A new list is built on each call, so the caller's list is not modified; e.g. entries with
     * states BEFORE_PLAYING, BEFORE_PLAYING, other, BEFORE_PLAYING yield a copy of the first two
     * only.
     */
    public void setListSchedule(ArrayList<Schedule> listSchedule) {
        this.listSchedule = new ArrayList<>();
        for (int i = 0; i < listSchedule.size(); i++) {
            Schedule schedule = listSchedule.get(i);
            // Keeps only schedules before the first one whose playing state is not BEFORE_PLAYING,
            // so the list ends just before the programme now on air (or a later one). The scan
            // stops at the first such entry, so anything after it is dropped even if it is in the
            // past. A null argument throws before any copy is made.
            int nowPlayingState = ScheduleUtil.getNowPlayingState(schedule.getStart_time(), schedule
                    .getEnd_time());
            if (nowPlayingState != ScheduleUtil.BEFORE_PLAYING) {
                break;
            }
            this.listSchedule.add(schedule);
        }
    }

    public void setImageTouchListener(OnItemImageTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the bar after a period without touches
     */
    private ChannelBarHandler mChannelBarHandler = new ChannelBarHandler();


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default dialog's window attributes are changed in place: fixed width from
        // channel_list_width, right gravity, the channel bar animation and the full-screen flag.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the bar cancels the dialog, which also dismisses it and so runs
        // onDismiss and the listener.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.channel_list_width);
        lp.gravity = Gravity.RIGHT;
        lp.windowAnimations = R.style.Animations_ChannelBar;
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The window starts unfocusable so that adding it does not take focus before the
        // activity's visibility flags are copied; showImmersive clears this flag afterwards.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show only commits the transaction; showImmersive runs executePendingTransactions
        // so the dialog exists before its window is changed.
        super.show(manager, tag);
        showImmersive(manager);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int retour = super.show(transaction, tag);
        // The fragment has its manager only once the queued transaction has run, so the copy is
        // posted after it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showImmersive(getFragmentManager());
            }
        });
        return retour;
    }

    /**
     * getDialog and getActivity are dereferenced directly, so this must run after the show
     * transaction has executed and while the fragment is attached.
     */
    private void showImmersive(FragmentManager fm) {
        // Make sure the dialog has been shown before adjusting its window.
        fm.executePendingTransactions();

        /**
         *  Copy the activity's system UI visibility to the dialog
         */
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow()
                        .getDecorView()
                        .getSystemUiVisibility());

        // make the dialog focusable again
        getDialog().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The style is set at attach, which comes before onCreateDialog, so the dialog is built
        // with Dialog_Fullscreen.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);

        // The activity wins when it implements ChannelBarListener; the parent fragment is used
        // otherwise, and with neither the field stays null and onDismiss skips the callback.
        Fragment parentFragment = getParentFragment();
        if (activity instanceof ChannelBarListener) {
            mChannelBarListener = (ChannelBarListener) activity;
        } else if (parentFragment instanceof ChannelBarListener) {
            mChannelBarListener = (ChannelBarListener) parentFragment;
        }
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catchup_bar, container, false);

        imv_schedule_title = (ImageView) view.findViewById(R.id.imv_schedule_title);
        txt_channel_number = (FontTextView) view.findViewById(R.id.txt_channel_number);
        listviewSchedule = (PinnedSectionListView) view.findViewById(R.id.list_schedule);
        // Every touch on the list restarts the hide timer; returning false keeps scrolling and
        // item clicks working.
        listviewSchedule.setShadowVisible(false);listviewSchedule.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetTimer();
                return false;
            }
        });

        ChannelProduct channel =
                ChannelManager.getInstance().getChannel(channelID);
        txt_channel_number.setText(channel.getChannelNumber());

        String bannerURL = PictureAPI.getInstance().getBanner(channel.getChannel().getId());
        // promotion_default is shown until the banner image loads.
        Picasso.with(getActivity())
                .load(bannerURL)
                .placeholder(R.drawable.promotion_default)
                .into(imv_schedule_title);
        imvChannelList = (RelativeLayout) view.findViewById(R.id.shadow);
        // The shadow region beside the list reports its touches to the image touch listener.
        imvChannelList.setOnTouchListener(OnCatchUpListTextTouchListener);
        initContentAdapter();
        // Starts the first countdown; without it the bar would only auto-hide after the first
        // touch on the list.
        resetTimer();
        return view;
    }

    private void resetTimer() {
        // Remove messages to reset timer
        if (mChannelBarHandler.hasMessages(ChannelBarHandler.HIDE)) {
            mChannelBarHandler.removeMessages(ChannelBarHandler.HIDE);
        }

        // start to hide channel bar again
        Message msg = Message.obtain();
        // The message holds only a weak reference and the handler class is static, so a pending
        // hide does not keep a dismissed fragment in memory.
        msg.obj = new WeakReference<CatchUpBarFragment>(CatchUpBarFragment.this);
        msg.what = ChannelBarHandler.HIDE;
        // Example: a touch two seconds after opening removes the hide queued for five seconds and
        // queues a new one for seven seconds.
        mChannelBarHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Each channel's ID maps to its Channel, and a later entry with the same ID replaces an
     * earlier one; a null list throws.
     */
    private void initHashMapChannelAndId(ArrayList<ChannelProduct> listChannel) {
        if (hashMapChannel == null) {
            hashMapChannel = new HashMap<>();
        } else {
            hashMapChannel.clear();
        }

        for (int i = 0; i < listChannel.size(); i++) {
            Channel channel = listChannel.get(i).getChannel();
            hashMapChannel.put(channel.getId(), channel);
        }
    }

    /**
     * The adapter's two callbacks and the ListView's item listener share one rule: a null schedule
     * or one without a channel only dismisses the bar, otherwise the schedule goes to
     * onCatchUpItemClick first.
     */
    private void initContentAdapter() {
        scheduleAdapter = new ScheduleContentAdapter(getActivity(), listSchedule, true, R.layout.item_schedule_detaill, new ScheduleContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Schedule item) {
                if (item == null || item.getChannel() == null) {
                    // dismiss runs only while the fragment is visible.
                    if (isVisible()) dismiss();
                    return;
                }
                onCatchUpItemClick.onItemClick(item);
                if (isVisible()) dismiss();
            }

            @Override
            public void onSchedule(Schedule item, int position) {
                if (item == null || item.getChannel() == null) {
                    if (isVisible()) dismiss();
                    return;
                }
                onCatchUpItemClick.onItemClick(item);
                if (isVisible()) dismiss();
            }
        });

        // Selection is applied three times: the selected row here, then getScrollPosition minus
        // four just below, then the selected row minus two after the 100 ms delay.
        checkCurrentSchedule(currentSchedule);

        listviewSchedule.setAdapter(scheduleAdapter);
        // Example: 30 entries with the now-playing one at index 20 give 20 - 4 = 16; with no
        // now-playing entry, 30 - 10 - 4 = 16 as well.
        listviewSchedule.setSelection(getScrollPosition(listSchedule) - 4);
        listviewSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on every row the adapter returns being a Schedule.
                Schedule item = (Schedule) scheduleAdapter.getItem(position);
                if (item == null || item.getChannel() == null) {
                    if (isVisible()) dismiss();
                    return;
                }
                onCatchUpItemClick.onItemClick(item);
                if (isVisible()) dismiss();
            }
        });
    }

    /**
     * Mode 1 and the current schedule go to the adapter, and setSelectedChannel returns the row
     * index used for both scrolls.
     */
    private void checkCurrentSchedule(Schedule currentSchedule) {
        scheduleAdapter.setModeDisplay(1);
        scheduleAdapter.setCurrentCatchUp(currentSchedule);
        final int selected = scheduleAdapter.setSelectedChannel(currentSchedule.getId());
        listviewSchedule.setSelection(selected);

        // The 100 ms delay lets the runnable run after initContentAdapter has attached the adapter
        // to the list, so the last scroll lands on laid-out rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alignCenterListChannel(selected);
            }
        }, 100);
    }

    /**
     * set the align the center for list channel
     */
    private void alignCenterListChannel(int selected) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        float density = metrics.density;
        int halfHeight = height / 2;

        // Only this call changes the list: row selected - 2 goes to the top, e.g. selected 12 puts
        // row 10 first and the current schedule third.
        listviewSchedule.setSelection(selected - 2);
    }

    /**
     * register or cancel remind
     *
     * @param item to save record reminder
     */
    private void onReminderClicked(Schedule item, final ScheduleContentAdapter scheduleAdapter) {
        // Without a login, any progress dialog is hidden and the login/pairing fragment is shown;
        // no reservation is touched.
        if (!HandheldAuthorization.getInstance().isLogIn()) {
            hideProgress();
            showLoginPairingDialog(false);
            return;
        }

        Channel channel = item.getChannel();
        ChannelProduct channelProduct = ChannelManager.getInstance().getChannel(channel.getId());
        String versionText = getString(item.isHd() ? R.string.hd : R.string.sd);
        // parseInt throws NumberFormatException if the channel's service ID is not numeric.
        int serviceId = Integer.parseInt(channelProduct.getService_id());

        final Reservation data = new Reservation(channel.getId(), item.getId(), serviceId,
                0, item.getTitle(), versionText, item.getStart(), item.getEnd());

        // When the schedule's ID is already reserved, create receives null first and the new
        // reservation second, and the success toast uses noti_canceled_watch; onError and
        // onFailure leave the UI unchanged.
        if (ReservationManager.get().contains(item.getId())) {

            ReservationManager.get().create(null, data, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    String title = getString(R.string.schedule_reminder_button);
                    String msg = getString(R.string.noti_canceled_watch, data.getTitle(WindmillConfiguration.LANGUAGE));
                    MainApp.getToast(getActivity(), title, msg, false).show();
                    scheduleAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        } else {
            // A reservation with the same start time blocks a direct create; the user is asked
            // first, and only Yes passes both the new and the overlapping reservation to create.
            Reservation duplicated = ReservationManager.get().duplicatedItem(data.getStartTime());
            if (duplicated != null) {
                showDuplicatePopup(duplicated, data, scheduleAdapter);
            } else {
                // The new reservation goes first with null second; success shows
                // noti_reserved_watch and refreshes the list.
                ReservationManager.get().create(data, null, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        String title = getString(R.string.schedule_reminder_button);
                        String msg = getString(R.string.noti_reserved_watch, data.getTitle(WindmillConfiguration.LANGUAGE));
                        MainApp.getToast(getActivity(), title, msg, false).show();
                        scheduleAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError error) {

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }
                });
            }
        }
    }


    /**
     * Shown in this bar's child fragment manager, so the prompt belongs to the bar rather than to
     * the activity.
     */
    public void showDuplicatePopup(final Reservation item,
                                   final Reservation data,
                                   final ScheduleContentAdapter scheduleAdapter) {
        final MessageDialog d = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE, getString(R.string.overlapped_popup_title));
        args.putString(MessageDialog.PARAM_MESSAGE,
                getString(R.string.overlapped_popup_desc, item.getTitle(WindmillConfiguration.LANGUAGE)));
        args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.yes));
        args.putString(MessageDialog.PARAM_BUTTON_2, getString(R.string.no));
        d.setArguments(args);
        d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {

                    ReservationManager.get().create(data, item, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            scheduleAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(ApiError error) {

                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {

                        }
                    });
                } else if (v.getId() == R.id.button2) {
                    d.dismiss();
                }
                // Runs for any button, so the prompt closes after Yes as well as No.
                d.dismiss();
            }
        });
        d.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * Set in onAttach from the activity or parent fragment; may stay null.
     */
    private ChannelBarListener mChannelBarListener;

    /**
     * Shown in the activity's fragment manager rather than this fragment's, so it is not tied to
     * the bar's child fragments.
     */
    protected ProgressDialogFragment pDialog = null;

    /**
     * Any earlier LoginPairingFragment with the same tag is removed in the same transaction that
     * adds the new one, so repeated calls do not stack copies; the finish callback removes it
     * through the same child manager.
     */
    private void showLoginPairingDialog(boolean pairingOnly) {
        final FragmentManager fm = getChildFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fm.beginTransaction().remove(fragment).commit();
            }
        });
        Bundle b = new Bundle();
        b.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        fragment.setArguments(b);
        Fragment f = fm.findFragmentByTag(LoginPairingFragment.CLASS_NAME);
        FragmentTransaction transaction = fm.beginTransaction();
        if (f != null) transaction.remove(f);
        transaction.add(fragment, LoginPairingFragment.CLASS_NAME);
        transaction.commit();
    }

    /**
     * get the correctly position that listview will be scrolled
     *
     * @param streamList
     * @return
     */
    private int getScrollPosition(ArrayList<Schedule> streamList) {
        // Scans backwards for a schedule airing now: a hit at index i above 4 returns i, and a hit
        // at 1 to 4 returns i + 4, e.g. 3 gives 7. With no hit the result is size - 10, e.g. 6
        // entries give -4.
        int curPosition = streamList.size() - 10;
        for (int i = (streamList.size() - 1); i > 0; i--) {
            String startTime = streamList.get(i).getStart_time();
            String endTime = streamList.get(i).getEnd_time();

            boolean isNowPlaying = getNowPlayingState(startTime, endTime);

            if (isNowPlaying) {
                curPosition = i;
                if (curPosition > 4) {
                    return i;
                } else {
                    return i + 4;
                }
            }
        }
        return curPosition;
    }

    /**
     * check if the item is nowPlaying or not
     *
     * @param startTime: time program start
     * @param endTime:   time program end
     * @return true if now playing and false if not now playing
     */
    public boolean getNowPlayingState(String startTime, String endTime) {
        // Both times are parsed with the pattern yyyy-MM-dd'T'HH:mm:ssZ, so they must carry a
        // numeric zone offset.
        long startTimeL = TimeUtil.getLongTime(startTime, "yyyy-MM-dd'T'HH:mm:ssZ");
        long endTimeL = TimeUtil.getLongTime(endTime, "yyyy-MM-dd'T'HH:mm:ssZ");
        long currentTimeMillis = new Date().getTime();

        // Both bounds are inclusive: a 10:00 to 11:00 programme counts as playing at exactly 10:00
        // and at exactly 11:00.
        return !(currentTimeMillis < startTimeL || currentTimeMillis > endTimeL);
    }

    /**
     * A dialog that is showing is dismissed and shown again as the same instance; if there is
     * none, or it is not showing, a new one is created.
     */
    protected void showProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        } else {
            pDialog = new ProgressDialogFragment();
        }
        pDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Does nothing when there is no dialog or it is not showing.
     */
    protected void hideProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private static class ChannelBarHandler extends Handler {

        /**
         * Message code for the auto-hide; it is the only code handleMessage acts on.
         */
        static final int HIDE = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CatchUpBarFragment f = ((WeakReference<CatchUpBarFragment>) msg.obj).get(); //We get the reference.

            if (f == null)
                return;   // the fragment has been collected, nothing to do

            switch (msg.what) {
                case HIDE:
                    // if the dialog is still showing, hide it.
                    if (f.isVisible()) {
                        f.dismiss();
                    }
                    break;
            }
        }

        /**
         * Drops any pending hide, so the bar stays until it is dismissed another way.
         */
        public void removeAllMessages() {
            this.removeMessages(HIDE);
        }
    }
}
