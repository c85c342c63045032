/*
 * Shows a paged grid of content for one source object (a menu, campaign, search result or trending
 * item) given through setCurrentMenu, which fixes the view type, leaf flag and menu path before
 * the view is built. loadData picks a loader by the data's type, and the results arrive in this
 * fragment's WindmillCallback methods, which append or replace rows in ContentsGridAdapter. When
 * the grid settles at its end, GridScrollCallback calls needLoading, which sets offset to the
 * adapter's item count and fetches the next page. A sort change writes MainApp.currentOption,
 * clears the grid and reloads; if a request is still running, mSortPending makes its callback drop
 * the stale result and reload. Local broadcasts received between onResume and onPause reposition
 * the scroll-to-top button and the root view's cast-control margin.
 */
package com.belretra.viettelphone.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.CategoryLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.widget.GridViewWithHeaderAndFooter;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.ContentsGridAdapter;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.listener.SortChangeCallback;
import com.belretra.viettelphone.manager.RecommendManager;
import com.belretra.viettelphone.manager.SceneManager;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Serves as its own loader callback, paging trigger, sort listener and click listener, so all
 * loads and user actions funnel through the same fields.
 */
public class LeafMenuFragment  extends BaseFragment implements View.OnClickListener, WindmillCallback, ScrollCallback, SortChangeCallback, AdapterView.OnItemClickListener {
    private static final String TAG = "LeafMenuFragment";
    public static final String CLASS_NAME = "com.belretra.viettelphone.ui.fragment.LeafMenuFragment";

    public static final String TRENDING = "LeafMenu_TRENDING";
    /**
     * Argument key whose value loadData compares, ignoring case, with the recommendation string
     * resources to choose which trending list to show.
     */
    public static final String TRENDING_TYPE = "LeafMenu_TRENDING_TYPE";

    /**
     * Action names handled by mReceiver; a bar being shown adds a bottom margin to the
     * scroll-to-top button and a bar being hidden clears it.
     */
    public static final String SHOW_BOTTOM_BAR = "SHOW_BOTTOM_BAR";
    public static final String HIDE_BOTTOM_BAR = "HIDE_BOTTOM_BAR";
    /**
     * Decides whether the scroll-to-top button is aligned to the parent's left (true) or right
     * (false) whenever its layout params are rebuilt.
     */
    private boolean isMiniScreen;
    private NavigationActivity navigationActivity;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Root view inflated in onCreateView; the receiver passes it to the activity to add or remove
     * the cast-control margin.
     */
    private View convertView;
    private View topView;

    /**
     * Each bottom-bar action reapplies the cast-control margin first, so the root view matches the
     * current cast state before the button is moved. The media paused and resumed actions
     * registered in onResume match none of these branches and are ignored here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(SHOW_BOTTOM_BAR.equals(action)){
                if(navigationActivity.isCastControlVisible()){
                    navigationActivity.marginViewWhenDisplayCastControl(convertView);
                }else{
                    navigationActivity.reMoveMarginViewGoneCastControl(convertView);
                }
                setMarginforScrollBottom();
            } else if(HIDE_BOTTOM_BAR.equals(action)) {
                if(navigationActivity.isCastControlVisible()){
                    navigationActivity.marginViewWhenDisplayCastControl(convertView);
                }else {
                    navigationActivity.reMoveMarginViewGoneCastControl(convertView);
                }
                removeMarginforScrollBottom();
            } else if("isMiniscreenmode".equals(action)) {

                // The flag is stored before the button moves, so later margin calls keep the left
                // alignment; the left and right helpers also drop any bottom margin.
                isMiniScreen = true;
                marginLeftforScrollBottom();
            } else if("isNotMiniscreenmode".equals(action)) {

                isMiniScreen = false;
                marginRightforScrollBottom();
            } else if("CAST_CONTROL_GONE".equals(action)){
                navigationActivity.reMoveMarginViewGoneCastControl(convertView);
            } else if("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(convertView);
            }
        }
    };
    /**
     * Only sets the data; search data also needs a "category" argument and trending data a
     * TRENDING_TYPE argument, since loadData reads them from getArguments.
     */
    public static LeafMenuFragment newInstance(Object data) {
        LeafMenuFragment leafMenuFragment = new LeafMenuFragment();
        leafMenuFragment.setCurrentMenu(data);
        return leafMenuFragment;
    }

