/*
 * Binds one add-on product card in the wallet and styles it by whether the purchase list holds a
 * purchase for that product. With a purchase, the card shows the paid price in VNĐ and the rental
 * period converted to days, and it gets the pressed backgrounds. A cancelable purchase also shows
 * either a red subscribe prompt (already canceled) or a blue cancel prompt with the next renewal
 * date. Without a purchase, the card shows the subscribe label, dims its texts and hides the
 * price, duration and renewal views.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.util.StringUtil;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.util.WindDataConverter;
import com.belretra.viettelphone.R;

public class AdditionViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout layoutContain;
    private TextView txtPrice;
    private TextView txtDuration;
    private TextView txtSubscribe;
    private TextView txtRenewalTime;
    private TextView txtPackageTitle;
    private TextView txtPackageDescription;
    private RelativeLayout layoutPriceAndDuration;
    private RelativeLayout layoutRight;

    private LayoutInflater mInflater = null;
    private Context context;

    public AdditionViewHolder(Context context, View itemView, LayoutInflater mInflater) {
        super(itemView);
        this.context = context;
        this.mInflater = mInflater;
        // The root item view itself is the card container whose background changes with the
        // purchase state, so the root layout must be a RelativeLayout or this cast fails.
        layoutContain = (RelativeLayout)itemView;
        txtPrice = (TextView)itemView.findViewById(R.id.txtPrice);
        txtDuration = (TextView)itemView.findViewById(R.id.txtDuration);
        txtSubscribe = (TextView)itemView.findViewById(R.id.txtSubscribe);
        txtRenewalTime = (TextView)itemView.findViewById(R.id.txtRenewalTime);
        txtPackageTitle = (TextView)itemView.findViewById(R.id.txtPackageTitle);
        txtPackageDescription = (TextView)itemView.findViewById(R.id.txtPackageDescription);
        layoutPriceAndDuration = (RelativeLayout)itemView.findViewById(R.id.layoutPriceAndDuration);
        layoutRight = (RelativeLayout)itemView.findViewById(R.id.layoutRight);
        // Adds 1 px to each line and scales line height by 1.2 for the multi-line description and
        // renewal texts.
        txtPackageDescription.setLineSpacing(1,(float)1.2);
        txtRenewalTime.setLineSpacing(1,(float)1.2);
    }

    public void setSrc(Product product, PurchaseListRes purchaseList, Context context){

        // The product description is set first, and the purchase branch below may replace it with
        // a cancel or subscribe prompt.
        txtPackageTitle.setText(product.getName());
        txtPackageDescription.setText(product.getDescription());
        product.getPeriodPuchased(purchaseList);
        // The purchase is looked up by product id, and a null result means the product is not
        // bought.
        Purchase purchase = purchaseList.getPurchase(product.getId());

        if(purchase!=null){
            // The price shown comes from the purchase's payment value, not from the product,
            // formatted by getNumberString with " VNĐ" appended.
            txtPrice.setText(TextUtils.getNumberString(purchase.getPaymentValue())+" VNĐ");
            layoutContain.setBackgroundResource(R.drawable.drawable_border_wallet_press);
            layoutRight.setBackgroundResource(R.drawable.drawable_border_right_wallet_press);
            txtPackageTitle.setTextColor(context.getResources().getColor(R.color.white));
            txtDuration.setVisibility(View.VISIBLE);
            // secToDay turns the purchase's rental period into a day count before
            // getPeriodTimeString formats it.
            int rentalPeriod = TimeUtil.secToDay(purchase.getRentalPeriod());
            txtDuration.setText(StringUtil.getPeriodTimeString(context, rentalPeriod));
            // Only cancelable purchases get a state prompt. For these, canceled and active
            // purchases differ in color, text and whether the renewal date is shown.
            if (purchase.isCanCelable()) {
                if (purchase.isCanceled()) {
                    txtPackageDescription.setTextColor(context.getResources().getColor(R.color.wallet_red));
                    txtPackageDescription.setText(context.getString(R.string.subscribeSubcription));
                    txtRenewalTime.setVisibility(View.GONE);

                } else {
                    txtPackageDescription.setTextColor(context.getResources().getColor(R.color.wallet_blue));
                    txtPackageDescription.setText(context.getString(R.string.cancelSubcription));
                    txtRenewalTime.setVisibility(View.VISIBLE);
                    // The renewal text is the "renew" string, a newline, then the next renewal
                    // date in FORMAT_DATE_PURCHASE upper-cased. Selecting the view lets it scroll
                    // if its layout uses marquee ellipsizing.
                    txtRenewalTime.setText(context.getResources().getString(R.string.renew)+"\n"+ TextUtils.getDateString(purchase.getNextRenewalDate(), WindDataConverter.FORMAT_DATE_PURCHASE).toUpperCase() );
                    txtRenewalTime.setSelected(true);

                }
            } else {
                // A non-cancelable purchase keeps the product description, only dimmed, and leaves
                // txtRenewalTime's visibility as it was.
                txtPackageDescription.setTextColor(context.getResources().getColor(R.color.white50));
            }
            txtSubscribe.setVisibility(View.GONE);
            layoutPriceAndDuration.setVisibility(View.VISIBLE);
        } else {
            // Not purchased: every view the purchased branch styles gets its plain look here, and
            // the renewal text is hidden.
            txtDuration.setVisibility(View.GONE);
            layoutContain.setBackgroundResource(R.drawable.drawable_border_wallet_normal);
            layoutRight.setBackgroundResource(R.drawable.drawable_border_right_wallet_normal);
            txtPackageTitle.setTextColor(context.getResources().getColor(R.color.white50));
            txtPackageDescription.setTextColor(context.getResources().getColor(R.color.white50));
            txtSubscribe.setVisibility(View.VISIBLE);
            layoutPriceAndDuration.setVisibility(View.GONE);
            txtRenewalTime.setVisibility(View.GONE);
        }

    }

}
