/*
 * Lists additional-package products in a RecyclerView, each row built by an AdditionViewHolder
 * from the product, the shared purchase response and the context. Every row gets the same view id,
 * carries its Product as the view tag and shares one click listener, so the listener tells rows
 * apart by reading the tag.
 */
package com.belretra.viettelphone.adapter.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet.AdditionViewHolder;

import java.util.ArrayList;

public class AdditionalAdapter extends RecyclerView.Adapter {


    private ArrayList<Product> mRentals = null;
    private PurchaseListRes purchaseListRes;
    private String subPath;
    private View.OnClickListener mCallback = null;
    private boolean isEditMode = false;
    private Context context;

    /**
     * This constructor sets only the context; the callback comes later through setmCallback.
     */
    public AdditionalAdapter(Context context) {
        this.context = context;
    }

    /**
     * This constructor leaves context null, and that null is what the holders receive.
     */
    public AdditionalAdapter(View.OnClickListener callback) {
        this.mCallback = callback;
    }

    /**
     * Stores the caller's list reference directly, so later edits to that list show up only after
     * another notify.
     */
    public void setSrc(ArrayList<Product> VoDs, PurchaseListRes purchaseListRes) {
        this.mRentals = VoDs;
        this.purchaseListRes = purchaseListRes;
        notifyDataSetChanged();
    }

    public void setmCallback(View.OnClickListener callback) {
        this.mCallback = callback;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View viewElm = inflater.inflate(R.layout.item_additional_package,
                parent, false);
        return new AdditionViewHolder(context, viewElm, inflater);
    }

    /**
     * All rows share R.id.id_vodList as their id, so the Product tag is what separates one click
     * from another.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AdditionViewHolder) holder).setSrc(mRentals.get(position), purchaseListRes, context);
        ((AdditionViewHolder) holder).itemView.setId(R.id.id_vodList);
        ((AdditionViewHolder) holder).itemView.setTag(mRentals.get(position));
        ((AdditionViewHolder) holder).itemView.setOnClickListener(mCallback);
    }

    @Override
    public int getItemCount() {
        // A null list, before setSrc has run, shows no rows.
        return (mRentals == null) ? 0 : mRentals.size();
    }
}