    /**
     * SEARCH covers both search results and trending items; it hides the sort header and keeps the
     * scroll-to-top button hidden.
     */
    private enum ViewType {MENU, CATEGORY, SEARCH}

    private ViewType currentType = null;
    private Object data = null;

    /**
     * Three selectable views consulted by onClick; each one's tag is cast to a SortOption when it
     * is clicked.
     */
    private View[] btnAry = new View[3];

    private ImageView btnScrollTop;
    private ContentsGridAdapter contentsGridAdapter = null;
    private Spinner spinnerOrder;
    private GridViewWithHeaderAndFooter contentsGridView = null;
    private String menuPath;

    /**
     * Start index of the next page request: reset to 0 by onSortChange and set to the adapter's
     * count by needLoading.
     */
    private int offset = 0;
    /**
     * Total reported by the last list response; 0 means not yet known, so loadData's end-of-list
     * check never stops a first load.
     */
    private int totalSize = 0;
    private String categoryId = null;

    /**
     * Spinner fires onItemSelected once after its adapter is set; this flag makes that first call
     * restore the saved option rather than use the reported position.
     */
    private boolean isFirstLoad = true;
    /**
     * True from a sort change until the next response, failure or error clears it.
     */
    private boolean mIsChangeBySortClick;

    /**
     * Example: a Menu gives MENU with its own leaf flag and path id; a TrendingItem gives SEARCH
     * with isLeafCategory true; anything else, including CampaignData, gives CATEGORY with no menu
     * path.
     */
    public void setCurrentMenu(Object data) {
        this.data = data;

        if (data instanceof Menu) {
            this.currentType = ViewType.MENU;
            Menu menuData = (Menu) data;
            isLeafCategory = menuData.isLeafCategories();
            menuPath = menuData.getPath_id();
        } else if (data instanceof SearchResultRes) {
            this.currentType = ViewType.SEARCH;
            isLeafCategory = false;
            menuPath = null;
        } else if (data instanceof TrendingItem) {
            this.currentType = ViewType.SEARCH;
            isLeafCategory = true;
            menuPath = null;
        } else {
            this.currentType = ViewType.CATEGORY;
            isLeafCategory = false;
            menuPath = null;
        }
    }

    /**
     * For Menu data, true requests the VOD list of the category and false requests its subcategory
     * list.
     */
    boolean isLeafCategory = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        navigationActivity = (NavigationActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so layout broadcasts are handled only while
        // the fragment is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_BOTTOM_BAR);
        filter.addAction(HIDE_BOTTOM_BAR);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED);
        filter.addAction(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED);
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");

