/*
 * Shows a vertical list of ad placement banners inside a home-screen RecyclerView row, one list
 * each for the top, middle or bottom slot. The constructor reads the slot's placements from
 * MyContentManager, sets an inner UsersAdapter on the ListView and then forces the ListView tall
 * enough for every row. Each row is two thirds of the configured poster height, and the height
 * calculation and the row layout use that same value so they stay in step. A row click goes to the
 * View.OnClickListener passed in, with the Placement stored as the clicked view's tag.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PromotionViewHolderCastis extends RecyclerView.ViewHolder {
    private View promotionView;

    private ListView listView;
    private ImageView imvBackground;
    private ImageView imvPro;
    private int height;
    private FontTextView txtDescription;
    private FontTextView txtSubDescription;
    private String bannerUrl;
    private View.OnClickListener callback;
    /**
     * Slot values for the constructor's type argument; any value other than TYPE_TOP or TYPE_MID
     * selects the bottom list.
     */
    public static final int TYPE_TOP = 1;
    public static final int TYPE_MID = 2;
    public static final int TYPE_BOT = 3;
    private OnItemClickListener listener;
    private Context context;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String typeAction, String value);
    }

    public PromotionViewHolderCastis(
            View itemView,
            LayoutInflater inflater,
            int type,
            View.OnClickListener callback) {
        super(itemView);
        // Integer division: a poster height of 300 gives rows of 200, and so does 301. This must
        // equal the row height set in getView, or the list is cut off or leaves a gap.
        height = WindmillConfiguration.posterHeight * 2 / 3;
        this.callback = callback;
        // This context is what the adapter uses for Picasso.
        context = inflater.getContext();
        listView = (ListView) itemView.findViewById(R.id.listPromotion);
        // listView has to be found before this call, since initCastisPromotion sets its adapter
        // and height.
        initCastisPromotion(type, inflater);
    }

    private void initCastisPromotion(int type, LayoutInflater mInflater) {
        ArrayList<Placement> list;
        if(type == TYPE_TOP)
            list = MyContentManager.getInstance().getListCastisPromotionHomeTOP();
        else if(type == TYPE_MID)
            list = MyContentManager.getInstance().getListCastisPromotionHomeMID();
        else
            list = MyContentManager.getInstance().getListCastisPromotionHomeBOT();

        // The placement list may be null; the adapter then reports zero rows and the list height
        // becomes zero.
        UsersAdapter adapter = new UsersAdapter(context, list ,mInflater);
        listView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Sizes the ListView to show all rows at once, because it does not scroll inside the outer
     * RecyclerView. The height is the row count times the row height, plus the dividers between
     * rows. For example, 3 rows of 200 px with 2 px dividers give 604 px. An empty list gives
     * a height of zero.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Rows are not measured; the fixed row height is added once per row, so this relies on
        // getView giving each row exactly that height.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            totalHeight += height;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * As a non-static inner class it reads the holder's context and callback fields directly; the
     * context passed to its constructor is not kept. It holds the same list object it was given.
     */
    public class UsersAdapter extends BaseAdapter {
        ArrayList<Placement> listPlacement = new ArrayList<>();

        private LayoutInflater mInflater;

        public UsersAdapter(Context context, ArrayList<Placement> listPlacement, LayoutInflater inflater) {
            this.listPlacement = listPlacement;
            this.mInflater = inflater;
        }

        @Override
        public int getCount() {
            return listPlacement == null ? 0 : listPlacement.size();
        }

        @Override
        public Object getItem(int position) {
            // Null comes back only for a null or empty list; other out-of-range positions throw
            // from ArrayList.get.
            return (listPlacement == null || listPlacement.size() == 0) ? null : listPlacement.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            Placement placement = listPlacement.get(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                //inflate layout
                convertView = mInflater.inflate(R.layout.promotion_banner_item, null, false);
            }
            // Inflating with a null parent discards the layout root's size parameters, so the row
            // height is set here to match the one used by setListViewHeightBasedOnChildren.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    WindmillConfiguration.posterHeight * 2 / 3);
            convertView.setLayoutParams(params);
            // Lookup view for data population
            ImageView imvBackground = (ImageView) convertView.findViewById(R.id.imvBackground);
            ImageView imvPro = (ImageView) convertView.findViewById(R.id.imvPro);
            FontTextView txtDescription = (FontTextView) convertView.findViewById(R.id.txtDescription);
            // A placement without a description shows a full banner from its ad content URL; one
            // with a description hides the banner and shows the promo image and description views.
            // Visibility is set in both branches because rows are recycled through convertView.
            if (placement.getDescription() == null) {
                imvBackground.setVisibility(View.VISIBLE);
                imvPro.setVisibility(View.GONE);
                txtDescription.setVisibility(View.GONE);

                Picasso picasso = Picasso.with(context);
                String bannerUrl = placement.getAdContentUrl();

                if (null != bannerUrl)
                    picasso.load(bannerUrl).placeholder(R.drawable.promotion_default).into(imvBackground);
            } else {
                imvBackground.setVisibility(View.GONE);
                imvPro.setVisibility(View.VISIBLE);
                txtDescription.setVisibility(View.VISIBLE);
            }
            // The tag tells the shared click listener which placement was tapped; the listener is
            // set again on every bind, replacing any earlier one on a recycled row.
            convertView.setTag(placement);
            convertView.setOnClickListener(callback);
            return convertView;
        }
    }
}
