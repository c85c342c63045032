/*
 * Callback for a tap on a wallet product, delivering the product and the rental period chosen.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;

public interface OnClickProductListener {
    void onClickProduct(Product product, RentalPeriods rental);

}