        mBroadcastManager.registerReceiver(mReceiver, filter);
        if(!navigationActivity.isFocusMenu()){
            navigationActivity.removeAllFocusMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; kept in a field because initView and the
        // receiver work on it later.
        convertView = inflater.inflate(R.layout.fragment_leaf_menu, container, false);

        topView = convertView.findViewById(R.id.top);

        /**
         * Contents anchor
         */
        contentsGridView = (GridViewWithHeaderAndFooter) convertView.findViewById(R.id.contentsGridView);
        inflater.inflate(R.layout.layout_space, container, false);
        // The footer view adds trailing space after the last row of the grid.
        View contentFooter = inflater.inflate(R.layout.layout_space_bottom, container, false);
        contentsGridView.addFooterView(contentFooter);
        btnScrollTop = (ImageView) convertView.findViewById(R.id.btnScrollTop);
        SceneManager.getInstance();
        // Both branches clear the bottom margin; they differ only in isMiniScreen, which picks
        // left or right alignment inside removeMarginforScrollBottom.
        if(SceneManager.isMiniscreen()) {
            isMiniScreen = true;
            removeMarginforScrollBottom();
        }else {
            isMiniScreen = false;
            removeMarginforScrollBottom();
        }
        btnScrollTop.setOnClickListener(this);
        // Stays hidden until the scroll listener sees the grid scrolled past the first position.
        btnScrollTop.setVisibility(View.INVISIBLE);

        contentsGridAdapter = new ContentsGridAdapter(inflater);
        contentsGridView.setAdapter(contentsGridAdapter);
        contentsGridView.setOnItemClickListener(this);
        // Fires on any scroll in the view tree; the button is visible only when the first visible
        // position is above 0 and the type is not SEARCH.
        contentsGridView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(contentsGridView.getFirstVisiblePosition() == 0 || currentType == ViewType.SEARCH) {
                    btnScrollTop.setVisibility(View.INVISIBLE);
                } else {
                    btnScrollTop.setVisibility(View.VISIBLE);
                }
            }
        });
        // Passes this fragment as the ScrollCallback, so reaching the end of the grid calls
        // needLoading here.
        contentsGridView.setOnScrollListener(new GridScrollCallback(this));

        return convertView;
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver((mReceiver));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager must exist before onResume registers the receiver; onActivityCreated runs
        // before onResume, and after onCreateView has set convertView.
        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        initView(convertView);
    }

    /**
     * Gates paging in GridScrollCallback: cleared after a failure or once every item is loaded,
     * and set again by onSortChange.
     */
    private boolean isNeedLoadmore = true;

    /**
     * For non-search types no load is started directly; the spinner's first onItemSelected runs
     * sortOption, which reaches onSortChange and loadData. Search types hide the header and load
     * at once.
     */
    private void initView(View convertView) {
        if (currentType != ViewType.SEARCH) {
            convertView.findViewById(R.id.top).setVisibility(View.VISIBLE);
            initCustomSpinner(convertView);
        } else {
            convertView.findViewById(R.id.top).setVisibility(View.GONE);
            loadData(); // offset, totalsize, isLoading is 0, false.
        }
    }
    /**
     * The bottom margin is 50 dp converted with the screen density, e.g. density 2.0 gives 100 px.
     */
    private void setMarginforScrollBottom(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, (int) (50.0F * WindmillConfiguration.density));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if(isMiniScreen){
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else{
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        btnScrollTop.setLayoutParams(params);
    }
    private void removeMarginforScrollBottom(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if(isMiniScreen){
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else{
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        btnScrollTop.setLayoutParams(params);
    }

    /**
     * Fresh params carry no margin, so switching to mini-screen also drops any bottom-bar margin
     * set earlier.
     */
    private void marginLeftforScrollBottom(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnScrollTop.setLayoutParams(params);
    }
    private void marginRightforScrollBottom(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnScrollTop.setLayoutParams(params);
    }

    private void initCustomSpinner(final View convertView) {
        final Spinner spinnerCustom = (Spinner) convertView.findViewById(R.id.spinner);
        isFirstLoad = true;

        spinnerCustom.setBackgroundColor(16777215);
        // The label order must match the indexes used by sortOption and initSpinnerDefaultText: 0
        // is Pop, 1 is Recent, 2 is ABC.
        final ArrayList<String> items = new ArrayList<>();
        items.add("Hay nhất");
        items.add("Mới nhất");
        items.add("A ~ Z");

        final CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(initSpinnerDefaultText(), getActivity(), items);
        spinnerCustom.setAdapter(customSpinnerAdapter);
        spinnerCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The initial callback ignores the position it was given and reapplies the shared
                // current option, which also starts the first load through sortOption.
                if(isFirstLoad){
                    isFirstLoad = false;
                    spinnerCustom.setSelection(initSpinnerDefaultText());
                    customSpinnerAdapter.setMode(initSpinnerDefaultText());
                    sortOption(initSpinnerDefaultText());
                }else {
                    customSpinnerAdapter.setMode(position);
                    sortOption(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Maps the shared sort option to a spinner index; any value other than Pop or Recent, null
     * included, gives 2.
     */
    private int initSpinnerDefaultText(){
        if(MainApp.currentOption == ProgramLoader.SortOption.Pop) {
            return 0;
        }else if (MainApp.currentOption == ProgramLoader.SortOption.Recent){
            return 1;
        }else {
            return 2;
        }
    }

    /**
     * An index outside 0 to 2 leaves the option unchanged but still runs onSortChange, which
     * clears and reloads the grid.
     */
    private void sortOption(int option){
        switch (option){
            case 0 : MainApp.currentOption = ProgramLoader.SortOption.Pop;
                break;
            case 1 : MainApp.currentOption = ProgramLoader.SortOption.Recent;
                break;
            case 2 : MainApp.currentOption = ProgramLoader.SortOption.ABC;
                break;
            default: break;
        }
        onSortChange(MainApp.currentOption);
    }

    /**
     * True while a request started by loadData is in flight; it blocks duplicate loads and is
     * cleared in the callbacks.
     */
    boolean isLoading = false;
    /**
     * Records that a sort changed while a request was in flight, so that request's result belongs
     * to the old order.
     */
    private boolean mSortPending = false;

    /**
     * Example: with totalSize 45 and offset 45 it returns at once, while totalSize 0 always lets
     * the request through; a running request also makes it return.
     */
    public void loadData() {
        Logger.d(TAG, "loadData");

        if (offset >= totalSize && totalSize > 0) {
            return;
        }

        if (isLoading == true) {
            return;
        }

        isLoading = true;

        // A campaign's action URL serves as the category id; the value "resume" loads the user's
        // resume list instead.
        if (data instanceof CampaignData) {
            categoryId = ((CampaignData) data).getAction_url();
            if (!categoryId.equals("resume")) {
                // Category details come first: a missing or "general" category lists
                // subcategories, while any other type, a null response, a failure or an error
                // falls back to the VOD list in the current sort order, answered by this fragment.
                CategoryLoader.getInstance().getCategoryDetailInformation(categoryId, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // With no category details, the VODs are loaded in the current sort order.
                        if (object == null) {
                            ProgramLoader.getInstance().getCategoryVod(categoryId, offset, MainApp.currentOption, LeafMenuFragment.this);
                            return;
                        }
                        CategoryInfo categoryInfo = (CategoryInfo) object;
                        if (categoryInfo.getCategory() == null || categoryInfo.getCategory().getType().equals("general")) {
                            CategoryLoader.getInstance().getCategory(categoryId, offset, new WindmillCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    // The subcategory callback checks for a pending sort before
                                    // touching isLoading, like the fragment's own callbacks.
                                    if (reloadIfSortPending()) {
                                        return;
                                    }
                                    isLoading = false;
                                    CategoryListRes res = (CategoryListRes) object;
                                    totalSize = res.getTotal();
                                    // Unlike updateList, this replaces the grid's rows through
                                    // setSrc and tags them with the menu path.
                                    contentsGridAdapter.setSrc(res.getData(), true, menuPath);
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    if (reloadIfSortPending()) {
                                        return;
                                    }
                                    isLoading = false;
                                    isNeedLoadmore = false;
                                    mIsChangeBySortClick = false;
                                    MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
                                }

                                @Override
                                public void onError(ApiError error) {
                                    if (reloadIfSortPending()) {
                                        return;
                                    }
                                    isLoading = false;
                                    isNeedLoadmore = false;
                                    mIsChangeBySortClick = false;
                                    MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
                                }
                            });
                        } else {
                            ProgramLoader.getInstance().getCategoryVod(categoryId, offset, MainApp.currentOption, LeafMenuFragment.this);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        ProgramLoader.getInstance().getCategoryVod(categoryId, offset, MainApp.currentOption, LeafMenuFragment.this);
                    }

                    @Override
                    public void onError(ApiError error) {
                        ProgramLoader.getInstance().getCategoryVod(categoryId, offset, MainApp.currentOption, LeafMenuFragment.this);
                    }
                });
            } else {
                // Requests 20 resume entries from the current offset; the result arrives in this
                // fragment's onSuccess.
                UserDataLoader.getInstance().getResumeListHome(offset, 20, this);
            }
        } else if (data instanceof Menu) {
            // The category id comes from the menu's "__category" config; when it is null no
            // request is made.
            categoryId = ((Menu) data).getConfig("__category");

            if (categoryId != null) {
                // The progress indicator is shown only on this menu path; the shared callbacks
                // hide it.
                showProgress();

                if (isLeafCategory == false) {
                    CategoryLoader.getInstance().getCategory(categoryId, offset, this);
                } else {
                    ProgramLoader.getInstance().getCategoryVod(categoryId, offset, MainApp.currentOption, this);
                }
            }
        } else if (data instanceof SearchResultRes) {
            SearchResultRes searchRes = (SearchResultRes) data;
            // Query text and input route come from the search result's params, while the target
            // category comes from the fragment's "category" argument.
            String searchText = searchRes.getParams().getQ();
            String input_route = searchRes.getParams().getInput_route();
            String target = getArguments().getString("category");
            SearchLoader.getInstance().getSearchResult(searchText, target, input_route, offset, this);
        } else if (data instanceof TrendingItem) {
            // No request is made: the list is taken from RecommendManager by matching the
            // TRENDING_TYPE argument to a string resource, ignoring case, and no match leaves the
            // grid unchanged.
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                String lastTrendingType = mBundle.getString(TRENDING_TYPE);
                if (lastTrendingType.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.RCM_trendingNow))) {
                    contentsGridAdapter.setSrc(RecommendManager.getInstance().getListTrending(), true, null);
                } else if (lastTrendingType.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.RCM_topPickForU))) {
                    contentsGridAdapter.setSrc(RecommendManager.getInstance().getTopPickForYou(), true, null);
                } else if (lastTrendingType.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.RCM_becauseYouWatch))) {
                    contentsGridAdapter.setSrc(RecommendManager.getInstance().getBecauseYouWatch(), true, null);
                } else if (lastTrendingType.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.RCM_becauseYouWatchTypeA))) {
                    contentsGridAdapter.setSrc(RecommendManager.getInstance().getListBecauseYouWatchTypeA(), true, null);
                } else if (lastTrendingType.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.RCM_becauseYouWatchTypeB))) {
                    contentsGridAdapter.setSrc(RecommendManager.getInstance().getListBecauseYouWatchTypeB(), true, null);
                } else if (lastTrendingType.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.RCM_becauseYouWatchTypeC))) {
                    contentsGridAdapter.setSrc(RecommendManager.getInstance().getListBecauseYouWatchTypeC(), true, null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Selecting position 0 first makes the selected position 0, so the smooth scroll then
        // returns to the top.
        if (v.getId() == R.id.btnScrollTop) {
            contentsGridView.setSelection(0);
            contentsGridView.smoothScrollToPosition(contentsGridView.getSelectedItemPosition());
        } else {
            // Selects the clicked button and deselects the others, then sorts by the clicked
            // button's tag; the loop stops at the clicked button if it is already selected.
            int btnCount = btnAry.length;

            for (int i = 0; i < btnCount; i++) {
                if (btnAry[i].getId() == v.getId() && btnAry[i].isSelected()) {
                    break;
                }

                boolean isSelected = (btnAry[i].getId() == v.getId());

                btnAry[i].setSelected(isSelected);

                if (isSelected) {
                    MainApp.currentOption = (ProgramLoader.SortOption) btnAry[i].getTag();

                    onSortChange(MainApp.currentOption);
                }
            }
        }
    }

    /**
     * The pending-sort check runs before isLoading is cleared, so a page fetched under the old
     * sort is never appended to the cleared grid.
     */
    @Override
    public void onSuccess(Object object) {

        hideProgress();

        if (reloadIfSortPending()) {
            return;
        }

        isLoading = false;

        // Dispatches to the updateList overload for the response type; any other type is ignored.
        if (object instanceof ProgramList) {
            updateList((ProgramList) object);
        } else if (object instanceof SearchResultRes) {
            updateList((SearchResultRes) object);
        } else if (object instanceof CategoryListRes) {
            updateList((CategoryListRes) object);
        }

        mIsChangeBySortClick = false;
    }

    /**
     * Storing the total lets loadData and GridScrollCallback tell when every item has been loaded;
     * the new rows are appended after those already shown.
     */
    private void updateList(CategoryListRes list) {
        totalSize = list.getTotal();

        contentsGridAdapter.addData(list.getData());
    }

    private void updateList(SearchResultRes res) {

    }

    private void updateList(ProgramList list) {
        totalSize = list.getTotal();

        contentsGridAdapter.addData(list.getData());
    }

    /**
     * A network failure stops paging until the next sort change sets isNeedLoadmore again, then
     * shows the network alert.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        hideProgress();
        if (reloadIfSortPending()) {
            return;
        }
        isNeedLoadmore = false;
        mIsChangeBySortClick = false;
        isLoading = false;
        MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
    }

    /**
     * An API error stops paging in the same way and shows an alert built from the error.
     */
    @Override
    public void onError(ApiError error) {
        hideProgress();
        if (reloadIfSortPending()) {
            return;
        }
        isNeedLoadmore = false;
        mIsChangeBySortClick = false;
        isLoading = false;
        MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
    }

    /**
     * The next page starts at the number of items already in the grid; e.g. with 20 items shown
     * the request uses offset 20.
     */
    @Override
    public void needLoading() {
        Logger.d(TAG, "needLoading");

        offset = contentsGridAdapter.getCount();

        loadData();
    }

    /**
     * If a request is in flight, loadData below returns early because isLoading is still true, and
     * mSortPending makes that request's callback issue the fresh load instead.
     */
    @Override
    public void onSortChange(ProgramLoader.SortOption option) {
        Logger.d(TAG, "onSortChange");

        MainApp.currentOption = option;
        offset = 0;
        mIsChangeBySortClick = true;
        isNeedLoadmore = true;
        contentsGridAdapter.clearData();

        mSortPending = isLoading;
        loadData();
    }

    /**
     * Returns true when a sort was pending: it clears the flags, reloads with the current offset
     * and sort, and tells the caller to discard its own result.
     */
    private boolean reloadIfSortPending() {
        if (!mSortPending) {
            return false;
        }
        mSortPending = false;
        isLoading = false;
        loadData();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // VOD items open directly; categories open their first VOD; trending items are logged and
        // then played.
        Object item = contentsGridAdapter.getItem(position);

        if (item instanceof Vod) {
            EntryPathLogImpl.getInstance().setSubPath(((Vod) item).getMenuPath());
            mListener.onFragmentVodInteraction((Vod) item);
        } else if (item instanceof Category) {
            Category category = (Category) item;
            EntryPathLogImpl.getInstance().setSubPath(category.getMenuPath());

            showProgress();

            // Fetches the first page of the category sorted by the current option and opens its
            // first VOD, or shows the no-content alert when the list is null or empty.
            ProgramLoader.getInstance().getCategoryVod(category.getId(), 0, MainApp.currentOption, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    ProgramList programList = (ProgramList) object;

                    if (programList.getData() == null || programList.getData().isEmpty()) {
                        MainApp.showAlertNoContent(getContext(), getChildFragmentManager(), null);
                    } else {
                        Vod vod = programList.getData().get(0);
                        mListener.onFragmentVodInteraction(vod);
                    }

                    hideProgress();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
                    hideProgress();
                }

                @Override
                public void onError(ApiError error) {
                    MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
                    hideProgress();
                }
            });
        } else if (item instanceof TrendingItem) {
            // The click URL is sent to the recommendation log before playback starts.
            RecommendLoader.getInstance().sendRecommendLog(((TrendingItem) item).getClickUrl());
            playRecommendation((TrendingItem) item);
        }
    }

    /**
     * Spinner adapter whose mode field holds the selected index; the closed view shows that label
     * and the drop-down marks that row.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> items;
        private int mode = 0;

        public int getMode() {
            return mode;
        }

        /**
         * notifyDataSetChanged redraws both the closed label and the check marks.
         */
        public void setMode(int index){
            mode = index;
            notifyDataSetChanged();
        }

        public CustomSpinnerAdapter(int selectedItemText, Context context, ArrayList<String> items) {
            this.items = items;
            this.activity = context;
            this.mode = selectedItemText;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The closed spinner always shows the label at mode, whatever position is passed in.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.item_spinner_top, viewGroup, false);
            }

            TextView textTop = (TextView) view.findViewById(R.id.text_top);
            textTop.setText(items.get(mode));

            return view;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.item_spinner, viewGroup, false);
            }

            final TextView textView = (TextView) view.findViewById(R.id.text);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imv_select);
            final View line = view.findViewById(R.id.line);
            // The divider is hidden only under the last row.
            if(position == items.size()-1){
                line.setVisibility(View.INVISIBLE);
            } else{
                line.setVisibility(View.VISIBLE);
            }
            textView.setText(items.get(position));
            // Only the row whose index equals mode shows the check mark.
            imageView.setVisibility(position == mode ? View.VISIBLE : View.GONE);

            return view;
        }
    }

    /**
     * Requests the next page when scrolling stops with the last item visible, using the item count
     * seen by the most recent onScroll call.
     */
    private class GridScrollCallback implements AbsListView.OnScrollListener {
        private ScrollCallback mCallback = null;
        private int lastIdx = 0;

        public GridScrollCallback(ScrollCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // The last visible position plus one equals the item count only when the grid's
                // final item is on screen.
                if (view.getLastVisiblePosition() + 1 == lastIdx) {
                    if (isNeedLoadmore) {
                        // Example: totalSize 45 with 40 items loads more; at 45 items paging is
                        // switched off until the next sort change.
                        if (offset <= totalSize && totalSize > contentsGridAdapter.getCount()) {
                            mCallback.needLoading();
                        } else {
                            isNeedLoadmore = false;
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Kept so onScrollStateChanged can compare against the count reported by the list
            // itself.
            lastIdx = totalItemCount;
        }
    }
}
