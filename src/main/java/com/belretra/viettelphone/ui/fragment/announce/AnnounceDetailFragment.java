/*
 * Shows one announcement Mail, read from the fragment's arguments. It fills in the Vietnamese
 * title and description and the start date, and offers a watch button that passes the mail's
 * action type and id to NavigationActivity unless the license end has passed. Setup runs in
 * lifecycle order: onAttach stores the activity and broadcast manager, onCreateView inflates the
 * view and reads the mail, and onActivityCreated binds the views and then fills the text. While
 * resumed, cast-control broadcasts make the activity adjust the root view's margin.
 */
package com.belretra.viettelphone.ui.fragment.announce;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import java.util.Date;

public class AnnounceDetailFragment extends BaseFragment {

    public static final String CLASS_NAME = AnnounceDetailFragment.class.getName();
    private Mail mail;
    private ImageView imvBack;
    private TextView txtTitle;
    private TextView txtTime;
    private TextView txtdetail;
    private FontButtonView btnWatch;
    private View shareView;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Uses mActivity from onAttach and view from onCreateView, so it only works once both have
     * run; it is registered only between onResume and onPause.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                mActivity.reMoveMarginViewGoneCastControl(view);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                mActivity.marginViewWhenDisplayCastControl(view);
            }
        }
    };

    private static final String TAG = "AnnounceDetailFragment";

    public AnnounceDetailFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAST_CONTROL_GONE");
        intentFilter.addAction("CAST_CONTROL_VISIBLE");
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity or this cast throws a ClassCastException.
        mActivity = (NavigationActivity) activity;
        mBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
    }

    NavigationActivity mActivity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.annouce_detail_fragment, container, false);
        Bundle arg = getArguments();
        // Arguments must be set and hold a Mail under ANNOUCEMENT_MAIL, because initView and
        // loadData dereference mail without checks.
        mail = (Mail) arg.getParcelable(ANNOUCEMENT_MAIL);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView comes first because loadData writes into the text views that initView binds.
        initView(view);
        loadData();
    }

    private void initView(View view) {
        imvBack = (ImageView) view.findViewById(R.id.imvBack);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTime = (TextView) view.findViewById(R.id.txtTime);
        txtdetail = (TextView) view.findViewById(R.id.txtdetail);
        // These calls keep the added spacing at 1.0 and stretch lines by 1.2 times for the title
        // and 1.4 times for the detail text.
        txtTitle.setLineSpacing(1.0f, 1.2f);
        txtdetail.setLineSpacing(1.0f, 1.4f);
        shareView = view.findViewById(R.id.shareView);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnWatch = (FontButtonView) view.findViewById(R.id.btnWatch);
        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expiry check comes first, so an expired mail only shows the notice and its
                // action is never sent.
                if (isAnnouceExpired(mail)) {
                    MainApp.showAlertMessageDialog(getContext(), getActivity().getSupportFragmentManager(),
                            getString(R.string.notice),
                            getString(R.string.expireAnnouce),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                    return;
                }

                // The action type and id are sent as the "key" and "id" strings of a Bundle for
                // processNotify to dispatch.
                String key = mail.getAction().getType();

                Bundle htData = new Bundle();
                htData.putString("key", key);
                htData.putString("id", mail.getAction().getId());
                ((NavigationActivity) getActivity()).processNotify(htData);
            }
        });
        // The button is hidden when the action, its type or its id is null. INVISIBLE keeps its
        // space in the layout and blocks clicks, so the handler above only runs with a complete
        // action.
        if (mail.getAction() == null ||
                mail.getAction().getType() == null ||
                mail.getAction().getId() == null)
            btnWatch.setVisibility(View.INVISIBLE);
        else
            btnWatch.setVisibility(View.VISIBLE);

        // The margin depends only on the cast state here, not on whether the cast control is
        // visible.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            mActivity.marginViewWhenDisplayCastControl(view);
        }
    }

    private boolean isAnnouceExpired(Mail mail) {
        // The license end is parsed with a pattern that includes a zone offset. The mail counts as
        // expired only when now is strictly later: an end of 1000 ms and a now of 1500 gives an
        // interval of 500, which is expired, while an equal time is not.
        long timeMiliseconds = TimeUtil.getLongTime(mail.getLicense_end(), "yyyy-MM-dd'T'HH:mm:ssZ");
        Date curTime = new Date();
        long interval = curTime.getTime() - timeMiliseconds;
        if (interval > 0)
            return true;
        else return false;
    }

    private void loadData() {
        txtTitle.setText(mail.getName(WindmillConfiguration.LANGUAGE_VIE));
        // The license start is shown with only its date, reformatted as year.month.day with dots.
        txtTime.setText(TimeUtil.changeDateStringFormat(mail.getLicense_start(), "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy.MM.dd"));
        txtdetail.setText(mail.getDescription(WindmillConfiguration.LANGUAGE_VIE));
    }

    /**
     * The argument key under which callers must store the Mail that onCreateView reads.
     */
    public static final String ANNOUCEMENT_MAIL = "ANNOUCEMENT_MAIL";
}
