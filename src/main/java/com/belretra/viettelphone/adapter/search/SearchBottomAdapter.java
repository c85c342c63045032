/*
 * Shows search suggestions in a RecyclerView, each row's leading characters tinted up to the
 * length of the current query, and reports taps to an OnItemClickListener. setList swaps in a new
 * suggestion array and query together and refreshes the list. Each bind attaches a click handler
 * that puts the row's text in the clicked view's tag before calling the listener, so the listener
 * reads the chosen suggestion from view.getTag().
 */
package com.belretra.viettelphone.adapter.search;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretra.viettelphone.R;

@SuppressWarnings("WeakerAccess")
public class SearchBottomAdapter extends RecyclerView.Adapter {

    public static final int SEARCH = 101;
    private String query;

    private OnItemClickListener listener;

    /**
     * Null until setList is first called, which getItemCount treats as an empty list.
     */
    private String[] suggestionStrings;

    public SearchBottomAdapter(final OnItemClickListener l) {
        this.listener = l;

    }

    /**
     * Query and array are replaced together so the tint always matches the array shown; the array
     * is kept as given.
     */
    public void setList(String[] sug, String query) {
        this.query = query;
        this.suggestionStrings = sug;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_search_bottom, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        final ViewHolder holder = (ViewHolder) h;
        // The position stays within the array because getItemCount returns its length.
        final String item = suggestionStrings[position];
        holder.tv_adapter_search_keyword.setText(item);

        //nhận các chữ cho search query
        String queryRevice = query;

        // Tinting runs after setText because it reads that text back and replaces it with a
        // spanned copy of the same string.
        initSearchQuery(holder.tv_adapter_search_keyword, queryRevice);

        // The text handed to the click handler is read back from the TextView, which holds the
        // same characters as item.
        holder.bind(holder.tv_adapter_search_keyword.getText().toString(), listener);
    }

    @Override
    public int getItemCount() {
        if (suggestionStrings == null) return 0;
        return suggestionStrings.length;
    }

    /**
     * This colors characters 0 to the query length, without checking that they match the query.
     * For example, query "ab" on "abc" colors "ab". If the query is longer than the item text, the
     * whole text is colored. An empty query adds a zero-length span.
     */
    private void initSearchQuery(TextView titleName, final String query) {
        if (query == null) return;
        String keyworkTemp = titleName.getText().toString();
        int length = Math.min(query.length(), keyworkTemp.length());
        int red = 0,
                blue = 196,
                green = 191;
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(red, blue, green));

        Spannable spannable = new SpannableString(keyworkTemp);
        spannable.setSpan(fcs, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleName.setText(spannable);
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_adapter_search_keyword;
        private View view;


        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_adapter_search_keyword = (TextView) itemView.findViewById(R.id.txt_suggest);
        }

        /**
         * Called on every bind because holders are recycled; the new click handler replaces the
         * one set for the row's earlier suggestion.
         */
        private void bind(final String text, final OnItemClickListener listener) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set just before the callback so the listener receives the
                    // suggestion through the view.
                    v.setTag(text);
                    listener.onItemClick(v);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
