package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;

/** Tells that the purchase request was taken and the change applies from the next period. */
public class ReConfirmDialog extends CommonsDialog {
    public static final String CLASS_NAME = ReConfirmDialog.class.getName();

    public ReConfirmDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_reconfirm;
    }

    @Override
    protected void bind(View root) {
        buttons(root, R.id.btnConfirm);
    }
}
