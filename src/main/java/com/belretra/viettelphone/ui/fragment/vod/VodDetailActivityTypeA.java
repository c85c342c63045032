/*
 * Fragment that shows the detail screen for one VOD item: poster, title, year, runtime, genres,
 * like count, directors, actors, a collapsible synopsis, episode info and a tabbed pager of
 * related items. onResume registers a local broadcast receiver and calls initData, which clears
 * series state, loads the poster and calls fetchData to fill the views from mVod, then builds the
 * related-content pager from the DetailUtil cache or from RecommendLoader. Scroll events move the
 * poster and play button for a parallax effect and slide a bottom "watch now" bar in or out
 * through the static showView and hideView, which share the static mIsShowing and mIsHiding flags.
 * Like, playlist, share and episode actions check the network and login state, call loaders
 * asynchronously and repaint the affected views in the callbacks. Several static fields (mContext,
 * imvCollapse, main_content, isFirstCreate) link the static synopsis expand/collapse helpers to
 * the view created most recently.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.dialog.ListDialog;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.util.Rs;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.vod.VodViewPagerAdapter;
import com.belretra.viettelphone.manager.FacebookManager;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.CustomNestedScrollView;
import com.belretra.viettelphone.ui.customview.WrapContentHeightViewPager;
import com.belretra.viettelphone.ui.customview.tabviewpager.SmartTabLayout;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.belretra.viettelphone.widget.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

import retrofit2.Call;

/**
 * Implements View.OnClickListener so the favorite, like and Facebook layouts, all registered in
 * init, share one onClick that dispatches on view id. The host must be a NavigationActivity,
 * because onAttach casts the activity to that type.
 */
public class VodDetailActivityTypeA extends BaseFragment implements View.OnClickListener {
    /**
     * Broadcast action built from the class name; when mReceiver gets it, the whole screen is
     * rebuilt through initData(true).
     */
    public final static String REFRESH_DATA = VodDetailActivityTypeA.class.getName() + ".REFRESH_DATA";
    ImageView imgPoster;
    Button bottomBar;
    TextView txtVodName;
    ImageButton backButton;
    ImageButton play;
    ImageButton closeButton;

    TextView txtNumberOfLikes;
    TextView txtEpisode;
    LinearLayout layoutContainScroll;
    LinearLayout layoutInfo;
    RelativeLayout layoutLike;
    RelativeLayout layoutFacebook;
    RelativeLayout layoutPlay;
    FrameLayout layoutPlayback;
    RelativeLayout layoutPoster;
    private RelativeLayout relFavorite;
    private ImageView imvAddFavorite;
    private FontTextView txtFavorite;
    LinearLayout layoutEpisode;
    View bottomAppBar;

    ImageView imvClose;
    private boolean isPlayEnable;
    public static String programId;
    private View view;
    NavigationActivity navigationActivity;
    private  LayoutInflater layoutInflater;
    TextView txtYear;
    TextView txtDuration;
    TextView txtGenre;
    TextView txtSynosis;
    ImageView iconDetailAge;
    ImageView iconHd;
    ImageView icon_detail_favor_off;
    SmoothAppBarLayout appBar;
    private CollapsingToolbarLayout smoothAppBarLayout;
    Toolbar vToolbar;
    /**
     * Static so the static makeTextViewResizable and addClickablePartTextViewResizable can reach
     * these views; each call to init overwrites both with the views of the newest instance.
     */
    static ImageView imvCollapse;
    static RelativeLayout main_content;
    CustomNestedScrollView scrollView;
    ExpandableTextView expTv1;
    /**
     * initData sets this to true and addClickablePartTextViewResizable sets it to false. In
     * makeTextViewResizable's branch for text with fewer lines than maxLine, a true value hides
     * the collapse icon and keeps the full text.
     */
    private static boolean isFirstCreate = true;
    boolean isResumed;
    /**
     * Set in onCreateView from the container's context; the static synopsis helper reads a string
     * resource through it, and the like, playlist and broadcast paths pass it to dialogs and
     * intents.
     */
    private static Context mContext;
    private LocalBroadcastManager mBroadcastManager = null;
    private WrapContentHeightViewPager mViewPagerVoddetail;
    private VodViewPagerAdapter mVodViewPagerAdapter;
    private  Path path;
    private ArrayList<Vod> mSeriesPrograms;
    private String mSeriesLastWatchedEpisode;
    private Vod mVod;
    public static Path categoryPath;
    private boolean isCheckingState;
    private final String TAG = VodDetailActivityTypeA.class.getSimpleName();

    private  SimpleDateFormat sdfOrigin = new SimpleDateFormat("yyyy-MM-dd");
    private  SimpleDateFormat sdfConvert = new SimpleDateFormat("yyyy");
    /**
     * preBG holds the scroll Y where the parallax offset was last applied; originalPlayY stays -1
     * until the first scroll event records the play button's resting top, and originalHeight holds
     * its height from that same moment.
     */
    private int preBG = 0;
    private int originalPlayY = 0;
    private int originalHeight = -1;

    Thread checkViewStateThread;

    /**
     * Static flags that are true while a bar animation runs in showView or hideView; the scroll
     * listener and addRelateContent read them so they do not start a second animation on top of
     * one already running. Being static, they are shared by every instance.
     */
    public static boolean mIsShowing;
    public static boolean mIsHiding;
    private boolean isSeriesSelectedFromDialog;
    private boolean isTextViewCollapse = true;
    private boolean isProcessing = false;

