/*
 * Shows the catch-up channels as a grid of channel tiles and passes a tapped channel to the
 * fragment's listener. Once the view exists it asks ChannelManager for the catch-up channels. On
 * success it copies the returned list into an array for ChannelAdapter, which fills in each tile's
 * number and loads its logo through Picasso. Each tile's ViewHolder keeps its current LogoTarget,
 * so a recycled tile cancels the old load before starting a new one. The target switches the tile
 * between the logo and the channel name depending on how the load goes.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.widget.GridViewWithHeaderAndFooter;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class CatchUpFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = CatchUpFragment.class.getSimpleName();
    public static final String CLASS_NAME = "com.belretra.viettelphone.ui.fragment.channel.CatchUpFragment";
    public static final int CATCHUP_AVAILABLE_BEFORE = 7200000;

    private GridViewWithHeaderAndFooter mListView;
    private View mProgressView;
    private ChannelAdapter mAdapter;
    private boolean mListShown;


    public CatchUpFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is built here from the activity's inflater so that it already exists when
        // onViewCreated attaches it to the grid.
        mAdapter = new ChannelAdapter(activity.getLayoutInflater());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_catchup, container, false);
        mProgressView = v.findViewById(R.id.progress);
        mListView = (GridViewWithHeaderAndFooter)v.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        // The empty view must stay a TextView, because onError casts it back to TextView to show
        // the error message.
        mListView.setEmptyView(new TextView(inflater.getContext()));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setAdapter(mAdapter);

        // mListShown starts false, so on the first view this call returns at once and nothing
        // animates. It only switches back to the progress view if a previous load already showed
        // the list.
        setListShown(false);
        ChannelManager.getInstance().getCatchUpChannels(new ChannelManager.OnChannelCallback() {
            @Override
            public void needLoading(boolean show) {
                showProgress();
            }

            @Override
            public void onSuccess(ArrayList<ChannelProduct> channels) {
                // Only the success path checks for a detached fragment, so a late reply never
                // reaches updateList when there is no activity.
                if (getActivity() == null) return;
                hideProgress();
                updateList(channels);
            }

            @Override
            public void onFail(int code) {
                // A failure code only hides the progress; setListShown is not called, so the grid
                // keeps its hidden state and no message is set.
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                hideProgress();
                TextView emptyView = (TextView)mListView.getEmptyView();
                // The text shown comes from error.getError().getMessage() and appears only while
                // the adapter has no items.
                emptyView.setText(error.getError().getMessage());
            }
        });
    }




    /**
     * The grid is made visible even when the list is null. A null result therefore leaves whatever
     * array the adapter held before.
     */
    private void updateList(ArrayList<ChannelProduct> list) {
        setListShown(true);
        if (list != null) {
            ChannelProduct[] channels = list.toArray(new ChannelProduct[list.size()]);
            mAdapter.setList(channels);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setListShown(boolean shown) {
        // Returning early when the state is unchanged keeps the fade animations from replaying on
        // repeated calls.
        if (mListShown == shown) return;

        mListShown = shown;
        if (shown) {
            mProgressView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
            mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_in));
            mProgressView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_in));
            mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
            mProgressView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem can return null, and getView also handles null items, so a tap on such a
        // position is ignored.
        final ChannelProduct channel = mAdapter.getItem(position);
        if (channel == null) return;
        mListener.onFragmentCatchUpInteraction(channel);
    }


    public class ChannelAdapter extends SimpleListAdapter<ChannelProduct> {
        public ChannelAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its views are cached in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_channel_grid, parent, false);
                holder = new ViewHolder();
                holder.numberView = (TextView) convertView.findViewById(R.id.channel_number);
                holder.logoView = (ImageView) convertView.findViewById(R.id.channel_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.channel_name);
                holder.leftLine = convertView.findViewById(R.id.left_line);
                holder.topLine = convertView.findViewById(R.id.top_line);
                holder.channelLayout = (LinearLayout) convertView.findViewById(R.id.channelLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChannelProduct channel = getItem(position);
            // A null channel blanks the tile: number cleared, logo hidden, alpha reset to fully
            // opaque.
            if (channel != null) {
                holder.numberView.setText(channel.getChannelNumber());
                holder.numberView.setVisibility(View.VISIBLE);
                holder.logoView.setVisibility(View.VISIBLE);

                Picasso picasso = Picasso.with(getLayoutInflater().getContext());
                // The pending load for the tile's previous channel is cancelled first, so a late
                // bitmap cannot land on a recycled tile. The holder's field is what makes that
                // cancel possible on the next bind.
                if (holder.logoTarget != null) picasso.cancelRequest(holder.logoTarget);
                holder.logoTarget = new LogoTarget(holder, channel);
                // The logo URL is built from the channel's id, and the placeholder is passed to
                // onPrepareLoad while the load runs.
                picasso.load(PictureAPI.getInstance().getPictureUrl(channel.getChannel().getId()))
                        .placeholder(R.drawable.icon_fxpoint)
                        .into(holder.logoTarget);


            } else {
                holder.channelLayout.setAlpha(1.0f);
                holder.numberView.setText("");
                holder.logoView.setVisibility(View.INVISIBLE);

            }
            // The lines assume three tiles per row: the top line shows for positions 0 to 2 and
            // the left line for positions 0, 3, 6 and so on. For example, position 3 gets only a
            // left line and position 4 gets neither.
            holder.topLine.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
            holder.leftLine.setVisibility(position % 3 == 0 ? View.VISIBLE : View.GONE);


            return convertView;
        }
    }


    /**
     * Cached child views of one grid tile, plus the LogoTarget of its current logo load.
     */
    private static class ViewHolder {
        TextView numberView;
        ImageView logoView;
        TextView nameView;
        LogoTarget logoTarget;
        View leftLine;
        View topLine;
        LinearLayout channelLayout = null;
    }

    /**
     * Before a load and on failure, the target shows the channel name in
     * WindmillConfiguration.LANGUAGE and hides the logo. On success it shows the bitmap and hides
     * the name. Because the logo view is hidden while loading, the placeholder drawable is not
     * drawn by this target.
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
            mHolder.logoView.setImageBitmap(bitmap);
            mHolder.logoView.setVisibility(View.VISIBLE);
            mHolder.nameView.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            mHolder.nameView.setText(mChannel.getChannel().getName(WindmillConfiguration.LANGUAGE));
            mHolder.nameView.setVisibility(View.VISIBLE);
            mHolder.logoView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            mHolder.nameView.setText(mChannel.getChannel().getName(WindmillConfiguration.LANGUAGE));
            mHolder.nameView.setVisibility(View.VISIBLE);
            mHolder.logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for a LEVEL2 user on an encrypted channel while
     * NavigationActivity.isNotUseLock is false; every other case returns false.
     */
    private boolean isLocked(ChannelProduct channel) {
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
            //Chi check khoa khi ma co kenh khoa
            if (channel.isEncryption()) {
                // Locked unless channel locking is turned off
                return !NavigationActivity.isNotUseLock;
            }

        }
        return false;
    }

}
