/*
 * Takes the current and new rental periods and the product through setSrc before showing; bind
 * turns each period into one line through describe, and change_subscription_button and btnCancel
 * report to the shared click listener.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.util.TextUtils;

/** Shows the current and the new option of a package; change_subscription_button confirms. */
public class PackageOptionChangeDialog extends CommonsDialog {
    public static final String CLASS_NAME = PackageOptionChangeDialog.class.getName();

    private RentalPeriods mCurrent;
    private RentalPeriods mNew;
    private Product mProduct;

    public PackageOptionChangeDialog() {
    }

    public void setSrc(RentalPeriods current, RentalPeriods newRental, Product product) {
        mCurrent = current;
        mNew = newRental;
        mProduct = product;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_option_change;
    }

    @Override
    protected void bind(View root) {
        // Without a product the name line is hidden.
        text(root, R.id.txtProductName, mProduct == null ? null : mProduct.getName());
        text(root, R.id.txtCurrentOption, describe(R.string.commons_option_current, mCurrent));
        text(root, R.id.txtNewOption, describe(R.string.commons_option_new, mNew));
        buttons(root, R.id.change_subscription_button, R.id.btnCancel);
    }

    /**
     * Fills the given string resource with the period's duration text and its final price
     * formatted by TextUtils followed by a space and the currency; a missing currency leaves just
     * the trailing space, and a null period gives null, which hides that line.
     */
    private String describe(int label, RentalPeriods rental) {
        if (rental == null) {
            return null;
        }
        return getString(label, rental.getDurationString(getActivity()),
                TextUtils.getNumberString(rental.getFinalPrice()) + " "
                        + (rental.getCurrency() == null ? "" : rental.getCurrency()));
    }
}
