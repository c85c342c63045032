package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;

/** A long message that scrolls (e.g. terms), with an accept button (button1) and a cancel one. */
public class MessageScrolledDialog extends CommonsDialog {
    public static final String CLASS_NAME = MessageScrolledDialog.class.getName();

    public static final String PARAM_MESSAGE = "PARAM_MESSAGE";

    public MessageScrolledDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_message_scrolled;
    }

    @Override
    protected void bind(View root) {
        text(root, R.id.txtMessage, arg(PARAM_MESSAGE));
        buttons(root, R.id.button1, R.id.button2);
    }
}
