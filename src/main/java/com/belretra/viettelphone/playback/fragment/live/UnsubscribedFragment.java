/*
 * Purchase prompt for a channel the user has not subscribed to. The channel product is read from
 * the arguments. A single/package button and a subscription button are each dimmed and disabled
 * when the product lacks the matching product type. Taps are dispatched by view id to methods that
 * build a path with host "channel".
 */
package com.belretra.viettelphone.playback.fragment.live;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.util.PathBuilder;

public class UnsubscribedFragment extends Fragment implements View.OnClickListener {
    public static final String CLASS_NAME = UnsubscribedFragment.class.getName();

    private static final String TAG = UnsubscribedFragment.class.getSimpleName();

    /**
     * Activity captured in onAttach.
     */
    private Activity mActivity;
    private ChannelProduct mChannel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Logger.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");

        Bundle arguments = getArguments();

        if (arguments != null) {
            // The value stored under the Channel class name key must be a ChannelProduct or this
            // cast throws. Without arguments mChannel stays null, and onCreateView dereferences
            // it.
            mChannel = (ChannelProduct) arguments.getParcelable(Channel.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_unsubscribed, container, false);

        View subscribedButton = view.findViewById(R.id.single_purchase_button);
        View multipleButton = view.findViewById(R.id.multi_purchase_button);
        subscribedButton.setOnClickListener(this);
        multipleButton.setOnClickListener(this);

        // The first button stays enabled if either a "single" or a "package" product exists. The
        // second depends only on a "subscription" product.
        if (mChannel.getProduct("single") == null
                && mChannel.getProduct("package") == null) {
            // Half alpha is only the visual cue. setEnabled(false) is what keeps taps from
            // reaching onClick.
            subscribedButton.setAlpha(0.5f);
            subscribedButton.setEnabled(false);
        }

        if (mChannel.getProduct("subscription") == null) {
            multipleButton.setAlpha(0.5f);
            multipleButton.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two purchase buttons are ignored.
        switch (v.getId()) {
            case R.id.single_purchase_button:
                purchaseSingle();
                break;
            case R.id.multi_purchase_button:
                purchaseSubscription();
                break;
        }
    }

    private void purchaseSingle() {
        PathBuilder builder = new PathBuilder();
        // Builds a path whose host is "channel"; the same build is done for the subscription
        // purchase.
        String path = builder.setHost("channel").build();
    }

    private void purchaseSubscription() {
        PathBuilder builder = new PathBuilder();
        String path = builder.setHost("channel").build();
    }
}
