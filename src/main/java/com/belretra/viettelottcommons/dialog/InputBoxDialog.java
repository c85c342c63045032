package com.belretra.viettelottcommons.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belretra.viettelottcommons.R;

/**
 * A title, a message and one input box (text, PIN or password, with an optional maximum
 * length); button1 and button2 report to the click listener, and so does the forgot-password
 * link shown for password input. setEmphasisText shows an error under the box while it stays open.
 */
public class InputBoxDialog extends CommonsDialog {
    public static final String CLASS_NAME = InputBoxDialog.class.getName();

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    public static final String PARAM_BUTTON_1 = "PARAM_BUTTON_1";
    public static final String PARAM_BUTTON_2 = "PARAM_BUTTON_2";
    /** int: android.text.InputType flags. */
    public static final String PARAM_INPUT_TYPE = "PARAM_INPUT_TYPE";
    /** int: the most characters the box takes. */
    public static final String PARAM_INPUT_LENGTH = "PARAM_INPUT_LENGTH";

    /** Whether a password check passed. */
    public interface PasswordListener {
        void isSuccess(boolean success);
    }

    private EditText mInput;
    private TextView mEmphasis;

    public InputBoxDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_input_box;
    }

    @Override
    protected void bind(View root) {
        text(root, R.id.txtTitle, arg(PARAM_TITLE));
        text(root, R.id.txtMessage, arg(PARAM_MESSAGE));
        mInput = (EditText) root.findViewById(R.id.edtInput);
        mEmphasis = (TextView) root.findViewById(R.id.txtEmphasis);
        mEmphasis.setVisibility(View.GONE);
        int inputType = getArguments() == null ? 0 : getArguments().getInt(PARAM_INPUT_TYPE, 0);
        if (inputType == 0) {
            inputType = InputType.TYPE_CLASS_TEXT;
        } else if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
            inputType |= InputType.TYPE_CLASS_TEXT;
        }
        mInput.setInputType(inputType);
        int length = getArguments() == null ? 0 : getArguments().getInt(PARAM_INPUT_LENGTH, 0);
        if (length > 0) {
            mInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        }
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        boolean password = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        root.findViewById(R.id.tv_login_forgot_pw).setVisibility(password ? View.VISIBLE : View.GONE);
        buttons(root, R.id.tv_login_forgot_pw);
        button(root, R.id.button1, arg(PARAM_BUTTON_1));
        button(root, R.id.button2, arg(PARAM_BUTTON_2));
    }

    public String getInputString() {
        return mInput == null ? "" : mInput.getText().toString();
    }

    /** The input box, or null before the dialog is shown. */
    public EditText getInputView() {
        return mInput;
    }

    public void setEmphasisText(String text) {
        if (mEmphasis == null) {
            return;
        }
        mEmphasis.setText(text);
        mEmphasis.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void hideKeyboard() {
        if (mInput == null || getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }
}
