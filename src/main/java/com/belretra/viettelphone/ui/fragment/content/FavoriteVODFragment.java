/*
 * Shows the signed-in user's saved VOD items in a grid with a count against a cap of 40, and
 * offers a selection mode for deleting several at once. onViewCreated checks login, attaches the
 * adapter made in onAttach, and calls getMyContent. Its callback replaces mListMyProgram and
 * passes an array copy to FavoriteVodAdapter, so grid positions and list indexes match. The
 * fragment's modeDisplay and the adapter's own modeDisplay are kept in step only through
 * changeModeDisplay, which also swaps the edit, cancel and delete buttons and refreshes the
 * counters. Delete turns the selected positions into program ids and asks MyContentManager to
 * remove them; on success the list is reloaded, and that reload's callback leaves selection mode
 * and shows a toast with the deleted count.
 */
package com.belretra.viettelphone.ui.fragment.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import retrofit2.Call;

public class FavoriteVODFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String CLASS_NAME = FavoriteVODFragment.class.getName();
    private static final String TAG = "FavoriteVODFragment";
    private TextView errorText;
    private GridView mListVodView;
    private FavoriteVodAdapter favouriteAdapter;
    /**
     * Grid positions index into this list; each successful load replaces it as a whole.
     */
    private ArrayList<Vod> mListMyProgram = new ArrayList<>();
    private Button btn_edit;
    private Button btn_cancel;
    private Button btn_delete;
    private FontTextView primaryCount;
    private FontTextView secondaryCount;
    /**
     * vodCount and totalVod are the two numbers shown in the header, and updateTitle sets what
     * they mean for each mode.
     */
    private int vodCount;
    private int totalVod;

    /**
     * Used only as the header's denominator outside selection mode; nothing in this class stops
     * more items being added.
     */
    private static final int LIMIT_FAVOURITE_VOD = 40;
    private static final int MODE_SELECT_OFF = 0;
    private static final int MODE_SELECT_ON = 1;
    /**
     * The fragment's copy of the mode; the adapter keeps its own, and changeModeDisplay updates
     * both together.
     */
    private int modeDisplay = MODE_SELECT_OFF;
    private boolean mListShown;


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The adapter is created at attach time, so it already exists when onViewCreated attaches
        // it and when the load callbacks use it.
        favouriteAdapter = new FavoriteVodAdapter(activity.getLayoutInflater());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fav_vod, container, false);
        errorText = (TextView) rootView.findViewById(R.id.errorText);
        mListVodView = (GridView) rootView.findViewById(R.id.grid_vod);
        mListVodView.setOnItemClickListener(this);
        // AdapterView hides the grid when the adapter is empty and shows this empty view; the
        // TextView is never added to the layout, so nothing appears in its place and messages go
        // through errorText instead.
        mListVodView.setEmptyView(new TextView(inflater.getContext()));

        btn_edit = (Button) rootView.findViewById(R.id.edit_button);
        btn_cancel = (Button) rootView.findViewById(R.id.cancel_button);
        btn_delete = (Button) rootView.findViewById(R.id.delete_button);
        btn_edit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        primaryCount = (FontTextView) rootView.findViewById(R.id.primary_count);
        secondaryCount = (FontTextView) rootView.findViewById(R.id.secondary_count);
        return rootView;
    }

    /**
     * In selection mode this shows selected against loaded, e.g. 2 of 7; otherwise it shows loaded
     * against the cap, e.g. 7 of 40.
     */
    private void updateTitle() {
        if (modeDisplay == MODE_SELECT_ON) {
            vodCount = favouriteAdapter.getNumOfSelectedVod();
            totalVod = mListMyProgram.size();
        } else {
            vodCount = mListMyProgram.size();
            totalVod = LIMIT_FAVOURITE_VOD;
        }
        primaryCount.setText(vodCount + "");
        secondaryCount.setText(totalVod + "");
    }

    /**
     * Toggles between the two modes. Switching off clears the adapter's selection through
     * setModeDisplay, and the normal mode shows only the edit button.
     */
    private void changeModeDisplay() {
        if (modeDisplay == MODE_SELECT_ON) {
            modeDisplay = MODE_SELECT_OFF;
            if (favouriteAdapter != null) {
                favouriteAdapter.setModeDisplay(MODE_SELECT_OFF);
            }

            btn_edit.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
        } else {
            modeDisplay = MODE_SELECT_ON;
            if (favouriteAdapter != null) {
                favouriteAdapter.setModeDisplay(MODE_SELECT_ON);
            }
            btn_edit.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
        }
        updateTitle();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without login the method returns before the adapter is attached, so no load starts and
        // the grid stays without an adapter.
        if (!HandheldAuthorization.getInstance().isLogIn()) {
            showLoginPairingDialog(false);
            return;
        }

        mListVodView.setAdapter(favouriteAdapter);
        setListShown(false);
        ((BaseActivity) getActivity()).showProgress();
        getMyContent();
    }

    private void getMyContent() {
        // Callbacks can arrive after the fragment has been detached, so each one checks
        // getActivity first.
        UserDataLoader.getInstance().getMyContents(0, null, "newest", new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                // Without an activity, getString and the BaseActivity cast would fail.
                if (getActivity() == null) return;
                ProgramList programList = ((ProgramList) object);
                // The response data may be null. It is then taken as an empty list, so updateTitle
                // can count it.
                mListMyProgram = programList.getData() != null ? programList.getData() : new ArrayList<Vod>();
                // An empty list hides the grid and shows the no-items text instead.
                if (mListMyProgram == null || mListMyProgram.isEmpty()) {
                    mListVodView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getActivity().getString(R.string.noVodAdded));
                } else {
                    updateList(mListMyProgram);
                }
                // The mode is still on here after a delete, because deleteSelectedVod leaves
                // selection on while its request runs. The selected count goes into the message
                // before changeModeDisplay clears it.
                if (modeDisplay == MODE_SELECT_ON) {
                    {
                        String title = getString(R.string.vod_addtocart);
                        String message = favouriteAdapter.getNumOfSelectedVod() + " "
                                + getString(R.string.str_noti_delete);
                        MainApp.getToast(getActivity(), title, message, false).show();
                        changeModeDisplay();
                    }
                }
                // Runs after any mode change, so the counters reflect the new list in normal mode.
                updateTitle();
                ((BaseActivity) getActivity()).hideProgress();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null) return;
                String errorNet = getActivity().getResources().getString(
                        R.string.error_h1001);
                mListVodView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(errorNet);
                ((BaseActivity) getActivity()).hideProgress();
                updateTitle();
            }

            @Override
            public void onError(ApiError error) {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).hideProgress();
                mListVodView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);

                errorText.setText(getActivity().getString(R.string.noVodAdded));
                // In selection mode the data is also emptied, so the grid and counters show zero,
                // e.g. 0 of 40 after the mode switch.
                if (modeDisplay == MODE_SELECT_ON) {
                    {
                        String title = getString(R.string.vod_addtocart);
                        String message = favouriteAdapter.getNumOfSelectedVod() + " "
                                + getString(R.string.str_noti_delete);
                        MainApp.getToast(getActivity(), title, message, false).show();
                        changeModeDisplay();
                        if (mListMyProgram != null)
                            mListMyProgram.clear();
                        updateList(new ArrayList<Vod>());

                    }
                }
                updateTitle();
            }


        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (modeDisplay == MODE_SELECT_OFF) {
            // The position maps straight into mListMyProgram, because updateList copied that list
            // in the same order.
            mListener.onFragmentVodInteraction(mListMyProgram.get(position));
        } else {
            // Tapping in selection mode toggles the item's selection and updates the selected
            // count.
            favouriteAdapter.setSelectedPosition(position);
            updateTitle();
        }

    }


    private void setListShown(boolean shown) {
        if (mListShown == shown) return;
        mListShown = shown;
    }

    /**
     * The adapter takes an array, so the list is copied into one; a null list leaves the adapter
     * unchanged.
     */
    private void updateList(ArrayList<Vod> data) {
        setListShown(true);
        if (data != null) {
            Vod[] position = data.toArray(new Vod[data.size()]);
            favouriteAdapter.setList(position);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_button:
                changeModeDisplay();
                break;
            case R.id.cancel_button:
                changeModeDisplay();
                break;
            case R.id.delete_button:
                // Positions come in tap order, not sorted, and index into mListMyProgram as it was
                // last loaded.
                ArrayList<Integer> listSelectVod = favouriteAdapter.getListSelectedVodPosition();
                ArrayList<Vod> data = mListMyProgram;
                deleteSelectedVod(listSelectVod, data);
                break;
        }
    }

    private void showDeleteDialog() {

    }

    private void deleteSelectedVod(ArrayList<Integer> listSelectVod, ArrayList<Vod> streams) {
        // With nothing selected, no request is sent and selection mode is simply left.
        if (listSelectVod.size() == 0) {
            changeModeDisplay();
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < listSelectVod.size(); i++) {
            // Ids follow selection order, e.g. selecting items 4 then 1 gives the ids of items 4
            // and 1 in that order.
            ids.add(streams.get(listSelectVod.get(i)).getProgram().getId());
        }

        ((BaseActivity) getActivity()).showProgress();
        // On success the list is reloaded with the mode still on, so getMyContent leaves selection
        // mode and reports the count. On failure or error the mode is left at once, which drops
        // the selection and keeps the list as it was.
        MyContentManager.getInstance().deleteMycontents(ids, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
                changeModeDisplay();
            }

            @Override
            public void onSuccess(Object responseModel) {
                getMyContent();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                changeModeDisplay();
            }

        });

    }

    /**
     * Caches a grid cell's child views and its pending image target, and is stored as the cell's
     * tag for reuse.
     */
    private static class ViewHolder {
        LogoTarget logoTarget;
        ImageView logoView;
        ImageView iconLock = null;
        ImageView iconSelectOn;
        ImageView iconSelectOff;
        RelativeLayout vodLayout = null;
        View leftLine;
        View topLine;
    }

    public class FavoriteVodAdapter extends SimpleListAdapter<Vod> {

        /**
         * Holds selected grid positions as Integers, in the order they were tapped.
         */
        private ArrayList<Integer> listSelect = new ArrayList<>();
        private int modeDisplay = MODE_SELECT_OFF;

        private FavoriteVodAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        /**
         * Switching off clears the selection, so each new edit session starts empty; the redraw
         * updates the select icons.
         */
        public void setModeDisplay(int modeDisplay) {
            this.modeDisplay = modeDisplay;
            if (modeDisplay == MODE_SELECT_OFF) {
                listSelect.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * The index is found by a loop because listSelect.remove(position) with an int would
         * remove by index, not by value. For example, with [5, 2] selected, tapping 2 finds it at
         * index 1 and removes it.
         */
        public void setSelectedPosition(int position) {
            if (listSelect.contains(position)) {
                for (int i = 0; i < listSelect.size(); i++) {
                    if (listSelect.get(i) == position) {
                        listSelect.remove(i);
                        break;
                    }
                }

            } else {
                listSelect.add(position);
            }
            notifyDataSetChanged();
        }

        public ArrayList<Integer> getListSelectedVodPosition() {
            // Returns the live list, so callers see later changes; deleteSelectedVod reads it
            // before any mode change clears it.
            return listSelect;
        }

        public int getNumOfSelectedVod() {
            return listSelect.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused cells bring their holder through the tag, so lookups happen once per inflated
            // view.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_my_vod_layout, parent, false);
                holder = new ViewHolder();
                holder.logoView = (ImageView) convertView.findViewById(R.id.image);
                holder.leftLine = convertView.findViewById(R.id.left_line);
                holder.topLine = convertView.findViewById(R.id.top_line);
                holder.iconLock = (ImageView) convertView.findViewById(R.id.iconLock);
                holder.vodLayout = (RelativeLayout) convertView.findViewById(R.id.vod_logo_layout);
                holder.iconSelectOn = (ImageView) convertView.findViewById(R.id.imv_select_on);
                holder.iconSelectOff = (ImageView) convertView.findViewById(R.id.imv_select_off);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Vod vod = (Vod) getItem(position);
            if (vod != null) {
                holder.logoView.setVisibility(View.VISIBLE);
                Picasso picasso = Picasso.with(getLayoutInflater().getContext());
                // A reused cell may still have a request for its previous item, and cancelling it
                // stops that bitmap arriving late over the new poster. Keeping the target in the
                // holder also gives it a strong reference, since Picasso holds targets weakly.
                if (holder.logoTarget != null) {
                    picasso.cancelRequest(holder.logoTarget);
                }
                holder.logoTarget = new LogoTarget(holder, vod);
                String url = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster");
                picasso.load(url).placeholder(R.mipmap.bg_default_recom_vod).into(holder.logoTarget);

                // Normal mode hides both select icons; in selection mode each item shows the
                // filled or empty icon depending on listSelect.
                if (modeDisplay == MODE_SELECT_OFF) {
                    holder.iconSelectOn.setVisibility(View.GONE);
                    holder.iconSelectOff.setVisibility(View.GONE);
                } else {
                    holder.iconSelectOff.setVisibility(View.VISIBLE);
                }
                if (modeDisplay == MODE_SELECT_ON) {
                    if (listSelect.contains(position)) {
                        holder.iconSelectOn.setVisibility(View.VISIBLE);
                        holder.iconSelectOff.setVisibility(View.GONE);
                    } else {
                        holder.iconSelectOn.setVisibility(View.GONE);
                        holder.iconSelectOff.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // A missing item leaves a blank cell with its layout fully opaque.
                holder.vodLayout.setAlpha((float) 1);
                holder.iconLock.setVisibility(View.GONE);
                holder.logoView.setVisibility(View.INVISIBLE);
            }

            // Divider lines assume three items per row: the top line for positions 0 to 2 and the
            // left line for the first column, e.g. position 3 gets only a left line and position 4
            // gets neither.
            holder.topLine.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
            holder.leftLine.setVisibility(position % 3 == 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Puts the downloaded poster into the holder's image view; on failure the placeholder set in
     * onPrepareLoad stays.
     */
    private class LogoTarget implements Target {
        private final ViewHolder mHolder;
        private final Vod mVod;

        LogoTarget(ViewHolder holder, Vod vod) {
            mHolder = holder;
            mVod = vod;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mHolder.logoView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            mHolder.logoView.setImageDrawable(placeHolderDrawable);
        }
    }
}
