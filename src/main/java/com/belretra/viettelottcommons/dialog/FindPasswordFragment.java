/*
 * Shows a fixed notice from its layout; its one button, btnConfirm, goes to a click listener that
 * only dismisses the dialog.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;

/** Tells how to get a new password; btnConfirm closes it. */
public class FindPasswordFragment extends CommonsDialog {
    public static final String CLASS_NAME = FindPasswordFragment.class.getName();

    public FindPasswordFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_find_password;
    }

    @Override
    protected void bind(View root) {
        // Set in bind, so this listener replaces any one a caller set before show.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons(root, R.id.btnConfirm);
    }
}
