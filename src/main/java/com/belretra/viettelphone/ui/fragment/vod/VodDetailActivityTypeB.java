/*
 * Shows the detail screen for one VOD item inside a NavigationActivity: title, metadata, poster,
 * synopsis, credits, likes, playlist state, episodes and related content. The host passes the item
 * with setmVod, init binds the views in onActivityCreated, and every onResume runs initData, which
 * hides the screen, loads the poster and then calls fetchData to fill and reshow the views and
 * initViewPager to load related items. A scroll listener moves the poster and play button by a
 * fraction of each scroll step, and slides a bottom watch bar in or out through the static
 * showView and hideView animations. Static fields (mContext, main_content, imvCollapse,
 * isFirstCreate, mIsHiding, mIsShowing) are shared with the static synopsis and animation helpers,
 * so init must run before any of them.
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
import android.support.annotation.RequiresApi;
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
 * Acts as the click listener for the favorite, like and share layouts, which onClick tells apart
 * by view id.
 */
public class VodDetailActivityTypeB extends BaseFragment implements View.OnClickListener {

    /**
     * Broadcast action that makes mReceiver rerun initData(true); the receiver only hears it while
     * registered between onResume and onDestroy.
     */
    public static final String REFRESH_DATA = VodDetailActivityTypeB.class.getName() + ".REFRESH_DATA";

    private final String TAG = VodDetailActivityTypeB.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; init, initViewPager, setTextView and addRelateContent
     * all look up their child views through it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private View view;

    TextView txtVodName, txtYear, txtDuration, txtGenre, txtSynosis;

    TextView txtNumberOfLikes, txtEpisode;

    NavigationActivity navigationActivity;

    /**
     * Context of the container, kept static so the static makeTextViewResizable can read string
     * resources; onClickAddPlaylist casts it to GlobalActivity.
     */
    private static Context mContext;
    public static Path categoryPath;
    public static String programId;

    private CollapsingToolbarLayout smoothAppBarLayout;

    ImageButton play;
    Button bottomBar;
    ImageButton backButton, closeButton;
    Toolbar vToolbar;

    FrameLayout layoutPlayback;
    LinearLayout layoutContainScroll, layoutEpisode, layoutInfo;
    private RelativeLayout relFavorite;
    RelativeLayout layoutFacebook, layoutLike, layoutPlay, layoutPoster;
    private ImageView imvAddFavorite;
    private FontTextView txtFavorite;
    private SimpleDateFormat sdfOrigin = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfConvert = new SimpleDateFormat("yyyy");
    ExpandableTextView expTv1;

    ImageView iconHd;

    private WrapContentHeightViewPager mViewPagerVoddetail;

    private VodViewPagerAdapter mVodViewPagerAdapter;

    ImageView imvClose;

    ImageView imgPoster;

    ImageView iconDetailAge;

    ImageView icon_detail_favor_off;

    /**
     * The item on screen; it is replaced by the last watched episode, by a dialog choice or by a
     * reload, and every fetch method reads it.
     */
    private Vod mVod;
    private String mSeriesLastWatchedEpisode;
    /**
     * Episodes gathered page by page by getSeriesProgram; initData clears it, so each load starts
     * from an empty list.
     */
    private ArrayList<Vod> mSeriesPrograms;
    private boolean isSeriesSelectedFromDialog;
    /**
     * True while the bottom bar is hidden; only then does a touch on the app bar over the play
     * button start playback.
     */
    private boolean isPlayEnable;
    private boolean isCheckingState;

    /**
     * False until the first onResume has passed, so only the first initData call gets false.
     */
    boolean isResumed;
    static CoordinatorLayout main_content;

    /**
     * Set while a hide or show animation runs; the scroll listener and addRelateContent check them
     * so they do not start a second animation over a running one.
     */
    public static boolean mIsHiding = false;
    public static boolean mIsShowing = false;

    SmoothAppBarLayout appBar;
    View bottomAppBar;
    /**
     * Expand and collapse icon for the synopsis; it is static because the static synopsis helpers
     * show, hide and rewire it.
     */
    static ImageView imvCollapse;
    Thread checkViewStateThread;
    /**
     * Set by initData and cleared by the first addClickablePartTextViewResizable call;
     * makeTextViewResizable reads it to tell a first short synopsis from one the user has
     * expanded.
     */
    private static boolean isFirstCreate = true;
    private LayoutInflater layoutInflater;

    /**
     * Scroll Y at which the parallax step was last applied.
     */
    private int preBG = 0;
    /**
     * Top of the play button before any parallax shift; -1 means the scroll listener has not
     * captured it yet.
     */
    private int originalPlayY = 0;
    private int originalHeight = -1;
    CustomNestedScrollView scrollView;

