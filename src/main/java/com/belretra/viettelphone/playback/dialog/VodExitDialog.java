/*
 * Shows the prompt for leaving or finishing a video. A program video gets continue, exit,
 * watch-next and like buttons; a catch-up video gets only continue and exit. Results reach the
 * host through Callback: exit calls onExit, a successful like calls onAddFavourite, and onDismiss
 * calls onContinue while mShouldContinue is still true. When a finished video has a next item to
 * offer, a ten-second countdown starts. Every button click, dismissal and onDestroy cancels that
 * countdown.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.VodDetailActivity;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeA;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeB;

import java.util.ArrayList;

import retrofit2.Call;

public class VodExitDialog extends DialogFragment implements View.OnClickListener {
    public static final String CLASS_NAME = "com.belretra.viettelphone.playback.dialog.VodExitDialog";
    private static final String TAG = VodExitDialog.class.getSimpleName();

    /**
     * Argument keys are prefixed with CLASS_NAME to keep them distinct from other bundle keys.
     * onCreateDialog reads only PARAM_VOD_INFO and PARAM_IS_VIDEO_FINISHED.
     */
    public static final String PARAM_VOD_INFO = CLASS_NAME + ".PARAM_VOD_INFO";
    public static final String PARAM_NEXT_PROGRAM = CLASS_NAME + ".PARAM_NEXT_PROGRAM";
    public static final String PARAM_IS_VIDEO_FINISHED = CLASS_NAME + ".PARAM_IS_VIDEO_FINISHED";
    public static final String PARAM_CURRENT_PROGRAM = CLASS_NAME + ".PARAM_CURRENT_PROGRAM";
    public static final String PARAM_PATH = CLASS_NAME + ".PARAM_PATH";

    /**
     * Host listener set through setCallback. Its methods are invoked from click handlers, request
     * callbacks and onDismiss.
     */
    private Callback mCallback;
    private CountDownTimer mCountdownTimer;
    private VodInfo mVodInfo;
    /**
     * The exit branch clears this flag so that onDismiss does not report onContinue as well.
     */
    private boolean mShouldContinue = true;

    private Button mLikeButton;

    /**
     * These three fields decide whether a next item is offered: a single product, a non-empty
     * purchase list, or a watchable state.
     */
    private Product mAvailableSingleProduct;
    private ArrayList<Product> listPurchase;
    private boolean mIsWatchable;
    /**
     * Set only when the arguments say the video has finished. Together with a visible next button,
     * it starts the countdown.
     */
    private boolean mShouldExit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vod_exit);
        View view = dialog.getWindow().getDecorView();
        // Touches outside the dialog are ignored, so it closes only through a button, the back key
        // or a dismiss call.
        dialog.setCanceledOnTouchOutside(false);
        // A ten-second countdown with one-second ticks; each tick only logs. It is created here
        // but starts only through timerAutoPlayNextEpisode, and its finish takes the same path as
        // the watch-next button.
        mCountdownTimer = new CountDownTimer(10 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                Logger.d(TAG, " coundown onTick " + millisUntilFinished);

            }

            @Override
            public void onFinish() {
                Logger.d(TAG, " coundown finish");
                nextButtonClick();
            }
        };
        Bundle bundle = getArguments();
        // With no arguments, or with a VodInfo of neither type, the layout is shown but no button
        // listener is attached.
        if (bundle != null) {
            mVodInfo = bundle.getParcelable(PARAM_VOD_INFO);

            if (mVodInfo instanceof ProgramVodInfo) {
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(mVodInfo.getTitle());


                Button nextButton = (Button) view.findViewById(R.id.watch_next_button);
                Button exitButton = (Button) view.findViewById(R.id.exit_button);
                Button continueButton = (Button) view.findViewById(R.id.continue_button);
                mLikeButton = (Button) view.findViewById(R.id.like_button);
                nextButton.setOnClickListener(this);
                exitButton.setOnClickListener(this);
                continueButton.setOnClickListener(this);
                mLikeButton.setOnClickListener(this);
                mLikeButton.setVisibility(View.VISIBLE);

                // Defaults to false when the key is absent, which keeps the continue button
                // visible.
                boolean finished = bundle.getBoolean(PARAM_IS_VIDEO_FINISHED, false);

                if (finished) {
                    continueButton.setVisibility(View.GONE);
                    mShouldExit = true;
                }
                setNextVisible();
                // Next is offered if any one of the three conditions holds. For example, an empty
                // purchase list with mIsWatchable true still shows the button.
                boolean visibleNext = mAvailableSingleProduct != null || (listPurchase != null && !listPurchase.isEmpty()) || mIsWatchable;
                nextButton.setVisibility(visibleNext ? View.VISIBLE : View.GONE);
                // The countdown runs only for a finished video with a visible next button. A
                // prompt shown mid-playback never counts down.
                if (visibleNext && mShouldExit) {
                    timerAutoPlayNextEpisode();
                }

                // The label says watch-next when the item is watchable and purchase-next
                // otherwise.
                nextButton.setText(mIsWatchable ? R.string.vod_button_watch_next : R.string.vod_button_purchase_next);
                Program program = ((ProgramVodInfo) mVodInfo).getProgram();

                // The like button is disabled for a program that is already liked.
                boolean liked = ((ProgramVodInfo) mVodInfo).isLiked();
                mLikeButton.setEnabled(!liked);
            } else if (mVodInfo instanceof CatchupVodInfo) {
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(mVodInfo.getTitle());

                Button exitButton = (Button) view.findViewById(R.id.exit_button);
                Button continueButton = (Button) view.findViewById(R.id.continue_button);
                exitButton.setOnClickListener(this);
                continueButton.setOnClickListener(this);


            }

        }


        return dialog;
    }

    public void setNextVisible() {
    }

    /**
     * Relies on onCreateDialog having created mCountdownTimer first.
     */
    private void timerAutoPlayNextEpisode() {
        mCountdownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its onFinish cannot run after the fragment is destroyed.
        removeCoundownTimer();
    }

    @Override
    public void onClick(View v) {
        // Every click stops the countdown first, so the user's choice takes priority over the
        // automatic next step.
        removeCoundownTimer();
        int id = v.getId();
        switch (id) {
            case R.id.continue_button:
                dismiss();
                break;

            case R.id.exit_button:
                // Dismisses, tells the host, then clears mShouldContinue so that onContinue is not
                // reported as well.
                dismiss();

                if (mCallback != null) {
                    mCallback.onExit();
                }
                mShouldContinue = false;
                break;

            case R.id.watch_next_button:
                nextButtonClick();
                break;

            case R.id.like_button:
                // The activity is kept in a local variable so the progress indicator can still be
                // hidden after the fragment detaches. Each of the three callbacks hides it.
                final BaseActivity ba = (BaseActivity) getActivity();
                ba.showProgress();
                String program_id = ((ProgramVodInfo) mVodInfo).getProgram().getId();
                PlaybackLoader.getInstance().likeVod(program_id, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // On success, the button is disabled, the local program is marked liked
                        // and the host is notified through onAddFavourite.
                        mLikeButton.setEnabled(false);


                        ((ProgramVodInfo) mVodInfo).getProgram().setLiked();
                        mCallback.onAddFavourite();
                        ba.hideProgress();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        ba.hideProgress();
                        // The dialog may detach while the request runs. getActivity then returns
                        // null, and no alert is shown.
                        if (getActivity() == null) {
                            return;
                        }
                        MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        ba.hideProgress();
                        if (getActivity() == null) {
                            return;
                        }
                        MainApp.showAlertDialog(getActivity(), getActivity().getSupportFragmentManager(), error);
                    }
                });
                break;
        }
    }

    private void nextButtonClick() {

    }

    /**
     * The null check covers calls made before onCreateDialog has built the timer, for example
     * onDestroy of a fragment whose dialog was never created.
     */
    private void removeCoundownTimer() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
    }

    private void addToFavourite(VodInfo vodInfo, final Callback callback) {
        if (vodInfo != null && vodInfo instanceof ProgramVodInfo) {
            Program program = ((ProgramVodInfo) vodInfo).getProgram();
            MyContentManager.getInstance().addMyContent(program, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (callback != null) {
                        callback.onAddFavourite();
                        callback.onExit();
                    }
                    mShouldContinue = false;
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    MainApp.showAlertDialog(getActivity(), getActivity().getSupportFragmentManager(), error);
                }
            });
        }
    }

    private void onNextClicked() {
        Logger.d(TAG, "called onNextClicked()");
    }


    private void watchProgram() {
        if (mCallback != null) {
            mCallback.onExit();
        }

    }

    private void leaveLike() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String program_id = ((ProgramVodInfo) mVodInfo).getProgram().getId();
                    PlaybackLoader.getInstance().likeVod(program_id, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            if (mCallback != null) {
                                mCallback.onExit();
                            }

                            mShouldContinue = false;
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {

                        }

                        @Override
                        public void onError(ApiError error) {

                        }
                    });

                    Intent intent = new Intent(VodDetailActivityTypeA.REFRESH_DATA);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(VodDetailActivityTypeB.REFRESH_DATA));
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(VodDetailActivity.REFRESH_DATA));


                } catch (Exception ex) {

                }

            }
        };

        thread.start();


    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Continue is reported for any dismissal while the flag is still true, including the
        // continue button and the back key.
        if (mShouldContinue && mCallback != null) {
            mCallback.onContinue();
        }
        // Also stops the countdown when the dialog closes without a button click, for example
        // through the back key.
        removeCoundownTimer();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Implemented by the host to react to the user's choice. onClick and onDismiss decide which
     * method is called.
     */
    public interface Callback {
        void onContinue();

        void onExit();

        void onNextClicked(Vod vod, boolean isWatchable);

        void onAddFavourite();
    }
}
