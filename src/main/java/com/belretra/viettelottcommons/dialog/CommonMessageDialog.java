/*
 * Builds the whole message from the PARAM_ arguments: the base helpers hide each text or button
 * whose argument is missing or empty, and each shown button reports to the shared click listener.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;

/** A title, a subtitle and up to three buttons (btn1..btn3); a button without a label is hidden. */
public class CommonMessageDialog extends CommonsDialog {
    public static final String CLASS_NAME = CommonMessageDialog.class.getName();

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_SUBTITLE = "PARAM_SUBTITLE";
    public static final String PARAM_BUTTON_1 = "PARAM_BUTTON_1";
    public static final String PARAM_BUTTON_2 = "PARAM_BUTTON_2";
    public static final String PARAM_BUTTON_3 = "PARAM_BUTTON_3";

    public CommonMessageDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_common_message;
    }

    @Override
    protected void bind(View root) {
        text(root, R.id.txtTitle, arg(PARAM_TITLE));
        text(root, R.id.txtSubTitle, arg(PARAM_SUBTITLE));
        // Every button is wired even when hidden; the caller tells btn1 to btn3 apart by view id.
        button(root, R.id.btn1, arg(PARAM_BUTTON_1));
        button(root, R.id.btn2, arg(PARAM_BUTTON_2));
        button(root, R.id.btn3, arg(PARAM_BUTTON_3));
    }
}
