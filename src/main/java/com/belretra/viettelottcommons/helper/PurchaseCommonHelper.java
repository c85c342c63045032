package com.belretra.viettelottcommons.helper;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.dialog.PackagePeriodDialogPhase2;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;

/**
 * Lets the user choose the period of a package before it is bought: purchase() shows the
 * product's periods, the initial rental chosen, and reports the choice (or a cancel) through the
 * PackageSelectCallback. Buying is left to the caller.
 */
public class PurchaseCommonHelper {

    public interface PackageSelectCallback {
        /** The chosen product and period; on a cancel both are null and isCancel is true. */
        void onSelect(Product product, RentalPeriods rental, boolean isCancel);
    }

    private final GlobalActivity activity;
    private final FragmentManager fragmentManager;
    private final Product product;
    private RentalPeriods initRental;
    private PackageSelectCallback callback;

    public PurchaseCommonHelper(GlobalActivity activity, FragmentManager fragmentManager, Product product, String extra) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.product = product;
    }

    public void setInitRental(RentalPeriods rental) {
        this.initRental = rental;
    }

    public void setPurchaseCallback(PackageSelectCallback callback) {
        this.callback = callback;
    }

    public void purchase() {
        if (activity.isFinishing()) {
            return;
        }
        RentalPeriods current = initRental;
        if (current == null && product.getRental_periods() != null && !product.getRental_periods().isEmpty()) {
            current = product.getRental_periods().get(0);
        }
        final PackagePeriodDialogPhase2 dialog = new PackagePeriodDialogPhase2();
        dialog.setSrc(current, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback == null) {
                    return;
                }
                if (v.getId() == R.id.btnConfirm && dialog.getChoseRental() != null) {
                    callback.onSelect(product, dialog.getChoseRental(), false);
                } else {
                    callback.onSelect(null, null, true);
                }
            }
        });
        dialog.show(fragmentManager, PackagePeriodDialogPhase2.CLASS_NAME);
    }
}
