/*
 * Shows a full-screen dialog where the user types a six-digit pairing code, and sends it through
 * FrontEndLoader.requestPairing as soon as the sixth character is in. A success shows a toast
 * naming the paired box and then calls the callback passed to setCallback. An API error clears the
 * field and shows a red hint, and a network failure opens the network alert. A one-page
 * auto-scrolling pager is shown only while a global layout listener judges the keyboard to be
 * closed. onCreateDialog fills mInputMethodManager, which hide() reads whenever the code field
 * loses focus.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.circleIndicator.CircleIndicator;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;

import java.util.ArrayList;

import retrofit2.Call;

public class TvInputDialog extends DialogFragment {
    private ConnectAdapter connectAdapter;
    private LoopViewPager connectPager;
    private CircleIndicator circlePageIndicator;
    private FontEditText edtCode;
    private View layoutPager;
    private ImageView imvClose;
    /**
     * Receives onSuccess(null) after a successful pairing, so setCallback must be called before a
     * full code can be typed.
     */
    private WindmillCallback callback;
    /**
     * Root inflated in onCreateView and kept so that onActivityCreated can bind the widgets to it.
     */
    private View view;

    public TvInputDialog() {
    }

    public void setCallback(WindmillCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateDialog also sets this layout, but DialogFragment installs the view returned here
        // as the dialog content, so initView binds the widgets that are actually shown.
        view = inflater.inflate(R.layout.dialog_input_pair, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated, by which point this view has been attached to the
        // dialog.
        initView(view);
    }

    private void initView(View view) {
        layoutPager = view.findViewById(R.id.layout_pager);
        connectPager = (LoopViewPager) view.findViewById(R.id.vp_tvConnection_dialog);
        circlePageIndicator = (CircleIndicator) view.findViewById(R.id.indicator_dialog);
        // The child fragment manager ties the pager's pages to this dialog's lifecycle rather than
        // to the activity's.
        connectAdapter = new ConnectAdapter(getChildFragmentManager());
        connectPager.setAdapter(connectAdapter);
        circlePageIndicator.setViewPager(connectPager);
        // With getCount fixed at 1, a page indicator would only ever show a single dot.
        circlePageIndicator.setVisibility(View.GONE);
        connectPager.startAutoScroll(2000);
        connectPager.setAutoScrollDurationFactor(5);
        imvClose = (ImageView) view.findViewById(R.id.imvClose);

        edtCode = (FontEditText) view.findViewById(R.id.code);
        edtCode.addTextChangedListener(new SignUpTextWatcher(edtCode));
        // The pager starts hidden, and the global layout listener in onViewCreated shows it once
        // the keyboard is down.
        layoutPager.setVisibility(View.GONE);
        edtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the keyboard and hides the pager; losing focus closes the
                // keyboard through hide().
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) edtCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtCode, 0);
                    layoutPager.setVisibility(View.GONE);
                } else {
                    hide();

                }
            }
        });
        // The cast requires the host activity to be a NavigationActivity.
        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((NavigationActivity) getActivity()).hideKeyBoard();
            }
        });
    }

    /**
     * Assigned in onCreateDialog, which runs before the view exists, so it is set before any focus
     * change can reach hide().
     */
    InputMethodManager mInputMethodManager;
    /**
     * Returns whether it acted on an open keyboard, either by hiding it from a window token or by
     * toggling it when the manager only reports that it is accepting text.
     */
    private boolean hide() {
        boolean wasOpened = false;
        if (mInputMethodManager.isActive()) {
            // The input manager is open, so we should close it.
            IBinder token = edtCode.getWindowToken();
            if (token == null) {
                // Falls back to the activity's decor view when the code field is not attached to a
                // window and so has no token.
                token = getActivity().getWindow().getDecorView().getWindowToken();
            }
            if (token != null) {
                wasOpened = mInputMethodManager.hideSoftInputFromWindow(token, 0);
            }
        } else if (mInputMethodManager.isAcceptingText()) {
            // No window token is needed on this path, and wasOpened is reported as true even
            // though the toggle's outcome is not checked.
            mInputMethodManager.toggleSoftInput(0, 0);
            wasOpened = true;
        }
        return wasOpened;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_pair);
        // The MATCH_PARENT layout is then overridden by the explicit pixel sizes written into
        // params below.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // In landscape the two stored screen sizes swap roles. For example, with scrWidth 720 and
        // scrHeight 1280, the window becomes 1280 wide and 720 high.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            params.width = WindmillConfiguration.scrHeight;
            params.height = WindmillConfiguration.scrWidth;
        } else {
            params.width = WindmillConfiguration.scrWidth;
            params.height = WindmillConfiguration.scrHeight;
        }
        params.windowAnimations = R.style.Animations_ChannelBar;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks the host window to show the soft keyboard while this dialog is up.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Example: with a root of 1920 and a view of 1200, the difference is 720, so the
                // pager hides. With a view of 1880 the difference is 40, so the pager shows.
                int heightDiff = view.getRootView().getHeight() - view.getHeight();
                if (heightDiff > 100) { // a large height difference means the keyboard is shown
                    view.findViewById(R.id.layout_pager).setVisibility(View.GONE);

                } else {
                    view.findViewById(R.id.layout_pager).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Serves exactly one page, a new TvConnection1, no matter which position is asked for. mSrc
     * and mCallback play no part in getItem or getCount.
     */
    public class ConnectAdapter extends FragmentStatePagerAdapter {
        private View.OnClickListener mCallback = null;
        private ArrayList<Object> mSrc = null;

        public ConnectAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setSrc(Object src) {
            // The unchecked cast makes a non-ArrayList argument throw ClassCastException here.
            mSrc = (ArrayList<Object>) src;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return new TvConnection1();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * Watches the code field and starts pairing once the text reaches six characters.
     */
    private class SignUpTextWatcher implements TextWatcher {
        private View targetView = null;

        public SignUpTextWatcher(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (targetView.getId() == R.id.code) {
                // A request goes out on every change that leaves exactly six characters. Typing a
                // sixth digit sends one, deleting back to five sends none, and a seventh character
                // sends none.
                if (edtCode.getText().toString().length() == 6) {
                    requestParing(edtCode.getText().toString());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Clearing the text fires the watcher at length 0, so no new request is sent. The red hint
     * then tells the user the code was wrong.
     */
    public void requestWrongOTP() {
        edtCode.getText().clear();
        edtCode.setHintTextColor(Color.RED);
        edtCode.setHint(getResources().getString(R.string.tvcon_popup_wrong_subtitle));
    }

    /**
     * Shows the host's progress indicator, and each of the three outcomes hides it again. The host
     * must be a GlobalActivity.
     */
    private void requestParing(final String edit) {
        ((GlobalActivity) getActivity()).showProgress();
        FrontEndLoader.getInstance().requestPairing(edit, new WindmillCallback() {
            @Override
            public void onSuccess(Object src) {
                ((GlobalActivity) getActivity()).hideProgress();
                String content = getString(R.string.tvcon_connected_message,
                        HandheldAuthorization.getInstance().getPairedSTBName());
                MainApp.getToast(getActivity(),
                        getString(R.string.pairing_pop_title),
                        content, false).show();
                // Reports success with a null payload; the pairing result itself is not passed on.
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ((GlobalActivity) getActivity()).hideProgress();
                // A transport failure opens the network alert rather than treating the code as
                // wrong.
                MainApp.showAlertDialogNetwork(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                ((GlobalActivity) getActivity()).hideProgress();
                // Any API error is handled as a wrong code.
                requestWrongOTP();
            }

        }, (GlobalActivity) getActivity());
    }
}
