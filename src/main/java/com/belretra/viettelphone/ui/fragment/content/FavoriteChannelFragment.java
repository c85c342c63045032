/*
 * Shows a grid of the user's favourite channels. Once the view exists, and only for a logged-in
 * user, it fetches the user's channel records through UserDataLoader. Only after those arrive does
 * it fetch the channel catalogue through ChannelManager. It then matches each record id to a
 * catalogue ChannelProduct through a HashMap keyed by channel id, and passes the ordered result to
 * FavoriteChannelAdapter. The adapter fills each cell and loads the logo through Picasso into a
 * LogoTarget, which switches the cell between the logo and the channel name. onAttach must run
 * before onViewCreated, because it creates the adapter and the collections that the loading path
 * uses.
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.response.UserDataListRes;
import com.belretra.viettelottcommons.resource.response.UserDataRes;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class FavoriteChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String CLASS_NAME = FavoriteChannelFragment.class.getName();

    private static final String TAG = FavoriteChannelFragment.class.getSimpleName();
    private GridView mListChannelView;

    /**
     * Holds the visibility state that setListShown last applied. Because it starts false, the
     * setListShown(false) call in onViewCreated returns at once and starts no animation.
     */
    private boolean mListShown;

    private View mProgressView;

    /**
     * Holds the favourites in the order of the user's records. Each catalogue load replaces it
     * with a new list rather than refilling it.
     */
    private ArrayList<ChannelProduct> mListChannelProduct;
    private FavoriteChannelAdapter favouriteAdapter;

    private ArrayList<UserDataRes> mListUserDataRes;
    /**
     * Maps channel id to catalogue entry. It is filled on every catalogue load and never cleared,
     * so entries from earlier loads stay in it.
     */
    private HashMap<String, ChannelProduct> hashMapChannelProduct;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fav_channel, container, false);

        mListChannelView = (GridView) v.findViewById(R.id.grid_channel);
        mListChannelView.setOnItemClickListener(this);
        mListChannelView.setEmptyView(new TextView(inflater.getContext()));
        mProgressView = v.findViewById(R.id.progress);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here rather than in onCreateView so the adapter and collections already exist
        // when onViewCreated attaches the adapter and starts loading.
        favouriteAdapter = new FavoriteChannelAdapter(activity.getLayoutInflater());
        mListChannelProduct = new ArrayList<>();
        hashMapChannelProduct = new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A logged-out user gets the login or pairing dialog instead; no adapter is set and no
        // request is made.
        if (!HandheldAuthorization.getInstance().isLogIn()) {
            showLoginPairingDialog(false);
            return;
        }

        mListChannelView.setAdapter(favouriteAdapter);
        setListShown(false);
        // The success result is cast to UserDataListRes, and its record list is passed to
        // loadChannel, so the catalogue is requested only after the favourites arrive. Failure and
        // error paths only call hideProgress, and the grid keeps whatever it showed.
        UserDataLoader.getInstance().getMyChannels(0, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                mListUserDataRes = ((UserDataListRes) obj).getData();
                loadChannel(mListUserDataRes);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgress();
            }

            @Override
            public void onError(ApiError apiError) {
                hideProgress();
            }
        });
    }

    /**
     * The records are captured as a final parameter so that the catalogue callback can pair them
     * with the channel list once it arrives.
     */
    private void loadChannel(final ArrayList<UserDataRes> listUserDataRes) {
        ChannelManager.getInstance().getChannels(new ChannelManager.OnChannelCallback() {
            // Calls showProgress whatever value needLoading carries.
            public void needLoading(boolean needLoading) {
                showProgress();
            }

            public void onSuccess(ArrayList<ChannelProduct> result) {
                mListChannelProduct.clear();
                // The list returned by initHashMapChannelProductAndId replaces the field, so the
                // adapter gets a new array of favourites in record order.
                mListChannelProduct = initHashMapChannelProductAndId(result,listUserDataRes);
                updateList(mListChannelProduct);
                hideProgress();
            }

            public void onFail(int stringRes) {
                hideProgress();
            }

            public void onError(ApiError apiError) {
                hideProgress();
            }
        });
    }
    /**
     * Indexes the catalogue by channel id, then looks up each record id in order. Example: a
     * catalogue of A (id "1"), B ("2") and C ("3") with records "3", "1" gives [C, A]. A record id
     * missing from the map adds null, and getView has a branch that draws a null item as a blank
     * cell.
     */
    private ArrayList<ChannelProduct> initHashMapChannelProductAndId(ArrayList<ChannelProduct> listChannelProduct,ArrayList<UserDataRes> listUserDataRes) {
        ArrayList<ChannelProduct> temp = new ArrayList<>();
        for (int i = 0; i < listChannelProduct.size(); i++) {
            hashMapChannelProduct.put(listChannelProduct.get(i).getChannel().getId(), listChannelProduct.get(i));
        }
        // Clears the field list, not temp, so the returned list is unaffected.
        mListChannelProduct.clear();
        for (int i = 0; i < listUserDataRes.size(); i++) {
            temp.add(hashMapChannelProduct.get(listUserDataRes.get(i).getId()) );
        }
        return temp;
    }
    /**
     * Does nothing when the requested state is already current. Otherwise it cross-fades the
     * progress view and the grid with the platform fade animations, then sets the final
     * visibility.
     */
    private void setListShown(boolean shown) {
        if (mListShown == shown) {
            return;
        } else {
            mListShown = shown;
        }

        if (shown) {
            mProgressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            mListChannelView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            mProgressView.setVisibility(View.GONE);
            mListChannelView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            mListChannelView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            mProgressView.setVisibility(View.VISIBLE);
            mListChannelView.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the grid even when the list is null. A null list leaves the adapter's items as they
     * were. The list is copied to an array because setList takes an array.
     */
    private void updateList(ArrayList<ChannelProduct> mChannelList) {
        setListShown(true);
        if (mChannelList != null) {
            ChannelProduct[] list = mChannelList.toArray(new ChannelProduct[mChannelList.size()]);
            favouriteAdapter.setList(list);
        }
    }

    /**
     * Locking applies only to LEVEL2 users, and only while NavigationActivity.isNotUseLock is
     * false. In that case the channel's encryption flag decides. Example: a LEVEL2 user, with the
     * lock in use, viewing an encrypted channel gets true, and getView dims that cell to 0.3 alpha
     * and shows the lock icon.
     */
    private boolean isLocked(ChannelProduct channelProduct) {
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) {
            if (NavigationActivity.isNotUseLock) return false;
            if (channelProduct.isEncryption()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Taps on a grid cell are received but cause no action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Caches the views looked up once per inflated cell. It also keeps the cell's current logo
     * target, so a recycled cell can cancel a load still pending for its previous channel.
     */
    private static class ViewHolder {
        TextView numberView;
        ImageView logoView;
        TextView nameView;
        View leftLine;
        View topLine;
        LogoTarget logoTarget;
        ImageView iconLock = null;
        LinearLayout channelLayout = null;
    }

    public class FavoriteChannelAdapter extends SimpleListAdapter<ChannelProduct> {

        private FavoriteChannelAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        /**
         * A recycled convertView reuses its stored ViewHolder; a new cell is inflated and its
         * views are looked up once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_channel_grid, parent, false);
                holder = new ViewHolder();

                holder.numberView = (TextView) convertView.findViewById(R.id.channel_number);
                holder.logoView = (ImageView) convertView.findViewById(R.id.channel_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.channel_name);
                holder.leftLine = convertView.findViewById(R.id.left_line);
                holder.topLine = convertView.findViewById(R.id.top_line);
                holder.iconLock = (ImageView) convertView.findViewById(R.id.iconLock);
                holder.channelLayout = (LinearLayout) convertView.findViewById(R.id.channelLayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChannelProduct channelProduct = getItem(position);
            if (channelProduct != null) {
                holder.numberView.setText(channelProduct.getChannelNumber());
                holder.numberView.setVisibility(View.VISIBLE);
                holder.logoView.setVisibility(View.VISIBLE);
                Picasso picasso = Picasso.with(getLayoutInflater().getContext());
                // Cancelling the old target stops a slow load for the channel this cell showed
                // before from overwriting the new channel's logo.
                if (holder.logoTarget != null) {
                    picasso.cancelRequest(holder.logoTarget);
                }
                // Picasso keeps only a weak reference to a Target, so storing it in the holder
                // keeps it alive until the load finishes.
                holder.logoTarget = new LogoTarget(holder, channelProduct);
                // The logo URL comes from PictureAPI by channel id. The placeholder triggers
                // onPrepareLoad, which shows the name until a bitmap arrives.
                picasso.load(PictureAPI.getInstance().getPictureUrl(channelProduct.getChannel().getId()))
                        .placeholder(R.drawable.icon_fxpoint).into(holder.logoTarget);

            /* check lock */
                if (isLocked(channelProduct)) {
                    holder.channelLayout.setAlpha(0.3f);
                    holder.iconLock.setVisibility(View.VISIBLE);
                } else {
                    holder.channelLayout.setAlpha(1f);
                    holder.iconLock.setVisibility(View.GONE);
                }
            } else {
                // Resets every field that the filled branch sets, so a recycled cell shows no data
                // from its previous channel.
                holder.channelLayout.setAlpha(1f);
                holder.iconLock.setVisibility(View.GONE);
                holder.numberView.setText("");
                if (holder.logoTarget != null) {
                    Picasso.with(getLayoutInflater().getContext()).cancelRequest(holder.logoTarget);
                    holder.logoTarget = null;
                }
                holder.nameView.setText("");
                holder.logoView.setVisibility(View.INVISIBLE);
            }

            // Positions 0 to 2 get a top line, and positions divisible by 3 (0, 3, 6, …) get a
            // left line. These match the first row and first column of a grid three cells wide.
            holder.topLine.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
            holder.leftLine.setVisibility(position % 3 == 0 ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }

    /**
     * Receives Picasso's callbacks for one cell and one channel. It shows either the logo bitmap
     * or the channel name, never both.
     */
    private class LogoTarget implements Target {
        private final ViewHolder mHolder;
        private final ChannelProduct mChannel;

        LogoTarget(ViewHolder holder, ChannelProduct channel) {
            mHolder = holder;
            mChannel = channel;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Once a bitmap arrives, the logo is shown in place of the name.
            mHolder.logoView.setImageBitmap(bitmap);
            mHolder.logoView.setVisibility(View.VISIBLE);
            mHolder.nameView.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // If the load fails, the cell shows the channel name in
            // WindmillConfiguration.LANGUAGE, so it still identifies the channel.
            mHolder.nameView.setText(mChannel.getChannel().getName(WindmillConfiguration.LANGUAGE));
            mHolder.nameView.setVisibility(View.VISIBLE);
            mHolder.logoView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // While the image is loading, the name is shown and the logo stays hidden.
            mHolder.nameView.setText(mChannel.getChannel().getName(WindmillConfiguration.LANGUAGE));
            mHolder.nameView.setVisibility(View.VISIBLE);
            mHolder.logoView.setVisibility(View.GONE);
        }
    }
}
