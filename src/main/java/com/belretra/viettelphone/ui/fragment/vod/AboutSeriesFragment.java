/*
 * Shows the details of one video-on-demand series: title, year, runtime, genres, like count, age
 * rating, poster, director and actor chips, a collapsible synopsis, and trailer and photo strips.
 * The Vod comes from the fragment arguments under ABOUT_SERIES. onCreateView must run first,
 * because it stores the view and the static context. onActivityCreated then binds the widgets
 * through init, and each onResume registers a local broadcast receiver and reloads through
 * initData, fetchPoster and fetchData. The static fields imvCollapse, scrollView, mContext and
 * isFirstCreate are shared by the static synopsis helpers, so the most recently created instance's
 * views are the ones they act on.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.PhotoRes;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Trailer;
import com.belretra.viettelottcommons.resource.TrailerRes;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.manager.FacebookManager;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Each instance displays the Vod passed in its arguments; the director, actor and synopsis layouts
 * are built after layout passes rather than at bind time, because they depend on measured widths
 * and line counts.
 */
public class AboutSeriesFragment extends BaseFragment {
    /**
     * Static so that the static makeTextViewResizable and addClickablePartTextViewResizable can
     * switch its icon, visibility and click handler; init overwrites it for every new instance.
     */
    static ImageView imvCollapse;
    /**
     * Argument key under which the caller must put the Vod parcelable; onActivityCreated reads it
     * without a check, and init dereferences it at once through loadTrailer.
     */
    public static String ABOUT_SERIES ="ABOUT_SERIES";
    interface OnItemAboutSeriesClickListener {
        void onSearchClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to NavigationActivity hosts; attaching it to any other
        // activity throws ClassCastException here.
        navigationActivity = (NavigationActivity) activity;
    }

    private boolean isResumed;
    NavigationActivity navigationActivity;
    private OnItemAboutSeriesClickListener onItemAboutSeriesClickListener;
    private final String TAG = VodDetailActivityTypeA.class.getSimpleName();
    private TextView txtVodName, txtYear, txtDuration, txtGenre, txtNumberOfLikes, txtSynosis;
    private ImageView iconDetailAge, iconHd, icon_detail_favor_off, imgPoster;
    private FontTextView txtFavorite;
    private ImageView imvAddFavorite;
    private RelativeLayout relFavorite,layoutfacebook, layoutLike;
    private FrameLayout layoutPlayback;
    public static String programId;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Static and taken from the container in onCreateView, so the static layout listeners can
     * reach resources; every later use depends on onCreateView having run.
     */
    private static Context mContext;
    private Vod mVod;
    private Path path;
    /**
     * Cleared by addClickablePartTextViewResizable and set back to true by initData; the
     * expanded-mode branch of makeTextViewResizable reads it to choose between showing the plain
     * full text with no icon and showing the full text with the close icon.
     */
    private static boolean isFirstCreate = true;

    private TrailerFragment.TrailerAdapter trailerAdater;
    private PhotoFragment.PhotoAdapter photoAdapter;

    private RecyclerView recycleTrailer;
    private RecyclerView recyclePhoto;

