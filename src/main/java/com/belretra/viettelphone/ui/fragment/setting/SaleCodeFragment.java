/*
 * Lets the user view and edit a sale code kept in HandheldAuthorization under the key SALE_CODE.
 * onCreateView inflates the layout and sets the toolbar. onActivityCreated then wires the field
 * and button on the kept rootView, so it depends on onCreateView having run first. Saving, from
 * the done button or from the keyboard's done or enter action, trims and validates the code. An
 * invalid code shows an alert and brings the keyboard back; a valid one is stored and the screen
 * is closed through the activity's back handling.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.util.StringUtil;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

public class SaleCodeFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    public static final String CLASS_NAME = SaleCodeFragment.class.getName();
    private static final String TAG = "SaleCodeFragment";

    public static final String DATA_PASSWORD = "DATA_PASSWORD";

    NavigationActivity navigationActivity;

    private EditText edtSaleCode;
    private Button mDoneButton;

    private View rootView;

    private boolean isShowHeader;

    private TextView toolbarTitle;
    private TextView textView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity, which is used for alerts, for the keyboard and
        // for going back.
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_sale_code, container, false);
        initToolbar(rootView);
        return rootView;
    }

    private void initToolbar(View view) {
        View header = view.findViewById(R.id.appbar_layout);
        header.setVisibility(View.VISIBLE);
        toolbarTitle = (TextView) view.findViewById(R.id.txtMyContentActivity);
        toolbarTitle.setText(getResources().getString(R.string.SaleCodeTitle));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(rootView);
    }

    private void initView(final View view){
        // Pans the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mDoneButton = (Button)view.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(this);

        edtSaleCode = (EditText) view.findViewById(R.id.edtSaleCode);
        // Prefills the field with the stored code so the user edits the current value.
        String saleCodeStr = HandheldAuthorization.getInstance().getString("SALE_CODE");
        edtSaleCode.setText(saleCodeStr);

        // save on the keyboard's done/enter action
        edtSaleCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL covers a hardware or enter key. The event is null for soft keyboard
                // actions; for key events only ACTION_DOWN saves, so a press and release saves
                // once, while both are reported as handled.
                if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_NULL == actionId){
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        saveSaleCode();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // When focus lands on the root view, away from the field, the keyboard is hidden.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    hideKeyboard();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Hides the keyboard before detaching, while getActivity still returns the host.
        hideKeyboard();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.done_button:
                saveSaleCode();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard for both the field and whichever view has focus. A missing activity or no
     * focused view throws NullPointerException, which is swallowed, so the call just stops at that
     * point.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSaleCode.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Disabled buttons are dimmed to 30 percent opacity, and enabled ones are restored to full.
     */
    private void setEnableButtonWithDim(Button button, boolean enable) {
        button.setEnabled(enable);
        if (enable) {
            button.setAlpha(1);
        } else {
            button.setAlpha((float) 0.3);
        }
    }

    private void saveSaleCode() {
        // Surrounding spaces are dropped before validation and storage, so " AB12 " is checked and
        // saved as AB12.
        String saleCode = edtSaleCode.getText().toString().trim();

        if(!StringUtil.isValidateSaleCode(saleCode)){
            App.showAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), null,
                    getString(R.string.sale_code_error_alert), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After the alert is dismissed, the keyboard reopens on the field so
                            // the user can correct the code.
                            navigationActivity.showKeyBoard(edtSaleCode);
                        }
                    });
            return;
        }

        // Stores the code first, then closes the keyboard and pops this screen.
        HandheldAuthorization.getInstance().putString("SALE_CODE", saleCode);
        hideKeyboard();
        navigationActivity.onBackPressed();
    }

    /**
     * The TextWatcher callbacks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