    private boolean isTextViewCollapse = true;
    private boolean isProcessing = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a NavigationActivity, or this cast throws ClassCastException.
        navigationActivity = (NavigationActivity) activity;
        navigationActivity.lockSlideMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_vod_detail_typeb, container, false);
        // The container must not be null, since its context is stored for the static helpers.
        mContext = container.getContext();
        layoutInflater = inflater;
        // The broadcast manager is created here, before onResume first uses it to register
        // mReceiver.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        isPlayEnable = true;
        return view;
    }

    /**
     * Must be called before the fragment resumes, because initData reads mVod.getPath() without a
     * null check.
     */
    public void setmVod(Vod mVod) {
        this.mVod = mVod;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before anything else; onResume runs later and calls initData, which
        // uses them.
        init(view);
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            navigationActivity.removeMarginforCastControlView();
        }

    }

    /**
     * Finds the views, attaches the click listeners and installs the scroll and touch listeners
     * that drive parallax, the bottom bar and the play hit test.
     */
    public void init(View view) {

        txtVodName = view.findViewById(R.id.txtVodName);
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(onClickBack);

        txtYear = view.findViewById(R.id.txtYear);
        txtDuration = view.findViewById(R.id.txtDuration);
        txtGenre = view.findViewById(R.id.txtGenre);
        txtNumberOfLikes = view.findViewById(R.id.txtNumberOfLikes);
        txtEpisode = view.findViewById(R.id.txtEpisode);
        txtSynosis = view.findViewById(R.id.txt_synnosis);
        // Adds 1 pixel of extra spacing and multiplies the line height by 1.8.
        txtSynosis.setLineSpacing(1.0f, 1.8f);

        imvCollapse = view.findViewById(R.id.imv_collapse);
        iconDetailAge = view.findViewById(R.id.iconDetailAge);
        iconHd = view.findViewById(R.id.iconHd);
        icon_detail_favor_off = view.findViewById(R.id.icon_detail_favor_off);
        imgPoster = view.findViewById(R.id.imgPoster);

        closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(onClickClose);

        bottomBar = view.findViewById(R.id.bottomBar);

        imvClose = new ImageView(getActivity());
        // Converts 40 dp to pixels with the screen density; on a density of 3.0 the image is 120
        // by 120 pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (40 * getContext().getResources().getDisplayMetrics().density),
                (int) (40 * getContext().getResources().getDisplayMetrics().density));
        imvClose.setLayoutParams(layoutParams);
        imvClose.setOnClickListener(OnCloseMiniScreenClick);
        bottomBar.setTypeface(Rs.getFont(getString(R.string.font_B)));
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWatchNow();
            }
        });

        layoutContainScroll = view.findViewById(R.id.layoutContainScroll);
        layoutInfo = view.findViewById(R.id.layoutInfo);
        layoutLike = view.findViewById(R.id.layoutLike);
        layoutFacebook = view.findViewById(R.id.layoutFacebook);
        layoutPoster = view.findViewById(R.id.layoutPoster);
        layoutPlay = view.findViewById(R.id.layoutPlay);
        layoutPlayback = view.findViewById(R.id.layout_playback);
        relFavorite = view.findViewById(R.id.relative_favorite);
        imvAddFavorite = view.findViewById(R.id.icon_playlist_off);
        txtFavorite = view.findViewById(R.id.txt_favorite);


        relFavorite.setOnClickListener(this);
        layoutLike.setOnClickListener(this);
        layoutFacebook.setOnClickListener(this);

        bottomAppBar = view.findViewById(R.id.bottomAppBar);
        layoutEpisode = (LinearLayout) view.findViewById(R.id.layoutEpisode);

        // The bottom app bar stays hidden and the episode row shown until fetchEpisode sets them
        // for the loaded item.
        bottomAppBar.setVisibility(View.GONE);
        layoutEpisode.setVisibility(View.VISIBLE);
        main_content = view.findViewById(R.id.main_content);

        play = view.findViewById(R.id.play);

        smoothAppBarLayout = view
                .findViewById(R.id.collapsing_toolbar);

        // Resetting to -1 makes the scroll listener record the play button's top again on the next
        // scroll event.
        originalPlayY = -1;

        scrollView = view
                .findViewById(R.id.scrollView);

        scrollView.addOnScrollListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The button's resting position is read on the first scroll event, when layout has
                // finished, and later becomes the lower bound for the parallax clamp.
                if (originalPlayY == -1) {

                    originalPlayY = play.getTop();
                    originalHeight = play.getHeight();
                }

                // initialize array to store (x,y) values
                final int[] position = new int[2];
                play.getLocationInWindow(position);

                // parallax: shift the poster and the play button by a fifth of the scroll delta
                if (scrollY - preBG > 5 || scrollY - preBG < -5) {
                    // Scroll steps of 5 pixels or less do nothing, and because preBG is not
                    // updated then, small steps add up until they pass the threshold.
                    int deltaY = scrollY - preBG;
                    int shiftBy = deltaY / 5;
                    // Example: scrolling down 50 pixels gives shiftBy 10 and moves the poster top
                    // up by 10; on scrolling back its top is clamped at 0 so it never moves below
                    // its start.
                    if (imgPoster.getTop() - shiftBy > 0) {
                        imgPoster.setTop(0);
                    } else {
                        imgPoster.setTop(imgPoster.getTop() - shiftBy);
                    }

                    imgPoster.invalidate();


                    // The play button follows the same shift, and its top is clamped at
                    // originalPlayY so it never drops below its resting place.
                    if (play.getTop() - shiftBy > originalPlayY) {
                        play.setTop(originalPlayY);
                    } else {
                        play.setTop(play.getTop() - shiftBy);
                    }
                    play.invalidate();
                    // The new base is saved only after a shift, so the next delta is measured from
                    // the point where parallax was last applied.
                    preBG = scrollY;
                }

                View content = play.getRootView().findViewById(android.R.id.content);

                final int[] position2 = new int[2];
                play.getLocationInWindow(position2);

                final int[] positionContent = new int[2];
                content.getLocationInWindow(positionContent);

                final int[] playPosition = new int[2];
                play.getLocationInWindow(playPosition);


                final int[] playPosition2 = new int[2];
                // The choice below compares the window Y of the info layout, read here, with the
                // window Y of the play button in position2.
                layoutInfo.getLocationInWindow(playPosition2);

                // show the bottom bar once the info layout has scrolled above the play button
                if (playPosition2[1] < position2[1]) {
                    // The bar is only shown when no animation is running, and play-by-touch on the
                    // app bar is turned off while it is visible.
                    if (!mIsShowing && !mIsHiding) {
                        isPlayEnable = false;
                        showView(bottomBar, null);
                    }
                } else {
                    // Hiding also proceeds while an animation runs if play-by-touch is off, so the
                    // bar can still be hidden during a show; hideView itself returns at once if
                    // the bar is already invisible.
                    if ((!mIsHiding && !mIsShowing) || !isPlayEnable) {
                        isPlayEnable = true;
                        hideView(bottomBar, null);
                    }
                }


            }
        });


        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.main_content);
        // Returning false leaves every touch to the layout's normal handling.
        coordinatorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        appBar = (SmoothAppBarLayout) view.findViewById(R.id.appbar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Removing the outline provider on API 21 and later removes the app bar's elevation
            // shadow.
            appBar.setOutlineProvider(null);
        }
        appBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Touches on the app bar do not reach the play button by default, so a press
                // inside its bounds is caught here and consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isPlayEnable) {
                        Rect playRect = new Rect();
                        play.getHitRect(playRect);
                        // The touch Y is relative to the app bar, so the bar's top is added before
                        // testing against play's hit rectangle; with the bar top at -100, a press
                        // at y 300 is tested at y 200.
                        if (playRect.contains((int) event.getX(), (int) event.getY() + appBar.getTop())) {
                            onClickPlay(play);
                            return true;
                        }
                    }

                }
                return false;
            }
        });
    }

    /**
     * Builds a new pager adapter for the current item and fills its related list from the
     * DetailUtil cache keyed by item id, or from RecommendLoader, which then stores the result in
     * that cache.
     */
    private void initViewPager() {
        mViewPagerVoddetail = view.findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = view.findViewById(R.id.viewpagertab);
        mVodViewPagerAdapter = new VodViewPagerAdapter(mVod, getChildFragmentManager(), new VodViewPagerAdapter.OnItemChannelClickListener() {
            @Override
            public void onItemClick(Vod r) {
                onClickRelateContent(r);
            }
        });
        mViewPagerVoddetail.setAdapter(mVodViewPagerAdapter);
        viewPagerTab.setViewPager(mViewPagerVoddetail);
        // The adapter is attached even when mVod is null, so the tabs exist with nothing in them.
        if (mVod == null) {
            return;
        }
        ArrayList<Vod> vodRelateContents = DetailUtil.getVodRalateContents(mVod.getId());
        if (vodRelateContents == null) {
            RecommendLoader.getInstance().getRecommendRelatedVOD(mVod, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    // The reply can come after the screen has closed; touching views or resources
                    // then would fail, so it is dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (object == null) {
                        hideProgress();
                        return;
                    }
                    ProgramList programList = (ProgramList) object;

                    mVodViewPagerAdapter.setRelatedContentSrc(programList.getData());

                    if (programList != null && programList.getData() != null && mVod != null) {
                        // Caching by item id lets later calls for the same item skip the network
                        // request.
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
            mVodViewPagerAdapter.setRelatedContentSrc(vodRelateContents);
            mVodViewPagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shortens the synopsis after layout and wires the collapse icon to switch between the full
     * and shortened text; maxLine 2 gives the collapsed form, -1 the expanded one and 0 a single
     * line.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The tag keeps the full text, which the collapse icon puts back before it measures again.
        tv.setTag(tv.getText());
        // The listener is added through main_content's observer, so init must already have set
        // main_content.
        ViewTreeObserver vto = main_content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                String text;
                int lineEndIndex;
                // A missing text is replaced by the update string; the listener stays registered,
                // so the next layout pass runs again with that text.
                if (tv.getText() == null) {
                    tv.setText(mContext.getResources().getString(R.string.str_update));
                    return;
                } else {
                    imvCollapse.setVisibility(View.VISIBLE);
                }
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself, so each call handles one layout pass.
                obs.removeGlobalOnLayoutListener(this);
                int lineCount = tv.getLayout().getLineCount();
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    // Keeps the first line minus 9 characters and adds an ellipsis; a first line
                    // ending at index 40 keeps 31 characters.
                    text = tv.getText().subSequence(0, lineEndIndex - (10 - 1)) + "... ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(
                                    tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // The line count is lowered by one, so text of up to 3 lines is shown whole
                    // with no icon, while longer text is cut.
                    --lineCount;
                    if (lineCount <= 2) {
                        imvCollapse.setVisibility(View.GONE);
                        int lineNumber = tv.getLayout().getLineCount() - 1;
                        lineEndIndex = tv.getLayout().getLineEnd(lineNumber);
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(
                                        tv.getText().toString()), tv, lineEndIndex, expandText,
                                        viewMore), TextView.BufferType.SPANNABLE);
                    } else {
                        lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        // With a second line ending at index 80 the text keeps 71 characters plus
                        // an ellipsis; Math.max keeps the end from going below 0 for very short
                        // lines.
                        text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - 10 + 1)) + "... ";
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(
                                        tv.getText().toString()), tv, maxLine, expandText,
                                        viewMore), TextView.BufferType.SPANNABLE);
                        imvCollapse.setImageResource(R.drawable.btn_detail_more_on);
                    }
                } else if (isFirstCreate) {
                    imvCollapse.setVisibility(View.GONE);
                    int lineNumber = tv.getLayout().getLineCount() - 1;
                    lineEndIndex = tv.getLayout().getLineEnd(lineNumber);
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(
                                    tv.getText().toString()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // Reached when expanding, since maxLine is -1 and isFirstCreate is already
                    // false: the whole text is shown with the close icon.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    imvCollapse.setImageResource(R.drawable.btn_detail_more_close);
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(
                                    tv.getText().toString()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }

            }
        });

    }

    /**
     * Wraps the HTML-parsed text in a SpannableStringBuilder for setText and rebinds the collapse
     * icon for the state just drawn.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // Clearing the flag sends later passes with a short or unlimited maxLine to the expanded
        // branch of makeTextViewResizable.
        isFirstCreate = false;
        // the collapse icon toggles between the full and the shortened synopsis
        imvCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewMore is true when the shortened text is showing, so a click restores the
                // full text and measures it again unlimited; otherwise it collapses back to 2
                // lines.
                if (viewMore) {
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
     * Hides the screen until fetchData shows it again, resets the series list and the synopsis
     * first-pass flag, logs the item's entry path, then loads the poster, data and related pager.
     */
    public void initData(boolean isRefresh) {
        appBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        if (mSeriesPrograms != null) {
            mSeriesPrograms.clear();
        }
        isFirstCreate = true;
        // The path is kept in a field so that items loaded later for the same screen are given the
        // same path.
        path = mVod.getPath();
        if (path != null) {
            EntryPathLogImpl.getInstance().updateLog(path.getHost(), path.getEntry());
        }

        fetchPoster(mVod);
        fetchData();
        initViewPager();

    }

    /**
     * Fallback when series data fails: the given item keeps the current path, is cached in
     * DetailUtil under its id, becomes current and is shown.
     */
    public void setDataNotSeries(Vod vod) {
        Logger.d(TAG, "showVodDetail not series");
        vod.setPath(path);
        DetailUtil.addVod(vod.getId(), vod);
        this.mVod = vod;
        fetchData();
    }

    /**
     * Loads every episode from offset 0, then the last watched one; if either step fails, the
     * given item is shown as a single item.
     */
    public void getSeriesAndLaseEpisode(final Vod vod) {
        getSeriesProgram(vod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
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
     * Shows the screen again, then fills it: base info, playlist state, episode row and related
     * pager; a null item only hides the progress.
     */
    public void fetchData() {
        appBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        if (mVod == null) {
            hideProgress();
            return;
        }
        fetchBaseInfo(mVod);
        // The playlist flag comes from MyContentManager's list when it is loaded; otherwise the
        // list is fetched first, and a failure shows the item as not in the playlist.
        if (MyContentManager.getInstance().isLoadedMyContent()) {
            updateIsPlayListView(MyContentManager.getInstance().isMyContent(mVod.getProgram()));
        } else {
            MyContentManager.getInstance().getMyContents(null, null, new WindmillCallback() {

                @Override
                public void onSuccess(Object object) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    updateIsPlayListView(MyContentManager.getInstance().isMyContent(mVod.getProgram()));
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    updateIsPlayListView(false);
                }

                @Override
                public void onError(ApiError error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    updateIsPlayListView(false);
                }
            });
        }

        fetchEpisode(mVod);

        initViewPager();
    }

    /**
     * Draws the playlist button as on or off; setFavoriteState's success branches set the same
     * three views to the same values, so the two must change together.
     */
    private void updateIsPlayListView(boolean isMyContent) {
        if (isMyContent) {
            relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
            imvAddFavorite.setImageResource(R.drawable.icon_playlist_on);
            txtFavorite.setTextColor(0xffFECE08);
        } else {
            relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
            imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
            txtFavorite.setTextColor(0xffFFFFFF);
        }
    }

    /**
     * Fills the header from the item: each optional field is hidden when DetailUtil returns null
     * for it, and likes, HD and age badges, credits and the synopsis follow, with the synopsis
     * collapsed to 2 lines.
     */
    public void fetchBaseInfo(Vod vod) {
        if (vod == null) {
            return;
        }
        mVod = vod;
        // Vod Name
        txtVodName.setText(mVod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));

        String year = DetailUtil.getProductionYear(mVod.getProgram().getProduction_date());
        if (year != null) {
            txtYear.setText(year);
            txtYear.setVisibility(View.VISIBLE);
        } else {
            txtYear.setVisibility(View.GONE);
        }
        //Duration
        String duration = DetailUtil.getTimeDuration(mVod.getProgram().getDisplay_runtime());
        if (duration != null) {
            txtDuration.setText(duration);
            txtDuration.setVisibility(View.VISIBLE);
        } else {
            txtDuration.setVisibility(View.GONE);
        }
        // Genre
        String genres = DetailUtil.getGenres(mVod.getProgram().getGenres());
        if (genres != null) {
            txtGenre.setText(genres);
            txtGenre.setVisibility(View.VISIBLE);
        } else {
            txtGenre.setVisibility(View.GONE);
        }
        // Prefixing an empty string turns the numeric total into text.
        txtNumberOfLikes.setText("" + mVod.getProgram().getLikes().total);
        if (mVod.getProgram().isLiked()) {
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
            txtNumberOfLikes.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
            txtNumberOfLikes.setTextColor(getResources().getColor(R.color.white));
        }
        //Set hd icon
        Product product = mVod.getProduct("single");
        // HD is hidden first so that an item without a "single" product never shows it.
        iconHd.setVisibility(View.GONE);
        if (product != null) {
            boolean isProductHd = product.isHD();
            if (isProductHd) {
                iconHd.setVisibility(View.VISIBLE);
            } else {
                iconHd.setVisibility(View.GONE);
            }
            int rateResource = product.getRateResource();
            iconDetailAge.setVisibility(View.VISIBLE);
            // A negative rate resource means no age badge, so the icon is hidden rather than given
            // an invalid id.
            if (rateResource < 0) {
                iconDetailAge.setVisibility(View.GONE);
            } else {
                iconDetailAge.setImageResource(rateResource);
            }

        } else {
            iconDetailAge.setVisibility(View.GONE);
            iconHd.setVisibility(View.GONE);
        }

        setTextView(R.id.layoutDirector, getDirectorText());
        setTextView(R.id.layoutActor, getActorText());
        txtSynosis.setText(mVod.getProgram().getSynopsis(WindmillConfiguration.LANGUAGE));
        makeTextViewResizable(txtSynosis, 2, "View More", true);
        // When the host still has VOD fragments stacked, this screen is marked as related content
        // and offers the close button; otherwise that mode is turned off.
        if (!((GlobalActivity) getActivity()).isEmptyVodFragment()) {
            EntryPathLogImpl.getInstance().setRelateContentMode(true);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            EntryPathLogImpl.getInstance().setRelateContentMode(false);
        }
    }

    /**
     * Requests the poster at the image view's current size, which is 0 by 0 before its first
     * layout, and shows a black drawable while loading and on error.
     */
    public void fetchPoster(Vod vod) {
        // Resources and the Picasso context need an attached fragment, so a detached one does
        // nothing.
        if (!isAdded()) {
            return;
        }
        int imgWidth = imgPoster.getWidth();
        int imgHeight = imgPoster.getHeight();
        String posterImg = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster", imgWidth, imgHeight) + "&class=horizontal";
        Logger.print("TAG", "TAG posterImg Typea " + posterImg);
        Picasso.with(getActivity())
                .load(posterImg)
                .placeholder(getResources().getDrawable(R.drawable.drawable_black))
                .error(getResources().getDrawable(R.drawable.drawable_black))
                .into(imgPoster);
    }

    /**
     * Shows the episode row and the series padding for series items, and the bottom app bar for
     * single items.
     */
    public void fetchEpisode(Vod vod) {

        //Set episode
        if (vod.getProgram().getSeries() != null) {
            layoutEpisode.setVisibility(View.VISIBLE);
            bottomAppBar.setVisibility(View.GONE);
            // The episode string must hold digits, or Integer.parseInt throws
            // NumberFormatException.
            txtEpisode.setText(getString(R.string.vod_episode, Integer.parseInt(vod.getProgram().getSeries().getEpisode())));
            // Top padding scales with the configured factor; at scale 2.0 the content starts 670
            // pixels down.
            layoutContainScroll.setPadding(0, (int) (335 * WindmillConfiguration.scale), 0, 0);
        } else {
            layoutEpisode.setVisibility(View.GONE);
            bottomAppBar.setVisibility(View.VISIBLE);
            if (!WindmillConfiguration.isVodDetailTypeB) {
                layoutContainScroll.setPadding(0, (int) (375 * WindmillConfiguration.scale), 0, 0);
            }
        }
    }


    /**
     * Fills up to 6 related posters in rows of 3, then hides the bottom bar and scrolls back to
     * the top.
     */
    public void addRelateContent(final ArrayList<Vod> vodRalateContents) {
        LinearLayout layoutRelateContent = view.findViewById(R.id.layoutRelateContent);
        layoutRelateContent.removeAllViews();

        if (vodRalateContents == null || vodRalateContents.isEmpty()) {
            return;
        }
        // Three posters share the screen width minus two medium and two small margins; with width
        // 1080, medium 32 and small 16 each poster is 328 wide and 328 * 296 / 212 = 457 high.
        int width = (WindmillConfiguration.scrWidth - (int) (getResources().getDimension(R.dimen.mediumMargin) * 2)
                - (int) (getResources().getDimension(R.dimen.smallMargin) * 2)) / 3;
        int height = width * 296 / 212;
        int total = vodRalateContents.size();
        int count = 6;
        LinearLayout layoutItem = null;
        for (int i = 0; i < count; i++) {
            if (i >= total) {
                break;
            }
            final Vod related = vodRalateContents.get(i);

            // Each third item opens a new row and adds a spacer one medium margin high below it;
            // items after the first in a row get a small spacer before them.
            if (i % 3 == 0) {
                layoutItem = new LinearLayout(getActivity());
                layoutItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutRelateContent.addView(layoutItem);
                View tempLayout = new View(getActivity());
                tempLayout.setLayoutParams(new LinearLayout.LayoutParams(1, (int) (getResources().getDimension(R.dimen.mediumMargin))));
                layoutRelateContent.addView(tempLayout);
            }
            if (i % 3 != 0) {
                View tempLayout = new View(getActivity());
                tempLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (getResources().getDimension(R.dimen.smallMargin)), 1));
                layoutItem.addView(tempLayout);
            }

            ImageView imgRelateContents = new ImageView(getActivity());
            imgRelateContents.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            imgRelateContents.setScaleType(ImageView.ScaleType.FIT_XY);
            imgRelateContents.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    onClickRelateContent(related);

                }
            });
            layoutItem.addView(imgRelateContents);
            String posterImgUrl = DetailUtil.getPosterUrl(related.getProgram().getId(), "poster", width, height);
            Picasso.with(getActivity())
                    .load(posterImgUrl)
                    .placeholder(getResources().getDrawable(R.drawable.img_default_poster))
                    .error(getResources().getDrawable(R.drawable.img_default_poster))
                    .into(imgRelateContents);
        }
        // The scroll to top waits for the hide animation to end; when an animation is already
        // running, nothing is hidden and no scroll happens.
        if (!mIsShowing && !mIsHiding) {
            hideView(bottomBar, new OnShowHideEndListener() {
                @Override
                public void onAnimationEnd() {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_UP);
                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.main_content);
                            SmoothAppBarLayout appBarLayout = (SmoothAppBarLayout) view.findViewById(R.id.appbar);
                            SmoothAppBarLayout.Behavior behavior = (SmoothAppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
                            scrollView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                            if (behavior != null) {


                                // Once scrolled to the top, a large negative vertical fling is
                                // passed to the app bar's behavior so the header moves back toward
                                // its top position.
                                behavior.onNestedFling(coordinatorLayout, appBarLayout, scrollView, 0, -99999, false);

                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Waits for the container's first layout, then lays the comma-separated names out as
     * underlined, clickable labels, opening a new row whenever the next one would not fit.
     */
    private void setTextViewDecidedWidth(final LinearLayout linearTextViews, final String totalText) {

        ViewTreeObserver vtoScroll = linearTextViews.getViewTreeObserver();

        vtoScroll.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obsScroll = linearTextViews.getViewTreeObserver();
                obsScroll.removeOnGlobalLayoutListener(this);
                int totalWidth = linearTextViews.getWidth();
                // A width of 0 means no layout yet, so the container is measured unconstrained
                // instead.
                if (totalWidth == 0) {
                    linearTextViews.measure(0, 0);
                    totalWidth = linearTextViews.getMeasuredWidth();
                }
                totalWidth = totalWidth - (int) getResources().getDimension(R.dimen.smallMargin);


                // Pattern.quote makes split treat the comma as a literal character.
                String textArr[] = totalText.split(Pattern.quote(","));
                if (textArr == null || textArr.length == 0) {
                    return;
                }


                // wrap the comma separated names into rows that fit the available width
                LinearLayout layoutParent = null;
                int textArrLength = textArr.length;
                for (int i = 0; i < textArrLength; i++) {
                    LinearLayout layoutText = (LinearLayout) layoutInflater.inflate(R.layout.layout_text_underline, null);
                    TextView textView = layoutText.findViewById(R.id.txtView);
                    if (i != textArrLength - 1) {
                        textView.setText(textArr[i] + ",");
                    } else {
                        textView.setText(textArr[i]);
                    }
                    View underLine = layoutText.findViewById(R.id.underline);

                    // The update placeholder is shown without an underline and gets no click
                    // handler, so it cannot start a search.
                    if (totalText.equalsIgnoreCase(getResources().getString(R.string.str_update))) {
                        underLine.setVisibility(View.GONE);
                    } else {
                        underLine.setVisibility(View.VISIBLE);
                    }
                    layoutText.measure(0, 0);
                    int childWidth = layoutText.getMeasuredWidth();
                    if (!totalText.equalsIgnoreCase(getResources().getString(R.string.str_update))) {
                        layoutText.setOnClickListener(onTextClick);
                    }
                    View tempLayout = new View(getActivity());
                    tempLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (getResources().getDimension(R.dimen.smallMargin)), 1));

                    if (layoutParent == null) {
                        layoutParent = new LinearLayout(getActivity());
                        layoutParent.setOrientation(LinearLayout.HORIZONTAL);
                        layoutParent.addView(layoutText);
                        layoutParent.addView(tempLayout);
                        linearTextViews.addView(layoutParent);
                    } else {
                        layoutParent.measure(0, 0);
                        // Example with width 600 and small margin 16: a row 500 wide takes a label
                        // 80 wide (596 is under 600), but a label 90 wide (606) starts a new row.
                        if (layoutParent.getMeasuredWidth() + childWidth + (int) (getResources().getDimension(R.dimen.smallMargin)) >= totalWidth) {
                            layoutParent = new LinearLayout(getActivity());
                            layoutParent.setOrientation(LinearLayout.HORIZONTAL);
                            layoutParent.addView(layoutText);
                            layoutParent.addView(tempLayout);
                            linearTextViews.addView(layoutParent);
                        } else {
                            layoutParent.addView(layoutText);
                            layoutParent.addView(tempLayout);
                        }
                    }
                }
            }
        });

    }

    View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    /**
     * Clears every VOD fragment in the host, then removes this detail screen if
     * checkVodDetailFragment finds one.
     */
    View.OnClickListener onClickClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((GlobalActivity) getActivity()).clearAllVodFragment();
            if (checkVodDetailFragment() != null)
                removeVodDetailFragment();
        }
    };

    public View.OnClickListener onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView textView = (TextView) view.findViewById(R.id.txtView);

            // Removes the trailing comma the label was given and trims, so "Name," searches for
            // "Name"; an empty result starts no search.
            String text = textView.getText().toString().replace(",", "").trim();
            if (text != null && !text.equals("")) {
                navigationActivity.startSearch(text, null);
            }
        }
    };

    /**
     * A null or empty text returns early and leaves the earlier rows in place; otherwise the
     * container is emptied and filled after layout.
     */
    public void setTextView(int viewId, String viewText) {
        if (viewText == null || viewText.isEmpty()) {
            return;
        }

        LinearLayout linearTextViews = (LinearLayout) view.findViewById(viewId);
        linearTextViews.removeAllViews();

        setTextViewDecidedWidth(linearTextViews, viewText);
    }

    /**
     * The receiver is registered on every resume, replacing any earlier registration, and it is
     * unregistered in onDestroy. Data is reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REFRESH_DATA);
        intentFilter.addAction("MainActivityKey.REFRESH_DATA");
        intentFilter.addAction(ReservationManager.ACTION);
        mBroadcastManager.unregisterReceiver(mReceiver);
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
        // The first resume passes false and every later one true.
        initData(isResumed);
        if (!isResumed) {
            isResumed = true;
        }
    }

    /**
     * Picks the director text in the current language, falling back to the first entry. A null
     * or empty array or an empty result gives str_update.
     */
    public String getDirectorText() {
        MultiLingualText[] directorText = mVod.getProgram().getDirectors_text();
        if (directorText == null || directorText.length == 0) {
            return getResources().getString(R.string.str_update);
        }
        String returnString = null;
        for (MultiLingualText text : directorText) {
            if (WindmillConfiguration.LANGUAGE.equals(text.getLang())) {
                returnString = text.getText();
                break;
            }
        }
        if (returnString == null) {
            returnString = directorText[0].getText();
        }
        if (returnString.equalsIgnoreCase("")) {
            returnString = getResources().getString(R.string.str_update);
        }
        return returnString;
    }

    /**
     * Same choice as getDirectorText, for actors: if the current language's entry has empty text,
     * the update string is returned even when another language has text.
     */
    public String getActorText() {
        MultiLingualText[] actorText = mVod.getProgram().getActors_text();
        if (actorText == null || actorText.length == 0) {
            return getResources().getString(R.string.str_update);
        }
        String returnString = null;
        for (MultiLingualText text : actorText) {
            if (WindmillConfiguration.LANGUAGE.equals(text.getLang())) {
                returnString = text.getText();
                break;
            }
        }
        if (returnString == null) {
            returnString = actorText[0].getText();
        }
        if (returnString.equalsIgnoreCase("")) {
            returnString = getResources().getString(R.string.str_update);
        }
        return returnString;
    }

    /**
     * While casting, an item with any encrypted location only shows the encryption popup;
     * otherwise the host checks access and tunes the item once it can be watched.
     */
    public void onClickPlay(View v) {
        if (ChromeCastManager.getInstance().isChromeCastState() && checkEncryption(mVod)) {
            navigationActivity.showEncryptionPopUp();
            return;
        }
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
     * True if any location of any product is marked encrypted; a product with a null location list
     * is skipped.
     */
    private boolean checkEncryption(Vod vod) {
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
     * Needs a network and a login; an item already in the playlist is removed at once, while a new
     * one is added only after the user picks a list type.
     */
    public void onClickAddPlaylist() {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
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

            // Removal does not use the playlist name in its message, so an empty name is passed.
            setFavoriteState("");
        } else {
            ((GlobalActivity) mContext).showSelectPlaylistDialog(new WindmillCallback() {
                @Override
                public void onSuccess(Object listType) {
                    setFavoriteState(getStringPlayList((String) listType));
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }

                @Override
                public void onError(ApiError error) {
                }
            });
        }
    }

    /**
     * Maps a list type to its display name without regard to case; any type other than the three
     * known ones gets the general name.
     */
    private String getStringPlayList(String listType) {
        if (listType.equalsIgnoreCase("KIDS")) {
            return getResources().getString(R.string.msgKid);
        } else if (listType.equalsIgnoreCase("MUSIC")) {
            return getResources().getString(R.string.msgMusic);
        } else if (listType.equalsIgnoreCase("CLIP")) {
            return getResources().getString(R.string.msgClip);
        } else {
            return getResources().getString(R.string.msgGeneral);
        }
    }

    /**
     * Needs a network and a login, then likes or unlikes by the item's current flag; the count and
     * style change only after the server succeeds.
     */
    public void onClickLike() {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (!HandheldAuthorization.getInstance().isLogIn()) {
            hideProgress();
            showLoginPairingDialog(false);
            return;
        }
        String vod_id = mVod.getProgram().getId();

        showProgress();
        if (!mVod.getProgram().isLiked()) {
            PlaybackLoader.getInstance().likeVod(vod_id, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    navigationActivity.hideProgress();
                    mVod.getProgram().setLiked();
                    // The local total is changed by one rather than reloaded, so it matches the
                    // server only if both started equal.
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
            PlaybackLoader.getInstance().unlikeVod(vod_id, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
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
     * Removes the fragment tagged "voddetailtag" and waits for it: commitNow on API 24 and later,
     * commit plus executePendingTransactions before that, so the removal is done when the click
     * returns.
     */
    View.OnClickListener OnCloseMiniScreenClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment frag = fragmentManager.findFragmentByTag("voddetailtag");

            if (frag != null) {
                transaction.remove(frag);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    transaction.commitNow();
                } else {
                    transaction.commit();
                    fragmentManager.executePendingTransactions();
                }
            }

        }
    };

    /**
     * Adds the item to, or removes it from, the playlist by its current membership, redrawing the
     * button and showing a toast on success; a null item does nothing.
     */
    private void setFavoriteState(final String playlist) {

        if (mVod != null) {

            final Program program = mVod.getProgram();

            showProgress();
            if (MyContentManager.getInstance().isMyContent(program)) {
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(program.getId());
                MyContentManager.getInstance().deleteMycontents(ids, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        hideProgress();
                        relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
                        imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
                        txtFavorite.setTextColor(0xffFFFFFF);
                        String msg = getString(R.string.noti_delete_playlist, program.getTitle(WindmillConfiguration.LANGUAGE));
                        MainApp.getToast(getActivity(), null, msg, false).show();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Progress is hidden both at once and again when the dialog closes; hiding
                        // twice has no further effect.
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
                    public void onSuccess(Object object) {
                        hideProgress();
                        relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
                        imvAddFavorite.setImageResource(R.drawable.icon_playlist_on);
                        txtFavorite.setTextColor(0xffFECE08);
                        String msg = getString(R.string.noti_add_playlist, program.getTitle(WindmillConfiguration.LANGUAGE), playlist);
                        MainApp.getToast(getActivity(), null, msg, false).show();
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
     * Needs a network, then opens FacebookManager's posting dialog for the current program.
     */
    public void onClickShareFacebook() {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        FacebookManager.getInstance(getActivity()).showPostingDialog(mVod.getProgram());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("FacebookManager", "onAcitivityResult()-requestCode : " + requestCode + " ,requestCode : " + resultCode);
        // The result is passed to FacebookManager's callback manager so the posting flow started
        // by onClickShareFacebook can finish.
        FacebookManager.getInstance(getActivity()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        hideProgress();
    }

    /**
     * The full episode list is loaded only the first time; later clicks open the dialog from the
     * stored list.
     */
    public void onClickEpisode(View v) {
        if (mSeriesPrograms == null || mSeriesPrograms.isEmpty()) {
            if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
                return;
            }
            showProgress();
            getSeriesProgram(mVod, 0, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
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
        } else {
            showSeriesDialog();
        }
    }


    /**
     * Fetches one page at the given offset and appends it, then asks for the next page until the
     * list holds the reported total; the callback gets success once, with null.
     */
    public void getSeriesProgram(final Vod mVod, final int offset, final WindmillCallback callback) {
        ProgramLoader.getInstance().getSeries(mVod, offset, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                ProgramList list = (ProgramList) object;
                final ArrayList<Vod> seriesSrc = list.getData();
                if (seriesSrc != null && !seriesSrc.isEmpty()) {
                    if (mSeriesPrograms == null) {
                        mSeriesPrograms = new ArrayList<>();
                    }
                    mSeriesPrograms.addAll(seriesSrc);
                    // keep paging until every episode of the series is loaded
                    if (mSeriesPrograms.size() < list.getTotal()) {
                        int offset = mSeriesPrograms.size();
                        getSeriesProgram(mVod, offset, callback);
                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Turns a 1-based episode number into a list index, so "3" picks index 2; a missing list or
     * number, or one past the list size, returns the given item.
     */
    public Vod getLastVodEpisode(Vod vod, String episoderString) {
        if (this.mSeriesPrograms == null || episoderString == null) {
            Logger.d(TAG, " do not have last episode");
            return vod;
        }
        // A non-numeric episode string throws NumberFormatException here.
        int episode = Integer.parseInt(episoderString);
        if (episode <= mSeriesPrograms.size()) {
            return mSeriesPrograms.get(episode - 1);
        } else {
            return vod;
        }
    }

    /**
     * Makes the last watched episode current, giving it the screen's path and caching it, then
     * shows it; failures fall back to the given item.
     */
    public void fetchSeriesLastWatchedEpisode(final Vod vod) {
        ProgramLoader.getInstance().getSeriesLastWatchedEpisode(vod, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                Series series = (Series) object;
                mVod = getLastVodEpisode(vod, series.getEpisode());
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
     * Same access check and tuning as onClickPlay, without the casting encryption check.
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
     * Needs a network, then asks the host activity to open the chosen related item.
     */
    public void onClickRelateContent(Vod vod) {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        ((NavigationActivity) getActivity()).onFragmentVodInteraction(vod);
    }

    public void onClickClose(View v) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_favorite:
                onClickAddPlaylist();
                break;
            case R.id.layoutLike:
                onClickLike();
                break;
            case R.id.layoutFacebook:
                onClickShareFacebook();
                break;
            default:
                break;
        }
    }

    /**
     * Lets a caller run code when a hide or show animation ends normally.
     */
    private interface OnShowHideEndListener {
        void onAnimationEnd();
    }

    /**
     * One interpolator shared by both bar animations.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Slides the view down by its own height over 100 ms, then makes it invisible and calls the
     * listener; a view that is already invisible is left alone and the listener is not called.
     */
    public static void hideView(final View v, final OnShowHideEndListener endListener) {
        if (v.getVisibility() == View.INVISIBLE) {
            return;
        }

        mIsHiding = true;
        // Clearing any running animation first lets the new slide start from the view's current
        // offset.
        v.clearAnimation();
        ViewPropertyAnimator vpa = v.animate().translationY(v.getHeight())
                .setInterpolator(INTERPOLATOR).setDuration(100);
        vpa.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHiding = false;
                v.setVisibility(View.INVISIBLE);
                if (endListener != null)
                    endListener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        vpa.start();
    }

    /**
     * Slides the view back to its resting offset over 200 ms, making it visible when the animation
     * starts; unlike hideView it runs even if the view is already visible.
     */
    public static void showView(final View v, final OnShowHideEndListener endListener) {
        mIsShowing = true;
        v.clearAnimation();
        ViewPropertyAnimator vpa = v.animate().translationY(0)
                .setInterpolator(INTERPOLATOR).setDuration(200);
        vpa.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowing = false;
                if (endListener != null)
                    endListener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        vpa.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves related-content mode and clears the DetailUtil caches, so stale related lists and
        // items are not reused once the screen is destroyed.
        EntryPathLogImpl.getInstance().setRelateContentMode(false);
        DetailUtil.clearData();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Created in onCreateView; onResume and onDestroy use it to register and unregister mReceiver.
     */
    private LocalBroadcastManager mBroadcastManager = null;

    /**
     * Handles three actions: refresh reloads the screen, a reservation shows its dialog, and the
     * main refresh reloads the item, restarting NavigationActivity in a new task when the token
     * failed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.print(TAG, "Channel Activity BroadcastReceiver action " + action);
            if (REFRESH_DATA.equals(action)) {
                initData(true);
            } else if (ReservationManager.ACTION.equals(action)) {
                Logger.print(TAG, "Channel Activity BroadcastReceiver");
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                showReservedDialog(reservation);
            } else if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                reloadVodInfo();
                // Clearing the task with a new one restarts the app's navigation from an empty
                // back stack.
                if (intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false)) {
                    Intent targetIntent = new Intent(mContext, NavigationActivity.class);
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(targetIntent);
                }
            }
        }
    };
    /**
     * Entry path of the shown item, set by initData and copied onto items loaded later.
     */
    private Path path;

    /**
     * Lists every stored episode by its number and marks the current one, or none with -1; picking
     * a different episode makes it current and reruns initData.
     */
    private void showSeriesDialog() {
        if (mSeriesPrograms == null) {
            return;
        }
        if (mVod == null) {
            return;
        }
        String[] listEpisodes = new String[mSeriesPrograms.size()];
        int selectedIndex = -1;
        for (int i = 0; i < listEpisodes.length; i++) {
            listEpisodes[i] = getString(R.string.vod_episode, Integer.parseInt(mSeriesPrograms.get(i).getProgram().getSeries().getEpisode()));
            // The current episode is matched by program id, so a match on an equal id selects it
            // even if it is a different Vod object.
            if (mSeriesPrograms.get(i).getProgram().getId().equals(mVod.getProgram().getId())) {
                selectedIndex = i;
            }
        }
        final ListDialog dialog = new ListDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArray(ListDialog.PARAM_ITEMS, listEpisodes);
        bundle.putInt(ListDialog.PARAM_SELECTED_INDEX, selectedIndex);
        dialog.setArguments(bundle);
        final int currentIndex = selectedIndex;
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (currentIndex != position) {
                    isSeriesSelectedFromDialog = true;
                    mVod = mSeriesPrograms.get(position);
                    txtEpisode.setText(getString(R.string.vod_episode, Integer.parseInt(mVod.getProgram().getSeries().getEpisode())));
                    initData(false);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), ListDialog.CLASS_NAME);

    }

    /**
     * Fetches the item again by program id and, if the host is still open, replaces mVod while
     * keeping the old path and the related and search flags.
     */
    private void reloadVodInfo() {
        MenuManager.getInstance().showVodDetail(mVod.getProgram().getId(), mVod.getPath(), new MenuManager.OnVodDetailListener() {
            @Override
            public void onSuccess(Vod vod) {
                hideProgress();
                Logger.print("TAG", " reloadVodInfo  vod");
                if (!navigationActivity.isFinishing()) {
                    vod.setPath(mVod.getPath());
                    vod.setRelatedVod(mVod.isRelatedVod);
                    vod.setSearchVod(mVod.isSearchVod());
                    mVod = vod;
                }
            }

            @Override
            public void onFail(int message) {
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
            public void needLoading(boolean isLoading) {

            }
        });
    }

}
