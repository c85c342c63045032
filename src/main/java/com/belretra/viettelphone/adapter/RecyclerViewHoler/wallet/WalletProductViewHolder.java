/*
 * Shows one wallet product as a title above a horizontal list of its rental periods. The
 * constructor wires a RentalListAdapter whose item clicks read the RentalPeriods from the clicked
 * view's tag. Each click passes that rental, together with the bound product and the adapter's
 * current purchased object, to the OnClickWalletProduct callback. setSrc hands the purchase list
 * and product to the adapter and refreshes it. mProduct is only set there, so a click before the
 * first bind would pass null.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.PaddingForRental;
import com.belretra.viettelphone.adapter.wallet.RentalListAdapter;
import com.belretra.viettelphone.listener.OnClickWalletProduct;

public class WalletProductViewHolder extends RecyclerView.ViewHolder {
    private TextView title = null;
    private RentalListAdapter rentalListAdapter = null;
    private LayoutInflater mInflater = null;
    Space layoutSpace;
    String titleText;
    private OnClickWalletProduct mCallback = null;
    /**
     * Holds the last bound product. The click listener reads it when the click happens, so after a
     * rebind clicks report the new product.
     */
    Product mProduct;
    String action;

    public WalletProductViewHolder(View itemView, LayoutInflater mInflater, OnClickWalletProduct mCallback) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        layoutSpace = (Space) itemView.findViewById(R.id.layoutSpace);
        this.mInflater = mInflater;
        this.mCallback = mCallback;
        RecyclerView programLandListView = (RecyclerView) itemView.findViewById(R.id.programLandListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mInflater.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rentalListAdapter = new RentalListAdapter(mInflater.getContext());
        programLandListView.setAdapter(rentalListAdapter);
        programLandListView.setLayoutManager(layoutManager);
        programLandListView.addItemDecoration(new PaddingForRental(mInflater.getContext()));

        rentalListAdapter.setmCallback(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter must tag each item view with its RentalPeriods, otherwise this cast
                // throws. A missing tag passes a null rental.
                RentalPeriods rental = (RentalPeriods) view.getTag();
                WalletProductViewHolder.this.mCallback.onClickProduct(mProduct, rental, rentalListAdapter.getCurrentPurchasedObject());
            }
        });

        layoutSpace.setVisibility(View.VISIBLE);
    }

    public void setSrc(PurchaseListRes purchaseListRes, Product product) {
        mProduct = product;
        rentalListAdapter.setSrc(purchaseListRes, product);
        // The adapter is refreshed right after its source changes, because a recycled holder may
        // still be showing the previous product's rentals.
        rentalListAdapter.notifyDataSetChanged();
        titleText = product.getName();
        title.setText(titleText);
    }
}
