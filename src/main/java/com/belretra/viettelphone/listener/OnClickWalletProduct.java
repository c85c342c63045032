package com.belretra.viettelphone.listener;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet.OnClickProductListener;

/**
 * Called when a rental option of a wallet product is chosen, with the period already purchased
 * (null when none).
 */
public interface OnClickWalletProduct extends OnClickProductListener {
    void onClickProduct(Product product, RentalPeriods rental, RentalPeriods purchasedPeriod);

    @Override
    default void onClickProduct(Product product, RentalPeriods rental) {
        onClickProduct(product, rental, null);
    }
}
