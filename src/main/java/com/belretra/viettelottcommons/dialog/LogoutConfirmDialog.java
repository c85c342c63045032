/*
 * Shows its layout unchanged and wires btnlogout and btnCancel to the shared click listener, which
 * decides what each does and dismisses.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;

/** Asks to log out (btnlogout) or stay (btnCancel). */
public class LogoutConfirmDialog extends CommonsDialog {
    public static final String CLASS_NAME = LogoutConfirmDialog.class.getName();

    public LogoutConfirmDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_logout_confirm;
    }

    @Override
    protected void bind(View root) {
        buttons(root, R.id.btnlogout, R.id.btnCancel);
    }
}
