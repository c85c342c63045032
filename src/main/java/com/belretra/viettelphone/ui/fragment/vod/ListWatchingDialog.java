/*
 * Shows a full-screen dialog with a horizontal list of VODs from MyContentManager's watching list,
 * and the VOD that is playing now is highlighted. A tapped item is first checked through
 * NavigationActivity.checkVod. If it can be watched and any of its product locations is encrypted,
 * the encryption popup appears instead. Otherwise the item goes to OnClickPlaylistItem, is stored
 * as the current play VOD, and the dialog closes. On dismissal the host is told through
 * GlobalActivity.onDismisDialog when the host is a GlobalActivity.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListWatchingDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Matches this class's fully qualified name.
     */
    public static final String CLASS_NAME = "com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog";
    private static final String TAG = "ListWatchingDialog";
    private RecyclerView recyclerView;
    /**
     * The largest number of title characters shown before convertScheduletitle cuts the title and
     * adds an ellipsis.
     */
    private static int LIMIT_LENGHT = 15;

    private ListWatchingAdapter watchingAdapter;
    /**
     * Must be set before an item can be watched, because onCanWatch calls it without a null check.
     */
    public OnClickPlaylistItem onClickPlaylistItem;
    NavigationActivity navigationActivity;

    public void setOnClickPlaylistItem(OnClickPlaylistItem onClickPlaylistItem) {
        this.onClickPlaylistItem = onClickPlaylistItem;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to be a NavigationActivity, which is used for checkVod and the
        // encryption popup.
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public void onStart() {
        // Stretches the dialog window to MATCH_PARENT in both directions once the dialog exists,
        // which turns it into a full-screen overlay.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog");
        // Has no title bar and ignores touches outside it. Its window background is the ARGB
        // colour 0x44000000, a black with partial alpha.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_list_watching_vods);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x44000000));
        View root = dialog.getWindow().getDecorView();
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        watchingAdapter = new ListWatchingAdapter();
        // The adapter and the click handler share this one list object, so a clicked position
        // indexes the same VOD that was bound.
        final ArrayList<Vod> listVod = MyContentManager.getInstance().getListWatching();
        watchingAdapter.setSrc(listVod);
        watchingAdapter.setItemClickListener(new ListWatchingAdapter.OnItemClickListenerList() {
            @Override
            public void onClick(int position) {
                // position is the value captured when the row was bound.
                final Vod vod = listVod.get(position);
                navigationActivity.checkVod(vod, new GlobalActivity.CheckProgram() {
                    @Override
                    public void onCanWatch() {
                        //check vod is incryption or not
                        if (checkEncryption(vod)) {
                            navigationActivity.showEncryptionPopUp();
                            return;
                        }
                        // The listener is notified first, then the VOD is stored as the current
                        // play VOD, and the dialog closes last.
                        onClickPlaylistItem.onClickItem(vod);
                        MyContentManager.getInstance().setCurrentPlayVod(vod);
                        dismiss();
                    }

                    @Override
                    public void onLoadComplete(GlobalActivity.CheckResult result) {

                    }
                });

            }
        });
        recyclerView.setAdapter(watchingAdapter);

        ImageView mClose = (ImageView) root.findViewById(R.id.btnClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView mDetail = (TextView) root.findViewById(R.id.title);
        // The item count comes first, followed by a fixed label.
        mDetail.setText(listVod.size() + "  nội dung");
        return dialog;
    }

    /**
     * Check Program is incryption or not
     */
    private boolean checkEncryption(Vod vod) {
        // Returns true at the first location flagged as encrypted in any product. Products with
        // null locations are skipped, and false is returned when no flag is found.
        boolean isEncryption = false;
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) {
                continue;
            }
            for (Location location : locations) {
                if (location.isEncryption()) {
                    return true;
                }
            }
        }
        return isEncryption;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Tells the host about the dismissal only when it is a GlobalActivity.
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof GlobalActivity) {
            GlobalActivity globalActivity = (GlobalActivity) activity;
            globalActivity.onDismisDialog();
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * setSrc stores the list and takes a snapshot of the current play VOD. Binding highlights the
     * row whose id matches that snapshot.
     */
    public static class ListWatchingAdapter extends RecyclerView.Adapter<HolderItem> {
        private Context context;

        private ArrayList<Vod> list;
        public OnItemClickListenerList itemClickListener;
        private Vod currentVod;

        public ListWatchingAdapter() {
        }

        public interface OnItemClickListenerList {
            void onClick(int position);
        }

        public void setItemClickListener(OnItemClickListenerList itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setSrc(ArrayList<Vod> list) {
            this.list = list;
            // The current VOD is read only here, so a later setCurrentPlayVod shows in the list
            // only after setSrc is called again.
            currentVod = MyContentManager.getInstance().getCurrentPlayVod();
            notifyDataSetChanged();
        }

        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stored for the Picasso call in onBindViewHolder.
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.item_list_watching, parent, false);
            HolderItem item = new HolderItem(root);
            return item;
        }

        @Override
        public void onBindViewHolder(HolderItem holder, final int position) {
            Vod vodDetail = list.get(position);
            holder.txt_title.setText(convertScheduletitle(list.get(position).getProgram().getTitle(WindmillConfiguration.LANGUAGE)));
            // The ids are compared ignoring case. A match shows top, bottom and watchnow and gives
            // a 0xff00ffde title at size 12. Any other row hides them with INVISIBLE, which keeps
            // their space, and gets a 0x99ffffff title at size 10.
            if (currentVod.getId().equalsIgnoreCase(vodDetail.getId())) {
                holder.top.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.VISIBLE);
                holder.watchnow.setVisibility(View.VISIBLE);
                holder.txt_title.setTextColor(0xff00ffde);
                holder.txt_title.setTextSize(12);
            } else {
                holder.top.setVisibility(View.INVISIBLE);
                holder.bottom.setVisibility(View.INVISIBLE);
                holder.watchnow.setVisibility(View.INVISIBLE);
                holder.txt_title.setTextColor(0x99ffffff);
                holder.txt_title.setTextSize(10);
            }
            // The poster URL is built from the program id with the "poster" kind. The placeholder
            // shows until Picasso has loaded it.
            String posterUrl = DetailUtil.getPosterUrl(vodDetail.getProgram().getId(), "poster");
            Picasso.with(context)
                    .load(posterUrl)
                    .placeholder(R.mipmap.bg_default_recom_vod)
                    .into(holder.icon_poster);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, and the dialog's handler uses it
                    // to index listVod.
                    itemClickListener.onClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A list that setSrc never set counts as empty.
            return list != null ? list.size() : 0;
        }

        /**
         * A 20-character title comes back as its first 15 characters plus "...", so 18 characters.
         * A title of exactly 15 characters is returned unchanged.
         */
        private String convertScheduletitle(String title) {
            if (title.length() > LIMIT_LENGHT) {
                return title.substring(0, LIMIT_LENGHT) + "...";
            }
            return title;
        }
    }

    /**
     * Caches the poster, title, "watch now" label and the top and bottom markers that
     * onBindViewHolder switches between the two highlight states.
     */
    static class HolderItem extends RecyclerView.ViewHolder {
        ImageView icon_poster;
        FontTextView txt_title, watchnow;
        ImageView top, bottom;

        private HolderItem(View itemView) {
            super(itemView);
            txt_title = (FontTextView) itemView.findViewById(R.id.title);
            watchnow = (FontTextView) itemView.findViewById(R.id.watchnow);

            icon_poster = (ImageView) itemView.findViewById(R.id.imvPoster);
            top = (ImageView) itemView.findViewById(R.id.top);
            bottom = (ImageView) itemView.findViewById(R.id.bottom);
        }
    }


    /**
     * Receives the VOD the user chose, once it can be watched and is not encrypted.
     */
    public interface OnClickPlaylistItem {
        void onClickItem(Vod vodPlaylistObject);

    }

}
