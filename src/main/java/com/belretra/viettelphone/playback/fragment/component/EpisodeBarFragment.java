/*
 * Shows a right-aligned dialog that lists every episode of a series, lets the user pick one to
 * play, and lets them add or remove an episode from a playlist. Once the view exists, the fragment
 * pages through the series loader and collects the episodes into mSeriesPrograms until the
 * reported total is reached. It then hands that list to the inner adapter and starts a five-second
 * auto-hide timer. Touches on the list restart the timer through a static Handler that holds the
 * fragment only weakly, and pausing drops any pending hide. setVod must be called before the view
 * is created, because onCreateView and onViewCreated both read it.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.ietp.Log;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.playback.fragment.live.LiveControllerFragment;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;

public class EpisodeBarFragment extends DialogFragment implements AdapterView.OnItemClickListener{
    private static final String TAG = EpisodeBarFragment.class.getSimpleName();
    public static final String CLASS_NAME = EpisodeBarFragment.class.getName();
    public static final Log LOG = Log.createLog("ChannelBarFragment");
    private LocalBroadcastManager mBroadcastManager;
    private View iconTitle;

    private NavigationActivity navigationActivity;
    private Vod vod;
    private ArrayList<Vod> mSeriesPrograms;
    EpisodeAdapter episodeAdapter;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the fragment. It carries the delayed HIDE messages that resetTimer schedules and
     * onPause clears.
     */
    private ChannelBarHandler mChannelBarHandler = new ChannelBarHandler();
    /**
     * Gets the chosen episode after the adapter has marked it as current. If it is null, a click
     * only moves the highlight and closes the dialog.
     */
    public EpisodeSeriesFragment.OnItemEpisodeClickListener itemEpisodeClickListener = null;
    private View mProgressView;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

        }
    };

    public void setItemEpisodeClickListener(EpisodeSeriesFragment.OnItemEpisodeClickListener itemEpisodeClickListener) {
        this.itemEpisodeClickListener = itemEpisodeClickListener;
    }

    public EpisodeBarFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before onCreateView, which reads the id of this Vod as the initially highlighted
     * episode, and before onViewCreated, which loads the series for it.
     */
    public void setVod(Vod vod) {
        this.vod = vod;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.channel_list_width);
        params.gravity = Gravity.RIGHT;
        params.windowAnimations = R.style.Animations_ChannelBar;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        showImmersive(manager);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        final int transactionId = super.show(transaction, tag);
        // The fragment has its manager only once the queued transaction has run, so the copy is
        // posted after it; getDialog() relies on that transaction having been executed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showImmersive(getFragmentManager());
            }
        });
        return transactionId;
    }


    /**
     * executePendingTransactions forces the show transaction to run, which makes onCreateDialog
     * produce the dialog before getDialog() is used. The dialog's decor view then copies the
     * activity decor's system UI visibility, so the bars stay as the activity set them. Only after
     * that is NOT_FOCUSABLE cleared, so the list can take focus.
     */
    private void showImmersive(FragmentManager manager) {
        manager.executePendingTransactions();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow().getDecorView().getSystemUiVisibility());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
        mBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mBroadcastManager.registerReceiver(mReceiver, new IntentFilter(LiveControllerFragment.ACTION_CHANNEL_CHANGED));
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        episodeAdapter = new EpisodeAdapter();
        episodeAdapter.setCurrentVodId(vod.getId());
        final View view = inflater.inflate(R.layout.fragment_channel_bar, container, false);
        mProgressView = view.findViewById(android.R.id.progress);
        View shadow = view.findViewById(R.id.shadow);
        shadow.setVisibility(View.GONE);
        view.findViewById(R.id.iconTitle).setVisibility(View.GONE);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(episodeAdapter);
        // Any touch on the list pushes the auto-hide back by another five seconds. Returning false
        // leaves the event to the RecyclerView, so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetTimer();
                return false;
            }
        });
        episodeAdapter.setItemClickListener(new OnItemClickListenerEpisode() {
            @Override
            public void onClick(Vod vod) {
                // The highlight moves first, so the new row is marked even if the dialog is not
                // dismissed.
                episodeAdapter.setCurrentVodId(vod.getId());
                if (itemEpisodeClickListener != null) {
                    itemEpisodeClickListener.onItemClick(vod);
                }
                // Dismissal is only attempted while the fragment is visible.
                if (isVisible()) {
                    dismiss();
                }
            }

            @Override
            public void onAddtoFavourite(Vod vod) {
                addPlaylist(vod);
            }
        });
        // Touches on the root view are reported to the listener from setImageTouchListener.
        view.setOnTouchListener(OnChannelListTextTouchListener);
        return view;
    }

    /**
     * The checks run in a fixed order: network first, then login, then the playlist toggle. If the
     * program is already in the user's content, setFavoriteState removes it directly. Otherwise a
     * playlist picker opens, and only when it reports success does setFavoriteState run,
     * re-checking membership. Errors and failures from the picker are ignored.
     */
    private void addPlaylist(final Vod vod) {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }

        if (!HandheldAuthorization.getInstance().isLogIn()) {
            ((BaseActivity) getActivity()).showLoginPairingDialog(false);
            return;
        }

        final Program program = vod.getProgram();
        if (MyContentManager.getInstance().isMyContent(program)) {
            setFavoriteState(vod);
        } else {
            ((BaseActivity) getActivity()).showSelectPlaylistDialog(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    setFavoriteState(vod);
                }

                @Override
                public void onError(ApiError apiError) {
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        }
    }

    /**
     * Toggles the playlist state of the episode's program, and does nothing when vod is null.
     * Removal sends a one-element list holding the program id, while adding sends the program. On
     * success the whole adapter refreshes, so every icon re-reads isMyContent. On error or failure
     * an alert appears only while the fragment still has an activity.
     */
    private void setFavoriteState(final Vod vod) {
        if (vod != null) {
            final Program program = vod.getProgram();
            if (MyContentManager.getInstance().isMyContent(program)) {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(program.getId());
                MyContentManager.getInstance().deleteMycontents(ids, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        episodeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error);
                    }

                    @Override
                    public void onFailure(Call call, @NonNull Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });

                    }
                });
            } else {
                MyContentManager.getInstance().addMyContent(program, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        episodeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error);
                    }

                    @Override
                    public void onFailure(Call call, @NonNull Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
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
     * Starts paging at offset 0. On success the accumulated list goes to the adapter, the progress
     * view hides, and the auto-hide timer starts, so the countdown begins only after the episodes
     * are shown. If the first page is empty, mSeriesPrograms can still be null, which the adapter
     * shows as zero rows. On error or failure the progress view hides and the dialog closes if it
     * is visible.
     */
    public void getSeriesAndLaseEpisode(Vod vod) {
        getSeriesProgram(vod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                episodeAdapter.setListSeries(mSeriesPrograms);
                mProgressView.setVisibility(View.GONE);
                resetTimer();
            }

            @Override
            public void onError(ApiError apiError) {
                mProgressView.setVisibility(View.GONE);
                if (isVisible()) {
                    dismiss();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                mProgressView.setVisibility(View.GONE);
                if (isVisible()) {
                    dismiss();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void copySystemUiVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    navigationActivity.getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    /**
     * Fetches one page at the given offset and appends it to mSeriesPrograms, recursing until the
     * held count reaches programList.getTotal(). For example, with a total of 45 and pages of 20,
     * the offsets requested are 0, 20 and 40, and after the third page 45 is not below 45, so
     * windmillCallback.onSuccess runs once. An empty or null page also ends with success, so a
     * total the server never fills does not loop. An error on any page goes to the caller, and the
     * pages already appended stay in the list.
     */
    public void getSeriesProgram(final Vod vod, final int offset, final WindmillCallback windmillCallback) {
        ProgramLoader.getInstance().getSeries(vod, offset, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                ProgramList programList = (ProgramList) response;
                ArrayList<Vod> vods = programList.getData();
                if (vods == null || vods.isEmpty()) {
                    windmillCallback.onSuccess(null);
                    return;
                }
                if (mSeriesPrograms == null) {
                    mSeriesPrograms = new ArrayList<>();
                }
                mSeriesPrograms.addAll(vods);
                // Keep loading pages until the whole series has been fetched
                if (mSeriesPrograms.size() < programList.getTotal()) {
                    // The next offset equals the number of episodes already held, so each request
                    // continues where the previous page ended.
                    final int finalOffset = mSeriesPrograms.size();
                    getSeriesProgram(vod, finalOffset, windmillCallback);
                } else {
                    windmillCallback.onSuccess(null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                windmillCallback.onError(apiError);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                windmillCallback.onFailure(call, t);
            }
        });
    }

    /**
     * Holds the views of one item_episode_adapter row, looked up once when the holder is created.
     */
    public static class HolderItem extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;
        TextView des;
        ImageView imvCollapse;
        TextView episodeNumber;
        TextView date;
        View scrollView;
        View layoutPoster;
        View layoutDetail;
        ImageView imvFav;

        public HolderItem(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.imv_poster);
            title = (TextView) itemView.findViewById(R.id.episode_name);
            des = (TextView) itemView.findViewById(R.id.episode_detail);
            date = (TextView) itemView.findViewById(R.id.txt_date);
            imvCollapse = (ImageView) itemView.findViewById(R.id.imv_collapse);
            episodeNumber = (TextView) itemView.findViewById(R.id.episodeNumber);
            scrollView = itemView.findViewById(R.id.scrollView);
            layoutDetail = itemView.findViewById(R.id.layoutdetail);
            layoutPoster = itemView.findViewById(R.id.layoutPoster);
            imvFav = (ImageView) itemView.findViewById(R.id.imvFav);
        }
    }

    /**
     * An inner class so row clicks can reach the fragment's listener wiring. It keeps the episode
     * list, the id of the highlighted episode and the click listener.
     */
    public class EpisodeAdapter extends RecyclerView.Adapter<HolderItem> {

        ArrayList<Vod> listSeries = new ArrayList<>();
        Context context;
        private OnItemClickListenerEpisode itemClickListener;
        private String currentVodId;

        public void setItemClickListener(OnItemClickListenerEpisode itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Refreshes every row so the previously highlighted row is repainted as well as the new
         * one.
         */
        public void setCurrentVodId(String currentVodId) {
            this.currentVodId = currentVodId;
            notifyDataSetChanged();
        }

        /**
         * Keeps the list it is given rather than a copy, which here is mSeriesPrograms itself. A
         * null list is accepted and counts as zero rows.
         */
        public void setListSeries(ArrayList<Vod> listSeries) {
            this.listSeries = listSeries;
            notifyDataSetChanged();
        }

        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent's context is stored for onBindViewHolder, which uses it for Picasso and
            // drawables. A holder is always created before it is bound.
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_episode_adapter, parent, false);
            HolderItem mHolderItemAdapte = new HolderItem(view);
            return mHolderItemAdapte;
        }

        @Override
        public void onBindViewHolder(final HolderItem holder, final int position) {
            holder.title.setText(listSeries.get(position).getProgram().getTitle(WindmillConfiguration.LANGUAGE));
            // The poster URL is built from the id of this row's own episode.
            String poster = DetailUtil.getPosterUrl(listSeries.get(position).getProgram().getId(), "poster", WindmillConfiguration.posterWidthTablet, WindmillConfiguration.posterHeightTablet);
            Picasso.with(context).load(poster).placeholder(context.getResources().getDrawable(R.drawable.drawable_black)).error(context.getResources().getDrawable(R.drawable.drawable_black)).into(holder.poster);
            holder.des.setText(listSeries.get(position).getProgram().getSynopsis(WindmillConfiguration.LANGUAGE));

            // The expanded state lives on the Vod rather than the holder, so a recycled holder
            // restores the right state for whichever episode it shows. Collapsed shows one
            // ellipsized line, expanded allows up to 100 lines.
            if (!listSeries.get(position).isExpand()) {
                holder.des.setMaxLines(1);
                holder.des.setEllipsize(TextUtils.TruncateAt.END);
                holder.imvCollapse.setImageResource(R.drawable.btn_detail_more_on);
            } else {
                holder.des.setMaxLines(100);
                holder.imvCollapse.setImageResource(R.drawable.btn_detail_more_close);
            }

            // Ids are compared ignoring case. The current episode gets one fixed background colour
            // and every other row gets another, and both branches set a colour so recycled rows
            // never keep a stale one.
            if (listSeries.get(position).getId().equalsIgnoreCase(currentVodId)) {
                holder.itemView.setBackgroundColor(0xff1D212A);
            } else {
                holder.itemView.setBackgroundColor(0xff0E1623);
            }
            // The toggle updates both the views and the Vod's flag, so a later rebind shows the
            // same state.
            holder.imvCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listSeries.get(position).isExpand()) {
                        holder.des.setMaxLines(1);
                        holder.des.setEllipsize(TextUtils.TruncateAt.END);
                        holder.imvCollapse.setImageResource(R.drawable.btn_detail_more_on);
                        listSeries.get(position).setExpand(false);
                    } else {
                        holder.des.setMaxLines(100);
                        holder.imvCollapse.setImageResource(R.drawable.btn_detail_more_close);
                        listSeries.get(position).setExpand(true);
                    }
                }
            });
            holder.episodeNumber.setText(listSeries.get(position).getProgram().getSeries().getEpisode());
            holder.date.setText(listSeries.get(position).getProgram().getProduction_date());
            // Both the whole row and the poster area report the same episode through onClick.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onClick(listSeries.get(position));
                }
            });
            holder.layoutPoster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onClick(listSeries.get(position));
                }
            });

            // Show whether the episode is already in the playlist
            final Program program = listSeries.get(position).getProgram();
            // If the user's content list is already loaded, the icon is set at once. Otherwise the
            // list is requested and the icon is set when the reply arrives.
            if (MyContentManager.getInstance().isLoadedMyContent()) {
                updateIsPlayListView(holder, MyContentManager.getInstance().isMyContent(program));
            } else {
                MyContentManager.getInstance().getMyContents(null, null, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // By the time this callback runs, the holder may have been rebound to
                        // another row; a rebound holder is left to its own bind.
                        if (holder.getAdapterPosition() != position) {
                            return;
                        }
                        updateIsPlayListView(holder, MyContentManager.getInstance().isMyContent(program));
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // When the list cannot be loaded, the icon falls back to the
                        // not-in-playlist image.
                        if (holder.getAdapterPosition() != position) {
                            return;
                        }
                        updateIsPlayListView(holder, false);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        if (holder.getAdapterPosition() != position) {
                            return;
                        }
                        updateIsPlayListView(holder, false);
                    }
                });
            }
            // The playlist icon goes through onAddtoFavourite, which the fragment routes to
            // addPlaylist.
            holder.imvFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onAddtoFavourite(listSeries.get(position));
                }
            });
        }

        /**
         * Uses the filled icon for an episode already in the user's content and the plain icon
         * otherwise.
         */
        private void updateIsPlayListView(HolderItem holder, boolean isMyContent) {
            if (isMyContent) {
                holder.imvFav.setImageResource(R.drawable.icon_playlist_f);
            } else {
                holder.imvFav.setImageResource(R.drawable.icon_playlist);
            }
        }

        @Override
        public int getItemCount() {
            // Both a null list and an empty list give zero rows.
            if (listSeries == null || listSeries.size() == 0) {
                return 0;
            }
            return listSeries.size();
        }
    }

    /**
     * Connects adapter rows to the fragment: onClick is for choosing an episode, and
     * onAddtoFavourite is for the playlist icon.
     */
    public interface OnItemClickListenerEpisode {
        void onClick(Vod vod);
        void onAddtoFavourite(Vod vod);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /*********************/
    /* Channel Handler   */
    /*********************/

    private static class ChannelBarHandler extends Handler {
        /**
         * HIDE is the only message kind this handler acts on.
         */
        static final int HIDE = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every HIDE message is built by resetTimer with a WeakReference to the fragment in
            // obj, which makes this cast hold.
            final WeakReference<EpisodeBarFragment> fragmentRef = (WeakReference<EpisodeBarFragment>) msg.obj;
            final EpisodeBarFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case HIDE:
                    if (fragment.isVisible()) {
                        fragment.dismiss();
                    }
                    break;
            }
        }

        /**
         * Clears only pending HIDE messages, which is enough because resetTimer sends no other
         * kind.
         */
        public void removeAllMessages() {
            Logger.d(TAG, "called removeAllMessages()");
            removeMessages(HIDE);
        }
    }

    /**
     * Keeps at most one pending hide by removing any queued HIDE before scheduling a new one 5000
     * ms later. For example, a touch at 0 s schedules a hide at 5 s; a touch at 3 s cancels it and
     * schedules a new one at 8 s.
     */
    private void resetTimer() {
        if (mChannelBarHandler.hasMessages(ChannelBarHandler.HIDE)) {
            mChannelBarHandler.removeMessages(ChannelBarHandler.HIDE);
        }
        Message msg = Message.obtain();
        msg.obj = new WeakReference<>(this);
        msg.what = ChannelBarHandler.HIDE;
        mChannelBarHandler.sendMessageDelayed(msg, 5000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here because its callbacks use mProgressView and episodeAdapter, which
        // onCreateView has just set up.
        getSeriesAndLaseEpisode(vod);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
        // Cancels any pending hide. onResume does not reschedule one, so after a resume the timer
        // restarts only with the next touch of the list.
        mChannelBarHandler.removeAllMessages();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach");
        // Undoes the registration made in onAttach.
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDetach");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static interface OnItemImageTouchListener {
        void onItemTouch();
    }

    private EpisodeBarFragment.OnItemImageTouchListener listener;

    /**
     * Set this before the root view can be touched, because the root touch listener calls it
     * directly.
     */
    public void setImageTouchListener(EpisodeBarFragment.OnItemImageTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Reports every touch on the root view and returns false, so the event still continues to its
     * normal handling.
     */
    View.OnTouchListener OnChannelListTextTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            listener.onItemTouch();
            return false;
        }
    };
}
