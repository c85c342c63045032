/*
 * Abstract Android list adapter backed by an array. setList swaps the array, and optionally the
 * filter query, then tells attached views to refresh. getCount and getItem read the array
 * defensively, so a null array shows as an empty list. Subclasses must still build each row view,
 * and can use the inflater and query for that.
 */
package com.belretra.viettelottcommons.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class SimpleListAdapter<T> extends BaseAdapter {
    private T[] mList;
    private LayoutInflater mInflater;
    protected String query = null;

    public SimpleListAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    protected LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    /**
     * Leaves any query set by an earlier call unchanged.
     */
    public void setList(T[] list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setList(T[] list, String query) {
        mList = list;
        this.query = query;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array makes length throw; catching that reports zero rows.
        try {
            return mList.length;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public T getItem(int position) {
        // Returns null for a null array or an out-of-range position, such as position 3 in a
        // 3-element array.
        try {
            return mList[position];
        } catch (NullPointerException e) {
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    public T[] getList() {
        return mList;
    }

    /**
     * The position doubles as the id, so an item's id changes when setList reorders the array.
     */
    public long getItemId(int position) {
        return position;
    }

}
