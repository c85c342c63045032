/*
 * Shows a purchased package from its purchase record and product, and decides from both which
 * action buttons get a label; bind reads every field that setSrc sets, so setSrc comes first.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelottcommons.util.WindDataConverter;

/**
 * A purchased package: name, purchase and expiry dates, amount paid. btnCancelSubscription
 * (stop or resume renewal) shows for a package that can be cancelled, btnChangeChargePeriod for
 * a main package (isDisplayVWallet) with more than one period; btnClose closes.
 */
public class PurchaseDetailWalletDialog extends CommonsDialog {
    public static final String CLASS_NAME = PurchaseDetailWalletDialog.class.getName();

    private Purchase mPurchase;
    private Product mProduct;
    private boolean mIsDisplayVWallet;
    private boolean mReadOnly;

    public PurchaseDetailWalletDialog() {
    }

    /** readOnly: no action buttons, only close. */
    public void setSrc(Purchase purchase, Product product, boolean isDisplayVWallet, boolean readOnly) {
        mPurchase = purchase;
        mProduct = product;
        mIsDisplayVWallet = isDisplayVWallet;
        mReadOnly = readOnly;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_purchase_detail_wallet;
    }

    @Override
    protected void bind(View root) {
        // The product's name wins; without a product the purchase's product name is used, and
        // without either the name is null.
        String name = mProduct != null ? mProduct.getName() : mPurchase == null ? null : mPurchase.getProductName();
        text(root, R.id.txtProductName, name);
        if (mPurchase != null) {
            text(root, R.id.txtPurchaseDate, getString(R.string.commons_purchase_date,
                    TextUtils.getDateString(mPurchase.getPurchasedDate(), WindDataConverter.FORMAT_DATE_PURCHASE)));
            // Zero or a negative expiry date means no expiry, and the text passed is null.
            text(root, R.id.txtExpireDate, mPurchase.getExpireDate() <= 0 ? null : getString(R.string.commons_expire_date,
                    TextUtils.getDateString(mPurchase.getExpireDate(), WindDataConverter.FORMAT_DATE_PURCHASE)));
            text(root, R.id.txtPrice, TextUtils.getNumberString(mPurchase.getPaymentValue()));
        }
        // A change status of exactly "F" counts as renewing, so the button offers to stop renewal;
        // any other status, including null, offers to resume it.
        boolean renewing = mPurchase != null && "F".equals(mPurchase.getChangeStatus());
        boolean cancelable = !mReadOnly && mPurchase != null && mPurchase.isCanCelable();
        // A null label is passed when the purchase is not cancelable, is missing, or the dialog is
        // read-only.
        button(root, R.id.btnCancelSubscription, cancelable ? getString(renewing
                ? R.string.commons_renewal_cancel : R.string.commons_renewal_resume) : null);
        // Example: a main package with two rental periods, not read-only, gets the change-period
        // label; with a single period, no product, or readOnly true, it gets null.
        boolean changeable = !mReadOnly && mIsDisplayVWallet && mProduct != null
                && mProduct.getRental_periods() != null && mProduct.getRental_periods().size() > 1;
        button(root, R.id.btnChangeChargePeriod, changeable ? getString(R.string.commons_change_period) : null);
        buttons(root, R.id.btnClose);
    }
}
