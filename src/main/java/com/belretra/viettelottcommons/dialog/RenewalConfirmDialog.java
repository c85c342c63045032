package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;

/** Confirms stopping (isRenewal) or resuming the automatic renewal of a package. */
public class RenewalConfirmDialog extends CommonsDialog {
    public static final String CLASS_NAME = RenewalConfirmDialog.class.getName();

    private String mProductName;
    private boolean mIsRenewal;

    public RenewalConfirmDialog() {
    }

    /** isRenewal: the package renews now, so the question is whether to stop it. */
    public void setSrc(String productName, boolean isRenewal) {
        mProductName = productName;
        mIsRenewal = isRenewal;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_renewal_confirm;
    }

    @Override
    protected void bind(View root) {
        text(root, R.id.txtProductName, mProductName);
        text(root, R.id.txtMessage, getString(mIsRenewal
                ? R.string.commons_renewal_cancel_message : R.string.commons_renewal_resume_message));
        buttons(root, R.id.btnConfirm, R.id.btnCancel);
    }
}
