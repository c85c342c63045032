/*
 * Fills the title, subtitle, highlighted name, message and three buttons from the arguments; the
 * base helpers hide each view whose value is missing or empty, and each shown button reports to
 * the shared click listener.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;

/**
 * A message with up to three buttons (button1..button3); a button without a label is hidden.
 * The Facebook keys give the title and a two-part message of the sign-in prompt.
 */
public class MessageDialog extends CommonsDialog {
    public static final String CLASS_NAME = MessageDialog.class.getName();

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_SUBTITLE = "PARAM_SUBTITLE";
    public static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    /** A name shown highlighted above the message (e.g. the product). */
    public static final String PARAM_MESSAGE_NAME = "PARAM_MESSAGE_NAME";
    public static final String PARAM_BUTTON_1 = "PARAM_BUTTON_1";
    public static final String PARAM_BUTTON_2 = "PARAM_BUTTON_2";
    public static final String PARAM_BUTTON_3 = "PARAM_BUTTON_3";
    public static final String PARAM_FACEBOOK_TITLE = "PARAM_FACEBOOK_TITLE";
    public static final String PARAM_FACEBOOK_MESSAGE = "PARAM_FACEBOOK_MESSAGE";
    public static final String PARAM_FACEBOOK_MESSAGE2 = "PARAM_FACEBOOK_MESSAGE2";

    public MessageDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_message;
    }

    @Override
    protected void bind(View root) {
        String title = arg(PARAM_TITLE);
        String message = arg(PARAM_MESSAGE);
        // A Facebook title that is present but empty still wins over PARAM_TITLE, and the title
        // view is then hidden.
        if (arg(PARAM_FACEBOOK_TITLE) != null) {
            title = arg(PARAM_FACEBOOK_TITLE);
        }
        // The Facebook message replaces PARAM_MESSAGE, with its second part on a new line when
        // given; e.g. "A" and "B" give "A\nB". A second part without a first one is ignored.
        if (arg(PARAM_FACEBOOK_MESSAGE) != null) {
            String second = arg(PARAM_FACEBOOK_MESSAGE2);
            message = arg(PARAM_FACEBOOK_MESSAGE) + (second == null ? "" : "\n" + second);
        }
        text(root, R.id.txtTitle, title);
        text(root, R.id.txtSubTitle, arg(PARAM_SUBTITLE));
        text(root, R.id.txtMessageName, arg(PARAM_MESSAGE_NAME));
        text(root, R.id.txtMessage, message);
        // Each button is wired even when hidden, so the listener tells button1 to button3 apart by
        // view id.
        button(root, R.id.button1, arg(PARAM_BUTTON_1));
        button(root, R.id.button2, arg(PARAM_BUTTON_2));
        button(root, R.id.button3, arg(PARAM_BUTTON_3));
    }
}
