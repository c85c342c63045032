/*
 * Shows the detail panel for the Vod held in mVod: title, year, runtime, genres, like count, age
 * icon, directors and actors as clickable labels, a collapsible synopsis, and a tab pager of
 * related items. onCreateView inflates the layout, onActivityCreated binds the views through
 * initView, and onResume calls fetchData, which fills the views from mVod and loads related items
 * from DetailUtil's cache or from RecommendLoader. The like, playlist and Facebook buttons go
 * through onClick; each checks connectivity first, and like and playlist also check login, before
 * calling a loader and redrawing the button on success. The synopsis resize helpers are static and
 * share imvCollapse, main_content and isFirstCreate with whichever instance set them last, so mVod
 * must be set and initView must have run before fetchData.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.vod.VodViewPagerAdapter;
import com.belretra.viettelphone.manager.FacebookManager;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.tabviewpager.SmartTabLayout;
import com.belretra.viettelphone.ui.fragment.BaseFragment;
import com.belretra.viettelphone.util.DetailUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;

public class FragmentSingleInfo extends BaseFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView, setTextView and onDestroyView all look up
     * child views under it.
     */
    View view;
    TextView txtVodName;
    TextView txtYear;
    TextView txtDuration;
    TextView txtGenre;
    TextView txtNumberOfLikes;
    TextView txtSynosis;

    /**
     * Kept from onCreateView so that setTextViewDecidedWidth can inflate one underlined label
     * layout for each director or actor name.
     */
    LayoutInflater layoutInflater;

    ImageView iconDetailAge;
    ImageView iconHd;
    /**
     * Icon of the like button, not of the playlist button; fetchData and onClickLike swap it
     * between the favor_on and favor_off drawables according to the program's liked flag.
     */
    ImageView icon_detail_favor_off;
    ImageView imgPoster;

    RelativeLayout layoutFacebook;
    RelativeLayout layoutLike;
    private LinearLayout layoutInfo;
    private ViewPager mViewPagerVoddetail;
    private VodViewPagerAdapter mVodViewPagerAdapter;
    /**
     * This field, txtFavorite and relFavorite together draw the playlist button;
     * updateIsPlayListView and the setFavoriteState callbacks always set all three at once so they
     * never show mixed states.
     */
    private ImageView imvAddFavorite;
    private FontTextView txtFavorite;
    private RelativeLayout relFavorite;

    /**
     * Assigned in onAttach by casting the host, so this fragment can only be attached to a
     * NavigationActivity; any other host throws ClassCastException there.
     */
    NavigationActivity navigationActivity;
    /**
     * These views are static because the static resize helpers use them. They point at the views
     * of the most recently created instance until that view is destroyed.
     */
    static ImageView imvCollapse;
    static View main_content;
    /**
     * True until the synopsis has been given its collapse click handler; set in onCreateView,
     * initView and fetchData and cleared by addClickablePartTextViewResizable. The layout listener
     * reads it to tell a first layout of short text from an expand requested by a click.
     */
    private static boolean isFirstCreate = true;

    public Vod getVod() {
        return mVod;
    }

    public void setVod(Vod vod) {
        mVod = vod;
    }

    /**
     * The item shown. It has to be set before the view is created, because initViewPager hands it
     * to the adapter and fetchData reads its program directly.
     */
    public Vod mVod;
    private static Context mContext;

    /**
     * Optional listener, called with a null view when a related item whose program has no series
     * is opened.
     */
    private View.OnClickListener onClickRelatedContentListener;

    public void setOnClickRelatedContentListener(View.OnClickListener onClickRelatedContentListener) {
        this.onClickRelatedContentListener = onClickRelatedContentListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_info, container, false);

        layoutInflater = inflater;
        // A fresh view means the synopsis will be laid out again from scratch, so the shared flag
        // goes back to its first-layout state.
        isFirstCreate = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here; this runs before onResume, so fetchData always finds them bound.
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the views are refilled from mVod each time the fragment returns
        // to the foreground and a new one-shot layout listener is queued for the synopsis.
        fetchData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views are cleared only while they still belong to this instance's layout; if
        // a newer instance has already replaced main_content, the comparison fails and the newer
        // views stay in place.
        if (view != null && main_content == view.findViewById(R.id.layoutContainScroll)) {
            main_content = null;
            imvCollapse = null;
        }
    }

    /**
     * Builds the related-content pager for mVod; a click on an item in any tab comes back through
     * onClickRelateContent.
     */
    private void initViewPager() {
        mViewPagerVoddetail = (ViewPager) view.findViewById(R.id.viewpagerSingleInfo);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        mVodViewPagerAdapter = new VodViewPagerAdapter(mVod, getChildFragmentManager(), new VodViewPagerAdapter.OnItemChannelClickListener() {
            @Override
            public void onItemClick(Vod vod) {
                onClickRelateContent(vod);
            }
        });
        mViewPagerVoddetail.setAdapter(mVodViewPagerAdapter);
        // The tab strip reads its tabs from the pager, so the adapter has to be set on the pager
        // first.
        viewPagerTab.setViewPager(mViewPagerVoddetail);
    }

    /**
     * Opens a related item. With no network it shows the network alert and stops. For an item
     * whose program has no series, the related-content listener is told first, then the activity
     * is asked to show the item; a series item goes straight to the activity.
     */
    public void onClickRelateContent(Vod vod) {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (vod.getProgram().getSeries() == null) {
            if (onClickRelatedContentListener != null)
                onClickRelatedContentListener.onClick(null);
        }
        ((NavigationActivity) getActivity()).onFragmentVodInteraction(vod);
    }

    /**
     * Binds every view the other methods read and registers this fragment as the click listener of
     * the playlist, like and Facebook buttons, which onClick tells apart by id. It also points the
     * static main_content and imvCollapse at this layout, which makeTextViewResizable needs before
     * it can add its listener.
     */
    public void initView(View view) {
        isFirstCreate = true;
        txtVodName = (TextView) view.findViewById(R.id.txtVodName);
        txtYear = (TextView) view.findViewById(R.id.txtYear);
        txtDuration = (TextView) view.findViewById(R.id.txtDuration);
        txtGenre = (TextView) view.findViewById(R.id.txtGenre);
        txtNumberOfLikes = (TextView) view.findViewById(R.id.txtNumberOfLikes);

        txtSynosis = (TextView) view.findViewById(R.id.txt_synnosis);
        imvCollapse = (ImageView) view.findViewById(R.id.imv_collapse);
        // Adds one pixel to each line and multiplies the line height by 1.8.
        txtSynosis.setLineSpacing(1, 1.8f);
        iconDetailAge = (ImageView) view.findViewById(R.id.iconDetailAge);
        iconHd = (ImageView) view.findViewById(R.id.iconHd);
        icon_detail_favor_off = (ImageView) view.findViewById(R.id.icon_detail_favor_off);
        imgPoster = (ImageView) view.findViewById(R.id.imgPoster);

        layoutInfo = (LinearLayout) view.findViewById(R.id.layoutInfo);
        layoutLike = (RelativeLayout) view.findViewById(R.id.layoutLike);
        this.relFavorite = ((RelativeLayout) view.findViewById(R.id.relative_favorite));

        this.imvAddFavorite = ((ImageView) view.findViewById(R.id.icon_playlist_off));

        this.txtFavorite = ((FontTextView) view.findViewById(R.id.txt_favorite));

        layoutFacebook = (RelativeLayout) view.findViewById(R.id.layoutFacebook);

        relFavorite.setOnClickListener(this);
        layoutLike.setOnClickListener(this);
        layoutFacebook.setOnClickListener(this);

        main_content = view.findViewById(R.id.layoutContainScroll);
        // Comes last because the pager needs view and mVod; each call builds a new adapter.
        initViewPager();
    }

    /**
     * Toggles the program in MyContentManager: already my content means delete, otherwise add. The
     * progress shown here is hidden on every callback path; on success the playlist button
     * switches look and a RELOAD_ADD_PLAYLIST broadcast is sent through sendBroad. A null mVod
     * does nothing and shows no progress.
     */
    private void setFavoriteState() {
        if (mVod != null) {
            Program formatedProgram = mVod.getProgram();
            navigationActivity.showProgress();
            if (MyContentManager.getInstance().isMyContent(formatedProgram)) {
                ArrayList<String> contentIds = new ArrayList<>();
                // The delete call takes a list of ids; here it holds only this program's id.
                contentIds.add(formatedProgram.getId());
                MyContentManager.getInstance().deleteMycontents(contentIds, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        navigationActivity.hideProgress();
                        relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
                        imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
                        txtFavorite.setTextColor(Color.WHITE);
                        sendBroad(getContext(), "RELOAD_ADD_PLAYLIST");

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // With no activity attached no dialog can be shown, so only the progress
                        // is hidden.
                        if (getActivity() == null) {
                            navigationActivity.hideProgress();
                            return;
                        }
                        // The progress is hidden right after the alert is shown and again when it
                        // is dismissed.
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                navigationActivity.hideProgress();
                            }
                        });
                        navigationActivity.hideProgress();
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (getActivity() == null) {
                            navigationActivity.hideProgress();
                            return;
                        }
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        navigationActivity.hideProgress();
                                    }
                                });
                        navigationActivity.hideProgress();
                    }
                });

            } else {
                MyContentManager.getInstance().addMyContent(formatedProgram, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
                        imvAddFavorite.setImageResource(R.drawable.icon_playlist_on);
                        // Opaque ARGB colour for the selected state, the same value
                        // updateIsPlayListView uses.
                        txtFavorite.setTextColor(0xFFFECE08);
                        sendBroad(getContext(), "RELOAD_ADD_PLAYLIST");
                        navigationActivity.hideProgress();

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (getActivity() == null) {
                            navigationActivity.hideProgress();
                            return;
                        }
                        MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                navigationActivity.hideProgress();
                            }
                        });
                        navigationActivity.hideProgress();
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (getActivity() == null) {
                            navigationActivity.hideProgress();
                            return;
                        }
                        MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        navigationActivity.hideProgress();
                                    }
                                });
                        navigationActivity.hideProgress();
                    }
                });
            }
        }
    }

    /**
     * Playlist button handler. Offline shows the network alert; logged out hides any progress and
     * opens the login dialog. A program already in the list is removed at once through
     * setFavoriteState; otherwise the activity's playlist picker opens and setFavoriteState runs
     * only after it reports success.
     */
    public void onClickAddPlaylist() {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        boolean isLoginLogic = HandheldAuthorization.getInstance().isLogIn() ? true : false;
        if (!isLoginLogic) {
            navigationActivity.hideProgress();
            showLoginPairingDialog(false);
            return;
        }
        Program formatedProgram = mVod.getProgram();
        if (MyContentManager.getInstance().isMyContent(formatedProgram)) {
            setFavoriteState();
        } else {
            navigationActivity.showSelectPlaylistDialog(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    setFavoriteState();
                }

                // If the picker fails or errors, only the progress is hidden and the program is
                // neither added nor removed.
                @Override
                public void onFailure(Call call, Throwable t) {
                    navigationActivity.hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    navigationActivity.hideProgress();
                }
            });
        }
    }


    /**
     * Fills every detail view from mVod and starts up to two asynchronous loads: the my-content
     * list when it is not loaded yet, and related content when it is not cached. The year, runtime
     * and genre rows are hidden when DetailUtil returns null for them.
     */
    public void fetchData() {
        txtVodName.setText(mVod.getProgram().getTitle(WindmillConfiguration.LANGUAGE));

        String productionDate = DetailUtil.getProductionYear(mVod.getProgram().getProduction_date());
        if(productionDate!=null) {
            txtYear.setText(productionDate);
        }else{
            txtYear.setVisibility(View.GONE);
        }

        String durationText = DetailUtil.getTimeDuration(mVod.getProgram().getDisplay_runtime());
        if(durationText!=null) {
            txtDuration.setText(durationText);
        }else{
            txtDuration.setVisibility(View.GONE);
        }
        String genreText = DetailUtil.getGenres(mVod.getProgram().getGenres());
        if(genreText!=null) {
            txtGenre.setText(genreText);
        }else{
            txtGenre.setVisibility(View.GONE);
        }

        // Uses MyContentManager's list when it is already loaded; otherwise fetches it, and a
        // failure or error draws the button as not in the list.
        if (MyContentManager.getInstance().isLoadedMyContent()) {
            updateIsPlayListView(MyContentManager.getInstance().isMyContent(mVod.getProgram()));
        } else {
            MyContentManager.getInstance().getMyContents(null, null, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    // The callback may arrive after the host has gone away, so the views are
                    // updated only while an activity is attached and not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        updateIsPlayListView(MyContentManager.getInstance().isMyContent(mVod.getProgram()));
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

        // String concatenation turns the int total into the displayed text.
        txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");

        if (mVod.getProgram().isLiked()) {
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
            txtNumberOfLikes.setTextColor(navigationActivity.getResources().getColor(R.color.yellow));
        } else {
            icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
            layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
            txtNumberOfLikes.setTextColor(navigationActivity.getResources().getColor(R.color.white));
        }

        // The age icon comes from the product keyed "single". getRateResource's value is used as a
        // drawable id, and a negative value hides the icon; with no such product the icon is
        // hidden as well.
        Product singleProduct = mVod.getProduct("single");
        if (singleProduct != null) {

            int ratingIndex = singleProduct.getRateResource();
            iconDetailAge.setVisibility(View.VISIBLE);
            if (ratingIndex < 0) {
                iconDetailAge.setVisibility(View.GONE);
            }
            if (ratingIndex >= 0) {
                iconDetailAge.setImageResource(ratingIndex);
            }
        } else {

            iconDetailAge.setVisibility(View.GONE);
        }

        //set directors
        setTextView(R.id.layoutDirector, getDirectorText());

        //set actors
        setTextView(R.id.layoutActor, getActorText());

        // set synopsis
        txtSynosis.setText(mVod.getProgram().getSynopsis(WindmillConfiguration.LANGUAGE));
        // Set again just before the listener is queued, so a short synopsis is drawn whole with
        // the collapse button hidden on its first layout.
        isFirstCreate = true;
        // Queues a one-shot layout listener. With maxLine 2 a synopsis of four or more laid-out
        // lines is cut to two lines with a "... " tail and the expand icon, while two or three
        // lines stay whole with the button hidden.
        makeTextViewResizable(txtSynosis, 2, "View More", true);
        // Records in the entry-path log whether DetailUtil reports relate mode; the two branches
        // differ only in the flag passed.
        if (DetailUtil.checkIsReateMode()) {
            EntryPathLogImpl.getInstance().setRelateContentMode(true);
        } else {
            EntryPathLogImpl.getInstance().setRelateContentMode(false);
        }

        if (mVod == null)
            return;
        // Related content is cached per vod id in DetailUtil: a hit fills the pager at once, a
        // miss asks RecommendLoader and stores the returned list under the same id.
        ArrayList<Vod> tempVodRelateContent = DetailUtil.getVodRalateContents(mVod.getId());
        if (tempVodRelateContent == null) {
            RecommendLoader.getInstance().getRecommendRelatedVOD(mVod, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (response == null) {
                        // A null response only ends the progress and leaves the pager as it was.
                        hideProgress();
                        return;
                    }

                    ProgramList recommendList = (ProgramList) response;
                    // The adapter gets the list before the cache is updated, so a response with
                    // null data reaches the adapter but is not stored.
                    mVodViewPagerAdapter.setRelatedContentSrc(recommendList.getData());
                    if (recommendList != null && recommendList.getData() != null) {
                        if (mVod != null) {
                            DetailUtil.addVodRelateContent(mVod.getId(), recommendList.getData());
                        }
                    }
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
            hideProgress();
            mVodViewPagerAdapter.setRelatedContentSrc(tempVodRelateContent);
        }
    }

    // Once laid out, trims the text to maxLine lines and toggles the collapse/expand button
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The full text goes into the tag because the layout pass replaces it with a trimmed copy;
        // each expand or collapse click restores the text from this tag before laying it out
        // again.
        tv.setTag(tv.getText());
        // main_content must already be set by initView. The listener is added through
        // main_content's observer and removed through tv's; while both views are attached to the
        // same window they share one observer, so the removal takes effect.
        main_content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs;
                        // With null text the placeholder literal is shown and the listener stays
                        // registered, so it runs again on the next layout.
                        if (tv.getText() == null) {
                            tv.setText("Đang cập nhật");
                            return;
                        }
                        imvCollapse.setVisibility(View.VISIBLE);
                        obs = tv.getViewTreeObserver();

                        // Removed here, after the null check, so each makeTextViewResizable call
                        // acts on one layout pass only.
                        obs.removeGlobalOnLayoutListener(this);
                        String text;
                        int lineEndIndex;
                        if (tv == null || tv.getLayout() == null) return;
                        // Number of laid-out lines of the untrimmed text, read before anything is
                        // replaced.
                        int count = tv.getLayout().getLineCount();
                        // maxLine 0 keeps only the first line minus its last nine characters, plus
                        // "... "; a first line ending at 40 keeps 31 characters.
                        if (maxLine == 0) {
                            lineEndIndex = tv.getLayout().getLineEnd(0);
                            text = tv.getText().subSequence(0, lineEndIndex - 10 + 1) + "... ";
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            // The trimmed plain text is parsed as HTML, so markup characters in
                            // the synopsis are interpreted; the helper returns the result as
                            // spannable text and wires the collapse button.
                            tv.setText(
                                    addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                            viewMore), TextView.BufferType.SPANNABLE);
                        } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                            // Line count minus one: 3 lines give 2 and the text stays whole with
                            // the button hidden, while 4 lines give 3 and the text is trimmed
                            // below.
                            count--;
                            if (count <= 2) {
                                imvCollapse.setVisibility(View.GONE);
                                // End of the last line, which is where the laid-out text ends; it
                                // is passed in the maxLine slot, which the helper does not read.
                                lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                                tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore),
                                        TextView.BufferType.SPANNABLE);
                                return;
                            }
                            // End offset of the last allowed line; with maxLine 2 this is line
                            // index 1.
                            lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                            // Same trim on the last allowed line: with maxLine 2 and getLineEnd(1)
                            // = 120, the first 111 characters are kept plus "... "; a line end
                            // below 9 keeps nothing before it.
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - 10 + 1)) + "... ";
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(
                                    addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                            viewMore), TextView.BufferType.SPANNABLE);
                            // The button shows the more icon while trimmed text is displayed.
                            imvCollapse.setImageResource(R.drawable.btn_detail_more_on);
                        } else {
                            // Reached for an expand request (maxLine -1) or for text shorter than
                            // maxLine lines. On the first layout after a reset the text stays
                            // whole with the button hidden; after a click the flag is already
                            // false, so the expanded branch below runs.
                            if (isFirstCreate) {
                                imvCollapse.setVisibility(View.GONE);
                                lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                                tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore),
                                        TextView.BufferType.SPANNABLE);
                                return;
                            }
                            // Expanded state: all laid-out text plus a space and the close icon;
                            // the handler wired next collapses it back to two lines.
                            lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                            text = tv.getText().subSequence(0, lineEndIndex) + " ";
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            imvCollapse.setImageResource(R.drawable.btn_detail_more_close);

                            tv.setText(
                                    addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                            viewMore), TextView.BufferType.SPANNABLE);
                        }
                    }
                });

    }

    /**
     * Returns the given text as a builder unchanged, installs the click handler on the shared
     * collapse button and clears isFirstCreate. With viewMore true a click restores the full text
     * and lays it out expanded (maxLine -1, viewMore false); otherwise a click collapses back to
     * two lines with viewMore true, so the button alternates.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine,
                                                                            final String spanableText, final boolean viewMore) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        isFirstCreate = false;
        imvCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMore) {
                    // Setting the same layout params again requests a new layout, which fires the
                    // listener queued by the makeTextViewResizable call that follows.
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
     * Redraws the playlist button from MyContentManager's current state without any network call.
     */
    public void refreshPlayListView() {
        updateIsPlayListView(MyContentManager.getInstance().isMyContent(mVod.getProgram()));
    }

    /**
     * Sets the three playlist button views to the selected or unselected look; the two looks match
     * those set in the setFavoriteState callbacks.
     */
    private void updateIsPlayListView(boolean isPlayListInPlayerList) {
        if (isPlayListInPlayerList) {
            relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
            imvAddFavorite.setImageResource(R.drawable.icon_playlist_on);
            txtFavorite.setTextColor(0xFFFECE08);
        } else {
            relFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
            imvAddFavorite.setImageResource(R.drawable.icon_playlist_off);
            txtFavorite.setTextColor(Color.WHITE);
        }
    }

    /**
     * Takes the entry in the configured language, or else the first entry. An empty text becomes
     * the "update" placeholder string. A null array returns null, and setTextView then skips the
     * row. An empty array counts as an empty text.
     */
    public String getDirectorText() {
        MultiLingualText[] directorArray = mVod.getProgram().getDirectors_text();
        if (directorArray == null) {
            return null;
        }

        String retValue = null;
        for (MultiLingualText mlt : directorArray) {
            if (WindmillConfiguration.LANGUAGE.equals(mlt.getLang())) {
                retValue = mlt.getText();
                break;
            }
        }
        if (retValue == null) {
            retValue = directorArray.length > 0 ? directorArray[0].getText() : "";
        }
        if (retValue.equalsIgnoreCase("")) {
            retValue = navigationActivity.getResources().getString(R.string.str_update);
        }
        return retValue;
    }

    /**
     * Same choice of entry as getDirectorText, but a null array gives an empty string, which
     * setTextView also skips. Entries en "A" and vi "B" with LANGUAGE "vi" give "B"; with a
     * language missing from the array they give "A".
     */
    public String getActorText() {
        MultiLingualText[] actorsArray = mVod.getProgram().getActors_text();

        if (actorsArray == null) {
            return "";
        }
        String retValue = null;
        for (MultiLingualText mlt : actorsArray) {
            if (WindmillConfiguration.LANGUAGE.equals(mlt.getLang())) {
                retValue = mlt.getText();
                break;
            }
        }
        if (retValue == null) {
            retValue = actorsArray.length > 0 ? actorsArray[0].getText() : "";
        }
        if (retValue.equalsIgnoreCase("")) {
            retValue = navigationActivity.getResources().getString(R.string.str_update);
        }
        return retValue;
    }

    /**
     * Splits fullText on commas and lays the pieces out as underlined labels, starting a new
     * horizontal row in mainLayout whenever the next label would not fit. The work waits for the
     * first global layout so the parent width is known; a zero width falls back to an
     * unconstrained measure.
     */
    private void setTextViewDecidedWidth(final LinearLayout mainLayout, final String fullText) {
        ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the rows are built once, even though adding them triggers
                // further layouts.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int parentWidth = mainLayout.getWidth();

                if (parentWidth == 0) {
                    mainLayout.measure(0, 0);
                    parentWidth = mainLayout.getMeasuredWidth();
                }
                // The usable row width leaves one smallMargin free at the end.
                int maxWidth = parentWidth - (int) navigationActivity.getResources().getDimension(R.dimen.smallMargin);
                // Pattern.quote makes the comma literal. split drops trailing empty strings, so a
                // text of only commas gives an empty array and nothing is added; text with no
                // comma gives one label.
                String[] actors = fullText.split(Pattern.quote(","));
                if (actors == null || actors.length == 0) {
                    return;
                }
                int totalActorLabel = actors.length;
                LinearLayout childLayout = null;
                for (int i = 0; i < totalActorLabel; i++) {
                    LinearLayout layoutP = (LinearLayout) layoutInflater.inflate(R.layout.layout_text_underline, null);
                    TextView LabelP = (TextView) layoutP.findViewById(R.id.txtView);
                    // Every label except the last keeps its comma so the rows read as a list.
                    if (i != (totalActorLabel - 1)) {
                        LabelP.setText(actors[i] + ",");
                    } else {
                        LabelP.setText(actors[i]);
                    }

                    View viewUnderLine = layoutP.findViewById(R.id.underline);
                    // When the text equals the update placeholder, the label gets no underline and
                    // no click listener.
                    if (fullText.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.str_update))) {
                        viewUnderLine.setVisibility(View.GONE);
                    } else {
                        viewUnderLine.setVisibility(View.VISIBLE);
                    }
                    // measure(0, 0) passes UNSPECIFIED specs, which gives the label's natural
                    // width.
                    layoutP.measure(0, 0);
                    int labelWidth = layoutP.getMeasuredWidth();
                    if (!fullText.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.str_update))) {
                        // Clicking a label searches for its text. Every label except the last
                        // carries its trailing comma, which the click handler drops before searching.
                        layoutP.setOnClickListener(onTextClick);
                    }
                    // add item to a layout
                    View dummy = new View(navigationActivity);
                    // Spacer one smallMargin wide and one pixel high, placed after every label.
                    LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams((int) navigationActivity.getResources().getDimension(R.dimen.smallMargin), 1);
                    dummy.setLayoutParams(dummyParams);

                    // The first label always opens the first row.
                    if (childLayout == null) {
                        childLayout = new LinearLayout(navigationActivity);
                        childLayout.setOrientation(LinearLayout.HORIZONTAL);
                        childLayout.addView(layoutP);
                        childLayout.addView(dummy);
                        mainLayout.addView(childLayout);
                    } else {
                        childLayout.measure(0, 0);
                        int childWidth = childLayout.getMeasuredWidth();
                        // Row width plus label width plus one margin must stay below maxWidth:
                        // with maxWidth 300, a row of 200, a label of 80 and a margin of 20 sum to
                        // exactly 300, so a new row is opened.
                        if ((childWidth + labelWidth + (int) navigationActivity.getResources().getDimension(R.dimen.smallMargin)) >= maxWidth) {
                            childLayout = new LinearLayout(navigationActivity);
                            childLayout.setOrientation(LinearLayout.HORIZONTAL);
                            childLayout.addView(layoutP);
                            childLayout.addView(dummy);
                            mainLayout.addView(childLayout);
                        } else {
                            childLayout.addView(layoutP);
                            childLayout.addView(dummy);
                        }
                    }
                }
            }
        });
    }


    /**
     * Null or empty content leaves the row's old children untouched; otherwise the row is emptied
     * now and rebuilt after the next layout, which is what clears the old labels when fetchData
     * runs again on resume.
     */
    public void setTextView(int layoutId, String textViewContent) {
        if (textViewContent == null || textViewContent.isEmpty()) {
            return;
        }
        LinearLayout layoutlist = (LinearLayout) view.findViewById(layoutId);
        layoutlist.removeAllViews();

        setTextViewDecidedWidth(layoutlist, textViewContent);
    }

    /**
     * Shared by every name label; reads the text of the label's txtView child.
     */
    public View.OnClickListener onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = ((TextView) v.findViewById(R.id.txtView)).getText().toString().trim();
            if (text.endsWith(",")) {
                // The comma is dropped and whitespace trimmed again, so "Name ," searches for
                // "Name".
                text = text.substring(0, text.length() - 1).trim();
            }
            // An empty name starts no search.
            if (text != null && !text.equals("")) {
                ((NavigationActivity) getActivity()).startSearch(text, null);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the three ids are those initView registered this listener on.
        switch (v.getId()) {
            case R.id.layoutFacebook:
                onClickShareFacebook();
                break;
            case R.id.layoutLike:
                onClickLike();
                break;
            case R.id.relative_favorite:
                onClickAddPlaylist();
                break;
            default:
                break;
        }
    }


    /**
     * Like toggle with the same connectivity and login gates as the playlist button; it likes or
     * unlikes according to the program's current liked flag. Only on success are the local flag
     * and total changed by one, so 12 becomes 13 on a like, and the button redrawn; a failure
     * leaves count and look unchanged and shows an alert if still attached.
     */
    public void onClickLike() {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        boolean isLoginLogic = HandheldAuthorization.getInstance().isLogIn() ? true : false;
        if (!isLoginLogic) {
            hideProgress();
            showLoginPairingDialog(false);
            return;
        }
        String contentId = mVod.getProgram().getId();

        // Progress is shown only after both gates pass, and every callback hides it first.
        showProgress();
        if (!mVod.getProgram().isLiked()) {
            PlaybackLoader.getInstance().likeVod(contentId, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    mVod.getProgram().setLiked();
                    mVod.getProgram().getLikes().total = mVod.getProgram().getLikes().total + 1;
                    txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");

                    icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_on);
                    layoutLike.setBackgroundResource(R.drawable.btn_detail_function_f);
                    txtNumberOfLikes.setTextColor(navigationActivity.getResources().getColor(R.color.yellow));
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    if (getActivity() == null) return;
                    MainApp.showAlertDialogNetwork(navigationActivity, getActivity().getSupportFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    if (getActivity() == null) return;
                    MainApp.showAlertDialog(navigationActivity, getActivity().getSupportFragmentManager(), error);
                }
            });
        } else {
            // unlike
            PlaybackLoader.getInstance().unlikeVod(contentId, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    mVod.getProgram().removeLiked();
                    mVod.getProgram().getLikes().total = mVod.getProgram().getLikes().total - 1;
                    txtNumberOfLikes.setText(mVod.getProgram().getLikes().total + "");
                    icon_detail_favor_off.setImageResource(R.drawable.icon_detail_favor_off);
                    layoutLike.setBackgroundResource(R.drawable.btn_detail_function);
                    txtNumberOfLikes.setTextColor(navigationActivity.getResources().getColor(R.color.white));
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideProgress();
                    if (getActivity() == null) return;
                    MainApp.showAlertDialogNetwork(navigationActivity, getActivity().getSupportFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    hideProgress();
                    if (getActivity() == null) return;
                    MainApp.showAlertDialog(navigationActivity, getActivity().getSupportFragmentManager(), error);
                }
            });
        }
    }

    /**
     * Facebook share checks connectivity only, not login, and hands the program to the posting
     * dialog.
     */
    public void onClickShareFacebook() {
        if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
            MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        FacebookManager.getInstance(getActivity()).showPostingDialog(mVod.getProgram());
    }

}
