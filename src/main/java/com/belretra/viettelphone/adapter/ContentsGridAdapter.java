/*
 * Backs a grid of posters built from a mixed list that can hold Vod, Category and TrendingItem
 * objects, choosing the poster source and ribbon by each item's runtime type. setSrc, addData and
 * clearData change the shared list and then call notifyDataSetChanged so the grid redraws. getView
 * inflates or recycles a row, cancels any Picasso load still pending on it, and starts a new load
 * for the current item. Each ViewHolder owns its PosterTarget, so a finished image lands only in
 * the ImageView of the row that asked for it.
 */
package com.belretra.viettelphone.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class ContentsGridAdapter extends BaseAdapter {

    /**
     * Picasso target that writes the loaded bitmap into its holder's poster and falls back to the
     * default poster on failure. It is bound to the holder rather than to a position, so getView
     * must cancel it before the row is reused for another item.
     */
    private class PosterTarget implements Target {
        private final ViewHolder mHolder;

        PosterTarget(ViewHolder holder) {
            this.mHolder = holder;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            mHolder.poster.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            mHolder.poster.setImageResource(R.drawable.sample_home_poster_default);
        }

        /**
         * Resetting to the default poster when a load starts keeps a recycled row from showing the
         * previous item's image while the new one downloads.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            mHolder.poster.setImageResource(R.drawable.sample_home_poster_default);
        }
    }

    private class ViewHolder {
        private ImageView poster = null;
        /**
         * The target of the latest request for this row, kept so the next getView on the same
         * recycled view can cancel it; it stays null until the row's first load.
         */
        private PosterTarget target = null;
        private ImageView ribbon = null;
    }

    private LayoutInflater mInflater = null;

    private ArrayList<Object> mData = null;

    public ContentsGridAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    /**
     * A null src leaves the data unchanged. When reset is true, src is appended to the current
     * list, creating it if needed; when false, the adapter keeps the caller's list object itself,
     * so later changes the caller makes to it are seen by the grid. Either way, every Vod and
     * Category in the resulting list then gets the given menu path.
     */
    public void setSrc(ArrayList src, boolean reset, String path) {
        if (src == null) {
            return;
        }

        if (reset == true) {
            if (mData == null) {
                mData = new ArrayList();
            }
            mData.addAll(src);
        } else {
            mData = src;
        }

        // This walks the whole list, so items that were already present also have their menu path
        // overwritten with the new path.
        for (Object obj : mData) {
            if (obj instanceof Vod) {
                ((Vod)obj).setMenuPath(path);
            } else if (obj instanceof Category) {
                ((Category)obj).setMenuPath(path);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Appends without setting any menu path; data must not be null, since ArrayList.addAll throws
     * on a null collection.
     */
    public void addData(ArrayList data) {

        if (mData == null) {
            mData = new ArrayList<Object>();
        }

        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    public int countCategory() {

        if (mData == null) {
            return 0;
        }

        int count = 0;
        for (Object data : mData) {
            if (data instanceof Category) {
                count++;
            }
        }

        return count;
    }

    public int countVod() {

        if (mData == null) {
            return 0;
        }

        int count = 0;
        for (Object data : mData) {
            if (data instanceof Vod) {
                count++;
            }
        }

        return count;
    }
    /**
     * Counts items of every type, so it always equals getCount.
     */
    public int countVodTab() {
        if (mData==null){
            return 0;
        }

        return mData.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

        if (mData == null) {
            return null;
        }

        // Only the upper bound is checked: a position at or past the end gives null, while a
        // negative position would still make ArrayList.get throw.
        if (position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }

    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_vod_list, parent, false);

            holder = new ViewHolder();
            holder.poster = (ImageView)view.findViewById(R.id.poster);
            holder.ribbon = (ImageView)view.findViewById(R.id.ribbon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // A recycled row may still have a load in flight for its old item. Both the ImageView and
        // the target are cancelled because the TrendingItem branch loads straight into the
        // ImageView while the other branches load through the target.
        Picasso picasso = Picasso.with(mInflater.getContext());
        if (holder.target != null) {
            picasso.cancelRequest(holder.poster);
            picasso.cancelRequest(holder.target);
        }

        Object obj = getItem(position);
        if (obj != null) {
            if (obj instanceof Vod) {
                Vod src = (Vod)obj;
                // A Vod without a program shows the default poster and no ribbon.
                if (src.getProgram() != null) {
                    holder.target = new PosterTarget(holder);
                    picasso.load(PictureAPI.getInstance().getPictureUrl(src.getProgram().getId()))
                            .placeholder(R.drawable.sample_home_poster_default).into(holder.target);
                    holder.ribbon.setVisibility(View.VISIBLE);
                    // The program type is used as the image level, so the ribbon drawable shows
                    // the level that matches that type.
                    holder.ribbon.setImageLevel(src.getProgram().getType());
                } else {
                    holder.poster.setImageResource(R.drawable.sample_home_poster_default);
                    holder.ribbon.setVisibility(View.GONE);
                }
            } else if (obj instanceof Category) {
                Category src = (Category)obj;
                holder.target = new PosterTarget(holder);
                picasso.load(src.getCategoryPosterUrl())
                        .placeholder(R.drawable.sample_home_poster_default).into(holder.target);
                holder.ribbon.setVisibility(View.GONE);
            } else if(obj instanceof TrendingItem) {
                // For trending items the banner is loaded straight into the ImageView rather than
                // the holder's target, and the ribbon is hidden.
                String strCateID = ((TrendingItem)obj).getBasisInfo().getITEM_VALUE();
                holder.target = new PosterTarget(holder);
                picasso.load(PictureAPI.getInstance().getBanner(strCateID))
                        .placeholder(R.drawable.sample_home_poster_default).into(holder.poster);
                holder.ribbon.setVisibility(View.GONE);
            }
        }
        return view;
    }

}