    /**
     * Removes the fragment tagged "voddetailtag" right away. From API 24 commitNow applies it
     * synchronously; on older versions commit followed by executePendingTransactions has the same
     * immediate effect.
     */
    View.OnClickListener OnCloseMiniScreenClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment vod_detail_fragment = fragmentManager.findFragmentByTag("voddetailtag");
            if(vod_detail_fragment != null) {
                fragmentTransaction.remove(vod_detail_fragment);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fragmentTransaction.commitNow();
                } else {
                    fragmentTransaction.commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        }
    };
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Click handler for the director and actor chips built in setTextViewDecidedWidth. Those chips
     * carry a trailing comma, so "Name A," becomes "Name A" before the search starts; text that is
     * empty after trimming starts no search.
     */
    public View.OnClickListener onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView txtView = (TextView) v.findViewById(R.id.txtView);
            String keyword = txtView.getText().toString().replace(",", "").trim();
            if (keyword != null && !keyword.equals("")) {
                navigationActivity.startSearch(keyword, null);
            }
        }
    };

    /**
     * Handles three actions: REFRESH_DATA rebuilds the screen, the reservation action shows a
     * dialog for the Reservation in the extras, and the main refresh action reloads the VOD
     * details and, if the ACCESS_TOKEN_FAIL extra is true, restarts navigation.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.print(TAG, "Channel Activity BroadcastReceiver action " + action);
            if (REFRESH_DATA.equals(action)) {
                initData(true);
            } else if (ReservationManager.ACTION.equals(action)) {
                Logger.print(TAG, "Channel Activity BroadcastReceiver");
                Reservation res = intent.getParcelableExtra(Reservation.class.getName());
                showReservedDialog(res);
            } else if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                reloadVodInfo();
                if (intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false)) {
                    Intent i = new Intent(mContext, NavigationActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
                    // the user starts over from a fresh NavigationActivity and cannot go back to
                    // this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        }
    };

    View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };

    /**
     * Asks the host to clear every stacked VOD fragment, then removes this detail fragment as well
     * if checkVodDetailFragment still finds one.
     */
    View.OnClickListener onClickClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((GlobalActivity) getActivity()).clearAllVodFragment();
            if (checkVodDetailFragment() != null) {
                removeVodDetailFragment();
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host. Locking the slide menu keeps the
        // navigation drawer from opening while the detail screen is shown.
        navigationActivity = (NavigationActivity) activity;

        navigationActivity.lockSlideMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because init, initViewPager, addRelateContent and
        // setTextView look up views through it later. container must be non-null here, since its
        // context becomes mContext.
        view = inflater.inflate(R.layout.activity_vod_detail_typea, container, false);
        mContext = container.getContext();
        this.layoutInflater = inflater;
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The app bar's touch handler sends taps to the play button only while this is true; the
        // scroll listener turns it off while the bottom bar is shown.
        isPlayEnable = true;


        return view;
    }

    /**
     * Call before the fragment resumes: onResume calls initData, which reads mVod. With a null
     * mVod, fetchData only hides the progress indicator and the views stay empty.
     */
    public void setmVod(Vod vod){
        this.mVod = vod;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding views waits until this callback so that the view from onCreateView exists and
        // the activity is attached. Data loading starts later, from onResume.
        init(view);
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            navigationActivity.removeMarginforCastControlView();
        }
    }

    /**
     * Finds the views, sets click, scroll and touch listeners and resets the parallax state. It
     * loads no data, so calling it again only rebinds views and listeners.
     */
    public void init(View view) {
        txtVodName = (TextView) view.findViewById(R.id.txtVodName);
        backButton = (ImageButton) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(onClickBack);

        txtYear = (TextView) view.findViewById(R.id.txtYear);
        txtDuration = (TextView) view.findViewById(R.id.txtDuration);
        txtGenre = (TextView) view.findViewById(R.id.txtGenre);
        txtNumberOfLikes = (TextView) view.findViewById(R.id.txtNumberOfLikes);
        txtEpisode = (TextView) view.findViewById(R.id.txtEpisode);
        txtSynosis = (TextView) view.findViewById(R.id.txt_synnosis);
        txtSynosis.setLineSpacing(1, 1.8f);
        imvCollapse = (ImageView) view.findViewById(R.id.imv_collapse);
        iconDetailAge = (ImageView) view.findViewById(R.id.iconDetailAge);
        iconHd = (ImageView) view.findViewById(R.id.iconHd);
        icon_detail_favor_off = (ImageView) view.findViewById(R.id.icon_detail_favor_off);
        imgPoster = (ImageView) view.findViewById(R.id.imgPoster);
        closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(onClickClose);
        bottomBar = (Button) view.findViewById(R.id.bottomBar);
        imvClose = new ImageView(getActivity());
        // The close image is a 40dp square turned into pixels by hand: with a display density of
        // 2.0 each side is 80 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (40 * getContext().getResources().getDisplayMetrics().density), (int) (40 * getContext().getResources().getDisplayMetrics().density));
        imvClose.setLayoutParams(params);
        imvClose.setOnClickListener(OnCloseMiniScreenClick);
        bottomBar.setTypeface(Rs.getFont(getString(R.string.font_B)));
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWatchNow();
            }
        });

        layoutContainScroll = (LinearLayout) view.findViewById(R.id.layoutContainScroll);
        layoutInfo = (LinearLayout) view.findViewById(R.id.layoutInfo);
        layoutLike = (RelativeLayout) view.findViewById(R.id.layoutLike);
        layoutFacebook = (RelativeLayout) view.findViewById(R.id.layoutFacebook);
        layoutPoster = (RelativeLayout) view.findViewById(R.id.layoutPoster);
        layoutPlay = (RelativeLayout) view.findViewById(R.id.layoutPlay);
        layoutPlayback = (FrameLayout) view.findViewById(R.id.layout_playback);
        relFavorite = (RelativeLayout) view.findViewById(R.id.relative_favorite);
        imvAddFavorite = (ImageView) view.findViewById(R.id.icon_playlist_off);
        txtFavorite = (FontTextView) view.findViewById(R.id.txt_favorite);

        relFavorite.setOnClickListener(this);
        layoutLike.setOnClickListener(this);
        layoutFacebook.setOnClickListener(this);
        bottomAppBar = view.findViewById(R.id.bottomAppBar);
        layoutEpisode = (LinearLayout) view.findViewById(R.id.layoutEpisode);
        bottomAppBar.setVisibility(View.GONE);
        layoutEpisode.setVisibility(View.VISIBLE);
        main_content = (RelativeLayout) view.findViewById(R.id.main_content);
        play = (ImageButton) view.findViewById(R.id.play);
        smoothAppBarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        // -1 means "not measured yet"; the scroll listener captures the real position on its first
        // call, once layout has run and getTop returns the laid-out value.
        originalPlayY = -1;
        scrollView = (CustomNestedScrollView) view.findViewById(R.id.scrollView);
        scrollView.addOnScrollListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (originalPlayY == -1) {
                    originalPlayY = play.getTop();
                    originalHeight = play.getHeight();
                }
                int location[] = new int[2];
                play.getLocationInWindow(location);

                // parallax: move poster and play button by a fifth of the scroll delta
                if (scrollY - preBG > 5 || scrollY - preBG < -5) {
                    // Small moves are skipped until the gap from preBG exceeds 5 pixels, so tiny
                    // deltas add up. The offset is a fifth of the gap: scrolling from 0 to 50
                    // gives 10, moving the poster top from 0 to -10.
                    int newScrollValueBG = (scrollY - preBG) / 5;
                    // Clamp when scrolling back: the poster's top never goes above 0 and the play
                    // button never goes below originalPlayY, so both return exactly to their
                    // resting positions.
                    if (imgPoster.getTop() - newScrollValueBG > 0) {
                        imgPoster.setTop(0);
                    } else {
                        imgPoster.setTop(imgPoster.getTop() - newScrollValueBG);
                    }

                    imgPoster.invalidate();

                    if (play.getTop() - newScrollValueBG > originalPlayY) {
                        play.setTop(originalPlayY);
                    } else {
                        play.setTop(play.getTop() - newScrollValueBG);
                    }

                    play.invalidate();

                    // preBG moves only when an offset was applied, so the next comparison measures
                    // from the last applied position and not from the last event.
                    preBG = scrollY;
                }

                // Both positions are converted to coordinates relative to the content root.
                // Example: content at window y 80, play at 400 with height 100 gives a play bottom
                // of 420; layoutInfo at window y 480 gives 400, which is less than 420, so the
                // info block covers the button and the bar is shown.
                View fragmentContainerView = play.getRootView().findViewById(android.R.id.content);
                int[] mFragmentLocation = new int[2];
                fragmentContainerView.getLocationInWindow(mFragmentLocation);

                int location1[] = new int[2];
                play.getLocationInWindow(location1);
                int mPlayBottomY = location1[1] - mFragmentLocation[1] + originalHeight;

                int location2[] = new int[2];
                layoutInfo.getLocationInWindow(location2);
                int mScreenShotLeftTopY = location2[1] - mFragmentLocation[1];

                if (mScreenShotLeftTopY < mPlayBottomY) {
                    if (!mIsShowing && !mIsHiding) {
                        // While the bar is visible the hidden play button must not react, so app
                        // bar taps stop reaching onClickPlay until the bar is hidden again.
                        isPlayEnable = false;
                        showView(bottomBar, null);
                    }
                } else {
                    // Besides the normal idle check, a false isPlayEnable forces the hide even
                    // while an animation is running, so the play button is enabled again as soon
                    // as the info block moves back below it.
                    if ((!mIsHiding && !mIsShowing) || isPlayEnable == false) {
                        isPlayEnable = true;
                        hideView(bottomBar, null);
                    }
                }


            }
        });

        ((RelativeLayout)view.findViewById(R.id.main_content)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        appBar = (SmoothAppBarLayout) view.findViewById(R.id.appbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null outline provider removes the shadow outline that elevation would otherwise
            // draw under the app bar on API 21 and later.
            appBar.setOutlineProvider(null);

        }

        // The play button sits in the app bar area, so a down event there is hit-tested against
        // its rectangle by hand. The touch Y is shifted by the app bar's top first, and returning
        // true consumes the gesture so the app bar does not handle it too.
        appBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN && isPlayEnable){
                    Rect rect = new Rect();
                    play.getHitRect(rect);
                    if (rect.contains((int)event.getX(), (int)event.getY()+appBar.getTop())) {
                        onClickPlay(play);
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Builds a new pager adapter and tab strip on each call. With a null mVod the pager stays
     * without related items; otherwise the related list comes from the DetailUtil cache by VOD id,
     * or from RecommendLoader, whose result is stored in that cache for later calls.
     */
    private void initViewPager() {
        mViewPagerVoddetail = (WrapContentHeightViewPager) view.findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        mVodViewPagerAdapter = new VodViewPagerAdapter(mVod, getChildFragmentManager(), new VodViewPagerAdapter.OnItemChannelClickListener() {
            @Override
            public void onItemClick(Vod vod) {
                onClickRelateContent(vod);
            }
        });
        mViewPagerVoddetail.setAdapter(mVodViewPagerAdapter);
        viewPagerTab.setViewPager(mViewPagerVoddetail);

        if (mVod == null) {
            return;
        }

        ArrayList<Vod> relateList = DetailUtil.getVodRalateContents(mVod.getId());
        if (relateList == null) {
            RecommendLoader.getInstance().getRecommendRelatedVOD(mVod, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The callback can arrive after the user has left; returning when the activity
                    // is gone or finishing keeps it from touching the views of a detached
                    // fragment.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // A null result only stops the progress indicator; the adapter keeps the
                    // related source it had before.
                    if (data == null) {
                        hideProgress();
                        return;
                    }

                    ProgramList programList = (ProgramList) data;
                    mVodViewPagerAdapter.setRelatedContentSrc(programList.getData());

                    if (programList != null && programList.getData() != null && mVod != null) {
                        DetailUtil.addVodRelateContent(mVod.getId(), programList.getData());
                        mVodViewPagerAdapter.notifyDataSetChanged();
                    }

                    hideProgress();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    hideProgress();
                }
            });
        } else {
            hideProgress();
            mVodViewPagerAdapter.setRelatedContentSrc(relateList);
            mVodViewPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the full text in the view's tag so the collapse icon can restore it, then waits for a
     * global layout pass, because the TextView's Layout is needed to find line ends. maxLine 0
     * cuts after the first line, a positive maxLine collapses long text, and -1 (used by "View
     * Less") shows the full text with a close icon.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        tv.setTag(tv.getText());
        ViewTreeObserver vto = main_content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int lineEnd;
                int lineCount;

                // With no text there is nothing to measure, so the placeholder string is shown and
                // the listener stays registered.
                if (tv.getText() == null) {
                    tv.setText(mContext.getResources().getString(R.string.str_update));
                    return;
                }

                imvCollapse.setVisibility(View.VISIBLE);
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                lineCount = tv.getLayout().getLineCount();

                // Keeps the first line minus nine characters and appends "... ": if the first line
                // ends at character 40, the first 31 characters are kept.
                if (maxLine == 0) {

                    lineEnd = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEnd - 10 + 1) + "... ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // The count is decremented before the test, so with maxLine 2 text of two or
                    // three lines is shown in full with the icon hidden, and only text of four or
                    // more lines is cut.
                    if (--lineCount <= 2 ) {
                        imvCollapse.setVisibility(View.GONE);
                        lineEnd = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEnd,
                                        expandText,
                                        viewMore), TextView.BufferType.SPANNABLE);
                        return;
                    } else {
                        lineEnd = tv.getLayout().getLineEnd(maxLine - 1);
                    }

                    String text = tv.getText().subSequence(0, Math.max(0, lineEnd - 10 + 1)) + "... ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);

                    // The "more" icon marks the synopsis as collapsed; tapping it runs the expand
                    // path set up in addClickablePartTextViewResizable.
                    imvCollapse.setImageResource(R.drawable.btn_detail_more_on);
                } else {
                    // Reached for text shorter than maxLine and for the expand call with -1. On
                    // the first layout after initData a short synopsis just hides the icon; after
                    // a toggle the full text is shown with a trailing space and the close icon.
                    if (isFirstCreate) {
                        imvCollapse.setVisibility(View.GONE);
                        lineEnd = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEnd,
                                        expandText,
                                        viewMore), TextView.BufferType.SPANNABLE);
                        return;
                    } else {
                        lineEnd = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    }

                    String text = tv.getText().subSequence(0, lineEnd) + " ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    imvCollapse.setImageResource(R.drawable.btn_detail_more_close);
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEnd,
                                    expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Wraps the text in a builder without changing it; its effect is on shared state. It clears
     * isFirstCreate and sets the collapse icon's click listener, which restores the full text from
     * the tag and calls makeTextViewResizable again, with -1 to expand when viewMore is true and
     * with 2 to collapse otherwise.
     */
    @SuppressWarnings("deprecation")
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

            isFirstCreate = false;
            imvCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewMore) {
                        // Setting the same layout params requests a new layout, so the global
                        // layout listener just added by makeTextViewResizable gets a pass in which
                        // to measure the restored text.
                        tv.setLayoutParams(tv.getLayoutParams());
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

    /**
     * Hides the app bar and scroll view while content reloads, empties the series list so episodes
     * are fetched again, and resets isFirstCreate so the synopsis is treated as freshly shown. The
     * entry path is logged before the poster, detail fields and related pager are loaded.
     */
    public void initData(boolean isUpdate) {
        appBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        if (mSeriesPrograms != null) {
            mSeriesPrograms.clear();
        }
        isFirstCreate = true;

        if (mVod != null) {
            // Kept in a field so setDataNotSeries and fetchSeriesLastWatchedEpisode can attach the
            // same path to the Vod objects that replace mVod.
            path = mVod.getPath();
            if (path != null) {
                EntryPathLogImpl.getInstance().updateLog(path.getHost(), path.getEntry());
            }
        }
        fetchPoster(mVod);
        fetchData();

        initViewPager();
    }

    /**
     * Fallback for when series data cannot be loaded: the given VOD gets the saved path, is cached
     * in DetailUtil under its id and is shown as a standalone item.
     */
    public void setDataNotSeries(Vod vod) {
        Logger.d(TAG, "showVodDetail not series");
        vod.setPath(path);
        DetailUtil.addVod(vod.getId(), vod);

        mVod = vod;
        fetchData();
    }

    /**
     * Order matters: the last watched episode is resolved by indexing mSeriesPrograms, so every
     * page of the series is loaded first (from offset 0) and only then is the last watched episode
     * requested. Either step failing falls back to setDataNotSeries.
     */
    public void getSeriesAndLaseEpisode(final Vod vod) {
        //get series
        getSeriesProgram(vod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                fetchSeriesLastWatchedEpisode(vod);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setDataNotSeries(vod);
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                setDataNotSeries(vod);
                hideProgress();
            }
        });
    }

    /**
     * Shows the views that initData hid, fills the text fields from mVod and sets the playlist
     * button from MyContentManager. When its content list is not loaded yet it is requested first,
     * and a failed request draws the button as "not in playlist".
     */
    public void fetchData() {
        appBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
		
		

        if (mVod == null) {
            hideProgress();
            return;
        }

        fetchBaseInfo(mVod);

        if (MyContentManager.getInstance().isLoadedMyContent()) {
            boolean isMyContent = MyContentManager.getInstance().isMyContent(mVod.getProgram());
            updateIsPlayListView(isMyContent);

        } else {
            MyContentManager.getInstance().getMyContents(null, null, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        boolean isMyContent = MyContentManager.getInstance().isMyContent(mVod.getProgram());
                        updateIsPlayListView(isMyContent);

                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        updateIsPlayListView(false);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        updateIsPlayListView(false);
                    }
                }
            });
        }


        fetchEpisode(mVod);

        initViewPager();
    }

    /**
     * Colors are ARGB: 0xFFFECE08 is opaque yellow for an item in the playlist and 0xFFFFFFFF is
     * opaque white otherwise. setFavoriteState paints the same pair, so change both together.
     */
    private void updateIsPlayListView(boolean isMyContent) {
        if (isMyContent) {
            relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
            imvAddFavorite.setImageResource(R.drawable.icon_playlist_on);
            txtFavorite.setTextColor(0xFFFECE08);
        } else {
            relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
            imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
            txtFavorite.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Does nothing for null; otherwise replaces mVod and fills the title, year, runtime, genres,
     * likes, quality and age icons, credits and synopsis. A null year, runtime or genre from
     * DetailUtil hides that text view instead of showing an empty one.
     */
    public void fetchBaseInfo(Vod vod) {
        if (vod == null) {
            return;
        }

        mVod = vod;

        txtVodName.setText(mVod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));
        String production_year = DetailUtil.getProductionYear(mVod.getProgram().getProduction_date());
        if (production_year != null) {
            txtYear.setText(production_year);
            txtYear.setVisibility(View.VISIBLE);
        } else {
            txtYear.setVisibility(View.GONE);
        }
        String runtime = DetailUtil.getTimeDuration(mVod.getProgram().getDisplay_runtime());

        if (runtime != null) {
            txtDuration.setText(runtime);
            txtDuration.setVisibility(View.VISIBLE);
        } else {
            txtDuration.setVisibility(View.GONE);
        }
        String genre = DetailUtil.getGenres(mVod.getProgram().getGenres());
        if (genre != null) {
            txtGenre.setText(genre);
            txtGenre.setVisibility(View.VISIBLE);
        } else {
            txtGenre.setVisibility(View.GONE);
        }
        txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
        if (mVod.getProgram().isLiked()) {
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
            txtNumberOfLikes.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
            txtNumberOfLikes.setTextColor(getResources().getColor(R.color.white));
        }
        // Only the product under the key "single" sets the HD and age icons; a negative rating
        // resource hides the age icon, and with no such product both icons are hidden.
        Product product = mVod.getProduct("single");

        iconHd.setVisibility(View.GONE);
        if (product != null) {
            if (product.isHD()) {
                iconHd.setVisibility(View.VISIBLE);
            } else {
                iconHd.setVisibility(View.GONE);
            }

            int resourId = product.getRateResource();

            iconDetailAge.setVisibility(View.VISIBLE);
            if (resourId < 0) {
                iconDetailAge.setVisibility(View.GONE);
            } else {
                iconDetailAge.setImageResource(resourId);
            }

        } else {
            iconDetailAge.setVisibility(View.GONE);
            iconHd.setVisibility(View.GONE);
        }

        // Both helpers fall back to the placeholder string when no usable text exists, so
        // setTextView gets a non-empty string from them and the credits row is rebuilt.
        String directorText = getDirectorText();
        setTextView(R.id.layoutDirector, directorText);
        String actorText = getActorText();
        setTextView(R.id.layoutActor, actorText);
        txtSynosis.setText(mVod.getProgram().getSynopsis(WindmillConfiguration.LANGUAGE));
        // The synopsis starts collapsed to two lines; its "View More" icon switches it to the
        // expanded form.
        makeTextViewResizable(txtSynosis, 2, "View More", true);
        // When the host reports stacked VOD fragments, this screen was reached from related
        // content, so the close button (which clears the whole stack) is shown and the entry path
        // log is put into related-content mode.
        if (!((GlobalActivity) getActivity()).isEmptyVodFragment()) {
            EntryPathLogImpl.getInstance().setRelateContentMode(true);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            EntryPathLogImpl.getInstance().setRelateContentMode(false);
        }
    }

    /**
     * Does nothing until the fragment is added, since resources and the activity are needed. The
     * poster view's current size goes into the URL as-is; before the first layout pass both values
     * are 0. A black drawable fills the view while loading and on error.
     */
    public void fetchPoster(Vod vod) {
        if (!isAdded()) {
            return;
        }

        int width = imgPoster.getWidth();
        int height = imgPoster.getHeight();

        if (vod != null && vod.getProgram() != null) {
            String url = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster", width, height);

            Picasso.with(getActivity()).load(url)
                    .placeholder(getResources().getDrawable((R.drawable.drawable_black))).error(getResources().getDrawable((R.drawable.drawable_black))).into(imgPoster);
        }
    }

    /**
     * A series shows the episode label and uses 335 scaled pixels of top padding; anything else
     * shows the bottom app bar and uses 375, so with scale 2.0 the content starts at 670 or 750
     * pixels. The episode string is parsed as an int and throws NumberFormatException if it is not
     * numeric.
     */
    public void fetchEpisode(Vod vod) {
        if (vod.getProgram().getSeries() != null){
            layoutEpisode.setVisibility(View.VISIBLE);
            bottomAppBar.setVisibility(View.GONE);
            txtEpisode.setText(getString(R.string.vod_episode,Integer.parseInt(vod.getProgram().getSeries().getEpisode())));
            layoutContainScroll.setPadding(0,(int)(335*WindmillConfiguration.scale),0,0);
        }else{
            layoutEpisode.setVisibility(View.GONE);
            bottomAppBar.setVisibility(View.VISIBLE);
            layoutContainScroll.setPadding(0,(int)(375*WindmillConfiguration.scale),0,0);
        }
    }

    /**
     * Draws at most six posters, three per row, with a vertical spacer after each row and a
     * horizontal spacer before the second and third items. With a 1080-pixel screen, medium margin
     * 32 and small margin 16, each poster is (1080 − 64 − 32) / 3 = 328 wide and 328 × 296 / 212 =
     * 457 high.
     */
    public void addRelateContent(ArrayList<Vod> vodList) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutRelateContent);
        layout.removeAllViews();
        if (vodList == null || vodList.isEmpty()) {
            return;
        }

        LinearLayout horizontalLayout = null;
        int margin = (int) getResources().getDimension(R.dimen.mediumMargin);
        int smallMargin = (int) getResources().getDimension(R.dimen.smallMargin);
        int width = (WindmillConfiguration.scrWidth - (int) (getResources().getDimension(R.dimen.mediumMargin) * 2)
                - (int) (getResources().getDimension(R.dimen.smallMargin) * 2)) / 3;
        int height = (width * 296) / 212;
        int size = vodList.size();
        for (int i = 0; i < 6 && i < size; i++) {
            final Vod vod = vodList.get(i);
            int groupIndex = i % 3;
            if (groupIndex == 0) {
                horizontalLayout = new LinearLayout(getActivity());
                horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(horizontalLayout);

                View view = new View(getActivity());
                view.setLayoutParams(new LinearLayout.LayoutParams(1, margin));
                layout.addView(view);
            }
            if (groupIndex != 0) {
                View view = new View(getActivity());
                view.setLayoutParams(new LinearLayout.LayoutParams(smallMargin, 1));
                horizontalLayout.addView(view);
            }
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRelateContent(vod);
                }
            });
            horizontalLayout.addView(imageView);

            String url = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster", width, height);
            Picasso.with(getActivity()).load(url)
                    .placeholder((getResources().getDrawable(R.drawable.img_default_poster))).error(getResources().getDrawable((R.drawable.img_default_poster))).into(imageView);
        }

        // Once the bottom bar has slid away, the list is scrolled to the top and the app bar is
        // flung upward with a very large velocity, so the user sees the top of the page with the
        // app bar expanded.
        if (!mIsHiding && !mIsShowing) {
            hideView(bottomBar, new OnShowHideEndListener() {
                @Override
                public void onAnimationEnd() {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_UP);
                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.main_content);
                            SmoothAppBarLayout appBarLayout = (SmoothAppBarLayout) view.findViewById(R.id.appbar);
                            SmoothAppBarLayout.Behavior behavior = (SmoothAppBarLayout.Behavior)
                                    ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
                            scrollView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                            if (behavior != null) {
                                behavior.onNestedFling(coordinatorLayout, appBarLayout, scrollView, 0f, -99999f, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs once after the next layout so the parent's width is known; if it is still 0 the layout
     * is measured unconstrained instead. The comma-separated names become chips that flow left to
     * right, and a new row starts when the row width plus chip plus small margin reaches the
     * available width: row 450, chip 140, margin 16 against 600 gives 606, so a new row.
     */
    private void setTextViewDecidedWidth(final LinearLayout layoutDirector, final String fullText) {
        layoutDirector.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutDirector.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int parentWidth = layoutDirector.getWidth();
                if (parentWidth == 0) {
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    layoutDirector.measure(widthSpec, heightSpec);
                    parentWidth = layoutDirector.getMeasuredWidth();
                }
                parentWidth -= (int) navigationActivity.getResources().getDimension(R.dimen.smallMargin);
                // Pattern.quote makes the comma a literal separator instead of a regular
                // expression.
                String[] texts = fullText.split(Pattern.quote(","));
                if (texts == null || texts.length == 0) {
                    return;
                }
                // wrap the comma-separated names into rows that fit the parent width
                LinearLayout horizontalLayout = null;
                int length = texts.length;
                for (int i = 0; i < length; i++) {
                    LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_text_underline, null);
                    TextView txtView = (TextView) linearLayout.findViewById(R.id.txtView);
                    // Every chip but the last keeps a trailing comma, which onTextClick strips
                    // before searching.
                    if (i != length - 1) {
                        txtView.setText(texts[i] + ",");
                    } else {
                        txtView.setText(texts[i]);
                    }

                    View underline = linearLayout.findViewById(R.id.underline);
                    // The placeholder text gets no underline and no click handler, so "not
                    // updated" cannot start a search.
                    if (fullText.equalsIgnoreCase((navigationActivity.getResources().getString(R.string.str_update)))) {
                        underline.setVisibility(View.GONE);
                    } else {
                        underline.setVisibility(View.VISIBLE);
                    }

                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    linearLayout.measure(widthSpec, heightSpec);
                    int width = linearLayout.getMeasuredWidth();
                    if (!fullText.equalsIgnoreCase((navigationActivity.getResources().getString(R.string.str_update)))) {
                        linearLayout.setOnClickListener(onTextClick);
                    }

                    View view = new View(getActivity());
                    view.setLayoutParams(new LinearLayout.LayoutParams((int) navigationActivity.getResources().getDimension(R.dimen.smallMargin), 1));

                    if (horizontalLayout == null) {
                        horizontalLayout = new LinearLayout(getActivity());
                        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

                        horizontalLayout.addView(linearLayout);
                        horizontalLayout.addView(view);
                        layoutDirector.addView(horizontalLayout);
                    } else {
                        int widthSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        horizontalLayout.measure(widthSpec1, heightSpec1);
                        int current = horizontalLayout.getMeasuredWidth();
                        if ((current + width + (int) navigationActivity.getResources().getDimension(R.dimen.smallMargin)) >= parentWidth) {
                            horizontalLayout = new LinearLayout(getActivity());
                            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

                            horizontalLayout.addView(linearLayout);
                            horizontalLayout.addView(view);
                            layoutDirector.addView(horizontalLayout);
                        } else {
                            horizontalLayout.addView(linearLayout);
                            horizontalLayout.addView(view);
                        }
                    }
                }
            }
        });
    }

    /**
     * Null or empty text leaves the layout as it is, keeping any chips from before; otherwise the
     * old chips are removed before the new ones are built.
     */
    public void setTextView(int layoutId, String fullText) {
        if (fullText == null || fullText.isEmpty()) {
            return;
        }
        LinearLayout layoutText = (LinearLayout) view.findViewById(layoutId);
        layoutText.removeAllViews();
        setTextViewDecidedWidth(layoutText, fullText);
    }

    /**
     * Unregistering before registering keeps repeated resumes from adding the receiver twice.
     * initData runs on every resume; the first resume passes false and later ones pass true.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_DATA);
        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction(ReservationManager.ACTION);
        mBroadcastManager.unregisterReceiver(mReceiver);
        mBroadcastManager.registerReceiver(mReceiver, filter);

        initData(isResumed);
        if (!isResumed) {
            isResumed = true;
        }
    }

    /**
     * Prefers the director entry whose language matches the configured language and falls back to
     * the first entry; a missing array, an empty array or empty text gives the placeholder string.
     */
    public String getDirectorText() {
        MultiLingualText[] texts = mVod.getProgram().getDirectors_text();
        if (texts == null || texts.length == 0) {
            return getResources().getString(R.string.str_update);
        }

        String text = null;
        for (MultiLingualText mulText : texts) {
            if (WindmillConfiguration.LANGUAGE.equals(mulText.getLang())) {
                text = mulText.getText();
                break;
            }
        }
        if (text == null) {
            text = texts[0].getText();
        }
        if (text.equalsIgnoreCase("")) {
            text = getResources().getString(R.string.str_update);
        }
        return text;
    }

    /**
     * Uses the same language preference and fallbacks as getDirectorText, applied to the actor
     * entries.
     */
    public String getActorText() {
        MultiLingualText[] texts = mVod.getProgram().getActors_text();

        if (texts == null || texts.length == 0) {
            return getResources().getString(R.string.str_update);
        }

        String text = null;
        for (MultiLingualText mulText : texts) {
            if (WindmillConfiguration.LANGUAGE.equals(mulText.getLang())) {
                text = mulText.getText();
                break;
            }
        }
        if (text == null) {
            text = texts[0].getText();
        }
        if (text.equalsIgnoreCase("")) {
            text = getResources().getString(R.string.str_update);
        }
        return text;
    }

    /**
     * When encryption checks are on and a Chromecast session is active, a VOD with any encrypted
     * location shows a popup instead of playing. Otherwise the host checks whether the VOD can be
     * watched and tunes it from onCanWatch.
     */
    public void onClickPlay(View view) {

        if (!AppConfig.isDisableEncryption) {
            if (ChromeCastManager.getInstance().isChromeCastState() && checkEncryption(mVod)) {
                navigationActivity.showEncryptionPopUp();
                return;
            }
        }

        navigationActivity.checkVod(mVod, new GlobalActivity.CheckProgram() {
            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {

            }

            @Override
            public void onCanWatch() {
                navigationActivity.tuneVod(mVod);
            }
        });
    }

    /**
     * Returns true at the first encrypted location in any product; products whose location list is
     * null are skipped, and none found gives false.
     */
    private boolean checkEncryption(Vod vod) {
        if (AppConfig.isDisableEncryption) {
            return false;
        }
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) {
                continue;
            }
            for (Location location : locations) {
                if (location.isEncryption()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After the network and login checks, an item already in the user's content is removed (the
     * empty type string is unused on that path); otherwise the user picks a playlist and its type
     * is turned into display text for the confirmation toast.
     */
    public void onClickAddPlaylist() {
        if (NetworkUtil.NetworkType.DISCONNECT == NetworkUtil.checkNetwork(getActivity())) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }

        if (!HandheldAuthorization.getInstance().isLogIn()) {
            hideProgress();
            showLoginPairingDialog(false);
            return;
        }

        final Program program = mVod.getProgram();
        if (MyContentManager.getInstance().isMyContent(program)) {
            setFavoriteState("");
        } else {
            ((GlobalActivity) mContext).showSelectPlaylistDialog(new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    setFavoriteState(getStringPlayList((String) data));
                }

                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        }
    }

    /**
     * Maps the chosen playlist type, ignoring case, to a display message: KIDS, MUSIC and CLIP
     * have their own strings and any other value gets the general one.
     */
    private String getStringPlayList(String data) {
        if (data.equalsIgnoreCase("KIDS")) {
            return getResources().getString(R.string.msgKid);
        }
        if(data.equalsIgnoreCase("MUSIC")){
            return getResources().getString(R.string.msgMusic);
        }

        if (data.equalsIgnoreCase("CLIP")) {
            return getResources().getString(R.string.msgClip);
        }
        return getResources().getString(R.string.msgGeneral);
    }

    /**
     * After the network and login checks, this likes or unlikes depending on the program's current
     * state. On success the local count changes by one (12 becomes 13 on like) and the icon and
     * colors are repainted; failures hide progress and show an alert.
     */
    public void onClickLike() {

        if (NetworkUtil.NetworkType.DISCONNECT == NetworkUtil.checkNetwork(getActivity())) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }

        if (!HandheldAuthorization.getInstance().isLogIn()) {
            hideProgress();
            showLoginPairingDialog(false);
            return;
        }
        String progId = mVod.getProgram().getId();

        showProgress();
        if (!mVod.getProgram().isLiked()) {
            PlaybackLoader.getInstance().likeVod(progId, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    navigationActivity.hideProgress();
                    mVod.getProgram().setLiked();
                    mVod.getProgram().getLikes().total++;
                    txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
                    icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
                    layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
                    txtNumberOfLikes.setTextColor(getResources().getColor(R.color.yellow));

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    MainApp.showAlertDialogNetwork(mContext, getActivity().getSupportFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    MainApp.showAlertDialog(mContext, getActivity().getSupportFragmentManager(), error);
                }
            });
        } else {
            PlaybackLoader.getInstance().unlikeVod(progId, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideProgress();
                    mVod.getProgram().removeLiked();
                    mVod.getProgram().getLikes().total--;
                    txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
                    icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
                    layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
                    txtNumberOfLikes.setTextColor(getResources().getColor(R.color.white));

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    MainApp.showAlertDialogNetwork(mContext, getActivity().getSupportFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    MainApp.showAlertDialog(mContext, getActivity().getSupportFragmentManager(), error);
                }
            });
        }
    }

    /**
     * Chooses add or remove by asking MyContentManager when the call is made, so the toggle
     * follows the manager's state and not the button's look. playListType only appears in the
     * "added" toast; on failure progress is hidden at once and again when the alert is dismissed.
     */
    private void setFavoriteState(final String playListType) {
        if (mVod != null) {
            final Program program = mVod.getProgram();
            showProgress();
            if (MyContentManager.getInstance().isMyContent(program)) {
                ArrayList<String> assets = new ArrayList<>();
                assets.add(program.getId());
                MyContentManager.getInstance().deleteMycontents(assets, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hideProgress();
                        relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
                        imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
                        txtFavorite.setTextColor(0xFFFFFFFF);

                        String autoCloseMessage = getString(R.string.noti_delete_playlist, program.getTitle(WindmillConfiguration.LANGUAGE));
                        MainApp.getToast(getActivity(), null, autoCloseMessage, false).show();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                hideProgress();
                            }
                        });
                        hideProgress();
                    }

                    @Override
                    public void onError(ApiError error) {
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                hideProgress();
                            }
                        });
                        hideProgress();
                    }
                });
            } else {
                MyContentManager.getInstance().addMyContent(program, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hideProgress();
                        relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
                        imvAddFavorite.setImageResource(R.drawable.icon_playlist_on);
                        txtFavorite.setTextColor(0xFFFECE08);

                        String autoCloseMessage = getString(R.string.noti_add_playlist, program.getTitle(WindmillConfiguration.LANGUAGE), playListType);
                        MainApp.getToast(getActivity(), null, autoCloseMessage, false).show();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                hideProgress();
                            }
                        });
                        hideProgress();
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgress();
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                hideProgress();
                            }
                        });

                    }
                });
            }
        }


    }

    /**
     * Opens the Facebook posting dialog for the current program once a network connection is
     * confirmed.
     */
    public void onClickShareFacebook() {
        if (NetworkUtil.NetworkType.DISCONNECT == NetworkUtil.checkNetwork(getActivity())) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }

        FacebookManager manager = FacebookManager.getInstance(getActivity());

        manager.showPostingDialog(mVod.getProgram());
    }

    /**
     * Passes the result to the Facebook callback manager so login and share results started from
     * the posting dialog reach it, then hides any progress still showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("FacebookManager", "onAcitivityResult()" + "-requestCode : " + requestCode + " ," + "requestCode : " + resultCode);
        FacebookManager.getInstance(getActivity()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        hideProgress();
    }

    /**
     * Uses the cached episode list when one exists; otherwise it checks the network, loads every
     * page and then opens the episode picker.
     */
    public void onClickEpisode(View view) {
        if (mSeriesPrograms != null && !mSeriesPrograms.isEmpty()) {
            showSeriesDialog();
        } else {
            if (NetworkUtil.NetworkType.DISCONNECT == NetworkUtil.checkNetwork(getActivity())) {
                MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
                return;
            }

            showProgress();
            getSeriesProgram(mVod, 0, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    showSeriesDialog();
                    hideProgress();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Loads series pages one after another, adding each to mSeriesPrograms and requesting again
     * from offset equal to the list size until the size reaches the reported total: with 25
     * episodes and 10 per page the offsets are 0, 10 and 20. An empty page ends the loop with
     * success. The list is not cleared here; initData clears it before a fresh load.
     */
    public void getSeriesProgram(final Vod vod, int offset, final WindmillCallback windmillCallback) {
        ProgramLoader.getInstance().getSeries(vod, offset, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                windmillCallback.onFailure(call, t);
            }

            @Override
            public void onSuccess(Object data) {
                ProgramList programList = (ProgramList) data;
                ArrayList<Vod> programs = programList.getData();
                if (programs == null || programs.isEmpty()) {
                    windmillCallback.onSuccess(null);
                    return;
                }
                if (mSeriesPrograms == null) {
                    mSeriesPrograms = new ArrayList<>();
                }
                mSeriesPrograms.addAll(programs);
                // keep loading pages until all episodes are fetched
                if (mSeriesPrograms.size() < programList.getTotal()) {
                    int offset = mSeriesPrograms.size();
                    getSeriesProgram(vod, offset, windmillCallback);
                } else {
                    windmillCallback.onSuccess(null);
                }
            }

            @Override
            public void onError(ApiError error) {
                windmillCallback.onError(error);
            }
        });
    }

    /**
     * Treats the episode number as a 1-based position in the loaded list, so episode "3" returns
     * element 2. The given VOD is returned when the list or episode is missing or the number is
     * larger than the list size.
     */
    public Vod getLastVodEpisode(Vod currentVod, String episode) {
        if (mSeriesPrograms == null || episode == null) {
            Logger.d(TAG, " do not have last episode");
            return currentVod;
        }

        int e = Integer.parseInt(episode);
        if (e <= mSeriesPrograms.size()) {
            return mSeriesPrograms.get(e-1);
        }

        return currentVod;
    }

    /**
     * On success the last watched episode replaces mVod, gets the saved path, is cached in
     * DetailUtil and is shown by fetchData; on failure the original VOD is shown as a standalone
     * item.
     */
    public void fetchSeriesLastWatchedEpisode(final Vod vod) {
        ProgramLoader.getInstance().getSeriesLastWatchedEpisode(vod, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                Series season = (Series) data;
                mVod = getLastVodEpisode(vod, season.getEpisode());
                mVod.setPath(path);
                DetailUtil.addVod(mVod.getId(), mVod);

                fetchData();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setDataNotSeries(vod);
                hideProgress();
            }

            @Override
            public void onError(ApiError error) {
                setDataNotSeries(vod);
                hideProgress();
            }
        });
    }

    /**
     * Same watch check and tuning as onClickPlay, without the Chromecast encryption check.
     */
    public void onClickWatchNow() {
        navigationActivity.checkVod(mVod, new GlobalActivity.CheckProgram() {
            @Override
            public void onCanWatch() {
                navigationActivity.tuneVod(mVod);
            }

            @Override
            public void onLoadComplete(GlobalActivity.CheckResult result) {

            }
        });

    }

    /**
     * Needs a network connection; the host then opens the chosen related VOD.
     */
    public void onClickRelateContent(Vod vod) {
        if (NetworkUtil.NetworkType.DISCONNECT == NetworkUtil.checkNetwork(getActivity())) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        ((NavigationActivity)getActivity()).onFragmentVodInteraction(vod);
    }

    public void onClickClose(View view) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.relative_favorite:
                onClickAddPlaylist();
			    break;
            case R.id.layoutFacebook:
                onClickShareFacebook();
                break;
            case R.id.layoutLike:
                onClickLike();
                break;
        }
    }
    /**
     * Does nothing if the view is already INVISIBLE, and the callback is not called then.
     * Otherwise it slides the view down by its height over 100 ms and sets INVISIBLE at the end,
     * so the view keeps its layout space.
     */
    public static void hideView(final View view, final OnShowHideEndListener onShowHideEndListener) {
        if (view.getVisibility() == View.INVISIBLE) {
            return;
        }
        mIsHiding = true;
        view.clearAnimation();
        ViewPropertyAnimator animator = view.animate()
                .translationY(view.getHeight())
                .setInterpolator(INTERPOLATOR)
                .setDuration(100);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHiding = false;
                view.setVisibility(View.INVISIBLE);
                if (onShowHideEndListener != null) {
                    onShowHideEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

     /**
      * Unlike hideView it has no early return; it makes the view visible when the animation starts
      * and slides it back to zero translation over 200 ms.
      */
     public static void showView(final View view, final OnShowHideEndListener onShowHideEndListener) {
        mIsShowing = true;
        view.clearAnimation();
        ViewPropertyAnimator animator = view.animate()
                .translationY(0)
                .setInterpolator(INTERPOLATOR)
                .setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowing = false;
                if (onShowHideEndListener != null) {
                    onShowHideEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Leaves related-content logging mode, clears the shared DetailUtil data and stops listening
     * for broadcasts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EntryPathLogImpl.getInstance().setRelateContentMode(false);
        DetailUtil.clearData();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    private interface OnShowHideEndListener {
        void onAnimationEnd();
    }

    /**
     * Builds one label per loaded episode and preselects the entry whose program id matches mVod,
     * or none (-1). Picking a different episode makes it mVod and rebuilds the screen with
     * initData(false); picking the current one only closes the dialog.
     */
    private void showSeriesDialog() {
        if (mSeriesPrograms == null) {
            return;
        }
        if (mVod == null) {
            return;
        }
        String[] items = new String[mSeriesPrograms.size()];

        int selectedIndex = -1;
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(R.string.vod_episode, Integer.parseInt(mSeriesPrograms.get(i).getProgram().getSeries().getEpisode()));
            if (mSeriesPrograms.get(i).getProgram().getId().equals(mVod.getProgram().getId())) {
                selectedIndex = i;
            }
        }

        final ListDialog dialog = new ListDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArray(ListDialog.PARAM_ITEMS, items);
        bundle.putInt(ListDialog.PARAM_SELECTED_INDEX, selectedIndex);
        dialog.setArguments(bundle);
        final int oldSelectedIndex = selectedIndex;
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (oldSelectedIndex != position) {
                    isSeriesSelectedFromDialog = true;
                    mVod = mSeriesPrograms.get(position);

                    txtEpisode.setText(getString(R.string.vod_episode, (Integer.parseInt(mVod.getProgram().getSeries().getEpisode()))));
                    initData(false);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), ListDialog.CLASS_NAME);

    }

    /**
     * Fetches fresh details for the current program and keeps the old path and the related and
     * search flags on the new object. Only mVod is replaced; the views keep their values until
     * fetchData runs again.
     */
    private  void reloadVodInfo() {
        if (mVod == null) {
            return;
        }
        MenuManager.getInstance().showVodDetail(mVod.getProgram().getId(), mVod.getPath(), new MenuManager.OnVodDetailListener() {
            @Override
            public void onSuccess(Vod vod) {
                hideProgress();
                Logger.print("TAG", " reloadVodInfo  vod");
                if (navigationActivity.isFinishing()) {
                    return;
                }
                vod.setPath(mVod.getPath());
                vod.setRelatedVod(mVod.isRelatedVod);
                vod.setSearchVod(mVod.isSearchVod());
                mVod = vod;
            }

            @Override
            public void onFail(int antd) {
                MainApp.showAlertDialogNetwork(navigationActivity, navigationActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        hideProgress();
                    }
                });
                hideProgress();
            }
            @Override
            public void onError(ApiError error) {
                MainApp.showAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        hideProgress();
                    }
                });

                hideProgress();
            }

            @Override
            public void needLoading(boolean show) {
            }
        });
    }

}
