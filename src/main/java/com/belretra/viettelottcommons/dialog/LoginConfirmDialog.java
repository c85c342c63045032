package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;

/** Asks to log in: with an account (btnlogin), with the mobile network (btnlogin3G), or not (btnCancel). */
public class LoginConfirmDialog extends CommonsDialog {
    public static final String CLASS_NAME = LoginConfirmDialog.class.getName();

    public LoginConfirmDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_login_confirm;
    }

    @Override
    protected void bind(View root) {
        buttons(root, R.id.btnlogin, R.id.btnlogin3G, R.id.btnCancel);
    }
}
