/*
 * Shows purchased wallet products in a RecyclerView. setSrc stores the purchase response and
 * product list and refreshes the view. Each WalletProductViewHolder is built with the click
 * callback and bound to the response and the product at its position, looked up through
 * getProduct.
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
import com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet.WalletProductViewHolder;
import com.belretra.viettelphone.listener.OnClickWalletProduct;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter {

    private ArrayList<Product> listProduct = null;
    private PurchaseListRes purchaseListRes;
    private String subPath;
    private OnClickWalletProduct mCallback = null;
    private boolean isEditMode = false;
    private Context context;
    /**
     * Only the context is set here; call setmCallback before the list creates holders.
     */
    public ProductListAdapter(Context context){
        this.context = context;
    }

    /**
     * Holders receive this callback when they are created, so holders built earlier keep the value
     * that was current at that time.
     */
    public void setmCallback(OnClickWalletProduct callback) {
        this.mCallback = callback;
    }

    public void setSrc(PurchaseListRes purchaseListRes, ArrayList<Product> products) {
        listProduct = products;
        this.purchaseListRes = purchaseListRes;
        notifyDataSetChanged();
    }
    /**
     * Returns null when no list is set or when pos is at or past the end; for example, with 3
     * products, pos 3 gives null.
     */
    public Product getProduct(int pos){
        if(listProduct == null){
            return null;
        }else if(pos < listProduct.size()){
            return listProduct.get(pos);
        }else{
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View viewElm = inflater.inflate(R.layout.viewholder_product_list,
                parent, false);
        return new WalletProductViewHolder(viewElm, inflater, mCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WalletProductViewHolder) holder).setSrc(purchaseListRes, getProduct(position));
    }

    @Override
    public int getItemCount() {
        // A null list, before setSrc has run, shows no rows.
        return (listProduct == null) ? 0 : listProduct.size();
    }


    public void clearData() {

    }
}
