/*
 * Shows the name of a subscribed package and the duration of its current rental period, with a
 * single confirm button; both values come from setSrc, and either may be null.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;

/** Tells that a basic package is already subscribed, for which period. */
public class SubcribedBasicDialog extends CommonsDialog {
    public static final String CLASS_NAME = SubcribedBasicDialog.class.getName();

    private RentalPeriods mCurrent;
    private Product mProduct;

    public SubcribedBasicDialog() {
    }

    public void setSrc(RentalPeriods current, Product product) {
        mCurrent = current;
        mProduct = product;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_subscribed_basic;
    }

    @Override
    protected void bind(View root) {
        text(root, R.id.txtProductName, mProduct == null ? null : mProduct.getName());
        // The period text is the current rental's duration string, or null when setSrc got no
        // current period.
        text(root, R.id.txtPeriod, mCurrent == null ? null : mCurrent.getDurationString(getActivity()));
        buttons(root, R.id.btnConfirm);
    }
}
