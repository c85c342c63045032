/*
 * Fragment for promoting a single program on a channel. It reads the channel from its arguments
 * and binds the views for poster, title, rating, HD/SD and logo badges, likes, genre, end, price,
 * points, director, stars and synopsis. It then routes taps on the purchase button to onClick.
 * onClick chooses between watching the program and using the stored single product according to
 * mIsWatchable.
 */
package com.belretra.viettelphone.playback.fragment.live;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;

public class SinglePromotionFragment extends Fragment implements View.OnClickListener {
    public static final String CLASS_NAME = SinglePromotionFragment.class.getName();

    private static final String TAG = SinglePromotionFragment.class.getSimpleName();

    /**
     * Set in onAttach from the arguments under the Channel class name key.
     */
    private Channel mChannel;
    private Program mProgram;

    private ImageView mPosterView;
    private TextView mTitleView;
    private ImageView mRatingView;
    private ImageView mHdSdView;
    private ImageView mLogoView;
    private TextView mLikeView;
    private TextView mGenreView;
    private TextView mEndView;
    private TextView mPriceView;
    private TextView mPointView;
    /**
     * These views mark the price as being in money or in points, alongside the matching price and
     * point texts.
     */
    private View mNormalCurrencyView;
    private View mPointCurrencyView;
    private TextView mDirectorView;
    private TextView mStarView;
    private TextView mSynopsisView;
    private Button mPurchaseButton;

    private Product mAvailableSingleProduct;
    /**
     * Starts as false, so onClick takes the product branch unless this is set elsewhere.
     */
    private boolean mIsWatchable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.d(TAG, "onAttach");

        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // Bundle holding the channel under this key.
        mChannel = getArguments().getParcelable(Channel.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_single_promotion, container, false);

        mPosterView = (ImageView) view.findViewById(R.id.image);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mRatingView = (ImageView) view.findViewById(R.id.rating);
        mHdSdView = (ImageView) view.findViewById(R.id.hdSd);
        mLogoView = (ImageView) view.findViewById(R.id.logo);
        mLikeView = (TextView) view.findViewById(R.id.like);
        mGenreView = (TextView) view.findViewById(R.id.genre);
        mEndView = (TextView) view.findViewById(R.id.end);
        mPriceView = (TextView) view.findViewById(R.id.price);
        mPointView = (TextView) view.findViewById(R.id.point);
        mNormalCurrencyView = view.findViewById(R.id.normal_currency);
        mPointCurrencyView = view.findViewById(R.id.point_currency);
        mDirectorView = (TextView) view.findViewById(R.id.director);
        mStarView = (TextView) view.findViewById(R.id.stars);
        mSynopsisView = (TextView) view.findViewById(R.id.synopsis);
        mPurchaseButton = (Button) view.findViewById(R.id.purchase_button);
        // The fragment is the listener for this one button only, so onClick does not check which
        // view was tapped.
        mPurchaseButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void watchProgram() {
    }

    @Override
    public void onClick(View v) {
        // Watchable programs go to playback. Otherwise, the single product kept in
        // mAvailableSingleProduct is read.
        if (mIsWatchable) {
            watchProgram();
        } else {
            Product product = mAvailableSingleProduct;

        }

    }
}
