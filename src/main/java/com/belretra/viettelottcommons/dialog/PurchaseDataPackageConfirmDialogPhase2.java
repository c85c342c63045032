/*
 * Fills the purchase-confirm layout from a product and one of its rental periods, both set through
 * setSrc, and wires the confirm and cancel buttons through the base dialog's buttons helper.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.util.TextUtils;

/** Confirms buying a package for a period at its price (btnConfirm) or not (btnCancel). */
public class PurchaseDataPackageConfirmDialogPhase2 extends CommonsDialog {
    public static final String CLASS_NAME = PurchaseDataPackageConfirmDialogPhase2.class.getName();

    private Product mProduct;
    private RentalPeriods mRental;

    public PurchaseDataPackageConfirmDialogPhase2() {
    }

    /**
     * Call this before the view is bound, since bind reads both fields; a field left unset stays
     * null, and bind then passes null for its texts.
     */
    public void setSrc(Product product, RentalPeriods rental) {
        mProduct = product;
        mRental = rental;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_purchase_confirm;
    }

    @Override
    protected void bind(View root) {
        text(root, R.id.txtProductName, mProduct == null ? null : mProduct.getName());
        text(root, R.id.txtPeriod, mRental == null ? null : mRental.getDurationString(getActivity()));
        // The price text is the formatted final price, a space, then the currency, with nothing
        // after the space when the currency is null; with no rental the whole text is null.
        text(root, R.id.txtPrice, mRental == null ? null : TextUtils.getNumberString(mRental.getFinalPrice())
                + " " + (mRental.getCurrency() == null ? "" : mRental.getCurrency()));
        buttons(root, R.id.btnConfirm, R.id.btnCancel);
    }
}
