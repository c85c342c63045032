/*
 * Shows the rental periods of a single Product as RecyclerView rows. setSrc stores the product,
 * sorts its rental periods with sortRental and then refreshes, so row positions follow the sorted
 * order. Accessors let callers find the purchased period, a period by position, or the whole list.
 * Each row carries its RentalPeriods as the view tag and shares one click listener.
 */
package com.belretra.viettelphone.adapter.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet.RentalViewHolder;

import java.util.ArrayList;

public class RentalListAdapter extends RecyclerView.Adapter {

    private Product mProduct = null;
    private PurchaseListRes purchaseListRes;
    private String subPath;
    private View.OnClickListener mCallback = null;
    private boolean isEditMode = false;
    private Context context;

    /**
     * Sets only the context; the click listener comes later through setmCallback.
     */
    public RentalListAdapter(Context context){
        this.context = context;
    }
    /**
     * Leaves context null, and that null is what RentalViewHolder receives on bind.
     */
    public RentalListAdapter(View.OnClickListener callback) {
        this.mCallback = callback;
    }

    public void setmCallback(View.OnClickListener callback) {
        this.mCallback = callback;
    }

    /**
     * product must be non-null, because sortRental is called on it immediately; sorting before the
     * notify keeps bound positions matching the sorted list.
     */
    public void setSrc(PurchaseListRes purchaseListRes,Product product) {
        mProduct = product;
        mProduct.sortRental();
        this.purchaseListRes = purchaseListRes;
        notifyDataSetChanged();
    }
    /**
     * Scans in sorted order and returns the first period flagged as purchased, or null when there
     * is no product, no period list, or no purchased period.
     */
    public RentalPeriods getCurrentPurchasedObject(){
        if(mProduct == null || mProduct.getRental_periods() == null) return null;
        for(RentalPeriods rental : mProduct.getRental_periods()){
            if(rental.isPurchased()){
                return rental;
            }
        }
        return null;
    }
    /**
     * Returns null past the end; for example, with 2 periods, pos 2 gives null.
     */
    public RentalPeriods getRentalObject(int pos){
        if(mProduct == null || mProduct.getRental_periods() == null) return null;
        else if(pos >= mProduct.getRental_periods().size()) return null;

        return  mProduct.getRental_periods().get(pos);
    }
    /**
     * Returns null when there is no product or period list, otherwise the product's own period
     * list.
     */
    public ArrayList<RentalPeriods> getRentals(){
        if(mProduct == null || mProduct.getRental_periods() == null) return null;
        return mProduct.getRental_periods();
    }

    public Product getmProduct() {
        return mProduct;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View viewElm = inflater.inflate(R.layout.item_rental,
                parent, false);
        return new RentalViewHolder(viewElm, inflater);
    }

    /**
     * The tag is the same RentalPeriods passed to setSrc, so the shared listener reads the chosen
     * period from the clicked view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RentalViewHolder) holder).setSrc(getRentalObject(position),mProduct,purchaseListRes,context);
        ((RentalViewHolder) holder).itemView.setId(R.id.id_vodList);
        ((RentalViewHolder) holder).itemView.setTag(getRentalObject(position));
        ((RentalViewHolder) holder).itemView.setOnClickListener(mCallback);
    }

    @Override
    public int getItemCount() {
        // A null product, a null period list or an empty list all give 0 rows; otherwise the count
        // is the number of periods.
        return (mProduct == null) ? 0 : (mProduct.getRental_periods() == null || mProduct.getRental_periods().size() <=0)?0:mProduct.getRental_periods().size();
    }

    public void clearData() {

    }
}