    private LayoutInflater layoutInflater;
    private static ScrollView scrollView;
    private View view;
    public void setListener(OnItemAboutSeriesClickListener onItemAboutSeriesClickListener) {
        this.onItemAboutSeriesClickListener = onItemAboutSeriesClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container is dereferenced, so the fragment must be added into a parent view; a headless
        // add would throw here.
        mContext = container.getContext();
        layoutInflater = inflater;
        view = inflater.inflate(R.layout.about_series_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        // mVod set here is the object every later step reads; fetchBaseInfo may replace it, but
        // only with the same reference passed by fetchData.
        mVod = getArguments().getParcelable(ABOUT_SERIES);

        // Binding has to happen before onResume, because initData and fetchBaseInfo write to the
        // views found here.
        init(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered on every resume, replacing any earlier registration, and
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VodDetailActivityTypeA.REFRESH_DATA);
        intentFilter.addAction("MainActivityKey.REFRESH_DATA");
        intentFilter.addAction(ReservationManager.ACTION);
        mBroadcastManager.unregisterReceiver(mReceiver);
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
        // Reloads on every resume, so returning to the screen redraws the details from the current
        // mVod.
        initData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DetailUtil.clearData();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Handles three local broadcasts: a data refresh reloads the screen, a reservation event shows
     * its dialog, and a main refresh with a failed access token restarts navigation.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.print(TAG, "Channel Activity BroadcastReceiver action " + action);

            if (VodDetailActivityTypeA.REFRESH_DATA.equals(action)) {
                initData(true);
            } else if (ReservationManager.ACTION.equals(action)) {
                Logger.print(TAG, "Channel Activity BroadcastReceiver");
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                // The Reservation comes from the intent extra keyed by the class name; it is
                // handed on as read, whether present or not.
                showReservedDialog(reservation);
            } else if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                // Without the flag, or with it false, this action does nothing.
                boolean ACCESS_TOKEN_FAIL = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
                if (ACCESS_TOKEN_FAIL) {
                    Intent i = new Intent(mContext, NavigationActivity.class);
                    // NEW_TASK with CLEAR_TASK starts NavigationActivity in a fresh task and
                    // discards the current back stack, including the activity hosting this
                    // fragment.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        }
    };


    /**
     * Binds the widgets of the inflated layout, sets up the two horizontal lists, wires the share
     * and like views, and starts a trailer load straight away; it must run after onCreateView has
     * inflated the layout.
     */
    public void init(View view) {
        //TextView
        txtVodName = (TextView) view.findViewById(R.id.txtVodName);
        txtYear = (TextView) view.findViewById(R.id.txtYear);
        txtDuration = (TextView) view.findViewById(R.id.txtDuration);
        txtGenre = (TextView) view.findViewById(R.id.txtGenre);
        txtNumberOfLikes = (TextView) view.findViewById(R.id.txtNumberOfLikes);
        txtSynosis = view.findViewById(R.id.txt_synnosis);
        // One extra pixel of spacing plus a 1.8 line-height multiplier; the truncation in
        // makeTextViewResizable measures lines with this spacing in effect.
        txtSynosis.setLineSpacing(1, 1.8f);
        imvCollapse = (ImageView) view.findViewById(R.id.imv_collapse);
        //ImageView

        iconDetailAge = (ImageView) view.findViewById(R.id.iconDetailAge);
        iconHd = (ImageView) view.findViewById(R.id.iconHd);
        icon_detail_favor_off = view.findViewById(R.id.icon_detail_favor_off);
        imgPoster = view.findViewById(R.id.imvPoster);
        //ScrollView
        scrollView = view.findViewById(R.id.scrollView);

        // Trailer
        recycleTrailer = view.findViewById(R.id.recycle_trailer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycleTrailer.setLayoutManager(linearLayoutManager);
        trailerAdater = new TrailerFragment.TrailerAdapter();
        recycleTrailer.setAdapter(trailerAdater);
        // This load ignores WindmillConfiguration.isTrailerPhotoEnable; fetchTrailer, called from
        // fetchData, is the load that honours the flag.
        loadTrailer(mVod);
        //Photo
        recyclePhoto = view.findViewById(R.id.recycle_photo);
        LinearLayoutManager linearLayoutManagerPhoto = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclePhoto.setLayoutManager(linearLayoutManagerPhoto);
        photoAdapter = new PhotoFragment.PhotoAdapter();
        recyclePhoto.setAdapter(photoAdapter);

        //Facebook
        layoutfacebook = view.findViewById(R.id.layoutfacebook);
        layoutfacebook.setOnClickListener(onClickShareFacebook);

        //Like
        initLayoutLike(view);
    }

    /**
     * Keeps the response data in listTrailer and then hands listTrailer to the adapter, so a null
     * response hands over whatever list an earlier call stored; errors and failures change
     * nothing.
     */
    public void loadTrailer(Vod vod){
        ProgramLoader.getInstance().getTrailer(vod.getProgram().getId(), new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                TrailerRes response = (TrailerRes) result;
                if(response != null && response.getData() != null){
                    listTrailer = response.getData();
                }

                trailerAdater.setTrailerList(listTrailer);
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * layoutLike is bound only here, so this must run before fetchBaseInfo or updateLayoutLike
     * paint it.
     */
    private void initLayoutLike(View view) {
        icon_detail_favor_off = view.findViewById(R.id.icon_detail_favor_off);
        txtNumberOfLikes = view.findViewById(R.id.txtNumberOfLikes);
        layoutLike = view.findViewById(R.id.layoutLike);
    }

    /**
     * Paints the like count, background, icon and text colour from the program's liked flag and
     * total, then makes a like or unlike request; the click listener for the like button is
     * attached only at the end.
     */
    private void updateLayoutLike() {
        txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
        if (mVod.getProgram().isLiked()) {
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
            // Opaque ARGB colour for the liked state; the unliked state uses opaque white.
            txtNumberOfLikes.setTextColor(0xffffcc05);
        } else {
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
            txtNumberOfLikes.setTextColor(0xffffffff);
        }

        String programId = mVod.getProgram().getId();
        if (!mVod.getProgram().isLiked()) {
            //like api
            PlaybackLoader.getInstance().likeVod(programId, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    mVod.getProgram().setLiked();
                    mVod.getProgram().getLikes().total = (mVod.getProgram().getLikes().total) + 1;
                    txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
                    layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
                    icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
                    txtNumberOfLikes.setTextColor(0xffffcc05);

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    getActivity();
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    getActivity();
                }
            });
        } else {
            //unlike api
            PlaybackLoader.getInstance().unlikeVod(programId, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    mVod.getProgram().removeLiked();
                    mVod.getProgram().getLikes().total = (mVod.getProgram().getLikes().total) - 1;
                    txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
                    layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
                    icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
                    txtNumberOfLikes.setTextColor(0xffffffff);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error);
                }
            });
        }
        // Because the listener is attached here, the like button does nothing until the first
        // fetchData has run.
        layoutLike.setOnClickListener(onClickLike);
    }

