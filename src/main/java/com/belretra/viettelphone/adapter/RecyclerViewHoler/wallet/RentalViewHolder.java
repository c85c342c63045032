/*
 * Binds one rental-period card of a wallet product: the price for that period, a duration or
 * screen-count label, and the purchase state. The price comes from product.getFpackageFinalPrice
 * for this rental in VND. Purchased rentals get the pressed styling and a second line that shows
 * either the renewal date or a red subscribe prompt, depending on the product-level purchase.
 * Unpurchased rentals are dimmed and their renewal line is made invisible.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelottcommons.util.WindDataConverter;
import com.belretra.viettelphone.R;

public class RentalViewHolder extends RecyclerView.ViewHolder {
    private TextView txtPrice;
    private TextView txtUnit;
    private TextView txtDuration;
    private TextView txtRenewalTime;
    private RelativeLayout bottomBg;
    private LayoutInflater mInflater = null;
    private RelativeLayout layoutContain;

    public RentalViewHolder(View itemView, LayoutInflater mInflater) {
        super(itemView);
        this.mInflater = mInflater;
        txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
        txtUnit = (TextView) itemView.findViewById(R.id.txtUnit);
        txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
        txtRenewalTime = (TextView) itemView.findViewById(R.id.txtRenewalTime);
        // Selected once here so a marquee-ellipsized renewal line can scroll.
        txtRenewalTime.setSelected(true);
        txtRenewalTime.setLineSpacing(1, (float) 1.2);
        layoutContain = (RelativeLayout) itemView.findViewById(R.id.layoutContain);
        bottomBg = (RelativeLayout) itemView.findViewById(R.id.bottomBg);
    }

    public void setSrc(RentalPeriods rental, Product product, PurchaseListRes purchaseList, Context context) {

        // The final price is computed for this rental in the "VND" currency and formatted by
        // getNumberString.
        txtPrice.setText(TextUtils.getNumberString(product.getFpackageFinalPrice(rental, "VND")));

        String durationContent = "";
        String unitContent = "VND";
        String defaultDuration = "" + rental.getDurationString(context);

        // With the flag on and max_screen 2, the label reads "2 màn hình" and the unit becomes
        // "VND/" plus the rental's duration unit string. With max_screen 0, the plain duration
        // string and "VND" stay.
        if (WindmillConfiguration.isBigSmallPackageVersion && rental.getMax_screen() > 0) {
            defaultDuration = rental.getMax_screen() + " màn hình";
            unitContent = "VND/" + rental.getDurationUnitString(context);
        }

        durationContent = defaultDuration;
        txtDuration.setText(durationContent);
        txtUnit.setText(unitContent);

        // The purchased flag comes from the rental itself, while the renewal state below comes
        // from the product's purchase in the list.
        if (rental.isPurchased()) {
            layoutContain.setBackgroundResource(R.drawable.drawable_border_wallet_press);
            bottomBg.setBackgroundResource(R.drawable.drawable_border_bottom_wallet_press);
            txtPrice.setTextColor(context.getResources().getColor(R.color.white));
            txtDuration.setTextColor(context.getResources().getColor(R.color.white));

            // canceled state
            Purchase packagePurchase = purchaseList.getPurchase(product.getId());
            // The renewal date is shown only when a purchase exists and is not canceled. A missing
            // or canceled purchase gets the red subscribe prompt instead.
            if (packagePurchase != null && !packagePurchase.isCanceled()) {
                txtRenewalTime.setTextColor(context.getResources().getColor(R.color.viettelBlue));
                txtRenewalTime.setVisibility(View.VISIBLE);
                txtRenewalTime.setText(context.getResources().getString(R.string.renew) + "\n" + TextUtils.getDateString(packagePurchase.getNextRenewalDate(), WindDataConverter.FORMAT_DATE_PURCHASE).toUpperCase());
            } else {
                txtRenewalTime.setTextColor(context.getResources().getColor(R.color.wallet_red));
                txtRenewalTime.setVisibility(View.VISIBLE);
                txtRenewalTime.setText(context.getString(R.string.subscribeSubcription));
            }
        } else {
            layoutContain.setBackgroundResource(R.drawable.drawable_border_wallet_normal);
            bottomBg.setBackgroundResource(R.drawable.drawable_border_bottom_wallet_normal);
            txtPrice.setTextColor(context.getResources().getColor(R.color.white50));
            txtDuration.setTextColor(context.getResources().getColor(R.color.white50));
            // INVISIBLE rather than GONE keeps the renewal text's space in the card layout.
            txtRenewalTime.setVisibility(View.INVISIBLE);
        }
    }
}
