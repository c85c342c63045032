/*
 * Runs a search screen inside NavigationActivity, keeping the activity's slide menu locked for as
 * long as the fragment is attached. A ViewPager shows recent keywords loaded from SearchLoader.
 * Typing in the edit field is debounced through mHandler for 500 ms before completion suggestions
 * are fetched and listed, with the typed part highlighted; at the same time a mirror text view is
 * kept in step with the input and the clear button is re-positioned. Choosing a suggestion or
 * recent keyword starts a search directly, while the search icon first asks SearchLoader whether
 * the keyword has results. Each SearchLoader request is preceded by cancel() on the shared
 * instance.
 */
package com.belretra.viettelphone.ui.fragment.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;
import com.belretra.viettelottcommons.resource.SearchHistoryWord;
import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.search.SearchViewPagerAdapter;
import com.belretra.viettelphone.manager.SearchRouteLogImpl;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import java.text.Normalizer;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Serves as the click listener for the search, close and clear icons and tells them apart by view
 * id in onClick.
 */
public class SearchSuggestFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ImageView imvSearch;
    private FontEditText fetSearch;
    private RecyclerView recycleSuggest;
    private ViewPager viewPager;
    private Adapters adaptersSuggest;
    private SearchViewPagerAdapter searchAdapter;
    private View layoutInfoSearch, layoutSuggest;
    /**
     * Kept from onAttach so callbacks can still reach the activity after getActivity() has started
     * returning null.
     */
    NavigationActivity navigationActivity;
    private int margin;
    private ImageView imvDelete;
    private ImageView imvClose;
    private FontTextView textTransParent;
    /**
     * Normal puts the mirror text at the left with the clear button just to its right; Full pins
     * the clear button to the parent's right and puts the text left of it. afterTextChanged
     * switches between the two pairs.
     */
    RelativeLayout.LayoutParams layoutParamsTextFakeNormal, layoutParamsClearBtnNormal;
    RelativeLayout.LayoutParams layoutParamsClearBtnFull, layoutParamsTextFakeFull;
    private RelativeLayout layoutFakeSearch;
    /**
     * This width and layoutSearchFakeWidth are measured only once a positive value is obtained,
     * and are reused after that.
     */
    private int clearButtonWidth;
    private int layoutSearchFakeWidth;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
        // onDetach unlocks the menu again, so the menu stays locked exactly while this fragment is
        // attached.
        navigationActivity.lockSlideMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationActivity.unlockSlideMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search_suggest_fragment, container, false);
        // An empty listener makes the root view clickable, so taps on it are consumed and do not
        // reach the views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has to run first, because the layout rules below read the ids of
        // textTransParent and imvDelete.
        initView(view);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        margin = (int) getActivity().getResources().getDimension(R.dimen.smallMargin);
        layoutParamsTextFakeNormal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTextFakeNormal.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParamsTextFakeNormal.rightMargin = margin;
        layoutParamsClearBtnNormal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsClearBtnNormal.addRule(RelativeLayout.RIGHT_OF, textTransParent.getId());
        layoutParamsClearBtnNormal.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParamsClearBtnFull = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsClearBtnFull.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParamsTextFakeFull = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTextFakeFull.addRule(RelativeLayout.LEFT_OF, imvDelete.getId());
        layoutParamsTextFakeFull.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParamsTextFakeFull.rightMargin = margin;
        // The screen starts in the Normal arrangement; afterTextChanged re-evaluates it on every
        // edit.
        textTransParent.setLayoutParams(layoutParamsTextFakeNormal);
        imvDelete.setLayoutParams(layoutParamsClearBtnNormal);
        loadData();
    }

    /**
     * Before a view has been laid out, getWidth() is 0. measure(0, 0) passes UNSPECIFIED specs for
     * both axes, so the measured width is the view's natural width.
     */
    public int getViewWidth(View view) {
        int width = view.getWidth();
        if (width <= 0) {
            view.measure(0, 0);
            width = view.getMeasuredWidth();
        }
        return width;
    }

    /**
     * View 초기화
     *
     * @param view
     */
    private void initView(View view) {
        fetSearch = (FontEditText) view.findViewById(R.id.fetSearch);
        fetSearch.addTextChangedListener(new SearchTextWatcher(fetSearch));
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The field initializer for callback has already run by this point, so the pager's
        // fragments receive a non-null callback.
        searchAdapter = new SearchViewPagerAdapter(getContext(), getActivity().getSupportFragmentManager(), callback);
        searchAdapter.setRecentVisible(true);
        viewPager.setAdapter(searchAdapter);

        recycleSuggest = (RecyclerView) view.findViewById(R.id.recycleSuggest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleSuggest.setLayoutManager(layoutManager);
        recycleSuggest.setNestedScrollingEnabled(false);
        adaptersSuggest = new Adapters();
        recycleSuggest.setAdapter(adaptersSuggest);
        adaptersSuggest.setCallback(new Adapters.onClickItemListerner() {
            @Override
            public void onItemClick(String query) {
                callback.onSuccess(query);
                ((NavigationActivity)getActivity()).hideKeyBoard();
            }
        });

        layoutInfoSearch = view.findViewById(R.id.layoutInfoSearch);
        layoutSuggest = view.findViewById(R.id.layoutSuggest);
        // Initial state: the info layout with the pager is visible and the suggestion list is
        // hidden.
        setVisibleSuggestLayout(false);
        imvSearch = (ImageView) view.findViewById(R.id.imvSearch);
        imvSearch.setOnClickListener(this);
        imvClose = (ImageView) view.findViewById(R.id.imvClose);
        imvClose.setOnClickListener(this);
        layoutFakeSearch = (RelativeLayout) view.findViewById(R.id.layoutFakeSearch);
        textTransParent = (FontTextView) view.findViewById(R.id.textTransParent);
        imvDelete = (ImageView) view.findViewById(R.id.imvDelete);
        imvDelete.setOnClickListener(this);
        // The clear button stays hidden until text is typed; afterTextChanged toggles it.
        imvDelete.setVisibility(View.GONE);
    }

    /**
     * Exactly one of the two layouts is visible after each call.
     */
    private void setVisibleSuggestLayout(boolean isVisibleSuggest) {
        if (isVisibleSuggest) {
            layoutInfoSearch.setVisibility(View.GONE);
            layoutSuggest.setVisibility(View.VISIBLE);
        } else {
            layoutInfoSearch.setVisibility(View.VISIBLE);
            layoutSuggest.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        setHistoryDataLoad();
    }

    /**
     * 최근검색어
     */
    private void setHistoryDataLoad() {
        // cancel() is called on the shared loader before the history request is made.
        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getKeywordSearchHistory(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                SearchKeywordHistoryListRes value = (SearchKeywordHistoryListRes) result;
                // The recent tab is shown only when the history has at least one keyword; an empty
                // history, a failure or an error hides it.
                if (value.getData().size() > 0) {
                    searchAdapter.setRecentVisible(true);
                    searchAdapter.setSrcRecentFragment(getListRecent(value.getData()));
                } else {
                    searchAdapter.setRecentVisible(false);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                searchAdapter.setRecentVisible(false);
            }

            @Override
            public void onError(ApiError error) {
                searchAdapter.setRecentVisible(false);
            }
        });
    }

    /**
     * Expects the result to be the keyword String. It passes callbackResume so the started search
     * can ask this fragment to reload its history.
     */
    private WindmillCallback callback = new WindmillCallback() {
        @Override
        public void onSuccess(Object result) {
            SearchSuggestFragment.this.navigationActivity.startSearch((String) result,callbackResume);
            ((NavigationActivity)getActivity()).hideKeyBoard();
        }

        @Override
        public void onError(ApiError error) {
        }

        @Override
        public void onFailure(Call call, Throwable t) {
        }
    };

    /**
     * Re-runs loadData, which fetches the recent-keyword history again.
     */
    View.OnClickListener callbackResume= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadData();
        }
    };

    private ArrayList<String> getListRecent(ArrayList<SearchHistoryWord> list) {
        ArrayList<String> listString = new ArrayList<>();
        for (SearchHistoryWord historyWord : list) {
            listString.add(historyWord.getKeyword());
        }
        return listString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvSearch:
                // Unlike the suggestion path, this text is sent as typed, without NFC
                // normalization or trimming; checkHasResultSearch ignores it only when it is
                // empty.
                String query = fetSearch.getText().toString();
                checkHasResultSearch(query, callbackCheckResultHasData);
                break;
            case R.id.imvClose:
                ((NavigationActivity) getActivity()).hideKeyBoard();
                ((NavigationActivity) getActivity()).removeAllSearchFragment();
                break;
            case R.id.imvDelete:
                // Clearing the text fires afterTextChanged with empty text, which removes any
                // pending suggestion message and hides the clear button.
                fetSearch.getText().clear();
                setVisibleSuggestLayout(false);
                ((NavigationActivity) getActivity()).doKeyboardUp();
                break;
            default:
                break;
        }
    }

    /**
     * A success means the keyword has results: the search starts and the field is cleared. Failure
     * and error are both shown as an empty-result toast. When the fragment is no longer attached,
     * only the progress indicator is hidden, through the stored activity.
     */
    private WindmillCallback callbackCheckResultHasData = new WindmillCallback() {
        @Override
        public void onSuccess(Object result) {
            if (getActivity() == null) {
                navigationActivity.hideProgress();
                return;
            }
            ((BaseActivity)getActivity()).startSearch((String) result,callbackResume);
            ((NavigationActivity) getActivity()).hideKeyBoard();
            // Clearing the field runs the text watcher, which hides the suggestion list and the
            // clear button.
            fetSearch.getText().clear();
            hideProgress();
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (getActivity() == null) {
                navigationActivity.hideProgress();
                return;
            }
            hideProgress();
            MainApp.getToast(navigationActivity, getString(R.string.search_text), getString(R.string.empty_message_search_result), true).show();
        }

        @Override
        public void onError(ApiError error) {
            if (getActivity() == null) {
                navigationActivity.hideProgress();
                return;
            }
            hideProgress();
            MainApp.getToast(navigationActivity,getString(R.string.search_text), getString(R.string.empty_message_search_result), true).show();
        }
    };

    /**
     * A null or empty keyword returns before showProgress, so no progress indicator is left
     * showing; otherwise the callback hides it.
     */
    private void checkHasResultSearch(String keyword, WindmillCallback callback) {
    	if (keyword == null || keyword.length() == 0) {
    		return;
    	}
        showProgress();

        SearchLoader.getInstance().cancel();
        // The route log is updated with "user" before it is read, so the string sent with the
        // check already includes that entry.
        SearchRouteLogImpl.getInstance().updateLog("user");
        String searchRouteLog = SearchRouteLogImpl.getInstance().returnSearchLog();
        SearchLoader.getInstance().checkSearchResultForCheck(keyword, searchRouteLog, callback);
    }

    /**
     * The query is captured so the adapter can highlight it in each suggestion.
     */
    private void setSuggestDataLoad(String query) {
        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getSearchCompletion(query, new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                SearchCompletionListRes value = (SearchCompletionListRes) result;
                ArrayList<SearchCompleteSuggestion> list = value.getData();
                // The list is shown only when there are suggestions, yet the adapter is updated in
                // both cases. On failure or error the list is emptied and visibility is left as it
                // was.
                if (list.size() > 0) {
                    setVisibleSuggestLayout(true);
                } else {
                    setVisibleSuggestLayout(false);
                }
                adaptersSuggest.setSrc(getListSuggest(list), query);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                adaptersSuggest.setSrc(new ArrayList<String>(), query);
            }

            @Override
            public void onError(ApiError error) {
                adaptersSuggest.setSrc(new ArrayList<String>(), query);
            }
        });
    }

    private ArrayList<String> getListSuggest(ArrayList<SearchCompleteSuggestion> list) {
        ArrayList<String> listString = new ArrayList<>();
        for (SearchCompleteSuggestion suggest : list) {
            listString.add(suggest.getSuggestion());
        }
        return listString;
    }

    /**
     * Debounces typing: every change drops the pending MSG_SEARCH and schedules a new one. For
     * example, typing "abc" within 500 ms sends one request, for "abc". NFC turns a base letter
     * followed by a combining accent into one precomposed character.
     */
    public void onTextSuggestChanged() {
        mHandler.removeMessages(MSG_SEARCH);

        String query = Normalizer.normalize(fetSearch.getText().toString(), Normalizer.Form.NFC);
        // Whitespace-only input schedules nothing, but the untrimmed query is what gets sent.
        if (!"".equals(query.trim())) {
            runMessageDelayed(MSG_SEARCH, query);
        }
    }

    private static final int MSG_SEARCH = 0;

    /**
     * The query travels in message.obj, and handleMessage casts it back to String.
     */
    private void runMessageDelayed(int msg, String query) {
        Message message = mHandler.obtainMessage(msg);
        message.obj = query;
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * A Handler built without a Looper argument uses the looper of the thread that creates the
     * fragment, so handleMessage runs on that thread.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    try {
                        // Any exception thrown while starting the suggestion request is swallowed,
                        // and the list stays as it was.
                        setSuggestDataLoad((String) msg.obj);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    /**
     * A suggestion list that works like the recent-keyword adapter but highlights the typed query
     * at the start of each row.
     */
    public static class Adapters extends RecyclerView.Adapter<HolderItem> {
        private onClickItemListerner callback;
        private String query;
        private ArrayList<String> list = new ArrayList<>();
        private Context context;

        /**
         * The list and the query are replaced together so that each row's highlight matches the
         * request that produced it.
         */
        public void setSrc(ArrayList<String> list, String query) {
            this.list = list;
            this.query = query;
            notifyDataSetChanged();
        }

        public void setCallback(onClickItemListerner callback) {
            this.callback = callback;
        }

        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_top_key_adapter, parent, false);

            return new HolderItem(view);
        }

        @Override
        public void onBindViewHolder(final HolderItem holder, final int position) {
            holder.txtSearch.setText(list.get(position));
            // Has to follow setText, because initSearchQuery reads the text back from the view.
            initSearchQuery(holder.txtSearch, query);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(list.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private interface onClickItemListerner {
            void onItemClick(String search);
        }

        /**
         * Colours the first query.length() characters, assuming each suggestion begins with the
         * query. If the query is longer than the suggestion text, the whole text is coloured.
         */
        private void initSearchQuery(TextView textView, String query) {
            if (query == null) {
                return;
            }

            String txtSearch = textView.getText().toString();
            // The min keeps the span inside the text, since setSpan throws when the end is past
            // the text length. For example, query "ca" on "cat" colours characters 0 to 2.
            int length = Math.min(query.length(), txtSearch.length());

            ForegroundColorSpan foregroundColorSpanWhite = new ForegroundColorSpan(Color.rgb(0, 243, 237));
            SpannableString spannableString = new SpannableString(txtSearch);
            spannableString.setSpan(foregroundColorSpanWhite, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }

    static class HolderItem extends RecyclerView.ViewHolder {
        FontTextView txtSearch;

        HolderItem(View viewItem) {
            super(viewItem);
            txtSearch = (FontTextView) viewItem.findViewById(R.id.txtSearch);
        }
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private class SearchTextWatcher implements TextWatcher {
        private View targetView = null;

        public SearchTextWatcher(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The suggestion lookup is scheduled first, then the mirror text layout is updated.
            onTextSuggestChanged();
            // Measured before the mirror text is updated further down, so this width reflects the
            // text set on the previous change.
            int textViewWidth = getViewWidth(textTransParent);
            // A width of 0 or less means it has not been obtained yet, so measuring is retried on
            // each edit until it succeeds.
            if(clearButtonWidth <= 0) {
                clearButtonWidth = getViewWidth(imvDelete);
            }
            if(layoutSearchFakeWidth <= 0) {
                layoutSearchFakeWidth = getViewWidth(layoutFakeSearch);
            }
            // The 10 is added as extra padding. For example, text 200 + button 40 + margin 8 + 10
            // = 258 ≥ a 250 layout, so the Full arrangement pins the button to the right; with a
            // 300 layout the Normal arrangement is kept.
            if (textViewWidth + clearButtonWidth + margin + 10 >= layoutSearchFakeWidth) {
                textTransParent.setLayoutParams(layoutParamsTextFakeFull);
                imvDelete.setLayoutParams(layoutParamsClearBtnFull);
                layoutFakeSearch.requestLayout();
            } else {
                textTransParent.setLayoutParams(layoutParamsTextFakeNormal);
                imvDelete.setLayoutParams(layoutParamsClearBtnNormal);
                layoutFakeSearch.requestLayout();
            }
            textTransParent.setText(fetSearch.getText().toString());
            // Empty text hides both the clear button and the suggestion list, leaving the info
            // layout showing.
            if (s.length() == 0) {
                imvDelete.setVisibility(View.GONE);
                setVisibleSuggestLayout(false);
            } else {
                imvDelete.setVisibility(View.VISIBLE);
            }
        }
    }
}
