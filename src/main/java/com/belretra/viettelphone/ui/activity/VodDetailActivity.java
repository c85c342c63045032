/*
 * Shows the detail screen for one VOD program and lets the user play, like, favorite, share and
 * browse it. initData decides which Vod to show, either a copy cached in DetailUtil or a fresh one
 * from MenuManager.showVodDetail. For a series it first pages in every episode with
 * getSeriesProgram and swaps in the last-watched one. fetchData then fills the title, metadata,
 * like and favorite state, episode bar and a related-content grid. Clicking a related item pushes
 * the current Vod onto DetailUtil's stack, and onBackPressed pops it back. Static fields such as
 * programId, categoryPath, mContext, main_content, imvCollapse and the animation flags are shared
 * between instance code and the static helpers, so onResume reassigns the view references and
 * onDestroy clears them only while this instance still owns them.
 */
package com.belretra.viettelphone.ui.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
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
import com.belretra.viettelphone.manager.FacebookManager;
import com.belretra.viettelphone.ui.customview.CustomNestedScrollView;
import com.belretra.viettelphone.util.DetailUtil;
import com.belretra.viettelphone.widget.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

import retrofit2.Call;

public class VodDetailActivity extends BaseActivity {

    /**
     * Broadcast action that makes mReceiver call initData(true). It is built from the class name,
     * so it differs from the "MainActivityKey.REFRESH_DATA" action that onResume also registers.
     */
    public static final String REFRESH_DATA = VodDetailActivity.class.getName() + ".REFRESH_DATA";
    /**
     * Id of the program to load. It is static, so it outlives a single instance. initData
     * overwrites it from mVod whenever a Vod is held, and initData(true) drops mVod when mVod's
     * program id no longer matches it.
     */
    public static String programId;
    /**
     * Fallback Path, used when neither mVod nor the previous load supplies a path.
     */
    public static Path categoryPath;
    /**
     * initData sets this true and addClickablePartTextViewResizable sets it false. When the
     * synopsis is shorter than the line limit, makeTextViewResizable reads it to choose between
     * hiding the arrow (first layout for this Vod) and showing the close icon (after a toggle).
     */
    private static boolean isFirstCreate = true;
    /**
     * Current activity, used by the static text helpers to read resources and by
     * onClickAddPlaylist as a GlobalActivity. onResume reassigns it, and onDestroy nulls it only
     * if it still points at the instance being destroyed.
     */
    private static Context mContext;
    /**
     * Coordinator that holds the app bar. makeTextViewResizable hangs its layout listener on this
     * view's tree observer, and addRelateContent passes it to the app bar behavior.
     */
    static CoordinatorLayout main_content;
    /**
     * Expand/collapse arrow under the synopsis. It is static so the static text helpers can change
     * its icon, visibility and click handler.
     */
    static ImageView imvCollapse;
    /**
     * mIsHiding and mIsShowing are true only while a hideView or showView animation runs. The
     * scroll listener and addRelateContent check both before starting another bottom-bar
     * animation.
     */
    public static boolean mIsHiding;
    public static boolean mIsShowing;
    /**
     * One interpolator instance shared by hideView and showView.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    Toolbar vToolbar;
    SmoothAppBarLayout appBar;

    TextView txtVodName;
    TextView txtYear;
    TextView txtDuration;
    TextView txtGenre;
    TextView txtNumberOfLikes;

    TextView txtEpisode;
    TextView txtSynosis;
    ImageView iconDetailAge;
    ImageView iconHd;
    ImageView icon_detail_favor_off;
    ImageView imgPoster;
    ImageButton closeButton;
    Button bottomBar;
    LinearLayout layoutContainScroll;
    LinearLayout layoutInfo;
    RelativeLayout layoutLike;
    RelativeLayout layoutPoster;
    RelativeLayout layoutPlay;
    private RelativeLayout relFavorite;
    private ImageView imvAddFavorite;
    private FontTextView txtFavorite;

    View bottomAppBar;
    LinearLayout layoutEpisode;
    ImageButton play;
    Thread checkViewStateThread;

    ExpandableTextView expTv1;
    private CollapsingToolbarLayout smoothAppBarLayout;

    private LayoutInflater layoutInflater;
    private LocalBroadcastManager mBroadcastManager = null;

    private final String TAG = VodDetailActivity.class.getSimpleName();

    private SimpleDateFormat sdfOrigin = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfConvert = new SimpleDateFormat("yyyy");
    /**
     * The Vod on screen. It is replaced by related-content clicks, back navigation, picks from the
     * series dialog and the last-watched-episode lookup, and most click handlers read it directly.
     */
    private Vod mVod;
    /**
     * Every episode of the current series, appended page by page in getSeriesProgram. initData
     * clears it, because further appends to a filled list would duplicate the episodes.
     * getLastVodEpisode reads episode n at index n-1.
     */
    private ArrayList<Vod> mSeriesPrograms;
    private String mSeriesLastWatchedEpisode;
    /**
     * Entry Path of the shown Vod, taken from mVod or else categoryPath. It is attached to each
     * loaded Vod before that Vod is cached.
     */
    private Path path;
    /**
     * Set when the user picks another episode in the series dialog. The next showVodDetail success
     * then shows that episode directly instead of resolving the last-watched one, and the flag is
     * reset after every success.
     */
    private boolean isSeriesSelectedFromDialog;
    /**
     * True while the in-header play button is visible. The app bar's touch listener turns taps on
     * that button's area into play only while this is true.
     */
    private boolean isPlayEnable;
    private boolean isCheckingState;
    /**
     * False until the first onResume ends, so the first load may use the DetailUtil cache and
     * later resumes call initData(true).
     */
    boolean isResumed;
    /**
     * scrollY at the last parallax step. A new step happens only once the scroll has moved more
     * than 5 px from it.
     */
    private int preBG = 0;
    /**
     * Top of the play button before any parallax shift. -1 means it has not been captured yet, and
     * the button is never pushed lower than this value.
     */
    private int originalPlayY = 0;
    /**
     * Height of the play button when its position was captured. It is used as the button's extent
     * when testing whether the button has slid behind the info layout.
     */
    private int originalHeight = -1;
    private boolean isTextViewCollapse = true;
    private boolean isProcessing = false;

