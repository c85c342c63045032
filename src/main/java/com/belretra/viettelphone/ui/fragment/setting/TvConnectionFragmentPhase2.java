/*
 * Phase-two pairing screen with an auto-scrolling single-page guide pager, a close button and a
 * code field. The text watcher sends the whole code to the callback given by setCallback once the
 * field holds six characters, then hides the keyboard. Codes typed while no callback is set are
 * dropped. requestWrongOTP clears the field and shows the wrong-PIN text as a red hint for the
 * next try. The host must be a NavigationActivity, which onAttach stores for hiding the keyboard.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.circleIndicator.CircleIndicator;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.ui.fragment.profile.SettingFragment;

import java.util.ArrayList;

public class TvConnectionFragmentPhase2 extends ProfileFragment {
    private OnPairingStateChange onPairingStateChange;
    private LoopViewPager connectPager;
    private ConnectAdapter connectAdapter;
    private CircleIndicator circlePageIndicator;
	private NavigationActivity navigationActivity;
	private WindmillCallback callback;
    private FontEditText edtCode;
	private ImageView imvClose;
	private View view;
	public static String FROM_RCU_HOME = "FROM_RCU_HOME";
	private boolean isFromRCUHome;

	public void setCallback(WindmillCallback callback) {
		this.callback = callback;
	}


	public interface OnPairingStateChange {
		void onPairingStateChanged () ;
	}

	public void setOnPairingStateChange(OnPairingStateChange onPairingStateChange){
		this.onPairingStateChange = onPairingStateChange;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting_tv_connection_p2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		initView(view);

		// An empty listener makes the root clickable, so touches stop here and don't reach views
		// behind this fragment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		Bundle bundle = getArguments();
		if(bundle!=null){
			// getBoolean returns false when the key is absent, so without arguments the screen is
			// treated as not opened from the RCU home.
			isFromRCUHome =	bundle.getBoolean(TvConnectionFragmentPhase2.FROM_RCU_HOME);
		}

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pager area is hidden in landscape and shown in any other orientation. layout_pager
        // is set in initView, so this needs onActivityCreated to have run.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        layout_pager.setVisibility(View.GONE);
        } else {
	        layout_pager.setVisibility(View.VISIBLE);
        }
    }

	private FrameLayout layout_pager;
    private void initView(View view) {
		// The window pans instead of resizing when the keyboard opens. The mode is set on the
		// activity's window, so it stays after this fragment is gone.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		connectPager = (LoopViewPager) view.findViewById(R.id.vp_tvConnection);
		layout_pager = (FrameLayout) view.findViewById(R.id.layout_pager);
		circlePageIndicator = (CircleIndicator) view.findViewById(R.id.indicator);
		connectAdapter = new ConnectAdapter(getChildFragmentManager());
		connectPager.setAdapter(connectAdapter);
		circlePageIndicator.setViewPager(connectPager);
		// The adapter has exactly one page, so the indicator is hidden.
		circlePageIndicator.setVisibility(View.GONE);
		connectPager.startAutoScroll(2000);
		connectPager.setAutoScrollDurationFactor(5);

		imvClose = (ImageView) view.findViewById(R.id.imvClose);
        edtCode = (FontEditText) view.findViewById(R.id.code);

        edtCode.addTextChangedListener(new SignUpTextWatcher(edtCode));

        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onClickBack(View view) {
		// backListener comes from ProfileFragment and must be set before a back click.
		backListener.onClickBack();
    }

    /**
     * Replaces the profileFragment container with a new SettingFragment using a slide-left
     * animation. The transaction is not added to the back stack, so Back does not return here.
     */
    public void changeFragment() {

        SettingFragment settingFragment = new SettingFragment();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        fragmentTransaction.replace(R.id.profileFragment, settingFragment).commit();

    }

    /**
     * The error text is a red hint, so it shows in the cleared field only until the user types
     * again.
     */
    public void requestWrongOTP() {
		edtCode.getText().clear();
		edtCode.setHintTextColor(Color.RED);  // red color
		edtCode.setHint(getResources().getString(R.string.tvcon_popup_wrong_subtitle));
    }

    /**
     * create adapter for circle connect viewpater
     */
    public class ConnectAdapter extends FragmentStatePagerAdapter {
        private View.OnClickListener mCallback = null;
        private ArrayList<Object> mSrc = null;

        public void setSrc(Object src) {
            mSrc = (ArrayList) src;
            notifyDataSetChanged();
        }

        public ConnectAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Any position returns a new TvConnection1 and getCount is fixed at 1, so the pager always
         * shows one page.
         */
        @Override
        public Fragment getItem(int i) {
            return new TvConnection1();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		navigationActivity = (NavigationActivity)context ;


	}

	private class SignUpTextWatcher implements TextWatcher {
        private View targetView = null;
        public SignUpTextWatcher(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Runs on every edit. The check is for a length of exactly 6, so a seventh character
            // sends nothing, while deleting back down to six sends the code again.
            switch (targetView.getId()) {
                case R.id.code:

                    if (edtCode.getText().toString().length() == 6) {

						if(callback!=null)
							callback.onSuccess(edtCode.getText().toString());

						// The keyboard is hidden even when no callback is set. navigationActivity
						// comes from onAttach.
						navigationActivity.hideKeyBoard ();
					}
                    break;

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


}