    /**
     * Checks the network first, then login, then sends like or unlike depending on the program's
     * current liked flag. The view changes only on success, and the total is adjusted locally
     * instead of refetched: a total of 12 that was not liked becomes 13 and turns yellow.
     */
    View.OnClickListener onClickLike = new View.OnClickListener() {
        @Override
        public void onClick(View system) {
            if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
                return;
            }

            if (!HandheldAuthorization.getInstance().isLogIn()) {
                // The login dialog is shown after any progress indicator is hidden; no request is
                // made while logged out.
                hideProgress();
                showLoginPairingDialog(false);
                return;
            }

            String programId = mVod.getProgram().getId();
            if (!mVod.getProgram().isLiked()) {
                //like api
                PlaybackLoader.getInstance().likeVod(programId, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        hideProgress();
                        mVod.getProgram().setLiked();
                        mVod.getProgram().getLikes().total = (mVod.getProgram().getLikes().total) + 1;
                        txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
                        icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
                        layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
                        txtNumberOfLikes.setTextColor(mContext.getResources().getColor(R.color.yellow));
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();

                        // Failure and error paths leave the liked flag and count as they were, so
                        // the button still shows the last confirmed state.
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error);
                    }
                });
            } else {
                //unlike api
                PlaybackLoader.getInstance().unlikeVod(programId, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        hideProgress();
                        mVod.getProgram().removeLiked();
                        mVod.getProgram().getLikes().total = (mVod.getProgram().getLikes().total) - 1;
                        txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
                        icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
                        layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
                        txtNumberOfLikes.setTextColor(mContext.getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error);
                    }

                });
            }
        }
    };

    /**
     * Needs a connection before posting; the program object is handed to the Facebook posting
     * dialog.
     */
    View.OnClickListener onClickShareFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View system) {
            if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
                return;
            }

            FacebookManager.getInstance(getActivity()).showPostingDialog(mVod.getProgram());
        }
    };

    /**
     * Resets isFirstCreate so the next synopsis layout counts as a fresh one, logs the entry path,
     * then loads the poster before filling the rest through fetchData.
     */
    public void initData(boolean isLoading) {
        isFirstCreate = true;
        path = mVod.getPath();
        if (path == null) {
            // When the Vod carries no path, the static category path kept by SeriesPlayFragment is
            // used instead.
            path = SeriesPlayFragment.categoryPath;
        }
        if (path != null) {
            // Logged only when one of the two paths exists; with both null nothing is recorded.
            EntryPathLogImpl.getInstance().updateLog(path.getHost(), path.getEntry());
        }
        fetchPoster(mVod);
        fetchData();
    }

    ArrayList<Trailer> listTrailer;

    /**
     * Unlike loadTrailer, this never touches listTrailer; a null response or an error leaves the
     * adapter's current list in place.
     */
    private void fetchTrailer(Vod vod) {
        ProgramLoader.getInstance().getTrailer(vod.getProgram().getId(), new WindmillCallback() {

            @Override
            public void onSuccess(Object result) {
                TrailerRes response = (TrailerRes) result;
                if(response != null && response.getData() != null){
                    trailerAdater.setTrailerList(response.getData());
                }
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

        });
    }

    /**
     * A null response or missing data leaves the photo strip as it was; errors and failures are
     * ignored.
     */
    private void fetchPhoto(Vod vod) {
        ProgramLoader.getInstance().getPhoto(vod.getProgram().getId(), new WindmillCallback() {

            @Override
            public void onSuccess(Object result) {
                PhotoRes response = (PhotoRes) result;
                if(response != null && response.getData() != null){
                    photoAdapter.setPhotoList(response.getData());
                }
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

        });
    }

    /**
     * A null mVod only hides progress; otherwise base info is painted first, then trailers and
     * photos when the configuration flag allows, then the like layout.
     */
    public void fetchData() {
        if (mVod == null) {
            hideProgress();
            return;
        }

        fetchBaseInfo(mVod);
        if (WindmillConfiguration.isTrailerPhotoEnable) fetchTrailer(mVod);
        if (WindmillConfiguration.isTrailerPhotoEnable) fetchPhoto(mVod);
        updateLayoutLike();

    }

    /**
     * Year, duration and genre views are hidden when DetailUtil gives null, and shown again on a
     * later refresh that has them.
     */
    public void fetchBaseInfo(Vod vod) {
        if (vod == null) {
            return;
        }

        // Replaces the field with the argument, so later helpers such as getDirectorText read the
        // Vod shown here.
        mVod = vod;

        // Title
        txtVodName.setText(mVod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));

        // A null year, duration or genre hides that view; otherwise the text is set and the view
        // made visible again.
        String productDate = DetailUtil.getProductionYear(mVod.getProgram().getProduction_date());
        if (productDate != null) {
            txtYear.setText(productDate);
            txtYear.setVisibility(View.VISIBLE);
        } else {
            txtYear.setVisibility(View.GONE);
        }

        String durationVod = DetailUtil.getTimeDuration(mVod.getProgram().getDisplay_runtime());
        if (durationVod != null) {
            txtDuration.setText(durationVod);
            txtDuration.setVisibility(View.VISIBLE);
        } else {
            txtDuration.setVisibility(View.GONE);
        }

        String textGenre = DetailUtil.getGenres(mVod.getProgram().getGenres());
        if (textGenre != null) {
            txtGenre.setText(textGenre);
            txtGenre.setVisibility(View.VISIBLE);
        } else {
            txtGenre.setVisibility(View.GONE);
        }

        // Paints the like state from the model, matching the colours used in updateLayoutLike.
        txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
        if (mVod.getProgram().isLiked()) {
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
            txtNumberOfLikes.setTextColor(0xffffcc05);
        } else {
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
            txtNumberOfLikes.setTextColor(0xffffffff);
        }

        // Only the product keyed "single" supplies the age rating; with no such product the rating
        // icon is hidden.
        Product product = mVod.getProduct("single");

        if (product != null) {
            // getRateResource gives a drawable id, or a negative value when there is none; for
            // example -1 hides the icon, while a valid id is drawn.
            int age = product.getRateResource();
            // Made visible first so a rating hidden by an earlier refresh reappears when a rating
            // now exists.
            iconDetailAge.setVisibility(View.VISIBLE);
            if (age < 0) {
                iconDetailAge.setVisibility(View.GONE);
            } else {
                iconDetailAge.setImageResource(age);
            }
        } else {
            iconDetailAge.setVisibility(View.GONE);
        }


        // Each list is split into tappable chips after the row is laid out; the placeholder string
        // is used when no names exist.
        setTextView(R.id.layoutDirector, getDirectorText());
        setTextView(R.id.layoutActor, getActorText());
        txtSynosis.setText(mVod.getProgram().getSynopsis(WindmillConfiguration.LANGUAGE));
        // Collapses the synopsis to two lines with the View More toggle; the full text is saved on
        // the view's tag first.
        makeTextViewResizable(txtSynosis, 2, "View More", true);

    }


    /**
     * Picks the entry whose language equals WindmillConfiguration.LANGUAGE, otherwise the first
     * entry. For example, with entries in languages X and Y and LANGUAGE Y, Y's text is returned;
     * with only X, X's text. Empty text becomes the placeholder string.
     */
    public String getDirectorText() {

        MultiLingualText[] directors = mVod.getProgram().getDirectors_text();
        if (directors == null || directors.length == 0) {
            return mContext.getResources().getString(R.string.str_update);
        }

        String directorText = null;
        for (MultiLingualText text : directors) {
            if (WindmillConfiguration.LANGUAGE.equals(text.getLang())) {
                directorText = text.getText();
                break;
            }
        }

        if (directorText == null) {
            directorText = directors[0].getText();
        }

        try {
            // The try also absorbs a null text; then null is returned, and setTextView leaves the
            // existing chips untouched.
            if (directorText.equalsIgnoreCase("")) {
                directorText = mContext.getResources().getString(R.string.str_update);
            }
        } catch (Exception e) {
        }

        return directorText;
    }

    /**
     * Same selection as getDirectorText applied to actors: a match on the configured language,
     * otherwise the first entry, with empty text replaced by the placeholder string.
     */
    public String getActorText() {

        MultiLingualText[] actors = mVod.getProgram().getActors_text();
        if (actors == null || actors.length == 0) {
            return mContext.getResources().getString(R.string.str_update);
        }

        String actorText = null;
        for (MultiLingualText text : actors) {
            if (WindmillConfiguration.LANGUAGE.equals(text.getLang())) {
                actorText = text.getText();
                break;
            }
        }

        if (actorText == null) {
            actorText = actors[0].getText();
        }

        try {
            if (actorText.equalsIgnoreCase("")) {
                actorText = mContext.getResources().getString(R.string.str_update);
            }
        } catch (Exception e) {
        }

        return actorText;
    }


    /**
     * The poster size is the view's current size; on the first resume, before layout, both are 0
     * and are passed to DetailUtil as is. A black drawable stands in while loading and on error,
     * and any exception from the load is swallowed.
     */
    public void fetchPoster(Vod vod) {
        int width = imgPoster.getWidth(), height = imgPoster.getHeight();
        String url = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster", width, height);

        try {
            Picasso.with(mContext).load(url).placeholder(mContext.getResources().getDrawable(R.drawable.drawable_black)).error(mContext.getResources().getDrawable(R.drawable.drawable_black)).into(imgPoster);
        } catch (Exception e) {
        }
    }

    /**
     * A tapped chip starts a search with its text, without the comma. Empty text is ignored.
     */
    public View.OnClickListener onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each chip inflated from layout_text_underline holds its text in txtView, the view
            // looked up here.
            TextView tv = (TextView) view.findViewById(R.id.txtView);
            // The comma appended for all chips but the last is removed; for example "Name,"
            // searches for "Name".
            String data = tv.getText().toString().replace(",", "").trim();
            if (data == null || data.equals("")) {
                return;
            }
            ((BaseActivity) getActivity()).startSearch(data, null);
        }
    };

    /**
     * Waits for the row's layout to learn its width, then splits the comma list into chips and
     * packs them into horizontal rows that wrap. The listener removes itself on its first call, so
     * the chips are built once for each setTextView call.
     */
    private void setTextViewDecidedWidth(final LinearLayout layoutDirector, final String fullText) {
        layoutDirector.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                layoutDirector.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int parentLayoutWidth = layoutDirector.getWidth();

                // A zero width means no layout yet; measure(0, 0) asks for the natural size with
                // both dimensions unspecified.
                if (parentLayoutWidth == 0) {
                    layoutDirector.measure(0, 0);
                    parentLayoutWidth = layoutDirector.getMeasuredWidth();
                }

                // The usable width is the parent's width minus one small margin.
                int layoutWidth = parentLayoutWidth - (int) mContext.getResources().getDimension(R.dimen.smallMargin);

                // de-serialize directorsText
                String[] array = fullText.split(Pattern.quote(","));

                if (array == null || array.length == 0) {
                    return;
                }

                LinearLayout previousContainer = null;
                View container = null;
                int max = array.length;

                for (int i = 0; i < max; i++) {

                    container = layoutInflater.inflate(R.layout.layout_text_underline, null);
                    TextView txtView = (TextView) container.findViewById(R.id.txtView);

                    // Every chip but the last keeps a trailing comma so the chips read as a list;
                    // onTextClick strips it again.
                    if (i != max - 1) {
                        //get all directors except last
                        txtView.setText(array[i] + ",");
                    } else {
                        //deal with last director
                        txtView.setText(array[i]);
                    }

                    // Make the underline visible or invisible depending upon available data
                    View underLine = container.findViewById(R.id.underline);
                    // The placeholder text gets no underline and, below, no click listener, so it
                    // cannot start a search.
                    if (fullText.equalsIgnoreCase(mContext.getResources().getString(R.string.str_update))) {
                        underLine.setVisibility(View.GONE);
                    } else {
                        underLine.setVisibility(View.VISIBLE);
                    }

                    // Measured unconstrained so its natural width can be compared with the space
                    // left in the row.
                    container.measure(0, 0);
                    int containerWidth = container.getMeasuredWidth();

                    if (!fullText.equalsIgnoreCase(mContext.getResources().getString(R.string.str_update))) {
                        container.setOnClickListener(onTextClick);
                    }

                    // A spacer one small margin wide and 1px high follows every chip, so the
                    // measured row width includes the gaps.
                    View spaceView = new View(getActivity());
                    spaceView.setLayoutParams(new LinearLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.smallMargin), 1));

                    if (previousContainer == null) {
                        previousContainer = new LinearLayout(getActivity());
                        previousContainer.setOrientation(LinearLayout.HORIZONTAL);
                        previousContainer.addView(container);
                        previousContainer.addView(spaceView);
                        layoutDirector.addView(previousContainer);
                    } else {
                        previousContainer.measure(0, 0);
                        int previousContainerWidth = previousContainer.getMeasuredWidth();

                        // A new row starts when the row plus the chip reaches layoutWidth minus
                        // one more margin. For example, with a parent of 600 and a margin of 10,
                        // the threshold is 580: a row of 500 plus a chip of 90 gives 590, which
                        // wraps.
                        if (previousContainerWidth + containerWidth >= layoutWidth - (int) mContext.getResources().getDimension(R.dimen.smallMargin)) {
                            previousContainer = new LinearLayout(getActivity());
                            previousContainer.setOrientation(LinearLayout.HORIZONTAL);
                            previousContainer.addView(container);
                            previousContainer.addView(spaceView);
                            layoutDirector.addView(previousContainer);
                        } else {
                            previousContainer.addView(container);
                            previousContainer.addView(spaceView);
                        }
                    }
                }

            }
        });
    }

    /**
     * Null or empty text leaves the layout alone; otherwise old chips are removed before the
     * rebuild so a refresh does not duplicate them.
     */
    public void setTextView(int id, String fullText) {

        if (fullText == null || fullText.isEmpty()) {
            return;
        }

        LinearLayout layoutDirector = (LinearLayout) view.findViewById(id);
        layoutDirector.removeAllViews();
        setTextViewDecidedWidth(layoutDirector, fullText);
    }

    /**
     * Runs on the next global layout of scrollView. maxLine 0 truncates to one line, a positive
     * maxLine truncates to that many lines unless the text is short, and a negative value shows
     * the whole text in expanded mode.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The tag keeps the untruncated text so the toggle can restore it before truncating again.
        tv.setTag(tv.getText());

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (tv.getText() == null) { //  if there is no synopsis data show update message
                    tv.setText(mContext.getResources().getString(R.string.str_update));
                    return;
                }
                imvCollapse.setVisibility(View.VISIBLE);

                String text;
                int lineEndIndex;
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (tv.getLayout() == null) {
                    return;
                }
                // The line count comes from the layout of the current, untruncated text.
                int lineCount = tv.getLayout().getLineCount();
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - 10 + 1) + "... ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {

                    // When the synopsis is only 3 lines or fewer, don't show "..." and VIEW MORE; just always show the data.
                    if (--lineCount <= 2) {
                        // For example, 3 lines gives 2 after the decrement, so the full text stays
                        // and the toggle icon is hidden.
                        imvCollapse.setVisibility(View.GONE);
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                        viewMore), TextView.BufferType.SPANNABLE);
                        return;
                    }
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - 10 + 1)) + "... ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);

                    // have to show collapse icon
                    imvCollapse.setImageResource(R.drawable.btn_detail_more_on);
                } else {

                    // handle the General case because all the synopsis may not match above cases
                    if (isFirstCreate) {
                        // A first layout after initData whose text fits in fewer than maxLine
                        // lines shows as is, with no icon.
                        imvCollapse.setVisibility(View.GONE);
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                        viewMore), TextView.BufferType.SPANNABLE);
                        return;
                    }

                    // In expanded mode the whole text is kept, with a trailing space, and the
                    // close icon is shown so a tap collapses it back to two lines.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    // have to show expand icon
                    imvCollapse.setImageResource(R.drawable.btn_detail_more_close);

                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                            viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Returns the spanned text as a SpannableStringBuilder. The side effects drive the toggle:
     * isFirstCreate is cleared, and imvCollapse gets a handler that switches between expanded mode
     * (-1, "View Less") and two lines ("View More").
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // After this, a later pass through expanded mode shows the close icon instead of treating
        // the text as a fresh short synopsis.
        isFirstCreate = false;
        imvCollapse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (viewMore) {
                    // Setting the view's own layout params again requests a layout, which fires
                    // the global layout listener that makeTextViewResizable is about to add.
                    tv.setLayoutParams(tv.getLayoutParams());
                    // The full text is restored from the tag first, so the next pass measures the
                    // untruncated synopsis.
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    makeTextViewResizable(tv, -1, "View Less", false);
                } else {
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    makeTextViewResizable(tv, 2, "View More", true);
                }
            }
        });

        return ssb;
    }
}