    CustomNestedScrollView scrollView;

    @Override
    @RequiresApi(api = 21)
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and the views are bound here; loading the data is left to
        // onResume, which runs initData.
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_vod_detail_typea);
        layoutInflater = getLayoutInflater();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The play button starts usable; the scroll listener turns this off once the bottom bar
        // takes over.
        isPlayEnable = true;
        init();

    }

    /**
     * Binds the views and installs the scroll and touch listeners. It must run after
     * setContentView, because every lookup here depends on the inflated layout.
     */
    @RequiresApi(api = 21)
    public void init() {

        txtVodName = (TextView) findViewById(R.id.txtVodName);
        txtYear = (TextView) findViewById(R.id.txtYear);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtNumberOfLikes = (TextView) findViewById(R.id.txtNumberOfLikes);
        txtEpisode = (TextView) findViewById(R.id.txtEpisode);
        txtSynosis = (TextView) findViewById(R.id.txt_synnosis);
        // Adds 1 px of extra spacing and a 1.8 line-spacing multiplier to the synopsis.
        txtSynosis.setLineSpacing(1f, 1.8f);
        imvCollapse = (ImageView) findViewById(R.id.imv_collapse);

        iconDetailAge = (ImageView) findViewById(R.id.iconDetailAge);
        iconHd = (ImageView) findViewById(R.id.iconHd);
        icon_detail_favor_off = (ImageView) findViewById(R.id.icon_detail_favor_off);
        imgPoster = (ImageView) findViewById(R.id.imgPoster);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        bottomBar = (Button) findViewById(R.id.bottomBar);
        bottomBar.setTypeface(Rs.getFont(getString(R.string.font_B)));

        layoutContainScroll = (LinearLayout) findViewById(R.id.layoutContainScroll);
        layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);
        layoutLike = (RelativeLayout) findViewById(R.id.layoutLike);
        layoutPoster = (RelativeLayout) findViewById(R.id.layoutPoster);
        layoutPlay = (RelativeLayout) findViewById(R.id.layoutPlay);

        relFavorite = (RelativeLayout)findViewById(R.id.relative_favorite);
        imvAddFavorite = (ImageView)findViewById(R.id.icon_playlist_off);
        txtFavorite = (FontTextView)findViewById(R.id.txt_favorite);
        bottomAppBar = findViewById(R.id.bottomAppBar);
        layoutEpisode = (LinearLayout) findViewById(R.id.layoutEpisode);
        // The bottom bar stays gone until fetchEpisode picks between it and the episode bar,
        // depending on whether the program belongs to a series.
        bottomAppBar.setVisibility(View.GONE);
        layoutEpisode.setVisibility(View.VISIBLE);
        // The layout's main_content is the RelativeLayout the detail fragment reads; the
        // coordinator here is the one that holds the app bar.
        main_content = (CoordinatorLayout) findViewById(R.id.appbar).getParent();
        play = (ImageButton) findViewById(R.id.play);
        smoothAppBarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // -1 marks the position as not yet captured. The first scroll event records the real top,
        // because the views have not been laid out when init runs.
        originalPlayY = -1;

        scrollView = (CustomNestedScrollView) findViewById(R.id.scrollView);
        scrollView.addOnScrollListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The position is captured on the first scroll, once layout has given the play
                // button real bounds.
                if (originalPlayY == -1) {
                    originalPlayY = play.getTop();
                    originalHeight = play.getHeight();
                }

                int[] playParent = new int[2];
                play.getLocationInWindow(playParent);

                // Parallax step: the poster and play button move one pixel for every five
                // scrolled. Example: preBG 0 and scrollY 23 give f = 4, so the poster top goes
                // from 0 to -4. A move of only 4 px changes nothing and keeps accumulating.
                if (scrollY - preBG > 5 || scrollY - preBG < -5) {
                    int f = (scrollY - preBG) / 5;

                    // The poster top never goes above 0, so scrolling back never pushes the poster
                    // below its resting place.
                    if (imgPoster.getTop() - f > 0) {
                        imgPoster.setTop(0);
                    } else {
                        imgPoster.setTop(imgPoster.getTop() - f);
                    }
                    imgPoster.invalidate();


                    // Same clamp for the play button: it never drops below the top captured in
                    // originalPlayY.
                    if (play.getTop() - f > originalPlayY) {
                        play.setTop(originalPlayY);
                    } else {
                        play.setTop(play.getTop() - f);
                    }

                    play.invalidate();
                    // Updated only after a step, so small scroll moves add up until they pass the
                    // 5 px threshold.
                    preBG = scrollY;
                }



                // All positions are measured against the content root, so the window offset above
                // the content cancels out.
                View parent = play.getRootView().findViewById(android.R.id.content);
                int[] forCompare = new int[2];
                parent.getLocationInWindow(forCompare);

                int[] playViewInScreen = new int[2];
                play.getLocationInWindow(playViewInScreen);

                int buttonHeight = originalHeight;
                // Bottom edge of the play button in content coordinates. Example: content at
                // window y 80, button at y 500 and height 120 give a border of 540. If
                // layoutInfo's top sits at window y 600, it is 520 in content coordinates, which
                // is below 540, so the button counts as hidden.
                int buttonBorder = (playViewInScreen[1] - forCompare[1]) + buttonHeight;

                int[] detailInfo = new int[2];
                layoutInfo.getLocationInWindow(detailInfo);

                if ((detailInfo[1] - forCompare[1]) < buttonBorder) {//if Play is hidden behind bottom line of layout detail


                    // The bar slides in only when no animation is running. Play is then disabled
                    // in the header, so the app bar stops treating taps as play while the bottom
                    // bar is the play control.
                    if (!mIsShowing && !mIsHiding) {
                        isPlayEnable = false;
                        showView(bottomBar, null);
                    }

                } else {
                    // The bar is hidden when no animation runs, and also mid-animation if play was
                    // disabled. This way a show that scrolling has outrun is turned back and the
                    // header's play is re-enabled.
                    if ((!mIsHiding && !mIsShowing) || !isPlayEnable) {
                        isPlayEnable = true;
                        hideView(bottomBar, null);
                    }

                }
            }
        });

        final CoordinatorLayout coordinatorLayout = main_content;
        // Returns false, so touches on the coordinator are never consumed and go on through normal
        // dispatch.
        coordinatorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        appBar = (SmoothAppBarLayout) findViewById(R.id.appbar);

        if (Build.VERSION.SDK_INT >= 21) {
            // With a null outline provider the app bar casts no elevation shadow on API 21 and
            // above.
            appBar.setOutlineProvider(null);
        }
        // On ACTION_DOWN, a tap that lands inside the play button's hit rect is turned into
        // onClickPlay, with y offset by the app bar's top. Only that case consumes the event;
        // every other touch returns false.
        appBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (isPlayEnable) {

                        Rect outRect = new Rect();
                        play.getHitRect(outRect);

                        if (outRect.contains((int) event.getX(), (int) event.getY() + appBar.getTop()))  {
                           onClickPlay(play);
                            return  true;
                        }


                    }
                }
                return  false;
            }
        });
    }

    /**
     * Truncation waits for the next global layout, because line counts and line ends exist only
     * once tv has a Layout. The full text is kept in tv's tag so the arrow can restore it later. A
     * maxLine of 0 keeps just the first line, a positive value trims to that many lines when the
     * text has at least that many, and -1 ("View Less") keeps the full text.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        tv.setTag(tv.getText());

        ViewTreeObserver vto = main_content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // With a null text the placeholder string is shown and the method returns before
                // the listener is removed, so the listener fires again on later layouts.
                if (tv.getText() == null) {
                    tv.setText(mContext.getResources().getString(R.string.str_update));
                    return;
                } else {
                    imvCollapse.setVisibility(View.VISIBLE);
                }
                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                int lineEndIndex;
                int lineCount = tv.getLayout().getLineCount();

                // First-line mode drops the line's last 9 characters and appends "... ". Example:
                // if the first line ends at index 40, characters 0 to 30 are kept.
                if (maxLine == 0) {
                    int lineEndIndex2 = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex2 - 10 + 1) + "... ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);

                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineCount--;
                    if (lineCount <= 2) {
                        imvCollapse.setVisibility(View.GONE);
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                        return;
                    }

                    // The text is cut at the end of line maxLine, backed off 9 characters to make
                    // room for "... ", and Math.max keeps the start index from going below 0.
                    // Example: a second line ending at index 85 keeps characters 0 to 76. The
                    // result is parsed with Html.fromHtml, so markup in the synopsis is rendered
                    // after the cut.
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - 10 + 1)) + "... ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    imvCollapse.setImageResource(R.drawable.btn_detail_more_on);


                } else {
                    // The text is shorter than the limit, or maxLine is -1. On the first layout
                    // after initData the arrow is hidden, since there is nothing to expand. After
                    // a toggle to "View Less" the full text stays and the arrow shows the close
                    // icon.
                    if (isFirstCreate) {
                        imvCollapse.setVisibility(View.GONE);
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    } else {
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        String text = tv.getText().subSequence(0, lineEndIndex) + " ";
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        imvCollapse.setImageResource(R.drawable.btn_detail_more_close);
                        tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    }

                }
            }
        });
    }

    /**
     * Returns the given text unchanged as a SpannableStringBuilder. Its real effects are clearing
     * isFirstCreate and rebinding the arrow's click handler. viewMore true means the text is
     * collapsed now, so a click expands it (maxLine -1); otherwise a click collapses it back to
     * two lines.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        isFirstCreate = false;

        imvCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewMore) {
                    // Setting the view's own layout params requests a new layout. That fires the
                    // global-layout listener that the makeTextViewResizable call below installs,
                    // so the text is measured again from the full text stored in the tag.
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


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches on the activity get the default handling.
        return super.onTouchEvent(ev);

    }

    /**
     * Hides the content sections while loading, then picks the Vod. initData(true) discards a held
     * mVod whose program no longer matches programId and never reads the cache. initData(false)
     * uses DetailUtil's cached copy of mVod when one exists. A cache hit renders at once, and a
     * miss calls showVodDetail for programId.
     */
    public void initData(boolean isRefreshData) {
        appBar.setVisibility(View.GONE);
        findViewById(R.id.layoutEpisode).setVisibility(View.GONE);

        findViewById(R.id.layoutAction).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutDetailInfo).setVisibility(View.INVISIBLE);
        findViewById(R.id.devider).setVisibility(View.INVISIBLE);
        findViewById(R.id.relateContentTitle).setVisibility(View.INVISIBLE);

        if (mSeriesPrograms != null) {
            // The episode list is emptied so getSeriesProgram fills it from the first page for the
            // new program.
            mSeriesPrograms.clear();
        }

        // Resets the synopsis state, so the first layout for this Vod hides the arrow when the
        // text fits.
        isFirstCreate = true;

        Vod whiteToDetail = null;
        if (isRefreshData && mVod != null) {
            if (!mVod.getProgram().getId().equals(programId)) {
                mVod = null;
            }
        }

        if (mVod != null) {
            // programId follows mVod, so a Vod set by back navigation, a related-content click or
            // the series dialog is the one that loads.
            programId = mVod.getProgram().getId();
            whiteToDetail = isRefreshData ? null : DetailUtil.getVod(mVod.getId());
        }

        if (whiteToDetail == null) {

            if (mVod != null) {
                path = mVod.getPath();
            }
            // When mVod has no path, the path from the previous load is kept, and categoryPath is
            // used only if there is none.
            if (path == null) {
                path = categoryPath;
            }

            showProgress();
            MenuManager.getInstance().showVodDetail(programId, path, new MenuManager.OnVodDetailListener() {
                @Override
                public void onSuccess(Vod vod) {
                    hideProgress();
                    fetchPoster(vod);
                    // A series goes through episode paging and the last-watched lookup, which may
                    // swap mVod for another episode. An episode picked in the dialog is shown as
                    // it is.
                    if (vod.getProgram().getSeries() != null && !isSeriesSelectedFromDialog) {
                        Logger.d(TAG, "showVodDetail in series");
                        getSeriesAndLaseEpisode(vod);

                    } else {
                        setDataNotSeries(vod);
                    }

                    isSeriesSelectedFromDialog = false;
                }

                @Override
                public void onError(ApiError apiError) {
                    // API errors and network failures both show an alert and close the activity
                    // when it is dismissed.
                    MainApp.showAlertDialog(VodDetailActivity.this, getSupportFragmentManager(), apiError, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    hideProgress();
                }

                @Override
                public void needLoading(boolean isLoading) {

                }

                @Override
                public void onFail(int statusCode) {
                    MainApp.showAlertDialogNetwork(VodDetailActivity.this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    hideProgress();
                }
            });
        } else {
            // Cache hit: the Vod was stored earlier by setDataNotSeries or
            // fetchSeriesLastWatchedEpisode, with its path already attached.
            mVod = whiteToDetail;
            path = mVod.getPath();

            if (path == null) {
                path = categoryPath;
            }

            // Only the cache-hit path reports the entry host and entry to the entry-path log here.
            EntryPathLogImpl.getInstance().updateLog(path.getHost(), path.getEntry());

            fetchPoster(mVod);
            fetchData();
        }

    }

    /**
     * Attaches the current path, caches the Vod under its id so a later initData(false) skips the
     * network, and renders it. It is also the fallback when series paging or the last-watched
     * lookup fails.
     */
    public void setDataNotSeries(Vod vod) {
        Logger.d(TAG, "showVodDetail not series");
        vod.setPath(path);
        DetailUtil.addVod(vod.getId(), vod);
        mVod = vod;
        fetchData();
        //load content related
    }

    /**
     * Chains two requests: the full episode list, then the last-watched episode. If the paging
     * fails, the program is shown as a standalone Vod. An empty episode list still counts as
     * success.
     */
    public void getSeriesAndLaseEpisode(final Vod vod) {
        getSeriesProgram(vod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                fetchSeriesLastWatchedEpisode(vod);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setDataNotSeries(vod);
                hideProgress();
            }

            @Override
            public void onError(ApiError apiError) {
                setDataNotSeries(vod);
                hideProgress();
            }
        });
    }

    /**
     * Shows the content sections, fills the base info, styles the favorite button from
     * MyContentManager, sets up the episode bar and loads the related content from the cache or
     * from RecommendLoader. Each branch of the related-content lookup ends with hideProgress.
     */
    public void fetchData() {
        appBar.setVisibility(View.VISIBLE);
        if (mVod.getProgram().getSeries() != null) {
            findViewById(R.id.layoutEpisode).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.layoutAction).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutDetailInfo).setVisibility(View.VISIBLE);
        findViewById(R.id.devider).setVisibility(View.VISIBLE);
        findViewById(R.id.relateContentTitle).setVisibility(View.VISIBLE);
        if (mVod == null) {
            hideProgress();
            return;
        }

        fetchBaseInfo(mVod);
        // The favorite styling needs the "OTHERS" my-contents list fetched here before isMyContent
        // is checked. Each callback returns early if the activity is finishing, so no views are
        // touched after finish().
        MyContentManager.getInstance().getMyContents("OTHERS", null, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                if (isFinishing()) return;

                if (MyContentManager.getInstance().isMyContent(mVod.getProgram())) {
                    relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
                    imvAddFavorite.setImageResource(R.drawable.icon_playlist_on);
                    txtFavorite.setTextColor(0xFFFECE08);
                } else {
                    relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
                    imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
                    txtFavorite.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (isFinishing()) return;
                relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
                imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
                txtFavorite.setTextColor(Color.WHITE);
            }

            @Override
            public void onError(ApiError apiError) {
                if (isFinishing()) return;
                relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
                imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
                txtFavorite.setTextColor(Color.WHITE);
            }
        });
        fetchEpisode(mVod);

        // Related lists are cached per Vod id, so going back to a Vod shows its grid without a new
        // request.
        ArrayList<Vod> ralateVod = DetailUtil.getVodRalateContents(mVod.getId());
        if (ralateVod == null) {
            RecommendLoader.getInstance().getRecommendRelatedVOD(mVod, new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    // A null result ends loading and leaves the grid empty.
                    if (o == null) {
                        hideProgress();
                        return;
                    }


                    ProgramList relateContent = (ProgramList) o;
                    if (relateContent != null && relateContent.getData() != null && mVod != null) {
                        DetailUtil.addVodRelateContent(mVod.getId(), relateContent.getData());
                        addRelateContent(relateContent.getData());
                    }
                    hideProgress();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                }

                @Override
                public void onError(ApiError apiError) {
                    hideProgress();
                }
            });
        } else {
            hideProgress();
            addRelateContent(ralateVod);
        }
    }

    /**
     * Fills the title, year, duration, genre, like state, age icon, director and actor rows,
     * synopsis and close button. Year, duration and genre are hidden when DetailUtil returns null
     * for them.
     */
    public void fetchBaseInfo(Vod vod) {
        if (vod == null) return;
        mVod = vod;

        txtVodName.setText(vod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));
        String year = DetailUtil.getProductionYear(vod.getProgram().getProduction_date());
        if (year != null) txtYear.setText(year);
        else txtYear.setVisibility(View.GONE);
        String duration = DetailUtil.getTimeDuration(vod.getProgram().getDisplay_runtime());
        if (duration != null) txtDuration.setText(duration);
        else txtDuration.setVisibility(View.GONE);
        String genres = DetailUtil.getGenres(vod.getProgram().getGenres());
        if (genres != null) txtGenre.setText(genres);
        else txtGenre.setVisibility(View.GONE);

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

        // The age icon comes from the "single" product. It is hidden when there is no such product
        // or when its rating resource id is negative.
        Product product = vod.getProduct("single");
        if (product != null) {
            int ageRateResId = product.getRateResource();
            iconDetailAge.setVisibility(View.VISIBLE);

            if (ageRateResId < 0) {
                iconDetailAge.setVisibility(View.GONE);
            } else {
                iconDetailAge.setImageResource(ageRateResId);
            }
        } else {
            iconDetailAge.setVisibility(View.GONE);
        }

        // The director and actor rows are rebuilt as wrapping lists of clickable names.
        setTextView(R.id.layoutDirector, getDirectorText());
        setTextView(R.id.layoutActor, getActorText());

        txtSynosis.setText(vod.getProgram().getSynopsis(WindmillConfiguration.LANGUAGE));
        // The synopsis starts collapsed to two lines.
        makeTextViewResizable(txtSynosis, 2, "View More", true);

        // The close button shows only in related-content mode, and the entry-path log gets the
        // same mode flag.
        if (DetailUtil.checkIsReateMode()) {
            EntryPathLogImpl.getInstance().setRelateContentMode(true);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            EntryPathLogImpl.getInstance().setRelateContentMode(false);
        }

    }

    /**
     * Requests a poster sized to the ImageView's current width and height. A black drawable is
     * shown while it loads and if it fails.
     */
    public void fetchPoster(Vod vod) {
        int w = imgPoster.getWidth();
        int h = imgPoster.getHeight();
        String urlPoster = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster", w, h);
        Picasso.with(this).load(urlPoster).placeholder(getResources().
                getDrawable(R.drawable.drawable_black)).error(getResources().
                getDrawable(R.drawable.drawable_black)).into(imgPoster);
    }

    /**
     * For a series, the episode bar replaces the bottom bar and the top padding is 335 scaled
     * units; otherwise it is 375. Example: scale 2.0 gives 670 px or 750 px. The episode number is
     * parsed as an int, so a non-numeric value throws NumberFormatException.
     */
    public void fetchEpisode(Vod vod) {
        if (vod.getProgram().getSeries() != null) {
            layoutEpisode.setVisibility(View.VISIBLE);
            bottomAppBar.setVisibility(View.GONE);
            txtEpisode.setText( getString(R.string.vod_episode, Integer.parseInt(vod.getProgram().getSeries().getEpisode())) );
            layoutContainScroll.setPadding(0, (int) (335f * WindmillConfiguration.scale), 0, 0);
        } else {
            layoutEpisode.setVisibility(View.GONE);
           bottomAppBar.setVisibility(View.VISIBLE);
            layoutContainScroll.setPadding(0, (int)(375f * WindmillConfiguration.scale), 0, 0);
        }
    }

    /**
     * Builds at most six related posters in rows of three. Poster width is the screen width minus
     * two medium and two small margins, divided by 3. Example: 1080 px with margins of 32 and 16
     * gives (1080-64-32)/3 = 328, and height 328*296/212 = 457 after integer division.
     */
    public void addRelateContent(ArrayList<Vod> relateContent) {
        LinearLayout layoutRClink = (LinearLayout) findViewById(R.id.layoutRelateContent);
        layoutRClink.removeAllViews();
        if (relateContent == null || relateContent.isEmpty()) return;

        LinearLayout layout = null;
        int imgWidth = ( WindmillConfiguration.scrWidth - (int) ( getResources().getDimension( R.dimen.mediumMargin ) * 2 )
                - (int) ( getResources().getDimension( R.dimen.smallMargin ) * 2 ) ) / 3;
        int imgHeight = imgWidth * 296 / 212;
        int size = relateContent.size();
        for (int i = 0; i < 6; i++) {
            if (i >= size) break;

            final Vod vod = relateContent.get(i);

            // Every third item starts a new row. The parent gets a spacer one mediumMargin tall
            // after that row.
            if (i%3 == 0) {
                layout = new LinearLayout(this);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutRClink.addView(layout);

                View empty = new View(this);
                empty.setLayoutParams( new LinearLayout.LayoutParams( 1, (int) getResources().getDimension( R.dimen.mediumMargin ) ) );
                layoutRClink.addView(empty);
            }

            // A smallMargin-wide gap goes before the second and third poster in each row.
            if (i%3 != 0) {
                View empty = new View(this);
                empty.setLayoutParams(new LinearLayout.LayoutParams((int) getResources()
                        .getDimension(R.dimen.smallMargin), 1));
                layout.addView(empty);
            }

            ImageView imgView =  new ImageView(this);
            imgView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRelateContent(vod);
                }
            });
            layout.addView(imgView);
            String urlPoster = DetailUtil.getPosterUrl(vod.getProgram().getId(), "poster", imgWidth, imgHeight);

            Picasso.with(this).load(urlPoster).placeholder(getResources().
                    getDrawable(R.drawable.img_default_poster)).error(getResources().
                    getDrawable(R.drawable.img_default_poster)).into(imgView);
        }
        // After the grid is built, the bottom bar is hidden, then the scroll view goes to the top
        // and the app bar gets a large negative-y fling, so a newly loaded Vod starts with the
        // header open. If the bar is already INVISIBLE, hideView returns at once, the end listener
        // never runs and none of this happens.
        if (!mIsShowing && !mIsHiding) {
            hideView(bottomBar, new OnShowHideEndListener() {
                @Override
                public void onAnimationEnd() {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_UP);
                            CoordinatorLayout coordinatorLayout = main_content;
                            SmoothAppBarLayout appBarLayout = (SmoothAppBarLayout) findViewById(R.id.appbar);
                            SmoothAppBarLayout.Behavior behavior = (SmoothAppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
                            scrollView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                            if (behavior != null)
                                behavior.onNestedFling(coordinatorLayout, appBarLayout, scrollView, 0f, -99999f, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Lays out the comma-separated names as underlined, clickable items in wrapping rows, and
     * every item but the last gets a trailing comma. A new row starts when the row width plus the
     * item width plus a smallMargin reaches the parent width minus a smallMargin. Example: limit
     * 600, row 500, item 90, margin 16 gives 606, so a new row starts.
     */
    public void setTextView(int parentId, String linkList) {

        LinearLayout parentLayout = (LinearLayout) findViewById(parentId);
        parentLayout.removeAllViews();
        LinearLayout layoutHorizontal = null;
        int maxWidth = parentLayout.getWidth() - (int) getResources().getDimension(R.dimen.smallMargin);
        String[] items = linkList.split(Pattern.quote(","));
        // split drops trailing empty strings, so this returns early only when the list is made up
        // entirely of commas.
        if (items.length == 0) return;
        int j = 0;
        for (String item : items) {
            LinearLayout textLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_text_underline, null);
            TextView txtCenter = (TextView) textLayout.findViewById(R.id.txtView);
            if (j != items.length - 1) {
                txtCenter.setText(item + ",");
            } else {
                txtCenter.setText(item);
            }
            View underLine = textLayout.findViewById(R.id.underline);
            // The placeholder text is shown without an underline and gets no click listener.
            if (linkList.equalsIgnoreCase(getResources().getString(R.string.str_update))) {

                underLine.setVisibility(View.GONE);

            } else {
                underLine.setVisibility(View.VISIBLE);
            }

            // measure(0, 0) measures with UNSPECIFIED specs, giving the item's natural width for
            // the wrapping test.
            textLayout.measure(0, 0);
            int textWidth = textLayout.getMeasuredWidth();
            if (!linkList.equalsIgnoreCase(getResources().getString(R.string.str_update))) {
                textLayout.setOnClickListener(onTextClick);
            }



            View emptyView = new View(this);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams((int) getResources()
                    .getDimension(R.dimen.smallMargin), 1));
            if (layoutHorizontal == null) {
                layoutHorizontal = new LinearLayout(this);
                layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                layoutHorizontal.addView(textLayout);
                layoutHorizontal.addView(emptyView);

                parentLayout.addView(layoutHorizontal);
            } else {
                layoutHorizontal.measure(0, 0);
                int horWidth = layoutHorizontal.getMeasuredWidth();
                if ((horWidth + textWidth + (int) getResources().getDimension(R.dimen.smallMargin)) >= (maxWidth )) {
                    layoutHorizontal = new LinearLayout(this);
                    layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                    layoutHorizontal.addView(textLayout);
                    layoutHorizontal.addView(emptyView);
                    parentLayout.addView(layoutHorizontal);
                } else {
                    layoutHorizontal.addView(textLayout);
                    layoutHorizontal.addView(emptyView);

                }
            }


            j++;


        }
    }

    public View.OnClickListener onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The search keyword is the displayed text, without the trailing comma added by
            // setTextView or surrounding spaces.
            TextView txt = (TextView) view.findViewById(R.id.txtView);
            String keyword = txt.getText().toString().trim();
            if (keyword.endsWith(",")) keyword = keyword.substring(0, keyword.length() - 1).trim();
            // An empty keyword starts no search.
            if (keyword != null && !keyword.equals("")) {
                startSearch(keyword, null);
            }
        }
    };

    @Override
    protected void onResume() {
        // The static view references are taken back here, because another instance may have
        // overwritten them. The receiver is registered here and unregistered in onPause, so
        // broadcasts arrive only while the activity is resumed. The first resume calls
        // initData(false), and later ones call initData(true).
        super.onResume();
        mContext = this;
        main_content = (CoordinatorLayout) findViewById(R.id.appbar).getParent();
        imvCollapse = (ImageView) findViewById(R.id.imv_collapse);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REFRESH_DATA);
        intentFilter.addAction("MainActivityKey.REFRESH_DATA");
        intentFilter.addAction(ReservationManager.ACTION);
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
        initData(isResumed);
        if (!isResumed) isResumed = true;


    }

    /**
     * Handles the three registered actions: a data refresh reloads from the server, a reservation
     * shows its dialog, and a main-screen refresh flagged as an access-token failure restarts at
     * NavigationActivity.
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
                Reservation mReservation = intent.getParcelableExtra(Reservation.class.getName());
                showReservedDialog(mReservation);
            } else if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                boolean isAccessTokenFail =
                        intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
                if (isAccessTokenFail) {
                    //go to NavigationActivity
                    Intent navigation = new Intent(VodDetailActivity.this, NavigationActivity.class);
                    // NEW_TASK together with CLEAR_TASK starts the navigation screen in a fresh
                    // task, so this activity and its task are removed.
                    navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(navigation);
                }

            }

        }
    };

    /**
     * Takes the director text in the configured language. An empty or missing value is replaced by
     * the placeholder string, which setTextView shows without underline or click.
     */
    public String getDirectorText() {
        String director = null;
        MultiLingualText[] multiLingualTexts = mVod.getProgram().getDirectors_text();
        for (MultiLingualText text : multiLingualTexts) {
            if (WindmillConfiguration.LANGUAGE.equals(text.getLang())) {
                director = text.getText();
                break;
            }
        }
        // If no text exists in the configured language, the first entry is used, if there is one.
        if (director == null && multiLingualTexts.length > 0) {
            director = multiLingualTexts[0].getText();
        }
        if (director == null || director.equalsIgnoreCase("")) {
            return getResources().getString(R.string.str_update);
        }
        return director;
    }

    /**
     * Same lookup as getDirectorText, for the actors: configured language first, then the first
     * entry, then the placeholder for empty or missing text.
     */
    public String getActorText() {
        String actor = null;
        MultiLingualText[] multiLingualTexts = mVod.getProgram().getActors_text();
        for (MultiLingualText text : multiLingualTexts) {
            if (WindmillConfiguration.LANGUAGE.equals(text.getLang())) {
                actor = text.getText();
                break;
            }
        }
        if (actor == null && multiLingualTexts.length > 0) {
            actor = multiLingualTexts[0].getText();
        }
        if (actor == null || actor.equalsIgnoreCase("")) {
            return getResources().getString(R.string.str_update);
        }

        return actor;
    }

    /**
     * Reached from the play button's own click and from taps on its area that the app bar's touch
     * listener passes on.
     */
    public void onClickPlay(View v) {
        goToPlaybackFromVod(mVod);
    }

    /**
     * A disconnected network shows an alert. A user who is not logged in gets the login/pairing
     * dialog. Otherwise mContext, taken as a GlobalActivity, shows the playlist dialog, and a
     * success there toggles the favorite through setFavoriteState.
     */
    public void onClickAddPlaylist(View v) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }

        if (!HandheldAuthorization.getInstance().isLogIn()) {
            hideProgress();
            showLoginPairingDialog(false);
        } else {
            final GlobalActivity globalActivity = (GlobalActivity) mContext;
            globalActivity.showSelectPlaylistDialog(new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    setFavoriteState();
                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }

                @Override
                public void onError(ApiError apiError) {

                }
            });
        }
    }
    /**
     * Likes or unlikes according to the current state. The local flag, the count and the styling
     * change only after the server call succeeds, so a failure leaves them as they were.
     */
    public void onClickLike(View v) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        if (!HandheldAuthorization.getInstance().isLogIn()) {
            hideProgress();
            showLoginPairingDialog(false);
        } else {
            String programId = mVod.getProgram().getId();
            showProgress();
            if (!mVod.getProgram().isLiked()) {
                PlaybackLoader.getInstance().likeVod(programId, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        hideProgress();
                        mVod.getProgram().setLiked();
                        mVod.getProgram().getLikes().total++;
                        txtNumberOfLikes.setText("" + mVod.getProgram().getLikes().total);
                        icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
                        layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
                        txtNumberOfLikes.setTextColor(getResources().getColor(R.color.yellow));
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(VodDetailActivity.this, getSupportFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        hideProgress();
                        MainApp.showAlertDialog(VodDetailActivity.this, getSupportFragmentManager(), apiError);
                    }
                });
            } else {
                PlaybackLoader.getInstance().unlikeVod(programId, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        hideProgress();
                        mVod.getProgram().removeLiked();
                        mVod.getProgram().getLikes().total--;
                        txtNumberOfLikes.setText("" + mVod.getProgram().getLikes().total);
                        icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
                        layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
                        txtNumberOfLikes.setTextColor(getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgress();
                        MainApp.showAlertDialogNetwork(VodDetailActivity.this, getSupportFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        hideProgress();
                        MainApp.showAlertDialog(VodDetailActivity.this, getSupportFragmentManager(), apiError);
                    }
                });
            }
        }
    }

    /**
     * Toggles membership from the current MyContentManager state: the program is deleted if
     * present and added otherwise. The button styling changes only on success, and only a failed
     * add shows an alert.
     */
    private void setFavoriteState(){
        if (mVod != null) {
            final Program prg = mVod.getProgram();
            if (MyContentManager.getInstance().isMyContent(prg)) {
                /* Delete MyContent */
                ArrayList<String> listItems = new ArrayList<>();
                listItems.add(prg.getId());
                MyContentManager.getInstance().deleteMycontents(listItems,
                        new WindmillCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
                                imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
                                txtFavorite.setTextColor(Color.WHITE);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                            }

                            @Override
                            public void onError(ApiError apiError) {

                            }
                        });
            } else {
                MyContentManager.getInstance().addMyContent(prg,
                        new WindmillCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
                                imvAddFavorite.setImageResource(R.drawable.icon_playlist_on);
                                txtFavorite.setTextColor(0xFFFECE08);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                            }

                            @Override
                            public void onError(ApiError apiError) {
                                MainApp.showAlertDialog(VodDetailActivity.this, getSupportFragmentManager(), apiError);
                            }
                        });
            }
        }
    }
    /**
     * Shares the current program through the posting dialog of FacebookManager.
     */
    public void onClickShareFacebook(View v) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        FacebookManager.getInstance(this).showPostingDialog(mVod.getProgram());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("FacebookManager", "onAcitivityResult()-requestCode : " + requestCode + " ,requestCode : "+ resultCode);
        // The result is forwarded to the Facebook callback manager, so posts started from
        // onClickShareFacebook get their outcome, and then any progress indicator is hidden.
        FacebookManager.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        hideProgress();
    }

    /**
     * Uses the episodes already loaded when there are any. Otherwise it pages them all in first
     * and then shows the dialog.
     */
    public void onClickEpisode(View v) {
        if (mSeriesPrograms != null && !mSeriesPrograms.isEmpty()) {
            showSeriesDialog();
        } else {
            if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
                MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
                return;
            }
            showProgress();
            getSeriesProgram(mVod, 0, new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    showSeriesDialog();
                    hideProgress();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                }

                @Override
                public void onError(ApiError apiError) {
                    hideProgress();
                }
            });
        }
    }
    /**
     * Pages recursively, using the number of episodes collected so far as the next offset.
     * Example: total 25 with pages of 10 requests offsets 0, 10 and 20 and then succeeds. An empty
     * page ends with success even below the total, and any failure or error goes straight to the
     * caller's callback.
     */
    public void getSeriesProgram(final Vod vod, final int from, final WindmillCallback windmillCallback) {

        ProgramLoader.getInstance().getSeries(vod, from, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                windmillCallback.onFailure(call, t);
            }

            @Override
            public void onSuccess(Object o) {
                ProgramList list = (ProgramList) o;
                ArrayList<Vod> vods = list.getData();
                if (vods == null || vods.isEmpty()) {
                    windmillCallback.onSuccess(null);
                    return;
                }
                if (mSeriesPrograms == null) {
                    mSeriesPrograms = new ArrayList<>();
                }
                mSeriesPrograms.addAll(vods);
                if (mSeriesPrograms.size() < list.getTotal()) {
                    int startIndex = mSeriesPrograms.size();
                    getSeriesProgram(vod, startIndex, windmillCallback);
                } else {
                    windmillCallback.onSuccess(null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                windmillCallback.onError(apiError);
            }


        });

    }

    /**
     * lastWatchedEpisode is a 1-based episode number, read as index n-1. Example: "3" returns the
     * element at index 2. A number beyond the list, no list or no number returns vod itself, and a
     * non-numeric string throws NumberFormatException.
     */
    public Vod  getLastVodEpisode(Vod vod, String lastWatchedEpisode) {
        if (mSeriesPrograms == null || lastWatchedEpisode == null) {
            Logger.d(TAG, " do not have last episode");
            return vod;
        }


        int index = Integer.parseInt(lastWatchedEpisode);
        if (index <= mSeriesPrograms.size()) {
            return mSeriesPrograms.get(index - 1);
        } else {
            return vod;
        }

    }
    /**
     * On success the chosen episode becomes mVod, gets the current path, is cached under its id
     * and is rendered. On failure or error the original vod is shown as a standalone.
     */
    public void fetchSeriesLastWatchedEpisode(final Vod vod) {
        ProgramLoader.getInstance().getSeriesLastWatchedEpisode(vod, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Series series = (Series) o;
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
                    public void onError(ApiError apiError) {
                        setDataNotSeries(vod);
                        hideProgress();
                    }


                }
        );
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    public void onClickClose(View v) {
        finish();
    }

    public void onClickWatchNow(View v) {
        goToPlaybackFromVod(mVod);
    }

    /**
     * The current Vod is pushed so onBackPressed can return to it, then the related Vod loads,
     * through the cache if one exists.
     */
    public void onClickRelateContent(Vod vod) {
        if (NetworkUtil.checkNetwork(this) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(this, getSupportFragmentManager(), null);
            return;
        }
        DetailUtil.pushStack(mVod);
        this.mVod = vod;
        initData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "activity onPause ");
        // Pairs with the registration in onResume.
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        // Pops the previous Vod from DetailUtil's stack. When nothing is left, the activity
        // closes; otherwise that Vod loads, through the cache if one exists.
        mVod = DetailUtil.popStact();
        if (mVod == null) finish();
        else initData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves related-content mode and clears DetailUtil's data, including the back stack
        // filled by onClickRelateContent.
        EntryPathLogImpl.getInstance().setRelateContentMode(false);
        DetailUtil.clearData();
        mBroadcastManager.unregisterReceiver(mReceiver);
        // The static references are cleared only if they still belong to this instance, so a newer
        // instance that onResume has already bound keeps its own.
        if (mContext == this) {
            mContext = null;
            main_content = null;
            imvCollapse = null;
        }
    }


    /**
     * Labels each episode with its number and marks the shown program as selected, or -1 if it is
     * not in the list. Picking another episode sets isSeriesSelectedFromDialog and reloads, so the
     * chosen episode is not replaced by the last-watched one; picking the current one only closes
     * the dialog.
     */
    private void showSeriesDialog() {
        if (mSeriesPrograms == null) return;
        if (mVod == null) return;

        String[] items = new String[mSeriesPrograms.size()];
        int currentIndex = -1;

        for (int i = 0; i < items.length; i++) {
            items[i] = getString(R.string.vod_episode, Integer.parseInt(
                    mSeriesPrograms.get(i).getProgram().getSeries().getEpisode())
            );

            if (mSeriesPrograms.get(i).getProgram().getId().equals(mVod.getProgram().getId())) {
                currentIndex = i;
            }
        }


        final int selectedIndex = currentIndex;        final ListDialog dialog = new ListDialog();
        Bundle arguments = new Bundle();
        arguments.putStringArray(ListDialog.PARAM_ITEMS, items);
        arguments.putInt(ListDialog.PARAM_SELECTED_INDEX, currentIndex);
        dialog.setArguments(arguments);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedIndex != position) {
                    isSeriesSelectedFromDialog = true;
                    mVod = mSeriesPrograms.get(position);
                    txtEpisode.setText( getString(R.string.vod_episode, Integer.parseInt(mVod.getProgram().getSeries().getEpisode())) );
                    initData(false);
                }

                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ListDialog.CLASS_NAME);
    }


    /**
     * Slides the view down by its own height over 100 ms and sets it INVISIBLE at the end. A view
     * that is already INVISIBLE returns at once, with mIsHiding unchanged and the listener never
     * called.
     */
    public static void hideView(final View view, final OnShowHideEndListener onShowHideEndListener) {

        if (view.getVisibility() == View.INVISIBLE)
            return;
        mIsHiding = true;


        view.clearAnimation();
        ViewPropertyAnimator animator = view.animate().translationY(view.getHeight()).
                setInterpolator(INTERPOLATOR).setDuration(100L);

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mIsHiding = false;
                view.setVisibility(View.INVISIBLE);
                if (onShowHideEndListener != null)
                    onShowHideEndListener.onAnimationEnd();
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
     * Makes the view visible when the animation starts and slides it back to translation 0 over
     * 200 ms. There is no early return, so it also runs on a view that is already visible.
     */
    public static void showView(final View view, final OnShowHideEndListener onShowHideEndListener) {
        mIsShowing = true;
        view.clearAnimation();
        ViewPropertyAnimator animator = view.animate().translationY(0).
                setInterpolator(INTERPOLATOR).setDuration(200L);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowing = false;
                if (onShowHideEndListener != null)
                    onShowHideEndListener.onAnimationEnd();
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
     * Called once a hideView or showView animation has ended.
     */
    private interface OnShowHideEndListener {
        void onAnimationEnd();
    }

}
