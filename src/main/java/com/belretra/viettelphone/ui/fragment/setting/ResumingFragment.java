/*
 * Lists the user's partly watched videos and lets them resume, restart or delete each entry. The
 * first page is requested from offset 0 in onViewCreated with the fragment itself as callback.
 * onSuccess hands the ProgramList to the adapter, which replaces its rows, and from then on the
 * adapter fetches further pages itself whenever its last row is bound. Local broadcasts either
 * refetch from offset 0 or just redraw. A tap goes through the host activity's checkVod, and only
 * when playback is allowed does a MessageDialog offer the actions chosen by the user's auth level.
 * emptyText is written both by the fragment callbacks and by the adapter.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;

import retrofit2.Call;

public class ResumingFragment extends Fragment implements WindmillCallback {
    private static final String TAG = "ResumingFragment";
    public static final String CLASS_NAME = ResumingFragment.class.getName();
    /**
     * Broadcast actions handled by mReceiver: the first refetches the list from offset 0, the
     * second only redraws the current rows.
     */
    public static final String RESUME_RELOADING = "RESUME_RELOADING";
    public static final String RESUME_NOT_CHANGE = "RESUME_NOT_CHANGE";

    BaseActivity baseActivity;
    private RecyclerView listView;
    private FontTextView emptyText;
    private String selectedTitle = null;

    /**
     * Callback for the first page and for broadcast reloads. A null response leaves the rows as
     * they were and only shows the empty message. Otherwise the empty text follows the server
     * total, not the number of rows received.
     */
    @Override
    public void onSuccess(Object resp) {
        baseActivity.hideProgress();
        if (resp == null) {
            emptyText.setText(getString(R.string.empty_message_resume_list));
            return;
        }

        ProgramList programs = (ProgramList) resp;
        if (programs != null) {
            totalSize = programs.getTotal();
            if (totalSize == 0) {
                emptyText.setText(getString(R.string.empty_message_resume_list));
            } else {
                emptyText.setText("");
            }
            // Replaces rather than appends, so a reload from offset 0 discards any pages the
            // adapter had added.
            updateList(programs);
        }
    }

    /**
     * Network failure: the rows are kept and a network alert is shown as a child dialog.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        baseActivity.hideProgress();
        MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
    }

    /**
     * API error: the server's message is shown in place of the empty text, and the list is left as
     * it is.
     */
    @Override
    public void onError(ApiError error) {
        baseActivity.hideProgress();
        emptyText.setText(setErrorText(error));
    }

    /**
     * Caches the row's child views once per inflated item_resuming view, so binding needs no
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView ratingView;
        ImageView hdSdView;
        ImageView logoView;
        TextView likesView;
        View programDetialView;
        View expireView;
        LinearLayout layoutAvailable;
        TextView availableDate;
        TextView available_date_title;

        public ViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            ratingView = (ImageView) v.findViewById(R.id.rating);
            hdSdView = (ImageView) v.findViewById(R.id.definition);
            logoView = (ImageView) v.findViewById(R.id.logo);
            likesView = (TextView) v.findViewById(R.id.likes);
            programDetialView = v.findViewById(R.id.program_detail);
            expireView = v.findViewById(R.id.expire_message);
            layoutAvailable = (LinearLayout) v.findViewById(R.id.layoutAvailableDate);
            availableDate = (TextView) v.findViewById(R.id.available_date);
            available_date_title = (TextView) v.findViewById(R.id.available_date_title);

        }
    }

    /**
     * Holds the resume rows and pages them in. isLoadMore means the server still has rows beyond
     * those shown, and isLoadingMore blocks a second request while one is in flight. Example: with
     * total 45 and pages of 20, the first page sets isLoadMore. Binding row 19 then requests from
     * offset 20, and appends bring the count to 40 and then 45, at which point isLoadMore turns
     * false.
     */
    public class ResumingAdapter extends RecyclerView.Adapter<ViewHolder> {
        ArrayList<Vod> listVod = new ArrayList<Vod>();
        int total;
        boolean isLoadMore;
        boolean isLoadingMore;

        /**
         * Replaces all rows with a fresh page. isLoadMore is raised when fewer rows than total
         * arrived and forced off when total is zero. In any other case it keeps its previous
         * value.
         */
        private void setListVod(ArrayList<Vod> list, int total) {
            if (listVod == null) {
                listVod = new ArrayList<Vod>();
            }
            listVod.clear();
            listVod.addAll(list);
            this.total = total;
            if (listVod.size() < total) {
                isLoadMore = true;
            }
            if (total == 0) {
                isLoadMore = false;
            }

            notifyDataSetChanged();
        }

        /**
         * Removes the row at index if it exists and redraws; an out-of-range index changes
         * nothing. Once no rows remain, the empty message is shown.
         */
        public void remove(int index) {
            if (listVod == null) {
                return;
            }
            if (index < listVod.size()) {
                listVod.remove(index);
                notifyDataSetChanged();
            }
            if (listVod.size() == 0) {
                emptyText.setText(getString(R.string.empty_message_resume_list));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resuming, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Returns null instead of throwing for an index past the end.
         */
        public Vod getItem(int index) {
            return (listVod != null && index < listVod.size()) ? listVod.get(index) : null;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // A Vod without a program gets an empty title and takes the expire branch below.
            final Vod vod = listVod.get(position);
            Program program = vod.getProgram();

            holder.titleView.setText(program != null ? program.getTitle(WindmillConfiguration.LANGUAGE) : "");

            // Hidden on every bind, so a recycled view never shows the availability row.
            holder.layoutAvailable.setVisibility(View.GONE);

            if (program != null) {
                holder.expireView.setVisibility(View.GONE);
                holder.programDetialView.setVisibility(View.VISIBLE);
                holder.likesView.setText(TextUtils.getNumberString(program.getLikes().total));

                Product product = vod.getSingleProduct();
                // The HD/SD badge depends on the single product: it shows HD or SD when a product
                // is present and is hidden otherwise.
                if (product != null) {
                    holder.hdSdView.setVisibility(View.VISIBLE);
                    if (product.isHD()) {
                        holder.hdSdView.setImageResource(R.drawable.icon_hd);
                    } else {
                        holder.hdSdView.setImageResource(R.drawable.icon_sd_detail);
                    }
                } else {
                    holder.hdSdView.setVisibility(View.GONE);
                    holder.ratingView.setImageBitmap(null);
                }
            } else {
                holder.expireView.setVisibility(View.VISIBLE);
                holder.programDetialView.setVisibility(View.GONE);
            }
            // A new listener is set on every bind because the view may be recycled for another
            // position. When clicked, it looks the row up by the position it was bound with.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailDialog(listVod.get(position));
                }
            });
            // Binding the last row is the paging trigger: if more rows exist and no request is
            // pending, getNext starts one. isLoadingMore is set first, so binding the same last
            // row again while waiting sends no duplicate request.
            if (position == getItemCount() - 1) {
                if (isLoadMore && !isLoadingMore) {
                    isLoadingMore = true;
                    getNext();
                }
            }
        }

        public void getNext() {
            // Requests from the current list size. Whatever comes back is appended to the rows
            // already shown.
            UserDataLoader.getInstance().getResumeList(listVod.size(), new WindmillCallback() {
                @Override
                public void onSuccess(Object resp) {
                    // A null response ends paging, so later binds of the last row stop requesting.
                    if (resp == null) {
                        isLoadingMore = false;
                        isLoadMore = false;
                    } else {
                        ProgramList programs = (ProgramList) resp;
                        ArrayList<Vod> list = programs.getData();
                        if (list != null) {
                            if (listVod == null) {
                                listVod = new ArrayList<Vod>();
                            }
                            // isLoadingMore is cleared after a successful append, and isLoadMore
                            // stays set only while fewer rows than the total are shown.
                            listVod.addAll(list);
                            isLoadMore = listVod.size() < total;
                            isLoadingMore = false;
                            notifyDataSetChanged();
                        } else {
                            // A page without data also ends paging.
                            isLoadingMore = false;
                            isLoadMore = false;
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Failure and error only clear the in-flight flag and leave isLoadMore set, so
                    // the next bind of the last row requests the same offset again.
                    isLoadingMore = false;
                }

                @Override
                public void onError(ApiError error) {
                    isLoadingMore = false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return listVod.size();
        }
    }

    /**
     * Registered with LocalBroadcastManager in onResume, which delivers on the main thread, so the
     * receiver can touch the adapter directly.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RESUME_RELOADING)) {
                // A reload goes through the same onSuccess path as the first load, which replaces
                // the rows and resets the empty text.
                UserDataLoader.getInstance().getResumeList(0, ResumingFragment.this);
            } else if (action.equals(RESUME_NOT_CHANGE)) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private Context context;
    private ResumingAdapter mAdapter;
    private LocalBroadcastManager localBroadcastManager = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; any other activity makes this cast throw.
        baseActivity = (BaseActivity) activity;
        // A fresh adapter is made on each attach, so rows do not carry over across a detach and
        // reattach.
        mAdapter = new ResumingAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container does not apply the layout params from the
        // root tag.
        View rootView = inflater.inflate(R.layout.fragment_resuming, null);

        listView = (RecyclerView) rootView.findViewById(R.id.listview);
        emptyText = (FontTextView) rootView.findViewById(R.id.empty);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the empty text so no message shows while the first request is pending; whichever
        // callback answers hides the progress.
        emptyText.setText("");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(mAdapter);
        baseActivity.showProgress();
        UserDataLoader.getInstance().getResumeList(0, this);
    }


    @Override
    public void onResume() {
        super.onResume();

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ResumingFragment.RESUME_RELOADING);
        filter.addAction(ResumingFragment.RESUME_NOT_CHANGE);
        // Any earlier registration is dropped before registering on each resume, so the receiver
        // stays registered once until onDetach.
        localBroadcastManager.unregisterReceiver(mReceiver);
        localBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the receiver registered in onResume. The null check covers a fragment that
     * attached but never resumed.
     */
    @Override
    public void onDetach() {

        super.onDetach();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Asks the host activity whether the vod can be played. Only onCanWatch leads anywhere and
     * onLoadComplete does nothing, so any other outcome opens no dialog here.
     */
    private void showDetailDialog(final Vod resuming) {
        ((BaseActivity) getActivity()).checkVod(resuming, new GlobalActivity.CheckProgram() {
            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {

            }

            @Override
            public void onCanWatch() {
                processPurchased(resuming);
            }
        });
    }

    /**
     * Builds the resume dialog for a playable vod. Users at LEVEL2, and users at LEVEL3 with a
     * watchable product, get continue, start over and delete. Everyone else gets a cannot-watch
     * message with delete and cancel. The title and subtitle are read from the program, so the vod
     * must carry one.
     */
    public void processPurchased(final Vod resuming) {
        selectedTitle = resuming.getProgram().getTitle(WindmillConfiguration.LANGUAGE);
        final com.belretra.viettelottcommons.dialog.MessageDialog dialog = new MessageDialog();
        Bundle arguments = new Bundle();
        arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_TITLE, getString(R.string.resume_viewing));
        arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_SUBTITLE,
                resuming.getProgram().getTitle(WindmillConfiguration.LANGUAGE));

        View.OnClickListener onClick;
        if (resuming == null) {
            arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_MESSAGE, getString(R.string.resumeviewing_popdesc3));
            arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_1, getString(R.string.cancel));

            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            };
        } else {
            if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_MESSAGE, getString(R.string.resumeviewing_popdesc1) + "\n" + getString(R.string.resumeviewing_popdesc2));
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_1, getString(R.string.continue_btn));
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_2, getString(R.string.startover));
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_3, getString(R.string.delete));

                onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        // Button ids map to continue, start over and delete, and every path then
                        // dismisses the dialog. Continue narrows the saved time offset to int
                        // before tuning.
                        switch (view.getId()) {
                            case R.id.button1:
                                // continue
                                tuneVod(resuming, (int) resuming.getTimeOffset());
                                break;
                            case R.id.button2:
                                // start over
                                tuneVod(resuming, 0);
                                break;
                            case R.id.button3:
                                // delete
                                deleteOffset(resuming);
                                break;
                        }
                        dialog.dismiss();
                    }
                };
            } else if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3
                    && (resuming.getWatchableProduct()!=null)) {
                // LEVEL3 users get the same three choices only when the vod has a watchable
                // product.
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_MESSAGE, getString(R.string.resumeviewing_popdesc1) + "\n" + getString(R.string.resumeviewing_popdesc2));
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_1, getString(R.string.continue_btn));
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_2, getString(R.string.startover));
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_3, getString(R.string.delete));

                onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        switch (view.getId()) {
                            case R.id.button1:		// continue
                                tuneVod(resuming, (int) resuming.getTimeOffset());
                                break;
                            case R.id.button2:		// start over
                                tuneVod(resuming, 0);
                                break;
                            case R.id.button3:		// delete
                                deleteOffset(resuming);
                                break;
                        }
                        dialog.dismiss();
                    }
                };
            } else {

                // Fallback for any other level, or for LEVEL3 without a watchable product: the
                // only action left is deleting the entry.
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_MESSAGE, getString(R.string.cannotWatchContent));
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_1, getString(R.string.delete));
                arguments.putString(com.belretra.viettelottcommons.dialog.MessageDialog.PARAM_BUTTON_2, getString(R.string.cancel));

                onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button1:
                                deleteOffset(resuming);
                                break;
                            case R.id.button2:
                                break;
                        }
                        dialog.dismiss();
                    }
                };
            }
        }

        // Arguments are set before show so the dialog has them when it is created; the single
        // listener receives every button click.
        dialog.setArguments(arguments);
        dialog.setOnClickListener(onClick);
        dialog.show(getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * Flags the vod as started from this list before handing it over. Here the host must be a
     * NavigationActivity, not just a BaseActivity.
     */
    private void tuneVod(Vod vod, int offset) {
        vod.setFromResumingFragment(true);
        ((NavigationActivity) getActivity()).tuneVod(vod, offset);
    }

    /**
     * True when a flagged program is watched below LEVEL3, when the available single product is
     * free, or when package products exist and the package is free.
     */
    private boolean loginUserCanWatch(Vod vod) {

        return (vod.isFlagProgram() && (AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL3))
                || ((vod.getAvailableSingleProduct() != null && vod.getAvailableSingleProduct().isFree()))
                || (vod.getPackageProducts() != null && vod.isPackageProductFree());
    }

    /**
     * Deletes the server-side resume point by program id and removes the matching row locally only
     * after success. Failures leave the row in place and show an alert.
     */
    private void deleteOffset(final Vod resuming) {
        baseActivity.showProgress();
        UserDataLoader.getInstance().deleteResumeList(resuming.getProgram().getId(), new WindmillCallback() {
            @Override
            public void onSuccess(Object resp) {
                baseActivity.hideProgress();
                updateListAfterRemove(resuming.getProgram().getId());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                baseActivity.hideProgress();
                MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                baseActivity.hideProgress();
                MainApp.showAlertDialog(getActivity(), getChildFragmentManager(), error);
            }
        });
    }

    /**
     * Returns without changes when the response or its data is null. Otherwise hands the page and
     * the server total to the adapter, and shows the empty message when the page is empty.
     */
    private void updateList(ProgramList programs) {
        if (programs == null) {
            return;
        }

        ArrayList<Vod> list = programs.getData();
        if (list == null) {
            return;
        }
        if (list != null) {
            mAdapter.setListVod(list, programs.getTotal());
            if (list.size() == 0) {
                emptyText.setText(getString(R.string.empty_message_resume_list));
            }
        } else {
            emptyText.setText(getString(R.string.empty_message_resume_list));
        }
    }


    /**
     * Linear search by program id that ignores case; only the first match is removed. Example:
     * with rows for ids a, B and c, deleting b removes the second row.
     */
    private void updateListAfterRemove(String vodId) {
        int cnt = mAdapter.getItemCount();
        for (int i = 0; i < cnt; i++) {
            if (mAdapter.getItem(i).getProgram().getId().equalsIgnoreCase(vodId)) {
                mAdapter.remove(i);
                break;
            }
        }
    }


    /**
     * Total from the most recent first-page or reload response, written in onSuccess.
     */
    private int totalSize = 0;
    private boolean readMore = false;

    /**
     * Uses the message inside the ApiError as the shown text, so neither the error nor its inner
     * error may be null.
     */
    private String setErrorText(ApiError error) {
        String errorMsg = error.getError().getMessage();
        return errorMsg;
    }


}
