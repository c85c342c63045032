/*
 * Fills a list adapter with search strings, shown either as recent searches or as ranked top
 * keywords, and passes a tapped string to an OnItemClickListener. getView reuses row views through
 * a ViewHolder kept in each view's tag. It tints each row's leading characters up to the length of
 * the query field from the base adapter, and in keyword mode shows a rank image on the first rows.
 * The display mode is set separately with setModeAdpaterType.
 */
package com.belretra.viettelphone.adapter.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelphone.R;

@SuppressWarnings("WeakerAccess")
public class SearchRecentAdapter extends SimpleListAdapter<String> {

    public static final int MODE_RECENT = 0;
    public static final int MODE_KEY_WORD = 1;

    /**
     * Layout resource inflated for new rows; it must contain the keyword TextView and ranking
     * ImageView ids looked up in getView.
     */
    private int nResource;
    private OnItemClickListener listener;
    /**
     * Holds the holder of whichever row getView handled last; it is overwritten on every call, so
     * it only has meaning inside getView.
     */
    private ViewHolder mViewHolder;
    /**
     * 0 matches MODE_RECENT and 1 MODE_KEY_WORD; getView checks for 1 only, so any other value
     * hides the rank image.
     */
    private int modeDisplay = 0;
    /**
     * Rank images for rows 0 to 4 in keyword mode, indexed directly by position.
     */
    private int[] resId = new int[]{
            R.drawable.img_top1,
            R.drawable.img_top2,
            R.drawable.img_top3,
            R.drawable.img_top4,
            R.drawable.img_top5
    };

    public SearchRecentAdapter(LayoutInflater inflater, final int resName, final OnItemClickListener l) {
        super(inflater);
        this.nResource = resName;
        this.listener = l;
    }

    /**
     * Only stores the mode; rows already on screen change the next time getView runs for them.
     */
    public void setModeAdpaterType(int type) {
        modeDisplay = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new row is inflated and its views looked up once; a recycled row gets its holder back
        // from its tag.
        if (convertView == null) {
            view = getLayoutInflater().inflate(nResource, parent, false);
            mViewHolder = new ViewHolder();

            mViewHolder.tv_adapter_search_keyword = (TextView) view.findViewById(R.id.tv_adapter_search_keyword);
            mViewHolder.tv_adpater_search_ranking = (ImageView) view.findViewById(R.id.tv_adapter_search_ranking);
            mViewHolder.view = view;
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final String item = getItem(position);
        //nhận các chữ cho search query
        String queryRevice = query;

        // Keyword mode indexes resId by position, so only the first five rows show a rank image.
        if (modeDisplay == 1 && position < resId.length) {
            // Visibility is set on both branches because a recycled row may still carry the image
            // state left by an earlier position.
            mViewHolder.tv_adpater_search_ranking.setVisibility(View.VISIBLE);
            mViewHolder.tv_adpater_search_ranking.findViewById(0);
            mViewHolder.tv_adpater_search_ranking.setImageResource(resId[position]);
        } else mViewHolder.tv_adpater_search_ranking.setVisibility(View.GONE);
        mViewHolder.tv_adapter_search_keyword.setText(item);


        initSearchQuery(mViewHolder.tv_adapter_search_keyword, queryRevice);

        // Binding on every call replaces the click handler a recycled row had for its earlier
        // string.
        mViewHolder.bind(mViewHolder.tv_adapter_search_keyword.getText().toString(), listener);

        return view;
    }

    /**
     * The first query-length characters get a yellow color; a query longer than the item colors
     * the whole item.
     */
    private void initSearchQuery(TextView titleName, final String query) {
        if (query == null) return;
        String keyworkTemp = titleName.getText().toString();
        int length = Math.min(query.length(), keyworkTemp.length());
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(255, 204, 5));

        Spannable spannable = new SpannableString(keyworkTemp);
        spannable.setSpan(fcs, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleName.setText(spannable);
    }

    protected static final class ViewHolder {
        protected TextView tv_adapter_search_keyword;
        private ImageView tv_adpater_search_ranking;
        private View view;


        private void bind(final String text, final OnItemClickListener listener) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the row's text directly, not through the view tag.
                    listener.onItemClick(text);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String query);
    }
}
