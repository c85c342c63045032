/*
 * Extends GridView so footer views sit below the grid items. setAdapter keeps the given adapter
 * and, once footers exist, hands GridView a FooterAdapter. That wrapper appends empty cells to
 * close the last item row, then adds one row per footer: a full-width holder in the first column
 * and empty cells after it. addFooterView rebuilds the wrapper when an adapter is already set. The
 * wrapper forwards change notices from the wrapped adapter to the grid.
 */
package com.belretra.viettelottcommons.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with footer views under the items, each as wide as the grid. Footers are added
 * before or after setAdapter. Item positions are those of the adapter given.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<View> mFooters = new ArrayList<>();
    private ListAdapter mAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With an adapter already set, a fresh wrapper is installed so the grid sees the new count.
     * Footer holders cached by the old wrapper are dropped.
     */
    public void addFooterView(View footer) {
        mFooters.add(footer);
        if (mAdapter != null) {
            super.setAdapter(new FooterAdapter(mAdapter));
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Without footers the adapter is passed through as is, and a null adapter is never
        // wrapped.
        super.setAdapter(adapter == null || mFooters.isEmpty() ? adapter : new FooterAdapter(adapter));
    }

    /**
     * Keeps the divisions and remainders below from ever using zero or a negative column count.
     */
    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /** Holds a footer at the grid's full inner width, overflowing its first-column cell. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Grid width minus the grid's padding and this holder's own padding, e.g. 1000 px with
            // 20 px grid padding on each side gives 960. Measuring exactly makes the footer wider
            // than its one-column cell.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * The items, then empty cells to the end of the last row, then for each footer one full-width
     * cell and empty cells for the rest of its row.
     */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter mItems;
        private final ArrayList<FullWidthLayout> mFooterCells = new ArrayList<>();

        /**
         * Passes changes of the wrapped adapter on to the grid, so counts and footer positions are
         * recomputed.
         */
        private final DataSetObserver mItemsObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
        private int mObserverCount;

        FooterAdapter(ListAdapter items) {
            mItems = items;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Listens to the wrapped adapter only while the grid has observers on the wrapper, so
            // a discarded wrapper stops listening once its last observer is removed.
            if (mObserverCount++ == 0) {
                mItems.registerDataSetObserver(mItemsObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--mObserverCount == 0) {
                mItems.unregisterDataSetObserver(mItemsObserver);
            }
        }

        private int fill() {
            int count = mItems.getCount();
            // For example, 7 items in 3 columns need (3 - 1) % 3 = 2 empty cells, while 6 items
            // need none.
            return (columns() - count % columns()) % columns();
        }

        private int footerStart() {
            return mItems.getCount() + fill();
        }

        @Override
        public int getCount() {
            // For example, 7 items, 3 columns and 2 footers give 9 + 2 * 3 = 15 cells.
            return footerStart() + mFooters.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < mItems.getCount() ? mItems.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mItems.getCount() ? mItems.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mItems.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Padding and footer cells are not clickable, so the grid must ask isEnabled for each
            // position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mItems.getCount() && mItems.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // The extra type is for empty cells. Footer holders use IGNORE so the grid never
            // recycles them into another position.
            return mItems.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mItems.getCount()) {
                return mItems.getItemViewType(position);
            }
            if (isFooterCell(position)) {
                return ITEM_VIEW_TYPE_IGNORE;
            }
            return mItems.getViewTypeCount();
        }

        private boolean isFooterCell(int position) {
            // Only the first cell of each footer row holds the footer; the rest of that row is
            // empty.
            return position >= footerStart() && (position - footerStart()) % columns() == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mItems.getCount()) {
                return mItems.getView(position, convertView, parent);
            }
            if (isFooterCell(position)) {
                // In the 15-cell example, position 12 gives (12 - 9) / 3 = 1, the second footer.
                int index = (position - footerStart()) / columns();
                // The cache grows as footers are first shown, and each holder is built once and
                // then reused.
                while (mFooterCells.size() <= index) {
                    mFooterCells.add(null);
                }
                FullWidthLayout cell = mFooterCells.get(index);
                if (cell == null) {
                    cell = new FullWidthLayout(getContext());
                    View footer = mFooters.get(index);
                    // A view can have only one parent, and addView throws if the footer still sits
                    // in an earlier holder.
                    if (footer.getParent() instanceof ViewGroup) {
                        ((ViewGroup) footer.getParent()).removeView(footer);
                    }
                    cell.addView(footer);
                    mFooterCells.set(index, cell);
                }
                return cell;
            }
            // Empty cells are invisible but still take their grid space.
            View empty = convertView != null ? convertView : new View(getContext());
            empty.setVisibility(INVISIBLE);
            return empty;
        }
    }
}
